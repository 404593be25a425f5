package com.android.wifi.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Switches the pager to the page index stored in page when the bound view is clicked.
 */
public class TitleChangePageListener implements View.OnClickListener {

	private ViewPager viewpager;
	private int page;

	public TitleChangePageListener(ViewPager viewpager, int page) {
		this.viewpager = viewpager;
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		viewpager.setCurrentItem(page);
	}

}
