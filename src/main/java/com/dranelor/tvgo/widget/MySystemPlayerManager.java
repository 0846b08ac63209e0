package com.dranelor.tvgo.widget;

import android.net.TrafficStats;

import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

/**
 * Reports download speed for the platform media player in KB per second. It computes the change in
 * device-wide received KB between calls times 1000, divided by the milliseconds between them.
 */
public class MySystemPlayerManager extends SystemPlayerManager {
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

        if (timeStampSpan == 0){
            return timeStampSpan;
        }

        // For example 1200 KB more over 4000 ms gives 300; the counters are then replaced with
        // this call's values for the next measurement.
        long speed = ((total - lastTotalRxBytes) * 1000 / timeStampSpan);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = total;
        return speed;
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
}
