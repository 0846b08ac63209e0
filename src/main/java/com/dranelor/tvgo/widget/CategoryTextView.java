/*
 * A text view that grows by a tenth in both directions on onSelect(true) and returns to normal
 * size on onSelect(false); the scaling is drawn only and leaves its measured layout size
 * unchanged.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CategoryTextView extends AppCompatTextView {
    public CategoryTextView(Context context) {
        this(context, null);
    }

    /**
     * Passes the platform text view style as the default, so it is styled like a plain TextView.
     */
    public CategoryTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CategoryTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onSelect(boolean isSelect) {
        if (isSelect) {
            setScaleX(1.1f);
            setScaleY(1.1f);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
