/*
 * Receives item moves and swipes from RecycItemTouchHelperCallback, answers whether swipe and
 * long-press drag are allowed, and is told of selection changes and the end of each gesture.
 */
package com.dalrivio.publik.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    boolean onItemSwiped(int adapterPosition);

    /**
     * 选中状态（拖动或侧滑）改变时回调
     */
    void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);

    /**
     * @return 是否允许侧滑
     */
    boolean canSwipe();

    /**
     * @return 是否允许长按拖动
     */
    boolean canLongPressDrag();

    /**
     * 拖动或者侧滑操作完成时回调
     */
    void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView);
}
