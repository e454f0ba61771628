/*
 * Adapts ItemTouchHelper to a RecyclerMoveListener. It decides which directions an item may be
 * dragged or swiped, and it forwards moves, swipes, selection changes and the end of each gesture
 * to the listener. Without a listener, swipe and long-press drag stay off. The direction flags
 * depend on the layout manager and on dragOnly, and lastItemLocked pins the adapter's last item in
 * place.
 */
package com.dalrivio.publik.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public RecyclerMoveListener moveListener;

    /**
     * 是否处理滑动事件
     */
    public boolean swipeEnabled = true;

    /**
     * In a linear list, true means vertical drag with horizontal swipe and false means horizontal
     * drag with vertical swipe; grids ignore it.
     */
    public boolean dragOnly;

    /**
     * When set, the adapter's last item gets no drag flags, so it cannot be picked up.
     */
    public boolean lastItemLocked = false;

    /**
     * Long-press drag is on only while this is set (and the listener allows it).
     */
    public boolean dragEnabled = true;

    public RecycItemTouchHelperCallback(RecyclerMoveListener moveListener, boolean dragOnly) {
        this.moveListener = moveListener;
        this.dragOnly = dragOnly;
    }

    public RecycItemTouchHelperCallback(RecyclerMoveListener moveListener, boolean swipeEnabled, boolean dragOnly) {
        this.moveListener = moveListener;
        this.dragOnly = dragOnly;
        this.swipeEnabled = swipeEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setLastItemLocked(boolean lastItemLocked) {
        this.lastItemLocked = lastItemLocked;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // All three conditions must hold; swipeEnabled also decides whether getMovementFlags gives
        // any swipe directions.
        return moveListener != null && swipeEnabled && moveListener.canSwipe();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        if (moveListener == null || !dragEnabled)
            return false;
        return moveListener.canLongPressDrag();
    }

    /**
     * 设置拖动标识
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;

        // Grids drag in all four directions and never swipe. Example: with lastItemLocked set and
        // 5 items, the holder at position 4 gets dragFlags 0 in every branch.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            swipeFlags = 0;
            if (lastItemLocked && viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1)
                dragFlags = 0;
        } else {
            if (dragOnly) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (lastItemLocked && viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1)
                    dragFlags = 0;
                swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            } else {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                if (lastItemLocked && viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1)
                    dragFlags = 0;
                swipeFlags = swipeEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            }
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        //不同类型的条目不支持移动
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (moveListener != null) {
            // The listener's result becomes ItemTouchHelper's answer; false leaves the item where
            // it was.
            return moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener's boolean result is not used here.
        if (moveListener != null)
            moveListener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // viewHolder is null when the state returns to idle, so the listener must accept null.
        super.onSelectedChanged(viewHolder, actionState);
        if (moveListener != null) {
            moveListener.onDragStateChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Called after the gesture and its animation end; super resets the item view's drawing
        // state before the listener runs.
        super.clearView(recyclerView, viewHolder);
        if (moveListener != null) {
            moveListener.onItemCleared(viewHolder, recyclerView);
        }
    }

}
