/*
 * Drives the home screen's find-and-connect flow. onCreate sets up the location client and views,
 * offers to turn WiFi on, and calls startSearch to clear old results. onResume starts location
 * while no coordinates are held, and the first usable fix stops location and requests page 1 of
 * nearby registered hotspots. mHandlerForPortalList matches that reply against the current scan,
 * and showPortal displays the strongest match. Tapping the match runs connect, whose polling
 * thread reports to handlerForConnect, which either records the wifiId and opens the shop's
 * activities or offers a password update. portal and scanResult are always set together, because
 * showPortal and connect read both.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.utils.WifiConnect;
import com.android.wifi.widget.CustomDialog;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.LinkedList;

/**
 * 首页：扫描WiFi并定位，向服务器取附近已登记的热点，显示信号最强的一个在范围内的热点；
 * 点击用其密码一键连接，连上后记下 wifiId 并弹出该店的周边活动，连不上时提示更新密码。
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private WifiApplication wifiApplication;
	private WifiManager wifiManager;
	private WifiConnect wifiConnect;
	private LocationClient mLocationClient;
	/**
	 * These hold the last accepted fix as strings. They stay null until a fix arrives and are
	 * cleared again by startSearch.
	 */
	private String longitude, latitude;
	private Portal portal;// 范围内的已登记热点
	private ScanResult scanResult;// 它的扫描结果
	/**
	 * Rebuilt on every successful list reply, and handed to the update-password screen by
	 * showUpdateDialog.
	 */
	private LinkedList<Portal> inRangeList = new LinkedList<Portal>();// 范围内的全部已登记热点
	private ProgressBar searchPb;
	private ImageView wifiIv;
	private TextView searchTv, nameTv, addressTv, findTv;
	private RelativeLayout infoRl, findRl;
	/**
	 * Reset before each attempt and then written by the polling thread in connect.
	 */
	private boolean isConnect = false;
	private ProgressDialog progressDialog;
	/**
	 * Screen width in pixels, used by showDialog to size dialogs.
	 */
	private int width;

	/**
	 * 附近热点（portalList 第1页）：what 0 为 LinkedList<Portal>，1/3 按没有热点处理，2 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlerForPortalList = new Handler() {
		public void handleMessage(Message msg) {
			// Clearing the pick first means any reply other than what 0 leaves portal null, so
			// showPortal shows the no-hotspot state.
			searchPb.setVisibility(View.GONE);
			portal = null;
			scanResult = null;
			if (msg.what == 0) {
				// Re-reading the scan makes matching use results from reply time, not from when
				// the search started.
				wifiApplication.wifiHash = wifiConnect.getWifiHash();
				// 在扫描结果中（SSID 或 BSSID 相同）的热点都留给更新密码页，显示信号最强的一个
				inRangeList = new LinkedList<Portal>();
				// Each server hotspot is matched against at most one scan result, because the
				// inner loop breaks after the first hit. A match is by SSID, or by BSSID ignoring
				// case when the hotspot has one. For example, matches at levels -70 and -55 leave
				// the -55 one as portal and scanResult, since a higher level means a stronger
				// signal.
				for (Portal p : (LinkedList<Portal>) msg.obj) {
					for (ScanResult sr : wifiApplication.wifiHash.values()) {
						if (TextUtils.equals(sr.SSID, p.getSsid()) || (!TextUtils.isEmpty(p.getBssid()) && p.getBssid().equalsIgnoreCase(sr.BSSID))) {
							inRangeList.add(p);
							if (scanResult == null || sr.level > scanResult.level) {
								portal = p;
								scanResult = sr;
							}
							break;
						}
					}
				}
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error), MainActivity.this);
			}
			showPortal();
		}
	};

	/**
	 * 连接结果：what 1 已连上所选热点，2 超时未连上
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForConnect = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog opened in connect is dismissed for both outcomes.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 1) {
				wifiIv.setBackgroundResource(R.drawable.wifi_link);
				searchTv.setText(getResources().getString(R.string.find_link));
				// 记下当前热点，领取、礼包和统计都要用到
				wifiApplication.wifiId = portal.getId();
				SharedPreferencesUtils.setSharedPreferences("wifiId", portal.getId(), MainActivity.this);
				Intent intent = new Intent(MainActivity.this, ProductInfoActivity.class);
				// isLocal and wifiId tell the next screen to show this hotspot's activities. The
				// coordinates are those of the fix that found it.
				intent.putExtra("isLocal", "1");
				intent.putExtra("wifiId", portal.getId());
				intent.putExtra("long", longitude);
				intent.putExtra("lat", latitude);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
			} else if (msg.what == 2) {
				showUpdateDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		wifiApplication = (WifiApplication) getApplication();
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);
		// 定位
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Requests a fix every 5000 ms until a usable one arrives, at which point the listener
		// stops the client.
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		initialView();
		// WiFi 关闭时先询问是否打开
		if (!wifiManager.isWifiEnabled()) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setMessage(getResources().getString(R.string.open_wifi)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					wifiConnect.openWifi();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			showDialog(customBuilder.create());
		}
		// Runs whether or not WiFi was just turned on. The list request itself waits for a
		// location fix.
		startSearch();
	}

	@Override
	protected void onResume() {
		// 没有坐标时定位，定到后才取附近热点
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates while the screen is hidden. onResume restarts them only if no fix
		// is held yet.
		mLocationClient.stop();
	}

	public void initialView() {
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.app_name));
		Button presentBtn = (Button) findViewById(R.id.btn_header_left);
		presentBtn.setVisibility(View.VISIBLE);
		presentBtn.setBackgroundResource(R.drawable.icon_present);
		presentBtn.setOnClickListener(this);
		Button giftBtn = (Button) findViewById(R.id.btn_header_right);
		giftBtn.setVisibility(View.VISIBLE);
		giftBtn.setBackgroundResource(R.drawable.mywifi_gift);
		giftBtn.setOnClickListener(this);
		Button presentInfoBtn = (Button) findViewById(R.id.btn_header_right2);
		presentInfoBtn.setVisibility(View.VISIBLE);
		presentInfoBtn.setBackgroundResource(R.drawable.mywifi_notice);
		presentInfoBtn.setOnClickListener(this);
		findViewById(R.id.btn_main_people).setOnClickListener(this);
		findViewById(R.id.btn_main_message).setOnClickListener(this);
		findViewById(R.id.btn_main_list).setOnClickListener(this);
		findViewById(R.id.btn_main_code).setOnClickListener(this);
		findViewById(R.id.rl_main_wifi).setOnClickListener(this);
		searchPb = (ProgressBar) findViewById(R.id.pb_main_wifi);
		wifiIv = (ImageView) findViewById(R.id.iv_main_wifi_mid);
		searchTv = (TextView) findViewById(R.id.tv_main_wifi_search);
		infoRl = (RelativeLayout) findViewById(R.id.rl_main_f2);
		nameTv = (TextView) findViewById(R.id.tv_main_wifi_name);
		addressTv = (TextView) findViewById(R.id.tv_main_wifi_address);
		findRl = (RelativeLayout) findViewById(R.id.rl_main_f3);
		findTv = (TextView) findViewById(R.id.tv_main_wifi_find);
	}

	/**
	 * 开始扫描并清空结果；定位结果到达后再取附近热点，回复到达时按当时的扫描结果挑选
	 */
	private void startSearch() {
		// Snapshots the scan into the shared map. The list handler refreshes it again when the
		// server reply comes.
		wifiApplication.wifiHash = wifiConnect.getWifiHash();
		longitude = null;
		latitude = null;
		portal = null;
		// The visible progress bar also marks a search in progress. onClick checks it so a tap
		// does not start a second search.
		searchPb.setVisibility(View.VISIBLE);
		searchTv.setText(getResources().getString(R.string.search_ing));
		infoRl.setVisibility(View.GONE);
		findRl.setVisibility(View.GONE);
	}

	private void showPortal() {
		if (portal == null) {
			wifiIv.setBackgroundResource(R.drawable.wifi_unlink);
			searchTv.setText("");
			infoRl.setVisibility(View.GONE);
			findRl.setVisibility(View.VISIBLE);
			findTv.setText(getResources().getString(R.string.wifi_no));
		} else {
			wifiIv.setBackgroundResource(R.drawable.wifi_find);
			searchTv.setText(getResources().getString(R.string.find_unlink));
			findRl.setVisibility(View.GONE);
			infoRl.setVisibility(View.VISIBLE);
			// Shows the shop name with the scanned SSID in brackets. The SSID can differ from the
			// registered one when the match was made by BSSID.
			nameTv.setText(OtherHelper.unicodeToString(portal.getShop_name()) + "（" + scanResult.SSID + "）");
			addressTv.setText(OtherHelper.unicodeToString(portal.getAddress()));
		}
	}

	/**
	 * 用热点登记的密码连接，WEP 先于 WPA 判断，其余按开放网络；每 0.2 秒查一次，约 10 秒未连上即失败
	 */
	private void connect() {
		progressDialog = ProgressDialog.show(this, "", "", true, true);
		isConnect = false;
		// Copying the SSID to a final local lets the polling thread compare against this attempt's
		// SSID even if scanResult changes meanwhile.
		final String ssid = scanResult.SSID;
		if (-1 != scanResult.capabilities.indexOf("WEP")) {
			wifiConnect.connect(ssid, portal.getPassword(), WifiConnect.WifiCipherType.WIFICIPHER_WEP);
		} else if (-1 != scanResult.capabilities.indexOf("WPA")) {
			wifiConnect.connect(ssid, portal.getPassword(), WifiConnect.WifiCipherType.WIFICIPHER_WPA);
		} else {
			wifiConnect.connect(ssid, portal.getPassword(), WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
		}
		new Thread(new Runnable() {
			public void run() {
				// Polls up to 49 times at 200 ms each, about 10 s, and stops early once connected.
				// timeCount runs from 1 until it reaches 50.
				for (int timeCount = 1; !isConnect && timeCount != 50; timeCount++) {
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					String connected = wifiManager.getConnectionInfo().getSSID();
					// 已连接且连接的正是该热点
					isConnect = wifi.isConnected() && (("\"" + ssid + "\"").equals(connected) || ssid.equals(connected));
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				// Posting the result to the handler moves it back to the main thread for the UI
				// work.
				handlerForConnect.sendEmptyMessage(isConnect ? 1 : 2);
			}
		}).start();
	}

	/** 连接失败：密码可能已改，提示去更新 */
	private void showUpdateDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setMessage(getResources().getString(R.string.wifi_error1)).setPositiveButton(getResources().getString(R.string.update_password), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 更新密码页从 portalList 中选范围内的热点，默认第一个：连接失败的这个
				inRangeList.remove(portal);
				inRangeList.addFirst(portal);
				// Hands the reordered list over through the shared application object, replacing
				// whatever list another screen left there.
				wifiApplication.portalList = inRangeList;
				startActivity(new Intent(MainActivity.this, UpdateWiFiActivity.class));
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showDialog(customBuilder.create());
	}

	/** 与其它页面一致：左对齐，两边各留 5px */
	private void showDialog(Dialog dialog) {
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Left gravity with x = 5 and width - 10 leaves 5 px on each side. For example, a 720 px
		// screen gets a 710 px dialog.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lp.x = 5;
		lp.width = width - 10;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main_wifi:
			// 有热点时连接，没有时重新搜索
			if (portal != null) {
				connect();
			} else if (searchPb.getVisibility() != View.VISIBLE) {
				startSearch();
				mLocationClient.start();
			}
			break;
		case R.id.btn_main_people:
			startActivity(new Intent(this, MyWifiActivity.class));
			break;
		case R.id.btn_main_message:
			startActivity(new Intent(this, PushActivity.class));
			break;
		case R.id.btn_main_list:
			startActivity(new Intent(this, HotActivity.class));
			break;
		case R.id.btn_main_code:// 全部弹出广告
			startActivity(new Intent(this, ProductInfoActivity.class));
			break;
		case R.id.btn_header_left:
			startActivity(new Intent(this, PresentActivity.class));
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
			break;
		case R.id.btn_header_right:
			startActivity(new Intent(this, GiftActivity.class));
			break;
		case R.id.btn_header_right2:
			Intent intent = new Intent(this, PresentInfoActivity.class);
			intent.putExtra("currentSel", "0");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 定位回调：GPS（61）或网络定位结果（161）记下坐标、停止定位并取附近第1页热点
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && (location.getLocType() == 61 || location.getLocType() == 161)) {
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				// Stopping after the first accepted fix means each search sends one list request.
				mLocationClient.stop();
				// Requests page 1 using the stored uid and this fix's coordinates, with the reply
				// going to mHandlerForPortalList.
				DataUtils.portalList(1, SharedPreferencesUtils.getSharedPreferences("uid", MainActivity.this), "0", "", longitude, latitude,
						mHandlerForPortalList);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
