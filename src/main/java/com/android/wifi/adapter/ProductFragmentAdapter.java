/*
 * Supplies one MyFragment page per Portal, passing each page the type, the image fetcher and the
 * isLocal and isJindian flags. These values are read only when the FragmentStatePagerAdapter base
 * builds a page, so the setters must run before pages are created; pages already built keep the
 * values they were given.
 */
package com.android.wifi.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.model.Portal;
import com.android.wifi.viewpaper.MyFragment;

import java.util.LinkedList;

public class ProductFragmentAdapter extends FragmentStatePagerAdapter {

	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	private Context context;
	private ImageFetcher imageFetcher;
	private String type;
	private boolean isLocal = false;
	private boolean isJindian = false;

	public ProductFragmentAdapter(Context context, String type, FragmentManager fm) {
		super(fm);
		this.context = context;
		this.type = type;
	}

	@Override
	public MyFragment getItem(int position) {
		// Reads the current fetcher and flags at build time, so a page restored later gets
		// whatever values are set then.
		return new MyFragment(portalList.get(position), position, type, context, isLocal, imageFetcher,isJindian);
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		// A null list from setData gives zero pages, so getItem is never asked for a position in
		// it.
		return portalList != null ? portalList.size() : 0;
	}

	public void setData(LinkedList<Portal> portalList) {
		this.portalList = portalList;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	public void setIsJindian(boolean isJindian) {
		this.isJindian = isJindian;
	}

}
