/*
 * Shows the current gift. onCreate sets up a thumbnail image cache, finds the views, then asks
 * DataUtils.giftRead to report through mHandlerForGiftRead, which fills the name, description and
 * picture from the returned Portal. The cache is flushed on pause and closed on destroy. Tapping
 * the background or pressing back closes the screen with a slide-down animation.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

public class PresentActivity extends Activity implements View.OnClickListener {

	private ImageView presentPicIv;
	private TextView presentNameTv;//本期礼品
	private TextView presentInfoTv;//本期礼品信息
    private ImageFetcher imageFetcher;
	
	 /**
	  * Reply codes: 0 carries a Portal in msg.obj, 1 is ignored, and 2 shows the network-error
	  * toast. Title and description both pass through OtherHelper.unicodeToString before display.
	  */
	 @SuppressLint("HandlerLeak")
	 private Handler mHandlerForGiftRead = new Handler(){
	    	public void handleMessage(Message msg) {
				if(msg.what == 0){
					Portal gift = (Portal) msg.obj;
					presentNameTv.setText("本期礼品："+ OtherHelper.unicodeToString(gift.getTitle()));
					presentInfoTv.setText(OtherHelper.unicodeToString(gift.getDescription()));
					imageFetcher.loadImage(gift.getPic(), presentPicIv, null, false);
				}else if(1 == msg.what){
				}else if(2 == msg.what){//网络错误
					ToastWidget.newToast(getResources().getString(R.string.net_error), PresentActivity.this);
				}
			}
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present);
       // 缓存
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
       // 图片缓存
        this.imageFetcher = new ImageFetcher(this, 0);
        // The cache must be added to the fetcher before any loadImage call uses it.
        imageFetcher.addImageCache(null, cacheParams);
		// initialView runs before initialData because the gift handler writes into the views that
		// initialView looks up.
		initialView();
		initialData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.imageFetcher != null) {
			this.imageFetcher.flushCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.imageFetcher != null) {
			this.imageFetcher.closeCache();
		}
	}
		
	public void initialView() {
		RelativeLayout bgRl = (RelativeLayout) findViewById(R.id.rl_activity_present);
		// The whole background is the click target, so a tap anywhere on it closes the screen
		// through onClick.
		bgRl.setOnClickListener(this);
		presentPicIv = (ImageView) findViewById(R.id.iv_activity_present);
		presentNameTv = (TextView) findViewById(R.id.tv_activity_present_name);
		presentInfoTv = (TextView) findViewById(R.id.tv_activity_present_name_info);
	}
	
	public void initialData() {
		DataUtils.giftRead(mHandlerForGiftRead);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_present:
			finish();
			overridePendingTransition(R.anim.slide, R.anim.slide_down_out);
			break;
		default:
			break;
		}
	}
	
	  /**
	   * Returns true for every key, so no key reaches the superclass. Only a back press with
	   * repeat count 0 closes the screen, so the repeats from a held key do nothing.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK
				  && event.getRepeatCount() == 0) {
			  finish();
			  overridePendingTransition(R.anim.slide, R.anim.slide_down_out);
		  }
		  return true;
	  }

}
