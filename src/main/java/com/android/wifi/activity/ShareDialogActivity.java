/*
 * Offers a share chooser over a generated QR-code image and a trimmed text message. onCreate
 * renders the QR bitmap, saves it to external storage and builds the share text before the buttons
 * are wired. Each button hands the image path or text to ShareUtils.share with a numeric channel
 * code, and several calls also pass myHandler. myHandler then reports failure, opens
 * ShareActivity, closes the screen, or runs a WeChat or Moments share through ShareSDK. A
 * successful WeChat share awards a score through DataUtils.addScore, keyed by the "type" and "id"
 * extras.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.wifi.utils.Constants;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.ShareUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.google.zxing.WriterException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ShareDialogActivity extends Activity implements View.OnClickListener {

	private RelativeLayout bgRl;
	private Button btnSina, btnTencent, btnMessage, btnWechat, btnFriend, btnMail;
	/**
	 * Stays null if QR generation throws WriterException, so the image-based channels then receive
	 * no path.
	 */
	private String imagePath;
	/**
	 * Share text built once in onCreate from a type-specific heading, the trimmed "shareContent"
	 * extra and a download footer.
	 */
	private String content;
	/**
	 * WeChat API handle registered in onCreate and passed to ShareUtils only for the WeChat and
	 * friend buttons.
	 */
	private IWXAPI api;

	@SuppressLint("HandlerLeak")
	private Handler shareHandler = new Handler() {

		public void handleMessage(Message msg) {
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Platform platform;
			switch (msg.what) {
			// Sent by either WeChat listener's onError to show the failure toast.
			case 0:
				Toast.makeText(ShareDialogActivity.this, ShareDialogActivity.this.getResources().getString(R.string.valid_fail),
					Toast.LENGTH_SHORT).show();
				break;
			// Forwards the chosen channel in arg1 as "sendType", together with the image, text and
			// this screen's own "type" and "id" extras, so ShareActivity can finish the share.
			case 1: {
				Intent intent = new Intent(ShareDialogActivity.this, ShareActivity.class);
				intent.putExtra("sendType", msg.arg1);
				intent.putExtra("imagePath", imagePath);
				intent.putExtra("text", content);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("id", getIntent().getStringExtra("id"));
				ShareDialogActivity.this.startActivity(intent);
				break;
			}
			case 2:
				finish();
				break;
			case 3: {
				Wechat.ShareParams tp = new Wechat.ShareParams();
				// The same share type and fields are used for Moments in case 4; only the params
				// class and platform name differ.
				tp.shareType = 4;
				tp.text = content;
				tp.title = "此时此刻·享你所想";
				tp.imagePath = imagePath;
				tp.url = "http://www.appvendor.example/app/download.html";
				platform = ShareSDK.getPlatform(ShareDialogActivity.this, "Wechat");

				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}

					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						// 回调在分享平台的线程上，提示回到主线程显示
						runOnUiThread(new Runnable() {
							public void run() {
								ToastWidget.newToast(R.string.share_succ, ShareDialogActivity.this);
							}
						});
						// Only these two types earn a score; the id goes in the third argument for
						// activities and in the fourth for hot shops, with an empty string in the
						// other slot.
						if ("activities".equals(getIntent().getStringExtra("type"))) {
							DataUtils.addScore(SharedPreferencesUtils.getSharedPreferences("uid", ShareDialogActivity.this), "2",
								getIntent().getStringExtra("id"), "", shareHandler);
						}
						else if ("hotshop".equals(getIntent().getStringExtra("type"))) {
							DataUtils.addScore(SharedPreferencesUtils.getSharedPreferences("uid", ShareDialogActivity.this), "2", "",
								getIntent().getStringExtra("id"), shareHandler);
						}
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
					}
				});

				platform.share(tp);
				break;
			}
			case 4: {
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.shareType = 4;
				sp.text = content;
				sp.title = "此时此刻·享你所想";
				sp.imagePath = imagePath;
				sp.url = "http://www.appvendor.example/app/download.html";
				platform = ShareSDK.getPlatform(ShareDialogActivity.this, "WechatMoments");

				platform.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}

					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						// 回调在分享平台的线程上，提示回到主线程显示
						runOnUiThread(new Runnable() {
							public void run() {
								ToastWidget.newToast(R.string.share_succ, ShareDialogActivity.this);
							}
						});
						// Same scoring rule as the WeChat friends listener above.
						if ("activities".equals(getIntent().getStringExtra("type"))) {
							DataUtils.addScore(SharedPreferencesUtils.getSharedPreferences("uid", ShareDialogActivity.this), "2",
								getIntent().getStringExtra("id"), "", shareHandler);
						}
						else if ("hotshop".equals(getIntent().getStringExtra("type"))) {
							DataUtils.addScore(SharedPreferencesUtils.getSharedPreferences("uid", ShareDialogActivity.this), "2", "",
								getIntent().getStringExtra("id"), shareHandler);
						}
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
					}
				});

				platform.share(sp);
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_choose);

		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);

		api.registerApp(Constants.WX_APP_ID);
		try {
			// The QR payload is the download URL with the "id" extra appended, so a missing extra
			// becomes the text "null".
			Bitmap bm = OtherHelper.Create2DCode("http://www.appvendor.example/app/download.jsp?advertId="
				+ getIntent().getStringExtra("id"));
			Canvas canvas = new Canvas(bm);
			TextPaint paint = new TextPaint();
			paint.setTextSize(45);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setColor(getResources().getColor(R.color.black));
			// The invite line is drawn onto the QR bitmap at x 20, baseline y 495, in 45px bold,
			// so it assumes the bitmap is tall enough for that baseline.
			canvas.drawText("邀请码 U" + SharedPreferencesUtils.getSharedPreferences("phone", this), 20, 495, paint);
			// imagePath is set only after saving, so it names the file that saveBitmap is expected
			// to write.
			OtherHelper.saveBitmap(bm);
			imagePath = Environment.getExternalStorageDirectory() + "/wifi/code.png";
		}
		catch (WriterException e) {
			e.printStackTrace();
		}

		// The "shareContent" extra must be present, since length() is called on it directly. The
		// cut-off depends on the type: 69 characters for activities, 66 for hot shops, 68
		// otherwise. For example, a 100-character activity text keeps its first 69 characters,
		// while a 50-character one is kept whole.
		if ("activities".equals(getIntent().getStringExtra("type"))) {
			String midContent = getIntent().getStringExtra("shareContent");
			if (midContent.length() >= 69) {
				midContent = midContent.substring(0, 69);
			}
			content = "此时此刻·享你所想\n\n" + midContent + "\n\n（来自WiFi一键通，手机客户端下载请戳：http://www.appvendor.example/app/download.html）";
		}
		else if ("hotshop".equals(getIntent().getStringExtra("type"))) {
			String midContent = getIntent().getStringExtra("shareContent");
			if (midContent.length() >= 66) {
				midContent = midContent.substring(0, 66);
			}
			content = "分享一个WiFi热店给你\n\n" + midContent + "\n\n（来自WiFi一键通，手机客户端下载请戳：http://www.appvendor.example/app/download.html）";
		}
		else {
			String midContent = getIntent().getStringExtra("shareContent");
			if (midContent.length() >= 68) {
				midContent = midContent.substring(0, 68);
			}
			content = "分享一个活动消息给你\n\n" + midContent + "\n\n（来自WiFi一键通，手机客户端下载请戳：http://www.appvendor.example/app/download.html）";
		}

		initialView();
	}

	/**
	 * 初始化界面
	 */
	public void initialView() {
		bgRl = (RelativeLayout) findViewById(R.id.rl_share_choose_bg);
		bgRl.setOnClickListener(this);

		btnSina = (Button) findViewById(R.id.btn_sina);
		btnSina.setOnClickListener(this);

		btnTencent = (Button) findViewById(R.id.btn_tencent);
		btnTencent.setOnClickListener(this);

		btnMessage = (Button) findViewById(R.id.btn_message);
		btnMessage.setOnClickListener(this);

		btnWechat = (Button) findViewById(R.id.btn_wechat);
		btnWechat.setOnClickListener(this);

		btnFriend = (Button) findViewById(R.id.btn_friend);
		btnFriend.setOnClickListener(this);

		btnMail = (Button) findViewById(R.id.btn_mail);
		btnMail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Channel codes 1 to 6 map to the six buttons. Only the Sina, Tencent, WeChat and friend
		// buttons pass myHandler, so only they can get replies from ShareUtils.
		switch (v.getId()) {
		case R.id.btn_sina:
			ShareUtils.share(this, 1, "", imagePath, null, null, null, myHandler, null);
			break;
		case R.id.btn_tencent:
			ShareUtils.share(this, 2, "", imagePath, null, null, null, myHandler, null);
			break;
		case R.id.btn_message:
			ShareUtils.share(this, 3, content, null, null, null, null, null, null);
			break;
		case R.id.btn_wechat:
			ShareUtils.share(this, 4, "Content1", "Content", null, null, null, myHandler, api);
			break;
		case R.id.btn_friend:
			ShareUtils.share(this, 5, "Content", imagePath, null, null, null, myHandler, api);
			break;
		case R.id.btn_mail:
			ShareUtils.share(this, 6, content, imagePath, null, null, null, null, null);
			break;
		default:
			break;
		}
		// Runs on every click, including the background layout, which matches no case, so tapping
		// outside the buttons simply closes the chooser.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
