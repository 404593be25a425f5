/*
 * Shows a pager of notice Portals. onCreate requests the notice details for the stored uid and
 * then attaches the adapter to the pager. handlerForNoticeDetail later replaces the list, hands it
 * to the adapter and jumps to the page named by the currentSel extra.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.wifi.adapter.PresentFragmentAdapter;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

public class PresentInfoActivity extends FragmentActivity implements View.OnClickListener {
	
	private PresentFragmentAdapter mAdapter = new PresentFragmentAdapter(this, getSupportFragmentManager());
	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	private ViewPager mViewPager; 
	
	/**
	 * On code 0 the list in msg.obj replaces portalList instead of being appended to it.
	 * currentSel must be a decimal integer string, or parseInt throws. Code 1 is ignored and code
	 * 2 shows the network-error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForNoticeDetail = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				portalList = (LinkedList<Portal>) msg.obj;
				mAdapter.setData(portalList);
				mAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentSel")));
			} else if (1 == msg.what) {
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error), PresentInfoActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		initialData();
		initialView();
	}

	private void initialData() {
        DataUtils.noticeDetail(SharedPreferencesUtils.getSharedPreferences("uid", this), handlerForNoticeDetail);
	}

	public void initialView() {
		mViewPager = (ViewPager)findViewById (R.id.view_pager); 
		// The adapter is notified before being attached, so the pager starts from whatever data
		// the adapter holds at that moment.
		mAdapter.notifyDataSetChanged();
		mViewPager.setAdapter(mAdapter);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
