/*
 * Shows an update prompt for a new app version, downloads the package file and hands it to the
 * system installer. The version data arrives as a JSON string in the "version" intent extra and
 * fills the description text. The update button's text serves as the screen's state. Update or
 * retry text starts a download, progress text makes presses do nothing, and install text launches
 * installation. Download callbacks in down() move the text between these states. A forceUpdate of
 * 0 allows leaving through the cancel button or the back key. On Android O and later, a missing
 * install permission sends the user to the settings screen, and installation resumes in
 * onActivityResult.
 */
package com.dranelor.tvgo.act;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.bean.VersionBean;
import com.bramezo.sdk.app.ActivityManager;
import com.bramezo.sdk.net.down.DownCallback;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.bramezo.ui.dialog.CustomToast;

import java.io.File;

public class ActUpdate extends BaseActivity implements DownCallback {
    private static final int REQUEST_CODE_INSTALL_PERMISS = 100;

    TextView tvContent;
    TextView tvUpdate;
    TextView tvCancel;
    String sUpdate;
    String sRetry;
    String sDownloadFail;
    String sDownloading;
    String sInstall;

    private VersionBean version;

    private File mDownloadFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update);
        // Binding must run before initParams, because dealIntent writes to tvContent and tvCancel,
        // which the binding fills in.
        ButterKnife.bind(this);
        scaleViews();
        initParams();
        initViews();
    }

    @Override
    protected void initParams() {
        dealIntent();
    }

    @Override
    protected void initViews() {
        tvUpdate.requestFocus();
    }

    @Override
    protected void dealIntent() {
        version = JSON.parseObject(getIntent().getStringExtra("version"), VersionBean.class);
        tvContent.setText(version.desc);

        // Only a forceUpdate of 0 reveals the cancel button, so forced updates offer no way back
        // to the main screen.
        if (version.forceUpdate==0) {
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_btn:
                startActivity(new Intent(mContext, ActMain.class));
                finish();
                break;
            case R.id.update_btn:
                // Once the user presses update, the cancel button is hidden for the rest of the
                // screen's life.
                tvCancel.setVisibility(View.GONE);
                update();
                break;
        }
    }

    //手机上的返回键是否可以使用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes this screen for forceUpdate 0 and exits the whole app for 1. For any other
        // value it is consumed and does nothing. Enter runs the same path as pressing the update
        // button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (version.forceUpdate == 0) {
                finish();
            } else if (version.forceUpdate == 1) {
                ActivityManager.getInstance().AppExit(this);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            update();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void update() {
        // These strings are resource texts filled in by the view binding. While a download shows
        // its percentage, neither branch matches, so repeated presses are ignored.
        if (tvUpdate.getText().toString().equals(sUpdate) || tvUpdate.getText().toString().equals(sRetry)) {
            tvUpdate.setEnabled(false);
            downloadApk();
        } else if (tvUpdate.getText().toString().equals(sInstall)) {
            installApk();
        }
    }

    /**
     * 安装应用
     */
    private void installApk() {
        // If the file was never downloaded or has been deleted, the user is warned and a fresh
        // download starts instead.
        if (mDownloadFile == null || !mDownloadFile.exists()) {
            CustomToast.show(getString(R.string.update_apk_not_exit), Toast.LENGTH_LONG);
            downloadApk();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, the file is shared as a content URI through FileProvider with a read
        // grant. Older versions pass a plain file URI and open the installer in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//在N上适配
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mContext.getPackageManager().canRequestPackageInstalls()) {
                //未开启允许市场
                startInstallPermissionSettingActivity();
                return;
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.love.tv.fileProvider", mDownloadFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(mDownloadFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The settings page is scoped to this package. Its result comes back through
        // onActivityResult under REQUEST_CODE_INSTALL_PERMISS.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen may report a cancel even when the user allowed installs.
        if (requestCode == REQUEST_CODE_INSTALL_PERMISS && mContext.getPackageManager().canRequestPackageInstalls()) {
            installApk();
        }
    }

    private void downloadApk() {
        // A second call while the previous request is still running is ignored, so pressing Enter
        // repeatedly starts only one download.
        if (DownLoader.getInstance().isHasTask(requestID))
            return;
        // The name is joined by string concatenation. For version 5, the path is the "updates"
        // directory string followed by "TVGO5.apk".
        mDownloadFile = new File(MDMUtils.getExternalFilesDir("updates") + "TVGO" + version.version + ".apk");
        // Any earlier request for the same URL is cleared before a new one is queued.
        DownLoader.getInstance().clearRequest(version.url);
        // The returned id is stored in requestID. It is checked by isHasTask above and cleared on
        // failure in down().
        requestID = DownLoader.getInstance().downData(this, version.url, mDownloadFile.getAbsolutePath(), version.url);
        tvUpdate.setText(getString(R.string.upgrade_progress_tip, "0%"));
    }

    @Override
    public void down(String url, String local, String id, int status, int process, long currSize, long totalSize) {
        // Status 2 is treated as failure and status 1 as progress; any other status is ignored.
        // For example, progress 42 shows the progress tip with "42%". Reaching 100 switches the
        // button to install and starts installation at once.
        switch (status) {
            case 2:
                CustomToast.show(getString(R.string.download_fail), Toast.LENGTH_LONG);
                DownLoader.getInstance().clearRequest(requestID);
                // The retry text lets the next press of update() start a new download.
                tvUpdate.setText(R.string.retry);
                tvUpdate.setEnabled(true);
                break;
            case 1:
                tvUpdate.setText(getString(R.string.upgrade_progress_tip, process + "%"));
                if (process == 100) {
                    tvUpdate.setText(R.string.install);
                    tvUpdate.setEnabled(true);
                    installApk();
                }
                break;
        }
    }

}
