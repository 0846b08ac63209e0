/*
 * Shows one advertisement image at a fixed size and position inside a FrameLayout and blinks it:
 * hidden for intervalTime seconds, then shown for displayTime seconds, over and over. setAds loads
 * the image, sets the layout params and starts the cycle. From then on the handler's two messages
 * schedule each other.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranelor.tvgo.bean.Ads;
import com.bramezo.util.Utility;
import com.bramezo.util.ViewReset;

public class AdsView extends AppCompatImageView {
    private Ads ads;
    private static final int display_flag = 0;
    private static final int interval_flag = 1;
    /**
     * Each message sets visibility and schedules the opposite one, bound to the Looper of the
     * thread that built the view. With displayTime 5 and intervalTime 30 the view is hidden 30 s,
     * shown 5 s, and so on; a zero displayTime leaves it hidden after the first step, a zero
     * intervalTime leaves it shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ads != null) {
                switch (msg.what) {
                    case display_flag:
                        setVisibility(View.VISIBLE);
                        if (ads.intervalTime > 0) {
                            sendEmptyMessageDelayed(interval_flag, ads.displayTime * 1000L);
                        }
                        break;
                    case interval_flag:
                        setVisibility(View.INVISIBLE);
                        if (ads.displayTime > 0) {
                            sendEmptyMessageDelayed(display_flag, ads.intervalTime * 1000L);
                        }
                        break;

                }
            }
        }
    };

    public AdsView(Context context) {
        super(context);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAds(Ads ads) {
        // Messages from an earlier ad are dropped first so two cycles never overlap; a null ad
        // only cancels the cycle.
        handler.removeMessages(display_flag);
        handler.removeMessages(interval_flag);
        if (ads != null) {
            this.ads = ads;
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setAdjustViewBounds(true);
            Utility.loadImage(getContext(), this, ads.imgUrl);
            setLayoutParams(getLayoutParams(ads));
            // The cycle begins with the hidden phase.
            handler.sendEmptyMessage(interval_flag);
        }
    }

    /**
     * Builds FrameLayout params, so the view must sit in a FrameLayout. Size comes from the ad's
     * dp values. Location 1, 2 and 3 pin the view top-right, bottom-right and bottom-left with a
     * 10 dp margin on the two touching edges; 4 or any other value centres it with no margin.
     */
    private ViewGroup.LayoutParams getLayoutParams(Ads ads) {
        int width = ViewReset.dp2px(ads.imgWidth);
        int height = ViewReset.dp2px(ads.imgHeight);
        int marginValue = ViewReset.dp2px(10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        switch (ads.location) {
            case 1://右上
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.rightMargin = marginValue;
                params.topMargin = marginValue;
                break;
            case 2://右下
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.rightMargin = marginValue;
                params.bottomMargin = marginValue;
                break;
            case 3://左下
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.leftMargin = marginValue;
                params.bottomMargin = marginValue;
                break;
            case 4://居中
            default:
                params.gravity = Gravity.CENTER;
                break;
        }
        return params;
    }
}
