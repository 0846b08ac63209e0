/*
 * Sets up the process on start: the SDK context, crash collection, debug-level logging and the
 * player engine used by the video player library.
 */
package com.dranelor.tvgo.app;

import android.app.Application;
import android.util.Log;

import com.dranelor.tvgo.utils.CrashCollector;
import com.dranelor.tvgo.widget.MyIjkPlayerManager;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.util.LogUtil;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class TVGOApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before the rest, since other code in the app reads AppContext.mMainContext.
        AppContext.init(this);
        CrashCollector.getInstance().init(this);

        LogUtil.DEBUG_LEVEL = Log.DEBUG;
        PlayerFactory.setPlayManager(MyIjkPlayerManager.class);//IjkPlayer内核
        GSYVideoType.setShowType(-4);
    }
}
