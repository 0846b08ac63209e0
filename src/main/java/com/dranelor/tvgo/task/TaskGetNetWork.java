/*
 * Looks up the device's network carrier from an IP location service and stores it as a
 * Live.Network code under NET_WORK_TYPE, where Live.getWeight reads it to rank streams. execute
 * sends a GET through DataLoader with this task as callback; notifyMessage decodes the reply,
 * reads its address field and matches carrier names in it. Errors are ignored, leaving any earlier
 * stored value in place.
 */
package com.dranelor.tvgo.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.bean.Live;
import com.dranelor.tvgo.constants.Const;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.executor.TaskBasic;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;

public class TaskGetNetWork extends TaskBasic<Void> implements DataCallback {

    @Override
    public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
        // execute turns isAnalyze off, and this code expects the body as raw bytes, decoded here
        // as UTF-8 text.
        String result = new String((byte[]) response.data, "UTF-8");
        LogUtil.d(TAG, "Location:" + result);

        if (!TextUtils.isEmpty(result)) {
            JSONObject json = JSON.parseObject(result);
            String address = json.getString("address");
            if (!TextUtils.isEmpty(address)) {
                // Checks run in order CMNET, CHINANET, UNICOM and the first match wins; an address
                // naming none of them stores the Other default, replacing any earlier carrier.
                int network = Const.Default_Network_Type;
                if (address.contains("CMNET")) {//移动网络
                    network = Live.Network.CMNET;
                } else if (address.contains("CHINANET")) {//电信
                    network = Live.Network.CHINANET;
                } else if (address.contains("UNICOM")) {//联通
                    network = Live.Network.UNICOM;
                }

                SharedPreferenceUtil.getInstance().setInt(Const.NET_WORK_TYPE, network);
                LogUtil.d(TAG, "address:" + address);
            }
        }
    }

    @Override
    public Void execute() {
        ResponseData request = new ResponseData();
        request.path = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK";
        request.type = InfoType.GET_REQUEST.toString();
        request.isAnalyze = false;
        DataLoader.getInstance().loadData(this, request);
        return null;
    }

    @Override
    public void preExecute(ResponseData request) {

    }

    @Override
    public void notifyError(ResponseData request, ResponseData response, Exception e) {

    }
}
