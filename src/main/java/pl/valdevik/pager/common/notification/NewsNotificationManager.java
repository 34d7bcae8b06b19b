/*
 * Posts fresh news under the single ID_NEWS id, so each call replaces the previous news
 * notification. A single item opens its detail screen by id, with its title as the content title.
 * Several items open the news list through a group summary with the total count. On Jelly Bean and
 * later that summary also has inbox lines for up to MAX_GROUP_ITEMS titles.
 */
package pl.valdevik.pager.common.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.news.NewsDetailsActivity;
import pl.valdevik.pager.news.NewsDto;
import pl.valdevik.pager.news.NewsListActivity;

public class NewsNotificationManager extends BaseNotificationManager {

    private static final String GROUP_KEY = "news_notifications";

    public NewsNotificationManager(Context context) {
        super(context);
    }

    /**
     * The list must be non-empty, because a single-item list is read at index 0.
     */
    public void sendNotification(List<NewsDto> news) {

        int newsCount = news.size();

        Intent notificationIntent;
        if (newsCount > 1) {
            notificationIntent = new Intent(getContext(), NewsListActivity.class);
        } else {
            notificationIntent = new Intent(getContext(), NewsDetailsActivity.class);
            notificationIntent.putExtra(NewsDetailsActivity.INTENT_KEY_NEWS_ID, news.get(0).getId());
        }

        // The intent is complete before beginBuilder wraps it into the content PendingIntent.
        NotificationCompat.Builder builder = beginBuilder(notificationIntent);
        builder.setGroup(GROUP_KEY);
        setIconBackgroundColorIfSupported(builder, R.color.notification_news);

        if (newsCount > 1) {
            prepareGroupData(builder, news);
        } else {
            NewsDto newsDto = news.get(0);
            builder.setContentTitle(newsDto.getTitle()).setContentText(CONTENT_TEXT);
        }

        notify(ID_NEWS, builder.build());
    }

    private void prepareGroupData(NotificationCompat.Builder builder, List<NewsDto> news) {
        int pendingNotificationsCount = news.size();
        String appName = getAppName();
        if (isInboxStyleSupported()) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(BIG_CONTENT_TITLE).setSummaryText(appName);

            // 8 items give 6 inbox lines and a badge of 8; 3 items give 3 lines.
            int numberOfNotification = pendingNotificationsCount < MAX_GROUP_ITEMS ? pendingNotificationsCount : MAX_GROUP_ITEMS;
            for (int i = 0; i < numberOfNotification; i++) {
                inboxStyle.addLine(news.get(i).getTitle());
            }
            builder.setStyle(inboxStyle);
        }

        // Applied whether or not inbox style is supported, so older versions still show the count
        // and a generic title.
        builder.setNumber(pendingNotificationsCount)
                .setContentTitle(BIG_CONTENT_TITLE)
                .setContentText(appName)
                .setGroupSummary(true);
    }

    private static final String CONTENT_TEXT = "Aktualno\u015bci";
    private static final String BIG_CONTENT_TITLE = "Nowe wiadomo\u015bci";
}
