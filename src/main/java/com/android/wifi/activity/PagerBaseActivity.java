/*
 * Abstract base for tabbed screens: a header, two or three title tabs with a sliding underline,
 * and a ViewPager. Subclasses pass titles and page views through setActivityParameters after
 * onCreate has built the views. Each onResume checks the stored uid: without one, it shows a
 * placeholder and a button that opens VerifyPhoneActivity; with one, it shows the pager.
 */
package com.android.wifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.adapter.ViewPagerAdapter;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.PageBindTitleListener;
import com.android.wifi.widget.TitleChangePageListener;
import com.android.wifiunion.wifi.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerBaseActivity extends Activity implements View.OnClickListener {
	// 显示标题ImageView
	private ImageView titleIv;
	private TextView titleTv;
	// 显示标题TextView
	private TextView pageTitle1Tv;
	private TextView pageTitle2Tv;
	private TextView pageTitle3Tv;
	//登陆Btn
	private Button linkBtn;
	
	// 页面监听事件
	private PageBindTitleListener pageBindTitleListener;
	// 页面ViewPager
	private ViewPager viewpager;
	// 存放View的List
	protected List<View> views = new ArrayList<View>();

	/**
	 * Handed to PageBindTitleListener when the pager is set up.
	 */
	protected ArrayList<Object> toGetView = new ArrayList<Object>();
	
	private RelativeLayout nullRl;
	private RelativeLayout titlesBtnRl;
	private Display display;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_base);
		// Kept so setActivityParameters can size the underline from the screen width.
		display = getWindowManager().getDefaultDisplay();
		// 初始化布局
		initialView();
	}
	
	@Override
	protected void onResume() {

		// Checked on every resume, so after the user signs in on VerifyPhoneActivity and comes
		// back, the pager becomes visible.
		if(TextUtils.isEmpty(SharedPreferencesUtils.getSharedPreferences("uid", this))){
			nullRl.setVisibility(View.VISIBLE);
			titlesBtnRl.setVisibility(View.VISIBLE);
			viewpager.setVisibility(View.GONE);
		}else{
			nullRl.setVisibility(View.GONE);
			titlesBtnRl.setVisibility(View.GONE);
			viewpager.setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}
	
	/**
	 * 初始化布局
	 */
	private void initialView() {
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.tv_header_title);
		pageTitle1Tv = (TextView) findViewById(R.id.tv_page_title_1);
		pageTitle2Tv = (TextView) findViewById(R.id.tv_page_title_2);
		pageTitle3Tv = (TextView) findViewById(R.id.tv_page_title_3);
		
		titleIv = (ImageView) findViewById(R.id.iv_pager_title_line);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		// Hidden until onResume decides from the stored uid.
		viewpager.setVisibility(View.GONE);
		//登陆
		linkBtn = (Button) findViewById(R.id.btn_pager_titles);
		linkBtn.setOnClickListener(this);
		
		titlesBtnRl = (RelativeLayout) findViewById(R.id.rl_pager_titles_btn);
		
		nullRl = (RelativeLayout) findViewById(R.id.rl_pages_view_null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pager_titles:
			Intent intent = new Intent(this,VerifyPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_header_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置标题与页面
	 */
	protected void setActivityParameters(String[] activityText,
			List<View> views,ArrayList<Object> toGetView,int flag) {
		
		// activityText[0] is the header title, [1] and [2] are the tab titles, and [3] is an
		// optional third tab. The array needs at least three entries, and the third tab is added
		// only when the length is exactly 4.
		titleTv.setText(activityText[0]);
		
		viewpager.setAdapter(new ViewPagerAdapter(views));
		List<TextView> titles = new ArrayList<TextView>();
		
		titles.add(pageTitle1Tv);
		titles.add(pageTitle2Tv);
		pageTitle1Tv.setText(activityText[1]);
		pageTitle2Tv.setText(activityText[2]);
		if(activityText.length == 4){
			pageTitle3Tv.setVisibility(View.VISIBLE);
			titles.add(pageTitle3Tv);
			pageTitle3Tv.setText(activityText[3]);
			pageTitle3Tv.setOnClickListener(new TitleChangePageListener(
					viewpager, 2));
		}
		
		ViewGroup.LayoutParams llparam = titleIv.getLayoutParams();
		// The underline spans one page's share of the screen; for example, 1080 px / 3 views = 360
		// px.
		llparam.width = display.getWidth() / views.size();
		titleIv.setLayoutParams(llparam);
		pageBindTitleListener = new PageBindTitleListener(titles,titleIv,toGetView);
		viewpager.setOnPageChangeListener(pageBindTitleListener);
		// The first two tabs are always bound to pages 0 and 1; the third is bound to page 2 only
		// inside the length-4 branch.
		pageTitle1Tv.setOnClickListener(new TitleChangePageListener(
				viewpager, 0));
		pageTitle2Tv.setOnClickListener(new TitleChangePageListener(
				viewpager, 1));
	}
}
