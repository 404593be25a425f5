/*
 * Drives the phone verification screen end to end against the test server. Numbers and codes are
 * typed into the screen's fields and buttons are clicked. Results are read back from toasts,
 * shared preferences, the server's user list and a file in the app's private storage. The helpers
 * all use the activity field a, so each test must build its activity before calling type or click.
 * The first test also wipes the preferences and checks that a fresh LoadingActivity rebuilds them
 * from that file. The second walks the validation messages in the order the screen checks them.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.wifi.activity.LoadingActivity;
import com.android.wifi.activity.VerifyPhoneActivity;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifiunion.wifi.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J03: phone login with the code the stand-in issued. */
public class LoginTest extends AppTestBase {
	/**
	 * Application context, used both for reading preferences and for resolving the expected string
	 * resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Activity under test; each test assigns it before type or click touch its views.
	 */
	private Activity a;

	/**
	 * Reads through the app's own preference helper, so assertions see exactly what the app
	 * stored; an unset key reads as the empty string, which the check of uid after a refused code
	 * relies on.
	 */
	private String pref(String key) {
		return SharedPreferencesUtils.getSharedPreferences(key, app);
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and returns the toast it shows. */
	private String click(int id) {
		// The toast count is taken before the click so the wait only ends on a toast this click
		// produced, not one left over from an earlier step; latestToast then returns that new
		// toast.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return latestToast();
	}

	@Test
	public void newUserLogsInAsWomanAndALaterStartRestoresTheUser() throws Exception {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before anything is typed.
		a = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
		String phone = "13912345678";
		type(R.id.et_verify_phone, phone);
		Button codeBtn = a.findViewById(R.id.btn_verify_phone_get_verification_code);
		// After a successful request the button shows a countdown label and stops taking clicks,
		// so a second request cannot be made by clicking it again.
		codeBtn.performClick();
		waitFor(() -> app.getString(R.string.vercode_success).equals(latestToast()));
		assertTrue(codeBtn.getText().toString().startsWith("请等待"));
		assertFalse(codeBtn.isClickable());
		// The code comes from the server's map of issued codes keyed by phone, so the test never
		// has to guess it.
		type(R.id.et_verify_phone_code, server.codes.get(phone));
		((RadioButton) a.findViewById(R.id.btn_verify_phone_women)).setChecked(true);
		a.findViewById(R.id.btn_verify_phone_start).performClick();
		// Finishing the activity is the sign that login succeeded; the reward toast and stored
		// values are checked only after it.
		waitFor(() -> a.isFinishing());
		assertEquals("验证成功，奖励5个积分 (^o^)", latestToast());
		String uid = pref("uid");
		// The uid on the device must equal the uid the server assigned to the user with this
		// phone.
		assertEquals(uid, server.users.stream().filter(u -> phone.equals(u.get("phone").getAsString())).findFirst()
				.get().get("uid").getAsString());
		assertEquals(phone, pref("phone"));
		// The women button stores gender "1"; the second test shows the men button stores "0".
		assertEquals("1", pref("gender"));
		// The alias is written after the other preferences, so it is awaited rather than asserted;
		// it is "wifi_" followed by the uid.
		waitFor(() -> ("wifi_" + uid).equals(pref("alias")));
		// kept in the app's own storage, not on the shared card that other apps read
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/wifi/wifi_per_info.txt").exists());
		File info = new File(app.getFilesDir(), "wifi_per_info.txt");
		// The file holds three key=value lines in the fixed order uid, phone, gender, with no
		// trailing newline; for a uid of 5 it reads uid=5\nphone=13912345678\ngender=1.
		assertEquals("uid=" + uid + "\nphone=" + phone + "\ngender=1", new String(Files.readAllBytes(info.toPath()), "UTF-8"));

		// cleared preferences: the launcher restores the user from the file
		app.getSharedPreferences("wifi_config", 0).edit().clear().commit();
		// LoadingActivity is built only after the clear, so the values it restores can only come
		// from the file.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The wait for the launcher's next started screen has an explicit 60000 limit, longer than
		// the other waits; the preferences are compared only after that point.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null, 60000);
		assertEquals(uid, pref("uid"));
		assertEquals(phone, pref("phone"));
		assertEquals("1", pref("gender"));
	}

	@Test
	public void checksInOrderThenTheStandInsRefusalThenAManLogsIn() {
		a = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
		// With an empty number, both buttons answer with the empty-phone message before any other
		// check.
		assertEquals(app.getString(R.string.phone_empty), click(R.id.btn_verify_phone_get_verification_code));
		assertEquals(app.getString(R.string.phone_empty), click(R.id.btn_verify_phone_start));
		// The first number has ten digits; the second has eleven but starts with 148. Both buttons
		// reject each of them as malformed.
		for (String bad : new String[] {"1380000000", "14800000001"}) {
			type(R.id.et_verify_phone, bad);
			assertEquals(app.getString(R.string.phone_error), click(R.id.btn_verify_phone_get_verification_code));
			assertEquals(app.getString(R.string.phone_error), click(R.id.btn_verify_phone_start));
		}
		// Rejected requests leave the code button on its normal label, so no countdown was
		// started.
		assertEquals(app.getString(R.string.get_code),
				((Button) a.findViewById(R.id.btn_verify_phone_get_verification_code)).getText().toString());
		String phone = "13800000001";
		type(R.id.et_verify_phone, phone);
		// A valid number with no code fails on the empty-code check before gender is looked at.
		assertEquals(app.getString(R.string.vercode_empty), click(R.id.btn_verify_phone_start));
		a.findViewById(R.id.btn_verify_phone_get_verification_code).performClick();
		waitFor(() -> server.codes.containsKey(phone));
		String code = server.codes.get(phone);
		// Picks a code that cannot match: 0001 when the issued code is 0000, otherwise 0000.
		type(R.id.et_verify_phone_code, code.equals("0000") ? "0001" : "0000");
		// With a code present but no gender chosen, the gender message comes before the server is
		// asked, so the wrong code is not reported yet.
		assertEquals(app.getString(R.string.vercode_sex), click(R.id.btn_verify_phone_start));
		((RadioButton) a.findViewById(R.id.btn_verify_phone_men)).setChecked(true);
		a.findViewById(R.id.btn_verify_phone_start).performClick();
		waitFor(() -> "验证码错误".equals(latestToast()));
		// The server refused the wrong code, so the screen stays open and no uid is stored.
		assertFalse(a.isFinishing());
		assertEquals("", pref("uid"));

		type(R.id.et_verify_phone_code, code);
		a.findViewById(R.id.btn_verify_phone_start).performClick();
		waitFor(() -> a.isFinishing());
		// This phone logs in as the server's existing user 1, which stores that uid together with
		// the newly chosen gender 0.
		assertEquals("1", pref("uid"));
		assertEquals("0", pref("gender"));
		assertEquals("验证码错误", latestToast()); // no reward toast for a known user
	}
}
