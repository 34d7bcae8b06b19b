/*
 * Shows one stored news article, chosen by an id in the launching intent, and renders its HTML
 * body in a WebView below a title, image and date. onCreate creates the settings and DAO, loads
 * the article, configures the WebView and then fills the views; onNewIntent reuses that WebView
 * for another id. Displaying an article marks it read in storage. The volume keys step the WebView
 * text zoom through the TextSize percentages and save each choice, which setupWebView restores
 * next time. A missing id or article shows a toast, opens the news list and finishes.
 */
package pl.valdevik.pager.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import pl.valdevik.pager.ActivityLauncher;
import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;
import pl.valdevik.pager.common.DisplayToast;
import pl.valdevik.pager.settings.UserSettings;

public class NewsDetailsActivity extends BaseActivity {

  /**
   * Intent extra that carries the article id. EMPTY_ID is the default returned when the extra is
   * absent.
   */
  public static final String INTENT_KEY_NEWS_ID = "NEWS_ID";
  public static final int EMPTY_ID = -1;
  private static final String TAG = "NewsDetailsActivity";

  private NewsDao newsDao;
  private UserSettings userSettings;
  private WebView webView;

  /**
   * Percentages passed to WebSettings.setTextZoom and saved in UserSettings, where 100 is the
   * unscaled WebView text size.
   */
  private enum TextSize {
    SMALLEST(50),
    SMALLER(75),
    NORMAL(100),
    LARGER(125),
    LARGEST(150);
    int value;

    TextSize(int value) {
      this.value = value;
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.news_details_activity);
    userSettings = new UserSettings(this);
    newsDao = new NewsDao(getApplicationContext());
    final NewsDto newsDto = tryToGetNews(getIntent());
    // The return stops setup once the activity has been told to finish, so no WebView is
    // configured.
    if (newsDto == null) {
      closeActivityWhenNewsIsMissing();
      return;
    }
    // userSettings is created before this call because setupWebView reads the saved size, and
    // webView must exist before assignNewsData loads content into it.
    setupWebView();
    assignNewsData(newsDto);
    notifyAboutPossibilityToChangeFontSize();
  }

  /**
   * Shows a font-size hint dialog unless UserSettings reports that the user was already notified;
   * the close button only dismisses it.
   */
  private void notifyAboutPossibilityToChangeFontSize() {
    final boolean notifiedAboutFontSize = new UserSettings(this).wasUserNotifiedAboutPossibilityToChangeFontSizeInNews();
    if (notifiedAboutFontSize) {
      return;
    }
    new AlertDialog
        .Builder(this, R.style.ArkaDialogTheme)
        .setTitle(R.string.news_hint_change_font_size_title)
        .setMessage(R.string.news_hint_change_font_size_message)
        .setPositiveButton(R.string.button_close,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
              }
            })
        .create()
        .show();
  }

  /**
   * Reuses the WebView configured in onCreate and replaces only the displayed content.
   */
  @Override
  protected void onNewIntent(Intent newIntent) {
    final NewsDto newsDto = tryToGetNews(newIntent);
    if (newsDto == null) {
      closeActivityWhenNewsIsMissing();
      return;
    }
    assignNewsData(newsDto);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.details_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Volume down steps to the next smaller TextSize and volume up to the next larger one. At either
   * end of the range it returns false, which reports the key as unhandled. Other keys go to the
   * superclass.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    super.onKeyUp(keyCode, event);
    final WebSettings settings = webView.getSettings();
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      final TextSize prevTextSize = getPrevTextSize(settings.getTextZoom());
      if (prevTextSize == null) {
        return false;
      }
      settings.setTextZoom(prevTextSize.value);
      storeTextSize(prevTextSize);
      showTextSizeToast(prevTextSize);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      final TextSize nextTextSize = getNextTextSize(settings.getTextZoom());
      if (nextTextSize == null) {
        return false;
      }
      settings.setTextZoom(nextTextSize.value);
      storeTextSize(nextTextSize);
      showTextSizeToast(nextTextSize);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void storeTextSize(final TextSize textSize) {
    userSettings.saveArticleTextSize(textSize.value);
  }

  /**
   * The toast shows the new zoom percentage, e.g. 125 followed by a percent sign.
   */
  private void showTextSizeToast(final TextSize textSize) {
    new DisplayToast(this, "Rozmiar czcionki: " + textSize.value + "%").run();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.details_menu_back) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Returns null both when the extra is absent and when no stored row has the id.
   */
  private NewsDto tryToGetNews(Intent intent) {
    final int newsId = intent.getIntExtra(NewsDetailsActivity.INTENT_KEY_NEWS_ID, NewsDetailsActivity.EMPTY_ID);
    if (newsId == NewsDetailsActivity.EMPTY_ID) {
      return null;
    } else {
      return newsDao.findOne(newsId);
    }
  }

  /**
   * Fills the action bar title, title, image, date and body. The body is wrapped in an HTML page
   * and loaded with the asset folder as its base URL, so the relative style.css resolves to the
   * app's assets.
   */
  private void assignNewsData(final NewsDto newsDto) {
    final ImageView newsImage = (ImageView) findViewById(R.id.news_details_img);
    final TextView newsTitle = (TextView) findViewById(R.id.news_details_title);
    final TextView newsDate = (TextView) findViewById(R.id.news_details_date);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(newsDto.getTitle());
    }
    final String data = newsDto.getBody();
    final String input = wrapWithHtml(data);
    // replaceAll turns every plus sign in the whole page into a space before loading.
    webView.loadDataWithBaseURL("file:///android_asset/", input.replaceAll("\\+", " "), "text/html", Xml.Encoding.UTF_8.toString(), null);
    newsTitle.setText(newsDto.getTitle());
    newsImage.setImageBitmap(newsDto.getImage());
    // Drops the last three characters of the stored creation time text; for example, "abcdefg"
    // shows as "abcd".
    newsDate.setText(newsDto.getCreatedAt().substring(0, newsDto.getCreatedAt().length() - 3));
    webView.setBackgroundColor(Color.TRANSPARENT);
    // Marks the article read after it is displayed. markAsRead reads the row again and rewrites
    // it.
    newsDao.markAsRead(newsDto.getId());
  }

  private void setupWebView() {
    webView = (WebView) findViewById(R.id.news_details_view);
    // http and https links open through an ACTION_VIEW intent and return true, so the WebView does
    // not load them itself. Any other URL returns false and loads in place.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url != null && isValidUrl(url)) {
          final Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          view.getContext().startActivity(openBrowser);
          return true;
        }
        return false;
      }

      private boolean isValidUrl(final String url) {
        return url.startsWith("http://") || url.startsWith("https://");
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        webView.setBackgroundColor(Color.TRANSPARENT);
      }
    });
    final WebSettings settings = webView.getSettings();
    if (settings != null) {
      settings.setJavaScriptEnabled(true);
      settings.setBuiltInZoomControls(false);
      settings.setDisplayZoomControls(false);
      webView.setVerticalScrollBarEnabled(false);
    }
    // A saved size that equals no TextSize value falls back to NORMAL; for example, a saved 90
    // becomes 100.
    final int textSize = userSettings.getArticleTextSize();
    webView.getSettings().setTextZoom(mapToTextSizeOrGetDefault(textSize).value);
  }

  private TextSize mapToTextSizeOrGetDefault(int articleTextSize) {
    for (TextSize textSize : TextSize.values()) {
      if (textSize.value == articleTextSize) {
        return textSize;
      }
    }
    return TextSize.NORMAL;
  }

  private void closeActivityWhenNewsIsMissing() {
    new DisplayToast(this, getString(R.string.news_details_missing)).run();
    new ActivityLauncher().startNewsList(this);
    finish();
  }

  /**
   * Builds a minimal XHTML page around the body, which is inserted as-is, and links style.css
   * relative to the base URL.
   */
  private static String wrapWithHtml(String data) {
    final StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    sb.append("<html><head>");
    sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
    sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />");
    sb.append("</head><body>");
    sb.append(data);
    sb.append("</body></html>");
    return sb.toString();
  }

  /**
   * Steps to the next size above the current zoom: 50 or less gives 75, up to 75 gives 100, up to
   * 100 gives 125, up to 125 gives 150. Above 125 it returns null. For example, 110 gives 150.
   */
  private TextSize getNextTextSize(int currentTextSize) {
    if (currentTextSize <= TextSize.SMALLEST.value) {
      return TextSize.SMALLER;
    } else if (currentTextSize <= TextSize.SMALLER.value) {
      return TextSize.NORMAL;
    } else if (currentTextSize <= TextSize.NORMAL.value) {
      return TextSize.LARGER;
    } else if (currentTextSize <= TextSize.LARGER.value) {
      return TextSize.LARGEST;
    }
    return null;
  }

  /**
   * Mirrors getNextTextSize: 150 or more gives 125, 125 or more gives 100, 100 or more gives 75,
   * 75 or more gives 50. Below 75 it returns null, so 50 cannot shrink. For example, 110 gives 75.
   */
  private TextSize getPrevTextSize(int currentTextSize) {
    if (currentTextSize >= TextSize.LARGEST.value) {
      return TextSize.LARGER;
    } else if (currentTextSize >= TextSize.LARGER.value) {
      return TextSize.NORMAL;
    } else if (currentTextSize >= TextSize.NORMAL.value) {
      return TextSize.SMALLER;
    } else if (currentTextSize >= TextSize.SMALLER.value) {
      return TextSize.SMALLEST;
    }
    return null;
  }
}
