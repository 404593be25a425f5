/*
 * Shows the portal list handed over in WifiApplication.portalList as swipeable fragment pages,
 * opening on the page given by the currentSel extra.
 */
package com.android.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.ProductFragmentAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * 热门信息
 */
public class HotInfoActivity extends FragmentActivity {
	private ProductFragmentAdapter productFragmentAdapter;
	private ImageFetcher imageFetcher;
	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		// 图片缓存文件夹
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f);
		// The image cache uses the same "thumbs" settings as the list screen and is closed in
		// onDestroy.
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		// initialData must come first because initialView passes portalList to the adapter.
		initialData();
		initialView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFetcher != null) {
			imageFetcher.closeCache();
		}
	}

	private void initialData() {
		WifiApplication wifiApplication = (WifiApplication) getApplication();
		// The field's own empty list is replaced by the shared list, so this screen pages through
		// the same items the sender loaded.
		portalList = wifiApplication.portalList;
	}

	public void initialView() {
		productFragmentAdapter = new ProductFragmentAdapter(HotInfoActivity.this, "hotshop", HotInfoActivity.this.getSupportFragmentManager());
		productFragmentAdapter.setImageFetcher(imageFetcher);
		productFragmentAdapter.setData(portalList);
		productFragmentAdapter.notifyDataSetChanged();
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(productFragmentAdapter);
		// currentSel arrives as a decimal string and must parse as an integer; a value of "2"
		// opens the third page.
		viewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentSel")));
	}
}
