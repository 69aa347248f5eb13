/*
 * Static java.io.File helpers whose outcomes come back as booleans.
 */
package com.zaltatro.talking.util;

import java.io.File;
import java.io.IOException;

/**
 * File markers and directories on storage: create(path, 0) makes a directory, create(path, 1) an
 * empty marker file.
 */
public class FeatureChecker {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean create(String path, int type) {
		File file = new File(path);
		if (type == 0) {
			// This is also true when the directory already existed, since mkdirs returns false
			// then.
			return file.mkdirs() || file.isDirectory();
		}
		try {
			file.getParentFile().mkdirs();
			// This is also true for an existing file. Any type other than 0 makes a file.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes a file, or a directory with everything under it.
	 */
	public static boolean clear(String path) {
		return clear(new File(path));
	}

	private static boolean clear(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				// Children are deleted first because File.delete fails on a non-empty directory.
				// Their results are ignored, so only the top-level delete decides the return
				// value.
				clear(children[i]);
			}
		}
		return file.delete();
	}
}
