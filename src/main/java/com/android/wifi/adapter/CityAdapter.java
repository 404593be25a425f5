/*
 * Feeds a ListView from a plain string array in which one-character entries are letter headers and
 * longer ones are names. setData replaces the array without calling notifyDataSetChanged, so the
 * caller must refresh the list itself. getView reuses rows through a ViewHolder kept in the view
 * tag and toggles which of its two TextViews is visible.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.wifiunion.wifi.R;

/**
 * 城市/分类列表：长度为1的项是字母标题，其余是名称
 */
public class CityAdapter extends BaseAdapter {

	/**
	 * Starts as an empty array, so getCount returns 0 before setData.
	 */
	private String[] citys = new String[0];
	private Context context;

	public CityAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] citys) {
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys.length;
	}

	@Override
	public String getItem(int position) {
		return citys[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			holder.zimuTv = (TextView) convertView.findViewById(R.id.tv_city_item_zimu);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_city_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String str = citys[position];
		// Both views are set on every call because a recycled row may have shown the other kind.
		// For example, "B" shows only the header, while a longer city name shows only the name.
		if (str.length() == 1) {// 字母标题
			holder.zimuTv.setText(str);
			holder.zimuTv.setVisibility(View.VISIBLE);
			holder.nameTv.setVisibility(View.GONE);
		} else {
			holder.nameTv.setText(str);
			holder.nameTv.setVisibility(View.VISIBLE);
			holder.zimuTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView zimuTv;
		public TextView nameTv;
	}
}
