/*
 * Lets the user confirm a phone number with a verification code and log in with a chosen gender.
 * The get-code button validates the number, starts a 60-second countdown that locks the button,
 * and asks DataUtils for a code. The start button validates the number, the code and the gender,
 * then calls DataUtils.userLogin1, whose result arrives on handlerForUserLogin. On success that
 * handler stores uid, phone and gender in shared preferences and in a private file, then calls
 * memberChannel, whose reply on jpushHandler saves the alias. A Baidu LocationClient is configured
 * in onCreate, and its listener fills the province, city and district fields.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.wifi.model.User;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;

/**
 * 验证手机
 * 
 */
public class VerifyPhoneActivity extends Activity implements OnClickListener {

	/**
	 * Screen width in pixels, read once in onCreate.
	 */
	private int width;

	private EditText verCodeEt;
	private EditText phoneEt;
	private RadioButton menRb;
	private RadioButton womanRb;

	private Button verifyBtn;
	private TimeCount timeCount;
	private String phone2;

	private LocationClient mLocationClient;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Set only by MyLocationListener after an accepted fix, so it and the next three fields stay
	 * null until then.
	 */
	private String provinceStr;
	private String cityStr;
	private String districtStr;
	/**
	 * Province, city and district joined with commas, in that order.
	 */
	private String addStr;

	@SuppressLint("HandlerLeak")
	private Handler jpushHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SharedPreferencesUtils.setSharedPreferences("alias",
						(String) msg.obj, VerifyPhoneActivity.this);// 保存用户信息
				break;
			case 1:
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		// 60000 ms in total with a 1000 ms tick, so the button counts down about 60 steps before
		// onFinish restores it.
		timeCount = new TimeCount(60000, 1000);

		initialView();

		// Built on the application context so the client does not hold a reference to this
		// Activity.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		// With a 5000 ms span the client keeps requesting fixes until the listener calls stop
		// after a result it accepts.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onPause() {
		// Stops location requests whenever the screen leaves the foreground.
		mLocationClient.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 关闭页面时停止倒计时
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * initialView 初始化控件
	 * 
	 * @return void
	 */
	public void initialView() {

		// Header title; the left header button becomes a close icon that finishes the Activity
		// through onClick.
		TextView tv = (TextView) findViewById(R.id.tv_header_title);
		tv.setText(getResources().getString(R.string.verify_phone));

		Button btn = (Button) findViewById(R.id.btn_header_left);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.icon_close);
		btn.setOnClickListener(this);

		verifyBtn = (Button) findViewById(R.id.btn_verify_phone_get_verification_code);
		verifyBtn.setOnClickListener(this);

		Button btn2 = (Button) findViewById(R.id.btn_verify_phone_start);
		btn2.setOnClickListener(this);

		verCodeEt = (EditText) findViewById(R.id.et_verify_phone_code);
		phoneEt = (EditText) findViewById(R.id.et_verify_phone);

		// Both radio buttons are looked up before the group listener is attached, because
		// radiogpchange reads their ids.
		menRb = (RadioButton) findViewById(R.id.btn_verify_phone_men);
		womanRb = (RadioButton) findViewById(R.id.btn_verify_phone_women);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_verify_phone_genderGroup);
		rg.setOnCheckedChangeListener(radiogpchange);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_left:
			finish();
			break;
		case R.id.btn_verify_phone_get_verification_code:
			// A number is accepted only if it is exactly 11 characters long and starts with 13, 15
			// or 18. For example, "13812345678" passes, while "14712345678" and "1381234567" get
			// the error toast. The characters are not checked to be digits.
			String phone = phoneEt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastWidget.newToast(getResources().getString(
						R.string.phone_empty), VerifyPhoneActivity.this);
			} else if (!(phone.length() == 11
					&& (phone.startsWith("13") | phone.startsWith("15") | phone
							.startsWith("18")))) {
				ToastWidget.newToast(getResources().getString(
						R.string.phone_error), VerifyPhoneActivity.this);
			} else {
				// The countdown starts before the request is sent, so the button stays locked for
				// 60 seconds even if the request fails; the outcome is reported through
				// handlerForUserVercode.
				timeCount.start();
				DataUtils.userVercode(phone, handlerForUserVercode);
			}
			break;
		case R.id.btn_verify_phone_start:
			// Applies the same phone rule as the get-code branch, then requires a non-empty code,
			// then a gender; the checks run in that order, so only the first problem is reported.
			String phone2 = phoneEt.getText().toString();
			String verCode = verCodeEt.getText().toString();
			if (TextUtils.isEmpty(phone2)) {
				ToastWidget.newToast(getResources().getString(
						R.string.phone_empty), VerifyPhoneActivity.this);
			} else if (!(phone2.length() == 11
					&& (phone2.startsWith("13") | phone2.startsWith("15") | phone2
							.startsWith("18")))) {
				ToastWidget.newToast(getResources().getString(
						R.string.phone_error), VerifyPhoneActivity.this);
			} else if (TextUtils.isEmpty(verCode)) {
				ToastWidget.newToast(getResources().getString(
						R.string.vercode_empty), VerifyPhoneActivity.this);
			} else {
				// Gender is sent as "0" for men and "1" for women; with neither checked, no
				// request is made and a toast asks for a choice.
				if (menRb.isChecked()) {
					String sex0 = "0";
					DataUtils.userLogin1(phone2, verCode, sex0, "W320115",
							handlerForUserLogin);
				} else if (womanRb.isChecked()) {
					String sex1 = "1";
					DataUtils.userLogin1(phone2, verCode, sex1, "W320115",
							handlerForUserLogin);
				} else {
					ToastWidget.newToast(getResources().getString(
							R.string.vercode_sex), VerifyPhoneActivity.this);
				}
			}
			break;

		default:
			break;
		}

	}

	/** 验证码发送状态 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForUserVercode = new Handler() {

		// what 0 means the code was sent, 1 that sending failed and 2 a network error; any other
		// value shows nothing.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastWidget.newToast(
						getResources().getString(R.string.vercode_success),
						VerifyPhoneActivity.this);
			} else if (1 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.vercode_failure),
						VerifyPhoneActivity.this);
			} else if (2 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.net_error),
						VerifyPhoneActivity.this);
			}
		}

	};

	/** 验证码发送状态 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForUserVercode2 = new Handler() {

		// Uses the same 0/1/2 scheme as handlerForUserVercode but shows different messages.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastWidget.newToast(
						getResources().getString(R.string.vercode_code2),
						VerifyPhoneActivity.this);
			} else if (1 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.vercode_failure2),
						VerifyPhoneActivity.this);
			} else if (2 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.net_error),
						VerifyPhoneActivity.this);
			}
		}

	};

	/**
	 * Handles the userLogin1 result: what 0 carries a User in msg.obj, 1 an error text and 2 a
	 * network failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForUserLogin = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				User user = (User) msg.obj;
				SharedPreferencesUtils.setSharedPreferences("uid",
						user.getUid(), VerifyPhoneActivity.this);// 保存用户信息
				SharedPreferencesUtils.setSharedPreferences("phone",
						user.getPhone(), VerifyPhoneActivity.this);// 保存用户信息
				SharedPreferencesUtils.setSharedPreferences("gender",
						user.getGender(), VerifyPhoneActivity.this);// 保存用户信息

				// Builds the three lines "uid=…", "phone=…" and "gender=…" and writes them to
				// wifi_per_info.txt in internal storage through OtherHelper.
				StringBuffer sb = new StringBuffer();
				sb.append("uid=").append(user.getUid()).append("\n");
				sb.append("phone=").append(user.getPhone()).append("\n");
				sb.append("gender=").append(user.getGender());
				File fileForWifi = new File(getFilesDir(), "wifi_per_info.txt");
				OtherHelper.writeFileForPerInfo(sb.toString(), fileForWifi);

				// Reads uid and gender back from the preferences saved just above, so this call
				// must come after those saves; the three "0" arguments are passed as they are.
				DataUtils.memberChannel(
						SharedPreferencesUtils.getSharedPreferences("uid",
								VerifyPhoneActivity.this),
						SharedPreferencesUtils.getSharedPreferences("gender",
								VerifyPhoneActivity.this), "0", "0", "0",
						jpushHandler);

				// 注册成功奖励
				if (1 == user.getIsFirst()) {
					// Shown only when getIsFirst returns 1.
					ToastWidget.newToast("验证成功，奖励5个积分 (^o^)",
							VerifyPhoneActivity.this);
				}
				// The Activity closes right after memberChannel is started, so jpushHandler may
				// run after finish.
				finish();
			} else if (1 == msg.what) {
				// A non-empty server message is shown as it is; an empty one falls back to the
				// generic login_failure text.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					ToastWidget.newToast(msg.obj.toString(),
							VerifyPhoneActivity.this);
				} else {
					ToastWidget.newToast(
							getResources()
									.getString(R.string.login_failure),
							VerifyPhoneActivity.this);
				}
			} else if (2 == msg.what) {
				ToastWidget.newToast(
						getResources().getString(R.string.net_error),
						VerifyPhoneActivity.this);
			}
		}
	};

	/**
	 * Recolours the labels: the chosen one turns green for men or red for women, and the other
	 * turns white.
	 */
	private RadioGroup.OnCheckedChangeListener radiogpchange = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == menRb.getId()) {
				menRb.setTextColor(getResources().getColor(R.color.green));
				womanRb.setTextColor(getResources().getColor(R.color.white));
			} else if (checkedId == womanRb.getId()) {
				menRb.setTextColor(getResources().getColor(R.color.white));
				womanRb.setTextColor(getResources().getColor(R.color.red));
			}
		}
	};

	/**
	 * While running it locks verifyBtn and shows the remaining whole seconds; when finished it
	 * unlocks the button and restores the get_code text.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			verifyBtn.setClickable(true);
			verifyBtn.setText(getResources().getString(R.string.get_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			verifyBtn.setClickable(false);
			// Integer division truncates, so 59400 ms left shows "请等待59秒".
			verifyBtn.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}

	public class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			// Accepts a result only when it is non-null and its loc type is 161.
			if (location != null && 61 != location.getLocType()
					&& 161 == location.getLocType()){
				provinceStr = location.getProvince();
				cityStr = location.getCity();
				districtStr = location.getDistrict();

				// For the four municipalities listed, the city becomes "市辖区"; for example,
				// province "上海市" with district "徐汇区" gives "上海市,市辖区,徐汇区".
				if ("北京市".equals(provinceStr) || "上海市".equals(provinceStr)
						|| "天津市".equals(provinceStr)|| "重庆市".equals(provinceStr)) {
					cityStr = "市辖区";
				}

				addStr = provinceStr + "," + cityStr + "," + districtStr;
				// Stops the client after the first accepted fix, so later fixes do not overwrite
				// these fields.
				mLocationClient.stop();

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
