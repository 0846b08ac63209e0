/*
 * Reports download speed for the Ijk-based player in KB per second. It measures the change in
 * device-wide received KB since the previous call, divided by the elapsed milliseconds and scaled
 * by 1000.
 */
package com.dranelor.tvgo.widget;

import android.net.TrafficStats;

import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;

public class MyIjkPlayerManager extends IjkPlayerManager {
    @Override
    public long getNetSpeed() {
        long total;
        if (TrafficStats.getUidRxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED) {
            total = 0;
        } else {
            total = TrafficStats.getTotalRxBytes() / 1024;
        }
        long nowTimeStamp = System.currentTimeMillis();
        long timeStampSpan = nowTimeStamp - lastTimeStamp;

        // A zero span returns 0 before the stored sample is replaced, so the next call measures
        // from the older sample.
        if (timeStampSpan == 0){
            return timeStampSpan;
        }

        // The first call compares against zero time and bytes, so its figure is close to zero.
        long speed = ((total - lastTotalRxBytes) * 1000 / timeStampSpan);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = total;
        return speed;
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
}
