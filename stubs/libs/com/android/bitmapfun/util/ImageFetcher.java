// Stand-in for the bitmapfun sample library's ImageFetcher (com.android.bitmapfun.util): loads a
// picture by URL off the main thread (HttpURLConnection), keeps it in the ImageCache, sets it on
// the ImageView on the main thread, optionally rounded, and posts it to the caller's Handler.
package com.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "ImageFetcher");
		t.setDaemon(true);
		return t;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The picture each view waits for, so a recycled row never shows an older answer. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final int imageSize;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * The FragmentManager is ignored, so each call builds a new ImageCache that a configuration
	 * change does not keep, whereas bitmapfun's addImageCache holds its cache in a retained
	 * fragment.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	/** Loads data (a URL) into imageView; handler, when given, gets what 0 with the Bitmap as obj. */
	public void loadImage(Object data, final ImageView imageView, final Handler handler, final boolean round) {
		if (data == null) {
			return;
		}
		final String url = String.valueOf(data);
		final String key = round ? url + "#round" : url;
		pending.put(imageView, key);
		Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			deliver(key, cached, imageView, handler);
			return;
		}
		// An earlier request for the same view is not cancelled: its download still runs and only
		// deliver drops it, whereas bitmapfun cancels the view's older task and shows a loading
		// picture meanwhile.
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url, round);
				if (bitmap == null) {
					return;
				}
				if (imageCache != null) {
					imageCache.addBitmapToMemCache(key, bitmap);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						deliver(key, bitmap, imageView, handler);
					}
				});
			}
		});
	}

	private void deliver(String key, Bitmap bitmap, ImageView imageView, Handler handler) {
		if (key.equals(pending.get(imageView))) {
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(0, bitmap));
		}
	}

	/** Reads the picture from the disk cache, or downloads it and keeps the file there. */
	private Bitmap fetch(String url, boolean round) {
		try {
			File file = imageCache == null ? null : imageCache.getDiskFile(url);
			byte[] bytes;
			if (file != null && file.exists()) {
				bytes = Files.readAllBytes(file.toPath());
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} finally {
					conn.disconnect();
				}
				bytes = out.toByteArray();
			}
			Bitmap bitmap = decode(bytes);
			if (bitmap != null && file != null && !file.exists()) {
				file.getParentFile().mkdirs();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(bytes);
				}
			}
			return bitmap != null && round ? toRound(bitmap) : bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** Decodes, halving the picture while both sides stay at least imageSize (0 keeps it whole). */
	private Bitmap decode(byte[] bytes) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
		int sample = 1;
		while (imageSize > 0 && o.outWidth / (sample * 2) >= imageSize && o.outHeight / (sample * 2) >= imageSize) {
			sample *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
	}

	private static Bitmap toRound(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(out);
		canvas.translate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		canvas.drawCircle(src.getWidth() / 2f, src.getHeight() / 2f, size / 2f, paint);
		return out;
	}

	/** Trims the disk cache to its size limit. */
	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	/** Trims and closes the disk cache. */
	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}
}
