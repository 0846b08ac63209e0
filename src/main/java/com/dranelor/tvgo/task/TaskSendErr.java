/*
 * Uploads the error log file: when no version code is stored or it differs from the installed one,
 * it only records the current version and deletes the logs, so logs from another version are
 * discarded. Otherwise it posts the log text with the user's uuid to the error endpoint and
 * deletes the file after a successful reply; a failed upload keeps it for the next run.
 */
package com.dranelor.tvgo.task;

import com.dranelor.tvgo.api.RequestBuilder;
import com.dranelor.tvgo.app.SessionContext;
import com.dranelor.tvgo.constants.Const;
import com.dranelor.tvgo.constants.NetURL;
import com.dranelor.tvgo.utils.LogsFile;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskBasic;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.SharedPreferenceUtil;

public class TaskSendErr extends TaskBasic<Void> implements DataCallback {
    @Override
    public Void execute() {
        int store_version = SharedPreferenceUtil.getInstance().getInt(Const.VERSION_CODE, 0);
        int version = MDMUtils.getVersionCode(AppContext.getContext(), AppContext.getContext().getPackageName());
        // Example: stored 5 and current 6 stores 6, deletes the logs and returns without
        // uploading.
        if (store_version == 0 || store_version != version) {
            SharedPreferenceUtil.getInstance().setInt(Const.VERSION_CODE, version);
            LogsFile lf = new LogsFile(AppContext.getContext());
            lf.deleteLogs();
            return null;
        }

        LogsFile lf = new LogsFile(AppContext.getContext());
        String content = lf.readLogs();
        // Nothing is sent when readLogs returns null.
        if (content == null) {
            return null;
        }
        RequestBuilder builder = RequestBuilder.create(NetURL.URL_Err_Upload);
        builder.addParam("uuid", SessionContext.getUserUuid());
        builder.addParam("content", content);

        ResponseData request = builder.build();
        DataLoader.getInstance().loadData(this, request);
        return null;
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        // Reached only on a successful reply, so the logs are deleted only after they were sent.
        LogsFile lf = new LogsFile(AppContext.getContext());
        lf.deleteLogs();
        LogUtil.d(TAG, "上传错误日志成功，并删除错误日志文件!");
    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {

    }
}
