// Stand-in for ExoPlayer 2 (the served 2.14.2 lacks ExoPlayerFactory/ExtractorMediaSource): a plain
// stand-in player that keeps its play state and position but renders and fetches nothing.
// The view holds its player and seek increments; it draws a plain black surface.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;
    private int fastForwardIncrementMs = 15000;
    private int rewindIncrementMs = 5000;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public int getFastForwardIncrementMs() {
        return fastForwardIncrementMs;
    }

    public void setFastForwardIncrementMs(int fastForwardIncrementMs) {
        this.fastForwardIncrementMs = fastForwardIncrementMs;
    }

    public int getRewindIncrementMs() {
        return rewindIncrementMs;
    }

    public void setRewindIncrementMs(int rewindIncrementMs) {
        this.rewindIncrementMs = rewindIncrementMs;
    }
}
