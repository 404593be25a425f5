/*
 * Shows one notice's text from the Intent extra "content" and reports it as read by sending the
 * "id" extra and the stored uid to DataUtils.noticeRead. The reply handler only reacts to code 2,
 * with a network-error toast; success and other codes change nothing.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

/**
 * 我的通知具体页面
 */
public class NoticeDetailActivity extends Activity implements View.OnClickListener {
	
	private TextView detailTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		// initialView must come first because initialData writes into detailTv.
		initialView();
		initialData();
	}

	/**
	 * 显示通知内容并标记为已读
	 */
	private void initialData(){
		// The text comes from the list screen in the Intent; no network fetch is made for the
		// content.
		detailTv.setText(this.getIntent().getStringExtra("content"));
		DataUtils.noticeRead(getIntent().getStringExtra("id"),
				SharedPreferencesUtils.getSharedPreferences("uid", this),
				mHandlerForNoticeRead);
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
		
		detailTv = (TextView) findViewById(R.id.tv_notice_detail);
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

	/**
	 * handler 异步处理，更新界面
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandlerForNoticeRead = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success needs no screen update; the text is already shown.
			if (msg.what == 0) {
				 
			} else if (1 == msg.what) {
				// 不做处理
			} else if (2 == msg.what) {
				// 网络错误
				ToastWidget
						.newToast(
								getResources()
										.getString(
												R.string.net_error),
								NoticeDetailActivity.this);
			}
		};
	};

}
