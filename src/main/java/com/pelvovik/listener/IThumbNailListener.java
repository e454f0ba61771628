/*
 * Notified, with no arguments, when thumbnails are ready.
 */
package com.pelvovik.listener;

public interface IThumbNailListener {
    void onThumbNailReady();
}
