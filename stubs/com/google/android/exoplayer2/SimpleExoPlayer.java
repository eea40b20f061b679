// Stand-in for ExoPlayer 2 (the served 2.14.2 lacks ExoPlayerFactory/ExtractorMediaSource): a plain
// stand-in player that keeps its play state and position but renders and fetches nothing.
// prepare() takes it to STATE_READY at once (nothing to load), and listeners hear each state change.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, the position never advances while playing, and the state never passes through
 * STATE_BUFFERING or STATE_ENDED: it goes from idle to ready and back only.
 */
public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int currentWindowIndex;
    private long currentPosition;
    private boolean released;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        currentWindowIndex = windowIndex;
        currentPosition = Math.max(0, positionMs);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    public void addListener(EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (resetPosition) {
            currentWindowIndex = 0;
            currentPosition = 0;
        }
        playbackState = STATE_READY;
        notifyState();
    }

    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
