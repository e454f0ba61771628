package com.pelvovik.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * onItemMove's result becomes onMove's result. RecycItemTouchHelperCallback ignores the result of
 * onItemSwiped.
 */
public interface RecyclerMoveListener {

    /**
     * 当Item被滑动删除到时候
     *
     * @param position 要删除的数据的位置
     */
    boolean onItemSwiped(int position);

    /**
     * 当Item被移动时候
     *
     * @param fromPosition 来自哪里
     * @param toPosition 去到哪里
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * 当Item被拖动or滑动时，选中状态改变
     *
     * @param viewHolder viewHolder
     * @param actionState 类型：滑动 or 拖动
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState);

    /**
     * Swiping also requires the callback's own swipeEnabled flag to be on.
     */
    boolean isSwipeEnabled();

    boolean isLongPressEnabled();

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
