/*
 * Notifies a listener, with no arguments, that thumbnails were updated.
 */
package com.dalrivio.publik.listener;

public interface IThumbNailListener {
    void onThumbNailUpdated();
}
