/*
 * Reports a clicked position together with its item of type T.
 */
package com.pelvovik.listener;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T t);
}
