// Stand-in for the GSYVideoPlayer library, written from the app's calls.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * A player view: subclasses give the layout and react to the state hooks. Playback goes through
 * GSYVideoManager, which reads the stream and calls the hooks on the main thread.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    protected Context mContext;
    /** Gets every touch when set. */
    protected GestureDetector gestureDetector;
    /** Set while a drag seeks, changes the volume or the brightness. */
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    private Map<String, String> mMapHeadData = new HashMap<>();
    private String mUrl;
    private float mDownX;
    private float mDownY;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    /** The layout inflated into this view; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    protected void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        float absDeltaX = Math.abs(event.getX() - mDownX);
        float absDeltaY = Math.abs(event.getY() - mDownY);
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mChangePosition = mChangeVolume = mBrightness = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (absDeltaX > slop || absDeltaY > slop)) {
            touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        }
        return true;
    }

    /** A sideways drag seeks; an upright one changes the brightness on the left half, else the volume. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (mChangePosition || mChangeVolume || mBrightness) {
            return;
        }
        if (absDeltaX >= absDeltaY) {
            mChangePosition = true;
        } else if (mDownX < getWidth() / 2f) {
            mBrightness = true;
        } else {
            mChangeVolume = true;
        }
    }

    protected void onClickUiToggle() {
    }

    protected void touchDoubleUp() {
    }

    protected void changeUiToPreparingShow() {
    }

    protected void changeUiToPlayingBufferingShow() {
    }

    protected void changeUiToPlayingShow() {
    }

    protected void changeUiToError() {
    }

    protected void changeUiToCompleteShow() {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    /** Sets the stream to play next and stops the current one. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        GSYVideoManager.instance().stop();
        mUrl = url;
        return true;
    }

    /** Shows preparing, then plays the URL given to setUp with the head data. */
    public void startPlayLogic() {
        changeUiToPreparingShow();
        GSYVideoManager.instance().play(this, mUrl, mMapHeadData, this::changeUiToPlayingShow,
                this::changeUiToError, this::changeUiToCompleteShow);
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public Map<String, String> getMapHeadData() {
        return mMapHeadData;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    /** The player manager's download speed as text. */
    public String getNetSpeedText() {
        return GSYVideoManager.instance().getPlayer().getNetSpeed() + " KB/s";
    }
}
