/*
 * Checks the notices list with a page size of 2. The list loads another page while its last row is
 * in view, and opening a notice's detail marks it read on the server. On return the list reloads
 * from the first page, with that notice's unread mark hidden. The page size is set back to 5 in
 * finally so later tests see the server's normal paging.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.wifi.activity.NoticeActivity;
import com.android.wifi.activity.NoticeDetailActivity;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J17: the user's notices, paged, opened and then read on the stand-in. */
public class NoticeTest extends AppTestBase {

	/** The unread mark of a list row (1 = first data row); -1 while the row is not laid out. */
	static int mark(ListView l, int row) {
		// Children exist only for laid-out rows, so the list position is offset by the first
		// visible one; with first visible position 0, row 1 is child 1.
		View v = l.getChildAt(row - l.getFirstVisiblePosition());
		return v == null ? -1 : v.findViewById(R.id.iv_notice_list_item_isread).getVisibility();
	}

	@Test
	public void noticesPageOpenTheirTextAndAreReadOnReturn() {
		saveUser("71", "13800000071", "1");
		// Builds the expected list text: each notice's date and then its content, each on its own
		// line, in server order.
		StringBuilder all = new StringBuilder();
		for (JsonObject n : server.notices) {
			all.append(n.get("createDate").getAsString()).append('\n').append(n.get("content").getAsString()).append('\n');
		}
		server.pageSize = 2;
		try {
			ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
			NoticeActivity a = c.get();
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.lv_notice_list);
			ListView l = p.getRefreshableView();
			// the first page's last row is in view, so the second (last) page is appended
			waitFor(() -> l.getLastVisiblePosition() == 3);
			assertEquals(all.toString(), texts(l));
			assertEquals(View.VISIBLE, mark(l, 1));
			// Position 1 is the first notice, id 601.
			l.performItemClick(null, 1, 0);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals("601", i.getStringExtra("id"));
			NoticeDetailActivity d = Robolectric.buildActivity(NoticeDetailActivity.class, i).setup().get();
			assertEquals("通知\n一键通2.0上线啦，新增积分兑换\n", texts(d).substring(texts(d).indexOf("通知")));
			waitFor(() -> server.flags.contains("read:71:601"));
			// back on the list it reloads from the first page, the read notice without its mark
			c.pause().resume();
			// After the reload only the first page's rows, positions 1 and 2, are shown, and the
			// opened notice's mark is INVISIBLE, not GONE.
			waitFor(() -> l.getLastVisiblePosition() == 2 && mark(l, 1) == View.INVISIBLE);
			// The expected text is cut just before the third notice's date, leaving the first two
			// notices.
			assertEquals(all.substring(0, all.indexOf(server.notices.get(2).get("createDate").getAsString())), texts(l));
			assertEquals(View.VISIBLE, mark(l, 2));
			// pull to refresh: the list is told at once that its rows are gone
			p.setRefreshing();
			// getCount already equals the adapter's count right after setRefreshing, with no wait.
			assertEquals(l.getAdapter().getCount(), l.getCount());
		} finally {
			server.pageSize = 5;
		}
	}
}
