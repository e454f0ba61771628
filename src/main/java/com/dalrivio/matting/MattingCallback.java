/*
 * Receives either a finished mask frame or a failure signal from the matting helpers.
 */
package com.dalrivio.matting;

import com.alvaza.models.ExtraDrawMaskFrame;

public interface MattingCallback {
    void onResult(ExtraDrawMaskFrame frame);

    void onFailed();
}
