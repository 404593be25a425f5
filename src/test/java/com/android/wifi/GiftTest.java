/*
 * Exercises the gift list in GiftActivity and the gift detail pager in GiftInfoActivity. list()
 * waits until some PullToRefreshListView in the window shows a text and returns its inner list,
 * found by the depth-first walk in find(). open() picks a tab by its title, taps a row and builds
 * the detail from the started intent. page() waits for layout and takes the pager child whose left
 * edge sits at the current item's offset, because the pager also keeps neighbouring pages as
 * children. The tests check the detail texts, dates from the server's gift records, the QR image,
 * the map, share and call intents, and paging with pageSize lowered to 1.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.wifi.activity.GiftActivity;
import com.android.wifi.activity.GiftInfoActivity;
import com.android.wifi.activity.MapActivity;
import com.android.wifi.activity.ShareDialogActivity;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J15: the gift lists by use state and the gift detail pager. */
public class GiftTest extends AppTestBase {

	/** The instantiated tab list whose rows show the text. */
	static ListView list(Activity a, String text) {
		// find runs once as the wait condition and again for the result, so the list returned is
		// whichever matches at that second call.
		waitFor(() -> find(a.getWindow().getDecorView(), text) != null);
		return find(a.getWindow().getDecorView(), text);
	}

	private static ListView find(View v, String text) {
		// A PullToRefreshListView is tested as a whole and never searched into, so the text may
		// appear anywhere in it; the first match in child order wins.
		if (v instanceof PullToRefreshListView) {
			return texts(v).contains(text) ? ((PullToRefreshListView) v).getRefreshableView() : null;
		}
		// The instanceof check in the loop condition makes a leaf view run no iterations and
		// return null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i), text);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Opens the gift list, taps that row (1 = first) of the tab showing the text and opens the detail it starts. */
	static GiftInfoActivity open(String tab, String text, int row) {
		GiftActivity a = Robolectric.buildActivity(GiftActivity.class).setup().get();
		// Any title other than 已使用 or 已过期 falls back to the first tab.
		a.findViewById(tab.equals("已使用") ? R.id.tv_page_title_2 : tab.equals("已过期") ? R.id.tv_page_title_3
				: R.id.tv_page_title_1).performClick();
		// Row positions start at 1 for the first gift, as the callers pass them.
		list(a, text).performItemClick(null, row, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GiftInfoActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(GiftInfoActivity.class, i).setup().get();
	}

	/** The laid-out pager page of the current item (where a page change scrolls to). */
	static View page(Activity a) {
		ViewPager p = (ViewPager) a.findViewById(R.id.view_pager);
		View[] page = new View[1];
		waitFor(() -> {
			// Nothing is taken while a layout is pending, because child left positions are stale
			// until then.
			for (int i = 0; i < p.getChildCount() && !p.isLayoutRequested(); i++) {
				// Item n lies at n × (width + page margin). For example, with a width of 480 and a
				// margin of 0, item 1 sits at left 480.
				if (p.getChildAt(i).getLeft() == p.getCurrentItem() * (p.getWidth() + p.getPageMargin())) {
					page[0] = p.getChildAt(i);
				}
			}
			// The one-element array lets the lambda hand its find out. Once set it stays set
			// across later polls.
			return page[0] != null;
		});
		return page[0];
	}

	static String day(int gift, String key) {
		// Keeps the text up to the first space of the gift's field; a value with no space comes
		// back whole.
		return server.find(server.gifts, String.valueOf(gift)).get(key).getAsString().split(" ")[0];
	}

	@Test
	public void listsOpenTheDetailWithQrPeriodShopCallMapAndShare() {
		saveUser("1", "13800000001", "0");
		GiftActivity a = Robolectric.buildActivity(GiftActivity.class).setup().get();
		assertTrue(texts(a).startsWith("返回\n奖券礼包\n未使用\n已使用\n已过期\n"));
		// The unused tab lists two gifts, a voucher and a gift pack.
		assertEquals("代金券\n麦当劳三里屯店\n礼包\n星巴克国贸店\n", texts(list(a, "代金券")));
		a.findViewById(R.id.tv_page_title_3).performClick();
		assertEquals("活动凭证\n万达影城CBD店\n", texts(list(a, "活动凭证")));

		GiftInfoActivity info = open("未使用", "代金券", 1);
		View v = page(info);
		// The period is built from the server's own records, so the check does not depend on fixed
		// dates.
		assertEquals("返回\n代金券\n分享\n¥ 20\n使用说明：消费满100元可用\n使用期限：" + day(301, "startDate") + "至"
				+ day(301, "endDate") + "\n源自：麦当劳三里屯店\n北京市朝阳区三里屯路19号\n010-64150002\n", texts(v));
		assertNotNull(((ImageView) v.findViewById(R.id.iv_codeview_item)).getDrawable()); // the QR of its url
		v.findViewById(R.id.rl_codeview_item_shop_address).performClick();
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("isTo"));
		assertEquals("39.9334", map.getStringExtra("latitude"));
		v.findViewById(R.id.btn_header_right).performClick();
		Intent share = shadowOf(info).getNextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("消费满100元可用", share.getStringExtra("shareContent"));
		v.findViewById(R.id.rl_codeview_item_shop_phone).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("010-64150002"));
		// The positive button confirms the call. The detail then starts a CALL intent and
		// finishes.
		d.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:010-64150002", call.getDataString());
		assertTrue(info.isFinishing());
	}

	@Test
	public void detailTextAndPeriodFollowTheGiftType() {
		saveUser("1", "13800000001", "0");
		GiftInfoActivity info = open("未使用", "代金券", 2);
		// Tapping row 2 opens the pager at item 1, so the pager index is the row minus 1.
		assertEquals(1, ((ViewPager) info.findViewById(R.id.view_pager)).getCurrentItem());
		// a rotation rebuilds the pages from their saved state
		GiftInfoActivity turned = Robolectric.buildActivity(GiftInfoActivity.class, info.getIntent()).setup().recreate().get();
		assertTrue(texts(page(turned)).contains("礼包说明：咖啡豆试吃装一份"));
		assertEquals("返回\n礼包\n分享\n礼包说明：咖啡豆试吃装一份\n领取期限：" + day(302, "startDate") + "至" + day(302, "endDate")
				+ "\n源自：星巴克国贸店\n", texts(page(info)).substring(0, texts(page(info)).indexOf("北京")));
		assertTrue(texts(page(open("已使用", "奖励", 1))).contains("\n注册奖励饮品一杯\n使用期限："));
		assertTrue(texts(page(open("已过期", "活动凭证", 1))).contains("\n活动凭证说明：周年庆现场抽奖\n使用期限："));
	}

	@Test
	public void listsPageOnToTheLastPageAndRefreshFromTheFirst() {
		saveUser("1", "13800000001", "0");
		// A page size of 1 splits the two gifts into two pages. The finally block restores 5 for
		// the other tests.
		server.pageSize = 1;
		try {
			GiftActivity a = Robolectric.buildActivity(GiftActivity.class).setup().get();
			ListView l = list(a, "代金券");
			// the first page's last row is in view, so the next (last) page is appended
			waitFor(() -> l.getCount() == 3);
			assertEquals("代金券\n麦当劳三里屯店\n礼包\n星巴克国贸店\n", texts(l));
			((PullToRefreshListView) l.getParent()).setRefreshing();
			// Right after setRefreshing, the adapter count must equal the list count, which means
			// the adapter's change was announced to the list at once.
			assertEquals(l.getAdapter().getCount(), l.getCount()); // the list is told at once that its rows are gone
			waitFor(() -> !((PullToRefreshListView) l.getParent()).isRefreshing() && l.getCount() == 3);
			assertEquals("代金券\n麦当劳三里屯店\n礼包\n星巴克国贸店\n", texts(l));
		} finally {
			server.pageSize = 5;
		}
	}
}
