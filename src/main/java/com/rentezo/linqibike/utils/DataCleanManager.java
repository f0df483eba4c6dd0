/*
 * Empties the app's cache, databases and shared_prefs directories by deleting their contents
 * recursively; the directories themselves are kept.
 */
package com.rentezo.linqibike.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存、SharedPreferences 与数据库
 */
public class DataCleanManager {

	/**
	 * 清除 /data/data/包名/cache 下的内容
	 */
	public static void cleanInternalCache(Context context) {
		deleteFiles(context.getCacheDir());
	}

	/**
	 * 清除 /data/data/包名/databases 下的内容
	 */
	public static void cleanDatabases(Context context) {
		// databases sits beside files under the app data directory, so its path is built from the
		// parent of getFilesDir.
		deleteFiles(new File(context.getFilesDir().getParent(), "databases"));
	}

	/**
	 * 清除 /data/data/包名/shared_prefs 下的内容（同时清空内存中已加载的值）
	 */
	public static void cleanSharedPreference(Context context) {
		File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (name.endsWith(".xml")) {
					// Strips ".xml" to get the preferences name, so "accessToken.xml" becomes
					// "accessToken".
					context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
							.edit().clear().commit();
				}
			}
		}
		deleteFiles(dir);
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing path or a non-directory, leaving nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Contents go first because File.delete fails on a directory that is not empty.
				deleteFiles(file);
			}
			file.delete();
		}
	}
}
