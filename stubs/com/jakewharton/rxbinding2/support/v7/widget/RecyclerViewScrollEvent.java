// Stand-in for RxBinding2's RecyclerViewScrollEvent (rxbinding-recyclerview-v7 is typed on the old
// android.support RecyclerView): one scroll of an androidx RecyclerView, with its dx and dy.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewScrollEvent {
    private final RecyclerView view;
    private final int dx;
    private final int dy;

    private RecyclerViewScrollEvent(RecyclerView view, int dx, int dy) {
        this.view = view;
        this.dx = dx;
        this.dy = dy;
    }

    public static RecyclerViewScrollEvent create(RecyclerView view, int dx, int dy) {
        return new RecyclerViewScrollEvent(view, dx, dy);
    }

    public RecyclerView view() { return view; }

    public int dx() { return dx; }

    public int dy() { return dy; }

    @Override
    public String toString() {
        return "RecyclerViewScrollEvent{view=" + view + ", dx=" + dx + ", dy=" + dy + "}";
    }
}
