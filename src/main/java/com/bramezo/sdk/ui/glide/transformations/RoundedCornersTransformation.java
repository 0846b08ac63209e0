/*
 * A Glide transformation that keeps the source's size and paints it into a rounded rectangle inset
 * by a margin. The configured radius and margin are scaled from a display width to the bitmap's
 * actual width.
 */
package com.bramezo.sdk.ui.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角：radius 和 margin 是图片按 width 像素宽显示时的像素值，按图片实际宽度换算
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Configured values in display pixels; all three are also part of the cache id.
     */
    private final int mWidth;
    private final int mRadius;
    private final int mMargin;

    /**
     * @param width  图片显示宽度，0 表示按图片原宽
     * @param radius 圆角半径
     * @param margin 四周留白
     */
    public RoundedCornersTransformation(Context context, int width, int radius, int margin) {
        super(context);
        mWidth = width;
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The result has the source's dimensions, and outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // ratio converts display pixels to bitmap pixels. A 600-pixel-wide bitmap shown at width
        // 300 gives 2, so radius 10 and margin 4 become 20 and 8; a width of 0 or less leaves them
        // unchanged.
        float ratio = mWidth > 0 ? (float) width / mWidth : 1f;
        float radius = mRadius * ratio;
        float margin = mMargin * ratio;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader has no matrix, so source pixels line up one to one with the result, and the
        // margin strip is simply not painted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 600x400 bitmap with margin 8, the rectangle runs from (8,8) to (592,392).
        new Canvas(result).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // All three parameters go into the id, so Glide caches each configuration separately.
        return "RoundedCornersTransformation(width=" + mWidth + ", radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
