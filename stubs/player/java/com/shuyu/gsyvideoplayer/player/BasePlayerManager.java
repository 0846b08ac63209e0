// Stand-in for the GSYVideoPlayer library, written from the app's calls.
package com.shuyu.gsyvideoplayer.player;

/** Common base of the player managers; the app's subclasses measure the speed themselves. */
public class BasePlayerManager {
    /** Download speed in KB/s; the stand-in has no decoder of its own to measure it. */
    public long getNetSpeed() {
        return 0;
    }
}
