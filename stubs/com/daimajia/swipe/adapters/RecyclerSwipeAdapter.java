// Stand-in for the SwipeLayout library (com.daimajia.swipe, not served): a RecyclerView adapter whose
// rows hold a SwipeLayout; mItemManger (the library's spelling) keeps their open state by position.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeItemManager;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SwipeItemManager mItemManger = new SwipeItemManager(this);

    public abstract int getSwipeLayoutResourceId(int position);
}
