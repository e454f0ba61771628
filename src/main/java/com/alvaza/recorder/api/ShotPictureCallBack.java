package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/** Result of taking a picture from the camera preview. */
public interface ShotPictureCallBack {

    void onShotPicture(Bitmap bitmap);

    void onShotFailed(int code, String msg);
}
