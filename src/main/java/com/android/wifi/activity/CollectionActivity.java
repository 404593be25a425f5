/*
 * Builds a two-page collection screen whose pages share one ImageFetcher backed by a thumbnail
 * cache. onCreate sets the cache up before the pages are made, because each page's adapter
 * receives the fetcher when it is constructed. The cache is flushed on pause and closed on
 * destroy.
 */
package com.android.wifi.activity;

import android.os.Bundle;
import android.view.View;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;

public class CollectionActivity extends PagerBaseActivity {

	private CollectionListViewPage listView1;//活动收藏
	private CollectionListViewPage listView2;//shop collection，热店收藏
	private String[] strs = new String[]{
			"我的收藏","活动收藏","热店收藏"
	};
	
	private ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null,cacheParams);
		initialView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(imageFetcher != null){
			imageFetcher.flushCache();	
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(imageFetcher != null){
			imageFetcher.closeCache();
		}
	}

	private void initialView(){
		listView1 = new CollectionListViewPage(this,0,imageFetcher);
		listView2 = new CollectionListViewPage(this,1,imageFetcher);
		
		// toGetView and views are filled in the same order, so index 0 of each refers to the
		// activity-collection page and index 1 to the shop-collection page.
		toGetView.add(listView1);
		toGetView.add(listView2);
		
		View page1 = listView1.getView();
		View page2 = listView2.getView();
		
		views.add(page1);
		views.add(page2);
		
		setActivityParameters(strs,views,toGetView,0);
	}
}
