/*
 * Lists scanned Wi-Fi access points and hands the tapped one back through the application object.
 * With a non-empty "flag" extra, the list holds only the entries of wifiApplication.wifiHash whose
 * SSID matches a portal in portalList; otherwise it comes from WifiConnect.getWifiList. Tapping a
 * row stores its ScanResult in wifiApplication.scanResult and closes the screen, so the caller
 * reads the choice from there.
 */
package com.android.wifi.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wifi.adapter.WifiListAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.utils.WifiConnect;
import com.android.wifiunion.wifi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 扫描到的WIFI热点列表Activity
 * 
 * 
 */
public class WifiActivity extends Activity implements OnClickListener {

	/**
	 * Row positions in onItemClick index into this list, so it must be the same list that was
	 * passed to the adapter.
	 */
	private ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>();

	private WifiManager wifiManager;
	private WifiApplication wifiApplication;
	private WifiConnect wifiConnect;
	private ListView wifiLv;
	private WifiListAdapter wifiListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_list);
		wifiApplication = (WifiApplication) getApplication();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);
		// initialView must run first, because initialData fills wifiListAdapter, which initialView
		// creates.
		initialView();
		initialData();
	}

	private void initialData() {
		String flag = getIntent().getStringExtra("flag");
		if (!TextUtils.isEmpty(flag)) {
			// SSIDs are compared with equals through contains, so a match must be exact and
			// case-sensitive; the kept results follow the map's iteration order.
			ArrayList<String> wifiSSIDList = new ArrayList<String>();
			for (int i = 0; i < wifiApplication.portalList.size(); i++) {
				wifiSSIDList.add(wifiApplication.portalList.get(i).getSsid());
			}
			Set<Map.Entry<String, ScanResult>> allSet = wifiApplication.wifiHash
					.entrySet();
			Iterator<Entry<String, ScanResult>> it = allSet.iterator();
			while (it.hasNext()) {
				Entry<String, ScanResult> entry = it.next();
				ScanResult result = entry.getValue();
				if (wifiSSIDList.contains(result.SSID)) {
					wifiList.add(result);
				}
			}
		} else {
			// This branch replaces the list object instead of filling the existing one.
			wifiList = wifiConnect.getWifiList();
		}
		wifiListAdapter.setData(wifiList);
	}

	/**
	 * initialView 初始化控件
	 * 
	 * @return void
	 */
	public void initialView() {
		Button btn = (Button) findViewById(R.id.btn_header_left);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);

		Button btn2 = (Button) findViewById(R.id.btn_header_right);
		btn2.setVisibility(View.GONE);

		TextView tv = (TextView) findViewById(R.id.tv_header_title);
		tv.setText(getResources().getString(R.string.wifi));

		wifiLv = (ListView) findViewById(R.id.lv_wifi_list);
		wifiListAdapter = new WifiListAdapter(WifiActivity.this);
		wifiLv.setAdapter(wifiListAdapter);
		wifiLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WifiApplication wifiApplication = (WifiApplication) getApplication();
				// position indexes wifiList directly, so it depends on the adapter showing the
				// rows in the same order.
				ScanResult sr = wifiList.get(position);
				wifiApplication.scanResult = sr;
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_header_left:
			finish();
			break;

		default:
			break;
		}

	}

}
