/*
 * Client side of the server API. Each public method packs its arguments into form fields through
 * post, or an image into a multipart body through upload, and sends them with one shared
 * AsyncHttpClient to Constants.SERVER plus the endpoint name. It returns once the request is
 * handed to the client. The result arrives later as a Message on the given Handler, shaped by the
 * response-handler class that each method picks. int arguments travel as decimal strings.
 */
package com.android.wifi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 访问服务器的接口：每个方法 POST 到 Constants.SERVER + 方法名，参数名即表单字段名，
 * 结果由对应的 ResponseHandler 解析后发给调用者的 Handler
 * （what 0 成功 obj 为结果，1 服务器错误码在 arg1，2 请求失败，3 解析失败）。
 */
public class DataUtils {
	// ResponseHandler 在请求线程上解析并把结果发给调用者的 Handler（主线程）：
	// loopj 1.4.4 只以弱引用转回主线程，回调前被回收的 ResponseHandler 会丢掉结果
	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 以表单提交，keyValues 为 字段名,值 成对排列，值为 null 的字段不发送 */
	private static void post(String path, AsyncHttpResponseHandler responseHandler, String... keyValues) {
		// A new RequestParams per call, so fields never carry over between requests.
		RequestParams params = new RequestParams();
		// Steps two at a time, key then value; i + 1 < length drops a trailing key with no value,
		// e.g. ("a","1","b") sends only a=1, and no varargs sends no fields.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// Set on each new handler before client.post, so the mode is already in place when the
		// response comes back.
		responseHandler.setUseSynchronousMode(true);
		// Plain concatenation, so path must not start with a slash.
		client.post(Constants.SERVER + path, params, responseHandler);
	}

	/** 上传图片：JPEG 压缩后作为文件字段 file 提交，同时带上当前用户 uid */
	private static void upload(String path, Bitmap bitmap, Handler handler, Context context) {
		// The whole JPEG is built in memory at quality 100, so a large bitmap means an equally
		// large byte array and upload.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		RequestParams params = new RequestParams();
		// uid is not a parameter: whatever SharedPreferencesUtils returns for uid at call time is
		// sent.
		params.put("uid", SharedPreferencesUtils.getSharedPreferences("uid", context));
		// Sent as the multipart field file, always with the file name name.jpg.
		params.put("file", new ByteArrayInputStream(out.toByteArray()), "name.jpg");
		// Both upload endpoints reply through a StringHandler built with url, so callers cannot
		// choose another handler.
		StringHandler responseHandler = new StringHandler(handler, "url");
		responseHandler.setUseSynchronousMode(true);
		client.post(Constants.SERVER + path, params, responseHandler);
	}

	// ---------- 启动 ----------
	/** 启动页图片地址 */
	public static void loadPage(Handler handler) {
		// No varargs, so the form is empty.
		post("loadPage", new StringHandler(handler, "url"));
	}

	/** 统计 app 激活数 */
	public static void countAppActivation(String imei, Handler handler) {
		// A null imei is left out, so the form then has no fields at all.
		post("countAppActivation", new ResultHandler(handler), "imei", imei);
	}

	/** 会员频道，返回极光推送别名 */
	public static void memberChannel(String uid, String gender, String provinceId, String cityId, String districtId,
			Handler handler) {
		// StringHandler is built with alias, as loadPage's is built with url; null ids are left
		// out of the form.
		post("memberChannel", new StringHandler(handler, "alias"), "uid", uid, "gender", gender, "provinceId",
				provinceId, "cityId", cityId, "districtId", districtId);
	}

	// ---------- 用户 ----------
	public static void userVercode(String phone, Handler handler) {
		post("userVercode", new ResultHandler(handler), "phone", phone);
	}

	public static void userLogin1(String phone, String verCode, String gender, String channel, Handler handler) {
		// userLogin1 and getMemberScore share UserHandler, so both replies reach the Handler in
		// the same form.
		post("userLogin1", new UserHandler(handler), "phone", phone, "verCode", verCode, "gender", gender, "channel",
				channel);
	}

	public static void getMemberScore(String uid, Handler handler) {
		post("getMemberScore", new UserHandler(handler), "uid", uid);
	}

	public static void userSign(String uid, Handler handler) {
		post("userSign", new ResultHandler(handler), "uid", uid);
	}

	public static void faceUpload(Bitmap bitmap, Handler handler, Context context) {
		upload("faceUpload", bitmap, handler, context);
	}

	public static void updateFace(String uid, String pic, Handler handler) {
		// pic goes as a plain string field, unlike faceUpload, which sends the image bytes.
		post("updateFace", new ResultHandler(handler), "uid", uid, "pic", pic);
	}

	public static void getScoreList(int type, String uid, Handler handler) {
		// type is an int here but a String in addScore; both reach the server as text, e.g. 2
		// becomes "2".
		post("getScoreList", new ScoreListHandler(handler), "type", String.valueOf(type), "uid", uid);
	}

	public static void addScore(String uid, String type, String advertId, String portalId, Handler handler) {
		post("addScore", new ResultHandler(handler), "uid", uid, "type", type, "advertId", advertId, "portalId",
				portalId);
	}

	// ---------- 设置 ----------
	public static void publicSuggestion(String phone, String content, Handler handler) {
		post("publicSuggestion", new ResultHandler(handler), "phone", phone, "content", content);
	}

	public static void publicUpdate(Handler handler) {
		post("publicUpdate", new UpdateResponseHandler(handler));
	}

	// ---------- 热点 ----------
	public static void portalList(int page, String uid, String catId, String keyword, String longitude,
			String latitude, Handler handler) {
		// page goes out as text, e.g. 1 becomes "1"; a null catId or keyword is omitted rather
		// than sent empty.
		post("portalList", new PortalListResponseHandler(handler), "page", String.valueOf(page), "uid", uid,
				"catId", catId, "keyword", keyword, "longitude", longitude, "latitude", latitude);
	}

	public static void portalWifilist(int page, String uid, Handler handler) {
		// Replies go through PortalPageHandler, not the PortalListResponseHandler used by
		// portalList.
		post("portalWifilist", new PortalPageHandler(handler), "page", String.valueOf(page), "uid", uid);
	}

	public static void portalCategory(String parentId, Handler handler) {
		post("portalCategory", new CategoryListResponseHandler(handler), "parentId", parentId);
	}

	public static void portalArea(String parentId, Handler handler) {
		// Same parentId field as portalCategory, but the reply is parsed by a different handler
		// class.
		post("portalArea", new CityListResponseHandler(handler), "parentId", parentId);
	}

	/** area 为 "省,市,区" */
	public static void portalAreaSearch(String area, Handler handler) {
		post("portalAreaSearch", new CityResponseHandler(handler), "area", area);
	}

	public static void imageUpload(Bitmap bitmap, Handler handler, Context context) {
		upload("imageUpload", bitmap, handler, context);
	}

	public static void portalCreate(String uid, String ssid, String password, String shopName, String provinceId,
			String cityId, String districtId, String address, String catId, String type, String pic, String bssid,
			String longitude, String latitude, Handler handler) {
		// Fourteen key-value pairs; a new parameter needs both its key and its value, or every
		// later pair shifts by one.
		post("portalCreate", new PortalResponseHandler(handler), "uid", uid, "ssid", ssid, "password", password,
				"shopName", shopName, "provinceId", provinceId, "cityId", cityId, "districtId", districtId, "address",
				address, "catId", catId, "type", type, "pic", pic, "bssid", bssid, "longitude", longitude, "latitude",
				latitude);
	}

	public static void updateWifi(String id, String ssid, String password, Handler handler) {
		post("updateWifi", new ResultHandler(handler), "id", id, "ssid", ssid, "password", password);
	}

	public static void memberWifiLog(String uid, String gender, String wifiId, String mac, String type,
			String longitude, String latitude, String ssid, String address, String provinceId, String cityId,
			String districtId, Handler handler) {
		// Twelve pairs in the same key-then-value order; any null argument, such as wifiId, is
		// left out.
		post("memberWifiLog", new ResultHandler(handler), "uid", uid, "gender", gender, "wifiId", wifiId, "mac", mac,
				"type", type, "longitude", longitude, "latitude", latitude, "ssid", ssid, "address", address,
				"provinceId", provinceId, "cityId", cityId, "districtId", districtId);
	}

	// ---------- 收藏 ----------
	/** type "1" 门店 "0" 活动；op "0" 收藏 "1" 取消 */
	public static void collectionOp(String type, String uid, String id, String op, String giftType, Handler handler) {
		post("collectionOp", new ResultHandler(handler), "type", type, "uid", uid, "id", id, "op", op, "giftType",
				giftType);
	}

	public static void collectionList(int page, String type, String uid, Handler handler) {
		post("collectionList", new CollectListResponseHandler(handler), "page", String.valueOf(page), "type", type,
				"uid", uid);
	}

	// ---------- 活动 / 广告 ----------
	/** type "1" 周边（按 wifiId）"0" 全部弹出广告 */
	public static void adDetail(String wifiId, String uid, String type, Handler handler) {
		// adDetail, getDetailUserList and detailPushAdvert share AdListResponseHandler, so their
		// replies reach the Handler in the same form.
		post("adDetail", new AdListResponseHandler(handler), "wifiId", wifiId, "uid", uid, "type", type);
	}

	public static void getDetailUserList(String advertId, String uid, Handler handler) {
		post("getDetailUserList", new AdListResponseHandler(handler), "advertId", advertId, "uid", uid);
	}

	public static void detailPushAdvert(String uid, String advertId, String type, Handler handler) {
		post("detailPushAdvert", new AdListResponseHandler(handler), "uid", uid, "advertId", advertId, "type", type);
	}

	public static void detailAllPushAdvert(String uid, Handler handler) {
		// NoticeAdListHandler parses the reply: what 0 carries the Portal list read from
		// data.notice.
		post("detailAllPushAdvert", new NoticeAdListHandler(handler), "uid", uid);
	}

	public static void getPushAdvertList(String uid, Handler handler) {
		// Same handler as detailAllPushAdvert, so a data object without a notice array ends as
		// what 3.
		post("getPushAdvertList", new NoticeAdListHandler(handler), "uid", uid);
	}

	public static void setPushAdvertIsRead(String uid, String advertId, String type, Handler handler) {
		post("setPushAdvertIsRead", new ResultHandler(handler), "uid", uid, "advertId", advertId, "type", type);
	}

	public static void countAppAdvertPlay(String wifiId, String advertId, String uid, Handler handler) {
		post("countAppAdvertPlay", new ResultHandler(handler), "wifiId", wifiId, "advertId", advertId, "uid", uid);
	}

	public static void qrcodeAdvertLog(String uid, String gender, String wifiId, String advertId, String address,
			String state, String type, String source, Handler handler) {
		post("qrcodeAdvertLog", new ResultHandler(handler), "uid", uid, "gender", gender, "wifiId", wifiId,
				"advertId", advertId, "address", address, "state", state, "type", type, "source", source);
	}

	/** 免费领取（giftType 5）/ 抢购（6）/ 兑换（7），num 为数量 */
	public static void productProduct(String uid, String advertId, String giftType, int num, String wifiId,
			Handler handler) {
		// num goes out as text, e.g. 3 becomes "3"; PayHandler parses the reply.
		post("productProduct", new PayHandler(handler), "uid", uid, "advertId", advertId, "giftType", giftType, "num",
				String.valueOf(num), "wifiId", wifiId);
	}

	/** type 0 未使用 1 已使用 2 已过期；giftType 5/6/7 */
	public static void myProduct(String uid, int type, String giftType, int paged, int page, Handler handler) {
		// Both paged and page are sent, each turned to text with String.valueOf.
		post("myProduct", new PayPageHandler(handler), "uid", uid, "type", String.valueOf(type), "giftType", giftType,
				"paged", String.valueOf(paged), "page", String.valueOf(page));
	}

	// ---------- 礼包 / 礼品 ----------
	public static void giftList(int page, String uid, String ifused, Handler handler) {
		post("giftList", new GiftListResponseHandler(handler), "page", String.valueOf(page), "uid", uid, "ifused",
				ifused);
	}

	public static void giftDetail(String uid, String id, String giftType, Handler handler) {
		post("giftDetail", new GiftResponseHandler(handler), "uid", uid, "id", id, "giftType", giftType);
	}

	public static void giftSaveGift(String uid, String id, String giftType, String wifiId, Handler handler) {
		post("giftSaveGift", new ResultHandler(handler), "uid", uid, "id", id, "giftType", giftType, "wifiId", wifiId);
	}

	/** 本期礼品 */
	public static void giftRead(Handler handler) {
		// No fields; the reply is parsed by PortalResponseHandler, as for portalCreate.
		post("giftRead", new PortalResponseHandler(handler));
	}

	public static void noticeDetail(String uid, Handler handler) {
		// Also read through NoticeAdListHandler, so what 0 holds the Portal list from data.notice.
		post("noticeDetail", new NoticeAdListHandler(handler), "uid", uid);
	}

	// ---------- 通知 ----------
	public static void noticeList(int page, String uid, Handler handler) {
		// Uses NoticeListHandler, not the NoticeAdListHandler behind noticeDetail.
		post("noticeList", new NoticeListHandler(handler), "page", String.valueOf(page), "uid", uid);
	}

	public static void noticeRead(String id, String uid, Handler handler) {
		post("noticeRead", new ResultHandler(handler), "id", id, "uid", uid);
	}
}
