// Stand-in for ExoPlayer 2.9's SimpleExoPlayer. It renders nothing: prepare() keeps the MediaSource
// (getMediaSource().getUri() gives the media Uri) and reports STATE_BUFFERING then STATE_READY to
// the listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean released;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored here, unlike ExoPlayer, which delivers analytics events to the logger.
     */
    public void addAnalyticsListener(EventLogger listener) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            seekTo(0, 0);
        }
        // Reports buffering and then ready at once, whatever the source, where ExoPlayer would
        // first load the media.
        reportState(STATE_BUFFERING);
        reportState(STATE_READY);
    }

    /** The source given to the last prepare() (not in ExoPlayer's API), or null. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public long getDuration() {
        // Always TIME_UNSET here, even once ready, since nothing is loaded.
        return C.TIME_UNSET;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getContentPosition() {
        return positionMs;
    }

    public ExoPlaybackException getPlaybackError() {
        return null;
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    private void reportState(final int state) {
        handler.post(() -> {
            if (!released) {
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
