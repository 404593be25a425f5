// Stand-in for the bitmapfun sample library's ImageCache (com.android.bitmapfun.util): a memory
// LRU of decoded bitmaps plus a folder of downloaded files named hashKeyForDisk(url) + ".0".
package com.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class ImageCache {
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private final LruCache<String, Bitmap> memCache;
	private final File diskDir;
	private boolean diskOpen = true;

	public ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		diskDir = params.diskCacheDir;
		diskDir.mkdirs();
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		memCache.put(key, bitmap);
	}

	/** The file the picture of this url is kept in, or null once the disk cache is closed. */
	public synchronized File getDiskFile(String url) {
		return diskOpen ? new File(diskDir, hashKeyForDisk(url) + ".0") : null;
	}

	/** Trims the folder to its size limit, deleting the least recently written files first. */
	public synchronized void flush() {
		File[] files = diskDir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		for (int i = 0; i < files.length && total > DISK_CACHE_SIZE; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/** Flushes and stops using the disk; pictures loaded afterwards are kept in memory only. */
	public synchronized void close() {
		flush();
		diskOpen = false;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = context.getExternalCacheDir();
		return new File(base != null ? base : context.getCacheDir(), uniqueName);
	}

	public static String hashKeyForDisk(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	public static class ImageCacheParams {
		public File diskCacheDir;
		public int memCacheSize = 5 * 1024; // KB

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = getDiskCacheDir(context, uniqueName);
		}

		/** Memory cache size as a share of the app's memory budget (kept in KB). */
		public void setMemCacheSizePercent(float percent) {
			// Any percent is taken here, unlike bitmapfun, which throws IllegalArgumentException
			// for a share outside its allowed range.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
