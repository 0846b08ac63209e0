package com.bramezo.sdk.net.down;

/**
 * Status values passed to down(): 0 when the task starts, 1 for progress (100 means the file is
 * complete), 2 on failure.
 */
public interface DownCallback {
    /**
     * @param url       下载的url地址
     * @param local     保存到本地的路径
     * @param id        任务id标记
     * @param status    下载的状态
     * @param process   当前下载的进度
     * @param currSize  当前下载已经下载大小
     * @param totalSize 需要下载的总大小
     */
    void down(String url, String local, String id, int status, final
    int process, final long currSize, final long totalSize);
}
