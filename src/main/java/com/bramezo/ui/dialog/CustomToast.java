package com.bramezo.ui.dialog;

import android.widget.Toast;

import com.bramezo.sdk.app.AppContext;

/**
 * 使用Application Context显示的Toast，页面关闭后也不会泄漏Activity
 */
public class CustomToast {

    /**
     * @param message  信息
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void show(String message, int duration) {
        Toast.makeText(AppContext.getContext(), message, duration).show();
    }
}
