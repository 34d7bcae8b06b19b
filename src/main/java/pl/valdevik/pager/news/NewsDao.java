/*
 * Reads and writes news rows through a ContentResolver at the news URI that UriProvider supplies,
 * converting between Cursor rows and NewsDto objects. Text fields and the image blob are written
 * separately: inserts and updates write every field except imageBlob, and addBitmap sets only that
 * column. Every insert is followed by deleteOldNews, which trims the table to the most recently
 * updated rows. Methods that return lists close their cursor, while findAll hands an open cursor
 * to the caller.
 */
package pl.valdevik.pager.news;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.common.contentprovider.UriProvider;
import pl.valdevik.pager.util.BitmapUtils;
import pl.valdevik.pager.util.Constants;

import static pl.valdevik.pager.common.contentprovider.ContentProviderHelper.getBlob;
import static pl.valdevik.pager.common.contentprovider.ContentProviderHelper.getBoolean;
import static pl.valdevik.pager.common.contentprovider.ContentProviderHelper.getInt;
import static pl.valdevik.pager.common.contentprovider.ContentProviderHelper.getString;

public class NewsDao {

  private static final String TAG = "NewsDao";

  private ContentResolver contentResolver;
  private UriProvider uriProvider;
  private Uri uri;

  public NewsDao(Context context) {
    contentResolver = context.getContentResolver();
    uriProvider = new UriProvider(context.getResources());
    uri = uriProvider.getNewsUri();
  }

  /**
   * Returns null when no row has the id; otherwise the first matching row is converted with its
   * image decoded. The id is bound as a string argument to the _id selection.
   */
  public NewsDto findOne(int id) {
    NewsDto newsDto = null;
    final String[] args = new String[]{id + ""};
    Cursor cursor = contentResolver.query(this.uri, NewsTable.allColumns(), "_id= ?", args, null);
    try {
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        newsDto = createDto(cursor);
      }
    } finally {
      cursor.close();
    }
    return newsDto;
  }

  /**
   * Rows come back newest first by updatedAt, each with its image decoded. The finally block
   * closes the cursor even if conversion throws.
   */
  public List<NewsDto> findAllOrderByUpdatedAtDesc() {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(uri,
          NewsTable.allColumns(),
          null,
          null,
          "updatedAt DESC ");
      return createList(cursor);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Uses the same ordering but converts with createDtoWithoutImage, so no bitmaps are decoded.
   * deleteOldNews and the sync service use it when only ids or text fields matter.
   */
  public List<NewsDto> findAllWithoutImageOrderByUpdatedAtDesc() {
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(uri,
          NewsTable.allColumnsWithoutImage(),
          null,
          null,
          "updatedAt DESC ");
      return createListWithoutImage(cursor);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private List<NewsDto> createList(final Cursor cursor) {
    // Rewinds first so every row is read, even if the cursor was moved earlier.
    cursor.moveToPosition(-1);
    final List<NewsDto> news = new ArrayList<>();
    while (cursor.moveToNext()) {
      news.add(createDto(cursor));
    }
    return news;
  }

  private List<NewsDto> createListWithoutImage(final Cursor cursor) {
    cursor.moveToPosition(-1);
    final List<NewsDto> news = new ArrayList<>();
    while (cursor.moveToNext()) {
      news.add(createDtoWithoutImage(cursor));
    }
    return news;
  }

  /**
   * The caller owns the returned cursor and must close it.
   */
  public Cursor findAll(String selection, String[] selectionArgs, String sortOrder) {
    return contentResolver.query(uri, NewsTable.allColumns(), selection, selectionArgs, sortOrder);
  }

  /**
   * The image column is left out. Trimming runs after the insert, so the new row itself is deleted
   * if its updatedAt ranks it past the limit.
   */
  public void add(NewsDto newsDto) {
    contentResolver.insert(this.uri, createWithoutImage(newsDto));
    deleteOldNews();
  }

  /**
   * Converts the items in list order into one array for a single bulkInsert, then trims once. An
   * empty list still calls bulkInsert and trims.
   */
  public void addBulk(List<NewsDto> news) {
    final ContentValues[] contentValuesArray = new ContentValues[news.size()];
    int cvArrayIterator = 0;
    for (NewsDto newsDto : news) {
      contentValuesArray[cvArrayIterator] = createWithoutImage(newsDto);
      cvArrayIterator++;
    }
    contentResolver.bulkInsert(this.uri, contentValuesArray);
    deleteOldNews();
  }

  /**
   * A null bitmap writes a null blob. This clears any stored image, so createDto leaves the image
   * unset and the sync service downloads it again.
   */
  public void addBitmap(int newsId, Bitmap bitmap) {
    byte[] blob = null;
    if (bitmap != null) {
      blob = BitmapUtils.getBitmapAsByteArray(bitmap);
    }
    final ContentValues contentValues = new ContentValues();
    contentValues.put("imageBlob", blob);
    final String[] args = new String[]{newsId + ""};
    contentResolver.update(uri, contentValues, "_id=?", args);
  }

  /**
   * The row must already exist, because the result of findOne is dereferenced. The image is
   * cleared before the text update. createWithoutImage omits imageBlob, so an unchanged URL keeps
   * the stored image.
   */
  public void updateWithoutImage(NewsDto newsDto) {
    // if there was already an image downloaded and URL in a store has changed then remove older image
    // in order to have empty field and download new one
    final NewsDto oldNewsDto = findOne(newsDto.getId());
    if (!oldNewsDto.getImageUrl().equals(newsDto.getImageUrl())) {
      addBitmap(newsDto.getId(), null); // unset older image
    }
    final ContentValues contentValues = createWithoutImage(newsDto);
    final String[] args = new String[]{newsDto.getId() + ""};
    contentResolver.update(uri, contentValues, "_id=?", args);
  }

  public void deleteOne(int id) {
    String[] args = new String[]{String.valueOf(id)};
    contentResolver.delete(uri, "_id=?", args);
  }

  public void deleteAll() {
    contentResolver.delete(uri, null, null);
  }

  /**
   * These column names must match the ones read in createDto and createDtoWithoutImage. imageBlob
   * is never put here, so inserts and updates leave the stored image alone.
   */
  private ContentValues createWithoutImage(final NewsDto newsDto) {
    final ContentValues contentValues = new ContentValues();
    contentValues.put("_id", newsDto.getId());
    contentValues.put("title", newsDto.getTitle());
    contentValues.put("summary", newsDto.getSummary());
    contentValues.put("body", newsDto.getBody());
    contentValues.put("createdAt", newsDto.getCreatedAt());
    contentValues.put("updatedAt", newsDto.getUpdatedAt());
    contentValues.put("imageUrl", newsDto.getImageUrl());
    contentValues.put("read", newsDto.isRead());
    return contentValues;
  }

  /**
   * Reads every text field and decodes imageBlob into a Bitmap only when the column holds data; a
   * null blob leaves the image unset.
   */
  private NewsDto createDto(final Cursor cursor) {
    final NewsDto newsDto = new NewsDto();
    newsDto.setId(getInt(cursor, "_id"));
    newsDto.setTitle(getString(cursor, "title"));
    newsDto.setSummary(getString(cursor, "summary"));
    newsDto.setBody(getString(cursor, "body"));
    newsDto.setCreatedAt(getString(cursor, "createdAt"));
    newsDto.setUpdatedAt(getString(cursor, "updatedAt"));
    newsDto.setImageUrl(getString(cursor, "imageUrl"));
    newsDto.setRead(getBoolean(cursor, "read"));
    byte[] blob = getBlob(cursor, "imageBlob");
    if (blob != null) {
      newsDto.setImage(BitmapUtils.getBitmap(blob));
    }
    return newsDto;
  }

  private NewsDto createDtoWithoutImage(final Cursor cursor) {
    final NewsDto newsDto = new NewsDto();
    newsDto.setId(getInt(cursor, "_id"));
    newsDto.setTitle(getString(cursor, "title"));
    newsDto.setSummary(getString(cursor, "summary"));
    newsDto.setBody(getString(cursor, "body"));
    newsDto.setCreatedAt(getString(cursor, "createdAt"));
    newsDto.setUpdatedAt(getString(cursor, "updatedAt"));
    newsDto.setImageUrl(getString(cursor, "imageUrl"));
    newsDto.setRead(getBoolean(cursor, "read"));
    return newsDto;
  }

  /**
   * Rows are listed newest first by updatedAt, so each row from index NEWS_LIMIT onward is deleted
   * one at a time; these are the least recently updated. At or below the limit, nothing is
   * deleted.
   */
  private void deleteOldNews() {
    final List<NewsDto> all = findAllWithoutImageOrderByUpdatedAtDesc();
    if (all.size() > Constants.NEWS_LIMIT) {
      for (int i = Constants.NEWS_LIMIT; i < all.size(); i++) {
        final NewsDto newsDto = all.get(i);
        final int newsId = newsDto.getId();
        Log.i(TAG, "Deleting news id: " + newsId);
        deleteOne(newsId);
      }
    }
  }

  /**
   * Loads the full row, sets read and writes it back. The image URL is unchanged, so
   * updateWithoutImage keeps the stored image.
   */
  public void markAsRead(final int newsId) {
    final NewsDto newsDto = findOne(newsId);
    newsDto.setRead(true);
    updateWithoutImage(newsDto);
  }

  /**
   * Counts rows whose read column is false, rewinding first; a null cursor gives 0. The cursor is
   * left past its last row and is not closed, so the caller still owns it.
   */
  public int countUnread(final Cursor cursor) {
    if (cursor == null) {
      return 0;
    }
    int unreadCount = 0;
    cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      final boolean read = getBoolean(cursor, "read");
      if (!read) {
        unreadCount += 1;
      }
    }
    return unreadCount;
  }
}
