/*
 * Shows the user's registered hotspots, one row per Portal, with shop name, address, SSID and
 * password. Each field is decoded with OtherHelper.unicodeToString, and the SSID and password get
 * labels. setData replaces the list without a change notification, and rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.wifi.model.Portal;
import com.android.wifi.utils.OtherHelper;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * 我注册的热点列表：店名、地址、SSID、密码
 */
public class RegWifiListAdapter extends BaseAdapter {

	/**
	 * An empty default list keeps getCount at 0 before setData.
	 */
	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	private Context context;

	public RegWifiListAdapter(Context context) {
		this.context = context;
	}

	public void setData(LinkedList<Portal> portalList) {
		this.portalList = portalList;
	}

	@Override
	public int getCount() {
		return portalList.size();
	}

	@Override
	public Portal getItem(int position) {
		return portalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.reg_wifi_list_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_wifi_name);
			holder.addressTv = (TextView) convertView.findViewById(R.id.tv_wifi_address);
			holder.ssidTv = (TextView) convertView.findViewById(R.id.tv_wifi_ssid);
			holder.pwdTv = (TextView) convertView.findViewById(R.id.tv_wifi_pwd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, so a recycled row never keeps text from an
		// earlier position.
		Portal portal = portalList.get(position);
		holder.nameTv.setText(OtherHelper.unicodeToString(portal.getShop_name()));
		holder.addressTv.setText(OtherHelper.unicodeToString(portal.getAddress()));
		holder.ssidTv.setText("WiFi：" + OtherHelper.unicodeToString(portal.getSsid()));
		holder.pwdTv.setText("密码：" + OtherHelper.unicodeToString(portal.getPassword()));
		return convertView;
	}

	class ViewHolder {
		public TextView nameTv;
		public TextView addressTv;
		public TextView ssidTv;
		public TextView pwdTv;
	}
}
