/*
 * Supplies one GiftFragment page per Gift in the list given to setData. Each page is built from
 * the gift, its position and the context when the FragmentStatePagerAdapter base asks for it.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.wifi.model.Gift;
import com.android.wifi.viewpaper.GiftFragment;

import java.util.LinkedList;

public class GiftFragmentAdapter extends FragmentStatePagerAdapter{

	private LinkedList<Gift> giftList = new LinkedList<Gift>();
	private Context context;
	
	public GiftFragmentAdapter(Context context,FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public GiftFragment getItem(int position) {
		// Builds a fresh fragment on each request. setData does not call notifyDataSetChanged, so
		// the caller must do so for the pager to see a new count.
		return new GiftFragment(giftList.get(position), position, context);
	}
	
	@Override
	public int getCount() {
		return giftList.size();
	}

	public void setData(LinkedList<Gift> giftList) {
		this.giftList = giftList;
	}

}
