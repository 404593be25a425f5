/*
 * Stand-in for the Baidu map SDK's map view (not served by any registry). A plain View that keeps
 * markers at latitude/longitude around a centre, draws them as dots on a flat background, pans
 * with a drag and reports a tap on a marker to its listener. No tiles, no network.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MapView extends View {
	/** Reports the index (in adding order) of the marker that was tapped. */
	public interface OnMarkerTapListener {
		void onMarkerTap(int index);
	}

	// 每度经纬度对应的像素数（约 5.5 米/像素）
	private static final double SCALE = 20000;
	private static final float RADIUS = 12, TOUCH = 30;
	private final ArrayList<double[]> markers = new ArrayList<double[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double centerLat, centerLon;
	private float downX, downY, lastX, lastY;
	private OnMarkerTapListener listener;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMarker(double latitude, double longitude) {
		markers.add(new double[] { latitude, longitude });
		invalidate();
	}

	public void setCenter(double latitude, double longitude) {
		centerLat = latitude;
		centerLon = longitude;
		invalidate();
	}

	public void setOnMarkerTapListener(OnMarkerTapListener listener) {
		this.listener = listener;
	}

	/**
	 * Both axes share one fixed scale with no map projection and no zoom gesture, so spacing
	 * differs from the SDK's projected, zoomable map.
	 */
	private float x(double[] m) {
		return (float) (getWidth() / 2 + (m[1] - centerLon) * SCALE);
	}

	private float y(double[] m) {
		return (float) (getHeight() / 2 - (m[0] - centerLat) * SCALE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 240, 226));
		paint.setColor(Color.rgb(220, 40, 40));
		for (double[] m : markers) {
			canvas.drawCircle(x(m), y(m), RADIUS, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float ex = event.getX(), ey = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ex;
			downY = lastY = ey;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动平移地图
			centerLon -= (ex - lastX) / SCALE;
			centerLat += (ey - lastY) / SCALE;
			lastX = ex;
			lastY = ey;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ex - downX) < TOUCH && Math.abs(ey - downY) < TOUCH && listener != null) {
				// 点中最近的标注
				int hit = -1;
				float best = TOUCH * TOUCH;
				for (int i = 0; i < markers.size(); i++) {
					float dx = x(markers.get(i)) - ex, dy = y(markers.get(i)) - ey;
					if (dx * dx + dy * dy <= best) {
						best = dx * dx + dy * dy;
						hit = i;
					}
				}
				if (hit >= 0) {
					listener.onMarkerTap(hit);
				}
			}
			break;
		}
		return true;
	}
}
