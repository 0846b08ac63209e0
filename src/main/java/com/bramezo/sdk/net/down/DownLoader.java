/*
 * Downloads a URL to a local file in the background and can resume from partial data kept at the
 * local path with "tmp" appended. downData wraps each request in a RequestTask tagged with an id
 * and enqueues it on one shared DispatcherClient, so tasks share its concurrency limit and can be
 * looked up or cancelled by id. A running task checks the network and storage and reuses a
 * finished file if one exists. Otherwise it asks for the missing bytes with a Range header and
 * restarts from zero when the server's Last-Modified or Content-Range does not confirm the resume,
 * then streams into the temp file. Results go through the optional DownCallback on the main
 * thread: status 0 on start, 1 for progress and completion, 2 on failure.
 */
package com.bramezo.sdk.net.down;

import android.os.Handler;
import android.os.Looper;

import com.bramezo.sdk.algo.MD5Tool;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.executor.DispatcherClient;
import com.bramezo.sdk.net.executor.TaskBasic;
import com.bramezo.sdk.net.http.HttpHelper;
import com.bramezo.sdk.util.GUIDGenerator;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.NetworkUtil;
import com.bramezo.sdk.util.SharedPreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class DownLoader {
    private final static String TAG = DownLoader.class.getName();
    //读取buffer大小
    public final static int NET_BUFFER_SIZE = 512;
    /**
     * Bound to the main looper, so every DownCallback.down call runs on the UI thread, whichever
     * worker thread posted it.
     */
    private final Handler mDownHandler;
    /**
     * One dispatcher for all downloads of the singleton, so limits, isHasTask and cancellation see
     * every task.
     */
    private final DispatcherClient mDispatcherClient;
    private static DownLoader mInstance = null;

    private DownLoader() {
        mDispatcherClient = new DispatcherClient();
        mDownHandler = new Handler(Looper.getMainLooper());
    }

    public static DownLoader getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (mInstance == null) {
            synchronized (DownLoader.class) {
                if (mInstance == null) {
                    mInstance = new DownLoader();
                }
            }
        }
        return mInstance;
    }

    /**
     * 下载任务
     * @param url   下载的url地址
     * @param local 保存到本地的路径
     * @return 任务id
     */
    public String downData(String url, String local) {
        return downData(null, url, local, null);
    }

    public String downData(String url, String local, String id) {
        return downData(null, url, local, id);
    }

    public String downData(DownCallback downCallback, String url, String local, String id) {
        // A blank id becomes the callback's class name, ":" and a generated id, so
        // clearRequest(callback) can later cancel every task of that callback class by prefix;
        // without a callback the id starts with ":" and only exact matches can find it.
        if (id == null || id.trim().equals("")) {
            id = (downCallback != null ? (downCallback.getClass().getName()) : "") + ":" + GUIDGenerator.generate();
        }
        RequestTask requestTask = new RequestTask(downCallback, url, local);
        requestTask.setTag(id);
        // enqueue returns at once; the id is handed back before the task has run.
        mDispatcherClient.newCall(requestTask).enqueue();
        return id;
    }

    public void clearRequests() {
        mDispatcherClient.getDispatcher().clear();
    }

    public boolean isHasTask(String id){
        // Exact id match only; a "ClassName:" prefix finds nothing here.
        return mDispatcherClient.getDispatcher().isHas(id);
    }

    /**
     * 根据id取消请求， 如果需要取消该对象下面所有的请求，通过 ClassName:xxx来取消
     * @param id 请求id
     */
    public synchronized void clearRequest(Object id) {
        // A DownCallback is turned into "ClassName:", which Dispatcher.equalPrefix matches against
        // every tag starting with it, but only when the class name starts with "com"; any other
        // object is matched by equality.
        if (id instanceof DownCallback) {
            id = (id != null ? (id.getClass().getName()) : "") + ":";
            mDispatcherClient.getDispatcher().cancel(id);
        } else {
            mDispatcherClient.getDispatcher().cancel(id);
        }
    }

    /**
     * Each task owns its HttpHelper, so cancel disconnects only this task's connection.
     */
    private class RequestTask extends TaskBasic<Void> {
        public DownCallback downCallback;
        public String url, local;
        public HttpHelper mHttpHelper;

        public RequestTask(DownCallback downCallback, String url, String local) {
            this.downCallback = downCallback;
            this.url = url;
            this.local = local;
            this.mHttpHelper = new HttpHelper();
        }

        @Override
        public Void execute() {
            // The isCanceled checks stop a task that was cancelled before a step starts, and an
            // exception is turned into a status 2 callback only when the task was not cancelled,
            // so a cancel never reports failure.
            try {
                /**@预处理数据*/
                if (!isCanceled()) {
                    preExecute();
                }
                /**@执行请求数据*/
                if (!isCanceled()) {
                    doExecute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!isCanceled()) {
                    onNotifyError(e);
                }
            }
            return null;
        }

        private void preExecute() {
            if (downCallback != null)
                postStatus(url, local, tag().toString(), 0, 0, 0, 0);
        }

        private void doExecute() throws Exception {
            if (!NetworkUtil.isNetworkAvailable())
                throw new ConnectException("网络连接失败，请检查网络");
            if (!MDMUtils.isSDCardEnable())
                throw new RuntimeException("SD卡不存在");
            // Bytes already in the temp file; 0 means a fresh download without a Range header.
            long needDownLen = 0;
            File localFile = new File(local);
            // The final file exists only after a complete download, so it is reported at 100
            // percent with its own size and no request is made.
            if (localFile.exists()) {
                if (downCallback != null)
                    postStatus(url, local, tag().toString(), 1, 100,
                            localFile.length(), localFile.length());
                return;
            }
            // Partial data lives in local+"tmp" and is renamed to local only when complete.
            File file = new File(local + "tmp");
            if (file.exists())
                needDownLen = file.length();
            else {
                file.getParentFile().mkdirs();
            }
            // 已有部分下载的临时文件时，从断点处继续下载
            Map headParams = new HashMap();
            if (needDownLen > 0)
                headParams.put("Range", "bytes=" + needDownLen + "-");
            Response response = mHttpHelper.getResponse(url, InfoType.GET_REQUEST.toString(), headParams,
                    null, false);
            // A resume is kept only when the temp file had data and checkReDown accepts the
            // reply's headers; otherwise the temp file is emptied, the connection dropped and the
            // whole file requested again without Range.
            boolean needReDownLoad = (needDownLen > 0
                    && checkReDown(response, url));
            if (needReDownLoad) {
                file.delete();
                file.createNewFile();
                mHttpHelper.disconnect();
                needDownLen = 0;
                response = mHttpHelper.getResponse(url, InfoType.GET_REQUEST.toString(),
                        null, null, false);
            }
            // Order matters: checkReDown above compared against the value saved by the previous
            // attempt, and this overwrites it with the current reply's header for the next resume
            // to compare with.
            String lastModified = response.header("Last-Modified");
            SharedPreferenceUtil.getInstance().setString(MD5Tool.getMD5(url) + "_Last-Modified", lastModified);
            try {
                // Throwing inside the try lets finally still close the response before execute
                // reports status 2.
                if (!response.isSuccessful()) {
                    throw new RuntimeException("下载失败");
                }
                getDataFromServer(response, file, localFile, needDownLen);
            } finally {
                response.close();
            }
        }

        private void onNotifyError(Exception e) {
            if (downCallback != null)
                postStatus(url, local, tag().toString(), 2, 0, 0, 0);
        }

        /**
         * 将结果传递到UI主线程
         *
         * @param url        请求的url
         * @param local      保存到本地的路径
         * @param id         请求的id
         * @param status     回调返回的状态
         *                   <p>{@hide 0 -- 开始请求, 1 -- 正在请求， 2 -- 请求失败}</p>
         * @param process    请求的进度
         * @param currentLen 当前已经请求到的数据长度
         * @param totalLen   请求数据的总长度
         */
        private void postStatus(final String url, final String local,
                                final String id, final int status, final int process,
                                final long currentLen, final long totalLen) {
            mDownHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (downCallback != null)
                            downCallback.down(url, local, id, status, process,
                                    currentLen, totalLen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns true, meaning start over, when Last-Modified is missing or differs from the
         * saved value, or when Content-Range is missing or lacks "bytes". With matching dates and
         * a "bytes ..." range it returns false and the download resumes; any exception also yields
         * true.
         */
        private boolean checkReDown(Response response, String url) {
            try {
                String lastModified = response.header("Last-Modified");
                String range = response.header("Content-Range");
                String localLastModified = SharedPreferenceUtil.getInstance().getString(MD5Tool.getMD5(url) + "_Last-Modified",
                        "");
                // 需要执行重新下载
                return lastModified == null || !lastModified.equals(localLastModified)
                        || range == null || !range.contains("bytes");
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        /**
         * 从服务器读取数据
         *
         * @return 是否读取成功
         */
        private boolean getDataFromServer(Response response, File readFile,
                                          File writeFile, long currentReadLen)
                throws Exception {
            if (!isCanceled()) {
                // Opened in "rw" mode so existing bytes stay and writes land after the seek
                // position.
                RandomAccessFile downloadTempFile = new RandomAccessFile(readFile, "rw");
                InputStream inputStream = response.body().byteStream();
                try {
                    // On a resume this is only the remaining byte count the server sends.
                    long contentLength = response.body().contentLength();
                    // A reply without a length (-1) is read to the end of its stream.
                    boolean lengthKnown = contentLength >= 0;
                    if (currentReadLen > 0) {
                        // 断点续传
                        LogUtil.d(TAG, "断点续传位置：" + currentReadLen);
                        downloadTempFile.seek(currentReadLen);
                        // Adds the kept bytes to get the whole-file size: 5000 kept plus 15000
                        // sent gives 20000, and the starting progress is 5000*100/20000 = 25.
                        contentLength += currentReadLen;
                    } else
                        downloadTempFile.seek(0);
                    long currPro = lengthKnown ? currentReadLen * 100 / contentLength : 0;
                    byte IO_BUF[] = new byte[NET_BUFFER_SIZE];
                    do {
                        int len = inputStream.read(IO_BUF, 0, NET_BUFFER_SIZE);
                        // Stops at end of stream, once the known total is reached, or on cancel; a
                        // cancel leaves the temp file for a later resume.
                        if (len == -1 || (lengthKnown && currentReadLen >= contentLength) || isCanceled())
                            break;
                        downloadTempFile.write(IO_BUF, 0, len);
                        currentReadLen += len;
                        long newPro = lengthKnown ? currentReadLen * 100 / contentLength : currPro;
                        // Callbacks fire only when the integer percent rises, so a download posts
                        // at most about a hundred progress updates whatever its size; with no
                        // known length newPro stays at currPro and nothing is posted inside the
                        // loop.
                        if (newPro > currPro) {
                            // At 100 percent the temp file is moved to the final path, and the
                            // next pass breaks because currentReadLen has reached contentLength.
                            if (newPro == 100)
                                readFile.renameTo(writeFile);
                            currPro = newPro;
                            if (downCallback != null)
                                postStatus(url, local, tag().toString(), 1, (int) currPro,
                                        currentReadLen, contentLength);
                        }
                    } while (true);
                    // A cancelled download ends here without an error or a final callback.
                    if (!isCanceled()) {
                        // A stream that ends short of its length is a failure; one without a
                        // length is complete at its end.
                        if (lengthKnown && currentReadLen < contentLength)
                            throw new RuntimeException("下载失败");
                        // With no length, reaching the end of the stream counts as complete:
                        // rename and report 100 with the bytes read as the total.
                        if (!lengthKnown) {
                            readFile.renameTo(writeFile);
                            if (downCallback != null)
                                postStatus(url, local, tag().toString(), 1, 100,
                                        currentReadLen, currentReadLen);
                        }
                    }
                } finally {
                    inputStream.close();
                    downloadTempFile.close();
                }
                return true;
            } else
                return false;
        }

        /**
         * Disconnecting makes a blocked read fail, and because the flag is set first, execute then
         * skips the error callback.
         */
        @Override
        public void cancel() {
            super.cancel();
            mHttpHelper.disconnect();
        }
    }
}
