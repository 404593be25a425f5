/*
 * Binds Gift items into rows that show a type label, the shop name and a 2D code image generated
 * from the gift's url. setData replaces the list that getCount and getView read. Rows are inflated
 * only when convertView is null and reused through a ViewHolder kept in the view's tag. Every text
 * and image is set on each bind, so a reused row carries nothing over from its previous gift.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wifi.model.Gift;
import com.android.wifi.utils.OtherHelper;
import com.android.wifiunion.wifi.R;
import com.google.zxing.WriterException;

import java.util.LinkedList;

public class GiftListViewPageAdapter extends BaseAdapter {

	private LinkedList<Gift> giftList = new LinkedList<Gift>();

	private Context context;

	public GiftListViewPageAdapter(Context context) {
		this.context = context;
	}

	public void setData(LinkedList<Gift> giftList) {
		this.giftList = giftList;
	}

	@Override
	public int getCount() {
		return giftList.size();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses the same row layout and view ids as the collection list, with the shop name
			// placed in the description view.
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_collection_item);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_collection_item_name);
			holder.disTv = (TextView) convertView.findViewById(R.id.tv_collection_item_dis);
			holder.ivUsedIv = (ImageView) convertView.findViewById(R.id.iv_collection_item_used);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.disTv.setText(giftList.get(position).getShop_name());
		// Codes 1, 2, 3 and 99 set a label; any other code clears the reused row's label.
		if("2".equals(giftList.get(position).getGiftType())){
			holder.nameTv.setText("礼包");
		}else if("1".equals(giftList.get(position).getGiftType())){
			holder.nameTv.setText("代金券");
		}else if("3".equals(giftList.get(position).getGiftType())){
			holder.nameTv.setText("活动凭证");
		}else if("99".equals(giftList.get(position).getGiftType())){
			holder.nameTv.setText("奖励");
		}else{
			holder.nameTv.setText("");
		}
		try {
			// The white background goes on first so it sits behind the code image. On
			// WriterException the row shows no code.
			holder.iv.setBackgroundResource(R.color.white);
			// The code bitmap is generated on every bind, including when a scrolled-off row is
			// reused for the same gift.
			holder.iv.setImageBitmap(OtherHelper.Create2DCode(giftList.get(position).getUrl()));
		} catch (WriterException e) {
			holder.iv.setImageBitmap(null);
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView iv;
		public TextView nameTv;
		public TextView disTv;
		public ImageView ivUsedIv;
	}

}
