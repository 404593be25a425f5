/*
 * Checks the share dialog screen and the share screen it can start. dialog builds the dialog from
 * a type, id and content, and tap presses a target, expecting the dialog to close and then start
 * the share. Every shared text is a per-type title, a blank line, the content and then TAIL, and
 * image shares carry the QR file from code(). The test server credits score only for a first
 * share, and btn_wechat and btn_friend start their share screens only once the package they check
 * is installed.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.wifi.activity.ShareActivity;
import com.android.wifi.activity.ShareDialogActivity;
import com.android.wifiunion.wifi.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: the share dialog's QR image and text, its six targets, and the weibo share screen's score. */
public class ShareTest extends AppTestBase {
	/**
	 * Suffix expected at the end of every shared text.
	 */
	static final String TAIL = "\n\n（来自WiFi一键通，手机客户端下载请戳：http://www.appvendor.example/app/download.html）";

	/**
	 * The dialog reads the type, id and shareContent extras; a null type is allowed, as the SMS
	 * check uses.
	 */
	static ShareDialogActivity dialog(String type, String id, String content) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class).putExtra("type", type)
				.putExtra("id", id).putExtra("shareContent", content);
		return Robolectric.buildActivity(ShareDialogActivity.class, i).setup().get();
	}

	/** Taps the button, which closes the dialog, and returns the intent the share then starts. */
	static Intent tap(Activity a, int button) {
		// The dialog closes before the share starts, so the start is waited for rather than
		// expected at once.
		a.findViewById(button).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * QR image file that opening the dialog writes and that image shares point to.
	 */
	static File code() {
		return new File(Environment.getExternalStorageDirectory(), "wifi/code.png");
	}

	@Test
	public void weiboSignsInAndItsShareAddsTheScoreOnce() {
		// Fresh user with score 0, so the credited amount reads directly.
		String uid = newUser(0);
		ShareDialogActivity d = dialog("activities", "201", "凭凭证到店领取");
		Intent i = tap(d, R.id.btn_sina);
		assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
		// sendType is 0 for btn_sina and 1 for btn_tencent, as checked below.
		assertEquals(0, i.getIntExtra("sendType", -1));
		assertEquals(code().getPath(), i.getStringExtra("imagePath"));

		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		// The prefilled text is the activities title, a blank line, the content and TAIL.
		assertEquals("此时此刻·享你所想\n\n凭凭证到店领取" + TAIL, ((EditText) s.findViewById(R.id.et_share)).getText().toString());
		assertNotNull(((ImageView) s.findViewById(R.id.iv_share)).getDrawable());
		s.findViewById(R.id.btn_share).performClick();
		assertTrue(s.isFinishing());
		waitFor(() -> "分享成功，积分已到账".equals(latestToast()));
		// The first share raises the score from 0 to 2.
		assertEquals(2, server.user(uid).get("score").getAsInt());

		// The same intent again: the server refuses a second credit, so the score stays 2.
		ShareActivity again = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		again.findViewById(R.id.btn_share).performClick();
		waitFor(() -> "分享成功，不能重复添加积分".equals(latestToast()));
		assertEquals(2, server.user(uid).get("score").getAsInt());

		// Emptied text is refused with a toast and the screen stays open.
		ShareActivity empty = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		((EditText) empty.findViewById(R.id.et_share)).setText("");
		empty.findViewById(R.id.btn_share).performClick();
		assertEquals("请输入分享内容", latestToast());
		assertFalse(empty.isFinishing());

		Intent t = tap(dialog("hotshop", "101", "店"), R.id.btn_tencent);
		assertEquals(1, t.getIntExtra("sendType", -1));
		assertEquals("hotshop", t.getStringExtra("type"));
	}

	/**
	 * Native graphics mode gives the saved PNG real pixels to inspect.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageHasTheInviteLineAndTextIsCutPerTypeForSmsAndMail() throws Exception {
		newUser(0);
		// Opening the dialog writes code(); the content is irrelevant here.
		dialog("activities", "201", "店");
		// the QR code (white below it) with the invite line drawn under it
		BufferedImage png = ImageIO.read(code());
		assertEquals(500, png.getWidth());
		// Counts black pixels in the band x 20 to 479, y 460 to 495, below the code; more than 300
		// means the invite line was drawn.
		int inked = 0;
		for (int x = 20; x < 480; x++) {
			for (int y = 460; y < 496; y++) {
				inked += png.getRGB(x, y) == Color.BLACK ? 1 : 0;
			}
		}
		assertTrue(inked > 300);
		// 70 characters of content, longer than any SMS cut.
		String seventy = "一二三四五六七八九十".repeat(7);
		// Per type, the expected title and how many content characters the SMS keeps; title plus
		// kept content is 78 characters each time, e.g. 9 + 69 and 12 + 66.
		String[][] types = {{"activities", "此时此刻·享你所想", "69"}, {"hotshop", "分享一个WiFi热店给你", "66"},
				{null, "分享一个活动消息给你", "68"}};
		for (String[] t : types) {
			Intent sms = tap(dialog(t[0], "201", seventy), R.id.btn_message);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto:", sms.getDataString());
			assertEquals(t[1] + "\n\n" + seventy.substring(0, Integer.parseInt(t[2])) + TAIL, sms.getStringExtra("sms_body"));
		}
		// Mail keeps the whole short content and attaches the QR file.
		Intent mail = tap(dialog("activities", "201", "店"), R.id.btn_mail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("此时此刻·享你所想\n\n店" + TAIL, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(code()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void wechatSharesOnlyWhenInstalled() {
		String uid = newUser(0);
		ShareDialogActivity d = dialog("hotshop", "102", "店");
		d.findViewById(R.id.btn_wechat).performClick();
		// Without the checked package installed, btn_wechat shows a download prompt instead of
		// sharing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您还没有安装微信，是否需要下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// its download opens whichever browser the device has
		Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dldir1.qq.com/foxmail/weixin45android.apk"));
		// A browser resolves the download link, and checkActivities(true) makes a start that
		// nothing resolves throw, so the download must reach a resolvable screen.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(download, browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper before reading the started intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(download.getDataString(), shadowOf(d).getNextStartedActivity().getDataString());
		// Back to the default, so later starts need no resolver.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		ShareDialogActivity m = dialog("hotshop", "102", "店");
		m.findViewById(R.id.btn_friend).performClick();
		// Without the package, btn_friend gives the failure toast instead.
		waitFor(() -> "授权失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

		// Installing a package under the checked name lets both buttons start their share screens.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		Intent w = tap(dialog("hotshop", "102", "店"), R.id.btn_wechat);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", w.getComponent().getClassName());
		assertEquals(Uri.fromFile(code()), w.getParcelableExtra(Intent.EXTRA_STREAM));
		// The share is credited on the server under a flag keyed by the uid and p plus the id.
		waitFor(() -> server.flags.contains("share:" + uid + ":p102"));
		assertEquals("分享成功，积分已到账", latestToast());
		Intent f = tap(dialog("hotshop", "102", "店"), R.id.btn_friend);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", f.getComponent().getClassName());
	}
}
