/*
 * Supplies one PresentFragment page per Portal in the list given to setData. Each page is built
 * from the portal, its position and the context when the FragmentStatePagerAdapter base asks for
 * it.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.wifi.model.Portal;
import com.android.wifi.viewpaper.PresentFragment;

import java.util.LinkedList;

public class PresentFragmentAdapter extends FragmentStatePagerAdapter{

	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	private Context context;
	
	public PresentFragmentAdapter(Context context,FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public PresentFragment getItem(int position) {
		// Builds a fresh fragment on each request; after setData the caller must call
		// notifyDataSetChanged for the pager to see the new list.
		return new PresentFragment(portalList.get(position), position, context);
	}
	
	@Override
	public int getCount() {
		return portalList.size();
	}

	public void setData(LinkedList<Portal> portalList) {
		this.portalList = portalList;
	}

}
