/*
 * Shows gift details as swipeable fragment pages. The list comes from the application object,
 * where GiftListViewPage stored it, and the screen opens at the index given in the currentSel
 * extra. initialView must run before initialData, because initialData moves the pager and needs
 * the adapter already attached.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.wifi.adapter.GiftFragmentAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Gift;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

public class GiftInfoActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private GiftFragmentAdapter mAdapter = new GiftFragmentAdapter(this, getSupportFragmentManager());
	
	private LinkedList<Gift> giftList = new LinkedList<Gift>();
	private WifiApplication wifiApplication;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		
		initialView();
		initialData();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlerForAdDetail = new Handler(){
		@Override
		public void handleMessage(final Message msg){
			if(msg.what == 0){
				
				// A successful message appends its gifts to the current list, refreshes the
				// adapter, and returns the pager to the first page.
				giftList.addAll((LinkedList<Gift>)msg.obj);
				mAdapter.setData(giftList);
				mAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
			}else if(1 == msg.what){
				
			}else if(2 == msg.what){
				ToastWidget.newToast(getResources().getString(R.string.net_error),GiftInfoActivity.this);
			}
			
		}
	};
		
	public void initialView(){
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mViewPager.setAdapter(mAdapter);
	}
	
	private void initialData(){
		wifiApplication = (WifiApplication) getApplicationContext();
		// This assignment makes giftList the same list object the application holds, so later
		// additions here also change that shared list.
		giftList = wifiApplication.giftList;
		mAdapter.setData(giftList);
		mAdapter.notifyDataSetChanged();
		// currentSel arrives as a string; if it is missing or not numeric, Integer.parseInt
		// throws, so every caller must send a valid index.
		mViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentSel")));
	}
		
	@Override
	public void onClick(View v) {
	}
}
