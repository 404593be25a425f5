/*
 * Tests the located hot list in HotActivity and its category picker in CategoryActivity.
 * locateAtGuomao() sets a last known location on Robolectric's LocationManager shadow for one
 * provider before the activity is built. waitImages() runs the main looper and polls
 * ImageFetcher's private static pool until no image work is active or queued. The long test walks
 * through paging, back-to-top, pull to refresh and a row tap, then the picker's letter bar, search
 * and rows. The picked category is read back from WifiApplication's currentCatId and
 * currentCatName, and the list reload is awaited after the activity controller resumes.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.android.wifi.activity.CategoryActivity;
import com.android.wifi.activity.HotActivity;
import com.android.wifi.activity.HotInfoActivity;
import com.android.wifi.application.WifiApplication;
import com.android.wifiunion.wifi.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class HotListTest extends AppTestBase {

	/** A network fix at Guomao (type 161 from the location stand-in). */
	static void locateAtGuomao() {
		locateAtGuomao(LocationManager.NETWORK_PROVIDER);
	}

	/** A fix at Guomao from that provider (GPS: type 61 from the location stand-in). */
	static void locateAtGuomao(String provider) {
		// The fix has to be in place before HotActivity is built, because only queries made after
		// it see it.
		Location loc = new Location(provider);
		loc.setLatitude(39.9087);
		loc.setLongitude(116.4594);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, loc);
	}

	/** Runs the main looper until no picture is loading and nothing is left to deliver (rows keep their pictures). */
	static void waitImages() {
		// POOL is read by name through reflection, so this depends on that static field existing
		// as a ThreadPoolExecutor.
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ImageFetcher.class, "POOL");
		// Idling first delivers anything already posted before the pool is polled.
		shadowOf(Looper.getMainLooper()).idle();
		// All three conditions must hold together, because a finished pool task can still post its
		// result to the main looper.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void locatedListPagesRefreshesAndFiltersByCategory() {
		locateAtGuomao();
		ActivityController<HotActivity> c = Robolectric.buildActivity(HotActivity.class).setup();
		HotActivity hot = c.get();
		ListView lv = ((PullToRefreshListView) hot.findViewById(R.id.lv_hot_list)).getRefreshableView();
		// The first page gives server.pageSize rows plus the one extra row.
		waitFor(() -> lv.getAdapter().getCount() == 1 + server.pageSize);
		// nearest first
		assertTrue(texts(lv).startsWith("星巴克国贸店免费WiFi网络\n北京市朝阳区建国门外大街1号\n万达影城CBD店"));
		waitImages();
		// reaching the last row loads page 2 of 2, then nothing more
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 6);
		// A second selection at the end must add nothing, since both pages are loaded.
		lv.setSelection(lv.getCount() - 1);
		waitImages();
		assertEquals(1 + 6, lv.getAdapter().getCount());
		assertTrue(texts(lv).endsWith("如家酒店中关村店免费WiFi网络\n北京市海淀区中关村大街28号\n陆家嘴咖啡免费WiFi网络\n上海市浦东新区陆家嘴环路1000号\n"));
		// back to top
		hot.findViewById(R.id.btn_hot_list_backtop).performClick();
		waitImages();
		assertTrue(texts(lv).startsWith("星巴克国贸店"));
		// pull to refresh starts again from page 1; the list is told at once that its rows are gone
		((PullToRefreshListView) hot.findViewById(R.id.lv_hot_list)).setRefreshing();
		// Right after setRefreshing, the adapter and list counts must agree, so the clearing was
		// announced to the list at once.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		waitFor(() -> lv.getAdapter().getCount() == 1 + server.pageSize);
		waitImages();
		// a row opens the shop's detail
		lv.performItemClick(null, 1, 0);
		Intent info = shadowOf(hot).getNextStartedActivity();
		assertEquals(HotInfoActivity.class.getName(), info.getComponent().getClassName());
		// currentSel is zero-based, so row 1 sends "0".
		assertEquals("0", info.getStringExtra("currentSel"));

		// the category picker: letters, pinyin initials search, a row
		hot.findViewById(R.id.btn_hot_list_choose).performClick();
		Intent pick = shadowOf(hot).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), pick.getComponent().getClassName());
		// HotActivity is paused while the picker runs, as it would be under a real activity on
		// top.
		c.pause();
		CategoryActivity cat = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		ListView cl = (ListView) cat.findViewById(R.id.lv_city_list);
		// Ten rows, letter headings and categories together, plus the extra row.
		waitFor(() -> cl.getAdapter().getCount() == 1 + 10);
		assertTrue(texts(cl).startsWith("全部分类\nC\n餐饮\nG\n购物\n"));
		View bar = cat.findViewById(R.id.iv_city_seek_bar);
		// The letter bar is split into 26 equal bands. y = band × 6 + 1 falls just inside the
		// seventh band, which the asserts expect to select G; for example, a measured height of
		// 520 gives bands of 20 and y = 121.
		float band = bar.getMeasuredHeight() / 26f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, band * 6 + 1, 0));
		// Idling lets the list jump to the letter before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(cl).startsWith("G\n购物\nJ\n酒店\n"));
		assertEquals("G", ((TextView) cat.findViewById(R.id.tv_zimu_show)).getText().toString());
		((EditText) cat.findViewById(R.id.et_city_header_search)).setText("kf");
		shadowOf(Looper.getMainLooper()).idle();
		// The pinyin initials kf match one category, 咖啡, plus the extra row.
		assertEquals(1 + 1, cl.getAdapter().getCount());
		cl.performItemClick(null, 1, 0);
		assertTrue(cat.isFinishing());
		c.resume();
		// After resuming, the list filtered to that category holds two shops.
		waitFor(() -> lv.getAdapter().getCount() == 1 + 2);
		waitImages();
		assertEquals("咖啡", ((TextView) hot.findViewById(R.id.tv_header_title)).getText().toString());
		assertTrue(texts(lv).matches("星巴克国贸店.*\n.*\n陆家嘴咖啡.*\n.*\n"));
		// the "all" row shows every category again
		c.pause();
		CategoryActivity all = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		// The header row picks every category, which shows as 全部 with currentCatId "-1".
		all.findViewById(R.id.rl_city_header).performClick();
		assertTrue(all.isFinishing());
		c.resume();
		waitFor(() -> lv.getAdapter().getCount() == 1 + server.pageSize);
		assertEquals("全部", ((TextView) hot.findViewById(R.id.tv_header_title)).getText().toString());
		assertEquals("-1", ((WifiApplication) hot.getApplication()).currentCatId);
		// and so do load more and pull to refresh, page by page
		waitImages();
		lv.setSelection(lv.getCount() - 1);
		// Paging still works unfiltered: the last row loads the second page up to six shops.
		waitFor(() -> lv.getAdapter().getCount() == 1 + 6);
		waitImages();
		((PullToRefreshListView) hot.findViewById(R.id.lv_hot_list)).setRefreshing();
		waitFor(() -> lv.getAdapter().getCount() == 1 + server.pageSize);
		// a search that matches nothing shows every row again, and a row still picks its category
		CategoryActivity none = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		ListView nl = (ListView) none.findViewById(R.id.lv_city_list);
		waitFor(() -> nl.getAdapter().getCount() == 1 + 10);
		((EditText) none.findViewById(R.id.et_city_header_search)).setText("zzz");
		nl.performItemClick(null, 2, 0);
		assertTrue(none.isFinishing());
		// The picked category is stored on the application object, where HotActivity reads it.
		assertEquals("餐饮", ((WifiApplication) hot.getApplication()).currentCatName);
	}

	@Test
	public void aGpsFixAloneLocatesTheList() {
		// Only a GPS fix is set, so the list has to locate from that provider alone.
		locateAtGuomao(LocationManager.GPS_PROVIDER);
		HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) hot.findViewById(R.id.lv_hot_list)).getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 1 + server.pageSize);
		assertTrue(texts(lv).startsWith("星巴克国贸店"));
	}
}
