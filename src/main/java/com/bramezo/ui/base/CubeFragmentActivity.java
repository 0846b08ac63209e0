/*
 * A base FragmentActivity that asks subclasses for a container id and an exit warning. When a
 * warning is set and the fragment back stack is empty, the back key leaves only on a second press
 * within CLOSE_INTERVAL.
 */
package com.bramezo.ui.base;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bramezo.ui.dialog.CustomToast;

/**
 * FragmentActivity基类：按返回键退出前可给出提示
 */
public abstract class CubeFragmentActivity extends FragmentActivity {
    /**
     * 两次返回键的最大间隔(毫秒)
     */
    private static final long CLOSE_INTERVAL = 2000;
    /**
     * Time of the last warned back press; it starts at 0, so the first press always warns.
     */
    private long mLastBackTime;

    /**
     * @return 放置Fragment的容器id
     */
    protected abstract int getFragmentContainerId();

    /**
     * @return 退出前的提示语，null 表示按返回键直接退出
     */
    protected abstract String getCloseWarning();

    /**
     * 有提示语且没有Fragment回退栈时，第一次返回键只显示提示，间隔内的第二次才退出
     */
    @Override
    public void onBackPressed() {
        String warning = getCloseWarning();
        // With fragments on the back stack, back pops them as usual without any warning.
        if (warning != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            long now = System.currentTimeMillis();
            // Presses at 0 ms and 1500 ms exit, but at 0 ms and 2500 ms the second press only
            // warns again and starts a new interval.
            if (now - mLastBackTime > CLOSE_INTERVAL) {
                mLastBackTime = now;
                CustomToast.show(warning, Toast.LENGTH_SHORT);
                return;
            }
        }
        super.onBackPressed();
    }
}
