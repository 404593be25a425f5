/*
 * Registers the Wi-Fi network the phone can reach as a shop hotspot, from a form with SSID,
 * password, shop name, province/city/district, street address, category and an uploaded photo. A
 * location fix fills the street and sends a "province,city,district" query whose area ids come
 * back through a handler. Area and category choices, the selected scan result and the submit
 * outcome live on the shared WifiApplication object, which the picker screens opened from onClick
 * also use, so onResume re-reads them. Submitting first joins the chosen network, and a background
 * thread polls connectivity. Only when the phone is on that SSID does handlerForConnect check the
 * form and call DataUtils.portalCreate. Photos go from camera or gallery to a crop, then an upload
 * whose returned URL submission requires.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.City;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.DataUtils;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifi.utils.WifiConnect;
import com.android.wifi.widget.CustomDialog;
import com.android.wifi.widget.ToastWidget;
import com.android.wifiunion.wifi.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;

/**
 * Wi-Fi注册热点
 */
public class RegWiFiActivity extends Activity implements View.OnClickListener {

	/**
	 * Screen width in pixels, used to size every dialog to the full width minus a 5 px margin on
	 * each side.
	 */
	private int width; // 屏幕的宽
	/**
	 * Shared application object whose fields carry the area ids and names, category, selected scan
	 * result and submit result between this screen and the screens it starts.
	 */
	private WifiApplication wifiApplication;
	
	private TextView wifiNameTv;//无线网名称
	private EditText passwordEt; // 密码
	private EditText shopNameEt; // 店名
	private TextView provinceTv;//省份
	private TextView cityTv;//城市
	private TextView districtTv;//区
	private EditText shopAddressEt; // 地址
	private RelativeLayout wifiCameraRl; // 照相
	private ImageView wifiRegIv; // 拍摄图片
	private TextView wifiPicTv;//拍摄图片的提示
	private TextView shopCategoryTv; // 类别
	
	private WifiManager wifiManager;
	/**
	 * Wraps wifiManager to open Wi-Fi, read scan results and join a network with a given cipher
	 * type.
	 */
	private WifiConnect wifiConnect;
	
	/**
	 * Started in onResume only while coordinates are missing, and stopped in onPause and after the
	 * first accepted fix.
	 */
	private LocationClient mLocationClient;
	//百度定位的监听器
	private BDLocationListener myListener = new MyLocationListener();
	
	/**
	 * Cropped photo; while non-null, tapping the camera row offers deletion instead of choosing a
	 * new picture.
	 */
	private Bitmap toShowBitmap;//要显示的图像
	
	/**
	 * Filled by the location listener; province, city and district name the area query and become
	 * the labels once ids are found.
	 */
	private String provinceStr;//省
	private String cityStr;//市
	private String districtStr;//区
	private String addressStr;//街道
	/**
	 * Kept as strings; while either is empty, onResume restarts location and submission is refused
	 * with submit_no_location.
	 */
	private String longitude;//经度
	private String latitude;//纬度
	
	/**
	 * Snapshot of the form taken when submit is tapped, and read later by handlerForConnect after
	 * the connect poll ends.
	 */
	private String ssid;//ssid
	private String password;//密码
	private String shopName;//店名
	private String shopAddress;//地址
	private String shopCategory;//类别
	
	/**
	 * Written by onResume and by the polling thread; the poll loop ends as soon as it becomes
	 * true.
	 */
	private boolean isConnect = false;//判断是否连接上
	
	private ProgressDialog progressDialog;
	/**
	 * Path of the picked gallery image; empty means the next crop result came from the camera.
	 */
	private String imageFilePath;
	/**
	 * URL returned by a successful upload; submission needs it non-empty, and deleting the photo
	 * clears it.
	 */
	private String photoUrl;//图片地址
	
	/**
	 * False only when the selected network's capabilities mention neither WEP nor WPA; then the
	 * password field is hidden and an empty password is accepted.
	 */
	private boolean isNeedPWD = true;//是否需要密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_wifi);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		wifiApplication = (WifiApplication) this.getApplication();
		// A new registration starts with no category; the area selection is cleared in onDestroy
		// instead.
		wifiApplication.currentCatId = null;
		wifiApplication.currentCatName = null;
		
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiConnect = new WifiConnect(wifiManager);
		
		// 定位所用到的代码
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.setAK("YOUR_BAIDU_AK");
		// GPS on, address type "all" so province, city, district and street are filled, bd09ll
		// coordinates, a request every 5000 ms until stopped, and no cached fix.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		mLocationClient.setLocOption(option);
		
		// Views must exist before onResume writes their text.
		initialView();
	
		// With Wi-Fi off, a dialog offers to turn it on; cancelling leaves it off and the form
		// stays usable.
		if(wifiManager.isWifiEnabled() == false) {
			CustomDialog.Builder customBuilderWifi = new CustomDialog.Builder(RegWiFiActivity.this);
			customBuilderWifi.setMessage(getResources().getString(R.string.open_wifi)).setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(wifiConnect != null) {
						wifiConnect.openWifi();
					}
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialogWifi = customBuilderWifi.create();
			dialogWifi.show();
			Window dialogWindowWifi = dialogWifi.getWindow();
			WindowManager.LayoutParams lpWifi = dialogWindowWifi.getAttributes();
			dialogWindowWifi.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Window is placed 5 px from the left and is 10 px narrower than the screen, e.g. 1080
			// px wide gives a 1070 px dialog with 5 px on both sides.
			lpWifi.x = 5;
			lpWifi.width = width - 10;
			dialogWindowWifi.setAttributes(lpWifi);
		}
	}
	
	@Override
	protected void onResume() {
		// Locating runs only until coordinates exist, so a finished fix is not repeated each time
		// a picker screen returns here.
		if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {//定位
			mLocationClient.start();
		}
		
		// Area labels are re-read on every resume because the picker screens write the ids and
		// names on the shared object; an empty id shows the placeholder 省, 市 or 区.
		if(TextUtils.isEmpty(wifiApplication.parentProvinceId)){
			provinceTv.setText("省");
		}else{
			provinceTv.setText(wifiApplication.parentProvinceName);
		}
		
		if(TextUtils.isEmpty(wifiApplication.parentCityId)){
			cityTv.setText("市");
		}else{
			cityTv.setText(wifiApplication.parentCityName);
		}
		
		if(TextUtils.isEmpty(wifiApplication.parentDistrictId)){
			districtTv.setText("区");
		}else{
			districtTv.setText(wifiApplication.parentDistrictName);
		}
		
		// A scan result chosen earlier wins. Otherwise the connected network is looked up by SSID
		// with quotes stripped, e.g. "\"Shop\"" becomes Shop, and with no connection the first
		// scanned network is used.
		if(wifiApplication.scanResult != null) {
			wifiNameTv.setText(wifiApplication.scanResult.SSID);
		} else if(wifiConnect != null) {
			ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isConnect = wifi.isConnected();
			if(isConnect == true) {//判断有没有连接上wifi
				wifiApplication.scanResult = wifiConnect.getWifiHash().get(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
			} else {//没连接上就取第一个无线网
				wifiApplication.scanResult = wifiConnect.getFirstWifi();
			}
			// The lookup can give null, and then the name label keeps its previous text.
			if(wifiApplication.scanResult != null) {//如果wifi不为空，显示其中的名字
				wifiNameTv.setText(wifiApplication.scanResult.SSID);
			} 
		}
		// A network is treated as open when neither "WEP" nor "WPA" appears in its capabilities;
		// with no scan result, the password stays required.
		if(wifiApplication.scanResult != null && -1 == wifiApplication.scanResult.capabilities.indexOf("WEP") && -1 == wifiApplication.scanResult.capabilities.indexOf("WPA")) {//中间是否含有WEP和WPA，如果不含有，就不是加密的了。
			isNeedPWD = false;
			passwordEt.setVisibility(View.GONE);
		} else {
			isNeedPWD = true;
			passwordEt.setVisibility(View.VISIBLE);
		}
		
		// The label changes only when an id is set; submission treats label text equal to
		// input_wifi_hot_category as no category chosen.
		if(!TextUtils.isEmpty(wifiApplication.currentCatId)){
			shopCategoryTv.setText(wifiApplication.currentCatName);
		}
		super.onResume();
	}
	
    @Override
	protected void onPause() {
    	// Location is stopped while paused; onResume restarts it only if coordinates are still
    	// missing.
    	mLocationClient.stop();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the area selection on the shared object so the next registration starts blank;
		// parentId and the scan result are left as they are.
		wifiApplication.parentProvinceId = null;
		wifiApplication.parentProvinceName = null;
		wifiApplication.parentCityId = null;
		wifiApplication.parentCityName = null;
		wifiApplication.parentDistrictId = null;
		wifiApplication.parentDistrictName = null;
		super.onDestroy();
	}

	/** 定位 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or type 61 is dropped. Only type 161 is used, and any other type
			// also leaves the client running, so later fixes keep coming.
			if (location == null || 61 == location.getLocType()) {
				return;
			}
			if(161 == location.getLocType()) {
				provinceStr = location.getProvince();// 省
				cityStr = location.getCity();// 市
				districtStr = location.getDistrict();// 区
				addressStr = location.getStreet();// 街道
				longitude = String.valueOf(location.getLongitude());// 经度
				latitude = String.valueOf(location.getLatitude());// 纬度
				shopAddressEt.setText(addressStr);
				// For these four provinces the city level is replaced with 市辖区, so the query reads
				// e.g. "北京市,市辖区,<district>".
				if("北京市".equals(provinceStr) || "上海市".equals(provinceStr)|| "天津市".equals(provinceStr)|| "重庆市".equals(provinceStr)) {
					cityStr = "市辖区";
				}
				// The area ids arrive in handlerForPortalAreaSearch; stopping here limits lookups
				// to one fix per start of the client.
				DataUtils.portalAreaSearch(provinceStr + "," + cityStr + "," + districtStr, handlerForPortalAreaSearch);
				mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	/** 初始化控件 */
	public void initialView() {
		// The header buttons go back or open RegHotActivity; the submit button starts the connect,
		// check and create chain in onClick.
		Button backBtn = (Button) this.findViewById(R.id.btn_header_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		Button regHotBtn = (Button) this.findViewById(R.id.btn_header_right);
		regHotBtn.setVisibility(View.VISIBLE);
		regHotBtn.setBackgroundResource(R.drawable.reg);
		regHotBtn.setOnClickListener(this);
		
		Button submitBtn = (Button) this.findViewById(R.id.btn_reg_wifi_submit);
		submitBtn.setOnClickListener(this);

		TextView titleTv = (TextView) this.findViewById(R.id.tv_header_title);
		titleTv.setText(this.getResources().getString(R.string.reg_wifi_hot));
		
		wifiNameTv = (TextView) this.findViewById(R.id.tv_reg_wifi_name);
		wifiNameTv.setOnClickListener(this);
		passwordEt = (EditText) this.findViewById(R.id.et_reg_wifi_password);
		shopNameEt = (EditText) this.findViewById(R.id.et_reg_wifi_shop);
		provinceTv = (TextView) this.findViewById(R.id.tv_reg_wifi_address_province);
		provinceTv.setOnClickListener(this);
		cityTv = (TextView) this.findViewById(R.id.tv_reg_wifi_address_city);
		cityTv.setOnClickListener(this);
		districtTv = (TextView) this.findViewById(R.id.tv_reg_wifi_address_area);
		districtTv.setOnClickListener(this);
		shopAddressEt = (EditText) this.findViewById(R.id.et_reg_wifi_address);
		wifiCameraRl = (RelativeLayout) this.findViewById(R.id.rl_reg_wifi_camera);
		wifiCameraRl.setOnClickListener(this);
		wifiRegIv = (ImageView) this.findViewById(R.id.iv_reg_wifi);
		wifiPicTv = (TextView) this.findViewById(R.id.tv_reg_wifi_pic);
		shopCategoryTv = (TextView) this.findViewById(R.id.tv_reg_wifi_category);
		RelativeLayout categoryRl = (RelativeLayout) this.findViewById(R.id.rl_reg_wifi_category);
		categoryRl.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlerForUpload = new Handler() {

		// The progress dialog is dismissed for every result code, including unhandled ones.
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The preview is set only after a successful upload, and the result code 0 carries the
			// photo URL in obj.
			if (msg.what == 0) {
				photoUrl = (String) msg.obj;
				wifiRegIv.setImageBitmap(toShowBitmap);
				wifiPicTv.setVisibility(View.GONE);
			} else if (1 == msg.what) {
				// A failed upload drops the new bitmap; code 2 also shows a network error.
				toShowBitmap = null;
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error),RegWiFiActivity.this);
				toShowBitmap = null;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handlerForPortalAreaSearch = new Handler() {

		// Each level is filled only when the server returned its id, with the name taken from the
		// location fix; parentId follows the province id.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				City city = (City) msg.obj;
			
				if(!TextUtils.isEmpty(city.getProvinceId())) {
					provinceTv.setText(provinceStr);
					wifiApplication.parentProvinceName = provinceStr;
					wifiApplication.parentProvinceId = city.getProvinceId();
					wifiApplication.parentId = city.getProvinceId();
				}
				if(!TextUtils.isEmpty(city.getCityId())) {
					cityTv.setText(cityStr);
					wifiApplication.parentCityName = cityStr;
					wifiApplication.parentCityId = city.getCityId();
				}
				if(!TextUtils.isEmpty(city.getDistrictId())) {
					districtTv.setText(districtStr);
					wifiApplication.parentDistrictName = districtStr;
					wifiApplication.parentDistrictId = city.getDistrictId();
				}
				
			} else if (2 == msg.what) {
				ToastWidget.newToast(getResources().getString(R.string.net_error),RegWiFiActivity.this);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerForConnect = new Handler() {

		public void handleMessage(Message msg) {
			// Called once the polling thread ends; it dismisses the dialog shown by the submit
			// click.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch(msg.what) {
			// Code 1 means the phone joined the typed SSID. The checks run in order and the first
			// one that fails shows its toast and stops.
			case 1 :
				if(TextUtils.isEmpty(ssid)) {
					ToastWidget.newToast(getResources().getString(R.string.ssid_empty),RegWiFiActivity.this);
				} else if(TextUtils.isEmpty(password) && isNeedPWD == true) {
					ToastWidget.newToast(getResources().getString(R.string.pwd_empty), RegWiFiActivity.this);
				}  else if(TextUtils.isEmpty(wifiApplication.parentProvinceId)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_province_empty), RegWiFiActivity.this);
				} else if(TextUtils.isEmpty(wifiApplication.parentCityId)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_city_empty), RegWiFiActivity.this);
				} else if(TextUtils.isEmpty(wifiApplication.parentDistrictId)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_district_empty), RegWiFiActivity.this);
				} else if(TextUtils.isEmpty(shopAddress)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_address_empty), RegWiFiActivity.this);
				} else if(TextUtils.isEmpty(shopName)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_name_empty), RegWiFiActivity.this);
				}  else if(getResources().getString(R.string.input_wifi_hot_category).equals(shopCategory)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_category_empty), RegWiFiActivity.this);
				}  else if(TextUtils.isEmpty(photoUrl)) {
					ToastWidget.newToast(getResources().getString(R.string.shop_pic_empty), RegWiFiActivity.this);
				} else {
					// Location is checked last; with no scan result the request is silently
					// skipped.
					if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
						ToastWidget.newToast(getResources().getString(R.string.submit_no_location),RegWiFiActivity.this);
					} else if(wifiApplication.scanResult != null){
						// The uid comes from shared preferences and the BSSID from the selected
						// scan result; the result arrives in handlerForPortalCreate.
						DataUtils.portalCreate(SharedPreferencesUtils.getSharedPreferences("uid", RegWiFiActivity.this), ssid, password, shopName, wifiApplication.parentProvinceId, wifiApplication.parentCityId, wifiApplication.parentDistrictId, shopAddress, wifiApplication.currentCatId, "0", photoUrl, wifiApplication.scanResult.BSSID, longitude, latitude, handlerForPortalCreate);
					}
				}
				break;
			case 2 :
				// Code 2 covers any failure to be on the typed SSID after polling, and shows the
				// password error.
				ToastWidget.newToast(getResources().getString(R.string.pwd_error), RegWiFiActivity.this);
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerForPortalCreate = new Handler() {

		public void handleMessage(Message msg) {
			// On success the portal and a success flag are left on the shared object before this
			// screen closes.
			if (msg.what == 0) {
				Portal portal = (Portal)msg.obj;
				ToastWidget.newToast(getResources().getString(R.string.submit_success), RegWiFiActivity.this);
				wifiApplication.isSubmitSucc = true;
				wifiApplication.portal = portal;
				RegWiFiActivity.this.finish();
				
			} else if (1 == msg.what) {
				// On failure, arg1 107 or 112 picks a specific message, and any other value gives
				// the generic failure.
				if(107 == msg.arg1) {
					ToastWidget.newToast(getResources().getString(R.string.submit_update_shope_name), RegWiFiActivity.this);
				} else if(112 == msg.arg1) {
					ToastWidget.newToast(getResources().getString(R.string.submit_dou), RegWiFiActivity.this);
				} else {
					ToastWidget.newToast(getResources().getString(R.string.submit_failure), RegWiFiActivity.this);
				}
			}
		}
	};

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// Every path opens another screen, finishes this one, shows a dialog or starts submission.
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_header_right:
			intent = new Intent(RegWiFiActivity.this,RegHotActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_header_left:
			RegWiFiActivity.this.finish();
			break;
		case R.id.tv_reg_wifi_name:
			intent = new Intent(RegWiFiActivity.this,WifiActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_reg_wifi_address_province:
			intent = new Intent(RegWiFiActivity.this,CityActivity.class);
			// Before the area picker opens, parentId is set to "0" for province, the province id
			// for city and the city id for district, and the type extra "0", "1" or "2" is passed.
			wifiApplication.parentId = "0";
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		case R.id.tv_reg_wifi_address_city:
			intent = new Intent(RegWiFiActivity.this,CityActivity.class);
			wifiApplication.parentId = wifiApplication.parentProvinceId;
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.tv_reg_wifi_address_area:
			intent = new Intent(RegWiFiActivity.this,CityActivity.class);
			wifiApplication.parentId = wifiApplication.parentCityId;
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.rl_reg_wifi_category://分类
			intent = new Intent(RegWiFiActivity.this,CategoryActivity.class);
			intent.putExtra("reg", "1");
			startActivity(intent);
			break;
		case R.id.rl_reg_wifi_camera:
			// With a photo present the row offers deletion, otherwise a choice between camera and
			// gallery.
			if(toShowBitmap != null) {
				showSelectDialog(true);
			} else {
				showSelectDialog(false);
			}
			break;
		case R.id.btn_reg_wifi_submit:
			// Dismissed by handlerForConnect when the polling thread reports.
			progressDialog = ProgressDialog.show(RegWiFiActivity.this, "",	"", true, true);
			// Reset so the poll cannot end at once on a stale value.
			isConnect = false;
			ssid = wifiNameTv.getText().toString();
			password = passwordEt.getText().toString();
			shopName = shopNameEt.getText().toString();
			shopAddress = shopAddressEt.getText().toString();
			shopCategory = shopCategoryTv.getText().toString();

			if (wifiConnect != null && wifiApplication.scanResult != null) {
				// Saved networks are cleared before joining. WEP is tested before WPA, e.g.
				// "[WPA2-PSK-CCMP][ESS]" gives WPA and a string with neither gives no password.
				wifiConnect.clearWifi();
				if (-1 != wifiApplication.scanResult.capabilities.indexOf("WEP")) {
					wifiConnect.connect(ssid, password,WifiConnect.WifiCipherType.WIFICIPHER_WEP);
				} else if (-1 != wifiApplication.scanResult.capabilities.indexOf("WPA")) {
					wifiConnect.connect(ssid, password,WifiConnect.WifiCipherType.WIFICIPHER_WPA);
				} else {
					wifiConnect.connect(ssid, password,WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
				}
			}
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// timeCount runs from 1 up to 99, so at most 99 checks 200 ms apart (about
					// 19.8 s), ending early once connected.
					for (int timeCount = 1; isConnect == false && timeCount != 100; timeCount++) {
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						isConnect = wifi.isConnected();
						try {
							Thread.currentThread().sleep(200);
						} catch (InterruptedException e) {
							
						}
					}
					// 已连接且连接的正是所填的热点
					if (isConnect == true && (wifiManager.getConnectionInfo().getSSID().equals("\""+ ssid + "\"") || wifiManager.getConnectionInfo().getSSID().equals(ssid))) {
						// The SSID is compared both with and without the surrounding quotes
						// Android can add to getSSID.
						Message msg = handlerForConnect.obtainMessage();
						msg.what = 1;
						handlerForConnect.sendMessage(msg);
					} else {
						Message msg = handlerForConnect.obtainMessage();
						msg.what = 2;
						handlerForConnect.sendMessage(msg);
					}
				}
			});
			thread.start();
			break;
		default:
			break;
		}
	}

	/** 响应startActivityForResult(Intent, int)所返回的结果码 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes: 100 is the camera, 200 the gallery and 300 the crop; the crop calls pass
		// 300 as their last argument, matching the crop branch.
		if (100 == requestCode && RESULT_OK == resultCode) {//照相
			// 相机的裁剪结果：不再读上次相册选图的路径
			imageFilePath = "";
			File imageFile = new File(Environment.getExternalStorageDirectory() + "/wifi/image.jpg");
			// The camera shot is cropped onto its own file at 800 by 450.
			OtherHelper.cropImageUri(this, Uri.fromFile(imageFile), Uri.fromFile(imageFile), 800, 450, 300);
		} else if (200 == requestCode && RESULT_OK == resultCode) {//相册
			// An empty path gives a photo_format toast and no crop, so no upload follows.
			imageFilePath = OtherHelper.callSystemPhotos(intent, this);
			if (TextUtils.isEmpty(imageFilePath)) {
				ToastWidget.newToast(getResources().getString(R.string.photo_format), this);
			} else {
				File imageFile = new File(Environment.getExternalStorageDirectory() + "/wifi/image2.jpg");
				// The gallery image is cropped into image2.jpg, which the crop branch reads back.
				OtherHelper.cropImageUri(this, Uri.fromFile(new File(imageFilePath)), Uri.fromFile(imageFile), 800, 450, 300);
			}
		} else if (300 == requestCode && RESULT_OK == resultCode) {//裁剪
			// Dismissed by handlerForUpload once the upload reports.
			progressDialog = ProgressDialog.show(RegWiFiActivity.this, "", "",true, true);
			// An empty imageFilePath marks the camera route. The gallery path is cleared after
			// use, and by the camera branch, so a camera crop is not read from image2.jpg.
			if (TextUtils.isEmpty(imageFilePath)) {//拍照
				toShowBitmap = OtherHelper.showImageFromSystem(null,toShowBitmap);
			} else {//相册
				toShowBitmap = OtherHelper.showImageFromSystem(Environment.getExternalStorageDirectory()+ "/wifi/image2.jpg", toShowBitmap);
				imageFilePath = "";
			}
			// Uploads the cropped bitmap; handlerForUpload stores the returned URL and shows the
			// preview.
			DataUtils.imageUpload(toShowBitmap, handlerForUpload, this);
		}
	}
	
	/**
	 * 选择图片对话框
	 */
	private void showSelectDialog(boolean isDel) {
		// true asks to delete the current photo; false asks for camera or gallery.
		if(isDel == true) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(RegWiFiActivity.this);
			customBuilder.setMessage(getResources().getString(R.string.delete_pic)).setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clearing the bitmap, URL and preview together means submission needs a new
					// upload.
					toShowBitmap.recycle();
					toShowBitmap = null;
					photoUrl = null;
					wifiRegIv.setImageBitmap(null);
					wifiPicTv.setVisibility(View.VISIBLE);
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = customBuilder.create();
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp.x = 5;
			lp.width = width - 10;
			dialogWindow.setAttributes(lp);
		} else {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(RegWiFiActivity.this);
			customBuilder.setMessage(getResources().getString(R.string.select_pic)).setPositiveButton(getResources().getString(R.string.select_pic_camera), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					OtherHelper.callSystemCamera(RegWiFiActivity.this);
				}
			}).setNegativeButton(getResources().getString(R.string.select_pic_photo), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The picked image returns to onActivityResult as request 200.
					startActivityForResult(intent, 200);
				}
			});
			Dialog dialog = customBuilder.create();
			dialog.show();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			lp.x = 5;
			lp.width = width - 10;
			dialogWindow.setAttributes(lp);
		}
	
	}
	
}
