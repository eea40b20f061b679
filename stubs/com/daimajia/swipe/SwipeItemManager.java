// Stand-in for the SwipeLayout library (com.daimajia.swipe, not served): the item manager of a
// RecyclerSwipeAdapter. It remembers which adapter position is open, so a recycled row shows the
// state of the position it now holds, keeps one row open at a time, and closes every row on request.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.Iterator;
import java.util.WeakHashMap;

public class SwipeItemManager {

    private static final int NONE = -1;

    private final RecyclerSwipeAdapter<?> adapter;
    private final WeakHashMap<SwipeLayout, Integer> bound = new WeakHashMap<>();
    private int openPosition = NONE;

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void bindView(View view, int position) {
        View found = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) return;
        SwipeLayout layout = (SwipeLayout) found;
        bound.put(layout, position);
        layout.setStateListener((l, open) -> {
            Integer pos = bound.get(l);
            if (pos == null) return;
            if (open) {
                openPosition = pos;
                closeOthers(l);
            } else if (pos == openPosition) {
                openPosition = NONE;
            }
        });
        if (position == openPosition) {
            if (!layout.isOpen()) layout.open(false);
        } else if (layout.isOpen()) {
            layout.close(false);
        }
    }

    private void closeOthers(SwipeLayout keep) {
        for (Iterator<SwipeLayout> it = bound.keySet().iterator(); it.hasNext(); ) {
            SwipeLayout l = it.next();
            if (l != keep && l.isOpen()) l.close(true);
        }
    }

    public void closeAllItems() {
        openPosition = NONE;
        for (SwipeLayout l : bound.keySet()) {
            if (l.isOpen()) l.close(true);
        }
    }
}
