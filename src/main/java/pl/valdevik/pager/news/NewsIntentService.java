/*
 * Synchronises news from the backend on the IntentService worker thread. Each run downloads items
 * changed since the stored last synchronization date and splits them with NewsAggregator into new
 * and updated items. It stores them through NewsDao and may send a notification about new items.
 * It then records the sync date and fetches missing images, and a local broadcast tells listeners
 * when loading has ended.
 */
package pl.valdevik.pager.news;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pl.valdevik.pager.common.ApiUrlProvider;
import pl.valdevik.pager.common.notification.NewsNotificationManager;
import pl.valdevik.pager.schedule.DownloadScheduler;
import pl.valdevik.pager.settings.UserSettings;
import pl.valdevik.pager.util.Constants;

public class NewsIntentService extends IntentService {

  private static final String TAG = "NewsIntentService";

  private NewsDao newsDao;
  private NewsSettings newsSettings;

  public NewsIntentService() {
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    newsSettings = new NewsSettings(getApplicationContext());
    newsDao = new NewsDao(getApplicationContext());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "NewsIntentService start");
    try {
      // A null result means the download failed. The return skips saving the sync date, so the
      // next run asks for the same range, while the finally block still sends the broadcast.
      final List<NewsDto> newOrUpdatedItems = downloadItems(newsSettings.getLastSynchronizationDate());
      if (newOrUpdatedItems == null) {
        return;
      }
      Log.i(TAG, "Number of newOrUpdatedItems: " + newOrUpdatedItems.size());
      if (newOrUpdatedItems.size() > 0) {
        final List<NewsDto> existingItems = newsDao.findAllWithoutImageOrderByUpdatedAtDesc();
        final NewsAggregator.NewAndUpdated newAndUpdated = new NewsAggregator(existingItems, newOrUpdatedItems).aggregateIntoNewAndUpdated();
        final List<NewsDto> newItems = newAndUpdated.newItems;
        final List<NewsDto> updatedItems = newAndUpdated.updatedItems;
        Log.i(TAG, "Number of new items: " + newItems.size());
        Log.i(TAG, "Number of updated items: " + updatedItems.size());
        // Updates run before the bulk insert, and the insert then trims the table through
        // deleteOldNews.
        for (NewsDto updatedNewsDto : updatedItems) {
          newsDao.updateWithoutImage(updatedNewsDto);
        }
        newsDao.addBulk(newItems);
        // A notification is sent only when the intent action is DownloadScheduler.BACKGROUND_TASK,
        // there are new items and the user has enabled news notifications.
        if (isBackgroundTask(intent)) {
          if (newItems.size() > 0) {
            if (new UserSettings(this).isNewsNotificationEnabled()) {
              final NewsNotificationManager notificationManager = new NewsNotificationManager(getApplicationContext());
              notificationManager.sendNotification(newItems);
            }
          }
        }
      } else {
        Log.i(TAG, "There are no newOrUpdatedItems on the backend");
      }
      // The date is taken after the items are stored. The finished broadcast goes out here, before
      // images download, and again from finally.
      newsSettings.setLastSynchronizationDate(new Date());
      notifyDataFinishedLoading();
      downloadImages();
    } catch (Exception exception) {
      Log.e(TAG, "onHandleIntent", exception);
    } finally {
      notifyDataFinishedLoading();
    }
  }

  private void notifyDataFinishedLoading() {
    final Intent dataFinishedLoadingIntent = new Intent(Constants.INTENT_ACTION_NEWS_DATA_FINISHED_LOADING);
    LocalBroadcastManager.getInstance(this).sendBroadcast(dataFinishedLoadingIntent);
  }

  /**
   * The last sync time in epoch milliseconds, or null when there is no stored date, is passed as
   * the URI template variable. Jackson maps the JSON array to NewsDto objects. Any exception is
   * logged and returned as null.
   */
  private List<NewsDto> downloadItems(final Date lastSynchronizationDate) {
    try {
      final RestTemplate restTemplate = new RestTemplate();
      restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
      Long lastSync;
      if (lastSynchronizationDate == null) {
        lastSync = null;
      } else {
        lastSync = lastSynchronizationDate.getTime();
      }
      final NewsDto[] items = restTemplate.getForObject(ApiUrlProvider.getNewsUrl(), NewsDto[].class, lastSync);
      return Arrays.asList(items);
    } catch (Exception exception) {
      Log.e(TAG, exception.getMessage(), exception);
      return null;
    }
  }

  /**
   * Checks every stored row and downloads an image from imageUrl for each row that has none. A
   * failed download stores null, so that row is retried on the next run.
   */
  private void downloadImages() {
    for (NewsDto newsDto : newsDao.findAllOrderByUpdatedAtDesc()) {
      final int newsId = newsDto.getId();
      final NewsDto newsInStore = newsDao.findOne(newsId);
      final String imageUrlInNews = newsDto.getImageUrl();
      if (newsInStore.getImage() == null) {
        Log.i(TAG, "Downloading bitmap: " + imageUrlInNews);
        Bitmap image = downloadImage(imageUrlInNews);
        newsDao.addBitmap(newsId, image);
      } else {
        Log.d(TAG, "Bitmap already downloaded: " + imageUrlInNews);
      }
    }
  }

  /**
   * Any failure, including a malformed URL, gives null, and the stream is closed in finally.
   * BitmapFactory.decodeStream can also return null when the data cannot be decoded.
   */
  private Bitmap downloadImage(String url) {
    InputStream input = null;
    try {
      final URL imageUrl = new URL(url);
      input = imageUrl.openConnection().getInputStream();
      return BitmapFactory.decodeStream(input);
    } catch (Exception e) {
      Log.e(TAG, "downloadImage", e);
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException e) {
        Log.e(TAG, "downloadImage", e);
      }
    }
    return null;
  }

  private boolean isBackgroundTask(final Intent intent) {
    return DownloadScheduler.BACKGROUND_TASK.equals(intent.getAction());
  }
}
