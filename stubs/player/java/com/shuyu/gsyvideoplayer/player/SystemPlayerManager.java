// Stand-in for the GSYVideoPlayer library, written from the app's calls.
package com.shuyu.gsyvideoplayer.player;

/** The system MediaPlayer kernel's manager. */
public class SystemPlayerManager extends BasePlayerManager {
}
