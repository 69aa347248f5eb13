package com.zaltatro.talking.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.talking.app.TalkingApplication;
import com.zaltatro.talking.common.ContextHolder;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that maps DownloadItem to rows of the downloads table through the content resolver
 * rather than the database directly.
 */
public class DownloadDao extends ContextHolder {
	private DownloadDao(Context context) {
		super(context);
	}

	private static DownloadDao sInstance;

	public static synchronized DownloadDao getInstance() {
		if (sInstance == null) {
			Context context = TalkingApplication.getContext();
			// Fails fast if called before the application context is available.
			if (context == null)
				throw new IllegalArgumentException("context is null!");
			sInstance = new DownloadDao(context);
		}
		return sInstance;
	}

	/**
	 * Inserts one row and returns its id. The provider fills in the create and modified dates.
	 */
	public long insert(DownloadItem item) {
		ContentValues cv = new ContentValues();
		cv.put(DownloadContract.Downloads.FILE_PATH,
				item.getFilePath());
		cv.put(DownloadContract.Downloads.FILE_NAME,
				item.getFileName());
		cv.put(DownloadContract.Downloads.FILE_SIZE,
				item.getFileSize());
		cv.put(DownloadContract.Downloads.MIME_TYPE,
				item.getMimeType());
		cv.put(DownloadContract.Downloads.HAVE_READ,
				item.getHaveRead());
		cv.put(DownloadContract.Downloads.STATE,
				item.getState());
		cv.put(DownloadContract.Downloads.KEY,
				item.getKey());
		cv.put(DownloadContract.Downloads.CLASS_ID,
				item.getClassId());
		cv.put(DownloadContract.Downloads.EXT1,
				item.getExt1());
		cv.put(DownloadContract.Downloads.EXT2,
				item.getExt2());
		cv.put(DownloadContract.Downloads.EXT3,
				item.getExt3());
		cv.put(DownloadContract.Downloads.EXT4,
				item.getExt4());
		cv.put(DownloadContract.Downloads.EXT5,
				item.getExt5());
		// -1 comes only from a null URI; the provider itself throws when a row cannot be inserted.
		Uri insertUri = context.getContentResolver().insert(
				DownloadContract.Downloads.CONTENT_URI, cv);
		if (insertUri != null)
			return ContentUris.parseId(insertUri);
		return -1;
	}

	/**
	 * Writes every field except KEY, so a row's key never changes here. Returns the number of rows
	 * updated.
	 */
	public long update(DownloadItem item, String where,
			String[] whereArgs) {
		ContentValues cv = new ContentValues();
		cv.put(DownloadContract.Downloads.FILE_PATH,
				item.getFilePath());
		cv.put(DownloadContract.Downloads.FILE_NAME,
				item.getFileName());
		cv.put(DownloadContract.Downloads.FILE_SIZE,
				item.getFileSize());
		cv.put(DownloadContract.Downloads.MIME_TYPE,
				item.getMimeType());
		cv.put(DownloadContract.Downloads.HAVE_READ,
				item.getHaveRead());
		cv.put(DownloadContract.Downloads.STATE,
				item.getState());
		cv.put(DownloadContract.Downloads.CLASS_ID,
				item.getClassId());
		cv.put(DownloadContract.Downloads.EXT1,
				item.getExt1());
		cv.put(DownloadContract.Downloads.EXT2,
				item.getExt2());
		cv.put(DownloadContract.Downloads.EXT3,
				item.getExt3());
		cv.put(DownloadContract.Downloads.EXT4,
				item.getExt4());
		cv.put(DownloadContract.Downloads.EXT5,
				item.getExt5());

		// Uses the directory URI, so where alone selects the rows, and a null where updates every
		// row.
		return context.getContentResolver().update(
				DownloadContract.Downloads.CONTENT_URI, cv, where,
				whereArgs);
	}

	public List queryDownloads(String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = context.getContentResolver().query(
				DownloadContract.Downloads.CONTENT_URI,
				null, selection, selectionArgs, sortOrder);
		return toList(cursor);
	}

	/**
	 * Converts every row to a DownloadItem and closes the cursor. Returns null only for a null
	 * cursor and an empty list when there are no rows.
	 */
	public static List toList(Cursor cursor) {
		if (cursor != null) {
			List list = new ArrayList(cursor.getCount());
			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DownloadItem item = new DownloadItem();

				// getColumnIndexOrThrow throws if any of these columns is missing. queryDownloads
				// passes a null projection, so all columns are present.
				item.setId(cursor.getLong(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads._ID)));
				item.setFilePath(cursor
						.getString(cursor
								.getColumnIndexOrThrow(DownloadContract.Downloads.FILE_PATH)));
				item.setFileName(cursor
						.getString(cursor
								.getColumnIndexOrThrow(DownloadContract.Downloads.FILE_NAME)));
				item.setFileSize(cursor
						.getLong(cursor
								.getColumnIndexOrThrow(DownloadContract.Downloads.FILE_SIZE)));
				item.setHaveRead(cursor.getLong(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.HAVE_READ)));
				item.setMimeType(cursor
						.getString(cursor
								.getColumnIndexOrThrow(DownloadContract.Downloads.MIME_TYPE)));
				item.setState(cursor.getInt(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.STATE)));
				item.setKey(cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.KEY)));
				item.setClassId(cursor
						.getInt(cursor
								.getColumnIndexOrThrow(DownloadContract.Downloads.CLASS_ID)));
				item.setExt1(cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.EXT1)));
				item.setExt2(cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.EXT2)));
				item.setExt3(cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.EXT3)));
				item.setExt4(cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.EXT4)));
				item.setExt5(cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadContract.Downloads.EXT5)));
				list.add(item);

				cursor.moveToNext();
			}
			cursor.close();
			return list;
		}
		return null;
	}

	/**
	 * Updates every row whose key matches and returns that count.
	 */
	public long updateByKey(DownloadItem item, String key) {
		return update(item, DownloadContract.Downloads.KEY + " = ? ",
				new String[] { key });
	}

	/**
	 * Returns haveRead of the first row with this key. Returns 0 when the key is empty, no row
	 * matches, or the check on talkingZipFile fails.
	 */
	public static long getHaveReadByKey(String key) {
		long result = 0;
		if (!TextUtils.isEmpty(key)) {
			List list = getInstance().queryDownloads(
					DownloadContract.Downloads.KEY + " = ?",
					new String[] { key }, null);
			// If several rows share a key, the one with the lowest _id wins, because the provider
			// sorts by _id by default.
			result = (list == null) || (list.size() <= 0) ? 0L : ((DownloadItem) list
					.get(0)).getHaveRead();

			if (FeatureChecker.exists(StoragePaths.talkingZipFile))
				return result;
			result = 0L;
		}
		return result;
	}
}
