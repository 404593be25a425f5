/*
 * Binds Portal items into reusable list rows, with the fields shown chosen by the type fixed at
 * construction. setData replaces the list that getCount and getView read, and setImageFetcher must
 * be called before any row is bound, because getView calls loadImage for types 0, 1 and 2. A row
 * is inflated only when convertView is null, and its child views are cached in a ViewHolder stored
 * as the view's tag. Reused rows go through the same branch, since type never changes.
 */
package com.android.wifi.adapter;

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

public class CollectionListViewPageAdapter extends BaseAdapter {

	/**
	 * Selects the row content: 0 shows the description, 1 shows the address and widens the image,
	 * 2 adds a prefix to the title and shows the used marker; any other value leaves reused text
	 * untouched and loads no image.
	 */
	private int type;
	private LinkedList<Portal> collectList = new LinkedList<Portal>();

	private Context context;
	private ImageFetcher imageFetcher;

	public CollectionListViewPageAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void setData(LinkedList<Portal> collectList) {
		this.collectList = collectList;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return collectList.size();
	}

	@Override
	public String getItem(int position) {
		// Returns null for every position, so callers read items from the list they passed to
		// setData.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_collection_item);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_collection_item_name);
			holder.disTv = (TextView) convertView.findViewById(R.id.tv_collection_item_dis);
			holder.ivUsedIv = (ImageView) convertView.findViewById(R.id.iv_collection_item_used);
			if (type == 1) {
				ViewGroup.LayoutParams ivlp = holder.iv.getLayoutParams();
				// Widens the image only when the row is first inflated, so the same holder keeps
				// that width when reused; for example, a height of 100 px gives a width of (int)
				// 177.0 = 177.
				ivlp.width = (int) (ivlp.height*1.77);
				holder.iv.setLayoutParams(ivlp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 0) {
			holder.nameTv.setText(OtherHelper.unicodeToString(collectList.get(position).getTitle()));
			// The two replaces turn an escaped newline into a real one, then drop every remaining
			// backslash: the text a\nb becomes a, backslash, line break, b, and then a, line
			// break, b.
			holder.disTv.setText(OtherHelper.unicodeToString(collectList.get(position).getDescription()).replace("\\n", "\\\n").replace("\\", ""));
			imageFetcher.loadImage(collectList.get(position).getPic(), holder.iv, null, false);
		} else if (type == 1) {
			holder.nameTv.setText(OtherHelper.unicodeToString(collectList.get(position).getTitle()));
			holder.disTv.setText(OtherHelper.unicodeToString(collectList.get(position).getAddress()).replace("\\n", "\\\n").replace("\\", ""));
			imageFetcher.loadImage(collectList.get(position).getPic(), holder.iv, null, false);
		} else if (type == 2) {
			holder.nameTv.setText("本期礼品："+OtherHelper.unicodeToString(collectList.get(position).getTitle()));
			holder.disTv.setText(OtherHelper.unicodeToString(collectList.get(position).getDescription()));
			imageFetcher.loadImage(collectList.get(position).getPic(), holder.iv, null, false);
			// The marker is never hidden again, which only works because every row of this adapter
			// is type 2 once any is.
			holder.ivUsedIv.setVisibility(View.VISIBLE);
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
