/*
 * Tests the My WiFi screen for a logged-out visitor and for users created on the test server. It
 * covers the score display, the daily sign-in, the one-time guide, each row's target screen, the
 * score rules screen and the avatar flow. The avatar flow is a chain of activity results: camera
 * (request 100) or album (200) leads to a crop request (300), whose JPEG the test writes itself.
 * That leads to the upload, the change in the server's pic field, and finally the shown bitmap.
 * The helpers use the field a, which each test sets first.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wifi.activity.CollectionActivity;
import com.android.wifi.activity.MyWifiActivity;
import com.android.wifi.activity.MyWifiListActivity;
import com.android.wifi.activity.NoticeActivity;
import com.android.wifi.activity.RegWiFiActivity;
import com.android.wifi.activity.ScoreHelpActivity;
import com.android.wifi.activity.SettingActivity;
import com.android.wifi.activity.VerifyPhoneActivity;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** J04 My WiFi and J05 score rules. */
public class MyWifiTest extends AppTestBase {
	private Activity a;

	/** A user of the stand-in, logged in on the device. */
	private JsonObject user(String uid, String gender, int score) {
		// %1$s reuses the uid inside the phone, so uid 9001 gets phone 13700009001; the ordinary
		// %s and %d after it still take gender and then score, because an explicit index does not
		// advance the ordinary ones. The lenient parser accepts the unquoted keys and single
		// quotes.
		JsonObject u = JsonParser.parseString(String.format("{uid:'%s',phone:'1370000%1$s',gender:'%s',pic:'',score:%d}",
				uid, gender, score)).getAsJsonObject();
		// Adding the record to the server and saving the same uid, phone and gender on the device
		// gives a logged-in user whose server record the test can watch change.
		server.users.add(u);
		saveUser(uid, "1370000" + uid, gender);
		return u;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Class<?> opened(int id) throws Exception {
		a.findViewById(id).performClick();
		// The started intent's class name is turned into a Class so callers compare against
		// activity classes; the call consumes that started intent.
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps a button of the latest dialog. */
	private static void dialogButton(int id) {
		// Only the most recent dialog is used, so this must directly follow the click that opened
		// the right dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void jpeg(Uri uri, int size) throws Exception {
		// The output Uri is a file Uri, so its path is the file to write; parent folders are made
		// first because the target folder may not exist yet.
		File f = new File(uri.getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank square of the requested size is enough, since only the width is read back
			// later from the shown bitmap.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Answers the crop the screen asked for with a picture of that size; waits for it to be uploaded and shown. */
	private Bitmap cropAndUpload(JsonObject u, int size) throws Exception {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The screen must ask for the system crop with request code 300 and an output Uri; the
		// test writes the cropped picture to that Uri.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(300, crop.requestCode);
		jpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), size);
		// pic is captured before the result is delivered, so the wait can tell when this upload
		// has changed the server record.
		String before = u.get("pic").getAsString();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor(() -> !u.get("pic").getAsString().equals(before)); // updateFace follows the shown upload
		// The new pic is the server URL followed by the upload key, so stripping that prefix gives
		// the key to look up in uploads.
		assertTrue(server.uploads.containsKey(u.get("pic").getAsString().substring(server.url().length())));
		// Returns the bitmap now shown, so the caller can check the size the crop produced.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_pic)).getDrawable()).getBitmap();
	}

	@Test
	public void loggedOutOffersLogin() throws Exception {
		a = Robolectric.buildActivity(MyWifiActivity.class).setup().get();
		// Logged out, the login title row shows while the info row and the guide stay hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_pager_titles_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_myinfo).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_yindao).getVisibility());
		assertEquals(VerifyPhoneActivity.class, opened(R.id.btn_pager_titles));
	}

	@Test
	public void scoreDefaultAvatarSignInGuideAndRows() throws Exception {
		JsonObject u = user("9001", "1", 7);
		ActivityController<MyWifiActivity> c = Robolectric.buildActivity(MyWifiActivity.class).setup();
		a = c.get();
		// The score of 7 comes from the server after setup, so it is awaited.
		waitFor(() -> text(R.id.tv_jifen).equals("7"));
		// A gender "1" user with no picture gets the morengirl background; the next test shows
		// that gender "0" gets morenboy.
		assertEquals(R.drawable.morengirl, shadowOf(a.findViewById(R.id.iv_pic).getBackground()).getCreatedFromResId());
		assertEquals("签到＋1", text(R.id.btn_jifen));
		View guide = a.findViewById(R.id.rl_yindao);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		a.findViewById(R.id.rl_jifen).performClick();
		// Signing in raises the server score from 7 to 8, changes the label, and makes the row
		// unclickable so the user cannot sign in twice.
		waitFor(() -> text(R.id.btn_jifen).equals("今日已签"));
		assertEquals(8, u.get("score").getAsInt());
		assertFalse(a.findViewById(R.id.rl_jifen).isClickable());
		// pause then resume reloads the screen; the signed state and the new score survive it.
		c.pause().resume();
		waitFor(() -> text(R.id.tv_jifen).equals("8"));
		assertEquals("今日已签", text(R.id.btn_jifen));
		assertEquals(View.GONE, guide.getVisibility()); // the guide shows once

		assertEquals(MyWifiListActivity.class, opened(R.id.rl_mywifi_mianfei));
		a.findViewById(R.id.rl_mywifi_xianshi).performClick();
		// Both gift rows open the same kind of screen, told apart only by giftType 6 or 7.
		assertEquals("6", shadowOf(a).getNextStartedActivity().getStringExtra("giftType"));
		a.findViewById(R.id.rl_mywifi_jifen).performClick();
		assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("giftType"));
		assertEquals(CollectionActivity.class, opened(R.id.rl_mywifi_collection));
		assertEquals(RegWiFiActivity.class, opened(R.id.rl_mywifi_reg));
		assertEquals(SettingActivity.class, opened(R.id.btn_header_right));
		assertEquals(NoticeActivity.class, opened(R.id.btn_header_right2));

		// J05: the score rules come from the stand-in
		a.findViewById(R.id.rl_jifenzenme).performClick();
		Intent rules = shadowOf(a).getNextStartedActivity();
		Activity help = Robolectric.buildActivity(ScoreHelpActivity.class, rules).setup().get();
		int[][] views = {{R.id.tv_about_qiadao, R.id.tv_about_qiadaojifen}, {R.id.tv_about_fenxiang, R.id.tv_about_fenxiangjifen},
				{R.id.tv_about_dengji, R.id.tv_about_dengjijifen}, {R.id.tv_about_xiazai, R.id.tv_about_xiazaijifen}};
		for (JsonObject r : server.scores) {
			// Each rule's type, 1 to 4, selects its pair of views by index type - 1; for example,
			// type 2 uses the second pair. The points view shows the rule's score after a fixed
			// prefix.
			int[] v = views[r.get("type").getAsInt() - 1];
			TextView info = help.findViewById(v[0]), points = help.findViewById(v[1]);
			waitFor(() -> points.getText().toString().equals("积分＋" + r.get("score").getAsInt()));
			assertEquals(r.get("info").getAsString(), info.getText().toString());
		}
	}

	@Test
	public void avatarFromCameraAndAlbumIsCroppedUploadedSavedAndShown() throws Exception {
		JsonObject u = user("9002", "0", 3);
		mediaProvider();
		a = Robolectric.buildActivity(MyWifiActivity.class).setup().get();
		waitFor(() -> text(R.id.tv_jifen).equals("3"));
		assertEquals(R.drawable.morenboy, shadowOf(a.findViewById(R.id.iv_pic).getBackground()).getCreatedFromResId());

		a.findViewById(R.id.iv_pic).performClick();
		// While no avatar is shown, the dialog's positive button starts the camera and its
		// negative button opens the album; once an avatar is shown, the positive button deletes
		// it.
		dialogButton(R.id.positiveButton); // camera
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(100, camera.requestCode);
		// The camera result carries no data, so the picture is read from the output Uri the screen
		// chose; the test writes a 400 px JPEG there first.
		jpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The 400 px photo leads to a crop, answered with a 102 px picture, and that is the width
		// shown.
		assertEquals(102, cropAndUpload(u, 102).getWidth());

		// a shown avatar offers deletion
		a.findViewById(R.id.iv_pic).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.delete_pic)));
		dialogButton(R.id.positiveButton);
		// Deleting leaves a BitmapDrawable in place whose bitmap is null.
		assertNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_pic)).getDrawable()).getBitmap());

		a.findViewById(R.id.iv_pic).performClick();
		dialogButton(R.id.negativeButton); // album
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals(200, album.requestCode);
		Uri notPicture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "notes.txt"));
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(notPicture));
		// A picked file that is not a picture is rejected with the format toast, and no crop is
		// started for it.
		assertEquals(a.getString(R.string.photo_format), latestToast());
		Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"));
		jpeg(picked, 300);
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(60, cropAndUpload(u, 60).getWidth());
		// an album pick whose crop is cancelled leaves a later camera crop its own picture
		a.findViewById(R.id.iv_pic).performClick();
		dialogButton(R.id.positiveButton); // delete
		a.findViewById(R.id.iv_pic).performClick();
		dialogButton(R.id.negativeButton); // album
		// Each getNextStartedActivityForResult takes the oldest pending request, so the first is
		// the album and the second is the crop the pick led to.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		a.findViewById(R.id.iv_pic).performClick();
		dialogButton(R.id.positiveButton); // camera
		camera = shadowOf(a).getNextStartedActivityForResult();
		jpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(102, cropAndUpload(u, 102).getWidth());

		// the saved avatar is shown when the screen opens again
		Activity again = Robolectric.buildActivity(MyWifiActivity.class).setup().get();
		ImageView pic = again.findViewById(R.id.iv_pic);
		// The new screen fills in the picture after setup, so the drawable is awaited before its
		// bitmap is checked.
		waitFor(() -> pic.getDrawable() != null);
		assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
	}
}
