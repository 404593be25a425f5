/*
 * Covers two screens. The current-period present screen loads its gift name, description and
 * picture from the server and closes on a tap or on a first back press. The presents pager opens
 * at the index given in the currentSel extra. GiftTest.page supplies the pager's current page
 * view, whose text is compared. The last step rebuilds the pager through recreate to check that
 * the chosen page comes back.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wifi.activity.PresentActivity;
import com.android.wifi.activity.PresentInfoActivity;
import com.android.wifiunion.wifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J16: this period's present, and the presents pager. */
public class PresentTest extends AppTestBase {

	@Test
	public void presentShowsThisPeriodsGiftAndClosesByTapOrBack() {
		PresentActivity a = Robolectric.buildActivity(PresentActivity.class).setup().get();
		TextView name = (TextView) a.findViewById(R.id.tv_activity_present_name);
		// The name arrives after setup, so the wait ends on the first non-empty text.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("本期礼品：一键通定制U盘", name.getText().toString());
		assertEquals("本期登记热点最多的用户获得", ((TextView) a.findViewById(R.id.tv_activity_present_name_info)).getText().toString());
		waitFor(() -> ((ImageView) a.findViewById(R.id.iv_activity_present)).getDrawable() != null);
		a.findViewById(R.id.rl_activity_present).performClick();
		assertTrue(a.isFinishing());

		// back closes on its first press only; every key is consumed
		PresentActivity b = Robolectric.buildActivity(PresentActivity.class).setup().get();
		// A menu key is consumed without closing the screen.
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// This five-argument KeyEvent has repeat count 1, so it is a held repeat rather than a
		// first press; it is consumed but does not close the screen.
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
		assertFalse(b.isFinishing());
		// A back press with repeat count 0 closes the screen.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test
	public void presentsPagerOpensAtTheChosenPresent() {
		// currentSel is a string extra; "2" selects the third of the three presents.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PresentInfoActivity.class).putExtra("currentSel", "2");
		PresentInfoActivity a = Robolectric.buildActivity(PresentInfoActivity.class, i).setup().get();
		ViewPager p = (ViewPager) a.findViewById(R.id.view_pager);
		// Both the index and the page text must match, because the page content loads after the
		// index is set.
		waitFor(() -> p.getCurrentItem() == 2 && texts(GiftTest.page(a)).contains("晴雨伞"));
		assertEquals(3, p.getAdapter().getCount());
		assertEquals("返回\n本期礼品\n本期礼品：晴雨伞\n往期礼品\n", texts(GiftTest.page(a)));
		// false skips the scroll animation, so the page switch takes effect at once.
		p.setCurrentItem(0, false);
		waitFor(() -> texts(GiftTest.page(a)).contains("本期礼品：一键通定制U盘"));
		GiftTest.page(a).findViewById(R.id.btn_header_left).performClick();
		assertTrue(a.isFinishing());
		// a rotation rebuilds the pages from their saved state
		ActivityController<PresentInfoActivity> c = Robolectric.buildActivity(PresentInfoActivity.class, i).setup();
		waitFor(() -> texts(GiftTest.page(c.get())).contains("晴雨伞"));
		// recreate replaces the activity, so the new instance is read from the controller rather
		// than from the earlier reference.
		PresentInfoActivity turned = c.recreate().get();
		waitFor(() -> texts(GiftTest.page(turned)).contains("晴雨伞"));
	}
}
