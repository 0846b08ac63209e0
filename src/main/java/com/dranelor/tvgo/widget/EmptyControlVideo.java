/*
 * Plays a TV channel's live sources in a player view without controls, moving to another source on
 * error, on completion, or when loading lasts over 10 s. It also reports viewing to a server.
 * setPlay starts a channel, and the player's UI-state callbacks show or hide a loading overlay
 * that arms or clears the switch timer. One Handler drives three repeating messages: speed text,
 * source switch and watch report; pause and detach hold them back or stop them. Reports go through
 * DataLoader with this view as callback, and each reply's logId is carried into the next report.
 */
package com.dranelor.tvgo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.Ads;
import com.dranelor.tvgo.bean.Channel;
import com.dranelor.tvgo.bean.Live;
import com.dranelor.tvgo.constants.NetURL;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.util.Utility;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyControlVideo extends StandardGSYVideoPlayer implements DataCallback {
    protected static final String TAG = EmptyControlVideo.class.getName();
    /**
     * Handler message codes: Update_Speed refreshes the speed text every 2 s, Change_Channel moves
     * to another source, Update_Watch_Log sends a watch report.
     */
    private final static int Update_Speed = 1;
    private final static int Change_Channel = 2;
    private final static int Update_Watch_Log = 3;
    @BindView(R.id.iv_player_loading)
    ImageView ivPlayerLoading;
    @BindView(R.id.tv_player_title)
    TextView tvPlayerTitle;
    @BindView(R.id.tv_net_speed)
    TextView tvNetSpeed;
    @BindView(R.id.tv_source_tips)
    TextView tvSourceTips;
    @BindView(R.id.loading_view)
    LinearLayout loadingView;
    @BindView(R.id.ads_layout)
    FrameLayout adsLayout;
    @BindView(R.id.source_info)
    TextView sourceInfo;
    private int mCurrRate = -1;
    private boolean is_InitGesture = false;
    private Channel channel;
    private List<Live> lives;
    /**
     * Index into lives of the source in use; -1 means none picked yet, so the first forward step
     * in getLiveUrl lands on 0.
     */
    private int liveIndex = 0;
    private Animation anim;
    private VideoEventlListener eventListener;

    public int getmCurrRate() {
        return this.mCurrRate;
    }

    public void setmCurrRate(int mCurrRate) {
        this.mCurrRate = mCurrRate;
    }

    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyControlVideo(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ButterKnife.bind(this);
        anim = AnimationUtils.loadAnimation(mContext, R.anim.progressbar);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initGesture() {
        if (is_InitGesture) {
            return;
        }
        is_InitGesture = true;
        //单击切换UI，长按回调监听
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mChangePosition && !mChangeVolume && !mBrightness) {
                    onClickUiToggle();
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (eventListener != null) {
                    eventListener.onLongPress();
                }
            }
        });
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进
        mChangePosition = false;
    }

    @Override
    protected void touchDoubleUp() {
        //屏蔽双击暂停
    }

    public void setPlay(Channel channel) {
        initGesture();
        if (channel != null) {
            // The old channel's report is sent before the counters are reset and before channel,
            // lives and liveIndex change, because sendWatchLog reads all of them.
            if (this.channel != null) {//上报先前频道的观看日志
                sendWatchLog();
            }
            changed = 0;
            successful = 0;
            logId = -1;
            // Drops a report still scheduled for the old channel; the first report for the new one
            // goes out with logId -1 once the handler runs the message queued below.
            handler.removeMessages(Update_Watch_Log);

            this.channel = channel;
            Utility.setText(tvPlayerTitle, channel.name);
            lives = channel.getLives();
            if (lives != null && lives.size() > 1) {
                tvSourceTips.setVisibility(VISIBLE);
            } else {
                tvSourceTips.setVisibility(GONE);
            }
            liveIndex = -1;
            String liveUrl = getLiveUrl();
            setUp(liveUrl);
            handler.sendEmptyMessage(Update_Watch_Log);
            initAds(channel.ads);
        }
    }

    /**
     * Replaces the overlay's ads with one AdsView per entry; a null or empty list just clears it.
     */
    private void initAds(List<Ads> data) {
        adsLayout.removeAllViews();
        if (data != null && data.size() > 0) {
            for (Ads item : data) {
                AdsView adsView = new AdsView(getContext());
                adsView.setAds(item);
                adsLayout.addView(adsView);
            }
        }
    }

    /**
     * logId stays -1 until the server answers a report; changed becomes 1 after any source switch,
     * successful becomes 1 once playback reaches the playing state.
     */
    private int logId = -1;//记录日志id
    private int changed = 0;//是否切换播放了，默认没有切换
    private int successful = 0;//是否观看成功，默认失败
    /**
     * Set by onVideoPause and cleared by onVideoResume; while true, the switch and report timers
     * re-arm instead of acting.
     */
    private boolean isOnPause = false;

    private void sendWatchLog() {
        // Sends nothing while no source index is in range. The request's flag keeps the logId it
        // was sent with, so notifyMessage can match the reply.
        if (channel != null && lives != null && liveIndex >= 0 && liveIndex < lives.size()) {
            handler.removeMessages(Update_Watch_Log);
            RequestBuilder builder = RequestBuilder.create(NetURL.URL_LOG_WATCH);
            builder.addParam("uuid", SessionContext.getUserUuid());
            builder.addParam("channelId", channel.id);
            builder.addParam("logId", logId);
            builder.addParam("liveId", lives.get(liveIndex).id);
            builder.addParam("changed", changed);
            builder.addParam("successful", successful);
            ResponseData request = builder.build();
            request.flag = logId;
            DataLoader.getInstance().loadData(this, request);
        }
    }

    public void setUp(String url) {
        // An empty URL, as when every source of the channel has none, leaves the current playback
        // untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        adsLayout.setVisibility(INVISIBLE);

        // Only URLs with this marker get the time parameter and header below; the parameter is
        // joined with '&', so the URL is expected to carry a query already.
        if (url.contains("tv189")) {
            //拼接最新时间戳
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = simpleDateFormat.format(new Date());
            url = url + "&time=" + time;

            //Ijk播放器时修改UA
            GSYVideoViewBridge videoManager = getGSYVideoManager();
            // instanceof also matches subclasses such as MyIjkPlayerManager; other player kinds
            // get no header.
            if (videoManager != null && videoManager.getPlayer() instanceof IjkPlayerManager) {
                Map<String, String> headMap = getMapHeadData();
                if (headMap == null) {
                    headMap = new HashMap<>();
                }
                headMap.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36");
                setMapHeadData(headMap);
            }
        }

        LogUtil.d(TAG, url);
        setUp(url, false, "");
        startPlayLogic();
    }

    @Override
    protected void onClickUiToggle() {
        super.onClickUiToggle();
        if (eventListener != null) {
            eventListener.onClick(this);
        }
    }

    public void setEventListener(VideoEventlListener eventListener) {
        this.eventListener = eventListener;
    }

    private void changeChannel() {
        changeChannel(true);
    }

    /**
     * Steps forward through the sources when useNext is true, backward otherwise. changed is set
     * to 1 even without a channel; in that case the listener is asked to change channel instead.
     */
    public void changeChannel(boolean useNext) {
        changed = 1;
        if (channel != null) {
            String liveUrl = getLiveUrl(useNext);
            setUp(liveUrl);
        } else {
            notifyChangeChannel();
        }
    }

    private void notifyChangeChannel() {
        if (eventListener != null) {
            eventListener.onChanged();
        }
    }

    private String getLiveUrl() {
        return getLiveUrl(true);
    }

    /**
     * Steps liveIndex with wrap-around, skipping sources whose URL is empty, and tries at most
     * lives.size() of them; if all are empty it returns null. With three sources and liveIndex 2,
     * a forward step gives 3, which wraps to 0; a backward step from 0 gives -1, which wraps to 2.
     * The source label then gets the 1-based index and the count.
     */
    private String getLiveUrl(boolean useNext) {
        String url = null;
        if (lives != null && lives.size() > 0) {
            int count = 0;
            while (TextUtils.isEmpty(url) && count < lives.size()) {
                count++;
                if (useNext) {
                    liveIndex++;
                } else {//使用之前的源
                    liveIndex--;
                }
                if (liveIndex >= lives.size()) {
                    liveIndex = 0;
                }
                if (liveIndex < 0) {
                    liveIndex = lives.size() - 1;
                }
                url = lives.get(liveIndex).url;
            }
            sourceInfo.setText(mContext.getString(R.string.source_info, liveIndex + 1, lives.size()));

        }
        return url;
    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData result) throws Exception {
        // The stored logId becomes the flag and logId of the next report. For example, a first
        // report sent with flag -1 whose reply carries logId 57 sets logId to 57, and the report
        // 10 s later goes out with 57.
        JSONObject data = JSON.parseObject(result.data.toString());
        // A late reply to the previous channel's report (sent with another logId or channel) is
        // not this channel's, and a detached view schedules no more reports.
        JSONObject sent = (JSONObject) request.data;
        if (data != null && request.flag == logId && sent.getIntValue("channelId") == channel.id
                && isAttachedToWindow()) {
            logId = data.getIntValue("logId");
            handler.sendEmptyMessageDelayed(Update_Watch_Log, 10 * 1000L);
        }
    }

    @Override
    public void preExecute(ResponseData request) {
    }

    @Override
    public void notifyError(ResponseData request, ResponseData result, Exception error) {
        // A failed report is retried after 10 s with the same logId, while the view is attached.
        if (isAttachedToWindow()) {
            handler.sendEmptyMessageDelayed(Update_Watch_Log, 10 * 1000L);
        }
    }

    /**
     * Called on preparing and buffering: shows the overlay with its spinning icon, restarts the
     * speed ticker, and restarts the 10 s switch timer, so each new buffering event gets a fresh
     * 10 s.
     */
    private void showLoadingView() {
        if (!loadingView.isShown()) {
            loadingView.setVisibility(VISIBLE);
            ivPlayerLoading.startAnimation(anim);
        }
        handler.removeMessages(Update_Speed);
        handler.sendEmptyMessage(Update_Speed);

        handler.removeMessages(Change_Channel);
        handler.sendEmptyMessageDelayed(Change_Channel, 10 * 1000L);
    }

    /**
     * Called once playing: marks the watch as successful, hides the overlay and stops the speed
     * ticker and switch timer; ads reappear only if the overlay was showing.
     */
    private void hideLoadingView() {
        successful = 1;
        if (loadingView.isShown()) {
            loadingView.setVisibility(INVISIBLE);
            ivPlayerLoading.clearAnimation();
            adsLayout.setVisibility(VISIBLE);
        }
        handler.removeMessages(Update_Speed);

        handler.removeMessages(Change_Channel);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        showLoadingView();
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        showLoadingView();
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        hideLoadingView();
    }

    /**
     * An error and the end of a stream both move to the next source.
     */
    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        changeChannel();
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        changeChannel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears all three timers; since the reply and error callbacks check isAttachedToWindow, a
        // report answered after detach schedules nothing further.
        handler.removeMessages(Update_Speed);
        handler.removeMessages(Change_Channel);
        handler.removeMessages(Update_Watch_Log);
        super.onDetachedFromWindow();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Update_Speed:
                    tvNetSpeed.setText(getNetSpeedText());
                    sendEmptyMessageDelayed(Update_Speed, 2000);
                    break;
                case Change_Channel:
                    // A duplicate pending switch is dropped; while paused the switch is put off
                    // another 10 s instead of taken.
                    removeMessages(Change_Channel);
                    if (isOnPause) {
                        sendEmptyMessageDelayed(Change_Channel, 10 * 1000L);
                    } else {
                        changeChannel();
                    }
                    break;
                case Update_Watch_Log:
                    // Reports follow the same pattern: while paused they keep being put off by 10
                    // s.
                    removeMessages(Update_Watch_Log);
                    if (isOnPause) {
                        sendEmptyMessageDelayed(Update_Watch_Log, 10 * 1000L);
                    } else {
                        sendWatchLog();
                    }
                    break;
            }
        }
    };


    @Override
    public void onVideoPause() {
        isOnPause = true;
        super.onVideoPause();
    }

    @Override
    public void onVideoResume() {
        isOnPause = false;
        super.onVideoResume();
    }

    /**
     * Callbacks to the host: onChanged when a source change is asked for with no channel set,
     * onClick after a tap toggles the UI, onLongPress on a long press.
     */
    public interface VideoEventlListener {
        void onChanged();

        void onClick(View view);

        void onLongPress();
    }
}
