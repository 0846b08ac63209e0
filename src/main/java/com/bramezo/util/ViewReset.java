/*
 * Scales views laid out for a fixed design size to the current screen. setParams stores the
 * density and one uniform scale factor in static fields. setViewsSize then walks a view tree and
 * multiplies sizes, margins, padding and text size by that factor, and dp2px converts design dp
 * values with the same factor. setParams should run first; until then the scale is 1 and the
 * density is the system's.
 */
package com.bramezo.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 屏幕适配：布局按设计尺寸(dp)编写，按本屏幕等比缩放
 */
public class ViewReset {
	// 设计尺寸(dp)，按type取：0 为电视布局 960x540dp，即 xhdpi 下的 1920x1080px；缩放比 = 屏幕dp尺寸 / 设计尺寸
	private static final int[][] DESIGN_SIZES = {{960, 540}};

	/**
	 * Starts at the system density, so dp2px works with scale 1 before setParams runs.
	 */
	private static float mDensity = Resources.getSystem().getDisplayMetrics().density;
	private static float mScale = 1;
	/**
	 * 已缩放过的view，保证每个view只缩放一次
	 */
	private static final Set<View> mScaledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	/**
	 * 按屏幕尺寸算出相对设计尺寸的缩放比(宽高取小者，保持比例)
	 *
	 * @param type 设计尺寸类型
	 */
	public static void setParams(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mDensity = dm.density;
		int[] design = DESIGN_SIZES[type];
		// Taking the smaller ratio keeps the aspect ratio and fits both axes. A 1280x720 screen at
		// density 2 is 640x360 dp, so the scale is min(640/960, 360/540) ≈ 0.667; a type outside
		// DESIGN_SIZES throws.
		mScale = Math.min(dm.widthPixels / (design[0] * mDensity), dm.heightPixels / (design[1] * mDensity));
	}

	/**
	 * 按缩放比调整view及其子view的宽高、外边距、内边距和字体大小
	 */
	public static void setViewsSize(View view) {
		if (view == null) {
			return;
		}
		// add returns false for a view already scaled, so a second call rescales only new children
		// while the recursion still visits them all; weak keys let discarded views be collected.
		if (mScaledViews.add(view)) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null) {
				// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
				// their meaning.
				if (lp.width > 0) {
					lp.width = scale(lp.width);
				}
				if (lp.height > 0) {
					lp.height = scale(lp.height);
				}
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
					mlp.setMargins(scale(mlp.leftMargin), scale(mlp.topMargin), scale(mlp.rightMargin), scale(mlp.bottomMargin));
				}
				// setLayoutParams makes the view take the changed params and request a new layout.
				view.setLayoutParams(lp);
			}
			view.setPadding(scale(view.getPaddingLeft()), scale(view.getPaddingTop()),
					scale(view.getPaddingRight()), scale(view.getPaddingBottom()));
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				// getTextSize is already in pixels, so the new size is set in px to avoid a second
				// density conversion.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * mScale);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewsSize(group.getChildAt(i));
			}
		}
	}

	/**
	 * 设计尺寸中的dp值转为本屏幕的像素
	 */
	public static int dp2px(int dp) {
		return dp2px((float) dp);
	}

	public static int dp2px(float dp) {
		// For example, 10 dp at density 2 and scale 0.667 gives round(13.3) = 13 px.
		return Math.round(dp * mDensity * mScale);
	}

	private static int scale(int px) {
		// Rounds to the nearest pixel, so small values can vanish: 1 px at scale 0.4 becomes 0.
		return Math.round(px * mScale);
	}
}
