package com.bramezo.sdk.net.bean;

import java.util.Map;

/**
 * 请求与返回共用的数据对象。请求时描述路径、方式、头和参数；返回时由 fastjson 解析出 status、message、data。
 */
public class ResponseData implements Cloneable {
    /** 返回状态，0 为成功 */
    public int status;
    public String message;
    /** 返回时为解析后的 JSON（不解析时为原始字节）；请求时为参数（JSONObject） */
    public Object data;
    public Map<String, Object> header;
    public String path;
    /** InfoType 的名称 */
    public String type;
    /** 调用者自用的标记，原样带回 */
    public int flag;
    /** 是否把返回解析为 JSON */
    public boolean isAnalyze = true;
    /** POST 时以表单提交 */
    public boolean isForm;
    /** 失败后的重试次数 */
    public int retry;
    /** 超时（毫秒），0 为不限 */
    public long maxWait;
    /** 最早回调的延时（毫秒） */
    public long lazyDelay;

    /**
     * 浅拷贝：header 与 data 仍是同一对象。
     */
    @Override
    public ResponseData clone() {
        try {
            return (ResponseData) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
