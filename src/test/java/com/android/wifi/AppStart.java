/*
 * Runs the app's start-up end to end and keeps a picture of the first real screen. It sets
 * permissions, WiFi and location through AppTestBase and HotListTest, then builds LoadingActivity.
 * It then builds whatever activity that one starts, idles the looper and renders the decor view to
 * a PNG.
 */
package com.android.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.wifi.activity.LoadingActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part. Run against a started backend stand-in (see README): grants what a device grants,
 * puts the device at a shop of the seed data (WiFi on, its router in the scan, a network fix), starts the launcher, lets the splash chain reach MainActivity, prints its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppTestBase.grant();
		AppTestBase.wifi().setWifiEnabled(true);
		AppTestBase.scan("Starbucks-GM", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50, "coffee123");
		HotListTest.locateAtGuomao();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Waits up to a minute for the next screen to start, idling the looper so delayed posts
		// run.
		AppTestBase.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null, 60000);
		Intent intent = shadowOf(loading).getNextStartedActivity();
		// Built from the intent's own class and with that intent, so its extras arrive as on a
		// device.
		Activity main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		long until = System.currentTimeMillis() + 3000;
		AppTestBase.waitFor(() -> System.currentTimeMillis() > until);
		System.out.println("== " + main.getClass().getSimpleName() + "\n" + AppTestBase.texts(main));
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Nothing lays the window out here, so it is measured and laid out at 480 by 800 before
		// drawing.
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
