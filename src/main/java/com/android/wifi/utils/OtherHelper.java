/*
 * Static helpers whose only shared state is the /wifi/ folder on external storage. In the photo
 * flow, callSystemCamera has the camera write image.jpg there, or callSystemPhotos turns a gallery
 * pick into a path. cropImageUri or cropImageUri2 then crops to an output Uri, and
 * showImageFromSystem decodes the result. saveBitmap and downloadImage write PNGs to the same
 * folder, and readFile loads the key=value lines that writeFileForPerInfo wrote into
 * SharedPreferences; the rest are pure conversions.
 */
package com.android.wifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.wifi.widget.ToastWidget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 杂项工具：unicode解码、二维码、拍照/相册/裁剪、圆角图片、版本号、用户偏好文件、保存图片
 */
public class OtherHelper {
	/** 照片、二维码等文件存放的目录 */
	private static String wifiDir() {
		// Computed on each call, so it follows the current external storage root; the trailing
		// slash lets callers append a file name.
		return Environment.getExternalStorageDirectory() + "/wifi/";
	}

	/**
	 * 把字符串中的 \\uXXXX 转成对应的汉字，其余字符不变；null 返回空串
	 */
	public static String unicodeToString(String str) {
		if (str == null) {
			return "";
		}
		Matcher matcher = Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// appendReplacement copies the text before the match and then the decoded char;
			// appendTail adds whatever follows the last match.
			matcher.appendReplacement(sb, String.valueOf((char) Integer.parseInt(matcher.group(1), 16)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 同 unicodeToString（私信列表用）
	 */
	public static String decodeUnicode(String str) {
		return unicodeToString(str);
	}

	/**
	 * 生成 500x500 的二维码图片（可在上面继续绘制）
	 */
	public static Bitmap Create2DCode(String str) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// UTF-8 so non-ASCII text, such as Chinese, is encoded as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, 500, 500, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) sits at y * width + x; e.g. with width 500, (3,
				// 2) lands at 1003.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 调用系统相机，照片存为 /wifi/image.jpg，结果码100
	 */
	public static void callSystemCamera(Activity activity) {
		File file = new File(wifiDir() + "image.jpg");
		// The camera app writes to this path, so the folder must exist first; mkdirs does nothing
		// if it already does.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// The caller's onActivityResult should match 100 and then read the photo with
		// showImageFromSystem(null, ...).
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * 相册返回的图片路径；不是图片格式时返回空串
	 */
	public static String callSystemPhotos(Intent intent, Context context) {
		if (intent == null || intent.getData() == null) {
			return "";
		}
		Uri uri = intent.getData();
		String path = null;
		// file URIs already carry the path; other URIs are looked up in MediaStore's DATA column.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		// Lowercased first, so "/a/B.JPG" passes, while "/a/b.webp" or a path with no extension
		// returns "".
		if (path == null || !path.toLowerCase().matches(".*\\.(jpg|jpeg|png|bmp|gif)$")) {
			return "";
		}
		return path;
	}

	/**
	 * 调用系统裁剪，裁剪框比例同输出尺寸（如 800x450）
	 */
	public static void cropImageUri(Activity activity, Uri uri, Uri outUri, int outputX, int outputY, int requestCode) {
		activity.startActivityForResult(cropIntent(uri, outUri, outputX, outputY, outputX, outputY), requestCode);
	}

	/**
	 * 调用系统裁剪，正方形裁剪框（头像）
	 */
	public static void cropImageUri2(Activity activity, Uri uri, Uri outUri, int outputX, int outputY, int requestCode) {
		activity.startActivityForResult(cropIntent(uri, outUri, 1, 1, outputX, outputY), requestCode);
	}

	private static Intent cropIntent(Uri uri, Uri outUri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the crop app writes the image to outUri instead of returning it
		// in the result Intent, so read outUri afterwards.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * 读取裁剪后的图片，path 为 null 时读拍照的 /wifi/image.jpg；旧图先回收
	 */
	public static Bitmap showImageFromSystem(String path, Bitmap bitmap) {
		// Recycled before decoding, so the caller must drop its reference to the old bitmap and
		// use the returned one.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// decodeFile returns null when the file is missing or not an image.
		return BitmapFactory.decodeFile(path == null ? wifiDir() + "image.jpg" : path);
	}

	/**
	 * 圆形头像
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded shape stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Half the shorter side: a 100x100 image gets radius 50 and becomes a circle; 200x100 also
		// gets 50, giving a rounded pill.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the source bitmap only where the rounded shape was already painted, so the
		// shape must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 本应用的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback "0" becomes 0 in loadClientVersion, the lowest value it can return.
			return "0";
		}
	}

	/**
	 * 版本名转成可比较的数：每段占两位，取前三段，如 "1.2.10" → 10210
	 */
	public static int loadClientVersion(String version) {
		int result = 0;
		// null yields no parts and so 0; trim removes surrounding spaces before the split.
		String[] parts = version == null ? new String[0] : version.trim().split("\\.");
		for (int i = 0; i < 3; i++) {
			int part = 0;
			if (i < parts.length) {
				try {
					// Non-digits are stripped, so "v2" reads 2; an empty segment, as in the middle
					// of "1..3", throws, is caught and counts as 0, giving 10003.
					part = Integer.parseInt(parts[i].replaceAll("\\D", ""));
				} catch (NumberFormatException e) {
				}
			}
			result = result * 100 + part;
		}
		return result;
	}

	/**
	 * 写用户偏好文件（每行 key=value）
	 */
	public static void writeFileForPerInfo(String content, File file) {
		// Creates the folder first; the file is overwritten, not appended to.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// UTF-8, matching the reader in readFile.
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读用户偏好文件，把 uid、phone、gender 等恢复到 SharedPreferences
	 */
	public static void readFile(Context context, File file) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf('=');
				// index > 0 skips lines with no '=' and lines that start with one; splitting at
				// the first '=' lets a value contain '=', e.g. "uid=a=b" stores a=b under uid.
				if (index > 0) {
					SharedPreferencesUtils.setSharedPreferences(line.substring(0, index).trim(), line.substring(index + 1).trim(), context);
				}
			}
			reader.close();
		} catch (IOException e) {
			// A missing file also lands here, leaving the preferences unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * 分享用的二维码存为 /wifi/code.png
	 */
	public static void saveBitmap(Bitmap bitmap) {
		// Fixed name, so each call replaces the previous code.png; the success flag is discarded.
		saveBitmap(bitmap, new File(wifiDir() + "code.png"));
	}

	private static boolean saveBitmap(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 保存 ImageView 当前显示的图片到 /wifi/，并通知相册
	 */
	public static void downloadImage(Context context, ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap;
		// A BitmapDrawable's own bitmap is saved as it is; any other drawable is rendered into a
		// new bitmap.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Intrinsic size is -1 for drawables without one, and createBitmap rejects sizes below
			// 1, hence max(1, ...).
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		// A millisecond timestamp in the name keeps successive saves from overwriting each other.
		File file = new File(wifiDir() + "wifi_code_" + System.currentTimeMillis() + ".png");
		if (saveBitmap(bitmap, file)) {
			// Asks the media scanner to index the new file so it shows up in the gallery.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			ToastWidget.newToast("已保存到" + file.getAbsolutePath(), context);
		} else {
			ToastWidget.newToast("保存失败", context);
		}
	}
}
