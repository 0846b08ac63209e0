/*
 * Reports whether the active network is connected, using the shared application context; a missing
 * connectivity service or no active network both count as offline.
 */
package com.bramezo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bramezo.sdk.app.AppContext;

public class NetworkUtil {
	/**
	 * 当前活动网络是否已连接
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.mMainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
