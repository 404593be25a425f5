/*
 * Pages through Pay entries in a ViewPager backed by OrderFragmentAdapter. The list is not passed
 * in the Intent; initialData reads the one MyWifiListViewPage stored in WifiApplication and jumps
 * to the index given in "currentSel". An image fetcher with a "thumbs" cache is shared with the
 * adapter, flushed in onPause and closed in onDestroy.
 */
package com.android.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.OrderFragmentAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Pay;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

//订单详细
public class OrderInfoActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Built when the activity object is constructed, before onCreate runs, and configured later in
	 * onCreate and initialView.
	 */
	private OrderFragmentAdapter mAdapter = new OrderFragmentAdapter(this, "activities",
			getSupportFragmentManager());
	private ImageFetcher imageFetcher;

	private ViewPager mViewPager;
	/**
	 * Replaced in initialData by the list held in WifiApplication.
	 */
	private LinkedList<Pay> payList = new LinkedList<Pay>();
	private WifiApplication wifiApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		// 图片缓存
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		// 设置参数
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		mAdapter.setImageFetcher(imageFetcher);
		mAdapter.setType(this.getIntent().getStringExtra("type"));
		// initialView must run before initialData because initialData uses mViewPager.
		initialView();
		initialData();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (imageFetcher != null) {
			imageFetcher.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFetcher != null) {
			imageFetcher.closeCache();
		}
	}

	/**
	 * 初始化布局
	 */
	public void initialView() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mAdapter.setGiftType(getIntent().getStringExtra("giftType"));
		mViewPager.setAdapter(mAdapter);

		// Page 0 here is only a start; initialData moves to the chosen row.
		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
	}

	private void initialData() {
		wifiApplication = (WifiApplication) getApplicationContext();
		payList = wifiApplication.payList;
		mAdapter.setData(payList);
		mAdapter.notifyDataSetChanged();
		// "currentSel" is the clicked row's position minus one. For example, tapping the third row
		// sends "2" and opens page index 2. Integer.parseInt throws if the extra is missing or not
		// a number.
		mViewPager.setCurrentItem(Integer.parseInt(getIntent()
				.getStringExtra("currentSel")));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
