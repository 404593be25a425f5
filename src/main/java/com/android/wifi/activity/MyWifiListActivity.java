/*
 * Shows one category of the user's vouchers as pages in a pager, the category coming from the
 * "giftType" extra. Three MyWifiListViewPage objects with indexes 0 to 2 share a single
 * ImageFetcher. Each page and its view go into the lists inherited from PagerBaseActivity. Those
 * lists and a title array chosen by giftType are then handed to setActivityParameters with 0 as
 * its last argument. The fetcher's cache is flushed on pause and closed on destroy.
 */
package com.android.wifi.activity;

import android.os.Bundle;
import android.view.View;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;

public class MyWifiListActivity extends PagerBaseActivity {
	private MyWifiListViewPage listView1;
	private MyWifiListViewPage listView2;
	private MyWifiListViewPage listView3;
	private ImageFetcher imageFetcher;
	private String giftType;
	private String[] strs1 = { "免费领取", "未用凭证", "已用凭证", "过期凭证" };
	private String[] strs2 = { "限时抢购", "未用凭证", "已用凭证", "过期凭证" };
	private String[] strs3 = { "积分兑换", "未用凭证", "已用凭证", "过期凭证" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		giftType = getIntent().getStringExtra("giftType");
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "thumbs");

		// The memory cache is capped at a quarter of the app's memory, as in MyWifiActivity.
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		initialView();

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
	 * 初始化view
	 */
	private void initialView() {
		// The index argument 0, 1 or 2 distinguishes the three pages; all of them receive the same
		// giftType.
		listView1 = new MyWifiListViewPage(MyWifiListActivity.this, 0,
				imageFetcher, giftType);
		listView2 = new MyWifiListViewPage(MyWifiListActivity.this, 1,
				imageFetcher, giftType);
		listView3 = new MyWifiListViewPage(MyWifiListActivity.this, 2,
				imageFetcher, giftType);
		toGetView.add(listView1);
		toGetView.add(listView2);
		toGetView.add(listView3);
		View v1 = listView1.getView();
		View v2 = listView2.getView();
		View v3 = listView3.getView();
		views.add(v1);
		views.add(v2);
		views.add(v3);
		// For a giftType other than "5", "6" or "7", setActivityParameters is never called.
		if ("5".equals(giftType)) {
			setActivityParameters(strs1, views, toGetView, 0);
		} else if ("6".equals(giftType)) {
			setActivityParameters(strs2, views, toGetView, 0);
		} else if ("7".equals(giftType)) {
			setActivityParameters(strs3, views, toGetView, 0);
		}
	}

}
