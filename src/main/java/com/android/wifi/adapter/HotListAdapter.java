package com.android.wifi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.model.Portal;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * Binds Portal items into rows showing the shop name, the address and a picture scaled to the row
 * width. setImageFetcher must be called before the first bind, because getView loads every picture
 * through it. Each load also gets a Handler that stores the delivered bitmap back on the Portal at
 * that position. Rows are inflated only when convertView is null and reused through a ViewHolder
 * in the view's tag.
 */
public class HotListAdapter extends BaseAdapter {

	private LinkedList<Portal> portalList = new LinkedList<Portal>();

	private Context context;
	private ImageFetcher imageFetcher;
	/**
	 * Width in pixels from which the picture height is derived when a row is inflated.
	 */
	private int width;

	public HotListAdapter(Context context,int width) {
		this.context = context;
		this.width = width;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_list_item, null);
			holder.shopIv = (ImageView) convertView.findViewById(R.id.iv_hot_list_item_pic);
			holder.shopNameTv = (TextView) convertView.findViewById(R.id.tv_hot_list_item_name);
			holder.shopAddressTv = (TextView) convertView.findViewById(R.id.tv_hot_list_item_address);
			holder.shopDistanceTv = (TextView) convertView.findViewById(R.id.tv_hot_list_item_distance);
			// Hidden when the row is inflated, so the distance text set during each bind is never
			// shown.
			holder.shopDistanceTv.setVisibility(View.GONE);
			ViewGroup.LayoutParams ivlp = holder.shopIv.getLayoutParams();
			// The image takes three quarters of the width at a 1.77 aspect ratio: width 720 gives
			// 720 × 0.75 / 1.77 = 305.08, truncated to 305.
			ivlp.height = (int) (width*0.75/1.77);
			holder.shopIv.setLayoutParams(ivlp);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopNameTv.setText(portalList.get(position).getShop_name() + "免费WiFi网络");
		holder.shopAddressTv.setText(portalList.get(position).getAddress());
		holder.shopDistanceTv.setText(portalList.get(position).getDistance());
		// Keeps the loaded bitmap on the item once the fetcher delivers it
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler expects msg.obj to be a Bitmap; any other object makes this cast
				// throw.
				Bitmap bmp = (Bitmap) msg.obj;    		
				portalList.get(position).setBitmap(bmp);			
			}
		};
		
		
		// Passing the handler is what lets the Portal keep the bitmap after the fetcher loads it.
		imageFetcher.loadImage(portalList.get(position).getPic(), holder.shopIv,myHandler,false);
		return convertView;
	}

	class ViewHolder {
		public ImageView shopIv;
		public TextView shopNameTv;
		public TextView shopAddressTv;
		public TextView shopDistanceTv;
	}
}
