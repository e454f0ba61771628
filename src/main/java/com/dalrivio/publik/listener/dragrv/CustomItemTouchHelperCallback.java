/*
 * Connects RecyclerView's ItemTouchHelper to an OnItemTouchCallbackListener. The allowed drag and
 * swipe directions come from the list's layout manager. Each move, swipe and selection change is
 * passed to the single listener given at construction. The public flags switch long-press drag and
 * swipe on or off, and swipe is off by default.
 */
package com.dalrivio.publik.listener.dragrv;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public boolean longPressDragEnabled = true;
    public boolean swipeEnabled = false;
    public String logTag = "CustomItemTouchHelperCallback";

    /**
     * Must be non-null before any gesture starts, because onMove, onSwiped and onSelectedChanged
     * call it without a check.
     */
    public OnItemTouchCallbackListener listener;

    public CustomItemTouchHelperCallback(OnItemTouchCallbackListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //拖拽的方向
        int dragFlags = 0;
        //侧滑的方向
        int swipeFlags = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested first because it extends LinearLayoutManager and would
        // otherwise fall into the linear branch. A grid allows drag in all four directions and no
        // swipe.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (layoutManager instanceof LinearLayoutManager) {//兼容水平垂直LinearLayoutManager
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {//垂直
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {//水平
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        // Any other layout manager leaves both values at 0, so its items cannot be dragged or
        // swiped. The swipe directions also only take effect while isItemViewSwipeEnabled returns
        // true.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener's return value tells ItemTouchHelper whether the item actually moved to the
        // target's position.
        return listener.onItemMove(recyclerView, source, target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        listener.onItemSwiped(viewHolder, swipeDir);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper reports the end of a drag or swipe with ACTION_STATE_IDLE and a null
        // holder, so the listener must accept null here.
        listener.onItemSelected(viewHolder, actionState);
    }
}
