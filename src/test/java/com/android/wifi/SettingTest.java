/*
 * Covers the settings screen. The rows that open other screens are checked, along with feedback
 * sent to the test server, the version check with download and install, saving the QR image, and
 * signing out. opened follows a tapped row to the screen it starts. answer waits for a dialog with
 * the given text before pressing its button, since the dialog may appear only after the click
 * returns.
 */
package com.android.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wifi.activity.AboutUsActivity;
import com.android.wifi.activity.FeedbackActivity;
import com.android.wifi.activity.SettingActivity;
import com.android.wifi.activity.TipsActivity;
import com.android.wifi.utils.OtherHelper;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J06 settings. */
public class SettingTest extends AppTestBase {
	/**
	 * Settings screen under test, set by each test before opened is used.
	 */
	private Activity a;

	/**
	 * Clicks the row and builds the started screen from its intent, loading its class by name.
	 */
	private Activity opened(int id) throws Exception {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next).setup().get();
	}

	/** Waits for a dialog showing the text and taps its button. */
	private static void answer(String text, int button) {
		// Ready only when the latest dialog is showing and its whole window's text contains the
		// text; an older dialog with other text keeps the wait going.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/**
	 * Folder under external storage where saved QR images go.
	 */
	private static File wifiDir() {
		return new File(Environment.getExternalStorageDirectory(), "wifi");
	}

	@Test
	public void inviteCodeRowsAndFeedback() throws Exception {
		saveUser("1", "13800000001", "0");
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The invite code is U followed by the signed-in phone number.
		assertEquals("邀请码 U13800000001", ((TextView) a.findViewById(R.id.tv_about_phone)).getText().toString());
		assertTrue(opened(R.id.rl_setting_tips) instanceof TipsActivity);
		assertTrue(opened(R.id.rl_setting_about_us) instanceof AboutUsActivity);
		Activity f = opened(R.id.rl_setting_feed_back);
		assertTrue(f instanceof FeedbackActivity);
		// Suggestion count before sending, so the new one is found at this index.
		int sent = server.suggestions.size();
		f.findViewById(R.id.btn_feedback_submit).performClick();
		assertEquals(a.getString(R.string.content_empty), latestToast());
		((EditText) f.findViewById(R.id.et_feedback_suggestion)).setText("希望多些咖啡店");
		f.findViewById(R.id.btn_feedback_submit).performClick();
		// The feedback screen closes once the server accepts, hence the wait.
		waitFor(f::isFinishing);
		assertEquals(sent + 1, server.suggestions.size());
		JsonObject s = server.suggestions.get(sent);
		assertEquals("13800000001", s.get("phone").getAsString());
		assertEquals("希望多些咖啡店", s.get("content").getAsString());
		assertEquals(a.getString(R.string.suggestion_success), latestToast());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalledEqualOneIsLatest() throws Exception {
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The server's version starts newer than the app's; the finally block restores it for
		// other tests.
		String newer = server.version.get("version").getAsString();
		a.findViewById(R.id.rl_setting_update).performClick();
		answer(a.getString(R.string.need_update) + newer, R.id.negativeButton); // 现在更新
		// The install intent appears only after the download completes, hence the wait.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match byte for byte the file under stubs/server named in the
		// server's version record.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/server", server.version.get("file").getAsString())),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// An equal version counts as latest, so the no-update dialog shows instead.
		server.version.addProperty("version", OtherHelper.getVersionName(a));
		try {
			a.findViewById(R.id.rl_setting_update).performClick();
			answer(a.getString(R.string.no_need_update), R.id.positiveButton);
		} finally {
			server.version.addProperty("version", newer);
		}
	}

	@Test
	public void qrImageIsSavedAndLogOutClearsTheUser() throws Exception {
		saveUser("1", "13800000001", "0");
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The alias and the per-user file are set first, so sign-out can be seen clearing them.
		SharedPreferencesUtils.setSharedPreferences("alias", "wifi_1", a);
		File info = new File(a.getFilesDir(), "wifi_per_info.txt");
		OtherHelper.writeFileForPerInfo("uid=1\nphone=13800000001\ngender=0", info);

		a.findViewById(R.id.about_codes).performClick();
		answer(a.getString(R.string.confirm_save), R.id.positiveButton);
		assertTrue(latestToast().startsWith("已保存到" + new File(wifiDir(), "wifi_code_")));
		// The prefix checked above is four characters, so the rest of the toast is the saved path,
		// and that file must hold data.
		assertTrue(new File(latestToast().substring(4)).length() > 0);

		a.findViewById(R.id.btn_setting_exit).performClick();
		answer(a.getString(R.string.confirm_exit), R.id.positiveButton);
		assertTrue(a.isFinishing());
		// Each key reads back as an empty string after sign-out.
		for (String key : new String[] {"uid", "phone", "gender", "alias"}) {
			assertEquals("", SharedPreferencesUtils.getSharedPreferences(key, a));
		}
		assertFalse(info.exists());
		// A fresh screen with no user hides the phone row and the exit button.
		Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.tv_about_phone).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_setting_exit).getVisibility());
	}
}
