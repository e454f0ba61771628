/*
 * Callback with one method, onComplete, which ThumbNailDownUtils calls after loading.
 */
package com.dalrivio.publik.ui.editNew;

public interface IThumbNailListener {
    void onComplete();
}
