// Stand-in for the GSYVideoPlayer library, written from the app's calls.
package com.shuyu.gsyvideoplayer;

import android.os.Handler;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plays one stream at a time for the playing view: it reads the URL over HTTP on a background
 * thread and discards the bytes (there is no decoder here). The first bytes mean playing, a failed
 * open or read an error, the end of the stream completion; each reaches the view on the main thread.
 */
public class GSYVideoManager implements GSYVideoViewBridge {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private final OkHttpClient client = new OkHttpClient();
    private BasePlayerManager player;
    private StandardGSYVideoPlayer listener;
    private volatile int generation;
    private Call call;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public static void onPause() {
        if (INSTANCE.listener != null) {
            INSTANCE.listener.onVideoPause();
        }
    }

    public static void onResume() {
        if (INSTANCE.listener != null) {
            INSTANCE.listener.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        INSTANCE.stop();
        INSTANCE.listener = null;
    }

    @Override
    public synchronized BasePlayerManager getPlayer() {
        if (player == null) {
            player = PlayerFactory.getPlayManager();
        }
        return player;
    }

    /** Stops the current read: its later states are dropped and its connection is cancelled. */
    public synchronized void stop() {
        generation++;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Starts reading url for view, stopping any earlier read; playing, error and complete are the
     * view's state hooks.
     */
    public synchronized void play(StandardGSYVideoPlayer view, String url, Map<String, String> headers,
                                  Runnable playing, Runnable error, Runnable complete) {
        stop();
        listener = view;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            Request.Builder request = new Request.Builder().url(httpUrl);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    request.header(e.getKey(), e.getValue());
                }
            }
            call = client.newCall(request.build());
        }
        final Call c = call;
        final int gen = generation;
        new Thread(() -> read(c, gen, playing, error, complete), "gsy-stand-in").start();
    }

    private void read(Call c, int gen, Runnable playing, Runnable error, Runnable complete) {
        // A URL that is not http(s) fails like a broken line.
        try (Response response = c != null ? c.execute() : null) {
            if (response == null || !response.isSuccessful()) {
                throw new IOException("cannot play this line");
            }
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[1024];
            boolean first = true;
            int n;
            while (gen == generation && (n = in.read(buffer)) != -1) {
                if (first && n > 0) {
                    first = false;
                    post(gen, playing);
                }
                // About 10 KB/s: a short stream lasts a while instead of ending at once.
                Thread.sleep(100);
            }
            post(gen, complete);
        } catch (IOException e) {
            post(gen, error);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs a state hook on the main thread unless a newer read has started since. */
    private void post(int gen, Runnable state) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gen == generation) {
                state.run();
            }
        });
    }
}
