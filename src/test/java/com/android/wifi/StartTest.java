/*
 * Checks the app's start under Robolectric with a chosen device id. LoadingActivity must be the
 * launcher, start MainActivity and finish. Its splash image must load, and the activation report
 * to the test server must be counted once per install, with its result and the alias kept in
 * preferences. launch() is shared by both tests and waits up to 60 seconds for the next screen;
 * pref() reads back what the start stored. A start with no device id leaves the activation flag
 * unset but still reaches MainActivity.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.android.wifi.activity.LoadingActivity;
import com.android.wifi.activity.MainActivity;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifiunion.wifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J01: the launcher's splash chain (restoring a saved user: LoginTest). */
public class StartTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Starts the launcher with the given device id and waits until it opens the next screen. */
	private Activity launch(String imei) {
		// The TelephonyManager shadow supplies the device id the app reads for its activation
		// report; null gives it none.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Taking the intent from the package manager runs the start the way the manifest's
		// launcher entry does, rather than trusting a hand-built intent.
		assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// peek leaves the started intent queued, so getNextStartedActivity on the next line can
		// still take it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 60000);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		return a;
	}

	private String pref(String key) {
		return SharedPreferencesUtils.getSharedPreferences(key, app);
	}

	@Test
	public void splashIsShownActivationCountedOnceAliasStoredMainOpens() {
		// The count may already be above zero from earlier starts, so the check is relative;
		// getOrDefault covers a server that has had no activation call yet.
		int before = server.counts.getOrDefault("activation", 0);
		Activity a = launch("860000000000101");
		ImageView splash = a.findViewById(R.id.iv_start);
		// The picture arrives after setup returns; a BitmapDrawable in the view shows that a
		// decoded image was set.
		waitFor(() -> splash.getDrawable() instanceof BitmapDrawable);
		assertEquals(before + 1, (int) server.counts.get("activation"));
		assertEquals("1", pref("appActivation"));
		assertEquals("wifi_guest", pref("alias"));
		// counted once per install: a later start (even on another device id) asks no more
		launch("860000000000102");
		assertEquals(before + 1, (int) server.counts.get("activation"));
	}

	@Test
	public void failedCountIsNotFlaggedAndTheStartGoesOn() {
		launch(null);
		// With the report failed, nothing is stored under the key, which pref reads back as the
		// empty string.
		assertEquals("", pref("appActivation"));
	}
}
