/*
 * Wraps WifiManager for scanning and joining networks. The scan methods build on each other:
 * getWifiHash keeps the strongest result per SSID, getWifiList sorts those by signal and
 * getFirstWifi takes the head. connect replaces any saved network of the same name with a config
 * built by createWifiInfo and asks the system to switch to it.
 */
package com.android.wifi.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * WiFi扫描与连接
 */
public class WifiConnect {

	/** 加密方式 */
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	private WifiManager wifiManager;

	public WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/** 打开WiFi */
	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 扫描到的WiFi，以SSID为键，同名的取信号最强的；SSID为空的不要
	 */
	public HashMap<String, ScanResult> getWifiHash() {
		// startScan returns at once, so getScanResults gives the latest finished scan, which may
		// predate this call.
		wifiManager.startScan();
		HashMap<String, ScanResult> wifiHash = new HashMap<String, ScanResult>();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (TextUtils.isEmpty(result.SSID)) {
					continue;
				}
				ScanResult old = wifiHash.get(result.SSID);
				// Levels are in dBm and higher is stronger, so -45 replaces a stored -70.
				if (old == null || old.level < result.level) {
					wifiHash.put(result.SSID, result);
				}
			}
		}
		return wifiHash;
	}

	/**
	 * WiFi列表，按信号由强到弱
	 */
	public ArrayList<ScanResult> getWifiList() {
		ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>(getWifiHash().values());
		Collections.sort(wifiList, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {
				// Descending: for -50 and -70 this returns -20, putting -50 first.
				return rhs.level - lhs.level;
			}
		});
		return wifiList;
	}

	/**
	 * 信号最强的WiFi，没有时返回 null
	 */
	public ScanResult getFirstWifi() {
		ArrayList<ScanResult> wifiList = getWifiList();
		return wifiList.isEmpty() ? null : wifiList.get(0);
	}

	/**
	 * 断开当前网络：停用所有已保存的网络
	 */
	public void clearWifi() {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved networks stay saved, only disabled.
				wifiManager.disableNetwork(config.networkId);
			}
		}
	}

	/**
	 * 用密码连接指定的WiFi，返回是否已提交连接
	 */
	public boolean connect(String ssid, String password, WifiCipherType type) {
		openWifi();
		WifiConfiguration old = findConfiguredNetwork(ssid);
		if (old != null) {
			// Dropping the old entry keeps a stale password from living beside the new one.
			wifiManager.removeNetwork(old.networkId);
		}
		int netId = wifiManager.addNetwork(createWifiInfo(ssid, password, type));
		if (netId == -1) {
			return false;
		}
		// true disables every other saved network so the device joins this one.
		boolean enabled = wifiManager.enableNetwork(netId, true);
		wifiManager.saveConfiguration();
		wifiManager.reconnect();
		// The result says the network was enabled, not that the device joined it.
		return enabled;
	}

	/** 已保存的同名网络 */
	private WifiConfiguration findConfiguredNetwork(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved SSIDs are held in quotes, so the plain name is wrapped before comparing.
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	private WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_WEP) {
			// Quoted keys are read as ASCII text, as with the SSID above.
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}
}
