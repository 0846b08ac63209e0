// Stand-in for the GSYVideoPlayer library, written from the app's calls.
package com.shuyu.gsyvideoplayer.player;

/** The IjkPlayer kernel's manager (the default one). */
public class IjkPlayerManager extends BasePlayerManager {
}
