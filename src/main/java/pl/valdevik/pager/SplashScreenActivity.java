/*
 * Shows a splash layout for a fixed delay, then hands off to the main screen, and also registers
 * launcher shortcuts on devices that support them. onCreate posts the delayed runnable before
 * setting up the shortcuts, so the timer starts at once and the shortcut work runs while the
 * splash is visible. When the delay elapses, the runnable starts MainActivity and finishes the
 * splash.
 */
package pl.valdevik.pager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.Arrays;

import pl.valdevik.pager.league.fixtures.FixturesListActivity;
import pl.valdevik.pager.league.standings.StandingsActivity;
import pl.valdevik.pager.main.MainActivity;
import pl.valdevik.pager.news.NewsListActivity;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // The no-argument Handler binds to the current thread's looper, here the UI thread. run
        // therefore executes on the UI thread after BuildConfig.SPLASH_TIME milliseconds, which is
        // 1500 in the shown config.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing Back on the main
                // screen does not return to it.
                finish();
            }
        }, BuildConfig.SPLASH_TIME);

        // ShortcutManager exists only from API 25 (N_MR1). This guard keeps older devices away
        // from setupShortcuts, which @TargetApi marks as needing that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            setupShortcuts();
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void setupShortcuts() {

        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        // Each shortcut id (news, fixtures, standings) must be unique, because a repeated id
        // replaces the earlier shortcut. Each intent is given ACTION_VIEW because the platform
        // rejects shortcut intents that have no action.
        ShortcutInfo newsShortcut = new ShortcutInfo.Builder(this, "news")
                .setShortLabel(getResources().getString(R.string.navigation_news))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_library_books_24dp))
                .setIntent(new Intent(this, NewsListActivity.class).setAction(Intent.ACTION_VIEW))
                .build();

        ShortcutInfo fixturesShortcut = new ShortcutInfo.Builder(this, "fixtures")
                .setShortLabel(getResources().getString(R.string.navigation_fixtures))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_event_24dp))
                .setIntent(new Intent(this, FixturesListActivity.class).setAction(Intent.ACTION_VIEW))
                .build();

        ShortcutInfo standingsShortcut = new ShortcutInfo.Builder(this, "standings")
                .setShortLabel(getResources().getString(R.string.navigation_standings))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_format_list_numbered_24dp))
                .setIntent(new Intent(this, StandingsActivity.class).setAction(Intent.ACTION_VIEW))
                .build();

        // setDynamicShortcuts replaces the whole dynamic set, so running this on every launch
        // leaves exactly these three shortcuts instead of piling up duplicates.
        shortcutManager.setDynamicShortcuts(Arrays.asList(newsShortcut, fixturesShortcut, standingsShortcut));
    }
}
