// Stand-in for the GSYVideoPlayer library, written from the app's calls.
package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

/** What a player view asks of the video manager. */
public interface GSYVideoViewBridge {
    /** The player manager made from the class given to PlayerFactory. */
    BasePlayerManager getPlayer();
}
