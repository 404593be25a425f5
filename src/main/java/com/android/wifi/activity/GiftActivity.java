/*
 * Builds a three-page gift screen with one GiftListViewPage each for types 0, 1 and 2; each page
 * sends its type as a filter value. Each page wrapper and its view are registered with the pager
 * base class in the same order.
 */
package com.android.wifi.activity;

import android.os.Bundle;
import android.view.View;

public class GiftActivity extends PagerBaseActivity {

	private GiftListViewPage listView1;
	private GiftListViewPage listView2;
	private GiftListViewPage listView3;
	
	private String[] strs = new String[]{
			"奖券礼包","未使用","已使用","已过期"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initialView();
	}
	
	private void initialView(){
		listView1 = new GiftListViewPage(this,0);
		listView2 = new GiftListViewPage(this,1);
		listView3 = new GiftListViewPage(this,2);

		toGetView.add(listView1);
		toGetView.add(listView2);
		toGetView.add(listView3);

		View page1 = listView1.getView();
		View page2 = listView2.getView();
		View page3 = listView3.getView();

		views.add(page1);
		views.add(page2);
		views.add(page3);
		setActivityParameters(strs,views,toGetView,0);
	}
}
