/*
 * Manual check for the notification managers, run for its side effects only. Constructing it
 * schedules seven demos on a Handler, spaced one timeout apart. Each demo shows a toast and then
 * sends sample data through one manager: a single message and a group, standings at positions 4
 * and 1, a game with several changed fields, then single and grouped news. Nothing is returned or
 * checked; the result is judged by looking at the device.
 */
package pl.valdevik.pager.common.notification;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import pl.valdevik.pager.article.MessageDto;
import pl.valdevik.pager.common.DisplayToast;
import pl.valdevik.pager.league.fixtures.GameDto;
import pl.valdevik.pager.league.fixtures.changes.GameChanges;
import pl.valdevik.pager.news.NewsDto;

/**
 * Help to test notifications
 */
public class NotificationTest {

    /**
     * The base delay in milliseconds; demo n fires n times this after construction.
     */
    private Context context;
    private int timeout;

    /**
     * new Handler() binds to the calling thread's Looper, so construct this on a thread that has
     * one, such as the main thread. With a timeout of 2000 the demos fire at 2 s, 4 s and so on up
     * to 14 s.
     */
    public NotificationTest(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;

        testInformationSingle(getMultiplyTimeout(1));
        testInformationGroup(getMultiplyTimeout(2));
        testStandingsAwans(getMultiplyTimeout(3));
        testStandingsMaster(getMultiplyTimeout(4));

        testFullGameInfo(getMultiplyTimeout(5));

        testNewsSingle(getMultiplyTimeout(6));
        testNewsGroup(getMultiplyTimeout(7));
    }

    /**
     * The updated copy has a tickets URL, the current date and a referee that the original lacks,
     * so the pair differs in those fields. Which lines actually appear depends on GameChanges and
     * on the user's enabled options.
     */
    private void testFullGameInfo(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new DisplayToast(context, "Arka 1 w tabeli").run();
                GameDto original = new GameDto();
                original.setHome("Arka");
                original.setAway("Gdynia");

                GameDto updated = new GameDto();
                updated.setHome("Arka");
                updated.setAway("Gdynia");
                updated.setTicketsUrl("http://tickets.example");
                updated.setDateTime(new Date());
                updated.setReferee("John Doe");

                GameChanges gameChanges = new GameChanges(original, updated);
                FixturesNotificationManager manager = new FixturesNotificationManager(context);
                manager.sendNotification(Arrays.asList(gameChanges));
            }
        }, timeout);
    }

    /**
     * Scales the base timeout by the demo's index, e.g. index 3 with timeout 1000 gives 3000 ms.
     */
    private int getMultiplyTimeout(int index) {
        return index * timeout;
    }

    /**
     * Position 1 exercises the special leader text in StandingsNotificationManager.
     */
    private void testStandingsMaster(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new DisplayToast(context, "Arka 1 w tabeli").run();
                StandingsNotificationManager manager = new StandingsNotificationManager(context);
                manager.sendNotification(1);
            }
        }, timeout);
    }

    /**
     * Position 4 exercises the generic text, which includes the number.
     */
    private void testStandingsAwans(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new DisplayToast(context, "Arka awansowala w tabeli").run();
                StandingsNotificationManager manager = new StandingsNotificationManager(context);
                manager.sendNotification(4);
            }
        }, timeout);
    }

    /**
     * New information group
     */
    private void testInformationGroup(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            // Eight messages exceed MAX_GROUP_ITEMS, so the inbox shows six titles with a count of
            // 8 and the tap opens the message list.
            @Override
            public void run() {
                new DisplayToast(context, "Nowy Komunikat - grupowanie").run();

                createInformation("Bardzo d\u0142uga nazwa powiadomienia kt\u00f3ra mo\u017ce si\u0119 niezmie\u015bci\u0107");
                List<MessageDto> messages = new ArrayList<>();
                messages.add(createInformation("Komunikat 123"));
                messages.add(createInformation("Komunikat 234"));
                messages.add(createInformation("Komunikat 345"));
                messages.add(createInformation("Komunikat 456"));
                messages.add(createInformation("Komunikat 567"));
                messages.add(createInformation("Komunikat 678"));
                messages.add(createInformation("Komunikat 789"));
                messages.add(createInformation("Komunikat 890"));

                MessageNotificationManager manager = new MessageNotificationManager(context);
                manager.sendNotification(messages);
            }
        }, timeout);
    }

    /**
     * Same grouping check for news: eight items give six inbox lines and a count of 8.
     */
    private void testNewsGroup(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new DisplayToast(context, "Nowy News - grupowanie").run();

                createInformation("Bardzo d\u0142uga nazwa powiadomienia kt\u00f3ra mo\u017ce si\u0119 niezmie\u015bci\u0107");
                List<NewsDto> news = new ArrayList<>();
                news.add(createNews("News 123"));
                news.add(createNews("News  234"));
                news.add(createNews("News  345"));
                news.add(createNews("News  456"));
                news.add(createNews("News  567"));
                news.add(createNews("News  678"));
                news.add(createNews("News  789"));
                news.add(createNews("News  890"));

                NewsNotificationManager manager = new NewsNotificationManager(context);
                manager.sendNotification(news);
            }
        }, timeout);
    }

    /**
     * A one-item list takes the detail branch, which passes the given news id to the detail
     * screen.
     */
    private void testNewsSingle(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new DisplayToast(context, "Nowy News").run();

                NewsDto news = createNews(14097, "Bardzo d\u0142uga nazwa powiadomienia kt\u00f3ra mo\u017ce si\u0119 nie zmie\u015bci\u0107");
                NewsNotificationManager manager = new NewsNotificationManager(context);
                manager.sendNotification(Arrays.asList(news));
            }
        }, timeout);
    }

    /**
     * New information single
     */
    private void testInformationSingle(final int timeout) {
        (new Handler()).postDelayed(new Runnable() {

            // A one-element list takes the single-message branch, which opens the detail screen
            // for this message's id.
            @Override
            public void run() {
                new DisplayToast(context, "Nowy Komunikat").run();

                MessageDto message = createInformation("Bardzo d\u0142uga nazwa powiadomienia kt\u00f3ra mo\u017ce si\u0119 nie zmie\u015bci\u0107");
                MessageNotificationManager manager = new MessageNotificationManager(context);
                manager.sendNotification(Collections.singletonList(message));
            }
        }, timeout);
    }

    /**
     * Random ids give each sample message a distinct id for the detail intent extra.
     */
    private MessageDto createInformation(String text) {
        MessageDto notification = new MessageDto();
        notification.setId(new Random().nextInt());
        notification.setTitle(text);
        return notification;
    }

    private NewsDto createNews(String text) {
        return createNews(new Random().nextInt(), text);
    }

    /**
     * Takes an explicit id so a demo can point the detail screen at a chosen item.
     */
    private NewsDto createNews(int id, String text) {
        NewsDto news = new NewsDto();
        news.setId(id);
        news.setTitle(text);
        return news;
    }
}
