/*
 * Checks the collections screen against the server's collection list. collections() replaces one
 * user's entries with items written as "type:id"; type 0 shows on the events tab and type 1 on the
 * shops tab. tab() reads the activity's private views list by reflection, and list() unwraps each
 * page's pull-to-refresh list. The tests cover paging, row taps that start detail activities, the
 * empty texts and the logged-out prompt.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.wifi.activity.CollectionActivity;
import com.android.wifi.activity.HotInfoActivity;
import com.android.wifi.activity.ProductInfoActivity;
import com.android.wifi.activity.VerifyPhoneActivity;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class CollectionTest extends AppTestBase {

	/** The user's collections on the stand-in become exactly these ("type:id", newest first). */
	static void collections(String uid, String... items) {
		// Removing first makes repeated calls replace rather than add. A call with no items
		// empties the user's list.
		server.collections.removeIf(c -> c.get("uid").getAsString().equals(uid));
		for (String it : items) {
			JsonObject c = new JsonObject();
			c.addProperty("uid", uid);
			// Each item needs a colon, because without one split(":")[1] throws
			// ArrayIndexOutOfBoundsException.
			c.addProperty("type", it.split(":")[0]);
			c.addProperty("id", it.split(":")[1]);
			server.collections.add(c);
		}
	}

	/** The page view of tab i (0 events, 1 shops). */
	static View tab(CollectionActivity a, int i) {
		// views is read by name at run time, so renaming that field in CollectionActivity breaks
		// this only when the tests run.
		return ReflectionHelpers.<List<View>>getField(a, "views").get(i);
	}

	static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.page_list)).getRefreshableView();
	}

	@Test
	public void eventsAndShopsPagedAndOpened() {
		saveUser("1", "13800000001", "0");
		collections("1", "0:202", "1:106", "1:105", "1:104", "1:103", "1:102", "1:101");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertTrue(texts(a).startsWith("返回\n我的收藏\n活动收藏\n热店收藏\n"));
		ListView events = list(tab(a, 0)), shops = list(tab(a, 1));
		// Each adapter count is one more than the expected rows: one event on the first tab, and a
		// first page of server.pageSize shops out of six on the second.
		waitFor(() -> events.getAdapter().getCount() == 1 + 1 && shops.getAdapter().getCount() == 1 + server.pageSize);
		// the shops tab pages on to the last one
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Selecting the last row asks for the next page, and the count ends at 1 + 6 once all six
		// shops are in.
		shops.setSelection(shops.getCount() - 1);
		waitFor(() -> shops.getAdapter().getCount() == 1 + 6);
		// A second selection at the end must add nothing, since every shop is already loaded.
		shops.setSelection(shops.getCount() - 1);
		waitFor(() -> texts(shops).contains("星巴克国贸店\n北京市朝阳区建国门外大街1号\n"));
		assertEquals(1 + 6, shops.getAdapter().getCount());
		// a shop row opens its detail
		shops.performItemClick(null, 2, 0);
		Intent i = HotInfoTest.next(a, HotInfoActivity.class);
		assertEquals("1", i.getStringExtra("currentSel"));
		HotInfoActivity info = Robolectric.buildActivity(HotInfoActivity.class, i).setup().get();
		assertTrue(texts(HotInfoTest.page(info)).contains("源自：如家酒店中关村店\n"));
		// an event row opens the offer
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(0);
		// The events list is read again only after switching back to its tab and waiting for its
		// text.
		waitFor(() -> texts(events).startsWith("星巴克马克杯\n50积分兑换马克杯\n"));
		events.performItemClick(null, 1, 0);
		i = HotInfoTest.next(a, ProductInfoActivity.class);
		// An offer opened from the collections carries isCollect "1".
		assertEquals("1", i.getStringExtra("isCollect"));
		ProductInfoActivity offer = Robolectric.buildActivity(ProductInfoActivity.class, i).setup().get();
		assertTrue(texts(HotInfoTest.page(offer)).contains("星巴克马克杯\n"));
	}

	@Test
	public void emptyTextsAndLoginFirst() {
		// nothing collected: both tabs say so
		saveUser("1", "13800000001", "0");
		// No items, so this user's collections are cleared.
		collections("1");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> tab(a, 1).findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE
				&& tab(a, 0).findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals("这里空空如也\n好活动要记得收藏哦！\n", texts(tab(a, 0)));
		assertEquals("这里空空如也\n好店铺要记得收藏哦！\n", texts(tab(a, 1)));
		// logged out: the login prompt instead of the pages
		saveUser("", "", "");
		CollectionActivity out = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		// When logged out, the pager is hidden rather than loaded.
		assertEquals(View.GONE, out.findViewById(R.id.viewpager).getVisibility());
		// The title button opens phone verification in place of the pages.
		out.findViewById(R.id.btn_pager_titles).performClick();
		HotInfoTest.next(out, VerifyPhoneActivity.class);
	}
}
