/*
 * Tests the voucher screens against orders placed on the test server. addOrder builds an order for
 * a user with dates relative to now and a price by gift type; list opens MyWifiListActivity for
 * one type; page and rows reach into its three pager pages (unused, used, expired) and their
 * pull-to-refresh lists. The tests cover MyWifiActivity's three entry rows, paging by the server's
 * page size, the expiring-soon notice, and OrderInfoActivity's detail pages with map, call dialog
 * and voucher QR through CodeViewActivity.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.wifi.activity.CodeViewActivity;
import com.android.wifi.activity.MapActivity;
import com.android.wifi.activity.MyWifiActivity;
import com.android.wifi.activity.MyWifiListActivity;
import com.android.wifi.activity.OrderInfoActivity;
import com.android.wifi.activity.PagerBaseActivity;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J14: MyWifiActivity's voucher rows, MyWifiListActivity's pages and OrderInfoActivity. */
public class VoucherListTest extends AppTestBase {

	/** An order of uid on the stand-in; dates in days from now. */
	static JsonObject addOrder(String uid, String giftType, int num, int created, int end, boolean used) {
		// The format must match what the detail page prints, since that test looks for createDate
		// verbatim after "下单时间：".
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// Type 6 costs 9.9, type 7 costs 50 (points), anything else 0; BigDecimal keeps the total
		// exact, e.g. 9.9 × 2 gives "19.8".
		String price = "6".equals(giftType) ? "9.9" : "7".equals(giftType) ? "50" : "0";
		JsonObject o = new JsonObject();
		// The suffix is the server's order count before this add, so id and orderNum differ for
		// every order: the first one for uid "u" is "u0" and "Tu0".
		o.addProperty("id", uid + server.orders.size());
		o.addProperty("uid", uid);
		o.addProperty("advertId", "6".equals(giftType) ? "203" : "7".equals(giftType) ? "202" : "201");
		o.addProperty("giftType", giftType);
		o.addProperty("orderNum", "T" + uid + server.orders.size());
		o.addProperty("num", String.valueOf(num));
		o.addProperty("price", price);
		o.addProperty("totalPrice", new BigDecimal(price).multiply(new BigDecimal(num)).toPlainString());
		// created and end are day offsets from now: created -1 and end 1 is an order placed
		// yesterday that ends tomorrow; a negative end puts an unused order on the expired page.
		o.addProperty("createDate", LocalDateTime.now().plusDays(created).format(f));
		o.addProperty("endDate", LocalDateTime.now().plusDays(end).format(f));
		o.addProperty("used", used);
		server.orders.add(o);
		return o;
	}

	static MyWifiListActivity list(String giftType) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyWifiListActivity.class).putExtra("giftType", giftType);
		return Robolectric.buildActivity(MyWifiListActivity.class, i).setup().get();
	}

	/** The page (0 unused, 1 used, 2 expired) of the list screen. */
	@SuppressWarnings("unchecked")
	static View page(MyWifiListActivity a, int index) {
		try {
			// The pages live in PagerBaseActivity's private views list, read by reflection; a
			// renamed field fails the test as an AssertionError.
			java.lang.reflect.Field f = PagerBaseActivity.class.getDeclaredField("views");
			f.setAccessible(true);
			return ((List<View>) f.get(a)).get(index);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static ListView rows(View page) {
		// getRefreshableView gives the inner ListView that holds the rows and the header.
		return ((PullToRefreshListView) page.findViewById(R.id.page_list)).getRefreshableView();
	}

	/** Waits for the page to list n orders (after its header row). */
	static ListView rows(View page, int n) {
		// The ListView counts its header, so n orders show as n + 1 rows: two orders wait for a
		// count of 3.
		waitFor(() -> rows(page).getCount() == n + 1);
		return rows(page);
	}

	@Test
	public void myWifiRowsOpenEachTypesPagedListsWithTheExpiringNotice() {
		String uid = newUser(0);
		// Two unused orders (ending in 1 and 10 days), one used and one that ended 17 days ago, so
		// the pages hold 2, 1 and 1.
		addOrder(uid, "6", 2, -1, 1, false);
		addOrder(uid, "6", 1, -2, 10, false);
		addOrder(uid, "6", 1, -5, 5, true);
		addOrder(uid, "6", 1, -20, -17, false);
		// One order more than the server's page size, so the last one only arrives with the second
		// page.
		int n = server.pageSize;
		for (int i = 0; i <= n; i++) {
			addOrder(uid, "5", 1, -i, 10, false);
		}
		Activity my = Robolectric.buildActivity(MyWifiActivity.class).setup().get();
		int[] row = {R.id.rl_mywifi_mianfei, R.id.rl_mywifi_xianshi, R.id.rl_mywifi_jifen};
		for (int i = 0; i < 3; i++) {
			my.findViewById(row[i]).performClick();
			Intent in = shadowOf(my).getNextStartedActivity();
			assertEquals(MyWifiListActivity.class.getName(), in.getComponent().getClassName());
			// The rows open gift types 5, 6 and 7 in that order.
			assertEquals(String.valueOf(5 + i), in.getStringExtra("giftType"));
		}
		// limited buys: unused (newest first), used, expired; one expires within three days
		MyWifiListActivity a = list("6");
		assertTrue(texts(a).contains("限时抢购\n未用凭证\n已用凭证\n过期凭证"));
		ListView unused = rows(page(a, 0), 2);
		rows(page(a, 1), 1);
		rows(page(a, 2), 1);
		View notice = page(a, 0).findViewById(R.id.ll_product_info_footer);
		assertEquals(View.VISIBLE, notice.getVisibility());
		// Only the order ending tomorrow falls within three days; the one ending in 10 days does
		// not, so the notice counts 1.
		assertTrue(texts(notice).contains("你有1个凭证即将过期"));
		// Position 1 is the first order after the header; the newest is the one placed yesterday
		// with num 2, so "x 2" at ¥9.9 proves newest-first order.
		String first = texts(unused.getAdapter().getView(1, null, unused));
		assertTrue(first, first.contains("¥9.9") && first.contains("x 2"));
		// The notice hides itself after a while, without any action from the test.
		waitFor(() -> notice.getVisibility() == View.GONE);
		// free claims: a page, the next appended when the last row shows
		MyWifiListActivity free = list("5");
		ListView all = rows(page(free, 0));
		// First only one page (n orders) loads; selecting position n, the last loaded order,
		// scrolls to the end and asks for the next page, which brings n + 1 orders.
		waitFor(() -> all.getCount() > n);
		all.setSelection(n);
		rows(page(free, 0), n + 1);
		// Position n + 1 is the appended order; free claims show "免费领取" where other types show a
		// price.
		assertTrue(texts(all.getAdapter().getView(n + 1, null, all)).contains("免费领取"));
	}

	static OrderInfoActivity open(Activity from) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(OrderInfoActivity.class, in).setup().get();
	}

	/** The order's page in the detail pager. */
	static View order(OrderInfoActivity d, JsonObject o) {
		ViewPager p = (ViewPager) d.findViewById(R.id.view_pager);
		// Only the pages the ViewPager currently holds are its children, so the searched order
		// must be on or beside the current page.
		for (int i = 0; i < p.getChildCount(); i++) {
			if (texts(p.getChildAt(i)).contains("订单编号：" + o.get("orderNum").getAsString())) {
				return p.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + o);
	}

	@Test
	public void aRowOpensItsOrderWithPriceCallMapAndVoucher() {
		// u is the only unused order; the other two are used (one already past its end date) and
		// still count on the used page, newest first, so o is the second row.
		String uid = newUser(0);
		JsonObject u = addOrder(uid, "6", 1, -1, 10, false);
		addOrder(uid, "6", 1, -1, -1, true);
		JsonObject o = addOrder(uid, "6", 2, -3, 2, true);
		MyWifiListActivity a = list("6");
		rows(page(a, 0), 1);
		// Position 2 is the second used order after the header, which is o.
		rows(page(a, 1), 2).performItemClick(null, 2, 0);
		OrderInfoActivity d = open(a);
		// The detail pager opens on the clicked order's place in its list (index 1), not on the
		// first page.
		assertEquals(1, ((ViewPager) d.findViewById(R.id.view_pager)).getCurrentItem());
		View p = order(d, o);
		String t = texts(p);
		// ¥19.8 is the total, 9.9 × 2; the phone number comes with the shop from the server.
		assertTrue(t, t.contains("¥9.9") && t.contains("¥19.8") && t.contains("x 2") && t.contains("010-64150002"));
		assertTrue(t, t.contains("下单时间：" + o.get("createDate").getAsString()));
		assertTrue(t, t.contains("取货期限：" + o.get("endDate").getAsString()));
		// A used order hides the voucher button but keeps its space (INVISIBLE).
		assertEquals(View.INVISIBLE, p.findViewById(R.id.rl_pinzheng).getVisibility());
		// a rotation rebuilds the pages from their saved state
		OrderInfoActivity turned = Robolectric.buildActivity(OrderInfoActivity.class, d.getIntent()).setup().recreate().get();
		assertTrue(texts(order(turned, o)).contains("x 2"));
		p.findViewById(R.id.rl_product_item_shop_address).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("39.9334", map.getStringExtra("latitude"));
		p.findViewById(R.id.rl_product_item_shop_phone).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(texts(call.getWindow().getDecorView()).contains("010-64150002"));
		// Confirming the dialog dials the shop's number as a tel: URI, and the detail screen is
		// finishing afterwards.
		call.findViewById(R.id.positiveButton).performClick();
		assertEquals("tel:010-64150002", shadowOf(d).getNextStartedActivity().getDataString());
		assertTrue(d.isFinishing());
		// an unused order: its row and its detail open the voucher QR
		ListView unused = rows(page(a, 0));
		// An unused row opens the voucher QR straight from the list; its url is the server url
		// plus "voucher/" plus the order number.
		unused.getAdapter().getView(1, null, unused).findViewById(R.id.rl_pinzheng).performClick();
		Intent qr = shadowOf(a).getNextStartedActivity();
		assertEquals(server.url() + "voucher/" + u.get("orderNum").getAsString(), qr.getStringExtra("url"));
		unused.performItemClick(null, 1, 0);
		OrderInfoActivity ud = open(a);
		order(ud, u).findViewById(R.id.rl_pinzheng).performClick();
		Intent qr2 = shadowOf(ud).getNextStartedActivity();
		assertEquals(CodeViewActivity.class.getName(), qr2.getComponent().getClassName());
		assertEquals(qr.getStringExtra("url"), qr2.getStringExtra("url"));
		// CodeViewActivity turns the url into the QR picture it shows.
		Activity code = Robolectric.buildActivity(CodeViewActivity.class, qr2).setup().get();
		assertTrue(((ImageView) code.findViewById(R.id.iv_codeview_item)).getDrawable() != null);
		// the price as each type shows it
		for (String[] type : new String[][] {{"5", "免费领取"}, {"7", "50积分\n"}}) {
			JsonObject x = addOrder(uid, type[0], 2, -1, 10, false);
			MyWifiListActivity l = list(type[0]);
			rows(page(l, 0), 1).performItemClick(null, 1, 0);
			String s = texts(order(open(l), x));
			assertTrue(s, s.contains(type[1]) && s.contains("7".equals(type[0]) ? "100积分" : "x 2"));
		}
	}
}
