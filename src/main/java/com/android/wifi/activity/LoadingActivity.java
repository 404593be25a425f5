/*
 * Shows a start image and runs the startup sequence before opening MainActivity. onCreate reads
 * the device ID, and initialData then requests the start image, prepares a storage folder and
 * preference data, and reports activation on first run. Both branches lead to a 4-second
 * background wait, after which handler requests the member channel. jpushHandler then stores the
 * returned alias, starts MainActivity and finishes. The handlers are created with the activity on
 * the main thread, so messages sent from the sleeping threads are handled there.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifiunion.wifi.R;

import java.io.File;

/**
 * 启动页面
 */
public class LoadingActivity extends Activity {
	private ImageView startIv;
	private ImageFetcher imageFetcher;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		// 获取用户的imei
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is read once here and used only for the activation report.
		imei = telephonyManager.getDeviceId();
		// 图片缓存文件夹
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		// initialView must run before initialData so startIv exists when the start image reply
		// arrives.
		initialView();
		initialData();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (imageFetcher != null) {
			imageFetcher.flushCache();
		}
		JPushInterface.onPause(LoadingActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFetcher != null) {
			imageFetcher.closeCache();
		}
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(LoadingActivity.this);
		super.onResume();
	}

	/*
	 * 延时结束后请求会员频道
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DataUtils.memberChannel(SharedPreferencesUtils.getSharedPreferences("uid", LoadingActivity.this), SharedPreferencesUtils.getSharedPreferences("gender", LoadingActivity.this), "0", "0", "0", jpushHandler);
		};
	};
	/*
	 * 请求启动页面handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForLoadPage = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Only code 0 loads obj as the start image; any other reply leaves the view
				// unchanged.
				imageFetcher.loadImage(msg.obj, startIv, null, false);
			}
		};
	};
	/*
	 * 统计app激活数
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForCountAppActivation = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Storing "1" makes later launches skip the report. On any other code the mark is
				// not written, so the next launch reports again.
				SharedPreferencesUtils.setSharedPreferences("appActivation", "1", LoadingActivity.this);
			}
			// The wait starts whatever the report result was, so startup continues even when the
			// report fails.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(4000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		};
	};

	public void initialView() {
		startIv = (ImageView) findViewById(R.id.iv_start);
	}

	public void initialData() {
		DataUtils.loadPage(handlerForLoadPage);
		// 在sdcard上创建wifi文件夹
		File fileLocation = new File(Environment.getExternalStorageDirectory() + "/wifi/");
		if (!fileLocation.exists()) {
			fileLocation.mkdir();
		}
		// 读取wifi偏好信息文件
		File fileForPerInfo = new File(getFilesDir(), "wifi_per_info.txt");
		if (fileForPerInfo.exists()) {
			OtherHelper.readFile(LoadingActivity.this, fileForPerInfo);
		}
		// An empty appActivation value means no successful activation report has been recorded
		// yet.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("appActivation", LoadingActivity.this))) {
			DataUtils.countAppActivation(imei, handlerForCountAppActivation);
		} else {
			new Thread() {
				public void run() {
					try {
						sleep(4000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/*
	 * 保存极光推送别名并进入主页面
	 */
	@SuppressLint("HandlerLeak")
	private Handler jpushHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is not checked, so obj is stored as the alias and MainActivity opens
			// whatever the member channel reply was.
			SharedPreferencesUtils.setSharedPreferences("alias", (String) msg.obj, LoadingActivity.this);
			Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			// The transition is overridden right after startActivity and finish, so it applies to
			// this screen switch.
			overridePendingTransition(R.anim.slide_up_in,R.anim.slide_up_out);
		};
	};
}
