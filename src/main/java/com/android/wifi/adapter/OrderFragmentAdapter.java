package com.android.wifi.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.model.Pay;
import com.android.wifi.viewpaper.OrderFragment;

import java.util.LinkedList;

/**
 * Pager of OrderFragment pages over Pay items. The fetcher, giftType, isLocal and type2 are read when
 * a page is built, so set them before pages exist; pages already built keep the earlier values.
 */
public class OrderFragmentAdapter extends FragmentStatePagerAdapter{

	private LinkedList<Pay> payList = new LinkedList<Pay>();
	private Context context;
	private ImageFetcher imageFetcher;
	private String type;
	private String giftType;
	private boolean isLocal = false;
	private String type2;
	
	public OrderFragmentAdapter(Context context,String type,FragmentManager fm) {
		super(fm);
		this.context = context;
		this.type = type;
	}

	@Override
	public OrderFragment getItem(int position) {
		return new OrderFragment(payList.get(position), position, type, 
				context,isLocal,imageFetcher,giftType,type2);
	}
	
	
	/**
	 * 设置imagefetcher
	 * @param imageFetcher
	 */
	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}
	
	
	
	/**
	 * Sets type2, not the constructor's type. Each fragment receives both.
	 */
	public void setType(String type2) {
		this.type2 = type2;
	}

	@Override
	public int getCount() {
		return payList.size();
	}

	public void setData(LinkedList<Pay> payList) {
		this.payList = payList;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

}
