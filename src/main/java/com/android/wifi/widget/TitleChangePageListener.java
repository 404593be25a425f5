package com.android.wifi.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Switches the pager to the page index stored in title when the bound view is clicked.
 */
public class TitleChangePageListener implements View.OnClickListener {

	private ViewPager viewpager;
	private int title;

	public TitleChangePageListener(ViewPager viewpager, int title) {
		this.viewpager = viewpager;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		viewpager.setCurrentItem(title);
	}

}
