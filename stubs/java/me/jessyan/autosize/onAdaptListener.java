package me.jessyan.autosize;

import android.app.Activity;

/** Stand-in (AndroidAutoSize): called around each adaptation. */
public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
