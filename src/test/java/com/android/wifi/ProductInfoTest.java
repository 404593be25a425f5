/*
 * Tests ProductInfoActivity in each way it is opened: popup ads, a hotspot's ads, nearby, the push
 * list, a tapped notification, a shop's ads, and a selection from the app's portal list. Each mode
 * is checked by reading the server's per-key counters before and after. The counters are shared
 * across tests and the app keeps some once-per-process state, so every check compares against a
 * value taken just before, never against zero. The helpers open the screen with string extras,
 * find pager pages by title, read counters, and wait a fixed half second. Further tests cover
 * collecting an ad, claiming an offer once, and saving a gift voucher.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.wifi.activity.CodeViewActivity;
import com.android.wifi.activity.ProductInfoActivity;
import com.android.wifi.activity.ShareDialogActivity;
import com.android.wifi.application.WifiApplication;
import com.android.wifi.model.Portal;
import com.android.wifi.utils.SharedPreferencesUtils;
import com.android.wifiunion.wifi.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.BackendServer;

/** J13: ProductInfoActivity's entry modes, each with the counts and reads it sends. */
public class ProductInfoTest extends AppTestBase {

	/**
	 * Extras come as name, value pairs; for example, open("wifiId", "101") puts wifiId=101. An odd
	 * count throws on the last name, because extras[k + 1] is then out of range.
	 */
	static ProductInfoActivity open(String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(ProductInfoActivity.class, i).setup().get();
	}

	static ViewPager pager(ProductInfoActivity a) {
		return (ViewPager) a.findViewById(R.id.view_pager);
	}

	/** Waits for the pager to show its pages and returns the count. */
	static int pages(ProductInfoActivity a) {
		// The adapter gets its pages once the server answers, so a count of zero means the pages
		// are still loading.
		waitFor(() -> pager(a).getAdapter().getCount() > 0);
		return pager(a).getAdapter().getCount();
	}

	/** The page view whose title (or notice text) is the given text. */
	static View page(ProductInfoActivity a, String title) {
		waitFor(() -> find(a, title) != null);
		return find(a, title);
	}

	/**
	 * Only pages the pager currently holds as children are searched. Offer pages have a name view
	 * and notice pages a notice-text view; whichever is present is compared.
	 */
	private static View find(ProductInfoActivity a, String title) {
		ViewPager p = pager(a);
		for (int i = 0; i < p.getChildCount(); i++) {
			TextView t = (TextView) p.getChildAt(i).findViewById(R.id.tv_product_item_name);
			if (t == null) {
				t = (TextView) p.getChildAt(i).findViewById(R.id.tv_notice_detail);
			}
			if (t != null && title.equals(t.getText().toString())) {
				return p.getChildAt(i);
			}
		}
		return null;
	}

	static int count(String key) {
		// A key never counted reads as 0, so before-and-after checks also work for ids the server
		// has not seen.
		return server.counts.getOrDefault(key, 0);
	}

	/**
	 * Waits half a second of wall time so that a request that should not happen would have
	 * arrived; checks made after it prove that a count stayed the same.
	 */
	static void settle() {
		long until = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	@Test
	public void eachEntryModeSendsItsCountsOncePerId() {
		saveUser("1", "13800000001", "0");
		WifiApplication app = (WifiApplication) RuntimeEnvironment.getApplication();
		// all popup ads: the first ad's play is counted once per process
		int play201 = count("play:201"), play202 = count("play:202");
		ProductInfoActivity all = open();
		assertEquals(server.ads.size(), pages(all));
		page(all, "免费美式咖啡一杯");
		waitFor(() -> count("play:201") == play201 + 1);
		// Moving to page 1 and opening a second popup screen adds no play count: 201 was already
		// counted, and page 1 is not counted in this mode.
		pager(all).setCurrentItem(1);
		open();
		settle();
		assertEquals(play201 + 1, count("play:201"));
		assertEquals(play202, count("play:202"));
		// with a wifiId: the hotspot's ads; each new page counts its play once
		ProductInfoActivity near = open("wifiId", "101");
		assertEquals(2, pages(near));
		// Going to page 1, back to 0, then to 1 again counts 202 once: revisiting an
		// already-counted page sends nothing, and 201 stays at its earlier count.
		pager(near).setCurrentItem(1);
		pager(near).setCurrentItem(0);
		pager(near).setCurrentItem(1);
		waitFor(() -> count("play:202") == play202 + 1);
		settle();
		assertEquals(play201 + 1, count("play:201"));
		assertEquals(play202 + 1, count("play:202"));
		assertEquals(1, app.adIdForRedNumCount);
	}

	@Test
	public void nearbyPushNoticeShopAndSelectionModes() {
		saveUser("1", "13800000001", "0");
		// The stored wifiId matches the one in the intent below, which is the same value MainTest
		// shows the app storing when it joins.
		SharedPreferencesUtils.setSharedPreferences("wifiId", "101", RuntimeEnvironment.getApplication());
		// nearby: only the hotspot's first ad, its play, the wifi log and (logged in) the QR code log
		int play = count("play:201"), wifiLog = count("wifiLog:101"), qr = count("qrcodeLog:201");
		ProductInfoActivity loc = open("isLocal", "1", "wifiId", "101", "long", "116.45", "lat", "39.90");
		assertEquals(1, pages(loc));
		waitFor(() -> count("qrcodeLog:201") == qr + 1);
		assertEquals(play + 1, count("play:201"));
		assertEquals(wifiLog + 1, count("wifiLog:101"));
		// push list opened at the notice (index 1): read once per id, the notice marked read
		int read203 = count("pushRead:203"), read502 = count("pushRead:502");
		// curPushSel "1" opens the three push pages at index 1, which is the notice.
		ProductInfoActivity push = open("isPush", "1", "curPushSel", "1");
		assertEquals(3, pages(push));
		assertEquals(1, pager(push).getCurrentItem());
		page(push, "您的积分即将清零，请尽快使用");
		// Viewing the notice both marks it read on the server for user 1 and counts its read once.
		waitFor(() -> server.flags.contains("read:1:502") && count("pushRead:502") == read502 + 1);
		// Leaving the notice and returning does not count 502 again, while the ad at index 0 is
		// counted on its first view.
		pager(push).setCurrentItem(0);
		pager(push).setCurrentItem(1);
		waitFor(() -> count("pushRead:203") == read203 + 1);
		settle();
		assertEquals(read502 + 1, count("pushRead:502"));
		// a tapped push notification: the service's broadcast opens the push it names (not the newest) alone,
		// its read counted once
		int read202 = count("pushRead:202");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"advertId\":\"202\"}"));
		// The broadcast is delivered on the main looper, so that looper is idled before the
		// started activity is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The activity is started from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK; the flags must be exactly that flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, tapped.getFlags());
		ProductInfoActivity notice = Robolectric.buildActivity(ProductInfoActivity.class, tapped).setup().get();
		assertEquals(1, pages(notice));
		page(notice, "星巴克马克杯");
		waitFor(() -> count("pushRead:202") == read202 + 1);
		settle();
		assertEquals(read202 + 1, count("pushRead:202"));
		// a shop's ads: every ad of that shop under the shop's name, no counts
		int play202 = count("play:202");
		// advertId 202 opens all of its shop's ads, two of them, each headed by the shop name.
		ProductInfoActivity shop = open("advertId", "202");
		assertEquals(2, pages(shop));
		View p = page(shop, "免费美式咖啡一杯");
		assertEquals("星巴克国贸店", ((TextView) p.findViewById(R.id.tv_header_title)).getText().toString());
		// a selection from a list (collections): the list itself at the index, nothing sent
		WifiApplication app = (WifiApplication) RuntimeEnvironment.getApplication();
		// portalList is cleared and refilled with two portals parsed by Gson, so index 1 is the
		// page titled T202.
		app.portalList.clear();
		for (String id : new String[] {"201", "202"}) {
			app.portalList.add(new Gson().fromJson("{id:'" + id + "',title:'T" + id + "',shop_name:'S',isCollect:'1'}", Portal.class));
		}
		ProductInfoActivity sel = open("currentSel", "1", "isCollect", "1");
		assertEquals(1, pager(sel).getCurrentItem());
		page(sel, "T202");
		pager(sel).setCurrentItem(0);
		settle();
		// Neither opening a selection nor paging through it sends a play count.
		assertEquals(play + 1, count("play:201"));
		assertEquals(play202, count("play:202"));
	}

	static String field(JsonObject o, String key) {
		// Missing keys read as the empty string, so filters on uid or advertId never throw on an
		// incomplete record.
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	static JsonObject order(String uid, String advertId) {
		return server.orders.stream().filter(o -> uid.equals(field(o, "uid")) && advertId.equals(field(o, "advertId")))
				.findFirst().orElse(null);
	}

	/**
	 * Takes the next started activity and checks its class before returning it.
	 */
	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void offerPageCollectsClaimsOnceAndOpensVoucherGiftAndShopAds() {
		// A user made for this test alone, so filters by its uid see only its own collections and
		// orders.
		String uid = newUser(0);
		// The stock is read before any claim so that the decrease can be checked afterwards.
		String stock = field(BackendServer.find(server.ads, "201"), "currAmount");
		ProductInfoActivity a = open("advertId", "201");
		View p = page(a, "免费美式咖啡一杯");
		assertTrue(texts(p).contains("剩余" + stock));
		// collect, then uncollect
		p.findViewById(R.id.btn_product_info_collect).performClick();
		waitFor(() -> a.getString(R.string.collect_success).equals(latestToast()));
		assertTrue(server.collections.stream().anyMatch(c -> uid.equals(field(c, "uid")) && "201".equals(field(c, "id"))));
		p.findViewById(R.id.btn_product_info_collect).performClick();
		waitFor(() -> a.getString(R.string.uncollect_success).equals(latestToast()));
		// After uncollecting, this user has no collections left.
		assertTrue(server.collections.stream().noneMatch(c -> uid.equals(field(c, "uid"))));
		// free claim: the order is made, its dialog opens the voucher
		p.findViewById(R.id.btn_get).performClick();
		// The claim's result arrives as a dialog once the server replies.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		JsonObject o = order(uid, "201");
		assertEquals("5", field(o, "giftType"));
		// One claim lowers the ad's currAmount by exactly one; for example, 10 becomes 9.
		assertEquals(Integer.parseInt(stock) - 1, Integer.parseInt(field(BackendServer.find(server.ads, "201"), "currAmount")));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("领取成功"));
		d.findViewById(R.id.positiveButton).performClick();
		Intent v = next(a, CodeViewActivity.class);
		// The voucher URL is the server URL, then voucher/, then the order number.
		assertEquals(server.url() + "voucher/" + field(o, "orderNum"), v.getStringExtra("url"));
		assertTrue(v.hasExtra("userPic"));
		// once only
		p.findViewById(R.id.btn_get).performClick();
		waitFor(() -> "您已经领取过该商品，不可重复领取~".equals(latestToast()));
		assertEquals(1, server.orders.stream().filter(x -> uid.equals(field(x, "uid"))).count());
		// the shop icon opens the shop's ads
		p.findViewById(R.id.iv_jindian).performClick();
		assertEquals("201", next(a, ProductInfoActivity.class).getStringExtra("advertId"));
	}

	@Test
	public void giftVoucherByIdIsSavedOnceAndOffersSharing() {
		String uid = newUser(0);
		ProductInfoActivity a = open("advertId", "201");
		// The gift icon opens the voucher screen for the ad's gift, whose id 302 appears in the
		// saved flag below.
		page(a, "免费美式咖啡一杯").findViewById(R.id.iv_product_gift).performClick();
		Intent i = next(a, CodeViewActivity.class);
		CodeViewActivity c = Robolectric.buildActivity(CodeViewActivity.class, i).setup().get();
		waitFor(() -> texts(c).contains("礼包说明：咖啡豆试吃装一份"));
		assertTrue(texts(c).contains("礼包\n"));
		assertTrue(texts(c).contains("领取期限："));
		assertTrue(((ImageView) c.findViewById(R.id.iv_codeview_item)).getDrawable() != null);
		c.findViewById(R.id.btn_collect).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Saving records saved:uid:302 on the server, after which the button stops taking clicks.
		assertTrue(server.flags.contains("saved:" + uid + ":302"));
		assertTrue(texts(c).contains("二维码已保存"));
		assertFalse(c.findViewById(R.id.btn_collect).isClickable());
		// The dialog's positive button opens sharing and passes the gift text as shareContent.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("咖啡豆试吃装一份", next(c, ShareDialogActivity.class).getStringExtra("shareContent"));
		// opened again, it shows as saved
		CodeViewActivity again = Robolectric.buildActivity(CodeViewActivity.class, i).setup().get();
		waitFor(() -> texts(again).contains("二维码已保存"));
		// saved, then left before the reply: the closed screen shows no dialog
		Dialog shown = ShadowDialog.getLatestDialog();
		String other = newUser(0);
		CodeViewActivity left = Robolectric.buildActivity(CodeViewActivity.class, i).setup().get();
		waitFor(() -> texts(left).contains("礼包说明"));
		left.findViewById(R.id.btn_collect).performClick();
		// finish is called right after the click, before the reply; the wait then confirms that
		// the save still reached the server.
		left.finish();
		waitFor(() -> server.flags.contains("saved:" + other + ":302"));
		settle();
		// No new dialog appeared for the finished screen.
		assertEquals(shown, ShadowDialog.getLatestDialog());
	}
}
