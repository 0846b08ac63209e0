/*
 * Splash screen that, once the phone-state and storage permission steps both pass, registers the
 * device with the user-auth endpoint and then opens either the update screen or the main screen.
 * The registration response gives a uuid, which is stored in the session, and a version, which is
 * compared with the installed version code. The Handler carries two delayed actions: a retry 3
 * seconds after a failed request, and the move to main. The constant Reload_Regist_Device serves
 * as both the request flag and the retry message code.
 */
package com.dranelor.tvgo.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.R;
import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.bean.UserInfo;
import com.dranelor.tvgo.bean.VersionBean;
import com.dranelor.tvgo.constants.NetURL;
import com.dranelor.tvgo.task.TaskGetNetWork;
import com.dranelor.tvgo.task.TaskSendErr;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskUtil;
import com.bramezo.sdk.util.DeviceUtil;
import com.bramezo.sdk.util.FileUtils;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;

public class ActLoading extends BaseActivity implements DataCallback {

    ImageView ivSplashBg;

    private static final int Reload_Regist_Device = 1;
    private static final int Start_To_Main = 2;

    /**
     * Set only when the storage step passes, right after the first registration request is sent;
     * retries do not reset it, so the minimum splash time counts from the first attempt.
     */
    private long start_time;    //启动时间(毫秒)

    private String channelName;

    /**
     * Messages are dropped once the activity is finishing, so a pending retry or move to main does
     * nothing after the activity has been left.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (isFinishing()) {
                return;
            }

            switch (msg.what) {

                //请求失败后重新注册
                case Reload_Regist_Device:
                    registDevice();
                    break;

                //跳转首页
                case Start_To_Main:
                    startActivity(new Intent(mContext, ActMain.class));
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskUtil.submitTask(new TaskGetNetWork());

        setContentView(R.layout.act_loading);
        ButterKnife.bind(this);
        initViews();

    }

    @Override
    protected void initViews() {
        MDMUtils.initScreenSize(this);

        //获取渠道名
        channelName = MDMUtils.getMetaData(this, "channel");
        if(channelName.equals("999999")){
            ivSplashBg.setImageResource(R.mipmap.ic_splash_bg);
        }else {
            ivSplashBg.setImageResource(R.mipmap.ic_splash_bg);
        }


        //读取手机状态权限申请
        readPhoneStateWithCheck();
    }

    @Override
    public void readPhoneState() {
        //读写手机存储申请
        writeExtenalStorageWithCheck();
    }

    @Override
    public void deniedReadPhoneState() {
        finish();
    }

    @Override
    public void writeExtenalStorage() {
        //注册设备
        registDevice();
        start_time = System.currentTimeMillis();
    }

    @Override
    public void deniedWriteExtenalStorage() {
        finish();
    }

    /**
     * 注册设备
     */
    private void registDevice() {

        // Skips the call while the loader still holds the previous request, so a retry cannot
        // stack a second registration on top of one in flight.
        if (DataLoader.getInstance().isHasTask(requestID)) {
            return;
        }

        RequestBuilder builder = RequestBuilder.create(NetURL.URL_USER_AUTH);
        builder.addParam("mac", DeviceUtil.getMacAddress(mContext))
                .addParam("imei", DeviceUtil.getIMEI(mContext))
                .addParam("imsi", DeviceUtil.getIMSI(mContext))
                .addParam("brand", android.os.Build.BRAND)
                .addParam("model", android.os.Build.MODEL)
                .addParam("osVersion", android.os.Build.VERSION.RELEASE)
                .addParam("appVersion", MDMUtils.getVersion(mContext, mContext.getPackageName()))
                .addParam("name", android.os.Build.BRAND + "(" + channelName + ")")
                .addParam("type", "0")
                .addParam("operatorCode",channelName);

        ResponseData rd = builder.build();
        // The flag lets notifyMessage and notifyError pick out this request's result.
        rd.flag = Reload_Regist_Device;
        requestID = DataLoader.getInstance().loadData(this, rd);

        showProgressDialog(null);
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {

        if (request.flag == Reload_Regist_Device) {
            removeProgressDialog();

            // If parsing yields null, no navigation is scheduled and the splash stays open.
            VersionBean bean = JSONObject.parseObject(response.data.toString(), VersionBean.class);
            if (bean != null) {
                //保存个人数据
                UserInfo userInfo = new UserInfo();
                userInfo.uuid = bean.uuid;

                SessionContext.setUserInfo(userInfo);

                int version_code = MDMUtils.getVersionCode(mContext, mContext.getPackageName());

                // For example, with an installed versionCode of 11 and a server version of "12",
                // the update screen opens; an empty version always goes to main.
                if (!TextUtils.isEmpty(bean.version) && version_code < Integer.valueOf(bean.version)) {
                    Intent intent = new Intent(mContext, ActUpdate.class);
                    intent.putExtra("version", JSON.toJSONString(bean));

                    // Drops any queued move to main so the main screen cannot open after the
                    // update screen.
                    handler.removeMessages(Start_To_Main);
                    startActivity(intent);
                    finish();
                } else {

                    //清理已下载的升级文件
                    FileUtils.clearFileWithPath(MDMUtils.getExternalFilesDir("updates"));

                    // 至少停留 3 秒后进入首页
                    long splashTime = 3 * 1000;
                    // For example, a response 1200 ms after start_time waits 1800 ms; one 4000 ms
                    // after gives -1000, which is clamped to 0 below.
                    long time = splashTime + start_time - System.currentTimeMillis();
                    if (time < 0) {
                        time = 0;
                    }
                    handler.sendEmptyMessageDelayed(Start_To_Main, time);
                }
            }

            // Runs after every successful registration response, including one whose bean parsed
            // to null.
            TaskUtil.submitTask(new TaskSendErr());
        }

    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {

        if (request.flag == Reload_Regist_Device) {

            // Retries indefinitely, every 3 seconds, until a response succeeds or the activity
            // finishes.
            handler.sendEmptyMessageDelayed(Reload_Regist_Device, 3 * 1000);
        }
    }

}
