package com.dalrivio.listener;

/**
 * Click on an item of a list, with the item's data.
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T data);
}
