/*
 * Places map markers either for a single point passed in the intent or for every shop with
 * coordinates in the shared portalList. markerSel maps marker order back to list positions, so a
 * tap finds the right Portal for showShopDialog. The dialog's click passes that list position on
 * to HotInfoActivity. The ImageFetcher supplies shop images to the dialog, and its cache is
 * flushed on pause and closed on destroy.
 */
package com.android.wifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.widget.CustomImageDialog;
import com.android.wifiunion.wifi.R;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;

/**
 * 地图：从列表进入时显示 wifiApplication.portalList 中的全部门店，点标注弹出门店对话框，点对话框进入门店详情；
 * 从详情进入（isTo="1"，latitude，longitude）时只显示该地点。
 */
public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mapView;
	private ImageFetcher imageFetcher;
	private WifiApplication wifiApplication;
	// 标注顺序对应的门店在 portalList 中的位置
	private ArrayList<Integer> markerSel = new ArrayList<Integer>();
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// 图片缓存文件夹
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		// Caps the memory cache at 0.25 of the app's memory, with thumbnails kept under the
		// "thumbs" cache name.
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 0);
		imageFetcher.addImageCache(null, cacheParams);
		wifiApplication = (WifiApplication) getApplication();
		Button backBtn = (Button) findViewById(R.id.btn_map_back);
		backBtn.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.bmapsView);
		initialData();
	}

	private void initialData() {
		if ("1".equals(getIntent().getStringExtra("isTo"))) {
			// 详情页的地址：只标出这一点
			double lat = Double.parseDouble(getIntent().getStringExtra("latitude"));
			double lon = Double.parseDouble(getIntent().getStringExtra("longitude"));
			mapView.addMarker(lat, lon);
			mapView.setCenter(lat, lon);
			// Returning here skips setting the tap listener, so the single marker opens no dialog.
			return;
		}
		// 列表的全部门店，没有坐标的跳过；以第一家为中心
		for (int i = 0; wifiApplication.portalList != null && i < wifiApplication.portalList.size(); i++) {
			Portal portal = wifiApplication.portalList.get(i);
			if (TextUtils.isEmpty(portal.getLatitude()) || TextUtils.isEmpty(portal.getLongitude())) {
				continue;
			}
			double lat = Double.parseDouble(portal.getLatitude());
			double lon = Double.parseDouble(portal.getLongitude());
			// markerSel is empty only before the first placed marker, so the first shop that has
			// coordinates becomes the centre. If entries 0 and 1 lack coordinates, entry 2 is
			// placed first, markerSel starts as [2], and tapping marker 0 opens entry 2.
			if (markerSel.isEmpty()) {
				mapView.setCenter(lat, lon);
			}
			mapView.addMarker(lat, lon);
			markerSel.add(i);
		}
		mapView.setOnMarkerTapListener(new MapView.OnMarkerTapListener() {
			@Override
			public void onMarkerTap(int index) {
				showShopDialog(markerSel.get(index));
			}
		});
	}

	private void showShopDialog(final int sel) {
		Portal portal = wifiApplication.portalList.get(sel);
		// A one-element array lets the click listener reach the dialog, which is created only
		// after the listener exists.
		final CustomImageDialog[] dialog = new CustomImageDialog[1];
		CustomImageDialog.Builder builder = new CustomImageDialog.Builder(this, OtherHelper.unicodeToString(portal.getShop_name()),
				portal.getBitmap(), OtherHelper.unicodeToString(portal.getAddress()), portal.getDistance(), portal.getPic(), imageFetcher,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
						// HotInfoActivity 以 currentSel 在 wifiApplication.portalList 中定位门店
						Intent intent = new Intent(MapActivity.this, HotInfoActivity.class);
						// sel is the position in portalList, not the marker index.
						intent.putExtra("currentSel", String.valueOf(sel));
						startActivity(intent);
					}
				});
		dialog[0] = builder.create();
		builder.setWindowWidth(width);
		dialog[0].show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (imageFetcher != null) {
			// Writes pending cache data out while the activity is paused.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_map_back:
			finish();
			break;
		default:
			break;
		}
	}
}
