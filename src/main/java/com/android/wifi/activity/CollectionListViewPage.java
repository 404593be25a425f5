/*
 * Wraps one pull-to-refresh list page of collected items, with type 0 for activities and 1 for
 * shops. The type picks the empty-state text, is sent with every server request, and decides which
 * detail screen a tap opens. Rows arrive only through handlerForCollectionList: the constructor
 * requests page 1, a pull-down resets to page 1 and clears the list, and reaching the last row
 * asks for the next page while page is below totalPage. Loaded rows accumulate in portalList,
 * which is stored on the application object before a detail screen starts.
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

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.CollectionListViewPageAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class CollectionListViewPage {
	private Context context;
	private View view;
	private PullToRefreshListView listview;
	private CollectionListViewPageAdapter listViewPageAdapter;
	private TextView emptyTv;
	private TextView emptyTv1;
	/**
	 * page is the last page requested and totalPage the count reported with each successful reply;
	 * starting at 1 and 0 means no next-page load happens before the first reply.
	 */
	private int page = 1;
	private int totalPage = 0;
	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	

	@SuppressLint("HandlerLeak")
	private Handler handlerForCollectionList = new Handler(){
		
		@Override
		public void handleMessage(final Message msg){
			// Every reply stops the refresh spinner first, whatever its code. On code 0, obj
			// carries the new rows and arg1 the total page count; rows are appended, so a refresh
			// depends on onRefresh having cleared portalList.
			listview.onRefreshComplete();
			if(msg.what == 0){
				LinkedList<Portal> collectTempList = (LinkedList<Portal>) msg.obj;
				totalPage = msg.arg1;
				portalList.addAll(collectTempList);
				if(portalList.size()>0){
					listViewPageAdapter.setData(portalList);
					listViewPageAdapter.notifyDataSetChanged();
					emptyTv1.setVisibility(View.GONE);
					emptyTv.setVisibility(View.GONE);
				}else{
					emptyTv1.setVisibility(View.VISIBLE);
					emptyTv.setVisibility(View.VISIBLE);
				}	
			}else if(1 == msg.what){
				
			}else if(2 == msg.what){
				ToastWidget.newToast(context.getResources().getString(R.string.net_error),context);
			}else {
				emptyTv1.setVisibility(View.VISIBLE);
				emptyTv.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public CollectionListViewPage(Context context,final int type,ImageFetcher imageFetcher) {
		this.context = context;
		final WifiApplication wifiApplication = (WifiApplication)context.getApplicationContext();
		
		view = LayoutInflater.from(context).inflate(R.layout.pages_listview, null);
		
		emptyTv1 = (TextView)view.findViewById(R.id.tv_empty1);
		emptyTv = (TextView)view.findViewById(R.id.tv_empty);
		
		if(type == 0){
			emptyTv.setText("好活动要记得收藏哦！");
		}else if(type == 1){
			emptyTv.setText("好店铺要记得收藏哦！");
		}
		
		listview = (PullToRefreshListView)view.findViewById(R.id.page_list);
		listViewPageAdapter = new CollectionListViewPageAdapter(context,type);
		listViewPageAdapter.setImageFetcher(imageFetcher);
		listview.setAdapter(listViewPageAdapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page and clearing the rows before the request makes the reply
				// repopulate from scratch; notifying the adapter now removes the old rows while
				// the request is pending.
				page = 1;
				portalList.clear();
				listViewPageAdapter.notifyDataSetChanged();
				DataUtils.collectionList(page,String.valueOf(type),SharedPreferencesUtils.getSharedPreferences("uid", context),handlerForCollectionList);

			}
			
		});
		
		//添加底部自动加载
		listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Example: with totalPage 3 after the first reply, hitting the bottom loads page
				// 2, then page 3, and then stops because 3 < 3 is false.
				if(page < totalPage){
					page ++;
					DataUtils.collectionList(page,String.valueOf(type),SharedPreferencesUtils.getSharedPreferences("uid", context),handlerForCollectionList);

				}
			}});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(type == 0){
					Intent intent = new Intent(context,ProductInfoActivity.class);
					// The index sent is position minus one, which assumes row 0 is the
					// pull-to-refresh header. The detail screen gets the rows themselves from the
					// application object, not from the intent.
					intent.putExtra("currentSel", String.valueOf(position-1));
					intent.putExtra("isCollect","1");//这个字段1代表我的收藏产品信息
					wifiApplication.portalList = portalList;
					context.startActivity(intent);
				}
				if(type == 1){
					Intent intent = new Intent(context,HotInfoActivity.class);
					intent.putExtra("currentSel", String.valueOf(position-1));	
					wifiApplication.portalList = portalList;
					context.startActivity(intent);
				}
			}
			
		});
		
		
		DataUtils.collectionList(page, String.valueOf(type),SharedPreferencesUtils.getSharedPreferences("uid", context), handlerForCollectionList);

	}	
	
	public View getView(){
		return view;
	}
}
