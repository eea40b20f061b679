// Stand-in for ExoPlayer 2 (the served 2.14.2 lacks ExoPlayerFactory/ExtractorMediaSource): a plain
// stand-in player that keeps its play state and position but renders and fetches nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
