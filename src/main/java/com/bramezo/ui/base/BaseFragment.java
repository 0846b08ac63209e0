/*
 * Gives fragments that extend it a base that mirrors BaseActivity, with a paused flag that gates
 * toasts. WebView pause and resume, with the same transient audio-focus grab, run only while
 * isInActivity is true. The progress dialog is not owned here: show, query and dismiss are
 * forwarded to the host when it is a BaseActivity, and onPause always dismisses it. onDestroy
 * destroys the WebView after a delay and clears this fragment's DataLoader requests. Permission
 * entry points go through BaseFragmentPermissionsDispatcher and end in no-op hooks that subclasses
 * override.
 */
package com.bramezo.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Toast;

import com.dranelor.tvgo.event.EventCenter;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.ui.dialog.CustomToast;
import com.bramezo.util.ViewReset;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends CubeFragment implements View.OnClickListener {
    protected static final String TAG = BaseFragment.class.getName();

    /**
     * When a subclass sets this to false, onResume and onPause skip the WebView and audio-focus
     * steps; isPause is still updated.
     */
    public boolean isInActivity = true;

    protected WebView mBaseWebView;

    /**
     * 网络请求备注
     */
    protected String requestID;

    private boolean mRegistered;

    /**
     * Fragment 是否暂停
     */
    private boolean isPause;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> LogUtil.d(TAG, "onAudioFocusChange: " + focusChange);
    // region Fragment 生命周期

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions must hold: a resume following a pause, and isInActivity still true.
        if (isPause && isInActivity) {
            onWebResume();
        }
        this.isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause while isInActivity is true.
        if (isInActivity) {
            onWebPause();
        }
        this.isPause = true;
        // Dismisses the host activity's shared dialog, so a dialog shown by this fragment never
        // outlives its pause.
        removeProgressDialog();
    }

    public void onWebResume() {
        if (null != mBaseWebView) {
            mBaseWebView.onResume();
            onResumeAuido();
        }
    }

    public void onWebPause() {
        if (null != mBaseWebView) {
            LogUtil.d(TAG,"onWebPause");
            mBaseWebView.onPause();
            onPauseAudio();
        }
    }

    /**
     * 抢占音频焦点，让WebView中的声音停止，最多尝试10次
     */
    public void onPauseAudio() {
        // getContext needs the fragment to be attached; the manager is kept so onResumeAuido can
        // abandon this request.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int count = 0;
        // At most ten focus requests are made; after ten refusals the method returns and
        // audioManager stays set.
        while (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (++count >= 10) {
                return;
            }
        }
        LogUtil.d(TAG, "I get Audio right: ");
    }

    public void onResumeAuido(){
        if (null != audioManager){
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    private void onWebDestroy() {
        if (null != this.mBaseWebView) {
            this.mBaseWebView.getSettings().setBuiltInZoomControls(true);
            this.mBaseWebView.setVisibility(View.GONE);
            long delay = ViewConfiguration.getZoomControlsTimeout();
            // 等缩放控件超时后再销毁WebView
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.mBaseWebView.destroy();
                    BaseFragment.this.mBaseWebView = null;
                }
            }, delay);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is scheduled for destruction before the framework teardown, and pending
        // requests are cleared last.
        onWebDestroy();
        super.onDestroy();
        DataLoader.getInstance().clearRequest(BaseFragment.this);
    }

    /**
     * 判断Fragment是否已暂停
     *
     * @return true 暂停，false 未暂停
     */
    protected boolean isPause() {
        return isPause;
    }

    // endregion

    // region Context 相关

    /**
     * 显示信息
     *
     * @param message 信息
     */
    public void showMessage(String message) {
        // 如果当前页面已经暂停，就不进行消息显示
        if (!isPause) {
            CustomToast.show(message, Toast.LENGTH_LONG);
        }
    }

    // endregion

    // region 事件

    /**
     * 点击按钮事件
     */
    @Override
    public void onClick(View view) {

    }

    // endregion

    // region 加载提示框

    /**
     * 显示提示框
     */
    public final void showProgressDialog(DialogInterface.OnCancelListener listener) {
        // With a host that is not a BaseActivity, or no host at all, nothing is shown.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showProgressDialog(listener);
        }
    }

    public final boolean isProgressShowing(){
        if (getContext() instanceof BaseActivity) {
            return ((BaseActivity) getContext()).isProgressShowing();
        }
        // Reached when the host is missing or not a BaseActivity.
        return false;
    }

    /**
     * 取消提示框
     */
    public final void removeProgressDialog() {

        // Dismisses the dialog held by the host activity, which may have been shown by the
        // activity itself or by another fragment.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).removeProgressDialog();
        }

    }

    // endregion

    // region EventBus 相关

    /**
     * 注册EventBus监听
     */
    public synchronized void register() {
        // The flag check inside synchronized makes repeated register calls a no-op.
        if (!mRegistered) {
            mRegistered = true;
            EventCenter.getInstance().register(this);
        }
    }

    /**
     * 解除EventBus监听
     */
    public synchronized void unRegister() {
        if (mRegistered) {
            mRegistered = false;
            EventCenter.getInstance().unregister(this);
        }
    }

    // endregion

    /**
     * 适配view的大小
     */
    public void scaleViews(View view) {
        // Uses the host activity for the ViewReset parameters; the caller passes the root view to
        // resize.
        ViewReset.setParams(getActivity(), 0);
        ViewReset.setViewsSize(view);
    }

    // region Permission 相关

    public void writeExtenalStorageWithCheck() {
        // The dispatcher runs the hook at once if the permission is held, or else asks through the
        // fragment.
        BaseFragmentPermissionsDispatcher.writeExtenalStorageWithPermissionCheck(BaseFragment.this);
    }

    public void writeExtenalStorage() {

    }

    public void readPhoneStateWithCheck() {
        BaseFragmentPermissionsDispatcher.readPhoneStateWithPermissionCheck(BaseFragment.this);
    }

    public void readPhoneState() {

    }


    public void callPhoneWithCheck() {
        BaseFragmentPermissionsDispatcher.callPhoneWithPermissionCheck(BaseFragment.this);
    }

    public void callPhone() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches only the fragment dispatcher's codes 5 to 7; other codes do nothing here.
        BaseFragmentPermissionsDispatcher.onRequestPermissionsResult(BaseFragment.this, requestCode, grantResults);
    }

    // endregion

    // region 抽象方法

    /**
     * 处理创建Fragment的时候传递过来的Intent
     */
    protected void dealIntent() {

    }

    /**
     * 初始化views
     *
     * @param view 需要初始化views的view
     */
    protected void initViews(View view) {

    }

    /**
     * 初始化listener
     */
    protected void initListeners() {

    }

    /**
     * 初始化参数
     */
    protected void initParams() {

    }

    // endregion


}
