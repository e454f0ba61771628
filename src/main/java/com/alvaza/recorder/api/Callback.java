package com.alvaza.recorder.api;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * Handed to a picture capture (shotPicture): gives the face landmarks of the captured frame so the
 * face adjustments can be applied to the still picture (106 points expected; null when none).
 */
public interface Callback {

    PointF[] getFaceAdjust(Bitmap frame);
}
