/*
 * Posts newly received messages under the single ID_INFORMATION id, so each call replaces the
 * previous message notification. One message opens its detail screen, with its title as the
 * content title. Several open the list screen through a group summary that shows the total count
 * and, on Jelly Bean and later, inbox lines for up to MAX_GROUP_ITEMS titles.
 */
package pl.valdevik.pager.common.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.article.MessageDetailsActivity;
import pl.valdevik.pager.article.MessageDto;
import pl.valdevik.pager.article.MessageListActivity;

public class MessageNotificationManager extends BaseNotificationManager {

    private static final String GROUP_KEY = "information_notifications";

    public MessageNotificationManager(Context context) {
        super(context);
    }

    /**
     * The list must hold at least one message, since the single-message branch reads element 0.
     */
    public void sendNotification(List<MessageDto> messages) {

        Intent notificationIntent;
        if (messages.size() > 1) {
            notificationIntent = new Intent(getContext(), MessageListActivity.class);
        } else {
            notificationIntent = new Intent(getContext(), MessageDetailsActivity.class);
            notificationIntent.putExtra(MessageDetailsActivity.MESSAGE_ID, messages.get(0).getId());
        }

        NotificationCompat.Builder builder = beginBuilder(notificationIntent);
        builder.setGroup(GROUP_KEY);
        setIconBackgroundColorIfSupported(builder, R.color.notification_information);

        // The same size test as above keeps the intent target and the layout in step.
        if (messages.size() > 1) {
            prepareGroupData(builder, messages);
        } else {
            MessageDto message = messages.get(0);
            notificationIntent.putExtra(MessageDetailsActivity.MESSAGE_ID, message.getId());
            builder.setContentTitle(message.getTitle())
                    .setContentText(CONTENT_TEXT);
        }

        notify(ID_INFORMATION, builder.build());
    }

    private void prepareGroupData(NotificationCompat.Builder builder, List<MessageDto> messages) {
        int pendingNotificationsCount = messages.size();
        String appName = getAppName();
        if (isInboxStyleSupported()) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(BIG_CONTENT_TITLE).setSummaryText(appName);

            // Caps the lines at MAX_GROUP_ITEMS: 8 messages give 6 lines while the badge still
            // shows 8.
            int numberOfNotification = pendingNotificationsCount < MAX_GROUP_ITEMS ? pendingNotificationsCount : MAX_GROUP_ITEMS;
            for (int i = 0; i < numberOfNotification; i++) {
                inboxStyle.addLine(messages.get(i).getTitle());
            }
            builder.setStyle(inboxStyle);
        }

        // The count and titles are set outside the inbox branch, so versions without inbox style
        // still show the total.
        builder.setNumber(pendingNotificationsCount)
                .setContentTitle(BIG_CONTENT_TITLE)
                .setContentText(appName)
                .setGroupSummary(true);
    }

    private static final String CONTENT_TEXT = "Komunikaty";
    private static final String BIG_CONTENT_TITLE = "Nowe komunikaty";
}
