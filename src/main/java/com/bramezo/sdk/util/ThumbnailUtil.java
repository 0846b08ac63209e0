/*
 * Image decoding helpers: the EXIF rotation in degrees, a power-of-two sample size, and a recycle
 * that tolerates null or already-recycled bitmaps.
 */
package com.bramezo.sdk.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

public class ThumbnailUtil {
	/**
	 * 按 EXIF 方向返回图片需旋转的角度，读不到时为 0
	 */
	public static int getImageRotation(String path) {
		try {
			// Orientations other than the three pure rotations, flips and transpositions included,
			// fall through to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 使图片不超过 maxWidth x maxHeight 的最小 2 的幂采样率
	 */
	public static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
		int inSampleSize = 1;
		// Doubles until both dimensions fit, using integer division. For example, 4000x3000 into
		// 1024x768 tries 1, 2 and then 4, where it becomes 1000x750, so the result is 4.
		while (width / inSampleSize > maxWidth || height / inSampleSize > maxHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
