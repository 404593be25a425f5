/*
 * Binds push notices (Portal items) into rows showing a title, content, push date, picture and an
 * unread marker. setImageFetcher must be called before the first bind, because every row loads its
 * picture through it. setData replaces the list that getCount and getView read. Rows are inflated
 * only when convertView is null and reused through a ViewHolder in the view's tag.
 */
package com.android.wifi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.OtherHelper;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

public class PushListAdapter extends BaseAdapter {

	private LinkedList<Portal> portalList = new LinkedList<Portal>();

	private Context context;
	private ImageFetcher imageFetcher;

	public PushListAdapter(Context context,int width) {
		this.context = context;
	}

	public void setData(LinkedList<Portal> portalList) {
		this.portalList = portalList;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return portalList.size();
	}

	@Override
	public String getItem(int position) {
		// Returns null for every position; items are read from the list passed to setData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.push_list_item, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_notice_list_item_date);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_notice_list_item_content);
			holder.hasReadIv = (ImageView) convertView.findViewById(R.id.iv_notice_list_item_isread);
			holder.picIv = (ImageView) convertView.findViewById(R.id.iv_notice_list_item_pic);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_notice_list_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title goes into the tv_notice_list_item_date view and the push date into timeTv.
		holder.titleTv.setText(OtherHelper.decodeUnicode(portalList.get(position).getTitle()));
		// Each text field goes through OtherHelper.decodeUnicode before display.
		holder.contentTv.setText(OtherHelper.decodeUnicode(portalList.get(position).getDescription()));
		holder.timeTv.setText(OtherHelper.decodeUnicode(portalList.get(position).getPushDate()));
		imageFetcher.loadImage(portalList.get(position).getPic(), holder.picIv, null,true);
		// "0" marks an unread notice
		if("0".equals(portalList.get(position).getIsRead())){
			// The marker is set both ways on each bind, so a reused row never keeps the previous
			// notice's read state.
			holder.hasReadIv.setVisibility(View.VISIBLE);
		}else{
			holder.hasReadIv.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView titleTv;
		public TextView contentTv;
		public TextView timeTv;
		public ImageView hasReadIv;
		public ImageView picIv;
	}

}
