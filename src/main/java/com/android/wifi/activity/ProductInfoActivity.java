/*
 * Shows a swipeable pager of Portal ads and reports views to the server. onCreate prepares the
 * image cache and adapter, initialView attaches the pager and its page-change listener, and
 * initialData picks a DataUtils request from the intent extras or reuses
 * wifiApplication.portalList. The reply reaches handlerForAdDetail, which trims and fills the
 * list, picks the start page and fires the counting requests. Each counting request reports to its
 * own handler, and most of those handlers ignore the reply.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.ProductFragmentAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;

import java.util.LinkedList;

/**
 * Pager of Portal ads. The intent extras advertId, isNotice, isPush, currentSel and wifiId pick
 * the source, and isLocal, isCollect and isPush decide which counts are reported.
 * wifiApplication.adIdList is shared by the app, so each ad id is counted at most once until
 * PushActivity clears the list in its onDestroy.
 */
public class ProductInfoActivity extends FragmentActivity implements View.OnClickListener {
	
	private ProductFragmentAdapter mAdapter = new ProductFragmentAdapter(this, "activities", getSupportFragmentManager());
	/**
	 * Starts empty. handlerForAdDetail appends the reply and may then replace the list with a
	 * one-element list. The currentSel path makes this field point at the shared
	 * wifiApplication.portalList object itself.
	 */
	private LinkedList<Portal> adList = new LinkedList<Portal>();
	/**
	 * Assigned in initialData; the handlers and the page listener read it, so they rely on
	 * initialData having run.
	 */
	private WifiApplication wifiApplication;
	private ViewPager mViewPager; 
    private ImageFetcher imageFetcher;
    
    //弹出广告详情
	@SuppressLint("HandlerLeak")
	private Handler handlerForAdDetail = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {//成功
	    		// The reply is appended, so adIdForRedNum below counts every returned ad, even in
	    		// the branches that then keep only the first one.
	    		adList.addAll((LinkedList<Portal>)msg.obj);
	    		wifiApplication.adIdForRedNum = adList.size();
	    		// An empty reply only shows the no-activity toast; no counting and no page
	    		// selection follow.
	    		if(adList == null || adList.size() == 0){
					ToastWidget.newToast(getResources().getString(R.string.no_activity),ProductInfoActivity.this);
	    		}else{
	    			// isLocal keeps only the first ad, counts one play for it under the wifiId
	    			// extra, and logs the member's visit with the long and lat extras.
	    			if(!TextUtils.isEmpty(getIntent().getStringExtra("isLocal"))){//周边活动
	    				LinkedList<Portal> adTempList = new LinkedList<Portal>();
	    				adTempList.add(adList.get(0));
	    				adList = adTempList;
	    				mAdapter.setData(adList);
	    				if(adList != null && adList.size() > 0){
		    				DataUtils.countAppAdvertPlay(getIntent().getStringExtra("wifiId"),adList.get(0).getId(),
		    						SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this),handlerForAppAdvertPlay);
	    				}
	    				DataUtils.memberWifiLog(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this) ,
	    						SharedPreferencesUtils.getSharedPreferences("gender", ProductInfoActivity.this),
	    						getIntent().getStringExtra("wifiId"),"","0",
	    						getIntent().getStringExtra("long"),getIntent().getStringExtra("lat"),"","","0","0","0",
	    						mHandlerForQrcodeAdvertLog);
	    			}else{
	    				// A popup ad opened by advertId keeps the full list with Jindian mode on
	    				// and counts nothing here.
	    				if(!TextUtils.isEmpty(getIntent().getStringExtra("advertId"))){//推送过来的为弹出广告，有点击量
		    				mAdapter.setIsJindian(true);
		    				mAdapter.setData(adList);
		    			}else if(!TextUtils.isEmpty(getIntent().getStringExtra("isNotice"))){//推送页详情
		    				LinkedList<Portal> adTempList = new LinkedList<Portal>();
		    				adTempList.add(adList.get(0));
		    				adList = adTempList;
		    				mAdapter.setData(adList);
		    				//推送广告点击量
			    			DataUtils.setPushAdvertIsRead(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), 
	    							adList.get(0).getId(), "0" ,mHandlerForSetPushAdvertIsRead);
		    			}else if(!TextUtils.isEmpty(getIntent().getStringExtra("isPush")) && TextUtils.isEmpty(getIntent().getStringExtra("isCollect"))){//推送 为广告列表，有点击量
		    				// The pager already sits on page 0, and selecting the current page
		    				// again does not raise onPageSelected. For this reason a push list
		    				// opened at page 0 counts its first ad here, and other start pages are
		    				// counted by the listener.
		    				if("0".equals(getIntent().getStringExtra("curPushSel"))){//如果为第一个值
		    					if(!wifiApplication.adIdList.contains(adList.get(0).getId())){//去除广告重复值
			    					//推送广告点击量
			    					DataUtils.setPushAdvertIsRead(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), 
			    							adList.get(0).getId(), "0" ,mHandlerForSetPushAdvertIsRead);
			    					wifiApplication.adIdList.add(adList.get(0).getId());
		    					}
		    				}
		    			}else if(TextUtils.isEmpty(getIntent().getStringExtra("isCollect")) && !wifiApplication.adIdList.
		    					contains(adList.get(0).getId())){//广告点击量
	    					DataUtils.countAppAdvertPlay(getIntent().getStringExtra("wifiId"),adList.get(0).getId(),
	    							SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this),handlerForAppAdvertPlay);
	    					wifiApplication.adIdList.add(adList.get(0).getId());
		    			}
	    				mAdapter.setData(adList);
	    			}
	    			mAdapter.notifyDataSetChanged();
	    			//curPushSel 指定第几张图片开始查看
	    			if(!TextUtils.isEmpty(getIntent().getStringExtra("curPushSel"))){
	    				mViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("curPushSel")));
	    			}else{
	    				mViewPager.setCurrentItem(0);
	    			}
	    			//没有wifiId 并且不是弹出的广告时，通知设为已读
	    			if(TextUtils.isEmpty(getIntent().getStringExtra("wifiId")) && TextUtils.isEmpty(getIntent().getStringExtra("advertId"))
	    					&& "2".equals(adList.get(0).getMsgType())){
	    				DataUtils.noticeRead(adList.get(0).getId(),SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), mHandlerForNoticeRead);
	    			}
	    		}
			}else if (1 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.no_activity),ProductInfoActivity.this);
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error), ProductInfoActivity.this);
			}
		}
	};
	//首页广告点击统计
    @SuppressLint("HandlerLeak")
	private Handler handlerForAppAdvertPlay = new Handler(){
    	// On success and when a uid is stored, state is "1" with no stored wifiId and "0"
    	// otherwise. Only the isLocal case sends qrcodeAdvertLog, where adList holds the single
    	// kept ad, so get(0) is that ad.
    	public void handleMessage(Message msg) {
			if(msg.what == 0){
				if(!TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this))){//如果已登录
					String state;
					if(TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("wifiId", ProductInfoActivity.this))){
						state = "1";
					}else{
						state = "0";
					}
					if(!TextUtils.isEmpty(getIntent().getStringExtra("isLocal"))){//周边活动弹出广告
			    		//qrcodeAdvertLog
						DataUtils.qrcodeAdvertLog(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), 
								SharedPreferencesUtils.getSharedPreferences("gender", ProductInfoActivity.this), 
								SharedPreferencesUtils.getSharedPreferences("wifiId", ProductInfoActivity.this),adList.get(0).getId(),"",
								state,"1","0",mHandlerForQrcodeAdvertLog);
					}
				}
			}else if(1 == msg.what){
			}else if(2 == msg.what){//网络错误
			}
		}
    };
    //地址打点
    @SuppressLint("HandlerLeak")
    private Handler mHandlerForQrcodeAdvertLog = new Handler(){
    	// Receives the replies of both memberWifiLog and qrcodeAdvertLog and takes no action on
    	// any code.
    	public void handleMessage(Message msg) {
			if(msg.what == 0){
			}else if(1 == msg.what){
			}else if(2 == msg.what){//网络错误
			}
		}
    };
    //推送之首页统计点击量
    @SuppressLint("HandlerLeak")
    private Handler mHandlerForSetPushAdvertIsRead = new Handler(){
    	public void handleMessage(Message msg) {
			if(msg.what == 0){
			}else if(1 == msg.what){
			}else if(2 == msg.what){//网络错误
			}
		}
    };
    //通知设为已读
    @SuppressLint("HandlerLeak")
    private Handler mHandlerForNoticeRead = new Handler(){
    	// Only a network failure is shown. Success and code 1 leave the screen unchanged.
    	public void handleMessage(Message msg) {
			if(msg.what == 0){
			}else if(1 == msg.what){
			}else if(2 == msg.what){//网络错误
				ToastWidget.newToast(getResources().getString(R.string.net_error), ProductInfoActivity.this);
			}
		}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
        // 缓存
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.25f);
       // 图片缓存
        this.imageFetcher = new ImageFetcher(this, 0);
        imageFetcher.addImageCache(null, cacheParams);
        // The adapter's local mode and image fetcher are set before initialView attaches the
        // adapter, so the first pages are built with them.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("isLocal"))){
        	mAdapter.setIsLocal(true);//周边活动
        }
        mAdapter.setImageFetcher(imageFetcher);
		// initialView must come first: the currentSel path in initialData calls
		// mViewPager.setCurrentItem right away, which needs the pager to exist.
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
		mViewPager = (ViewPager)findViewById (R.id.view_pager); 
		mViewPager.setAdapter(mAdapter);  
		//首页广告
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// The listener does nothing on the collection page. The id is added to adIdList before
			// the play request, so a quick return to the same page is not counted twice.
			@Override
			public void onPageSelected(int arg0) {
				//记adIdList集，来判断是否已经记录过
				if(TextUtils.isEmpty(getIntent().getStringExtra("isCollect"))){//非收藏页
					if(!TextUtils.isEmpty(getIntent().getStringExtra("wifiId")) && !wifiApplication.adIdList.
							contains(adList.get(arg0).getId())){//周边收集有wifiId && 未被点击过
						wifiApplication.adIdList.add(adList.get(arg0).getId());
		    			DataUtils.countAppAdvertPlay(getIntent().getStringExtra("wifiId"),adList.get(arg0).getId(),
    							SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this),handlerForAppAdvertPlay);
						// adIdForRedNumCount rises by one per newly counted page and stops at
						// adIdForRedNum. Example: with 3 ads and a count of 0, viewing pages 1 and
						// 2 gives 2, and the count can never pass 3.
						if(wifiApplication.adIdForRedNumCount < wifiApplication.adIdForRedNum){
							wifiApplication.adIdForRedNumCount ++;
						}
					}
					// Every selection of a type "2" page sends noticeRead again, because this
					// check does not use adIdList.
					if("2".equals(adList.get(arg0).getMsgType())){
						DataUtils.noticeRead(adList.get(arg0).getId(),SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), mHandlerForNoticeRead);
					}
					// With both wifiId and isPush set, the wifiId block has already added the id,
					// so this check fails and only the play is counted.
					if(!TextUtils.isEmpty(getIntent().getStringExtra("isPush")) && !wifiApplication.adIdList.contains(adList.get(arg0).getId())){
						//推送广告点击量
						DataUtils.setPushAdvertIsRead(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), 
								adList.get(arg0).getId(), "0" ,mHandlerForSetPushAdvertIsRead);
						wifiApplication.adIdList.add(adList.get(arg0).getId());
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void initialData() {
		wifiApplication = (WifiApplication) getApplicationContext();
		// Source priority: advertId, then isNotice, then isPush, then currentSel, then wifiId,
		// then all popup ads.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("advertId"))){//推送过来的为弹出广告
			DataUtils.getDetailUserList(getIntent().getStringExtra("advertId"),SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this),handlerForAdDetail);
	    }else{//首页弹出广告
	    	if(!TextUtils.isEmpty(getIntent().getStringExtra("isNotice"))){//推送页详情
		    	 //推送展示
		    	DataUtils.detailPushAdvert(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), 
		    			getIntent().getStringExtra("isNotice"), "0",handlerForAdDetail);
		    }else if(!TextUtils.isEmpty(getIntent().getStringExtra("isPush"))){//推送 为广告列表
		    	//全部推送信息
		    	DataUtils.detailAllPushAdvert(SharedPreferencesUtils.getSharedPreferences("uid", ProductInfoActivity.this), handlerForAdDetail); 
		    	
		    }else if(!TextUtils.isEmpty(getIntent().getStringExtra("currentSel"))){
		    	// No request is made on this path, so handlerForAdDetail never runs and none of
		    	// its first-page counting happens.
		    	adList = wifiApplication.portalList;
	    		mAdapter.setData(adList);
	    	   	mAdapter.notifyDataSetChanged();
	    	   	mViewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("currentSel")));
		    }else {//查看全部弹出广告
		    	if(!TextUtils.isEmpty(getIntent().getStringExtra("wifiId"))){//周边活动查看全部广告
		    		// With a wifiId, the wifiId and "1" are sent; without one, an empty id and "0"
		    		// are sent.
		    		DataUtils.adDetail(getIntent().getStringExtra("wifiId"),SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this),"1",handlerForAdDetail);
		    	}else{//查看全部弹出广告
		    		DataUtils.adDetail("",SharedPreferencesUtils.getSharedPreferences("uid",ProductInfoActivity.this),"0",handlerForAdDetail);
		    	}
		    }
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// For local popups, back closes the screen with the slide-down animation, and the key
	    	// is still passed on to the superclass.
	    	if(keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(getIntent().getStringExtra("isLocal"))){//周边弹出广告
	    		finish();
				overridePendingTransition(R.anim.slide, R.anim.slide_down_out);
	    	}
	    	return super.onKeyDown(keyCode, event);
	    }

}
