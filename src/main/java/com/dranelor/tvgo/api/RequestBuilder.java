/*
 * Assembles a request description for the SDK's DataLoader: a header map and a JSON body filled
 * through chained add calls, then placed in a ResponseData by build. The constructor sets the
 * common headers, including the client id from SessionContext, so each built request carries them.
 * Body helpers cover plain values, merged JSON objects, paging fields, RSA-encrypted values and a
 * signature over the data field.
 */
package com.dranelor.tvgo.api;

import com.alibaba.fastjson.JSONObject;
import com.dranelor.tvgo.app.SessionContext;
import com.bramezo.sdk.algo.Coder;
import com.bramezo.sdk.algo.RSACoder;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.util.DeviceUtil;
import com.bramezo.sdk.util.MDMUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    private String path;
    private String type;
    private Map<String, Object> header = new HashMap<String, Object>();

    private JSONObject mJson = new JSONObject();

    /**
     * Sets the default headers: os, the app version read from the package, gzip content encoding
     * and the persisted ClientId; a later addHeader with the same key replaces them.
     */
    private RequestBuilder(String path, boolean isInit) {
        this.path = path;
        addHeader("os", "0");
        addHeader("av", MDMUtils.getVersion(AppContext.mMainContext, AppContext.mMainContext.getPackageName()));
        addHeader("Content-Encoding", "gzip");//数据压缩类型
        addHeader("ClientId", SessionContext.getClientId());
    }

    public static RequestBuilder create(String path, boolean isSingleModel) {
        return new RequestBuilder(path, isSingleModel);
    }

    public static RequestBuilder create(String path) {
        return new RequestBuilder(path, true);
    }

    private RequestBuilder addHeaderToken(String auth) {
        return addHeader("Authorization", auth);
    }

    public RequestBuilder addHeader(String key, Object value) {
        this.header.put(key, value);
        return this;
    }

    public RequestBuilder addParam(String key, Object value) {
        mJson.put(key, value);
        return this;
    }

    public RequestBuilder addParamsRSA(String key, String value) {
        try {
            // The value's bytes are RSA-encrypted and stored Base64-encoded; if encryption throws,
            // the key is left out of the body and the builder is still returned.
            byte[] bValue = RSACoder.encryptByPublicKey(value.getBytes(), "");
            mJson.put(key, Coder.encryptBASE64(bValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Copies every top-level entry into the body, overwriting keys already present; a null object
     * adds nothing.
     */
    public RequestBuilder addParams(JSONObject jsonObject) {
        if (jsonObject != null) {
            for (String k : jsonObject.keySet()) {
                mJson.put(k, jsonObject.get(k));
            }
        }
        return this;
    }

    /**
     * Uses a page size of 15, e.g. startIndex 30 gives startIndex=30 and pageSize=15.
     */
    public RequestBuilder addParamsPgae(int startIndex) {
        this.addParamsPgae(startIndex, 15);

        return this;
    }

    public RequestBuilder addParamsPgae(int startIndex, int pageSize) {
        mJson.put("startIndex", startIndex);
        mJson.put("pageSize", pageSize);

        return this;
    }


    /**
     * Signs the Base64-decoded bytes of the data parameter and stores the result as sign, so data
     * must be added first; without it the null lookup throws inside the try and no sign is added.
     */
    public RequestBuilder addSign() {
        try {
            String data = mJson.get("data").toString();
            byte rawData[] = Coder.decryptBASE64(data);
            String sign = RSACoder.sign(rawData, "");
            mJson.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public RequestBuilder addParamsIMEI() {
        String imei = MDMUtils.getIMEI(AppContext.mMainContext) + DeviceUtil.getWifiMac(AppContext.mMainContext);
        mJson.put("imei", imei);
        return this;
    }

    public ResponseData build() {
        return build(InfoType.POST_REQUEST);
    }


    /**
     * The result holds this builder's own header map and JSON object, not copies, so later add
     * calls also change requests already built; a null type falls back to POST.
     */
    public synchronized ResponseData build(InfoType type) {
        ResponseData data = new ResponseData();
        data.header = header;
        data.data = mJson;
        data.path = path;
        data.type = type != null ? type.toString() : InfoType.POST_REQUEST.toString();

        return data;
    }
}
