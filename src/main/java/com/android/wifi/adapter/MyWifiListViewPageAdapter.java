/*
 * Binds Pay orders into rows showing the shop, the product, its price, the quantity, an optional
 * mark section and, for type 0, a tappable voucher area. Price text depends on giftType, and the
 * voucher area opens CodeViewActivity with the order's ids and urls. setImageFetcher must be
 * called before the first bind, because every row loads its picture through it. Rows are inflated
 * only when convertView is null and reused through a ViewHolder in the view's tag.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.activity.CodeViewActivity;
import com.android.wifi.model.Pay;
import com.android.wifi.utils.OtherHelper;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * Rows for Pay orders. type and giftType are fixed at construction, so every row takes the same
 * branches and a reused row never shows another branch's visibility.
 */
public class MyWifiListViewPageAdapter extends BaseAdapter {

	/**
	 * 0 makes the voucher area clickable; any other value hides it. Only 1 widens the image.
	 */
	private int type;
	private LinkedList<Pay> payList = new LinkedList<Pay>();

	private Context context;
	private ImageFetcher imageFetcher;
	/**
	 * Gift type code compared against 5, 6 and 7 when choosing the price text, and passed on to
	 * CodeViewActivity.
	 */
	private String giftType;

	public MyWifiListViewPageAdapter(Context context, int type,String giftType) {
		this.context = context;
		this.type = type;
		this.giftType = giftType;
	}

	public void setData(LinkedList<Pay> payList) {
		this.payList = payList;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return payList.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.mywifi_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_collection_item);
			holder.shopNameTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_collection_item_name);
			holder.disTv = (TextView) convertView.findViewById(R.id.tv_collection_item_dis);
			holder.ivUsedIv = (ImageView) convertView.findViewById(R.id.iv_collection_item_used);
			holder.totTv = (TextView) convertView.findViewById(R.id.tv_collection_item_total);
			holder.totalTv = (TextView) convertView.findViewById(R.id.tv_collection_item_total_value);
			holder.countTv = (TextView) convertView.findViewById(R.id.tv_collection_item_count);
			holder.pinzhengRl = (RelativeLayout) convertView.findViewById(R.id.rl_pinzheng);
			holder.jifenzenmeRl = (RelativeLayout) convertView.findViewById(R.id.rl_jifenzenme);
			if (type == 1) {
				ViewGroup.LayoutParams ivlp = holder.iv.getLayoutParams();
				// Applied only on inflation; for example, a 90 px tall image becomes (int) 159.3 =
				// 159 px wide.
				ivlp.width = (int) (ivlp.height * 1.77);
				holder.iv.setLayoutParams(ivlp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(type == 0) {
			// The listener is replaced on every bind, so a click uses the row's current position
			// rather than the one it was first inflated for.
			holder.pinzhengRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CodeViewActivity.class);
					// CodeViewActivity receives the advert id, the gift type, the url and the user
					// picture of the tapped order.
					intent.putExtra("id", payList.get(position).getAdvertId());
					intent.putExtra("giftType",giftType);
					intent.putExtra("url", payList.get(position).getUrl());
					intent.putExtra("userPic",payList.get(position).getUserPic());
					context.startActivity(intent);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the area's space in the row.
			holder.pinzhengRl.setVisibility(View.INVISIBLE);
		}
		
		// Gift types other than 5, 6 and 7 set neither price text, which leaves what a reused row
		// showed.
		if("5".equals(giftType)){
			holder.disTv.setText("免费领取");
			// Free items hide both total views; neither price branch makes them visible again,
			// which holds only because giftType is the same for every row.
			holder.totalTv.setVisibility(View.INVISIBLE);
			holder.totTv.setVisibility(View.INVISIBLE);
		}else if("6".equals(giftType)){
			holder.disTv.setText("¥"+OtherHelper.unicodeToString(payList.get(position).getPrice()).replace("\\n", "\\\n").replace("\\", ""));
			// Type 6 shows currency-prefixed prices: a price of 12 and a total of 36 show as ¥12
			// and ¥36.
			holder.totalTv.setText("¥"+payList.get(position).getTotalPrice());
		}else if("7".equals(giftType)){
			// Type 7 shows prices in points, with the same escaped-newline clean-up as type 6 but
			// a suffix instead of a prefix.
			holder.disTv.setText(OtherHelper.unicodeToString(payList.get(position).getPrice()).replace("\\n", "\\\n").replace("\\", "") +"积分");
			holder.totalTv.setText(payList.get(position).getTotalPrice()+"积分");
		}
		
		// The mark section is set both ways on each bind, so a reused row never keeps the previous
		// order's state.
		if("0".equals(payList.get(position).getIsMark())){
			holder.jifenzenmeRl.setVisibility(View.GONE);
		}else{
			holder.jifenzenmeRl.setVisibility(View.VISIBLE);
		}
		
		holder.shopNameTv.setText("店家："+OtherHelper.unicodeToString(payList.get(position).getShopName()));
		holder.nameTv.setText(OtherHelper.unicodeToString(payList.get(position).getProductName()));
		imageFetcher.loadImage(payList.get(position).getPic(), holder.iv, null, false);
		// The quantity shows as, for example, x 3.
		holder.countTv.setText("x "+payList.get(position).getNum());
		return convertView;
	}

	class ViewHolder {
		public ImageView iv;
		public TextView nameTv;
		public TextView disTv;
		public ImageView ivUsedIv;
		public TextView totTv;
		public TextView totalTv;
		public TextView shopNameTv;
		public TextView countTv;
		public RelativeLayout pinzhengRl;
		public RelativeLayout jifenzenmeRl;
	}

}
