// Stand-in for the GSYVideoPlayer library's Exo module, written from the app's calls.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

/** The ExoPlayer 2 kernel's manager. */
public class Exo2PlayerManager extends BasePlayerManager {
}
