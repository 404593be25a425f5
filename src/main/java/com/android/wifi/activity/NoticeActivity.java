/*
 * Shows the user's notices as a paged, pull-to-refresh list. onCreate measures the screen width
 * for the adapter and builds the views. Each onResume resets to page 1 and reloads, so the list is
 * fetched again whenever the activity comes to the front. Replies reach mHandlerForNoticeList,
 * which appends pages. Reaching the last item loads the next page while pages remain, and tapping
 * a row opens NoticeDetailActivity with the notice id and content.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wifi.adapter.NoticeListAdapter;
import com.android.wifi.model.Notice;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

/**
 * 我的通知页面
 */
public class NoticeActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView noticeLv;
	//我的通知列表
	private NoticeListAdapter noticeListAdapter;
	//设备的宽度
	private int width;
	private TextView emptyTv;
	private int page = 1;
	private int totalPage = 0;
	private LinkedList<Notice> noticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		noticeList = new LinkedList<Notice>();
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);       
        // Measured before initialView because the adapter constructor takes this width.
        width = dm.widthPixels;
		initialView();
	}


	@Override
	protected void onResume() {
		// onResume runs after onCreate and after every return to this screen. Clearing first keeps
		// a reload from duplicating rows already shown.
		page = 1;
		noticeList.clear();
		noticeListAdapter.notifyDataSetChanged();
		initialData();
		super.onResume();
	}

	/**
	 * 与网络交互获取数据
	 */
	private void initialData(){
		// Sends the current page; its only caller is onResume, where page has just been set to 1.
		DataUtils.noticeList(page, SharedPreferencesUtils.getSharedPreferences("uid", this), mHandlerForNoticeList);
	}

	/**
	 * 初始化布局
	 */
	public void initialView()
	{
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		Button rightBtn = (Button) findViewById(R.id.btn_header_right);
		rightBtn.setVisibility(View.GONE);

		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.notice));

		emptyTv = (TextView) findViewById(R.id.tv_empty);
		
		noticeLv = (PullToRefreshListView) findViewById(R.id.lv_notice_list);
		noticeListAdapter = new NoticeListAdapter(this, width);
		noticeLv.setAdapter(noticeListAdapter);
		noticeLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				noticeList.clear();
				noticeListAdapter.notifyDataSetChanged();
				//与网络交互获取数据
				DataUtils.noticeList(page, SharedPreferencesUtils.getSharedPreferences("uid", NoticeActivity.this), mHandlerForNoticeList);
			}
		});
		noticeLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// For example, with totalPage 2, only one more request (page 2) is sent; later
				// scrolls to the end do nothing.
				if (page < totalPage) {
					page++;
					DataUtils.noticeList(page, SharedPreferencesUtils.getSharedPreferences("uid", NoticeActivity.this), mHandlerForNoticeList);
				}
			}
		});

		noticeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
				// Subtracts one for the pull-to-refresh header row so position 1 maps to the first
				// notice.
				i.putExtra("id",noticeList.get(position - 1).getId());
				i.putExtra("content",noticeList.get(position - 1).getContent());
				startActivity(i);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 通知列表
	@SuppressLint("HandlerLeak")
	private Handler mHandlerForNoticeList = new Handler() {
		public void handleMessage(Message msg) {
			noticeLv.onRefreshComplete();
			// Same reply codes as the list pages: 0 means success with obj as the page list and
			// arg1 as total pages, 1 is ignored, 2 is a network error.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				LinkedList<Notice> noticeTempList = (LinkedList<Notice>) msg.obj;
				totalPage = msg.arg1;
				// 将取到的此页数据追加到底
				noticeList.addAll(noticeTempList);
				if (noticeList.size() > 0) {
					noticeListAdapter.setData(noticeList);
					noticeListAdapter.notifyDataSetChanged();
					emptyTv.setVisibility(View.GONE);
				} else {
					emptyTv.setVisibility(View.VISIBLE);
				}
			} else if (1 == msg.what) {
				// 不做处理
			} else if (2 == msg.what) {
				// 网络错误
				ToastWidget
				.newToast(
						getResources()
								.getString(
										R.string.net_error),
										NoticeActivity.this);
			} else {
				// Unknown codes empty the list and show the empty text, unlike code 1, which
				// leaves the list as it is.
				noticeList.clear();
				noticeListAdapter.setData(noticeList);
				noticeListAdapter.notifyDataSetChanged();
				emptyTv.setVisibility(View.VISIBLE);
			}
		}
	};
}
