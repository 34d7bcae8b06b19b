/*
 * Serves as the message store that activities use on top of MessageDao. Most methods delegate a
 * single call; markAsRead does a read-modify-write, and getUnreadByCategoriesInLastHours turns a
 * count of hours into a cutoff date.
 */
package pl.valdevik.pager.article;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class MessageStorage {

	private static final int HOUR_IN_MILLIS = 1000 * 60 * 60;
	private static final String TAG = "MessageStorage";
	private MessageDao messageDao;

	public MessageStorage(Context context) {
		messageDao = new MessageDao(context);
	}

	public MessageDto findOne(long id) {
		return messageDao.findOne(id);
	}

	public List<MessageDto> findAll() {
		return messageDao.findAll();
	}

	public long add(MessageDto message) {
		return messageDao.add(message);
	}

	public void markAsRead(long messageId) {
		MessageDto message = messageDao.findOne(messageId);
		message.setRead(true);
		messageDao.update(message);
	}

	public List<MessageDto> getUnreadByCategoriesInLastHours(Set<String> currentUserCategories, int lastHours) {
		// The cutoff is now minus lastHours times 3,600,000 ms; for 24 hours that is 86,400,000 ms
		// back. The product is int arithmetic, so it stays in range only up to 596 hours.
		Date minDate = new Date(new Date().getTime() - HOUR_IN_MILLIS * lastHours);

		return messageDao.findAllUnreadByCategoriesAndDateGreaterThan(currentUserCategories, minDate);
	}

	public boolean remove(MessageDto message) {
		return messageDao.remove(message.getId());
	}

	public int countUnread(Cursor cursor) {
		return messageDao.countUnread(cursor);
	}

	public void deleteAll() {
		messageDao.deleteAll();
	}
}
