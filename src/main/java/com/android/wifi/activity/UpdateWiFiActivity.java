/*
 * Updates the stored password of a registered WiFi network. The user picks a network, tapping the
 * name opens WifiActivity and onResume reads back wifiApplication.scanResult. On submit, the
 * entered password is tested by actually connecting to the network. A background thread polls
 * connectivity and posts 1 (connected) or 2 (timed out) to handlerForConnect. On success the
 * portal with the same SSID is looked up and DataUtils.updateWifi is called, which replies on
 * handlerForPortalUpdate.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.WifiConnect;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

public class UpdateWiFiActivity extends Activity implements View.OnClickListener {

	private TextView wifiNameTv;
	private String ssid, password;
	private EditText passwordEt;
	private WifiApplication wifiApplication;
	private WifiManager wifiManager;
	private WifiConnect wifiConnect;
	/**
	 * Written by the polling thread and reset before each submit; it is the loop's exit flag.
	 */
	private boolean isConnect = false;
	/**
	 * Created on submit and dismissed by handlerForConnect before either result is handled.
	 */
	private ProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handlerForPortalUpdate = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 0 means the server accepted the update, so the screen closes; 1 keeps it open for
			// another try.
			if (msg.what == 0) {
				ToastWidget.newToast("更新成功～", UpdateWiFiActivity.this);
				finish();
			}
			else if (1 == msg.what) {
				ToastWidget.newToast("更新失败～", UpdateWiFiActivity.this);
			}
			else if (2 == msg.what) {

			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handlerForConnect = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// An empty Portal acts as the "not found" default, which the getId check below
				// turns into a failure toast.
				Portal portal = new Portal();
				// If several portals share the SSID, the last one wins. If none match, nothing is
				// sent.
				for (int i = 0; i < wifiApplication.portalList.size(); i++) {
					if (ssid.equals(wifiApplication.portalList.get(i).getSsid())) {
						portal = wifiApplication.portalList.get(i);
					}
				}
				if (TextUtils.isEmpty(portal.getId())) {
					ToastWidget.newToast("更新失败～", UpdateWiFiActivity.this);
					break;
				}
				DataUtils.updateWifi(portal.getId(), ssid, password, handlerForPortalUpdate);
				break;
			case 2:
				ToastWidget.newToast("密码输入有误", UpdateWiFiActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_wifi);
		wifiApplication = (WifiApplication) getApplication();
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);
		initialView();
	}

	/**
	 * 初始化页面
	 */
	public void initialView() {
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		Button regHotBtn = (Button) findViewById(R.id.btn_header_right);
		regHotBtn.setVisibility(View.GONE);
		regHotBtn.setBackgroundResource(R.drawable.reg);
		regHotBtn.setOnClickListener(this);
		Button submitBtn = (Button) findViewById(R.id.btn_reg_wifi_submit);
		submitBtn.setOnClickListener(this);
		TextView titleTxt = (TextView) findViewById(R.id.tv_header_title);
		titleTxt.setText("更新WiFi密码");
		wifiNameTv = (TextView) findViewById(R.id.tv_reg_wifi_name);
		// Requires portalList to be non-empty; the first portal's SSID is only the initial choice
		// until onResume or a scan pick replaces it.
		wifiNameTv.setText(wifiApplication.portalList.get(0).getSsid());
		wifiNameTv.setOnClickListener(this);
		passwordEt = (EditText) findViewById(R.id.et_reg_wifi_password);
		RelativeLayout categoryRl = (RelativeLayout) findViewById(R.id.rl_reg_wifi_category);
		categoryRl.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by WifiActivity after a pick, so returning from it shows the chosen SSID.
		if (wifiApplication.scanResult != null) {
			wifiNameTv.setText(wifiApplication.scanResult.SSID);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg_wifi_name:
			Intent intent = new Intent(this, WifiActivity.class);
			intent.putExtra("flag", "update");
			startActivity(intent);
			break;
		case R.id.btn_reg_wifi_submit:
			progressDialog = ProgressDialog.show(this, "", "", true, true);
			isConnect = false;
			// 测试连接WIFI
			ssid = wifiNameTv.getText().toString();
			password = passwordEt.getText().toString();
			if (wifiConnect != null) {
				// The SSID must be a key in wifiHash. WEP is tested before WPA, and any
				// capabilities string containing "WPA" (which includes WPA2 entries) takes the WPA
				// branch; anything else connects as open.
				if (-1 != wifiApplication.wifiHash.get(ssid).capabilities.indexOf("WEP")) {
					wifiConnect.connect(ssid, password, WifiConnect.WifiCipherType.WIFICIPHER_WEP);
				}
				else if (-1 != wifiApplication.wifiHash.get(ssid).capabilities.indexOf("WPA")) {
					wifiConnect.connect(ssid, password, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				}
				else {
					wifiConnect.connect(ssid, password, WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
				}
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					int timeCount = 1;
					// timeCount starts at 1 and stops at 90, giving at most 89 polls of 200 ms,
					// roughly 17.8 seconds, before reporting failure.
					while (!isConnect && timeCount != 90) {
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						String connected = wifiManager.getConnectionInfo().getSSID();
						// 连上的须是要更新的这个网络
						isConnect = wifi.isConnected() && (("\"" + ssid + "\"").equals(connected) || ssid.equals(connected));
						try {
							Thread.currentThread().sleep(200);// 阻断0.2秒
						} catch (InterruptedException e) {
						}
						timeCount++;
					}
					// The result is posted rather than handled here because the handler runs on
					// the main thread, where the dialog and toasts are touched.
					if (isConnect) {
						Message msg = handlerForConnect.obtainMessage();
						msg.what = 1;
						handlerForConnect.sendMessage(msg);
					}
					else {
						Message msg = handlerForConnect.obtainMessage();
						msg.what = 2;
						handlerForConnect.sendMessage(msg);
					}
				}
			});
			thread.start();
			break;
		case R.id.btn_header_left:
			finish();
			break;
		}

	}
}
