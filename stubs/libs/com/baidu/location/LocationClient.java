// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): takes the last known
// position from Android's LocationManager (network, then GPS when the option opens it), looks its
// address up with android.location.Geocoder and reports a BDLocation to the listeners on the main
// thread, again every scan span, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	/** Result types of the real SDK: a GPS fix, a network fix, and no position known. */
	private static final int TYPE_GPS_LOCATION = 61, TYPE_NET_LOCATION = 161, TYPE_CRITERIA_FAILED = 62;

	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private String ak;
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context, Locale.getDefault());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** The access key the real SDK sends with its requests; nothing is sent here. */
	public void setAK(String ak) {
		this.ak = ak;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation locate() {
		BDLocation bd = new BDLocation();
		bd.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the position Android already holds is read and no update is requested, so a device
		// with none can get type 62 on every scan, whereas the SDK locates anew.
		Location fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (fix == null && option.openGps) {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (fix == null) {
			bd.locType = TYPE_CRITERIA_FAILED;
			return bd;
		}
		// Coordinates stay as Android reports them (WGS-84) and option.coorType is never applied,
		// whereas the SDK converts them to the requested type.
		bd.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TYPE_GPS_LOCATION : TYPE_NET_LOCATION;
		bd.latitude = fix.getLatitude();
		bd.longitude = fix.getLongitude();
		bd.radius = fix.getAccuracy();
		bd.speed = fix.getSpeed();
		if ("all".equals(option.addrType)) {
			try {
				List<Address> found = geocoder.getFromLocation(bd.latitude, bd.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					bd.province = a.getAdminArea();
					bd.city = a.getLocality();
					bd.district = a.getSubLocality();
					bd.street = a.getThoroughfare();
					bd.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
							: bd.province + bd.city + bd.district + bd.street;
				}
			} catch (Exception e) {
				// address lookup failed: the fix is reported without its address, as the SDK does
			}
		}
		return bd;
	}
}
