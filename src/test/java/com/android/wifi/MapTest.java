/*
 * Checks the map screen reached from the hot list and from a shop detail. Markers are read
 * straight out of the map view's private markers field, and taps are sent as raw touch events at
 * pixel offsets from the view's centre. Opened from the list, every shop on the first page becomes
 * a marker, and a tap near one opens a dialog for that shop whose picture then opens its detail.
 * Opened from a detail, only that shop's point is shown.
 */
package com.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.wifi.activity.HotActivity;
import com.android.wifi.activity.HotInfoActivity;
import com.android.wifi.activity.MapActivity;
import com.android.wifi.widget.CustomImageDialog;
import com.android.wifiunion.wifi.R;
import com.baidu.mapapi.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MapTest extends AppTestBase {

	/** Markers the map view holds, as {latitude, longitude}. */
	static List<double[]> markers(MapActivity m) {
		// ReflectionHelpers reads the private field by name, so renaming markers in the map view
		// breaks this helper at run time rather than at compile time.
		return ReflectionHelpers.getField(m.findViewById(R.id.bmapsView), "markers");
	}

	/** A finger tap at dx, dy pixels from the map's centre. */
	static void tap(MapActivity m, float dx, float dy) {
		MapView v = (MapView) m.findViewById(R.id.bmapsView);
		// Offsets are measured from the centre because the map is centred on a known shop; the 2f
		// divisor keeps half-pixel centres for odd sizes.
		float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f + dy;
		// A down and then an up at the same point, 10 ms apart, form a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void listShopsAreMarkersThatOpenTheShop() {
		HotListTest.locateAtGuomao();
		HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) hot.findViewById(R.id.lv_hot_list)).getRefreshableView();
		// The list holds one row more than pageSize, so the wait ends once the first page has
		// fully loaded.
		waitFor(() -> lv.getAdapter().getCount() == 1 + server.pageSize);
		HotListTest.waitImages();
		hot.findViewById(R.id.btn_header_right).performClick();
		// The header's right button finishes the list and starts the map with the listed shops.
		assertTrue(hot.isFinishing());
		Intent i = HotInfoTest.next(hot, MapActivity.class);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, i).setup().get();
		assertEquals(server.pageSize, markers(map).size());
		// There is one marker per listed shop; the third marker's latitude, 39.9334, is the same
		// point the detail test shows alone.
		assertEquals(39.9334, markers(map).get(2)[0], 1e-9);
		// the map is centred on the nearest shop; 万达影城 lies 0.0116° east, 0.0012° south (20000 px a degree)
		tap(map, 232, 24);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomImageDialog);
		assertTrue(texts(d.getWindow().getDecorView()).startsWith("万达影城CBD店\n北京市朝阳区建国路93号\n"));
		ImageView pic = (ImageView) d.findViewById(R.id.iv_image_dialog_pic);
		waitFor(() -> pic.getDrawable() != null);
		// the dialog opens that shop's detail
		((View) pic.getParent()).performClick();
		// Tapping the picture's parent closes the dialog before the detail screen is started.
		assertFalse(d.isShowing());
		HotInfoActivity info = Robolectric.buildActivity(HotInfoActivity.class, HotInfoTest.next(map, HotInfoActivity.class))
				.setup().get();
		assertTrue(texts(HotInfoTest.page(info)).contains("源自：万达影城CBD店\n"));
	}

	@Test
	public void detailShowsItsPointOnly() {
		HotInfoActivity info = HotInfoTest.openFromList(3);
		HotInfoTest.page(info).findViewById(R.id.rl_product_item_shop_address).performClick();
		Intent i = HotInfoTest.next(info, MapActivity.class);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, i).setup().get();
		// Opened from a detail, the map gets a single marker holding that shop's latitude and
		// longitude.
		assertEquals(1, markers(map).size());
		assertEquals(39.9334, markers(map).get(0)[0], 1e-9);
		assertEquals(116.4551, markers(map).get(0)[1], 1e-9);
	}
}
