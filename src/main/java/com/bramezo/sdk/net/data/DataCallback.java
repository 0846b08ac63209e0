/*
 * Receives a request's progress from DataLoader on the main thread: preExecute first, then
 * notifyMessage or notifyError results.
 */
package com.bramezo.sdk.net.data;

import com.bramezo.sdk.net.bean.ResponseData;

public interface DataCallback {
	public void preExecute(ResponseData request);

	public void notifyMessage(ResponseData request, ResponseData response) throws Exception;

	public void notifyError(ResponseData request, ResponseData response, Exception e);
}
