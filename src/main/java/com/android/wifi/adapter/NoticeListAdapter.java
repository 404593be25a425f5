/*
 * Binds a list of Notice objects to rows showing the date, decoded content and an unread marker.
 * setData swaps the list reference without notifying, so the caller must refresh the list. getView
 * inflates a row once and caches its three views in a ViewHolder stored as the tag.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wifi.model.Notice;
import com.android.wifi.utils.OtherHelper;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * 通知列表：日期、内容、未读标记
 */
public class NoticeListAdapter extends BaseAdapter {

	/**
	 * An empty list by default, so the adapter reports no rows until setData.
	 */
	private LinkedList<Notice> noticeList = new LinkedList<Notice>();
	private Context context;

	public NoticeListAdapter(Context context, int width) {
		this.context = context;
	}

	public void setData(LinkedList<Notice> noticeList) {
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Notice getItem(int position) {
		return noticeList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_list_item, null);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_notice_list_item_date);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_notice_list_item_content);
			holder.hasReadIv = (ImageView) convertView.findViewById(R.id.iv_notice_list_item_isread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice notice = noticeList.get(position);
		holder.dateTv.setText(notice.getCreateDate());
		// Content goes through OtherHelper.unicodeToString before display, like other server text
		// in the app.
		holder.contentTv.setText(OtherHelper.unicodeToString(notice.getContent()));
		// "0" 为未读
		holder.hasReadIv.setVisibility("0".equals(notice.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		public TextView dateTv;
		public TextView contentTv;
		public ImageView hasReadIv;
	}
}
