/*
 * Lets the user pick a quantity of one offer and place the order. onCreate reads every displayed
 * field from the launching intent, and a giftType of "7" switches the screen to points pricing.
 * showCount recomputes the total after each plus or minus click. The buy button either sends a
 * user without a stored uid to phone verification, or passes uid, item id, giftType, count and the
 * stored wifiId to DataUtils.productProduct. That request's reply lands in handlerForBuy, which on
 * success opens CodeViewActivity with the voucher data and closes this screen.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wifi.model.Pay;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.math.BigDecimal;

/**
 * 限时抢购（giftType 6，按价格）和积分兑换（giftType 7，按积分）：选数量后下单，成功后查看凭证。
 * extras: id, name, price, score, date, giftType（来自 MyFragment）
 */
public class BuyActivity extends Activity implements View.OnClickListener {
	private TextView countTv, totalTv;
	/**
	 * Starts at 1, and the minus button never takes it below 1.
	 */
	private int count = 1;
	/**
	 * True only for giftType "7". It decides points or price in the title, unit label, total and
	 * success toast.
	 */
	private boolean isScore;

	/**
	 * what 0 带回 Pay（凭证 url 和头像），1 为 error_code（arg1）及提示，2 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForBuy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the new screen gets the same id and giftType this one was launched with,
			// plus the url and userPic from the returned Pay. finish() keeps the buy screen out of
			// the back stack.
			if (msg.what == 0) {
				Pay pay = (Pay) msg.obj;
				ToastWidget.newToast(isScore ? "兑换成功！" : "购买成功！", BuyActivity.this);
				Intent intent = new Intent(BuyActivity.this, CodeViewActivity.class);
				intent.putExtra("id", getIntent().getStringExtra("id"));
				intent.putExtra("giftType", getIntent().getStringExtra("giftType"));
				intent.putExtra("url", pay.getUrl());
				intent.putExtra("userPic", pay.getUserPic());
				startActivity(intent);
				finish();
			} else if (1 == msg.what) {
				// Known error codes get fixed messages. Any other code shows the text carried in
				// msg.obj.
				if (105 == msg.arg1) {
					ToastWidget.newToast("积分值不够", BuyActivity.this);
				} else if (107 == msg.arg1) {
					ToastWidget.newToast("来晚一步，抢完了", BuyActivity.this);
				} else if (106 == msg.arg1) {
					ToastWidget.newToast("您已经领取过该商品，不可重复领取~", BuyActivity.this);
				} else if (108 == msg.arg1) {
					ToastWidget.newToast("库存不足，请减少商品数量", BuyActivity.this);
				} else {
					ToastWidget.newToast(msg.obj.toString(), BuyActivity.this);
				}
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error), BuyActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		// Comparing against the literal means a missing extra falls back to price mode.
		isScore = "7".equals(getIntent().getStringExtra("giftType"));
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(isScore ? "积分兑换" : "限时抢购");
		TextView nameTv = (TextView) findViewById(R.id.tv_about_us_contant);
		nameTv.setText(OtherHelper.unicodeToString(getIntent().getStringExtra("name")));
		TextView priceTv = (TextView) findViewById(R.id.tv_about_price);
		priceTv.setText(isScore ? getIntent().getStringExtra("score") + "积分" : "¥" + getIntent().getStringExtra("price"));
		TextView dateTv = (TextView) findViewById(R.id.tv_about_tips);
		dateTv.setText(getIntent().getStringExtra("date"));
		countTv = (TextView) findViewById(R.id.tv_about_us_mail2);
		totalTv = (TextView) findViewById(R.id.tv_about_us_mail3);
		findViewById(R.id.btn_pinzheng).setOnClickListener(this);
		findViewById(R.id.btn_pinzheng2).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
		showCount();
	}

	/**
	 * 数量和合计：价格按元精确相乘，积分按整数相乘
	 */
	private void showCount() {
		countTv.setText(String.valueOf(count));
		if (isScore) {
			// The points total is integer multiplication. For example, a score of "30" with count
			// 3 shows 90积分.
			totalTv.setText("合计：" + Integer.parseInt(getIntent().getStringExtra("score")) * count + "积分");
		} else {
			// BigDecimal keeps decimal prices exact: "9.90" times 3 gives "29.70". toPlainString
			// avoids exponent notation.
			totalTv.setText("合计：¥" + new BigDecimal(getIntent().getStringExtra("price")).multiply(BigDecimal.valueOf(count)).toPlainString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pinzheng:// 减
			if (count > 1) {
				count--;
				showCount();
			}
			break;
		case R.id.btn_pinzheng2:// 加
			count++;
			showCount();
			break;
		case R.id.btn_buy:
			// 未登录先验证手机
			if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid", this))) {
				startActivity(new Intent(this, VerifyPhoneActivity.class));
			} else {
				DataUtils.productProduct(SharedPreferencesUtils.getSharedPreferences("uid", this), getIntent().getStringExtra("id"),
						getIntent().getStringExtra("giftType"), count, SharedPreferencesUtils.getSharedPreferences("wifiId", this), handlerForBuy);
			}
			break;
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}
}
