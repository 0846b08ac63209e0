/*
 * Tracks open activities in one static stack shared by all callers, in order of addition, so the
 * top is the newest. The singleton, built on the first getInstance call, also creates the list of
 * limited activity classes; until then that list is null and the limit methods do nothing.
 * addActivity pushes an activity and, once the stack grows past MaxActCount, finishes the oldest
 * activity of a limited class. The slide helpers shift the window of the activity below a given
 * one, and one pause flag records the last onResume or onPause call.
 */
package com.bramezo.sdk.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * activity加入activity管理器规则:<br/>
 * 1>在基类activity里面加入activity管理,当activity调用finishActivity方法,就会自动从管理器里面删除<br/>
 * 2>不在基类activity里面调用startActivity<br/>
 * 3>如有调用startActivity,需要加入：ActivityManager.addAcvitity<br/>
 * 
 */
public class ActivityManager {
	/**
	 * 限制必须要的activity,当activity超过限制删除该类型的activity
	 */
	private static ArrayList<Class> limitActivities = null;

	/**
	 * Only a stack size above this value triggers pruning in addActivity, so with 15 the 16th
	 * addition can finish one limited activity.
	 */
	private static int MaxActCount = 15;

	private static boolean isPause = true;
	
	/**
	 * 作用：退出所有Activity onCreate()加activity,onDestroy()删除activity
	 */
	private static Stack<Activity> activityStack;
	private static ActivityManager instance;

	private ActivityManager() {
		limitActivities = new ArrayList<Class>();
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}
	
	/**
	 * 添加所需的activity
	 * 
	 * @param clazz
	 */
	public void addLimitActivity(Class<?> clazz) {
		if (limitActivities != null) {
			if (!limitActivities.contains(clazz)) {
				limitActivities.add(clazz);
			}
		}
	}

	/**
	 * 添加所需的activity
	 * 
	 * @param list
	 */
	public void addLimitActivity(List<Class> list) {
		if (limitActivities != null && list != null && list.size() > 0) {
			for (Class clazz : list) {
				if (!limitActivities.contains(clazz)) {
					limitActivities.add(clazz);
				}
			}
		}
	}

	/**
	 * 删除所需的activity
	 * 
	 * @param clazz
	 */
	public void removeLimitActivity(Class<?> clazz) {
		if (limitActivities != null && limitActivities.contains(clazz)) {
			limitActivities.remove(clazz);
		}
	}
	
	public void clearLimitActivity(){
		if (limitActivities != null) {
			limitActivities.clear();
		}
	}
	
	public static int getMaxActCount() {
		return MaxActCount;
	}

	public static void setMaxActCount(int maxActCount) {
		MaxActCount = maxActCount;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		if (activity != null)
			activityStack.add(activity);

		// 限制超过大小时活动规则需要覆盖
		if (limitActivities != null && limitActivities.size() > 0) {
			// Scans from the bottom of the stack, so the oldest match goes first; the class must
			// match exactly, so subclasses of a limited class don't count. Returning right after
			// finishActivity stops the loop from going on over a stack it has just changed, and at
			// most one activity is finished per call.
			if (activityStack.size() > MaxActCount) {
				for (Activity act : activityStack) {
					if (limitActivities.contains(act.getClass())) {
						finishActivity(act);
						return;
					}
				}
			}
		}
	}

	public final static void removeActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 */
	public Activity currentActivity() {
		// Throws if no activity was ever added (stack still null) or if the stack is empty.
		return activityStack.lastElement();
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		finishActivity(activityStack.lastElement());
	}

	/**
	 * 结束指定的Activity(重载)
	 * 
	 * @param activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定的Activity(重载)
	 * 
	 * @param cls
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
				break;
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		if (activityStack != null) {
			// Iterates a clone so that removals from the shared stack while finishing do not
			// disturb the loop; nothing is removed from the stack here.
			for (Activity activity : ((Stack<Activity>) activityStack.clone())) {
				activity.finish();
			}
		}
	}

	/**
	 * 获取指定的Activity
	 */
	public static Activity getActivity(Class<?> cls) {
		if (activityStack != null)
			for (Activity activity : activityStack) {
				if (activity.getClass().equals(cls)) {
					return activity;
				}
			}
		return null;
	}

	/**
	 * 获取所有页面
	 * 
	 * @return
	 */
	public static Stack<Activity> getAllActivitys() {
		return activityStack;
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			// All activities are asked to finish before the process is killed; any exception is
			// swallowed.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
		}
	}

	public void clearNotifications() {
		// Needs AppContext.init to have run, since it reads the stored application context.
		NotificationManager mNM = (NotificationManager) AppContext.mMainContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancelAll();
	}

	public Activity getPenultimateActivity(Activity cur) {
		Activity act = null;
		try {
			if (activityStack.size() <= 1) {
				return null;
			}

			if (cur != null) {
				// For a stack [A, B, C] and cur C, pos is 2 and B is returned; if cur is absent,
				// indexOf gives -1 and the result stays null.
				int pos = activityStack.indexOf(cur);
				if (pos - 1 > -1) {
					act = activityStack.get(pos - 1);
				}
			} else {
				// With no cur given, the element just under the top is taken.
				act = activityStack.get(activityStack.size() - 2);
			}
		} catch (Exception e) {
			return null;
		}
		try {
			// A finishing activity is dropped from the stack and reported as none, so callers
			// never move a window that is closing.
			if (act != null && act.isFinishing()) {
				activityStack.remove(act);
				return null;
			}
		} catch (Exception e) {
		}
		return act;
	}

	/**
	 * 滑动时平移上一个Activity的界面
	 * @param cur
	 * @param slideOffset
	 */
	public static void onPanelSlide(Activity cur, float slideOffset) {
		try {
			ActivityManager actM = ActivityManager.getInstance();
			Activity act = actM.getPenultimateActivity(cur);
			if (act != null) {
				View decoreView = act.getWindow().getDecorView();
				// slideOffset runs from 0 to 1: for a 900 pixel wide window, 0 shifts the previous
				// screen to -300 and 1 brings it back to 0.
				float dif = decoreView.getMeasuredWidth() / 3f;
				ViewCompat.setTranslationX(decoreView,
						-dif * (1 - slideOffset));

			}
		} catch (Exception e) {
		}
	}

	/**
	 * 滑动关闭时复位上一个Activity的界面
	 * @param cur
	 */
	public static void onPanelClosed(Activity cur) {
		try {
			ActivityManager actM = ActivityManager.getInstance();
			Activity act = actM.getPenultimateActivity(cur);
			if (act != null) {
				View decoreView = act.getWindow().getDecorView();
				ViewCompat.setTranslationX(decoreView, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param pCtx
	 */
	public void onResume(Activity pCtx) {
		// The flag is static and shared by every activity, so it reflects whichever activity
		// called last.
		isPause = false;
	}

	/**
	 * @param pCtx
	 */
	public void onPause(Activity pCtx) {
		isPause = true;
	}
	
	public boolean IsPause() {
		return isPause;
	}
}
