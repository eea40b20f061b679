// Stand-in for ExoPlayer 2 (the served 2.14.2 lacks ExoPlayerFactory/ExtractorMediaSource): a plain
// stand-in player that keeps its play state and position but renders and fetches nothing.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
