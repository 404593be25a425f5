/*
 * Holds state that activities share through the Application instance, which every screen reaches
 * by casting getApplication(). The fields are public and each holds whatever its last writer set.
 * For example, MainActivity replaces portalList before opening UpdateWiFiActivity, and MapActivity
 * reads entries from it by position.
 */
package com.android.wifi.application;

import android.app.Application;
import android.net.wifi.ScanResult;

import com.android.wifi.model.Gift;
import com.android.wifi.model.Pay;
import com.android.wifi.model.Portal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 全局Application：各页面之间共享的数据
 */
public class WifiApplication extends Application {
	/** 页面间交接的门店列表：首页的附近已注册热点，热门门店页、收藏页的列表 */
	public LinkedList<Portal> portalList = new LinkedList<Portal>();
	/** 扫描到的WiFi，以SSID为键 */
	public HashMap<String, ScanResult> wifiHash = new HashMap<String, ScanResult>();
	/** 当前选中的WiFi */
	public ScanResult scanResult;
	/** 礼包列表页交给详情页的列表 */
	public LinkedList<Gift> giftList = new LinkedList<Gift>();
	/** 凭证列表页交给订单详情页的列表 */
	public LinkedList<Pay> payList = new LinkedList<Pay>();
	/** 已统计过点击量的广告id */
	public ArrayList<String> adIdList = new ArrayList<String>();
	/** 弹出广告总数及已看过的个数 */
	public int adIdForRedNum;
	public int adIdForRedNumCount;
	/** 当前选中的分类 */
	public String currentCatId;
	public String currentCatName;
	/** 选择地区时的上级id */
	public String parentId;
	public String parentProvinceId;
	public String parentProvinceName;
	public String parentCityId;
	public String parentCityName;
	public String parentDistrictId;
	public String parentDistrictName;
	/** 当前连接的热点id */
	public String wifiId;
	/** 注册热点是否成功及注册成功的热点 */
	public boolean isSubmitSucc = false;
	public Portal portal;
}
