/*
 * Static helpers for Android screens. They size ListView and GridView to their full content
 * height, load images through Glide with placeholder and corner or circle shaping, and manage
 * temporary image and per-type draft files under the app's storage root. They also format and set
 * text and times, read view positions and the status bar height, detect repeat taps, and shrink
 * large or WebP images before use. The shared state is the last-tapped view and its timestamp used
 * by isDoubleClick.
 */
package com.bramezo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bramezo.sdk.ui.glide.transformations.CropCircleTransformation;
import com.bramezo.sdk.ui.glide.transformations.RoundedCornersTransformation;
import com.bramezo.sdk.util.DateUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StreamUtil;
import com.bramezo.sdk.util.ThumbnailUtil;

import java.io.File;
import java.util.Date;

/**
 * Every method is static; the only mutable state is the pair of click-tracking fields further
 * down.
 */
public class Utility {
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Rows are measured at most as wide as the screen width held by MDMUtils, with unbounded
		// height, so each row reports the full height its content needs.
		int mWidth = MeasureSpec.makeMeasureSpec(MDMUtils.mScreenWidth, MeasureSpec.AT_MOST);
		int mHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Each ViewGroup row gets match-parent width and wrap-content height params before
			// measuring, so its measured height follows its content.
			if (listItem instanceof ViewGroup) {
				listItem.setLayoutParams(params);
			}
			listItem.measure(mWidth, mHeight); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		totalHeight += listView.getPaddingTop() + listView.getPaddingBottom(); // 加上padding
		// Dividers sit only between rows, so n rows add n-1 divider heights; for example 5 rows of
		// 80 px with a 2 px divider give 400 + 8 = 408 plus padding.
		totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight;
		listView.setLayoutParams(layoutParams); // 重设listView高度、或者设置layout_height="wrap_content"
		// 刷新listview，避免显示不全
		listView.requestLayout();
	}

	/**
	 * Passing 0 as itemHeight makes the row height come from measuring the first item.
	 */
	public static int setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int horizontalSpacing) {
		return setGridViewHeightBasedOnChildren(gridView, 0, numColumns, horizontalSpacing);
	}

	public static int setGridViewHeightBasedOnChildren(GridView gridView, int itemHeight, int numColumns, int horizontalSpacing) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}
		int count = listAdapter.getCount();
		if (count == 0) {
			return 0;
		}
		// Only the first item is measured, so every cell is assumed to be as tall as it is unless
		// itemHeight overrides it.
		View listItem = listAdapter.getView(0, null, gridView);
		int mWidth = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int mHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		listItem.measure(mWidth, mHeight);
		int totalHeight = itemHeight > 0 ? itemHeight : listItem.getMeasuredHeight();
		int itemRows = 1;
		// Rows are the ceiling of count / numColumns, e.g. 7 items in 3 columns give 3 rows; with
		// count at or below numColumns there is one row and the height is not multiplied.
		if (count > numColumns) {
			int y = (count % numColumns);
			if (y != 0) {
				itemRows = count / numColumns + 1;
			} else {
				itemRows = count / numColumns;
			}
			totalHeight *= itemRows;
		}
		// Set the bottom to the padding of the Gridview to make beauty
		totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
		// Spacing is added once per row; with 100 px cells, 7 items, 3 columns, 10 px spacing and
		// no padding the result is 300 + 30 = 330.
		totalHeight += horizontalSpacing * itemRows;
		// Set the number of listview items to the height of the layout parameters
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
		gridView.requestLayout();
		return totalHeight;
	}

	public static boolean checkSign(Context context) {
		return true;
	}

	public static void loadImage(Context context, ImageView imageView, String imageUrl) {
		loadImage(context, imageView, imageUrl, 0);
	}
	public static void loadImage(Context context, ImageView imageView, String imageUrl, int mWidth) {
		loadImage(context, imageView, imageUrl, mWidth, 0);
	}

	public static void loadImage(Context context, ImageView imageView, String imageUrl, int mWidth, int mRadius) {
		loadImage(context, imageView, 0, imageUrl, mWidth, 0, mRadius, null);
	}

	public static void loadImage(Context context, ImageView imageView, int resId, String imageUrl, int mWidth, int mRadius) {
		loadImage(context, imageView, resId, imageUrl, mWidth, 0, mRadius, null);
	}

	/**
	 * The other ImageView overloads funnel here with default zeros; a null view is ignored, and a
	 * non-null scaleType is applied before loading.
	 */
	public static void loadImage(Context context, ImageView imageView, int resId, String imageUrl, int mWidth, int mHeight, int mRadius, ImageView.ScaleType scaleType) {
		if (imageView == null) return;
		if (scaleType != null) {
			imageView.setScaleType(scaleType);
		}
		Target target = new GlideDrawableImageViewTarget(imageView){
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				// Clearing the current drawable first means a cross-fade in super starts from an
				// empty view rather than from the image already shown.
				setResource(null);
				super.onResourceReady(resource, animation);
			}
		};
		loadImage(context, target, resId, imageUrl, mWidth, mHeight, mRadius);
	}

	public static void loadImage(Context context, Target target, String imageUrl) {
		loadImage(context, target, imageUrl, 0);
	}
	public static void loadImage(Context context, Target target, String imageUrl, int mWidth) {
		loadImage(context, target, imageUrl, mWidth, 0);
	}
	public static void loadImage(Context context, Target target, int resId, String imageUrl, int mWidth, int mRadius) {
		loadImage(context, target, resId, imageUrl, mWidth, 0, mRadius);
	}
	public static void loadImage(Context context, Target target, String imageUrl, int mWidth, int mRadius) {
		loadImage(context, target, 0, imageUrl, mWidth, 0, mRadius);
	}
	/**
	 * @param context
	 * @param target
	 * @param resId 图片加载中显示的预置图
	 * @param imageUrl
	 * @param mWidth 图片显示宽度
	 * @param mHeight 图片显示高度
	 * @param mRadius 图片半径
	 * 		0 直角
	 * 		>0 圆角
	 * 		<0 圆形
	 */
	public static void loadImage(Context context, Target target, int resId, String imageUrl, int mWidth, int mHeight, int mRadius) {
		// A zero height falls back to the width, so a width of 200 with height 0 requests a 200 x
		// 200 image.
		if (mHeight == 0) {
			mHeight = mWidth;
		}
		// The URL is first rewritten by MDMUtils.dealQiNiuImageUrl using the requested width and
		// height, and Glide then caches both source and resized results on disk.
		imageUrl = MDMUtils.dealQiNiuImageUrl(imageUrl, 4, mWidth, mHeight, null);
		try {
			DrawableRequestBuilder<String> requestBuilder = Glide.with(context)
					.load(imageUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL);
			// With no placeholder resource, an ImageView target keeps its current drawable as the
			// placeholder, so the old picture stays visible while the new one loads.
			if (resId == 0) {
				if (target instanceof GlideDrawableImageViewTarget) {
					ImageView imageView = ((GlideDrawableImageViewTarget) target).getView();
					if (imageView != null) {
						requestBuilder.placeholder(imageView.getDrawable());
					}
				}
			} else {
				requestBuilder.placeholder(resId);
			}
			// Radius 0 cross-fades and resizes only when a width is given; a positive radius
			// applies rounded corners using the width and radius without override; a negative
			// radius crops to a circle and resizes when a width is given.
			if (mRadius == 0) {
				if (mWidth > 0) {
					requestBuilder.crossFade().override(mWidth, mHeight).into(target);
				} else {
					requestBuilder.crossFade().into(target);
				}
			} else {
				if (mRadius > 0) {
					requestBuilder.transform(new RoundedCornersTransformation(context, mWidth, mRadius, 0)).into(target);
				} else {
					BitmapTransformation transformation = new CropCircleTransformation(context);
					if (mWidth > 0) {
						requestBuilder.override(mWidth, mHeight).transform(transformation).into(target);
					} else {
						requestBuilder.transform(transformation).into(target);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions thrown while building or starting the request are printed and swallowed,
			// so callers never see a load setup failure.
			e.printStackTrace();
		}
	}
	/**
	 * Deletes depth-first: each child, recursively, before the directory itself, and stops at the
	 * first child that cannot be removed, returning false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static void deleteImageTmpFile(){
		// Removes the whole TempImage folder that getOneImageTmpFile writes into.
		File dirFile = new File(MDMUtils.getAppSDRootDir() + "/TempImage/");
		if (dirFile.exists()) {
			Utility.deleteDir(dirFile);
		}
	}

	public static String getOneImageTmpFile(){
		return getOneImageTmpFile(null);
	}

	/**
	 * Creates the TempImage folder if needed and returns a path named from the current millisecond
	 * plus the suffix (".png" when null); the file itself is not created, and two calls in the
	 * same millisecond get the same path.
	 */
	public static String getOneImageTmpFile(String postfix) {
		File dirFile = new File(MDMUtils.getAppSDRootDir() + "/TempImage/");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		if (postfix == null) {
			postfix = ".png";
		}
		File tmpFile = new File(dirFile, System.currentTimeMillis() + postfix);
		return tmpFile.getAbsolutePath();
	}
	/**
	 * Draft paths live in a subfolder per type and are named millis + "_" + postfix, so postfix is
	 * appended after an underscore rather than as a dotted extension.
	 */
	public static String getCaoGaoFile(long type, String postfix){
		File dirFile = new File(MDMUtils.getAppSDRootDir() + "/CaoGao/" + type +"/");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File tmpFile = new File(dirFile, System.currentTimeMillis() + "_" + postfix);
		return tmpFile.getAbsolutePath();
	}

	/**
	 * Clears every draft file of one type by removing that type's folder.
	 */
	public static void deleteCaoGaoFile(long type){
		File dirFile = new File(MDMUtils.getAppSDRootDir() + "/CaoGao/" + type +"/");
		if (dirFile.exists()) {
			Utility.deleteDir(dirFile);
		}
	}
	public static void setText(TextView textView, CharSequence text) {
		setText(textView, text, 0);
	}
	public static void setText(TextView textView, CharSequence text, int length) {
		if (textView == null) return;
		textView.setText(getText(text, length));
	}
	/**
	 * Null or empty text becomes ""; a positive length truncates, e.g. "abcdef" with 3 gives
	 * "abc...". Truncation joins into a String, so any styling spans are lost, while untruncated
	 * text keeps them.
	 */
	public static CharSequence getText(CharSequence text, int length) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		if (length > 0 && text.length() > length) {
			return text.subSequence(0, length) + "...";
		}
		return text;
	}

	public static void setTextTime(Long startTime, Long updateTime, TextView textView) {
		setText(textView, getTimeText(startTime, updateTime));
	}
	/**
	 * Picks startTime first, then updateTime, and falls back to the current time when both are
	 * null.
	 */
	public static String getTimeText(Long startTime, Long updateTime) {
		long time = System.currentTimeMillis();
		if (startTime != null) {
			time = startTime;
		} else if(updateTime != null){
			time = updateTime;
		}
		return DateUtil.getStartTimeStr(new Date(time));
	}
	public static void setTextTime(long time, TextView textView) {
		setTextTime(new Date(time), textView);
	}
	/**
	 * A null date or view leaves the view untouched.
	 */
	public static void setTextTime(Date startTime, TextView textView) {
		if (startTime == null || textView == null) return;
		textView.setText(DateUtil.getStartTimeStr(startTime));
	}

	/**
	 * Returns a new two-element array holding the view's x and y on screen.
	 */
	public static int[] getLocationOnScreen(View v) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		return location;
	}

	public static int[] getLocationInWindow(View v) {
		int location[] = new int[2];
		v.getLocationInWindow(location);
		return location;
	}

	/**
	 * First reads the top of the visible window frame, which only works for an Activity that has
	 * been laid out; if that yields 0 it looks up the status_bar_height dimension by reflection on
	 * the internal resource class.
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		if (context instanceof Activity) {
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
			statusHeight = localRect.top;
		}
		if (0 == statusHeight) {
			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int statusBarHeightId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}
	/**
	 * Shared across all callers: the last tapped view and when it was tapped.
	 */
	private static View clickview = null;
	private static long lastClick;
	public synchronized static boolean isDoubleClick(View v) {
		if(v == null) return false;
		// A second tap on the same view within 500 ms counts as a double click; the timestamp is
		// refreshed either way, so a third quick tap also counts.
		if (v == clickview && (System.currentTimeMillis() - lastClick) <= 500) {
			lastClick = System.currentTimeMillis();
			return true;
		}
		lastClick = System.currentTimeMillis();
		clickview = v;
		return false;
	}

	/**
	 * Milliseconds are shown as mm:ss, or hh:mm:ss from one hour on; 65000 gives "01:05" and
	 * 3725000 gives "01:02:05".
	 */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	}
	public static String dealUpdateImage(String file) {
		File newFile = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only bounds and MIME type without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			// Images are re-encoded to a temp JPEG only when they are WebP or larger than 1 MiB
			// (1048576 bytes); others return the original path.
			if ("image/webp".equalsIgnoreCase(options.outMimeType) || new File(file).length() > 1 * 1024 * 1024) {
				String newPath = Utility.getOneImageTmpFile(".jpg");
				int degree = 0;
				int inSampleSize = 1;
				int w = options.outWidth, h = options.outHeight;
				options.inJustDecodeBounds = false;
				// outMimeType still holds the value from the bounds pass; orientation is read only
				// for non-WebP sources.
				if (!"image/webp".equalsIgnoreCase(options.outMimeType)) {
					degree = ThumbnailUtil.getImageRotation(file);
				}
				int maxSide = 960;
				// RGB_565 uses two bytes per pixel instead of four, and the sample size is chosen
				// by ThumbnailUtil for a 960-pixel bound on each side.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				inSampleSize = ThumbnailUtil.calculateInSampleSize(w, h, maxSide, maxSide);
				options.inSampleSize = inSampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(file, options);
				Bitmap nbitmap = bitmap;
				if (degree > 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					nbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				if (nbitmap != null) {
					int quality = 100;
					// Files over 1 MiB are saved at quality 80; smaller WebP files keep quality
					// 100.
					if (new File(file).length() > 1 * 1024 * 1024) {
						quality = 80;
					}
					StreamUtil.saveBitmap(newPath, nbitmap, quality);
				}
				ThumbnailUtil.recycle(bitmap);
				ThumbnailUtil.recycle(nbitmap);
				newFile = new File(newPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
		// The new path is returned only if the file was actually written; on an exception or
		// OutOfMemoryError the original path comes back.
		if (newFile != null && newFile.exists()) {
			file = newFile.getAbsolutePath();
		}
		return file;
	}
}
