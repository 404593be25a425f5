/*
 * Exercises the home screen's hotspot card. A scan list and a fixed location are injected; the
 * screen matches the scanned networks against the server's registered portals and shows the best
 * match. On tap it joins that network and opens its ad. The static helpers are shared with other
 * tests: located builds a MainActivity after placing the device, card reads whichever of the two
 * card text views is showing, tap returns the started activity, and joined and password compare
 * the stored WiFi configuration with the portal's password. The Router shadow is installed for
 * every test in the class.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.widget.TextView;

import com.android.wifi.activity.GiftActivity;
import com.android.wifi.activity.HotActivity;
import com.android.wifi.activity.MainActivity;
import com.android.wifi.activity.MyWifiActivity;
import com.android.wifi.activity.PresentActivity;
import com.android.wifi.activity.PresentInfoActivity;
import com.android.wifi.activity.ProductInfoActivity;
import com.android.wifi.activity.PushActivity;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifiunion.wifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stub.server.BackendServer;

/** J02: the one-tap WiFi home screen. */
@Config(shadows = AppTestBase.Router.class)
public class MainTest extends AppTestBase {

	/**
	 * The device is placed before the activity is built, so the activity sees that location from
	 * its first lifecycle step.
	 */
	static MainActivity located() {
		HotListTest.locateAtGuomao();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The card shows either the hotspot-name view or the not-found view; the wait ends when one is
	 * shown, and that view's text is returned, so callers can compare against a hotspot label or
	 * the no-WiFi message.
	 */
	static String card(MainActivity main) {
		TextView name = main.findViewById(R.id.tv_main_wifi_name), find = main.findViewById(R.id.tv_main_wifi_find);
		waitFor(() -> name.isShown() || find.isShown());
		return (name.isShown() ? name : find).getText().toString();
	}

	/** Taps the card; returns the screen it opens once the device is on the network. */
	static Intent tap(MainActivity main) {
		main.findViewById(R.id.rl_main_wifi).performClick();
		// peek leaves the intent queued so the wait does not consume it; getNextStartedActivity
		// then removes it, so a later call sees only newer starts.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	static WifiConfiguration joined(String ssid) {
		// Configured networks store the SSID wrapped in double quotes, so the match adds them;
		// get() fails the test if the network was never joined.
		return wifi().getConfiguredNetworks().stream().filter(c -> c.SSID.equals('"' + ssid + '"')).findFirst().get();
	}

	static String password(String id) {
		// Returns the portal's password quoted the same way, which is the form the saved keys are
		// compared in.
		return '"' + BackendServer.find(server.portals, id).get("password").getAsString() + '"';
	}

	@Test
	public void connectsToTheRegisteredHotspotInRangeAndOpensItsAd() {
		// Logged in as user 1, so the ad opened below also logs its QR code.
		saveUser("1", "13800000001", "0");
		// Each group of five values describes one network. Home-Net is strongest at -30 but is not
		// a registered hotspot, so the registered Starbucks-GM at -50 is chosen over Wanda-CBD at
		// -70.
		scan("Home-Net", "00:aa:bb:cc:dd:01", "[WPA2-PSK-CCMP]", -30, "home", "Starbucks-GM", "00:11:22:33:44:01",
				"[WPA2-PSK-CCMP]", -50, "coffee123", "Wanda-CBD", "00:11:22:33:44:03", "[WEP]", -70, "movie2024");
		MainActivity main = located();
		assertEquals("星巴克国贸店（Starbucks-GM）", card(main));
		assertEquals("北京市朝阳区建国门外大街1号", ((TextView) main.findViewById(R.id.tv_main_wifi_address)).getText().toString());
		Intent ad = tap(main);
		// A WPA2 network gets its key in preSharedKey; the next test shows that WEP uses
		// wepKeys[0] and an open network gets neither.
		assertEquals(password("101"), joined("Starbucks-GM").preSharedKey);
		assertEquals(ProductInfoActivity.class.getName(), ad.getComponent().getClassName());
		// The ad intent carries isLocal 1, the portal id and the location, all as strings; joining
		// them with | checks all four in one assertion.
		assertEquals("1|101|116.4594|39.9087", ad.getStringExtra("isLocal") + "|" + ad.getStringExtra("wifiId") + "|"
				+ ad.getStringExtra("long") + "|" + ad.getStringExtra("lat"));
		// The joined hotspot's id is kept in preferences; ProductInfoTest sets the same key by
		// hand for its nearby mode.
		assertEquals("101", SharedPreferencesUtils.getSharedPreferences("wifiId", main));
		assertEquals(main.getString(R.string.find_link), ((TextView) main.findViewById(R.id.tv_main_wifi_search)).getText().toString());
		// the nearby ad: the shop's first ad alone, its play counted, the visit and the QR code logged
		int play = ProductInfoTest.count("play:201"), visits = ProductInfoTest.count("wifiLog:101"),
				qr = ProductInfoTest.count("qrcodeLog:201");
		ProductInfoActivity near = Robolectric.buildActivity(ProductInfoActivity.class, ad).setup().get();
		assertEquals(1, ProductInfoTest.pages(near));
		ProductInfoTest.page(near, "免费美式咖啡一杯");
		waitFor(() -> ProductInfoTest.count("play:201") == play + 1 && ProductInfoTest.count("wifiLog:101") == visits + 1
				&& ProductInfoTest.count("qrcodeLog:201") == qr + 1);

		// each button opens its screen
		int[] buttons = {R.id.btn_main_people, R.id.btn_main_message, R.id.btn_main_code, R.id.btn_main_list,
				R.id.btn_header_left, R.id.btn_header_right, R.id.btn_header_right2};
		Class<?>[] screens = {MyWifiActivity.class, PushActivity.class, ProductInfoActivity.class, HotActivity.class,
				PresentActivity.class, GiftActivity.class, PresentInfoActivity.class};
		// buttons and screens are parallel arrays. Only the last entry, the presents pager, is
		// opened with a currentSel extra ("0"); all the others have none.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(i == 6 ? "0" : null, opened.getStringExtra("currentSel"));
		}
	}

	@Test
	public void noneInRangeSearchesAgainThenPicksTheStrongestByNameOrBssid() {
		scan("Home-Net", "00:aa:bb:cc:dd:01", "[WPA2-PSK-CCMP]", -30, "home");
		MainActivity main = located();
		// Only the unregistered Home-Net is in range, so the card shows the no-WiFi message.
		assertEquals(main.getString(R.string.wifi_no), card(main));
		// the shop's router under another name is known by its BSSID; the stronger one wins; WEP key
		scan("Wanda-CBD", "00:11:22:33:44:03", "[ESS]", -70, "", "McD-Guest", "00:11:22:33:44:02", "[WEP]", -50, "mcd88888");
		// Tapping the card while nothing was found searches again against the new scan instead of
		// opening a screen.
		main.findViewById(R.id.rl_main_wifi).performClick();
		assertEquals("麦当劳三里屯店（McD-Guest）", card(main));
		// McD-Guest at -50 beats Wanda-CBD at -70, and its id 102 goes into the ad intent.
		assertEquals("102", tap(main).getStringExtra("wifiId"));
		assertEquals(password("102"), joined("McD-Guest").wepKeys[0]);
		// an open network: joined without a key
		scan("Wanda-CBD", "00:11:22:33:44:03", "[ESS]", -70, "");
		// A fresh activity is used so the card is resolved from this scan alone.
		MainActivity open = located();
		assertEquals("万达影城CBD店（Wanda-CBD）", card(open));
		assertEquals("103", tap(open).getStringExtra("wifiId"));
		// A network whose capabilities are only [ESS] is joined with both key fields left null.
		assertNull(joined("Wanda-CBD").preSharedKey);
		assertNull(joined("Wanda-CBD").wepKeys[0]);
	}
}
