/*
 * Keeps the application context and a main-looper handler for the SDK. init must run first: it
 * stores the application context derived from the argument and initialises Glide with it, and
 * every other method uses that stored context.
 */
package com.bramezo.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.net.executor.TaskUtil;

public final class AppContext {
	public final static Handler mMainHandler = new Handler(Looper.getMainLooper());
	public static Context mMainContext = null;

	public static void init(Context context) {
		mMainContext = context.getApplicationContext();
		Glide.get(mMainContext);
	}

	public static Context getContext() {
		return mMainContext;
	}
	
	public static void destory() {
		DataLoader.getInstance().clearRequests();
		DownLoader.getInstance().clearRequests();
		Glide.with(mMainContext).onDestroy();
		TaskUtil.quit();
	}

	public static void clearMemory() {
		Glide.get(mMainContext).clearMemory();
	}
}
