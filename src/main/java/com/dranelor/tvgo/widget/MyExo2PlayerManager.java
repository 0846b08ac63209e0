/*
 * Reports download speed for the Exo-based player in KB per second. It compares device-wide
 * received bytes, in KB, and the time with the values from the previous call.
 */
package com.dranelor.tvgo.widget;

import android.net.TrafficStats;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class MyExo2PlayerManager extends Exo2PlayerManager {
    @Override
    public long getNetSpeed() {
        long total;
        // When per-app counting is unsupported the total is taken as 0.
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

        // 300 KB more over 2000 ms gives 150; two calls in the same millisecond return 0 and keep
        // the old sample.
        long speed = ((total - lastTotalRxBytes) * 1000 / timeStampSpan);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = total;
        return speed;
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
}
