/*
 * Wraps one pull-to-refresh list of the user's gifts, filtered by ifused, the type given to the
 * constructor. The constructor requests page 1; a pull-down resets to page 1 and clears giftList;
 * reaching the last row requests the next page while page is below totalPage. Replies land in
 * handlerForGiftList, which appends rows and updates totalPage. A tap stores giftList on the
 * application object and opens GiftInfoActivity at that row.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wifi.adapter.GiftListViewPageAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Gift;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class GiftListViewPage {
	private Context context;
	private View view;
	private PullToRefreshListView listview;
	private GiftListViewPageAdapter listViewPageAdapter;
	private TextView emptyTv;
	private int page = 1;
	private int totalPage = 0;
	private int ifused = 0;
	private LinkedList<Gift> giftList = new LinkedList<Gift>();
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler handlerForGiftList = new Handler(){
		
		@Override
		public void handleMessage(final Message msg){
			// The spinner stops for every reply code. Rows are appended rather than replaced, so a
			// refresh relies on onRefresh having cleared giftList first.
			listview.onRefreshComplete();
			if(msg.what == 0){
				LinkedList<Gift> giftTempList = (LinkedList<Gift>) msg.obj;
				totalPage = msg.arg1;
				giftList.addAll(giftTempList);
				if(giftList.size()>0){
					listViewPageAdapter.setData(giftList);
					listViewPageAdapter.notifyDataSetChanged();
					emptyTv.setVisibility(View.GONE);
				}else{
					emptyTv.setVisibility(View.VISIBLE);
				}	
			}else if(1 == msg.what){
				
			}else if(2 == msg.what){
				// 加载失败的页以后重新请求
				if(page > 1) page--;
				// Because of the step-back above, a failure while loading page 3 leaves page at 2,
				// so the next end-of-list event requests page 3 again; page never drops below 1.
				ToastWidget.newToast(context.getResources().getString(R.string.net_error),context);
			}
		}
	};
	
	public GiftListViewPage(Context context,int type) {
		this.context = context;
		// ifused keeps the type so the refresh and paging listeners can rebuild the same filtered
		// request later.
		ifused = type;
		final WifiApplication wifiApplication = (WifiApplication)context.getApplicationContext();
		
		view = LayoutInflater.from(context).inflate(R.layout.pages_listview, null);
		emptyTv = (TextView)view.findViewById(R.id.tv_empty);
		listview = (PullToRefreshListView)view.findViewById(R.id.page_list);
		listViewPageAdapter = new GiftListViewPageAdapter(context);
		listview.setAdapter(listViewPageAdapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				giftList.clear();
				listViewPageAdapter.notifyDataSetChanged();
				DataUtils.giftList(page, SharedPreferencesUtils.getSharedPreferences("uid", context),String.valueOf(ifused), handlerForGiftList);
			}
			
		});
		
		//添加底部自动加载
		listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// page starts at 1 and totalPage at 0, so no next-page request happens until a
				// successful reply reports more than one page.
				if(page < totalPage){
					page ++;
					DataUtils.giftList(page, SharedPreferencesUtils.getSharedPreferences("uid", context),String.valueOf(ifused), handlerForGiftList);

				}
			}});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(context,GiftInfoActivity.class);
					// Subtracting one turns the list row into an index in giftList, assuming row 0
					// is the pull-to-refresh header; GiftInfoActivity reads the list itself back
					// from the application object.
					intent.putExtra("currentSel", String.valueOf(position-1));
					wifiApplication.giftList = giftList;
					context.startActivity(intent);
			}
			
		});
		
		
		DataUtils.giftList(page,SharedPreferencesUtils.getSharedPreferences("uid", context), String.valueOf(ifused), handlerForGiftList);
		
	}	
	
	public View getView(){
		return view;
	}
}
