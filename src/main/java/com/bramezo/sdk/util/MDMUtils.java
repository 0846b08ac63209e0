/*
 * Static helpers for screen width, package version and meta-data, external storage state, app
 * folders under AppContext.mMainContext, and image URLs with resize parameters. The folder helpers
 * create their directory before returning its path. Lookups that hit NameNotFoundException fall
 * back to "" or 0.
 */
package com.bramezo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.bramezo.sdk.app.AppContext;

import java.io.File;

public class MDMUtils {
	/**
	 * 屏幕宽度（像素），由 initScreenSize 设置
	 */
	public static int mScreenWidth;

	/**
	 * The width stays 0 until an Activity calls this, and widthPixels reflects the orientation at
	 * that moment.
	 */
	public static void initScreenSize(Activity activity) {
		mScreenWidth = activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 版本名，取不到时为 ""
	 */
	public static String getVersion(Context context, String packageName) {
		try {
			// versionName may itself be null, and it is returned as it is.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 版本号，取不到时为 0
	 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 应用 meta-data 的值转成字符串（aapt 把纯数字存为 Integer），没有时为 ""
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = meta == null ? null : meta.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getIMEI(Context context) {
		return DeviceUtil.getIMEI(context);
	}

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用外部存储中该类型的文件夹，以分隔符结尾，不存在时创建
	 */
	public static String getExternalFilesDir(String type) {
		// Unlike getAppSDRootDir, this has no fallback to internal storage when
		// getExternalFilesDir returns null.
		File dir = AppContext.mMainContext.getExternalFilesDir(type);
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 应用根目录（外部存储不可用时用内部存储），不以分隔符结尾
	 */
	public static String getAppSDRootDir() {
		File dir = AppContext.mMainContext.getExternalFilesDir(null);
		// Falls back to the internal files folder when external storage is unavailable.
		return (dir != null ? dir : AppContext.mMainContext.getFilesDir()).getAbsolutePath();
	}

	/**
	 * 应用根目录下名为 name 的缓存文件夹，不存在时创建
	 */
	public static String getFolderDir(String name) {
		// The name is resolved under the root, so name img gives the root path followed by /img.
		File dir = new File(getAppSDRootDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 给 http(s) 图片地址加上七牛的 imageView2 缩放参数；其它地址或宽高都不大于 0 时原样返回
	 */
	public static String dealQiNiuImageUrl(String url, int mode, int width, int height, String format) {
		// A null URL is returned as null, and a URL that already has a query is left alone so the
		// added ?imageView2 does not clash with it.
		if (url == null || !url.startsWith("http") || url.contains("?") || (width <= 0 && height <= 0))
			return url;
		// For mode 1, width 200, height 0 and format webp, the result is
		// url?imageView2/1/w/200/format/webp.
		StringBuilder sb = new StringBuilder(url).append("?imageView2/").append(mode);
		if (width > 0)
			sb.append("/w/").append(width);
		if (height > 0)
			sb.append("/h/").append(height);
		if (format != null && format.length() > 0)
			sb.append("/format/").append(format);
		return sb.toString();
	}
}
