/*
 * Reports fractional progress and completion, by item index, for one task.
 */
package com.pelvovik.demo.textimage;

interface Callback {

    void onProgress(float progress);

    void onEnd(int index);
}
