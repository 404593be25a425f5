/*
 * Shared helpers for the app's Robolectric tests. The static server field lives once per sandbox
 * class loader, so pointAtServer starts the BackendServer only on the first test. Before each test
 * it then sets the wifi.server system property to the server's url and grants permissions. The
 * static helpers set up the device around the app: WiFi scan results and router passwords,
 * connection state, a media provider and stored user data. waitFor drives the main looper while
 * background work finishes.
 */
package com.android.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wifi.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/** Starts the backend stand-in once per sandbox, points the app at it and grants what a device grants at install. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * null until the first test in a sandbox; newUser adds to its users list.
	 */
	protected static BackendServer server;

	@Before
	public void pointAtServer() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("wifi.server", server.url());
		grant();
	}

	/** What a device grants at install. */
	public static void grant() {
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric denies these until granted, so the app's runtime permission checks pass as
		// on an installed device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	public static void waitFor(BooleanSupplier condition, long millis) {
		long deadline = System.currentTimeMillis() + millis;
		// The condition is checked first, so one that already holds returns without idling.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// idle runs every message already due on the main looper; the 10 ms sleep lets HTTP
			// and other background threads deliver theirs before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void saveUser(String uid, String phone, String gender) {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.setSharedPreferences("uid", uid, app);
		SharedPreferencesUtils.setSharedPreferences("phone", phone, app);
		SharedPreferencesUtils.setSharedPreferences("gender", gender, app);
	}

	/** A new user of the stand-in with that score, logged in on the device; returns the uid. */
	protected static String newUser(int score) {
		// Unique enough for one run: with three users already stored and nanoTime ending in 457,
		// the uid is "u103x457".
		String uid = "u" + (server.users.size() + 100) + "x" + (System.nanoTime() % 1000);
		// Gson's lenient parser accepts the single quotes and bare keys.
		server.users.add(com.google.gson.JsonParser.parseString("{uid:'" + uid + "',phone:'13900000000',gender:'1',pic:'',score:"
				+ score + "}").getAsJsonObject());
		// The same uid is saved on the device, so the app starts logged in as the new user.
		saveUser(uid, "13900000000", "1");
		return uid;
	}

	/** The text of the latest toast (ToastWidget shows its text in a custom TextView); null when none. */
	public static String latestToast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : String.valueOf(((TextView) t.getView()).getText());
	}

	/**
	 * What a device's media provider does when a camera intent names a file:// output (Android converts it for
	 * apps targeting below 30): scans the file; this one answers the file's own uri, so the camera writes there.
	 */
	public static void mediaProvider() {
		ContentProvider media = new ContentProvider() {
			// arg is taken as a file path, and the answer names that same file.
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the media authority so the app's resolver calls reach this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** The WiFi scan shows these networks, five values each: ssid, bssid, capabilities, level, the router's password. */
	public static void scan(Object... n) {
		java.util.List<android.net.wifi.ScanResult> l = new java.util.ArrayList<>();
		// i + 4 < n.length takes only full groups of five; seven arguments give one network and
		// the last two are ignored.
		for (int i = 0; i + 4 < n.length; i += 5) {
			l.add(org.robolectric.shadows.ShadowScanResult.newInstance((String) n[i], (String) n[i + 1], (String) n[i + 2],
					(Integer) n[i + 3], 2412));
			// KEYS is static, so passwords stay across tests in the sandbox and a repeated SSID
			// overwrites the earlier one.
			Router.KEYS.put((String) n[i], (String) n[i + 4]);
		}
		shadowOf(wifi()).setScanResults(l);
	}

	/**
	 * The device's WiFi (use with @Config(shadows = Router.class)): joining a network drops the current one and
	 * succeeds only with its router's password.
	 */
	@org.robolectric.annotation.Implements(android.net.wifi.WifiManager.class)
	public static class Router extends org.robolectric.shadows.ShadowWifiManager {
		static final java.util.Map<String, String> KEYS = new java.util.HashMap<>();

		@org.robolectric.annotation.Implementation
		protected boolean reconnect() {
			for (android.net.wifi.WifiConfiguration c : getConfiguredNetworks()) {
				// The first key set wins; a network with neither is compared as the quoted empty
				// password.
				String key = c.preSharedKey != null ? c.preSharedKey : c.wepKeys[0] != null ? c.wepKeys[0] : "\"\"";
				// Only the network enabled last may connect. Its quoted key must equal the
				// password stored under its unquoted SSID, e.g. "\"coffee123\"" for scan's
				// password coffee123.
				if (c.networkId == getLastEnabledNetwork().first && key.equals('"' + KEYS.get(c.SSID.replace("\"", "")) + '"')) {
					return super.reconnect();
				}
			}
			// Any other case leaves the device on no network, as a rejected password would.
			connectedTo(null);
			return false;
		}
	}

	/** The device joins the network (null: it is on none). */
	public static void connectedTo(String ssid) {
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(wifi()).setConnectionInfo(info);
		// The network info follows the WifiInfo, so connectivity checks agree with the SSID seen
		// by WifiManager.
		boolean on = ssid != null;
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED
						: android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
						on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
	}

	public static android.net.wifi.WifiManager wifi() {
		return (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Every text shown under the view, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden or gone view drops its whole subtree.
		if (v.getVisibility() == View.VISIBLE) {
			// Buttons are TextViews too, so their labels are listed; empty texts add no line.
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					sb.append(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}

	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
