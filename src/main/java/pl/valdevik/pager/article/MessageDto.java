/*
 * Carries one message between the push payload, the message storage and the screens as a plain
 * mutable holder. Every field has a getter and a setter and none checks its value, so title, info,
 * createdAt, category and url may each be null.
 */
package pl.valdevik.pager.article;

import java.util.Date;

/**
 * One push message ("article"). Gson builds it from the push payload, MessageDao from a row.
 */
public class MessageDto {

    private long id;
    private String title;
    private String info;
    private Date createdAt;
    private String category;
    private String url;
    /**
     * False by default, so a message built without it counts as unread; MessagesTest shows that
     * opening the details screen stores it as read.
     */
    private boolean read;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
