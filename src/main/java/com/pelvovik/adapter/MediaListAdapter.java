/*
 * Holds only two listener interfaces for a media list: IAdapterListener reports checks, deletes
 * and touches by ImageItem, and ClickListener reports touches and selection by position.
 */
package com.pelvovik.adapter;

import android.view.MotionEvent;

import com.pelvovik.model.ImageItem;

public class MediaListAdapter {

    /**
     * 监听点击事件
     */
    public interface IAdapterListener {
        void onItemChecked(ImageItem item, boolean checkState);

        boolean isSelectable();

        boolean isSwipeEnabled();

        void onItemDelete(int position);

        void onItemTouchEvent(ImageItem item, MotionEvent event, int[] xy);
    }

    public interface ClickListener {
        void onItemTouch(int position, MotionEvent event, int[] xy);

        void onItemSelected(int position, boolean isSelected);
    }
}
