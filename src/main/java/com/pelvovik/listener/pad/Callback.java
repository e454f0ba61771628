/*
 * Declares a callback that supplies a drag handler and reports time changes.
 */
package com.pelvovik.listener.pad;

import com.pelvovik.handler.edit.EditDragHandler;

public interface Callback {
    EditDragHandler getDragHandler();

    void onTimeChanged(int time);
}
