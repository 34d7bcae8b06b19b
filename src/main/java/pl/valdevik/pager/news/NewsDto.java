/*
 * Jackson maps one news item from JSON into the annotated fields and ignores unknown keys, while
 * the image travels separately. Callers set the decoded Bitmap after downloading it or when
 * reading the stored blob. Both timestamps stay as the raw strings from the JSON; nothing here
 * parses or checks them.
 */
package pl.valdevik.pager.news;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One news item; dates are "yyyy-MM-dd HH:mm:ss" strings. The image is not part of the JSON: it is
 * downloaded from imageUrl and kept as a blob.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsDto {

    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("body")
    private String body;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("createdAt")
    private String createdAt;
    @JsonProperty("updatedAt")
    private String updatedAt;
    /**
     * Defaults to false when the JSON lacks it, so new items count as unread.
     */
    @JsonProperty("read")
    private boolean read;
    /**
     * Marked ignored on the field and on both accessors, so Jackson neither reads an image key
     * from the JSON nor writes one out; it stays null until setImage is called.
     */
    @JsonIgnore
    private Bitmap image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @JsonIgnore
    public Bitmap getImage() {
        return image;
    }

    @JsonIgnore
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
