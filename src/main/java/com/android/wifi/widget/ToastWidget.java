/*
 * Shows short messages as toasts centred on screen. Each method builds its own TextView with fixed
 * padding, background, text size 16 and white centred text, and sets it as the toast's view. The
 * int overload first looks the text up as a string resource and then hands it to the plain string
 * form.
 */
package com.android.wifi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wifiunion.wifi.R;

public class ToastWidget {

	/**
	 * stringId is a string resource id, resolved to text before display.
	 */
	public static void newToast(int stringId, Context context) {
		String str=context.getResources().getString(stringId);
		newToast(str,context);
	}
	
	/**
	 * Always uses Toast.LENGTH_SHORT.
	 */
	public static void newToast(String str,Context context) {
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setPadding(20, 10, 20, 10);
		tv.setBackgroundResource(R.drawable.tishizujian);
		tv.setLayoutParams(params);
		tv.setTextSize(16);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(str);
		toast.setView(tv);
		toast.show();
	}
	
	/**
	 * The caller picks the duration, which is passed straight to Toast.setDuration, normally
	 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void newToast(String str,Context context,int duration) {
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setPadding(20, 10, 20, 10);
		tv.setBackgroundResource(R.drawable.tishizujian);
		tv.setLayoutParams(params);
		tv.setTextSize(16);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(str);
		toast.setView(tv);
		toast.show();
	}
	
	/**
	 * Uses the same centre gravity with zero x and y offsets as the two-argument form, so it
	 * appears in the same place.
	 */
	public static void newToastOffsetRight(String str,Context context) {
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setPadding(20, 10, 20, 10);
		tv.setBackgroundResource(R.drawable.tishizujian);
		tv.setLayoutParams(params);
		tv.setTextSize(16);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(str);
		toast.setView(tv);
		toast.show();
	}
	
}
