/*
 * Reads and writes messages through the content resolver at the messages URI supplied by
 * UriProvider, converting between MessageDto and row columns. Writes build the same set of
 * ContentValues and store dates as timestamps through DateUtils. Reads map each cursor row back to
 * a DTO with getMessage. Queries close their cursor in a finally block through CursorHelper, so
 * callers get plain lists or single objects and never hold a cursor. The uri is resolved once in
 * the constructor and shared by every operation.
 */
package pl.valdevik.pager.article;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import pl.valdevik.pager.common.contentprovider.CursorHelper;
import pl.valdevik.pager.common.contentprovider.UriProvider;
import pl.valdevik.pager.util.DateUtils;

class MessageDao {

    private static final String TAG = "MessageDao";

    private ContentResolver contentResolver;
    private Context context;
    private UriProvider uriProvider;
    private Uri uri;

    public MessageDao(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        uriProvider = new UriProvider(context.getResources());
        uri = uriProvider.getMessagesUri();
    }

    /**
     * Returns the new row id, parsed from the URI the provider returns for the insert. The
     * message's own id is not written, so the provider assigns it.
     */
    public long add(MessageDto message) {

        ContentValues values = new ContentValues();
        values.put("title", message.getTitle());
        values.put("info", message.getInfo());
        values.put("createdAt", DateUtils.dateToTimestamp(message.getCreatedAt()));
        values.put("category", message.getCategory());
        values.put("url", message.getUrl());
        // getMessage reads this column back as read only when the stored value is 1 and as unread
        // for anything else.
        values.put("read", message.isRead());

        Uri messageUri = contentResolver.insert(uri, values);

        return ContentUris.parseId(messageUri);
    }

    public void update(MessageDto message) {

        ContentValues values = new ContentValues();
        values.put("title", message.getTitle());
        values.put("info", message.getInfo());
        values.put("createdAt", DateUtils.dateToTimestamp(message.getCreatedAt()));
        values.put("category", message.getCategory());
        values.put("url", message.getUrl());
        values.put("read", message.isRead());

        // Matches on the primary key with a bound argument, so update changes at most the row with
        // this message's id. If no row has that id, nothing changes.
        String selection = "_id" + " = ? ";
        String[] selectionArgs = {String.valueOf(message.getId())};

        contentResolver.update(uri, values, selection, selectionArgs);
    }

    /**
     * Returns the first row matching id, or null when the cursor is null or empty. The finally
     * block still closes the cursor after the early return.
     */
    public MessageDto findOne(long id) {

        String[] projection = MessageTable.allColumns();
        String selection = "_id" + " = ? ";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return getMessage(cursor);
                }
            }
        } finally {
            CursorHelper.close(cursor);
        }
        return null;
    }

    public boolean remove(long id) {
        String selection = "_id" + " = ? ";
        String[] selectionArgs = {String.valueOf(id)};

        // True only when exactly one row was deleted, so an id that matches no row gives false.
        return contentResolver.delete(uri, selection, selectionArgs) == 1;
    }

    public boolean deleteAll() {
        // True when at least one row was removed, so deleting from an already empty table returns
        // false.
        return contentResolver.delete(uri, null, null) > 0;
    }

    public List<MessageDto> findAll() {
        String[] projection = {"_id", "title", "info", "category", "url", "createdAt", "read"};
        // Newest first: sorting createdAt in descending order puts the latest message at index 0.
        String sortOrder = "createdAt" + " DESC";

        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);

        List<MessageDto> messageDtoList = new ArrayList<MessageDto>();
        try {
            while (cursor.moveToNext()) {
                MessageDto messageDto = getMessage(cursor);
                messageDtoList.add(messageDto);
            }
        } finally {
            CursorHelper.close(cursor);
        }
        return messageDtoList;
    }

    /**
     * Returns unread messages in the given categories whose createdAt is later than date, newest
     * first. Arguments are bound in the order their placeholders appear: the timestamp, then the
     * read flag 0, then one value per category.
     */
    public List<MessageDto> findAllUnreadByCategoriesAndDateGreaterThan(Set<String> categories, Date date) {
        String[] projection = {"_id", "title", "info", "category", "url", "createdAt", "read"};
        String sortOrder = "createdAt" + " DESC";

        List<String> selectionArgsList = new ArrayList<String>();
        selectionArgsList.add(String.valueOf(DateUtils.dateToTimestamp(date)));
        selectionArgsList.add(String.valueOf(0));
        selectionArgsList.addAll(categories);

        // One placeholder per category. For the set {"promotion", "game_home"} this yields "?,?",
        // giving category IN (?,?), and those two values are bound after the timestamp and 0. The
        // order in which the set iterates does not matter for IN.
        String whereCategories = TextUtils.join(",", Collections.nCopies(categories.size(), "?"));
        String selection = "createdAt" + " > ? "
                + " AND "
                + "read" + " = ?"
                + " AND "
                + "category" + " IN (" + whereCategories + ")";

        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgsList.toArray(new String[0]), sortOrder);

        List<MessageDto> messageDtoList = new ArrayList<MessageDto>();
        try {
            while (cursor.moveToNext()) {
                MessageDto messageDto = getMessage(cursor);
                messageDtoList.add(messageDto);
            }
        } finally {
            CursorHelper.close(cursor);
        }
        return messageDtoList;
    }

    /**
     * Builds a MessageDto from the cursor's current row by column name, so any projection that
     * includes these seven columns works. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    private MessageDto getMessage(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        Date createdAt = DateUtils.timestampToDate(cursor.getLong(cursor.getColumnIndexOrThrow("createdAt")));
        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 1;

        MessageDto messageDto = new MessageDto();
        messageDto.setId(id);
        messageDto.setTitle(title);
        messageDto.setInfo(info);
        messageDto.setCategory(category);
        messageDto.setUrl(url);
        messageDto.setCreatedAt(createdAt);
        messageDto.setRead(isRead);

        return messageDto;
    }

    /**
     * Counts unread rows in a cursor the caller owns and does not close it. A null cursor counts
     * as 0.
     */
    public int countUnread(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        // Rewinding to -1 makes the count cover every row wherever the caller left the cursor. For
        // rows with read values 1, 0, 0 it returns 2, and it leaves the cursor after the last row.
        cursor.moveToPosition(-1);
        int unreadCount = 0;
        while (cursor.moveToNext()) {
            boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 1;
            if (!isRead) {
                unreadCount++;
            }
        }
        return unreadCount;
    }
}
