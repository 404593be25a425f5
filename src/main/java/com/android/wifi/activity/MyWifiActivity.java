/*
 * Shows the user's account page and lets them change their avatar, sign in for points and open the
 * voucher, favourites, registration, settings and notice screens. On every resume, a stored "uid"
 * preference decides whether the logged-in layout or the login prompt is shown. A score request is
 * also sent on every resume, and its result updates the score, avatar and sign-in button. A new
 * avatar comes from the camera or the album, returns through onActivityResult, is cropped and then
 * uploaded. The upload result reaches handlerForUpload, which then binds the photo URL to the
 * user. Requests report back through Handlers whose msg.what is 0 for success, 1 for a server-side
 * refusal and 2 for a network error.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Tips;
import com.android.wifi.model.User;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.utils.WifiConnect;
import com.android.wifi.widget.CustomDialog;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.io.File;

/**
 * 我的界面
 */
public class MyWifiActivity extends Activity implements View.OnClickListener {
	/**
	 * 用户签到
	 */
	private RelativeLayout jifenRl;
	/**
	 * 用户签到text
	 */
	private TextView jifenBtn;
	/**
	 * 登录
	 */
	private TextView titles1Tv;
	/**
	 * 注册
	 */
	private TextView titles2Tv;
	/**
	 * 积分
	 */
	private TextView jifenTv;
	/**
	 * 头像
	 */
	private ImageView picIv;
	/**
	 * 积分怎么获得
	 */
	private RelativeLayout jifenzenmeRl;
	/**
	 * 未登陆时
	 */
	private RelativeLayout titlesRl;
	/**
	 * Part of the logged-out prompt group; onResume toggles it together with titlesRl, titles1Tv
	 * and titles2Tv.
	 */
	private ImageView titlesIv;
	/**
	 * 登陆后
	 */
	private RelativeLayout myinfoRl;
	/**
	 * Shown only when a uid is stored, alongside myinfoRl.
	 */
	private RelativeLayout mywifiSl;
	/**
	 * 邀请引导
	 */
	private RelativeLayout yindaoRl;
	/**
	 * Screen width in pixels, read once in onCreate and used to size the picture dialogs.
	 */
	private int width;

	/**
	 * 用来存放从手机上下载图片和从手机裁剪图片
	 */
	private String imageFilePath;
	/**
	 * Current avatar bitmap; when it is non-null, tapping the picture offers deletion instead of a
	 * source choice. It is set from a finished crop and cleared when an upload fails or the user
	 * deletes it.
	 */
	private Bitmap toShowBitmap;
	/**
	 * Loads the avatar URL into picIv; its cache is flushed in onPause and closed in onDestroy.
	 */
	private ImageFetcher imageFetcher;
	/**
	 * Notice button in the header; onResume hides it when logged out and wires it to onClick when
	 * logged in.
	 */
	private Button noticeBtn;
	private ImageView noticeIv, giftIv;
	/**
	 * Used only to pick the first scanned network before the registration screen opens.
	 */
	private WifiConnect wifiConnect;
	private WifiManager wifiManager;
	/**
	 * Opened when a crop result arrives and dismissed by handlerForUpload whatever the outcome.
	 */
	private ProgressDialog progressDialog;
	/**
	 * 照片上传之后服务器端的url
	 */
	private String photoUrl;
	/**
	 * Carries the chosen scan result across to RegWiFiActivity.
	 */
	private WifiApplication wifiApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wifi);
		// fetch image
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "thumbs");
		// The memory cache is capped at a quarter of the app's memory, as the 0.25 percent value
		// requests.
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);

		// Screen metrics are read here once; the dialogs later use width minus 10 as their own
		// width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		wifiApplication = (WifiApplication) this.getApplication();

		// The view fields must be bound here because onResume, which follows onCreate,
		// dereferences them.
		initialView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (imageFetcher != null) {
			imageFetcher.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFetcher != null) {
			imageFetcher.closeCache();
		}

	}

	@Override
	protected void onResume() {
		// The score and avatar are requested on every resume, before the login check. Coming back
		// from login or settings therefore refreshes them.
		initialData();
		/**
		 * 根据uid判断是否登陆
		 * 
		 */
		if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences(
				"uid", this))) {
			// No stored uid means the user is logged out, so the profile area is hidden and the
			// login prompt shown.
			myinfoRl.setVisibility(View.GONE);
			mywifiSl.setVisibility(View.GONE);
			titlesRl.setVisibility(View.VISIBLE);
			titlesIv.setVisibility(View.VISIBLE);
			titles1Tv.setVisibility(View.VISIBLE);
			titles2Tv.setVisibility(View.VISIBLE);

			noticeBtn.setVisibility(View.GONE);
		} else {
			// A stored uid means the user is logged in, so the profile area and the notice button
			// are shown.
			myinfoRl.setVisibility(View.VISIBLE);
			mywifiSl.setVisibility(View.VISIBLE);
			titlesRl.setVisibility(View.GONE);
			titlesIv.setVisibility(View.GONE);
			titles1Tv.setVisibility(View.GONE);
			titles2Tv.setVisibility(View.GONE);

			noticeBtn.setVisibility(View.VISIBLE);
			noticeBtn.setBackgroundResource(R.drawable.mywifi_notice);
			noticeBtn.setOnClickListener(this);
		}
		// The invite guide appears once for a logged-in user. When "isFirst2" is empty the overlay
		// is shown and "1" is stored, so later resumes skip it.
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences(
				"uid", this))) {
			if (TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences(
					"isFirst2", this))) {
				yindaoRl.setVisibility(View.VISIBLE);
				yindaoRl.setOnClickListener(this);
				SharedPreferencesUtils.setSharedPreferences("isFirst2", "1",
						this);
			}
		}
		super.onResume();
	}

	/**
	 * 初始控件
	 */
	public void initialView() {
		/**
		 * 为每个控件赋值
		 */
		TextView tv_header_title = (TextView) this
				.findViewById(R.id.tv_header_title);
		tv_header_title.setText(getResources().getString(R.string.my_wifi));
		Button btn_header_left = (Button) this
				.findViewById(R.id.btn_header_left);
		btn_header_left.setVisibility(View.VISIBLE);
		btn_header_left.setOnClickListener(this);
		Button btn_header_right = (Button) this
				.findViewById(R.id.btn_header_right);
		btn_header_right.setVisibility(View.VISIBLE);
		btn_header_right.setBackgroundResource(R.drawable.icon_set);
		btn_header_right.setOnClickListener(this);
		// The header's second right button; its visibility and click listener depend on login
		// state and are set in onResume.
		noticeBtn = (Button) this.findViewById(R.id.btn_header_right2);
		jifenTv = (TextView) this.findViewById(R.id.tv_jifen);
		picIv = (ImageView) this.findViewById(R.id.iv_pic);
		picIv.setOnClickListener(this);
		// No click listener is set here; mHandlerForMyInfo attaches one only when the user has not
		// signed in today.
		jifenRl = (RelativeLayout) this.findViewById(R.id.rl_jifen);
		jifenBtn = (TextView) this.findViewById(R.id.btn_jifen);
		jifenzenmeRl = (RelativeLayout) this.findViewById(R.id.rl_jifenzenme);
		jifenzenmeRl.setOnClickListener(this);
		RelativeLayout mianfeiLl = (RelativeLayout) this
				.findViewById(R.id.rl_mywifi_mianfei);
		mianfeiLl.setOnClickListener(this);
		RelativeLayout xianshiLl = (RelativeLayout) this
				.findViewById(R.id.rl_mywifi_xianshi);
		xianshiLl.setOnClickListener(this);
		RelativeLayout jifenLl = (RelativeLayout) this
				.findViewById(R.id.rl_mywifi_jifen);
		jifenLl.setOnClickListener(this);
		RelativeLayout collectionLl = (RelativeLayout) this
				.findViewById(R.id.rl_mywifi_collection);
		collectionLl.setOnClickListener(this);
		RelativeLayout regLl = (RelativeLayout) this
				.findViewById(R.id.rl_mywifi_reg);
		regLl.setOnClickListener(this);
		// 未登陆时候
		titlesRl = (RelativeLayout) this
				.findViewById(R.id.rl_pager_titles_btn);
		Button titlesBtn = (Button) this.findViewById(R.id.btn_pager_titles);
		titlesBtn.setOnClickListener(this);

		// 登陆后
		myinfoRl = (RelativeLayout) this.findViewById(R.id.rl_myinfo);

		mywifiSl = (RelativeLayout) this.findViewById(R.id.sl_mywifi);
		titlesIv = (ImageView) this.findViewById(R.id.iv_pager_titles_btn);
		titles1Tv = (TextView) this.findViewById(R.id.tv_pager_titles_btn1);
		titles2Tv = (TextView) this.findViewById(R.id.tv_pager_titles_btn2);
		// The guide overlay gets its click listener in onResume, and only when it is shown.
		yindaoRl = (RelativeLayout) this.findViewById(R.id.rl_yindao);

	}

	/**
	 * 访问数据
	 */

	private void initialData() {
		// The result arrives on mHandlerForMyInfo, with a User object in msg.obj when what is 0.
		DataUtils.getMemberScore(SharedPreferencesUtils.getSharedPreferences(
				"uid", this), mHandlerForMyInfo);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 跳转到登陆注册页
		case R.id.btn_pager_titles:
			intent = new Intent(MyWifiActivity.this, VerifyPhoneActivity.class);
			startActivity(intent);
			break;

		// With an avatar present the dialog offers deletion; otherwise it offers camera or album.
		case R.id.iv_pic:
			if (toShowBitmap != null) {
				showSelectDialog(true);
			} else {
				showSelectDialog(false);
			}
			break;
		// jifen
		case R.id.rl_jifen:
			// The sign-in result is handled by mHandlerForUserSign.
			DataUtils.userSign(SharedPreferencesUtils.getSharedPreferences(
					"uid", this), mHandlerForUserSign);
			break;

		// 怎么赚取积分

		case R.id.rl_jifenzenme:
			intent = new Intent(MyWifiActivity.this, ScoreHelpActivity.class);
			startActivity(intent);
			break;
		// 我的免费
		case R.id.rl_mywifi_mianfei:
			intent = new Intent(MyWifiActivity.this, MyWifiListActivity.class);
			// The giftType code selects the tab titles in MyWifiListActivity: "5" free items, "6"
			// timed sales, "7" points exchange.
			intent.putExtra("giftType", "5");
			startActivity(intent);
			break;
		// 我的限时
		case R.id.rl_mywifi_xianshi:
			intent = new Intent(MyWifiActivity.this, MyWifiListActivity.class);
			intent.putExtra("giftType", "6");
			startActivity(intent);
			break;
		// 我的积分
		case R.id.rl_mywifi_jifen:
			intent = new Intent(MyWifiActivity.this, MyWifiListActivity.class);
			intent.putExtra("giftType", "7");
			startActivity(intent);
			break;
		// 我的收藏
		case R.id.rl_mywifi_collection:
			intent = new Intent(MyWifiActivity.this, CollectionActivity.class);
			startActivity(intent);
			break;
		// 我的注册
		case R.id.rl_mywifi_reg:
			intent = new Intent(MyWifiActivity.this, RegWiFiActivity.class);
			// The first scan result is stored on the application object before the start, so the
			// registration screen can read it.
			wifiApplication.scanResult = wifiConnect.getFirstWifi();
			startActivity(intent);
			break;
		// Tapping the guide overlay only hides it; "isFirst2" was already stored when it was
		// shown.
		case R.id.rl_yindao:
			yindaoRl.setVisibility(View.GONE);
			break;
		case R.id.btn_header_left:
			MyWifiActivity.this.finish();
			break;
		case R.id.btn_header_right: {
			intent = new Intent(MyWifiActivity.this, SettingActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_header_right2:
			intent = new Intent(MyWifiActivity.this, NoticeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回结果判读
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 100: 拍照, 200: 相册, 300: 裁剪完成
		if (100 == requestCode && RESULT_OK == resultCode) {
			// 相机的裁剪结果：不再读上次相册选图的路径
			imageFilePath = "";
			// The camera branch crops image.jpg onto itself with 102, 102 and request code 300, so
			// the cropped result returns through the 300 branch.
			File imageFile = new File(Environment.getExternalStorageDirectory()
					+ "/wifi/image.jpg");
			OtherHelper.cropImageUri2(this, Uri.fromFile(imageFile),
					Uri.fromFile(imageFile), 102, 102, 300);
		} else if (200 == requestCode && RESULT_OK == resultCode) {
			// An empty path means the picked item could not be used, so a format toast is shown
			// and no crop starts.
			imageFilePath = OtherHelper.callSystemPhotos(intent,
					MyWifiActivity.this);
			if (TextUtils.isEmpty(imageFilePath)) {
				ToastWidget.newToast(
						getResources().getString(R.string.photo_format), this);
			} else {
				// The album image is cropped into image2.jpg, leaving the picked file untouched.
				// The path kept in imageFilePath tells the 300 branch which file to read.
				File imageFile = new File(Environment.getExternalStorageDirectory()
						+ "/wifi/image2.jpg");
				OtherHelper.cropImageUri2(this,
						Uri.fromFile(new File(imageFilePath)),
						Uri.fromFile(imageFile), 102, 102, 300);
			}
		} else if (300 == requestCode && RESULT_OK == resultCode) {
			// The dialog is indeterminate and cancelable; handlerForUpload dismisses it.
			progressDialog = ProgressDialog.show(this, "", "", true, true);
			// imageFilePath is set only by the album branch. It is cleared after use, and by the
			// camera branch, so a camera crop does not read a stale image2.jpg.
			if (!TextUtils.isEmpty(imageFilePath)) {
				toShowBitmap = OtherHelper.getRoundedCornerBitmap(OtherHelper
						.showImageFromSystem(Environment
								.getExternalStorageDirectory()
								+ "/wifi/image2.jpg", toShowBitmap));
				imageFilePath = "";
			} else {
				// The camera path leaves imageFilePath empty, so null is passed as the file path
				// here.
				toShowBitmap = OtherHelper.getRoundedCornerBitmap(OtherHelper
						.showImageFromSystem(null, toShowBitmap));
			}

			// The rounded bitmap is uploaded, and the outcome goes to handlerForUpload.
			DataUtils.faceUpload(toShowBitmap, handlerForUpload, this);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerForUpload = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, so it closes on success, on refusal and on
			// network failure alike.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success msg.obj holds the uploaded photo's URL. The bitmap is shown only now, and
			// the URL is then sent to updateFace with the stored uid.
			if (msg.what == 0) {
				photoUrl = (String) msg.obj;
				picIv.setImageBitmap(toShowBitmap);
				DataUtils.updateFace(SharedPreferencesUtils.getSharedPreferences("uid", MyWifiActivity.this), photoUrl, handlerForUpdate);
			} else if (1 == msg.what) {
				// A failed upload drops the bitmap, so the next tap on the picture offers a source
				// choice rather than deletion.
				toShowBitmap = null;
			} else if (2 == msg.what) {// 网络链接失败或者是请求超时
				ToastWidget
						.newToast(getResources().getString(R.string.net_error),
								MyWifiActivity.this);
				toShowBitmap = null;
			}
		};
	};

	/**
	 * 选择拍照或相册Dialog,true删除头像
	 */
	private void showSelectDialog(boolean isDelete) {
		// Both dialogs share the same layout code. For example, a 720-pixel-wide screen gives a
		// 710-pixel window placed 5 pixels from the left, leaving 5 pixels on each side.
		if (isDelete) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setMessage(
							getResources().getString(R.string.delete_pic))
					.setPositiveButton(getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The bitmap is recycled before the reference is dropped. The
									// image view is then cleared so it no longer draws the
									// recycled bitmap.
									toShowBitmap.recycle();
									toShowBitmap = null;
									photoUrl = null;
									picIv.setImageBitmap(null);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			Dialog dialog = customBuilder.create();
			dialog.show();
			Window dialogWindow = dialog.getWindow();

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp.x = 5; // 新位置X坐标
			lp.width = width - 10; // 宽度
			dialogWindow.setAttributes(lp);
		} else {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setMessage(
							getResources().getString(R.string.select_pic))
					.setPositiveButton(
							getResources().getString(
									R.string.select_pic_camera),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The camera result comes back through the 100 branch of
									// onActivityResult.
									OtherHelper
											.callSystemCamera(MyWifiActivity.this);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.select_pic_photo),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									// Request code 200 matches the album branch of
									// onActivityResult.
									startActivityForResult(intent, 200);
								}
							});
			Dialog dialog = customBuilder.create();
			dialog.show();
			Window dialogWindow = dialog.getWindow();

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp.x = 5; // 新位置X坐标
			lp.width = width - 10; // 宽度
			dialogWindow.setAttributes(lp);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerForUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

			} else if (1 == msg.what) {// 服务成功，逻辑失败
			} else if (2 == msg.what) {// 网络链接失败或者是请求超时
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandlerForNoticeList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Tips tips = (Tips) msg.obj;
				int giftNum = Integer.parseInt(tips.getGift_num());
				int noticeNum = Integer.parseInt(tips.getNotice_num());
				if (noticeNum > 0) {
					noticeIv.setVisibility(View.VISIBLE);
				} else {
					noticeIv.setVisibility(View.INVISIBLE);
				}
				if (giftNum > 0) {
					giftIv.setVisibility(View.VISIBLE);
				} else {
					giftIv.setVisibility(View.INVISIBLE);
				}
			} else if (1 == msg.what) {// 服务成功，逻辑失败
			} else if (2 == msg.what) {// 网络链接失败或者是请求超时
				ToastWidget
						.newToast(getResources().getString(R.string.net_error),
								MyWifiActivity.this);
			}
		};
	};
	/**
	 * 我的界面访问handler
	 */
	private Handler mHandlerForMyInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A missing avatar URL falls back to a default picture by the stored "gender": "0"
				// gives the boy image, "1" the girl image. Any other value leaves the view as it
				// is.
				User user = (User) msg.obj;
				jifenTv.setText(String.valueOf(user.getScore()));
				if (!TextUtils.isEmpty(user.getPic())) {
					imageFetcher.loadImage(user.getPic(), picIv, null, true);
					
				} else {
					if ("0".equals(SharedPreferencesUtils.getSharedPreferences(
							"gender", MyWifiActivity.this))) {
						picIv.setBackgroundResource(R.drawable.morenboy);
					} else if ("1".equals(SharedPreferencesUtils
							.getSharedPreferences("gender", MyWifiActivity.this))) {
						picIv.setBackgroundResource(R.drawable.morengirl);
					}

				}
				// An isSign of 0 means the user has not signed today, so the button is green,
				// clickable and wired to onClick. Any other value greys it out and disables
				// clicks.
				if (user.getIsSign() == 0) {
					jifenRl.setBackgroundResource(R.drawable.anniulv);
					jifenBtn.setText("签到＋1");
					jifenRl.setClickable(true);
					jifenRl.setOnClickListener(MyWifiActivity.this);
				} else {
					jifenRl.setBackgroundResource(R.drawable.anniuhui);
					jifenBtn.setText("今日已签");
					jifenRl.setClickable(false);
				}

			} else if (1 == msg.what) {// 服务成功，逻辑失败
			} else if (2 == msg.what) {// 网络链接失败或者是请求超时
				ToastWidget
						.newToast(getResources().getString(R.string.net_error),
								MyWifiActivity.this);
			}
		};
	};

	private Handler mHandlerForUserSign = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success puts the button into the same signed-today state that mHandlerForMyInfo sets
			// for a nonzero isSign. The score text is not changed here; it refreshes on the next
			// resume.
			if (msg.what == 0) {
				jifenRl.setBackgroundResource(R.drawable.anniuhui);
				jifenBtn.setText("今日已签");
				jifenRl.setClickable(false);
			} else if (1 == msg.what) {// 服务成功，逻辑失败
			} else if (2 == msg.what) {// 网络链接失败或者是请求超时
				ToastWidget
						.newToast(getResources().getString(R.string.net_error),
								MyWifiActivity.this);
			}
		};
	};
}
