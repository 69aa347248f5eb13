package com.zaltatro.talking.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for the talking_download table. Every insert, update and delete notifies
 * observers of the URI used.
 */
public class TalkingProvider extends ContentProvider {

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(DownloadContract.AUTHORITY,
				DownloadContract.Downloads.CONTENT_DIRECTORY_NAME, 1);
		uriMatcher.addURI(DownloadContract.AUTHORITY,
				DownloadContract.Downloads.CONTENT_DIRECTORY_NAME + "/#", 2);
	}

	/**
	 * Static, so all instances in the process share one helper.
	 */
	private static DatabaseHelper dbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;

		public DatabaseHelper(Context context) {
			super(context, DownloadContract.DATABASE_NAME, null,
					DownloadContract.DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Reads in DownloadDao go by column name, so the column order here can change freely.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ DownloadContract.Downloads.CONTENT_TABLENAME + " ("
					+ DownloadContract.Downloads._ID + " INTEGER PRIMARY KEY,"
					+ DownloadContract.Downloads.KEY + " TEXT,"
					+ DownloadContract.Downloads.FILE_PATH + " TEXT,"
					+ DownloadContract.Downloads.FILE_NAME + " TEXT,"
					+ DownloadContract.Downloads.FILE_SIZE + " INTEGER,"
					+ DownloadContract.Downloads.HAVE_READ + " INTEGER,"
					+ DownloadContract.Downloads.MIME_TYPE + " TEXT,"
					+ DownloadContract.Downloads.STATE + " INTEGER,"
					+ DownloadContract.Downloads.CLASS_ID + " INTEGER,"
					+ DownloadContract.Downloads.EXT1 + " TEXT,"
					+ DownloadContract.Downloads.EXT2 + " TEXT,"
					+ DownloadContract.Downloads.EXT3 + " TEXT,"
					+ DownloadContract.Downloads.EXT4 + " TEXT,"
					+ DownloadContract.Downloads.EXT5 + " TEXT,"
					+ DownloadContract.Downloads.CREAT_DATE + " INTEGER,"
					+ DownloadContract.Downloads.UPDATE_DATE + " INTEGER);");
		}

		/**
		 * Nothing runs on upgrade, so a higher DATABASE_VERSION leaves the existing table and its
		 * columns unchanged.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldV,
				final int newV) {

		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// Always true because the helper was just constructed. The database itself opens on the
		// first get*Database call.
		return (dbHelper != null);
	}

	@Override
	public String getType(Uri url) {
		switch (uriMatcher.match(url)) {
		case 1:
			return "vnd.android.cursor.dir/" + DownloadContract.AUTHORITY
					+ ".download";
		case 2:
			return "vnd.android.cursor.item/" + DownloadContract.AUTHORITY
					+ ".download";
		default:
			throw new IllegalArgumentException("Unknown Uri: " + url);
		}
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int matchType = uriMatcher.match(url);
		String where = null;
		String orderBy = null;
		switch (matchType) {
		case 1:
			where = selection;
			// With no sort order given, rows come back in ascending _id order.
			orderBy = TextUtils.isEmpty(sortOrder) ? DownloadContract.Downloads._ID
					: sortOrder;
			break;
		// For a row URI the id is appended after the caller's selection, e.g. "(state=1) AND _id=7".
		case 2:
			where = TextUtils.isEmpty(selection) ? DownloadContract.Downloads._ID
					+ "=" + ContentUris.parseId(url)
					: "(" + selection
							+ ") AND "
							+ DownloadContract.Downloads._ID
							+ "="
							+ ContentUris.parseId(url);
			orderBy = TextUtils.isEmpty(sortOrder) ? DownloadContract.Downloads._ID
					: sortOrder;
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + url
					+ " matcher" + matchType);
		}

		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(
				DownloadContract.Downloads.CONTENT_TABLENAME, projection, where, selectionArgs,
				null, null, orderBy);
		// Lets the cursor's observers hear notifyChange calls for this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), url);

		return cursor;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		int match = uriMatcher.match(url);
		ContentValues values;
		// Works on a copy, so adding timestamps never changes the caller's values.
		if (initialValues != null)
			values = new ContentValues(initialValues);
		else {
			values = new ContentValues();
		}

		long now = System.currentTimeMillis();

		// Dates the caller supplies are kept; only missing ones get the current time.
		if (!values.containsKey(DownloadContract.DownloadColumns.CREAT_DATE)) {
			values.put(DownloadContract.DownloadColumns.CREAT_DATE,
					now);
		}

		if (!values.containsKey(DownloadContract.DownloadColumns.UPDATE_DATE)) {
			values.put(DownloadContract.DownloadColumns.UPDATE_DATE,
					now);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match) {
		case 1:
			long rowId = db.insert(
					DownloadContract.Downloads.CONTENT_TABLENAME, null, values);
			// db.insert returns -1 on failure, so any id that is not positive falls through to the
			// exception.
			if (0 < rowId) {
				Uri insertUri = ContentUris.withAppendedId(
						DownloadContract.Downloads.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
			break;
		// Row URIs are not valid insert targets and also end in the exception.
		default:
			break;
		}
		// Reached on a failed insert or an unmatched URI, so insert never returns null.
		throw new IllegalArgumentException("Failed to insert row into " + url);
	}

	@Override
	public int delete(Uri url, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(url);
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match) {
		case 1:
			count = db.delete(DownloadContract.Downloads.CONTENT_TABLENAME,
					selection, selectionArgs);
			break;
		case 2:
			// Here the id comes first, e.g. "_id=7 AND (state=1)", the reverse of the order used in
			// query.
			count = db.delete(
					DownloadContract.Downloads.CONTENT_TABLENAME,
					new StringBuilder()
							.append(DownloadContract.Downloads._ID)
							.append("=")
							.append(ContentUris.parseId(url))
							.append(TextUtils.isEmpty(selection) ? ""
									: new StringBuilder().append(" AND (")
											.append(selection).append(")").toString())
							.toString(), selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + url
					+ " Matcher : " + match);
		}
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues originValues, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues updateValues;
		if (originValues == null) {
			updateValues = new ContentValues();
		} else {
			updateValues = new ContentValues(originValues);
		}
		// modified_date is always set unless the caller supplies it, so even an empty update
		// touches the matching rows.
		if (!updateValues
				.containsKey(DownloadContract.DownloadColumns.UPDATE_DATE)) {
			long now = System.currentTimeMillis();
			updateValues.put(DownloadContract.DownloadColumns.UPDATE_DATE,
					now);
		}

		int count = 0;
		switch (uriMatcher.match(url)) {
		case 1:
			count = db.update(DownloadContract.Downloads.CONTENT_TABLENAME,
					updateValues, selection, selectionArgs);
			break;
		case 2:
			count = db.update(
					DownloadContract.Downloads.CONTENT_TABLENAME,
					updateValues,
					new StringBuilder()
							.append(DownloadContract.Downloads._ID)
							.append("=")
							.append(ContentUris.parseId(url))
							.append(TextUtils.isEmpty(selection) ? ""
									: new StringBuilder().append(" AND (")
											.append(selection).append(")").toString())
							.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + url);
		}

		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}
}
