/*
 * Reads device identifiers from Android system services and network interfaces. Every public
 * lookup catches its exceptions and returns text, with "" standing for unavailable.
 */
package com.bramezo.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/**
 * 设备标识：取不到或没有权限时返回 ""
 */
public class DeviceUtil {
	/**
	 * 有线网卡（eth0）的 MAC，没有时取 wlan0 的
	 */
	public static String getMacAddress(Context context) {
		// Tries eth0 first, then wlan0; an interface that is missing or has no hardware address
		// falls through to the next.
		for (String name : new String[]{"eth0", "wlan0"}) {
			try {
				NetworkInterface ni = NetworkInterface.getByName(name);
				byte[] mac = ni == null ? null : ni.getHardwareAddress();
				if (mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static String getIMEI(Context context) {
		try {
			// Any exception, such as a SecurityException without phone-state permission, yields
			// "".
			return emptyIfNull(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return emptyIfNull(telephony(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getWifiMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return emptyIfNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}
}
