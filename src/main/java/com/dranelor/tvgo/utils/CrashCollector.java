/*
 * Installs itself as the process-wide handler for uncaught exceptions. Each crash's stack traces
 * are appended to the log file through LogsFile and written to the log output. The crash then goes
 * to whatever handler was installed before, and the process ends. init must run with a Context
 * before any crash, so the file can be found and the earlier handler is kept for chaining.
 */
package com.dranelor.tvgo.utils;

import android.content.Context;

import com.bramezo.sdk.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashCollector implements Thread.UncaughtExceptionHandler {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashCollector crashCollector;

    public static CrashCollector getInstance() {
        if (crashCollector == null) {
            crashCollector = new CrashCollector();
        }
        return crashCollector;
    }

    private CrashCollector() {

    }

    public void init(Context context) {
        this.context = context;
        // The earlier handler is read before this one is installed; the other way round,
        // defaultHandler would point back at this object and uncaughtException would call itself
        // without end.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //处理异常
        handleException(ex);
        //如果系统提供了默认的异常处理器，则先交给系统处理，然后结束程序
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
        // Runs after the earlier handler returns, or straight away when none was installed.
        System.exit(0);
    }

    private void handleException(Throwable ex) {
        //保存错误信息到文件中
        saveCrashInfoToFile(ex);

    }

    private void saveCrashInfoToFile(Throwable ex) {
        if (ex == null) {
            return;
        }
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // The top-level trace goes first, then each cause's own trace is printed in turn, so a
        // nested cause can appear more than once.
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        try {
            // The text is taken before the writers are closed; file or log failures are caught
            // here so the earlier handler still runs.
            String error = writer.toString();
            pw.close();
            writer.close();
            LogsFile logsFile = new LogsFile(context);
            logsFile.writeLogs(error);
            LogUtil.e(TAG, error);

        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }
}
