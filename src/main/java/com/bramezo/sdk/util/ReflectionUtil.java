/*
 * Reads resources that belong to another installed package, looked up by name. getResContext opens
 * a context for that package and getIdentifier turns a name and type into an id from that
 * package's resource table. color, dimen, drawable and string each combine the two and then read
 * the value. Every method throws NameNotFoundException when the package is not installed.
 */
package com.bramezo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 加载其他外部应用模块资源的工具类
 */
public class ReflectionUtil {

	public static Context getResContext(Context context, String appPackageName) throws PackageManager.NameNotFoundException {
		return context.createPackageContext(appPackageName, Context.CONTEXT_IGNORE_SECURITY);
	}

	/**
	 * Returns 0 when the package has no resource of that name and type. The typed readers below
	 * pass that 0 on to Resources, which then throws Resources.NotFoundException.
	 */
	public static int getIdentifier(Context context, String appPackageName, String resName, String type) throws PackageManager.NameNotFoundException {
		Context otherCon = getResContext(context, appPackageName);
		Resources res = otherCon.getResources();
		return res.getIdentifier(resName, type, appPackageName);
	}

	public static int color(Context context, String appPackageName, String resID) throws PackageManager.NameNotFoundException {
		Resources res = getResContext(context, appPackageName).getResources();
		int colorID = getIdentifier(context, appPackageName, resID, "color");
		return res.getColor(colorID);
	}

	// 获取dimen资源，返回尺寸值
	public static float dimen(Context context, String appPackageName, String resID) throws PackageManager.NameNotFoundException {
		Resources res = getResContext(context, appPackageName).getResources();
		int dimenID = getIdentifier(context, appPackageName, resID, "dimen");
		// getDimension returns pixels scaled by the resources' display metrics, so a dimen
		// declared as 8dp reads as 16.0 at density 2.
		return res.getDimension(dimenID);
	}

	// 获取drawable资源，返回Drawable
	public static Drawable drawable(Context context, String appPackageName, String resID) throws PackageManager.NameNotFoundException {
		Resources res = getResContext(context, appPackageName).getResources();
		int drawableID = getIdentifier(context, appPackageName, resID, "drawable");
		return res.getDrawable(drawableID);
	}

	// 获取values文件，返回字符串string
	public static String string(Context context, String appPackageName, String resID) throws PackageManager.NameNotFoundException {
		Resources res = getResContext(context, appPackageName).getResources();
		int stringID = getIdentifier(context, appPackageName, resID, "string");
		return res.getString(stringID);
	}
}
