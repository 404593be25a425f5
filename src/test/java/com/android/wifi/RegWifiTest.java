/*
 * Drives the hotspot registration form end to end against the test server and the shadowed
 * location, Wi-Fi and geocoder services. open sets the location fix, the scan result and an
 * optional geocoder answer before the form's lifecycle finishes. picker and choose step through
 * the province, city, district and category pickers, and photo walks the camera or album, crop and
 * upload steps. submit reports each outcome through the toast it causes. The first test fills the
 * form and checks the stored record and the owner's list; the second checks that missing fields
 * are refused in a fixed order and that the server rejects duplicates.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wifi.activity.RegHotActivity;
import com.android.wifi.activity.RegWiFiActivity;
import com.android.wifi.activity.WifiActivity;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.utils.WifiConnect;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J11: registering a hotspot, and my registered hotspots. */
@Config(shadows = AppTestBase.Router.class)
public class RegWifiTest extends AppTestBase {
	/**
	 * Controller for the form, kept so tests can pause and resume it around the pickers and other
	 * screens.
	 */
	ActivityController<RegWiFiActivity> c;
	RegWiFiActivity reg;

	/**
	 * Adds the user both to the server's user list and to the app's saved sign-in, so requests
	 * made as this uid find a matching record.
	 */
	static void user(String uid) {
		server.users.add(JsonParser.parseString("{uid:'" + uid + "',phone:'1390000" + uid + "',gender:'0',pic:'',score:0}")
				.getAsJsonObject());
		saveUser(uid, "1390000" + uid, "0");
	}

	/** Opens the screen as MyWifiActivity does, at a fix whose address the geocoder knows (province, city, district, street). */
	void open(String... address) {
		// A network-provider fix set as the last known location, so the form finds a position when
		// it asks for one.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.1357);
		fix.setLongitude(113.3276);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		((WifiApplication) app).scanResult = new WifiConnect(wifi()).getFirstWifi();
		// Only create() runs here, so the geocoder inside the form's location client can be primed
		// before the remaining lifecycle steps.
		c = Robolectric.buildActivity(RegWiFiActivity.class).create();
		reg = c.get();
		// With no address given, the geocoder is left without an answer, as the second test needs.
		if (address.length > 0) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea(address[0]);
			a.setLocality(address[1]);
			a.setSubLocality(address[2]);
			a.setThoroughfare(address[3]);
			// Reached by reflection through the private fields mLocationClient and geocoder of the
			// created form.
			Geocoder g = ReflectionHelpers.getField(ReflectionHelpers.getField(reg, "mLocationClient"), "geocoder");
			shadowOf(g).setFromLocation(List.of(a));
		}
		c.start().postCreate(null).resume().visible();
	}

	String text(int id) {
		return ((TextView) reg.findViewById(id)).getText().toString();
	}

	/**
	 * Province, city and district labels joined with bars, e.g. 广东省|市|区 right after a new province
	 * clears the other two.
	 */
	String region() {
		return text(R.id.tv_reg_wifi_address_province) + "|" + text(R.id.tv_reg_wifi_address_city) + "|" + text(R.id.tv_reg_wifi_address_area);
	}

	void type(int id, String s) {
		((EditText) reg.findViewById(id)).setText(s);
	}

	/** Taps the field and opens the picker it asks for, its list loaded. */
	Activity picker(int field) throws Exception {
		reg.findViewById(field).performClick();
		Intent i = shadowOf(reg).getNextStartedActivity();
		// The form is paused while the picker is in front, as behind any started screen; choose
		// resumes it.
		c.pause();
		// The picker class is read from the started intent, so one helper serves the province,
		// city, district and category pickers.
		Activity p = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
		// More than one row means entries beyond row 0 have loaded; choose searches from row 1.
		waitFor(() -> list(p).getAdapter().getCount() > 1);
		return p;
	}

	static ListView list(Activity p) {
		return p.findViewById(R.id.lv_city_list);
	}

	/** Taps the row and comes back to the form. */
	void choose(Activity p, String row) {
		ListView lv = list(p);
		int i = 1;
		// Linear search from row 1 for the exact row text; row 0 is never matched.
		while (!row.equals(lv.getAdapter().getItem(i))) {
			i++;
		}
		lv.performItemClick(null, i, 0);
		// Choosing a row must close the picker before the form is resumed.
		assertTrue(p.isFinishing());
		c.resume();
	}

	/** Submits; the toast it ends with. */
	String submit() {
		// Toast count before the click, so the wait ends on the toast this submit causes, not an
		// older one.
		int n = ShadowToast.shownToastCount();
		reg.findViewById(R.id.btn_reg_wifi_submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return latestToast();
	}

	/**
	 * Writes a blank JPEG of w by h pixels at the file behind uri, creating its folders; the
	 * distinct sizes later tell which file the form shows.
	 */
	static void jpeg(Uri uri, int w, int h) throws Exception {
		File f = new File(uri.getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Picks the photo source in the dialog; answers the crop with a picture; waits for the upload. Returns the photo. */
	Bitmap photo(boolean camera) throws Exception {
		mediaProvider();
		reg.findViewById(R.id.rl_reg_wifi_camera).performClick();
		// In the source dialog the positive button is the camera and the negative the album;
		// camera requests use code 100, album 200.
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.positiveButton : R.id.negativeButton).performClick();
		IntentForResult source = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(camera ? 100 : 200, source.requestCode);
		Intent got = null;
		// The camera fills the output uri it was given and returns no data; the album returns a
		// data intent pointing at its picture.
		if (camera) {
			jpeg(source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 1600, 900);
		} else {
			got = new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/shop.jpg")));
			jpeg(got.getData(), 1200, 900);
		}
		shadowOf(reg).receiveResult(source.intent, Activity.RESULT_OK, got);
		// Both sources lead to a crop request; its 800 by 450 output, not the 1600 by 900 or 1200
		// by 900 source, is what the form must show.
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		jpeg(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 450);
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The placeholder label hides once the upload finishes, so this wait covers the upload.
		waitFor(() -> reg.findViewById(R.id.tv_reg_wifi_pic).getVisibility() == View.GONE);
		return shown();
	}

	Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.iv_reg_wifi)).getDrawable()).getBitmap();
	}

	@Test
	public void registersTheHotspotThenListsItWithTheTotal() throws Exception {
		user("9101");
		try {
			// Wi-Fi off and an empty scan before opening, so the form starts with the enable
			// prompt and no network named.
			wifi().setWifiEnabled(false);
			scan();
			open("广东省", "广州市", "天河区", "天河路");
			// WiFi off: the prompt turns it on
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals(reg.getString(R.string.open_wifi), ((TextView) prompt.findViewById(R.id.message)).getText().toString());
			prompt.findViewById(R.id.positiveButton).performClick();
			assertTrue(wifi().isWifiEnabled());
			// the fix fills the street and, through portalAreaSearch, the region
			waitFor(() -> region().equals("广东省|广州市|天河区"));
			assertEquals("天河路", text(R.id.et_reg_wifi_address));
			// the scan comes in and the device is on the tea house's network: named on return to the form
			scan("Noodle-Home", "00:aa:bb:cc:dd:11", "[WPA2-PSK-CCMP]", -40, "noodles88", "Tea-House", "00:aa:bb:cc:dd:12",
					"[WEP]", -70, "tea12");
			connectedTo("Tea-House");
			// provinces by letter; the bar jumps to a letter; the search filters; a new province clears city and district
			Activity p = picker(R.id.tv_reg_wifi_address_province);
			assertEquals("B\n北京市\nG\n广东省\nS\n上海市\n", texts(list(p)));
			View bar = p.findViewById(R.id.iv_city_seek_bar);
			// A touch at height / 26 * 18 + 1 lands in slot 18 of 26, counting from zero, which
			// the bar shows as S.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getMeasuredHeight() / 26f * 18 + 1, 0));
			assertEquals("S", ((TextView) p.findViewById(R.id.tv_zimu_show)).getText().toString());
			((EditText) p.findViewById(R.id.et_city_header_search)).setText("广");
			// After filtering, one entry is left besides row 0.
			assertEquals(1 + 1, list(p).getAdapter().getCount());
			choose(p, "广东省");
			assertEquals("广东省|市|区", region());
			// The network the device is connected to is named once the form resumes from the
			// picker.
			assertEquals("Tea-House", text(R.id.tv_reg_wifi_name));
			choose(picker(R.id.tv_reg_wifi_address_city), "深圳市");
			choose(picker(R.id.tv_reg_wifi_address_area), "南山区");
			assertEquals("广东省|深圳市|南山区", region());
			choose(picker(R.id.rl_reg_wifi_category), "咖啡");
			assertEquals("咖啡", text(R.id.tv_reg_wifi_category));
			// a photo from the camera, deleted; then one from the album
			assertEquals(800, photo(true).getWidth());
			// With a photo present the same row offers deletion; its positive button removes the
			// picture and brings the placeholder back.
			reg.findViewById(R.id.rl_reg_wifi_camera).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			assertNull(shown());
			assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_reg_wifi_pic).getVisibility());
			// The album photo is also cropped to 800 by 450, hence height 450.
			assertEquals(450, photo(false).getHeight());
			// the network picked from the scanned list
			reg.findViewById(R.id.tv_reg_wifi_name).performClick();
			c.pause();
			Activity w = Robolectric.buildActivity(WifiActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
			ListView wl = w.findViewById(R.id.lv_wifi_list);
			assertEquals("Noodle-Home\nTea-House\n", texts(wl));
			// Row 0 is the first scanned network; choosing it replaces the connected network's
			// name.
			wl.performItemClick(null, 0, 0);
			c.resume();
			assertEquals("Noodle-Home", text(R.id.tv_reg_wifi_name));
			type(R.id.et_reg_wifi_password, "noodles88");
			type(R.id.et_reg_wifi_shop, "兰州拉面天河店");
			// the test connection joins it and the hotspot is registered
			assertEquals(reg.getString(R.string.submit_success), submit());
			assertTrue(reg.isFinishing());
			// The newest record on the server is the one just registered; its fields are compared
			// joined with bars.
			JsonObject shop = server.portals.get(server.portals.size() - 1);
			// ssid and bssid come from the picked scan entry, owner from the signed-in uid, and
			// address from the street the geocoder gave.
			assertEquals("兰州拉面天河店|Noodle-Home|00:aa:bb:cc:dd:11|noodles88|20|23|24|天河路|2|9101", Stream.of("shop_name", "ssid",
					"bssid", "password", "provinceId", "cityId", "districtId", "address", "catId", "owner")
					.map(k -> shop.get(k).getAsString()).collect(Collectors.joining("|")));
			// The pic field is a URL on the server; with the server's base URL removed it must
			// name an upload the server received.
			assertTrue(server.uploads.containsKey(shop.get("pic").getAsString().substring(server.url().length())));
			// my registered hotspots, with their total
			reg.findViewById(R.id.btn_header_right).performClick();
			Activity mine = Robolectric.buildActivity(RegHotActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
			TextView total = mine.findViewById(R.id.tv_total_val);
			// The total is waited for until it reads 1, this user's only registration.
			waitFor(() -> total.getText().toString().equals("1"));
			assertTrue(texts(((PullToRefreshListView) mine.findViewById(R.id.lv_hot_list)).getRefreshableView()).contains(
					"兰州拉面天河店"));
		} finally {
			// Removes this user's records so the shared server list is unchanged for other tests,
			// whether the test passes or fails.
			server.portals.removeIf(x -> x.has("owner") && x.get("owner").getAsString().equals("9101"));
		}
	}

	@Test
	public void checksComeInOrderThenTheStandInRefusesDuplicates() throws Exception {
		user("9102");
		// One scanned network, which the form names without a tap.
		scan("Starbucks-GM", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50, "coffee123");
		open(); // the geocoder knows no address here
		assertEquals("Starbucks-GM", text(R.id.tv_reg_wifi_name));
		type(R.id.et_reg_wifi_password, "coffee123");
		// Each submit stops at the first missing field: province, city, district, street address,
		// shop name, category, then picture.
		assertEquals(reg.getString(R.string.shop_province_empty), submit());
		choose(picker(R.id.tv_reg_wifi_address_province), "北京市");
		assertEquals(reg.getString(R.string.shop_city_empty), submit());
		choose(picker(R.id.tv_reg_wifi_address_city), "市辖区");
		assertEquals(reg.getString(R.string.shop_district_empty), submit());
		choose(picker(R.id.tv_reg_wifi_address_area), "朝阳区");
		assertEquals(reg.getString(R.string.shop_address_empty), submit());
		type(R.id.et_reg_wifi_address, "建国门外大街1号");
		assertEquals(reg.getString(R.string.shop_name_empty), submit());
		type(R.id.et_reg_wifi_shop, "星巴克国贸店");
		assertEquals(reg.getString(R.string.shop_category_empty), submit());
		choose(picker(R.id.rl_reg_wifi_category), "咖啡");
		assertEquals(reg.getString(R.string.shop_pic_empty), submit());
		photo(true);
		// Record count before the duplicate submissions, to show that neither adds one.
		int shops = server.portals.size();
		assertEquals("店铺名称已存在，请修改店铺名称", submit()); // 107
		type(R.id.et_reg_wifi_shop, "星巴克国贸二店");
		assertEquals("该热点已被登记过了", submit()); // 112: this router's BSSID is registered
		assertEquals(shops, server.portals.size());
	}
}
