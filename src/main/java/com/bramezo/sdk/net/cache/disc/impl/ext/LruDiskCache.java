/*
 * Uses file modification times as the record of use. get touches a file, save writes a file and
 * then calls trim, and trim evicts the files touched longest ago until the folder fits within
 * mMaxBytes. Every public method is synchronized on the instance.
 */
package com.bramezo.sdk.net.cache.disc.impl.ext;

import com.bramezo.sdk.algo.MD5Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘缓存：每个 key 一个文件，文件名为 key 的 MD5。读取时刷新文件的修改时间，
 * 总大小超过 maxBytes 时先删最久未用的文件。
 */
public class LruDiskCache {
    private final File mFolder;
    private final long mMaxBytes;

    public LruDiskCache(File folder, long maxBytes) {
        mFolder = folder;
        mMaxBytes = maxBytes;
    }

    private File getFile(String key) {
        // Hashing gives a fixed-length hex name, so any key string maps to a valid file name.
        return new File(mFolder, MD5Tool.getMD5(key));
    }

    /**
     * @return 缓存文件，没有时返回 null
     */
    public synchronized File get(String key) {
        File file = getFile(key);
        if (!file.exists()) return null;
        // Touching the file on read marks it as recently used, so trim evicts it later.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * @param listener 未使用（DataLoader 传 null）
     */
    public synchronized void save(String key, byte[] data, Object listener) throws IOException {
        if (!mFolder.exists()) mFolder.mkdirs();
        // FileOutputStream truncates an existing file, so saving a key again replaces its data.
        FileOutputStream out = new FileOutputStream(getFile(key));
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // trim runs after the write, so the new file counts toward the total and is itself deleted
        // if it alone exceeds mMaxBytes.
        trim();
    }

    public synchronized boolean remove(String key) {
        return getFile(key).delete();
    }

    private void trim() {
        File[] files = mFolder.listFiles();
        // listFiles returns null when the folder is missing or unreadable.
        if (files == null) return;
        long total = 0;
        for (File file : files) total += file.length();
        if (total <= mMaxBytes) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > mMaxBytes; i++) {
            long length = files[i].length();
            // Only a successful delete lowers the running total. For example, with a limit of 100
            // and files of 60, 50 and 40 bytes, oldest first, deleting the 60-byte file leaves 90
            // and stops.
            if (files[i].delete()) total -= length;
        }
    }
}
