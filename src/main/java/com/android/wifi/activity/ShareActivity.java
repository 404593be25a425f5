/*
 * Lets the user edit a prefilled text and post it with a local image to Sina Weibo or Tencent
 * Weibo through ShareSDK, chosen by the "sendType" extra. Platform callbacks are turned into
 * messages on myHandler: failure shows a toast, success may request points through
 * DataUtils.addScore. That request reports back through shareHandler, which shows the final toast.
 * The screen finishes right after starting the share, so these messages arrive after finish() has
 * been called.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.HashMap;

/**
 * @description 分享微博
 */
public class ShareActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {
	private ImageView shareIv;
	/**
	 * 0 selects Sina Weibo and 1 Tencent Weibo; any other value sends nothing, though the share
	 * button still closes the screen.
	 */
	private int sendType;
	private EditText shareEt;
	private String imagePath;
	private String id;
	// 判断是否在分享微博中
	private boolean isInSendingWeibo = false;
	/** 分享后返回处理的handler */
	@SuppressLint("HandlerLeak")
	private Handler shareHandler = new Handler() {
		// Handles the addScore reply: what 0 shows success, what 1 toasts only when arg1 is 106
		// (for example arg1 105 shows nothing), and what 2 shows the network error.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				ToastWidget.newToast(R.string.share_succ,
						ShareActivity.this);
			} else if (1 == msg.what) {
				if (106 == msg.arg1) {
					ToastWidget.newToast("分享成功，不能重复添加积分", ShareActivity.this);
				}
			} else if (2 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.net_error),
						ShareActivity.this);
			}
		};
	};

	/**
	 * Both share listeners post here, so the toast and the score request run on the thread that
	 * created this handler instead of inside the platform callback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				ToastWidget.newToast(R.string.share_fail, ShareActivity.this);
			}
				break;
			case 1: {
				// 只有每日活动和限时微店分享，才增加积分
				// 判断是哪个界面分享的
				if ("activities".equals(getIntent().getStringExtra("type"))) {
					// The intent's "id" goes in the third argument for "activities" and in the
					// fourth for "hotshop"; any other type earns no request at all.
					DataUtils.addScore(
							SharedPreferencesUtils.getSharedPreferences("uid",
									ShareActivity.this), "2", getIntent()
									.getStringExtra("id"), "", shareHandler);
				} else if ("hotshop".equals(getIntent()
						.getStringExtra("type"))) {
					DataUtils.addScore(
							SharedPreferencesUtils.getSharedPreferences("uid",
									ShareActivity.this), "2", "", getIntent()
									.getStringExtra("id"), shareHandler);
					
				}
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Reset on each creation so a new share screen always allows one send.
		isInSendingWeibo = false;
		sendType = getIntent().getIntExtra("sendType", 0);
		imagePath = getIntent().getStringExtra("imagePath");
		id = getIntent().getStringExtra("id");
		initialView();
	}

	public void initialView() {
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(this.getResources().getString(R.string.share_weibo));

		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		Button submitBtn = (Button) findViewById(R.id.btn_header_right);
		submitBtn.setVisibility(View.GONE);
		submitBtn.setBackgroundResource(R.drawable.feiji);
		submitBtn.setOnClickListener(this);

		Button shareBtn = (Button) findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(this);
		shareEt = (EditText) findViewById(R.id.et_share);
		shareEt.setText(getIntent().getStringExtra("text"));
		shareIv = (ImageView) findViewById(R.id.iv_share);
		// The image is decoded from the file path passed in the intent; the same path is later
		// given to the platform as imagePath.
		shareIv.setImageBitmap(BitmapFactory.decodeFile(imagePath));

		TextView phoneTv = (TextView) findViewById(R.id.tv_about_phone);
		if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences(
				"uid", this))) {
			phoneTv.setVisibility(View.GONE);
		} else {
			phoneTv.setVisibility(View.GONE);
			phoneTv.setText("邀请码 U"
					+ SharedPreferencesUtils.getSharedPreferences("phone", this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// An empty text blocks sharing and keeps the screen open so the user can type.
			if (TextUtils.isEmpty(shareEt.getText().toString())) {
				ToastWidget
						.newToast(R.string.please_input_share, ShareActivity.this);
			} else {
				// The flag prevents a second share request from this instance; it is never cleared
				// here.
				if (!isInSendingWeibo) {
					// 开始分享，证明在分享中
					isInSendingWeibo = true;
					// The SDK is initialised right before getting a platform, so getPlatform
					// always follows initSDK in this flow.
					ShareSDK.initSDK(this);
					if (this.sendType == 0) {
						// 新浪微博分享
						SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
						sp.text = shareEt.getText().toString();
						sp.imagePath = imagePath;
						// Platforms are looked up by name string, matching the SinaWeibo and
						// TencentWeibo param classes used.
						Platform weibo = ShareSDK.getPlatform(this,
								"SinaWeibo");
						weibo.setPlatformActionListener(shareListener);

						weibo.share(sp);
					} else if (1 == this.sendType) {
						// 腾讯微博分享
						TencentWeibo.ShareParams tp = new TencentWeibo.ShareParams();
						tp.text = shareEt.getText().toString();
						tp.imagePath = imagePath;
						Platform tWeibo = ShareSDK.getPlatform(this,
								"TencentWeibo");
						tWeibo.setPlatformActionListener(new PlatformActionListener() {
							
							@Override
							public void onError(Platform arg0, int arg1, Throwable arg2) {
								android.os.Message msg = myHandler
										.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);
							}
							
							@Override
							public void onComplete(Platform arg0, int arg1,
									HashMap<String, Object> arg2) {
								android.os.Message msg = myHandler.obtainMessage();
								msg.what = 1;
								myHandler.sendMessage(msg);
							}
							
							@Override
							public void onCancel(Platform arg0, int arg1) {
							}
						});

						tWeibo.share(tp);
					}

				}
				// Runs whether or not a share was started, including when the flag was already set
				// or sendType matched neither platform.
				finish();

			}
			break;
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * These callbacks stay empty. The shares register shareListener or an inline listener instead.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
	}

	/**
	 * Listener for the Sina path; error maps to what 0 and completion to what 1, the same codes
	 * the inline Tencent listener posts, and cancel is ignored.
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			android.os.Message msg = myHandler.obtainMessage();
			msg.what = 0;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// 分享ok
			android.os.Message msg = myHandler.obtainMessage();
			msg.what = 1;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};
}
