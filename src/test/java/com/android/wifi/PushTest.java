/*
 * Checks the private-message list for a signed-in user. It waits for three messages, each with an
 * unread mark, then taps the third to open the product pager at that message and pages back one.
 * On the test server it confirms that each message seen is counted as read exactly once. The read
 * counters live on a server shared by every test, so the test records their values first and
 * compares deltas. count and date read that shared server state, and date gives the timestamp text
 * each row is expected to show.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.wifi.activity.ProductInfoActivity;
import com.android.wifi.activity.PushActivity;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J18: the private messages with unread marks; the ones seen are read on the stand-in once each. */
public class PushTest extends AppTestBase {

	/**
	 * Number of times the server recorded the key, or zero if it never did; keys take the form
	 * pushRead:202 used below.
	 */
	static int count(String key) {
		return server.counts.getOrDefault(key, 0);
	}

	/**
	 * Expected date text for a message: the first 16 characters of its pushDate on the server,
	 * which is what each list row is asserted to show.
	 */
	static String date(String message) {
		return server.find(server.messages, message).get("pushDate").getAsString().substring(0, 16);
	}

	@Test
	public void messagesOpenAtTheTappedOneAndAreReadOnceEach() {
		saveUser("81", "13800000081", "0");
		// Baselines taken before the screen opens, so the later checks hold however many reads
		// earlier tests caused.
		int r202 = count("pushRead:202"), r203 = count("pushRead:203"), r502 = count("pushRead:502");
		ActivityController<PushActivity> c = Robolectric.buildActivity(PushActivity.class).setup();
		PushActivity a = c.get();
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.lv_notice_list)).getRefreshableView();
		// The refreshable view keeps its pull header at position 0, so last visible position 3
		// means the three message rows have loaded.
		waitFor(() -> l.getLastVisiblePosition() == 3);
		assertEquals("返回\n我的私信\n麦辣鸡腿堡套餐\n限时9.9元抢购\n" + date("501") + "\n系统消息\n您的积分即将清零，请尽快使用\n"
				+ date("502") + "\n星巴克马克杯\n50积分兑换马克杯\n" + date("503") + "\n", texts(a));
		// Rows 1 to 3 are the three messages; all start with the unread mark.
		for (int row = 1; row <= 3; row++) {
			assertEquals(View.VISIBLE, NoticeTest.mark(l, row));
		}
		// Tapping row 3, the third message, must start the product screen.
		l.performItemClick(null, 3, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductInfoActivity.class.getName(), i.getComponent().getClassName());
		ProductInfoActivity p = Robolectric.buildActivity(ProductInfoActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) p.findViewById(R.id.view_pager);
		// The pager holds all three messages, and opening at the third records one read under
		// pushRead:202.
		waitFor(() -> pager.getAdapter().getCount() == 3 && count("pushRead:202") == r202 + 1);
		// Index 2 is the tapped third message, so the pager opens where the user tapped.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		// Paging to the second message counts its read and sets the per-user flag for user 81.
		waitFor(() -> count("pushRead:502") == r502 + 1 && server.flags.contains("read:81:502"));
		pager.setCurrentItem(2);
		// The list is checked only after a pause and resume, once the pager has shown pages 2 and
		// 1.
		c.pause().resume();
		waitFor(() -> NoticeTest.mark(l, 3) == View.INVISIBLE);
		// Page 0 was never shown, so the first message keeps its unread mark.
		assertEquals(View.VISIBLE, NoticeTest.mark(l, 1));
		assertEquals(View.INVISIBLE, NoticeTest.mark(l, 2));
		// Returning to page 2 added no second read, and key 203 was never read at all.
		assertEquals(r202 + 1, count("pushRead:202"));
		assertEquals(r203, count("pushRead:203"));
	}
}
