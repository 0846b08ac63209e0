/*
 * Keeps one text file, logs.txt in the app's private files directory, which can be appended to,
 * read back whole and deleted; CrashCollector appends crash traces to it. Each method rebuilds the
 * File from the Context, so an instance holds no open stream between calls.
 */
package com.dranelor.tvgo.utils;

import android.content.Context;

import com.bramezo.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogsFile {
    private final String TAG = getClass().getSimpleName();
    private final Context context;
    private final String fileName = "logs.txt";

    public LogsFile(Context context) {
        this.context = context;
    }

    /**
     * Appends the text as UTF-8 with no separator, so entries run together unless the text ends in
     * a newline; a missing file is created first, and if that fails nothing is written.
     */
    public void writeLogs(String txt) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            if (!file.createNewFile()) {
                LogUtil.e(TAG, "create log file fail!");
                return;
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write(txt.getBytes("UTF-8"));
        }
    }

    /**
     * Returns the whole file with every line ended by a newline, or null when the file is missing
     * or empty; a read error is logged and whatever was read before it is returned.
     */
    public String readLogs() {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        try (FileInputStream fis = new FileInputStream(file)) {
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        String txt = stringBuilder.toString();
        if (txt.length() == 0) {
            txt = null;
        }

        return txt;
    }

    public void deleteLogs() {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            if (!file.delete()) {
                LogUtil.e(TAG, "delete log file fail!");
            }
        }
    }
}
