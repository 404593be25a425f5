/*
 * Tests the shop detail screen opened from the hot list. openFromList() sets a location fix, waits
 * for the list and its images, taps a row and builds HotInfoActivity from the started intent.
 * page() gets the current fragment's view by asking the pager adapter for the item at the current
 * index. collected() checks the server's collection records, and next() asserts and returns the
 * next started intent; the other test classes reuse both. The tests cover collect and uncollect,
 * share, map, call, the hidden phone row and the redirect to login.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.wifi.activity.HotActivity;
import com.android.wifi.activity.HotInfoActivity;
import com.android.wifi.activity.MapActivity;
import com.android.wifi.activity.ShareDialogActivity;
import com.android.wifi.activity.VerifyPhoneActivity;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HotInfoTest extends AppTestBase {

	/** The hot list near Guomao, then a tap on its row (1 = the nearest shop); the detail screen it opens. */
	static HotInfoActivity openFromList(int position) {
		HotListTest.locateAtGuomao();
		HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) hot.findViewById(R.id.lv_hot_list)).getRefreshableView();
		// Waits until the adapter holds more than position rows, so the row to tap exists.
		waitFor(() -> lv.getAdapter().getCount() > position);
		// Lets image loading settle before the tap, so a late image delivery does not land during
		// the detail checks.
		HotListTest.waitImages();
		lv.performItemClick(null, position, 0);
		return Robolectric.buildActivity(HotInfoActivity.class, shadowOf(hot).getNextStartedActivity()).setup().get();
	}

	/** The page the pager shows. */
	static View page(Activity a) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.view_pager);
		PagerAdapter pa = vp.getAdapter();
		// The cast assumes the adapter's items are Fragments; getView returns that fragment's
		// laid-out view.
		return ((Fragment) pa.instantiateItem(vp, vp.getCurrentItem())).getView();
	}

	/** Whether the stand-in holds the collection. */
	static boolean collected(String uid, String type, String id) {
		// All three of uid, type and id must match, each compared as a string.
		return server.collections.stream().anyMatch(c -> c.get("uid").getAsString().equals(uid)
				&& c.get("type").getAsString().equals(type) && c.get("id").getAsString().equals(id));
	}

	static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity consumes the intent, so each call checks the start that follows
		// the last one. If nothing was started it returns null and getComponent throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void shopDetailCollectsSharesCallsAndMaps() {
		saveUser("1", "13800000001", "0");
		CollectionTest.collections("1");
		// Row 2 of the list near Guomao is shop 103, the one the collection checks below use.
		HotInfoActivity info = openFromList(2);
		View p = page(info);
		String t = texts(p);
		assertTrue(t, t.startsWith("返回\n热店详情\n影城大厅免费上网\n")
				&& t.contains("源自：万达影城CBD店\n北京市朝阳区建国路93号\n010-58200003\n"));
		// a rotation rebuilds the page from its saved state
		HotInfoActivity turned = Robolectric.buildActivity(HotInfoActivity.class, info.getIntent()).setup().recreate().get();
		assertTrue(texts(page(turned)).startsWith("返回\n热店详情\n影城大厅免费上网\n"));
		// collect, then uncollect, on the stand-in
		p.findViewById(R.id.btn_product_info_collect).performClick();
		waitFor(() -> "收藏成功".equals(latestToast()));
		assertTrue(collected("1", "1", "103"));
		p.findViewById(R.id.rl_product_info_collect).performClick();
		waitFor(() -> "已取消收藏".equals(latestToast()));
		assertFalse(collected("1", "1", "103"));
		// share hands the shop text over
		p.findViewById(R.id.btn_product_info_share).performClick();
		Intent share = next(info, ShareDialogActivity.class);
		assertEquals("万达影城CBD店，地址：北京市朝阳区建国路93号", share.getStringExtra("shareContent"));
		assertEquals("103", share.getStringExtra("id"));
		// the address opens the map at the shop
		p.findViewById(R.id.rl_product_item_shop_address).performClick();
		Intent map = next(info, MapActivity.class);
		assertEquals("1", map.getStringExtra("isTo"));
		assertEquals("39.9075", map.getStringExtra("latitude"));
		assertEquals("116.4710", map.getStringExtra("longitude"));
		// the phone row asks, then calls
		p.findViewById(R.id.rl_product_item_shop_phone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-58200003", call.getDataString());
		assertTrue(info.isFinishing());
	}

	@Test
	public void collectNeedsLoginAndAKnownUser() {
		// logged out: collect and share open the login screen, nothing is sent
		saveUser("", "", "");
		// Row 4 is a shop with no phone, used to check the hidden phone row.
		HotInfoActivity info = openFromList(4);
		View p = page(info);
		// a shop without a phone hides the phone row
		assertEquals(View.GONE, p.findViewById(R.id.rl_product_item_shop_phone).getVisibility());
		p.findViewById(R.id.btn_product_info_collect).performClick();
		// Each tap must start only VerifyPhoneActivity; next consumes it so the share check reads
		// its own start.
		next(info, VerifyPhoneActivity.class);
		p.findViewById(R.id.btn_product_info_share).performClick();
		next(info, VerifyPhoneActivity.class);
		// the stand-in refuses an unknown user: failure toast, still not collected
		saveUser("999", "13900000000", "1");
		p.findViewById(R.id.btn_product_info_collect).performClick();
		waitFor(() -> "操作失败，请重试".equals(latestToast()));
		// After the failure toast, the server still holds no collection for that user.
		assertFalse(collected("999", "1", "104"));
	}
}
