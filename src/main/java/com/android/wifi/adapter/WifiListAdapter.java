/*
 * Lists scan results by SSID. Unlike the other adapters, setData calls notifyDataSetChanged
 * itself, so the list refreshes without a separate call.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.wifiunion.wifi.R;

import java.util.ArrayList;

/**
 * 扫描到的WiFi列表，每行显示SSID
 */
public class WifiListAdapter extends BaseAdapter {

	private ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>();
	private Context context;

	public WifiListAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<ScanResult> wifiList) {
		this.wifiList = wifiList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public ScanResult getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder, so the TextView is looked up on every call. Recycled rows are
		// reused and only their text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
		}
		TextView wifiTv = (TextView) convertView.findViewById(R.id.tv_wifi);
		wifiTv.setText(wifiList.get(position).SSID);
		return convertView;
	}
}
