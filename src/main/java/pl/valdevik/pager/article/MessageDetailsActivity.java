/*
 * Shows one message's title, body and creation time, looked up by the id carried in the launching
 * intent, and marks the message read when it is shown. Both onCreate and onNewIntent go through
 * tryToGetMessage. If the intent has no valid id, or the id is no longer in storage, the user is
 * sent to the message list and this screen closes. A go-to-website button appears only when the
 * message has a URL, and it opens that URL in a browser.
 */
package pl.valdevik.pager.article;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.valdevik.pager.ActivityLauncher;
import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;

public class MessageDetailsActivity extends BaseActivity {

    private static final String TAG = "MessageDetailsActivity";

    /**
     * Default for a missing extra. Any negative id, this one included, is treated as no message.
     */
    public static final int EMPTY_ID = -1;
    public static final String MESSAGE_ID = "messageId";

    private MessageStorage messageStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details_activity);
        messageStorage = new MessageStorage(getApplicationContext());

        MessageDto message = tryToGetMessage(getIntent());

        // Returning right after the redirect skips view binding, since there is nothing to show.
        if (message == null) {
            closeActivityWhenMessageIsMissing();
            return;
        }
        updateArticleView(message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MessageDto message = tryToGetMessage(intent);
        if (message == null) {
            closeActivityWhenMessageIsMissing();
            return;
        }
        updateArticleView(message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.details_menu_back) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateArticleView(MessageDto message) {
        // Marking the message read here means every display, from onCreate or from onNewIntent,
        // records it as seen in storage.
        messageStorage.markAsRead(message.getId());

        TextView titleView = (TextView) findViewById(R.id.title);
        TextView articleView = (TextView) findViewById(R.id.article);
        TextView createdAtView = (TextView) findViewById(R.id.createdAt);

        titleView.setText(message.getTitle());
        articleView.setText(message.getInfo());

        // Shows hours and minutes followed by year-month-day.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm yyyy-MM-dd", new Locale("pl_PL"));
        createdAtView.setText(format.format(message.getCreatedAt()));

        setupGoToWebsiteButton(message);
    }

    private void setupGoToWebsiteButton(MessageDto messageDto) {
        Button button = (Button) findViewById(R.id.goToWebsiteButton);
        final String url = messageDto.getUrl();

        if (button == null) {
            return;
        }
        // A null or empty URL hides the button and clears its listener, so a reused screen keeps
        // no link from the previous message. INVISIBLE keeps the space the button takes in the
        // layout.
        if (url == null || "".equals(url)) {
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(null);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url is declared final so the anonymous listener can capture it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this URL
                        Log.i(TAG, "No app for: " + url, e);
                    }
                }
            });
        }
    }

    private void closeActivityWhenMessageIsMissing() {
        // This class is not MessageListActivity, so startMessageList always opens the list from
        // here before this screen finishes.
        ActivityLauncher activityLauncher = new ActivityLauncher();
        activityLauncher.startMessageList(this);
        finish();
    }

    private MessageDto tryToGetMessage(Intent intent) {
        // getLongExtra returns EMPTY_ID when the extra is absent, and the check below turns that
        // into null.
        long messageId = intent.getLongExtra(MESSAGE_ID, EMPTY_ID);

        if (messageId < 0) {
            return null;
        }
        return messageStorage.findOne(messageId);
    }
}
