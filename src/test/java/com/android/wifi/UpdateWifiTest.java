/*
 * Walks the password update end to end. Portal 103 on the test server keeps a password the router
 * no longer takes, so tapping the main card fails and a dialog offers the update.
 * UpdateWiFiActivity picks a registered network through WifiActivity (flag "update") and sends a
 * new password only after connecting with it succeeds. The portal's JSON is the server's live
 * record, so the test changes it in place and the finally block puts the old password back for
 * later tests.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wifi.activity.MainActivity;
import com.android.wifi.activity.UpdateWiFiActivity;
import com.android.wifi.activity.WifiActivity;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.BackendServer;

/** J02's failed connect offers J12: UpdateWiFiActivity test-connects with the new password and sends it. */
@Config(shadows = AppTestBase.Router.class)
public class UpdateWifiTest extends AppTestBase {

	@Test
	public void failedConnectOffersThePasswordUpdateWhichNeedsALiveConnection() {
		// This is the server's own object: the app's successful submit shows up in it, which the
		// later assertions read.
		JsonObject wanda = BackendServer.find(server.portals, "103");
		String old = wanda.get("password").getAsString();
		try {
			// the shop changed its router's password; the stand-in still has the old one
			scan("Home-Net", "00:aa:bb:cc:dd:01", "[WPA2-PSK-CCMP]", -30, "home", "Wanda-CBD", "00:11:22:33:44:03",
					"[WPA2-PSK-CCMP]", -50, "movie2025", "Starbucks-GM", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -60, "coffee123");
			// Home-Net has the strongest signal but is not registered, so the card shows
			// Wanda-CBD, the stronger of the two registered hotspots.
			MainActivity main = MainTest.located();
			assertEquals("万达影城CBD店（Wanda-CBD）", MainTest.card(main));
			main.findViewById(R.id.rl_main_wifi).performClick();
			// The failed connect is reported through a dialog with a message view; this waits up
			// to 20 seconds for it.
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null, 20000);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.wifi_error1), ((TextView) offer.findViewById(R.id.message)).getText().toString());
			offer.findViewById(R.id.positiveButton).performClick();
			// A controller is kept, not just the activity, so the screen can be paused and resumed
			// around the picker.
			ActivityController<UpdateWiFiActivity> c = Robolectric.buildActivity(UpdateWiFiActivity.class,
					shadowOf(main).getNextStartedActivity()).setup();
			UpdateWiFiActivity update = c.get();
			// the name defaults to the hotspot that failed, not the nearest registered one in range
			TextView name = update.findViewById(R.id.tv_reg_wifi_name);
			assertEquals("Wanda-CBD", name.getText().toString());
			// the picker lists the scanned networks that are registered
			name.performClick();
			Intent pick = shadowOf(update).getNextStartedActivity();
			assertEquals("update", pick.getStringExtra("flag"));
			// Pausing while WifiActivity is in front and resuming after it finishes gives the
			// update screen the lifecycle it has on a device; the name is checked again after
			// resume.
			c.pause();
			WifiActivity list = Robolectric.buildActivity(WifiActivity.class, pick).setup().get();
			ListView lv = list.findViewById(R.id.lv_wifi_list);
			String rows = texts(lv);
			// The two registered rows may come in either order, so both are accepted and the click
			// index follows where Wanda-CBD landed.
			assertTrue(rows, rows.equals("Starbucks-GM\nWanda-CBD\n") || rows.equals("Wanda-CBD\nStarbucks-GM\n"));
			lv.performItemClick(null, rows.startsWith("Wanda") ? 0 : 1, 0);
			assertTrue(list.isFinishing());
			c.resume();
			assertEquals("Wanda-CBD", name.getText().toString());
			// a password that does not connect is refused, even when the device falls back to its home network
			EditText password = update.findViewById(R.id.et_reg_wifi_password);
			password.setText("movie2026");
			update.findViewById(R.id.btn_reg_wifi_submit).performClick();
			// The device falling back to its home network must not count as success: only a
			// connection to the network being updated does.
			connectedTo("Home-Net");
			waitFor(() -> "密码输入有误".equals(latestToast()), 30000);
			// A refused password reaches the server never, so its record is unchanged.
			assertEquals(old, wanda.get("password").getAsString());
			// the router's password connects and is sent; the stand-in gives it from then on
			password.setText("movie2025");
			update.findViewById(R.id.btn_reg_wifi_submit).performClick();
			waitFor(() -> "更新成功～".equals(latestToast()));
			assertTrue(update.isFinishing());
			assertEquals("movie2025", wanda.get("password").getAsString());
			// A fresh MainActivity now connects to Wanda-CBD with the updated password, and its
			// tap carries wifiId 103.
			MainActivity again = MainTest.located();
			assertEquals("万达影城CBD店（Wanda-CBD）", MainTest.card(again));
			assertEquals("103", MainTest.tap(again).getStringExtra("wifiId"));
		} finally {
			wanda.addProperty("password", old);
		}
	}
}
