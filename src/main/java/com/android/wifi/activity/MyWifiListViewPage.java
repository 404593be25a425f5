/*
 * Builds a paged, pull-to-refresh list of Pay records for one type and giftType. The constructor
 * inflates the layout, wires the listeners and sends the first DataUtils.myProduct request. Every
 * reply arrives at handlerForPayList, which appends to payList, stores totalPage and shows either
 * the rows or the empty text. On the first reply that reports expiring items, a notice bar
 * appears; handlerForNote then starts a 3-second timer that asks handlerForNote2 to hide it.
 * Tapping a row hands payList to WifiApplication and opens OrderInfoActivity at that row.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.MyWifiListViewPageAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Pay;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *我的wifi页面的数据列表ListView
 */
public class MyWifiListViewPage {
	private View view;
	/**
	 * Holds every page received so far in order; replies append to it and a pull-down clears it.
	 * On an item click the same object is handed to WifiApplication.payList.
	 */
	private LinkedList<Pay> payList;
	//第一次来
	private boolean isFirst = true;
	private TextView emptyTv;
	private TextView emptyTv1;
	// 翻页ListView
	private PullToRefreshListView listview;
	// 列表适配器
	private MyWifiListViewPageAdapter listViewPageAdapter;
	
	// 页面
	private int page = 1;
	// 总页数
	private int totalPage = 0;
	private String giftType;

	private LinearLayout overdueRl;//即将过期的通知
	private TextView overdueTv;
	private ImageView chaIv;
	/**
	 * 初始化页面
	 * @param activity 上下文
	 */
	public MyWifiListViewPage(final Context activity, final int type, ImageFetcher imageFetcher
			, final String giftType) {
		// Must be set here, because handlerForPayList uses context for the network-error toast and
		// that field is declared at the end of the class.
		this.context = activity;
		payList = new LinkedList<Pay>();
		final WifiApplication wifiApplication = (WifiApplication) activity.getApplicationContext();
		view = LayoutInflater.from(activity).inflate(
				R.layout.pages_listview, null);
		this.giftType = giftType;
		emptyTv1 = (TextView) view.findViewById(R.id.tv_empty1);
		emptyTv = (TextView) view.findViewById(R.id.tv_empty);
		//空值的显示
		if("5".equals(giftType)){
			emptyTv.setText("没有此类凭证");
		}else if("6".equals(giftType)){
			emptyTv.setText("没有此类凭证");
		}else if("7".equals(giftType)){
			emptyTv.setText("没有此类凭证");
		}
		listview = (PullToRefreshListView) view.findViewById(R.id.page_list);
		listViewPageAdapter = new MyWifiListViewPageAdapter(activity, type, giftType);
		listViewPageAdapter.setImageFetcher(imageFetcher);
		listview.setAdapter(listViewPageAdapter);
		// 下拉刷新
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page and clearing the list before the request makes the page-1 reply
				// rebuild the list from empty instead of adding to old rows.
				page = 1;
				// 清空列表
				payList.clear();
				// Redraws the list right away so it shows no rows until the reply arrives.
				listViewPageAdapter.notifyDataSetChanged();
				DataUtils.myProduct(
						SharedPreferencesUtils.getSharedPreferences("uid",activity),
						type,giftType, 1, page, handlerForPayList);
			}
		});

		// 上拉刷新
		listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 如果小于总页数
				if (page < totalPage) {
					page++;
					DataUtils.myProduct(
							SharedPreferencesUtils.getSharedPreferences("uid", activity),
							type,giftType, 1, page, handlerForPayList);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Only type 0 passes the "type" extra, so for types 1 and 2 OrderInfoActivity
				// reads null for it. Any other type does nothing on click.
				if(type == 0){
					Intent i = new Intent(activity,OrderInfoActivity.class);
					i.putExtra("type", String.valueOf(type));
					i.putExtra("giftType", giftType);
					// Subtracts one for the pull-to-refresh header row, so the first data row
					// (position 1) becomes index 0 in payList.
					i.putExtra("currentSel", String.valueOf(position - 1));
					// The list travels through the application object, not the Intent;
					// OrderInfoActivity reads it in its initialData.
					wifiApplication.payList = payList;
					activity.startActivity(i);
				}
				if(type == 1){
					Intent i = new Intent(activity,OrderInfoActivity.class);
					i.putExtra("giftType", giftType);
					i.putExtra("currentSel", String.valueOf(position - 1));
					wifiApplication.payList = payList;
					activity.startActivity(i);
				}
				if(type == 2){
					Intent i = new Intent(activity,OrderInfoActivity.class);
					i.putExtra("giftType", giftType);
					i.putExtra("currentSel", String.valueOf(position - 1));
					wifiApplication.payList = payList;
					activity.startActivity(i);
				}
			}
		});
		overdueRl = (LinearLayout) view.findViewById(R.id.ll_product_info_footer);
		overdueTv = (TextView) view.findViewById(R.id.btn_overdue);
		chaIv = (ImageView) view.findViewById(R.id.iv_cha);
		chaIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overdueRl.setVisibility(View.GONE);
			}
		});
		// handlerForPayList is already set here because field initializers run before the
		// constructor body.
		DataUtils.myProduct(SharedPreferencesUtils.getSharedPreferences("uid", activity), type,giftType, 1, page,
				handlerForPayList);
	}

	public View getView() {
		return view;
	}
	// 3秒后隐藏即将过期的通知
	private Handler handlerForNote = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TimerTask taskForTimingDetection;
			taskForTimingDetection = new TimerTask() {
				public void run() {
					handlerForNote2.sendEmptyMessage(0);
				}
			};
			// A daemon timer, so it does not keep the process alive. A new Timer is created for
			// each message.
			Timer timerForTimingDetection = new Timer(true);
			timerForTimingDetection.schedule(taskForTimingDetection, 3000);
		}
	};
	private Handler handlerForNote2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			overdueRl.setVisibility(View.GONE);
		}
	};
	// 商品列表
	@SuppressLint("HandlerLeak")
	private Handler handlerForPayList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops the refresh spinner for every reply code, success or not.
			listview.onRefreshComplete();
			// Codes: 0 means success, with obj as the page list, arg1 as total pages and arg2 as
			// the expiring count; 1 is ignored; 2 is a network error; anything else shows the
			// empty text.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				LinkedList<Pay> payTempList = (LinkedList<Pay>) msg.obj;
				totalPage = msg.arg1;
				// 将取到的此页数据追加到底
				payList.addAll(payTempList);
				if (payList.size() > 0) {
					listViewPageAdapter.setData(payList);
					listViewPageAdapter.notifyDataSetChanged();
					//隐藏emptyTv
					emptyTv1.setVisibility(View.GONE);
					emptyTv.setVisibility(View.GONE);
				} else {
					emptyTv.setVisibility(View.VISIBLE);
				}
				// Example: the first reply has arg2 = 2, so the bar reads "你有2个凭证即将过期" and the
				// 3-second hide starts. Later replies take the else branch and hide the bar at
				// once.
				if(isFirst && msg.arg2 > 0){
					overdueRl.setVisibility(View.VISIBLE);
					overdueTv.setText("你有" + msg.arg2 + "个凭证即将过期");
					handlerForNote.sendEmptyMessage(0);
					isFirst = false;
				}else{
					overdueRl.setVisibility(View.GONE);
				}
			} else if (1 == msg.what) {
				// 不做处理
			} else if (2 == msg.what) {
				// 网络错误
				ToastWidget
				.newToast(
						context.getResources()
								.getString(
										R.string.net_error),
						context);
			} else {
				// Unlike NoticeActivity, this branch leaves payList and the adapter unchanged.
				emptyTv.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Declared after the handlers but assigned in the constructor, before any request is sent.
	 */
	private Context context;
}
