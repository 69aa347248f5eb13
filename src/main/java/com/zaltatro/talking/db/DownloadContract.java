package com.zaltatro.talking.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names shared by the provider and the DAO. Renaming a column leaves existing databases unchanged,
 * because onUpgrade does nothing.
 */
public class DownloadContract {
	public static final String DATABASE_NAME = "talking.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Must match the authority the provider is registered under, or resolver calls on CONTENT_URI
	 * find no provider.
	 */
	public static final String AUTHORITY = "talkingdatabase";

	public static final class Downloads implements
			DownloadColumns {

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ DownloadContract.AUTHORITY + "/" + Downloads.CONTENT_DIRECTORY_NAME);
		public static final String CONTENT_TABLENAME = "talking_download";

		public static final String CONTENT_DIRECTORY_NAME = "downloads";

	}

	/**
	 * BaseColumns supplies _ID, which the table uses as its primary key.
	 */
	public static interface DownloadColumns extends BaseColumns {
		public static final String KEY = "key";
		public static final String FILE_PATH = "filePath";
		public static final String FILE_NAME = "fileName";
		public static final String FILE_SIZE = "fileSize";
		public static final String HAVE_READ = "haveRead";
		public static final String MIME_TYPE = "mimeType";
		public static final String STATE = "state";
		public static final String CLASS_ID = "classid";
		public static final String EXT1 = "ext1";
		public static final String EXT2 = "ext2";
		public static final String EXT3 = "ext3";
		public static final String EXT4 = "ext4";
		public static final String EXT5 = "ext5";
		/**
		 * Constant names differ from the stored names: CREAT_DATE is "create_date" and UPDATE_DATE
		 * is "modified_date".
		 */
		public static final String CREAT_DATE = "create_date";
		public static final String UPDATE_DATE = "modified_date";
	}
}
