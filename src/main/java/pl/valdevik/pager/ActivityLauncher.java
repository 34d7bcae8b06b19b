/*
 * Centralizes navigation between the app's screens and out to external web pages and apps. Each
 * start method first checks whether the calling activity is already the target screen and does
 * nothing in that case. Otherwise it launches the target with an explicit intent built from the
 * caller. The open methods send ACTION_VIEW intents for fixed web addresses. The two social
 * methods ask the package manager whether the native app is installed before choosing its deep
 * link or the web page. The class holds no state, so callers can create an instance whenever they
 * need one.
 */
package pl.valdevik.pager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import pl.valdevik.pager.article.MessageDetailsActivity;
import pl.valdevik.pager.article.MessageDto;
import pl.valdevik.pager.article.MessageListActivity;
import pl.valdevik.pager.league.fixtures.FixturesListActivity;
import pl.valdevik.pager.league.standings.StandingsActivity;
import pl.valdevik.pager.main.MainActivity;
import pl.valdevik.pager.news.NewsListActivity;
import pl.valdevik.pager.settings.SettingsActivity;

public class ActivityLauncher {

    public void startMain(Activity activity) {
        // Returning early when already on the target keeps the back stack from gaining a second
        // copy of the same screen. Every start method below repeats this guard.
        if (activity instanceof MainActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public void startSettings(Activity activity) {
        if (activity instanceof SettingsActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void startStandings(Activity activity) {
        if (activity instanceof StandingsActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, StandingsActivity.class));
    }

    public void startNewsList(Activity activity) {
        if (activity instanceof NewsListActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, NewsListActivity.class));
    }

    public void startFixturesList(Activity activity) {
        if (activity instanceof FixturesListActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, FixturesListActivity.class));
    }

    public void startMessageList(Activity activity) {
        if (activity instanceof MessageListActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, MessageListActivity.class));
    }

    public void startMessageDetails(Activity activity, MessageDto messageDto) {
        // Called from a details screen, this returns without opening anything and never reads
        // messageDto. From any other screen messageDto must be non-null, because its id is read.
        if (activity instanceof MessageDetailsActivity) {
            return;
        }
        Intent intent = new Intent(activity, MessageDetailsActivity.class);
        // Only the id travels in the extra. MessageDetailsActivity reloads the full message from
        // storage by that id and falls back to the list when it gets a negative id.
        intent.putExtra(MessageDetailsActivity.MESSAGE_ID, messageDto.getId());
        activity.startActivity(intent);
    }

    public void openArkaTvWeb(Activity activity) {
        // An ACTION_VIEW intent with an http or https URI lets the system choose an app that can
        // show the page, usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tv.club.example/"));
        activity.startActivity(browserIntent);
    }

    public void openYouTubeWeb(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
        activity.startActivity(browserIntent);
    }

    public void openInstagramWeb(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleclub/"));
        activity.startActivity(browserIntent);
    }

    // Opens the Facebook app when installed, otherwise the web page
    public void startFacebook(Activity activity) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch turns that into the web fallback. Because the catch is broad, an exception
            // from the deep-link startActivity also falls through to the web page.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleClub")));
        }
    }

    // Opens the Twitter app when installed, otherwise the web page
    public void startTwitter(Activity activity) {
        try {
            // Same pattern as startFacebook: the package probe decides between the app's own URI
            // scheme and the public web profile.
            activity.getPackageManager().getPackageInfo("com.twitter.android", 0 );
            activity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("twitter://user?user_id=000000000")));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://twitter.com/exampleclub")));
        }
    }

    public void openTicketsWeb(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.club.example/"));
        activity.startActivity(browserIntent);
    }

    public void openFansHomeWeb(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fanshop.example/"));
        activity.startActivity(browserIntent);
    }
}
