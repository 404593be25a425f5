/*
 * Shows a voucher as a QR code generated on the device by OtherHelper.Create2DCode. With a "url"
 * extra, the code is drawn from it directly and the "userPic" avatar is loaded through
 * imageFetcher. Otherwise DataUtils.giftDetail fetches a Gift, and handlerForGiftDetail fills in
 * the code, texts, validity dates, saved state and shareContent. The collect button calls
 * DataUtils.giftSaveGift, whose success handler offers sharing and disables the button.
 * imageFetcher is built before initialData uses it, flushed on pause and closed on destroy.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.android.wifi.model.Gift;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.CustomDialog;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.google.zxing.WriterException;

public class CodeViewActivity extends Activity implements View.OnClickListener {
	
	private TextView titleTv;
	private ImageView codeIv;
	private TextView dis1Tv,dateTv;
	private TextView priceTv;// 价格
	private RelativeLayout nameRl;
	private Button collectBtn;
	private WifiApplication wifiApplication;
	private ImageView userPicIv;//用户头像
	/**
	 * Screen width in pixels; it is read in onCreate and used only to size the save dialog.
	 */
	private int width;//屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_view);
		
		//屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
		
		wifiApplication=(WifiApplication)getApplication();
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,"thumbs");
		// Sets the memory part of the "thumbs" cache to a 0.25 fraction.
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		
		// initialView must run before initialData, which writes into the views it finds.
		initialView();
		initialData();
	}

	public void initialView() {
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText("我的凭证");
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		Button shareBtn = (Button) findViewById(R.id.btn_header_right);
		// Hidden here, though its click case in onClick is still wired.
		shareBtn.setVisibility(View.GONE);
		shareBtn.setBackgroundResource(R.drawable.share_small);
		shareBtn.setOnClickListener(this);
		
		collectBtn=(Button)findViewById(R.id.btn_collect);
		collectBtn.setOnClickListener(this);
		
		codeIv = (ImageView) findViewById(R.id.iv_codeview_item);
		dis1Tv = (TextView) findViewById(R.id.tv_codeview_item_dis1);
		dateTv = (TextView) findViewById(R.id.tv_codeview_item_date);
		priceTv=(TextView) findViewById(R.id.tv_codeview_item_price);
		nameRl=(RelativeLayout) findViewById(R.id.rl_codeview_item_name);
		userPicIv=(ImageView)findViewById(R.id.iv_codeview_user);
	}

	public void initialData() {
		// A non-empty url skips the server request, so gift stays null, shareContent stays empty
		// and the texts keep their layout defaults.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("url"))){
			try {
				codeIv.setBackgroundResource(R.color.white);
				// If encoding throws, the avatar load is skipped too, because it sits in the same
				// try block.
				Bitmap bit = OtherHelper.Create2DCode(getIntent().getStringExtra("url"));
				codeIv.setImageBitmap(bit);
				
				//用户头像
				imageFetcher.loadImage(getIntent().getStringExtra("userPic"),userPicIv, null,false);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}else{
			// uid comes from shared preferences, and id and giftType come from the launching
			// intent.
			DataUtils.giftDetail(SharedPreferencesUtils.getSharedPreferences("uid", this),getIntent().getStringExtra("id"),getIntent().getStringExtra("giftType"), handlerForGiftDetail);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handlerForGiftDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				gift = (Gift) msg.obj;
				try {
					codeIv.setBackgroundResource(R.color.white);
					codeIv.setImageBitmap(OtherHelper.Create2DCode(gift.getUrl()));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				// Types 1, 2, 3 and 99 each set their own label and title, and only type 1 shows
				// the price and name row; any other type keeps the layout texts.
				if ("2".equals(gift.getGiftType())) {
					dis1Tv.setText("礼包说明："+OtherHelper.unicodeToString(gift.getDescription()));
					titleTv.setText("礼包");
				}
				if ("1".equals(gift.getGiftType())) {
					dis1Tv.setText("使用说明："+OtherHelper.unicodeToString(gift.getDescription()));
					priceTv.setVisibility(View.VISIBLE);
					// Html.fromHtml renders the price inside a #ff6666 font tag.
					priceTv.setText(Html.fromHtml("<font color=\"#ff6666\">¥ " + gift.getTicketPrice() + "</font>"));
					nameRl.setVisibility(View.VISIBLE);
					titleTv.setText("代金券");
				}
				if ("3".equals(gift.getGiftType())) {
					dis1Tv.setText("活动凭证说明："+OtherHelper.unicodeToString(gift.getDescription()));
					titleTv.setText("活动凭证");
				}
				if("99".equals(gift.getGiftType())){
					dis1Tv.setText(OtherHelper.unicodeToString(gift.getDescription()));
					titleTv.setText("奖励");
				}
				
				String date = "";
				if("2".equals(gift.getGiftType())){
					// split(" ")[0] keeps what precedes the first space, so a date-time value
					// shows only its date; type 2 gets the claim-period label and every other type
					// gets the usage-period label.
					date="领取期限："+gift.getStartDate().split(" ")[0]+"至"+gift.getEndDate().split(" ")[0];
				}else{
					date="使用期限："+gift.getStartDate().split(" ")[0]+"至"+gift.getEndDate().split(" ")[0];
				}
				
				dateTv.setText(OtherHelper.unicodeToString(date));
				// "1" marks the gift as already saved, so the button shows the saved label and
				// stops taking clicks.
				if ("1".equals(gift.getIssave())) {
					collectBtn.setText("二维码已保存");
					collectBtn.setBackgroundResource(R.drawable.btn_brown_radius);
					collectBtn.setClickable(false);
				}
				
				// Appended rather than replaced; this text is what both share paths send.
				shareContent.append(OtherHelper.unicodeToString(gift.getDescription()));
			} else if (1 == msg.what) {

			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error), CodeViewActivity.this);
			}
		}

	};
	
	private Gift gift;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collect:
			// Sends uid, the intent's id and giftType, and the current WifiApplication.wifiId.
			DataUtils.giftSaveGift(SharedPreferencesUtils.getSharedPreferences("uid", this),getIntent().getStringExtra("id"),getIntent().getStringExtra("giftType"),wifiApplication.wifiId, handlerForGiftSaveGift);
			break;
		case R.id.btn_header_left:
			finish();
			break;
		case R.id.btn_header_right:
			Intent intent=new Intent(this,ShareDialogActivity.class);
			intent.putExtra("shareContent", shareContent.toString());
			startActivity(intent);
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlerForGiftSaveGift=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 页面已关闭时不再弹框
			if(isFinishing()){
				return;
			}
			if(msg.what==0){
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(CodeViewActivity.this);
				customBuilder.setMessage(getResources().getString(R.string.code_collect)).setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); //关闭dialog
						}
					}).setPositiveButton(getResources().getString(R.string.share_to_friend), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent=new Intent(CodeViewActivity.this,ShareDialogActivity.class);
						intent.putExtra("shareContent", shareContent.toString());
						startActivity(intent);
					}
				});
				Dialog dialog = customBuilder.create();
				dialog.show();
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// Left gravity at x = 5 with width - 10 leaves 5 px on each side; on a 720 px
				// screen the dialog is 710 px wide.
				dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				lp.x = 5;
				lp.width = width-10;
				dialogWindow.setAttributes(lp);
								
				// Same disabled state that a gift with issave "1" gets on load.
				collectBtn.setText("二维码已保存");
				collectBtn.setBackgroundResource(R.drawable.btn_brown_radius);
				collectBtn.setClickable(false);
			}else if(msg.what==1){
				
			}else if(msg.what==2){
				ToastWidget.newToast(getResources().getString(R.string.net_error), CodeViewActivity.this);
			}
		};
	};
	/**
	 * Text passed as the "shareContent" extra to ShareDialogActivity.
	 */
	private StringBuffer shareContent=new StringBuffer();
	@Override
	public void onPause() {
		super.onPause();
		if (imageFetcher != null) {
			// Both lifecycle hooks skip the cache call when imageFetcher is null.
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
	private ImageFetcher imageFetcher;
}
