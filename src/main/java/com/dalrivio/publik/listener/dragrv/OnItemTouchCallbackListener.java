/*
 * Receives the drag, swipe and selection events that CustomItemTouchHelperCallback passes on from
 * a RecyclerView.
 */
package com.dalrivio.publik.listener.dragrv;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemTouchCallbackListener {

    boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir);

    void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState);
}
