/*
 * Recursively deletes everything under the app's internal cache directory, keeping the directory
 * itself.
 */
package com.torvolix.myvideocollection;

import android.content.Context;

import java.io.File;

public class DataClearManager {

	// 清除本应用内部缓存 (/data/data/包名/cache)
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File item : files) {
				// Children go first because File.delete fails on a non-empty directory; for a
				// plain file listFiles gives null, which ends the recursion.
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}

}
