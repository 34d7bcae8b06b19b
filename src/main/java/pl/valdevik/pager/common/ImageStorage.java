/*
 * Caches downloaded images as files in a per-instance subdirectory of the app's files directory,
 * naming each file after an MD5 digest of its URL. downloadIfNotExistsOrOutdated fetches a URL
 * when its file is missing or more than 60 days old, and returns the file, or null when the file
 * could not be made ready. exists and getBitmap look up the same name, so they must be given the
 * exact URL string that was downloaded.
 */
package pl.valdevik.pager.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.util.FileCopyUtils;

import pl.valdevik.pager.util.StringUtils;

public class ImageStorage {

	private static final long CACHE_TIME = TimeUnit.DAYS.toMillis(60);
	private static final String TAG = "ImageStorage";

	private Context context;
	private String prefix;

	public ImageStorage(Context context, String prefix) {
		this.context = context;
		this.prefix = prefix;
	}

	public boolean exists(String name) {
		File file = prepareFile(name);
		return file != null && file.exists();
	}

	public Bitmap getBitmap(String name) {
		File file = prepareFile(name);
		if (file != null && file.exists()) {
			return getBitmap(file);
		} else {
			return null;
		}
	}

	public File downloadIfNotExistsOrOutdated(String url) {

		File file = prepareFile(url);
		boolean download;

		if (file == null) {
			download = true;
		} else {
			download = !file.exists();
		}

		if (!download) { //here file exists

			long timestamp = new Date().getTime() - CACHE_TIME;
			// Example: a file last modified 61 days ago is older than now minus 60 days, so it is
			// fetched again; at 59 days it is reused.
			download = timestamp > file.lastModified();
			if (download) {
				Log.d(TAG, "Outdated: " + url);
			}
		}

		boolean readyToUse;

		if (download) {
			// When no file could be prepared, file is null here, the download ends as a failure,
			// and the method returns null.
			readyToUse = downloadAndSave(file, url);
		} else {
			readyToUse = true;
		}

		return readyToUse ? file : null;
	}

	private boolean downloadAndSave(File file, String url) {

		InputStream input = null;
		OutputStream output = null;

		try {
			Log.d(TAG, "Downloading: " + url);

			URL imageUrl = new URL(url);
			input = imageUrl.openConnection().getInputStream();
			output = new FileOutputStream(file);

			// Spring's FileCopyUtils.copy closes both streams itself when it finishes.
			FileCopyUtils.copy(input, output);
			output.flush();
		} catch (Exception e) {
			Log.i(TAG, "Problem with downloading image: `" + url + "`", e);
			// the file was opened and may hold part of the image; it is not kept as a cached copy
			if (output != null) {
				file.delete();
			}
			return false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.i(TAG, "downloadAndSave", e);
			}
		}

		return true;
	}

	private Bitmap getBitmap(File file) {

		Bitmap bitmap;

		try {
			// decodeFile returns null for a file it cannot decode, and exceptions are turned into
			// null as well.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			bitmap = null;
			Log.i(TAG, "getBitmap", e);
		}

		return bitmap;
	}

	private File prepareFile(String url) {
		File directory = getStorageDirectory();
		if (directory == null) {
			return null;
		}

		String hashName = getHash(url);
		if (StringUtils.isBlank(hashName)) {
			return null;
		}

		return new File(directory + File.separator + hashName);
	}

	private String getHash(String url) {

		String hashName;

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digest = messageDigest.digest(url.getBytes());
			// The name is Arrays.toString of the 16 digest bytes, which gives a bracketed,
			// comma-separated list of signed byte values; the bytes come from the URL in the
			// platform default charset.
			hashName = Arrays.toString(digest);
		} catch (NoSuchAlgorithmException e) {
			hashName = null;
			Log.i(TAG, "getHash", e);
		}

		return hashName;
	}

	private File getStorageDirectory() {

		String path = context.getFilesDir() + File.separator + prefix;
		File directory = new File(path);

		// mkdir returns false both when it fails and when the directory already exists, so exists
		// tells the two cases apart; only the last level of the path is created.
		if (!directory.mkdir()) {
			if (!directory.exists()) {
				return null;
			}
		}

		return directory;
	}
}
