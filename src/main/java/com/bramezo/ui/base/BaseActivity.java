/*
 * Gives activities that extend it a shared base: onCreate registers the activity with
 * ActivityManager, drops the title bar and goes full screen. The resume and pause pair keeps an
 * isPause flag that later gates toasts. It also pauses or resumes an attached WebView together
 * with a transient audio-focus grab. finish tears things down in a fixed order: progress dialog,
 * pending DataLoader requests, WebView, then ActivityManager registration. It also owns one
 * reusable progress dialog, an EventCenter registration flag, a screen wake lock and status-bar
 * helpers, plus permission entry points that go through BaseActivityPermissionsDispatcher and call
 * back into no-op hooks subclasses override.
 */
package com.bramezo.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dranelor.tvgo.event.EventCenter;
import com.bramezo.sdk.app.ActivityManager;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.ui.dialog.CustomToast;
import com.bramezo.ui.dialog.MyProgressDialog;
import com.bramezo.util.ViewReset;

/**
 * Activity基类
 *
 */

public abstract class BaseActivity extends CubeFragmentActivity implements View.OnClickListener {
    protected static final String TAG = BaseActivity.class.getName();
    /**
     * Set to this in onCreate, so it is null only before super.onCreate has run.
     */
    protected Context mContext;
    /**
     * 网络请求备注
     */
    protected String requestID;
    /**
     * Subclasses assign their WebView here to get pause, resume and delayed destroy handling;
     * while it is null every WebView step is skipped.
     */
    protected WebView mBaseWebView;
    /**
     * activity 是否暂停
     */
    private boolean isPause;
    private MyProgressDialog mProgressDialog;
    /**
     * Records whether this activity is currently registered with EventCenter, so repeated register
     * or unRegister calls act only once.
     */
    private boolean mRegistered;
    private PowerManager.WakeLock wakeLock;
    /**
     * Non-null only between onPauseAudio and onResumeAuido; onResumeAuido uses it as the marker
     * that focus was requested and must be given back.
     */
    private AudioManager audioManager;
    /**
     * Only logs changes, but the same listener instance must be passed to abandonAudioFocus to
     * release the request made with it.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> LogUtil.d(TAG, "onAudioFocusChange: " + focusChange);

    // region activity生命周期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityManager.getInstance().addActivity(BaseActivity.this); // 界面管理
        // 界面日志
        LogUtil.d(TAG, "当前显示类：" + this.getClass().getSimpleName());
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after the no-title request; a subclass overriding setFullScreen changes only the
        // window flags, and the title bar stays removed.
        setFullScreen();
    }

    /**
     * 设定全屏模式
     */
    protected void setFullScreen() {
        // Hides the status bar, and the translucent pixel format gives the window an alpha
        // channel.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * 页面保持常亮
     */
    protected void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从暂停恢复时恢复WebView
        if (isPause) {
            // isPause starts false, so the first resume after creation skips this; only a resume
            // that follows onPause restarts the WebView and releases audio focus.
            onWebResume();
        }
        this.isPause = false;
        ActivityManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike the resume path this runs on every pause, before the flag is set, so a WebView
        // always gets paused even on the first pause.
        onWebPause();
        this.isPause = true;
        ActivityManager.getInstance().onPause(this);
    }

    public void onWebResume() {
        if (null != mBaseWebView) {
            mBaseWebView.onResume();
            // Gives back the transient focus taken in onPauseAudio so other audio may play again.
            onResumeAuido();
        }
    }

    public void onWebPause() {
        if (null != mBaseWebView) {
            mBaseWebView.onPause();
            onPauseAudio();
        }
    }

    /**
     * 抢占音频焦点，让WebView中的声音停止，最多尝试10次
     */
    public void onPauseAudio() {
        // Kept in the field so onResumeAuido can later abandon the same request.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int count = 0;
        // At most ten requests are made: if the third request is granted, count is 2 and the log
        // runs; if ten in a row are refused, the loop returns.
        while (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (++count >= 10) {
                // Returns without logging, but audioManager stays set, so onResumeAuido still
                // abandons the request on resume.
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
                    // The Handler is bound to the looper of the thread that called finish, and the
                    // field is nulled afterwards so later pause or resume calls skip the destroyed
                    // view.
                    BaseActivity.this.mBaseWebView.destroy();
                    BaseActivity.this.mBaseWebView = null;
                }
            }, delay);
        }
    }

    /**
     * The dialog is dismissed and requests are cleared before the window goes away. The WebView is
     * hidden now but destroyed only after the zoom-controls timeout, and ActivityManager drops the
     * activity just before the framework finish.
     */
    @Override
    public void finish() {
        // 移除提示框
        removeProgressDialog();
        // 清除请求
        DataLoader.getInstance().clearRequest(BaseActivity.this);
        // 销毁WebView
        onWebDestroy();
        // 界面管理
        ActivityManager.getInstance().removeActivity(BaseActivity.this);
        super.finish();
    }

    /**
     * 判断Activity是否已暂停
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
        // Uses the long toast duration by default.
        showMessage(message, Toast.LENGTH_LONG);
    }

    /**
     * 显示信息
     *
     * @param message 信息
     */
    public void showMessage(String message, int duration) {
        // 如果当前页面已经暂停，就不进行消息显示
        if (!isPause) {
            // Messages sent while paused are dropped, not queued for later.
            CustomToast.show(message, duration);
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
     * 在BaseActivity和BaseFragment的子类以外的类若要使用请参考其实现自行添加
     */
    public final void showProgressDialog(DialogInterface.OnCancelListener listener) {
        // One dialog per activity is created lazily and reused; BaseFragment hosts show and hide
        // this same instance.
        if (null == mProgressDialog) {
            mProgressDialog = new MyProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The listener is replaced on every call, so the latest caller's listener is the one that
        // runs on cancel.
        mProgressDialog.setOnCancelListener(listener);

        // Showing is skipped while the activity is finishing; the listener is still set on the
        // dialog.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public final boolean isProgressShowing(){
        // False when no dialog has ever been created.
        return mProgressDialog != null ? mProgressDialog.isShowing() : false;
    }

    /**
     * 取消提示框
     */
    public final void removeProgressDialog() {
        if (null != mProgressDialog) {
            // dismiss keeps the instance, so the next showProgressDialog reuses it.
            mProgressDialog.dismiss();
        }
    }

    // endregion

    // region EventBus 相关

    /**
     * 注册EventBus监听
     */
    public synchronized void register() {
        // The synchronized flag check makes a second register a no-op instead of a second
        // EventCenter registration.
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
    public void scaleViews() {
        // Passes this activity and 0 to ViewReset, then sizes the views under the window's
        // android.R.id.content root.
        ViewReset.setParams(this, 0);
        View mView = getWindow().getDecorView().findViewById(android.R.id.content);
        ViewReset.setViewsSize(mView);
    }

    // region Permission 相关

    public void writeExtenalStorageWithCheck() {
        // If the permission is already held, the dispatcher calls writeExtenalStorage at once;
        // otherwise it asks the user and the answer arrives through onRequestPermissionsResult.
        BaseActivityPermissionsDispatcher.writeExtenalStorageWithPermissionCheck(this);
    }

    /**
     * The permission hooks in this region do nothing here; subclasses override the ones they use.
     */
    public void writeExtenalStorage() {

    }

    public void deniedWriteExtenalStorage() {

    }

    public void readPhoneStateWithCheck() {
        BaseActivityPermissionsDispatcher.readPhoneStateWithPermissionCheck(this);
    }

    public void readPhoneState() {

    }

    public void deniedReadPhoneState() {

    }


    public void callPhoneWithCheck() {
        BaseActivityPermissionsDispatcher.callPhoneWithPermissionCheck(this);
    }

    public void callPhone() {

    }

    public void openCameraCheck() {
        BaseActivityPermissionsDispatcher.openCameraWithPermissionCheck(this);
    }

    public void openCamera() {

    }

    public void deniedCamera() {

    }

    public void openMicCheck() {
        BaseActivityPermissionsDispatcher.openMicWithPermissionCheck(this);
    }

    public void openMic() {

    }

    public void deniedMic() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super hands a fragment's result (its index in the code's high bits) to that fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher handles only codes 0 to 4; the fragment dispatcher's codes 5 to 7 fall
        // into its default branch and are ignored here.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(BaseActivity.this, requestCode, grantResults);
    }

    // endregion

    /**
     * 点亮屏幕并保持常亮
     */

    public void screenOn() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Only one lock exists at a time, so a second screenOn while it is held does nothing.
            // It is acquired without a timeout and stays held until screenOff.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "demo");
            wakeLock.acquire();
        }
    }

    public void screenOff() {
        if (null != wakeLock) {
            // Nulling the field lets the next screenOn create and acquire a fresh lock.
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void translucentStatus() {

        // Below KitKat the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor(@ColorInt int color) {
        //21版本才能设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(color);
        }
    }

    /**
     * 设置状态栏黑色字体图标，
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void setStatusBar() {
        // setSystemUiVisibility replaces the whole visibility value, so any other system UI flags
        // set earlier on the decor view are cleared here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 只有在6.0才能修改
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // region 抽象方法

    /**
     * 获取得到FragmentContainer的id
     *
     * @return fragment 的id
     */
    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    /**
     * 处理创建Fragment的时候传递过来的Intent
     */
    protected void dealIntent() {

    }

    /**
     * 按两下返回键退出应用程序警告的语句，默认返回为null,
     *
     * @return 如果要实现按返回键直接退出软件，这里返回null
     */
    @Override
    protected String getCloseWarning() {
        return null;
    }

    /**
     * 初始化view
     */
    protected void initViews() {

    }

    /**
     * 初始化监听器
     */
    protected void initListeners() {

    }

    /**
     * 初始化一些配置
     */
    protected void initParams() {

    }

    // endregion
}
