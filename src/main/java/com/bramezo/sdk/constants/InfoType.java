package com.bramezo.sdk.constants;

/**
 * 请求类型：toString() 随 ResponseData.type 传给 HttpHelper，由它选用 GET 或 POST。
 */
public enum InfoType {
	GET_REQUEST, POST_REQUEST
}
