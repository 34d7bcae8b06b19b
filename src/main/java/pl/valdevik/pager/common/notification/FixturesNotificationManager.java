/*
 * Turns detected fixture changes into one notification per game, keeping only the fixture options
 * the user has enabled. sendNotification creates a builder for each game whose intent opens the
 * fixtures list at that game. prepareGroupData sets the title and, on Jelly Bean and later, calls
 * createInboxData. That step adds a buy-ticket action, a date summary and the counted changes, or
 * throws NoAddedChangesException so the game is skipped. The enabled-option set is read once in
 * the constructor and shared by all these steps.
 */
package pl.valdevik.pager.common.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import pl.valdevik.pager.R;
import pl.valdevik.pager.league.fixtures.FixturesListActivity;
import pl.valdevik.pager.league.fixtures.GameDto;
import pl.valdevik.pager.league.fixtures.changes.GameChange;
import pl.valdevik.pager.league.fixtures.changes.GameChanges;
import pl.valdevik.pager.settings.UserSettings;
import pl.valdevik.pager.util.StringUtils;

public class FixturesNotificationManager extends BaseNotificationManager {

    private static final String GROUP_KEY = "fixture_notifications";

    /**
     * Option keys looked up in the set that UserSettings returns for fixture notifications.
     */
    private static final String OPTION_DATETIME = "datetime_changes";
    private static final String OPTION_REFEREE = "referee";
    private static final String OPTION_TICKETS = "tickets_available";

    /**
     * These formatters use the default locale, so weekday and month names come out in that
     * language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Read once at construction, so option changes made later apply only to managers created
     * afterwards.
     */
    private Set<String> enabledNotifications;

    public FixturesNotificationManager(Context context) {
        super(context);
        enabledNotifications = new UserSettings(context).getEnabledFixturesOptionsNotification();
    }

    public void sendNotification(List<GameChanges> updatedGames) {
        // With no option enabled nothing is posted, not even for games that do have changes.
        if (enabledNotifications.size() == 0) {
            return;
        }

        for (GameChanges changes : updatedGames) {
            if (changes.getChanges().size() == 0) {
                continue;
            }

            Intent notificationIntent = new Intent(getContext(), FixturesListActivity.class);
            notificationIntent.putExtra(FixturesListActivity.GAME_ID, changes.getGame().getId());
            NotificationCompat.Builder builder = beginBuilder(notificationIntent);

            builder.setGroup(GROUP_KEY);
            setIconBackgroundColorIfSupported(builder, R.color.notification_fixtures);

            // On API 16 and later, a game with no counted change throws here and is skipped
            // without posting.
            try {
                prepareGroupData(builder, changes);
            } catch (NoAddedChangesException e) {
                continue;
            }

            // A per-game id means a later update for the same game replaces its earlier
            // notification instead of adding another.
            notify(ID_FIXTURES + changes.getGame().getId(), builder.build());
        }
    }

    private void prepareGroupData(NotificationCompat.Builder builder, GameChanges gameChanges) throws NoAddedChangesException {

        GameDto game = gameChanges.getGame();

        // Below Jelly Bean no inbox data is built. The game is then posted with only title and
        // text, without option filtering or a ticket action.
        if (isInboxStyleSupported()) {
            int addedChanges = createInboxData(builder, gameChanges);
            // The count badge appears only when two or more changes were counted.
            if (addedChanges > 1) {
                builder.setNumber(addedChanges);
            }
        }
        builder.setContentTitle(game.getHome() + " - " + game.getAway())
                .setContentText(getAppName())
                .setGroupSummary(true);
    }

    private int createInboxData(NotificationCompat.Builder builder, GameChanges gameChanges) throws NoAddedChangesException {

        GameDto game = gameChanges.getGame();

        // The ticket action is added before the changes are checked. If the method throws below,
        // sendNotification drops this builder anyway.
        addBuyTicketAction(builder, game);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(game.getHome() + " - " + game.getAway());
        assignSummaryText(game, inboxStyle);

        int addedChanges = 0;
        for (GameChange change : gameChanges.getChanges()) {
            // Date and time changes are only counted; the date itself appears in the summary text.
            // Ticket and referee changes each add a line as well as a count.
            switch (change) {
                case DATE_TIME_CHANGE:
                case TIME_CHANGE:
                case DATE_TIME_CONFIRMED:
                    if (enabledNotifications.contains(OPTION_DATETIME)) {
                        addedChanges++;
                    }
                    break;
                case TICKETS_AVAILABLE:
                    if (enabledNotifications.contains(OPTION_TICKETS)) {
                        inboxStyle.addLine(getStringResource(R.string.fixtures_notification_changes_tickets));
                        addedChanges++;
                    }
                    break;
                case REFEREE_CHANGE:
                    if (enabledNotifications.contains(OPTION_REFEREE)) {
                        // The referee resource is expected to contain "{referee}", which is
                        // replaced with the game's referee.
                        Map<String, String> values = new HashMap<>();
                        values.put("referee", game.getReferee());
                        inboxStyle.addLine(getStringResource(R.string.fixtures_notification_changes_referee, values));
                        addedChanges++;
                    }
                default:
                    break;
            }
        }

        // throw exception when all settings are disabled
        if (addedChanges == 0) {
            throw new NoAddedChangesException();
        }

        builder.setStyle(inboxStyle);
        return addedChanges;
    }

    /**
     * Example: a game in the current year at 18:30 gives the weekday, day and month followed by "
     * o 18:30". A game in another year gets that year after the month. A time of exactly 00:00 is
     * left out, and a blank formatted date falls back to the app name.
     */
    private void assignSummaryText(GameDto game, NotificationCompat.InboxStyle inboxStyle) {
        String date = dateFormat.format(game.getDateTime());
        if (StringUtils.isBlank(date)) {
            inboxStyle.setSummaryText(getAppName());
            return;
        }

        String currentYear = yearFormat.format(new Date());
        String gameYear = yearFormat.format(game.getDateTime());
        if (!currentYear.equals(gameYear)) {
            date += " " + gameYear;
        }
        String time = timeFormat.format(game.getDateTime());
        if (!"00:00".equals(time)) {
            date += " o" + " " + time;
        }

        inboxStyle.setSummaryText(date);
    }

    private void addBuyTicketAction(NotificationCompat.Builder builder, GameDto game) {
        // The action is added only when the game has a non-blank ticket URL; tapping it opens the
        // URL with ACTION_VIEW.
        if (!StringUtils.isBlank(game.getTicketsUrl())) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getTicketsUrl()));
            // A random request code keeps this browser PendingIntent apart from the content intent
            // and from other games' actions.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), new Random().nextInt(), browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String actionName = getStringResource(R.string.fixtures_notification_action_buy_ticket);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_ticket, actionName, resultPendingIntent));
        }
    }

    private String getStringResource(int resId) {
        return getContext().getResources().getString(resId);
    }

    /**
     * Replaces each "{key}" with its value, so {referee → name} turns "{referee}" into that name.
     * A blank template is returned unchanged, and keys absent from the text change nothing.
     */
    private String getStringResource(int resId, Map<String, String> values) {
        String text = getStringResource(resId);
        if (StringUtils.isBlank(text)) return text;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    /**
     * Checked signal from createInboxData that none of the game's changes passed the enabled
     * options.
     */
    class NoAddedChangesException extends Exception {
    }
}
