/*
 * Runs asynchronous requests described by a ResponseData, reading from the network, from an LRU
 * disk cache under the "dataCache" folder, or both, as chosen by DataLoadType. loadData wraps each
 * request in a RequestTask, tags it and enqueues it on a shared DispatcherClient; the returned tag
 * later serves clearRequest and isHasTask. A task's execute runs preExecute, doInBackground and
 * postExecute in that order, and every DataCallback call is posted to the main-thread handler.
 * Fetched replies that pass parseData's checks are written back to the disk cache when the load
 * type uses it, so later cache-first loads can reuse them.
 */
package com.bramezo.sdk.net.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.algo.MD5Tool;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.constants.MDMConst;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.cache.disc.impl.ext.LruDiskCache;
import com.bramezo.sdk.net.executor.DispatcherClient;
import com.bramezo.sdk.net.executor.TaskBasic;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.GUIDGenerator;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.NetworkUtil;
import com.bramezo.sdk.util.StreamUtil;
import com.bramezo.sdk.util.StringUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class DataLoader {

	private final static String TAG = "DataLoader";
	private static DataLoader mInstance;
	private final DispatcherClient mDispatcherClient = new DispatcherClient();
	/**
	 * Bound to the main looper, so every DataCallback method runs on the UI thread, apart from
	 * wherever the dispatcher runs the fetching itself.
	 */
	private final Handler mDataHandler =  new Handler(Looper.getMainLooper());
	/**
	 * Capped at 20 * 1024 * 1024 bytes (20 MiB); its keys are the mCacheUrl strings built by
	 * RequestTask.
	 */
	private final LruDiskCache mDiskCache = //sd卡缓存
			new LruDiskCache(new File(MDMUtils.getFolderDir("dataCache")), 20 * 1024 * 1024);

	/**
	 * Lazily creates the single shared instance; the second null check inside the lock keeps two
	 * racing threads from each building one.
	 */
	public static DataLoader getInstance() {
		if (mInstance == null) {
			synchronized (DataLoader.class) {
				if (mInstance == null) {
					mInstance = new DataLoader();
				}
			}
		}
		return mInstance;
	}

	private DataLoader() {
	}



	public String loadData(DataCallback dataCallback, ResponseData request) {
		return loadData(dataCallback, request, null, DataLoadType.FROM_NET);
	}

	public String loadData(DataCallback dataCallback, ResponseData request, String tag) {
		return loadData(dataCallback, request, tag, DataLoadType.FROM_NET);
	}

	public String loadData(DataCallback dataCallback, ResponseData request, DataLoadType type) {
		return loadData(dataCallback, request, null, type);
	}

	public String loadData(DataCallback dataCallback, ResponseData request, String tag, DataLoadType type) {
		// A blank tag becomes the callback's class name, a colon and a fresh GUID, e.g.
		// "com.app.HomeFragment:<guid>"; clearRequest(DataCallback) builds the same class-name
		// prefix.
		if (tag == null || tag.trim().equals("")) {
			tag = (dataCallback != null ? dataCallback.getClass().getName() : "") + ":"
				+ GUIDGenerator.generate();
		}
		RequestTask task = new RequestTask(dataCallback, request, type);
		task.setTag(tag);
		mDispatcherClient.newCall(task).enqueue();
		return tag;
	}

	/**
	 * Returns the whole cached file for the key, or null on a miss, a missing file or any read
	 * error, which callers treat the same as no cache.
	 */
	public byte[] getCacheData(String cacheUrl) {
		byte[] data = null;
		try {
			File file = mDiskCache.get(cacheUrl);
			if (file != null && file.exists()) {
				data = StreamUtil.convertToBytes(file);
			}
		} catch (Exception e) {
		}
		return data;
	}

	public void clearRequests() {
		this.mDispatcherClient.getDispatcher().clear();
	}

	public boolean isHasTask(String tag) {
		return this.mDispatcherClient.getDispatcher().isHas(tag);
	}

	/**
	 * A DataCallback argument is turned into the "ClassName:" string that loadData puts in front
	 * of generated tags, and that string is handed to the dispatcher's cancel; any other object is
	 * passed as it is.
	 */
	public synchronized void clearRequest(Object tag) {
		if(tag instanceof DataCallback){
			String callbackStr="";
			if (tag != null)
				callbackStr = tag.getClass().getName() + ":";
			this.mDispatcherClient.getDispatcher().cancel(callbackStr);
		}else{
			this.mDispatcherClient.getDispatcher().cancel(tag);
		}
	}

	/**
	 * Handles one request from start to end: builds the cache key at construction, fetches in
	 * doInBackground and delivers once, or twice in FROM_CACHE_LAZY_NET.
	 */
	private class RequestTask extends TaskBasic<Void> {
		public DataLoadType mDataLoadType;
		/**
		 * Retries made so far by getDataFromNet; it is never reset, so request.retry bounds
		 * retries over the whole task.
		 */
		public int count;
		public HttpHelper mHttpHelper;
		private byte[] data = null;
		private DataCallback callback;
		private ResponseData request;
		private ResponseData response;
		private String cacheMd5;
		private String netMd5;
		private boolean isCached;
		private boolean havePost;//是否进行过回调
		/**
		 * Three states: null until execute's finally block, false as that final postExecute is
		 * entered, true once it has passed the guard; the maxWait timeout and any repeated final
		 * delivery both stop on true.
		 */
		private Boolean normalPost;//是否需要进行正常的回调
		private String mCacheUrl;
		private long endTime;
		private Exception mException;
		public RequestTask(DataCallback callback, ResponseData request, DataLoadType type) {
			this.callback = callback;
			this.request = request;
			this.mDataLoadType = type;
			this.mHttpHelper = new HttpHelper();
			// Without a lazyDelay endTime stays 0, so the wait loops in doInBackground fall
			// through at once; the delay counts from construction, i.e. from loadData, not from
			// when the task starts running.
			if(request.lazyDelay>0) this.endTime= SystemClock.elapsedRealtime()+request.lazyDelay;

			// FROM_NET never touches the cache, so it gets no key and isCached stays false, which
			// also keeps parseData from saving.
			if (type == DataLoadType.FROM_NET) return;
			ResponseData requestCopy = request.clone();
			if (requestCopy == null)
				return;
			isCached = true;

			// Timestamp and sign change on every call, so they are stripped from the copy before
			// hashing; otherwise identical requests would never share a cache entry. A HashMap
			// header is copied first so the removal acts on the copy.
			if (requestCopy.header != null) {
				if (requestCopy.header instanceof HashMap) {
					requestCopy.header = (HashMap) ((HashMap) requestCopy.header).clone();
				}
				requestCopy.header.remove("timestamp");
				requestCopy.header.remove("sign");
			}
			if (requestCopy.data instanceof JSONObject) {
				requestCopy.data = ((JSONObject) requestCopy.data).clone();
				JSONObject jsonObject = (JSONObject) requestCopy.data;
				jsonObject.remove("timestamp");
				jsonObject.remove("sign");
			}
			// Key example: path "/user/info" gives "/user/info#" followed by the MD5 of the copy's
			// JSON text.
			mCacheUrl = request.path + "#" + MD5Tool.getMD5(JSON.toJSONString(requestCopy));
			LogUtil.d("缓存ID",mCacheUrl);
		}

		@Override
		public Void execute() {
			// Unless the task is cancelled, the finally block still reaches postExecute, so an
			// exception kept in mException reaches the callback through notifyError.
			try {
				preExecute();
				this.doInBackground();
			} catch (Exception e) {
				e.printStackTrace();
				mException=e;
			} finally {
				// Moving the guard from null to false marks this as the final delivery, which
				// postExecute then flips to true.
				this.normalPost=false;
				postExecute();
			}


			return null;
		}

		private void preExecute() {
			if (isCanceled()) return;
			if (LogUtil.isDebug()) {
				String requestUrl = request.path;
				if (request.data instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) request.data;
					Set<String> keySet = jsonObject.keySet();
					StringBuffer stringBuffer = new StringBuffer();
					// Example: path "/a" with data {"id":7} is logged as "/a?id=7&".
					for (String key : keySet) {
						stringBuffer.append(key).append("=").append(jsonObject.getString(key)).append("&");
					}

					if (requestUrl != null && stringBuffer.toString().length() > 0) {
						if (requestUrl.contains("?")) {
							if (requestUrl.endsWith("&")) {
								requestUrl += stringBuffer.toString();
							} else {
								requestUrl += ("&" + stringBuffer.toString());
							}
						} else {
							requestUrl += ("?" + stringBuffer.toString());
						}
					}
				}

				// the token value itself is masked in the log
				if (request.header != null && request.header.get("Authorization") != null) {
					if (requestUrl.contains("?")) {
						if (requestUrl.endsWith("&")) {
							requestUrl += "accessToken=***";
						} else {
							requestUrl += "&accessToken=***";
						}
					} else {
						requestUrl += "?accessToken=***";
					}
				}
				LogUtil.d(TAG, "requestPath:" + requestUrl);
			}
			mDataHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						if (callback != null) {
							callback.preExecute(request);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		private void doInBackground() throws Exception {
			if (isCanceled()) return;
			// Fires only if no final delivery has happened after maxWait milliseconds: it cancels
			// this task's tag and reports a TimeoutException, with response possibly still null.
			if(request.maxWait>0){
				mDataHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isCanceled()) return;
						if(normalPost!=null&&normalPost) return;//正常拿到返回就不处理啦
						try {
							clearRequest(tag());
							if(callback!=null) {
								callback.notifyError(request, response, new TimeoutException("网络情况不好，请重试"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, request.maxWait);
			}




			if (mDataLoadType == DataLoadType.FROM_NET_CACHE) {
				data = getDataFromNet();
				if (data == null) {
					data = getCacheData(mCacheUrl);
				}
			} else if (mDataLoadType == DataLoadType.FROM_CACHE_NET) {
				data = getCacheData(mCacheUrl);
				if (data == null) {
					data = getDataFromNet();
				}
			} else if(mDataLoadType == DataLoadType.FROM_CACHE_LAZY_NET){
				// Cached bytes are delivered first, immediately or after lazyDelay. Then the
				// network is read. cacheMd5 and netMd5 let the second delivery be skipped when
				// both payloads hash the same.
				data = getCacheData(mCacheUrl);
				cacheMd5=null;
				if(data!=null) cacheMd5=MD5Tool.getMD5(data);

				// On a cache hit, waits until endTime and delivers the cached copy while
				// normalPost is still null, so the later final delivery is not blocked by the
				// guard.
				if(data!=null){
					while(endTime>SystemClock.elapsedRealtime()){
						Thread.sleep(100);
					}
					postExecute();
				}
				// A null network result leaves netMd5 null, so the hashes cannot match and the
				// final delivery runs; parseData then keeps the response parsed from the cache.
				data = getDataFromNet();
				netMd5=null;
				if(data!=null)netMd5=MD5Tool.getMD5(data);
			} else if (mDataLoadType == DataLoadType.FROM_NET) {
				this.data = getDataFromNet();
			} else if (mDataLoadType == DataLoadType.FROM_CACHE) {
				data = getCacheData(mCacheUrl);
			}

			//延时请求
			while(endTime>SystemClock.elapsedRealtime()){
				Thread.sleep(100);
			}

			// Only a complete miss while offline becomes an exception; a miss with the network up
			// ends with data null, and the callback gets notifyError with no exception.
			if (this.data == null && !NetworkUtil.isNetworkAvailable()) {
				throw new ConnectException("网络连接失败，请检查网络");
			}
		}


		/**
		 * With isAnalyze, the UTF-8 JSON is cached only when status is 0 (success). In raw mode any
		 * non-null bytes are cached. A parse failure is printed and leaves response unchanged.
		 */
		private void parseData() {
			String response = null;
			try {
				if (this.data != null) {
					if(request.isAnalyze) {
						response = new String(this.data,"UTF-8");
						if (LogUtil.isDebug() && request.path != null) {
							LogUtil.d(TAG, "rec:path:" + request.path + "response:" + response);
						}
						if (StringUtil.isNotEmpty(response)) {
							this.response = JSON.parseObject(response, ResponseData.class);
						}
						if (this.response != null && this.response.status==0&& MDMUtils.isSDCardEnable() && isCached) {
						mDiskCache.save(mCacheUrl, data, null);
					    }
					}else{
						this.response=new ResponseData();
						this.response.data=this.data;
						if ( MDMUtils.isSDCardEnable() && isCached) {
							mDiskCache.save(mCacheUrl, data, null);
						}
					}
					
					
				}
				// Replies with status 1000 or 1002 lose their message before delivery; in analyze
				// mode the broadcast below still fires for them.
				if (this.response != null) {
					if (this.response.status == 1000 || this.response.status == 1002) {
						this.response.message = null;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * Lazy mode reaches here twice. Example: cache and network return the same bytes; the
		 * first call delivers, the second finds equal MD5s and returns before parsing, so the
		 * callback hears once.
		 */
		private void postExecute() {
			if (isCanceled()) return;
			if(normalPost!=null){
				if(normalPost){
					return;
				}else{
					normalPost=true;
				}
			}
			
			if(!havePost){
				this.havePost=true;
			}else{
				if(StringUtil.isNotEmpty(cacheMd5)&&StringUtil.isNotEmpty(netMd5)
						&&cacheMd5.equals(netMd5)) return;
			}
			parseData();
			
			// In analyze mode any non-zero status is also broadcast as DATA_ERROR_STATUS with URL
			// and STATUS extras, carrying the app's package name as category.
			if(response!=null&&response.status!=0&& request.isAnalyze){
				Intent intent = new Intent(MDMConst.DATA_ERROR_STATUS);
				intent.putExtra("URL", request.path);
				intent.putExtra("STATUS", response.status);
				intent.addCategory(AppContext.mMainContext.getPackageName());
				AppContext.mMainContext.sendBroadcast(intent);
				LogUtil.e("send Error Broadcast", JSON.toJSONString(response));
			}

			mDataHandler.post(new Runnable() {
				// The reply as it is now: a later delivery (lazy mode) replaces the task's field
				// before this runs.
				private final ResponseData response = RequestTask.this.response;

				// Captured response, not the live field, so each delivery reports the reply parsed
				// for it.
				@Override
				public void run() {
					try {
						if (callback != null) {
							if (request.isAnalyze) {//如果需要解析
								// Analyze mode counts only status 0 as success; raw mode needs
								// non-null bytes.
								if (response != null && response.status == 0) {
									callback.notifyMessage(request, response);
								} else {
									callback.notifyError(request, response,mException);
								}
							} else {
								if (response != null && response.data != null) {
									callback.notifyMessage(request, response);
								} else {
									callback.notifyError(request, response,mException);
								}
							}
						}
					} catch (Exception e) {
						// When the callback's notifyMessage throws, the cached entry is dropped so
						// the same data is not served again, and notifyError follows with data
						// cleared; with a null response nothing more is sent.
						e.printStackTrace();
						if (MDMUtils.isSDCardEnable() && isCached) {
							mDiskCache.remove(mCacheUrl);
						}
						try {
							if (callback != null) {
								if (request.isAnalyze) {
									if (response != null) {
										response.data = null;
										callback.notifyError(request, response,mException);
									}
								} else {
									if (response != null) {
										response.data = null;
										callback.notifyError(request, response,mException);
									}
								}
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			});
		}

		/**
		 * Tries only while the network is up; a null result is retried recursively until count
		 * reaches request.retry, e.g. retry 2 gives at most three attempts. An exception from the
		 * helper ends the attempts and yields null without a retry.
		 */
		private byte[] getDataFromNet() {
			try {
				byte[] data = null;
				if (NetworkUtil.isNetworkAvailable()) {
					data = this.mHttpHelper.executeHttpRequest(request.path, request.type, request.header, request.data,request.isForm);
					if (data == null) {
						if (request.retry > this.count) {
							this.count++;
							data = getDataFromNet();
						}
					}
				}
				return data;
			} catch (Exception e) {
				return null;
			}
		}


		@Override
		public void cancel() {
			super.cancel();
			this.mHttpHelper.disconnect();
		}
	}

}
