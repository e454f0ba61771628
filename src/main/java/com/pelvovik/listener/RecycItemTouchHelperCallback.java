/*
 * Adapts ItemTouchHelper to a RecyclerMoveListener. It picks drag and swipe directions from the
 * layout manager and the reversed flag, refuses moves between different view types, and forwards
 * moves, swipes, selection changes and clears to the listener. With a null listener, long-press
 * drag and swipe are both off, and onMove accepts any move of the same view type.
 */
package com.pelvovik.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Public and mutable; it gates swipe both in the movement flags and in isItemViewSwipeEnabled,
     * and the listener must also agree.
     */
    public boolean swipeEnabled = true;
    private final RecyclerMoveListener moveListener;
    /**
     * True gives vertical drag with horizontal swipe; false gives horizontal drag with vertical
     * swipe.
     */
    private final boolean reversed;

    public RecycItemTouchHelperCallback(RecyclerMoveListener moveListener, boolean reversed) {
        this.moveListener = moveListener;
        this.reversed = reversed;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids drag in all four directions and never swipe, whatever swipeEnabled says.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(
                    ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN, 0);
        } else {
            if (reversed) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
            } else
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipeEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0);

        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Items of different view types never swap; returning false leaves the dragged item where
        // it is.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // A null listener accepts the move; otherwise the listener's boolean decides whether
        // ItemTouchHelper treats it as moved.
        return moveListener == null || moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return moveListener != null && moveListener.isLongPressEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return moveListener != null && swipeEnabled && moveListener.isSwipeEnabled();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first to reset the view's drag or swipe drawing before the listener sees the
        // holder.
        super.clearView(recyclerView, viewHolder);
        if (moveListener != null)
            moveListener.onItemClear(viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Passes the adapter position; the boolean that onItemSwiped returns is ignored here.
        if (moveListener != null) moveListener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When actionState is idle, ItemTouchHelper passes a null viewHolder, so the listener must
        // accept null.
        super.onSelectedChanged(viewHolder, actionState);
        if (moveListener != null)
            moveListener.onItemSelected(viewHolder, actionState);
    }

}
