/*
 * Shows a paged, pull-to-refresh list of Portal items loaded through DataUtils.portalList,
 * filtered by the category held in WifiApplication and by the device position. Every request goes
 * to mHandlerForPortalList, which appends the reply to portalList and redraws the adapter.
 * Requests come from the first location fix, a resume with a category set, a pull-down refresh or
 * reaching the last row. page and totalPage are shared by all these paths: the page-1 paths clear
 * the list first, while the last-row path only increments page. Item taps and the map button hand
 * portalList to other screens through WifiApplication.portalList.
 */
package com.android.wifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.adapter.HotListAdapter;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

/**
 * 热门列表
 */
public class HotActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView hotLv;
	private TextView emptyTv;
	private TextView titleTv;
	/**
	 * Screen width in pixels, read in onCreate before initialView so HotListAdapter can be built
	 * with it.
	 */
	private int width;
	/**
	 * Both coordinates stay null until the first GPS or network fix, so any request sent before
	 * then passes null position values.
	 */
	private String lontitude;
	private String latitude;
	private HotListAdapter hotListAdapter;
	/**
	 * One list accumulates all pages and is cleared rather than replaced, so the reference stored
	 * in WifiApplication.portalList keeps pointing at the same object.
	 */
	private LinkedList<Portal> portalList = new LinkedList<Portal>();
	private ImageFetcher imageFetcher;
	private LocationClient mLocationClient;
	private BDLocationListener myListener = new MyLocationListener();

	private WifiApplication wifiApplication;
	/**
	 * 1-based number of the last requested page; totalPage starts at 0, so loading more is blocked
	 * until a successful reply supplies arg1.
	 */
	private int page = 1;
	private int totalPage = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandlerForPortalList = new Handler() {
		public void handleMessage(Message msg) {
			// Ends the pull-down spinner for every reply, whatever its code.
			hotLv.onRefreshComplete();
			if (msg.what == 0) {
				// Code 0 carries a page of results in obj and the total page count in arg1; the
				// page is appended, so page-1 requests must clear the list beforehand.
				LinkedList<Portal> portalTempList = (LinkedList<Portal>) msg.obj;
				totalPage = msg.arg1;
				portalList.addAll(portalTempList);
				// If even the accumulated list is empty, the empty hint is shown instead of rows.
				if (portalList.size() > 0) {
					hotListAdapter.setData(portalList);
					hotListAdapter.notifyDataSetChanged();
					emptyTv.setVisibility(View.GONE);
				} else {
					portalList.clear();
					hotListAdapter.setData(portalList);
					hotListAdapter.notifyDataSetChanged();
					emptyTv.setVisibility(View.VISIBLE);
				}
			} else if (1 == msg.what) {
				// 请求失败时保持当前列表
			} else if (2 == msg.what) {
				// 加载失败的页以后重新请求
				if (page > 1) page--;
				ToastWidget.newToast(getResources().getString(R.string.net_error), HotActivity.this);
			} else {
				// Any code other than 0, 1 or 2 is treated as no data: the list is emptied and the
				// empty hint shown.
				emptyTv.setVisibility(View.VISIBLE);
				portalList.clear();
				hotListAdapter.setData(portalList);
				hotListAdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// 图片缓存文件夹
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		// The memory cache is sized at 0.25 of the app's available memory, with thumbnails kept
		// under the "thumbs" cache name.
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		wifiApplication = (WifiApplication) getApplication();
		// Clearing the category makes a fresh screen request category "0" and keeps onResume from
		// reloading until currentCatId is set elsewhere.
		wifiApplication.currentCatId = null;
		wifiApplication.currentCatName = null;
		// 定位
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
		// initialView runs last because the adapter it builds needs both width and imageFetcher.
		initialView();
	}

	@Override
	protected void onResume() {
		// Location starts only while coordinates are missing. Once a fix is stored, later
		// resumes skip it.
		if (TextUtils.isEmpty(lontitude) || TextUtils.isEmpty(latitude)) {
			mLocationClient.start();
		}
		// currentCatId is cleared in onCreate, so a non-empty value here was set elsewhere. The
		// list then restarts at page 1 for that category, and the title shows its name.
		if (!TextUtils.isEmpty(wifiApplication.currentCatId)) {
			page = 1;
			portalList.clear();
			hotListAdapter.notifyDataSetChanged();
			// A category of -1 is sent as "0", the same value used when no category is set.
			if ("-1".equals(wifiApplication.currentCatId)) {
				DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), "0", "", lontitude, latitude, mHandlerForPortalList);
			} else {
				DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), wifiApplication.currentCatId, "", lontitude, latitude,
						mHandlerForPortalList);
			}
			titleTv.setText(wifiApplication.currentCatName);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here pairs with the start in onResume, so location updates run only while the
		// screen is visible.
		mLocationClient.stop();
		if (imageFetcher != null) {
			// Writes pending image cache entries out before the screen leaves the foreground.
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

	/**
	 * Requests the current page for the chosen category, or "0" when none is set. It is called
	 * from the location callback after that callback resets page to 1.
	 */
	private void initialData() {
		// 已选分类时按该分类加载
		DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), TextUtils.isEmpty(wifiApplication.currentCatId) ? "0" : wifiApplication.currentCatId, "", lontitude, latitude, mHandlerForPortalList);
	}

	/*
	 * 初始化界面
	 */
	public void initialView() {
		Button backBtn = (Button) findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		Button mapBtn = (Button) findViewById(R.id.btn_header_right);
		mapBtn.setVisibility(View.VISIBLE);
		mapBtn.setBackgroundResource(R.drawable.icon_map);
		mapBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.tv_header_title);
		titleTv.setText(getResources().getString(R.string.hot_all));
		emptyTv = (TextView) findViewById(R.id.tv_empty);
		Button chooseBtn = (Button) findViewById(R.id.btn_hot_list_choose);
		chooseBtn.setOnClickListener(this);
		Button backtopBtn = (Button) findViewById(R.id.btn_hot_list_backtop);
		backtopBtn.setOnClickListener(this);
		hotLv = (PullToRefreshListView) findViewById(R.id.lv_hot_list);
		hotListAdapter = new HotListAdapter(this, width);
		hotListAdapter.setImageFetcher(imageFetcher);
		hotLv.setAdapter(hotListAdapter);
		hotLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 and clears first, because the handler appends each
				// reply.
				page = 1;
				portalList.clear();
				hotListAdapter.notifyDataSetChanged();
				if (TextUtils.isEmpty(wifiApplication.currentCatId)) {
					DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), "0", "", lontitude, latitude, mHandlerForPortalList);
				} else {
					DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), wifiApplication.currentCatId, "", lontitude, latitude, mHandlerForPortalList);
				}
			}
		});
		hotLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Asks for the next page only while pages remain. For example, with totalPage 3,
				// page 2 becomes a page 3 request, and further scrolling then does nothing. A
				// failed request (code 2) steps page back, so the same page is asked for again.
				if (page < totalPage) {
					page++;
					if (TextUtils.isEmpty(wifiApplication.currentCatId)) {
						DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), "0", "", lontitude, latitude, mHandlerForPortalList);
					} else {
						DataUtils.portalList(page, SharedPreferencesUtils.getSharedPreferences("uid", HotActivity.this), wifiApplication.currentCatId, "", lontitude, latitude, mHandlerForPortalList);
					}
				}
			}
		});
		hotLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HotActivity.this, HotInfoActivity.class);
				// position is reduced by one before use as the portalList index, so tapping
				// position 3 opens item 2 in HotInfoActivity.
				intent.putExtra("currentSel", String.valueOf(position - 1));
				// The list itself goes through the application object, so HotInfoActivity pages
				// through exactly the items loaded here.
				wifiApplication.portalList = portalList;
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hot_list_backtop:
			// Scrolls the inner ListView back to its first row.
			hotLv.getRefreshableView().setSelection(0);
			break;
		case R.id.btn_hot_list_choose:
			Intent intent = new Intent(this, CategoryActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_header_left:
			finish();
			break;
		case R.id.btn_header_right:
			// This screen finishes before MapActivity starts, so going back from the map does not
			// return here.
			finish();
			intent = new Intent(this, MapActivity.class);
			wifiApplication.portalList = portalList;
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The text built here is only logged; only a GPS or network result changes the
			// screen's state.
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				// 61: GPS定位结果, 161: 网络定位结果
				if (location.getLocType() == 61) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				}
				if (location.getLocType() == 61 || location.getLocType() == 161) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					// A GPS (61) or network (161) result stores coordinates, stops the client and
					// reloads page 1.
					latitude = String.valueOf(location.getLatitude());
					lontitude = String.valueOf(location.getLongitude());
					mLocationClient.stop();
					page = 1;
					portalList.clear();
					hotListAdapter.notifyDataSetChanged();
					// initialData uses the coordinates just stored, together with the category
					// currently held in WifiApplication.
					initialData();
				}
				Log.i("LocSDK3", sb.toString());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// POI results are only logged; nothing in the list depends on them.
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\nerror code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == 161) {
					sb.append("\naddr : ");
					sb.append(poiLocation.getAddrStr());
				}
				if (poiLocation.hasPoi()) {
					sb.append("\nPoi:");
					sb.append(poiLocation.getPoi());
				} else {
					sb.append("noPoi information");
				}
				Log.i("LocSDK3", sb.toString());
			}
		}
	}
}
