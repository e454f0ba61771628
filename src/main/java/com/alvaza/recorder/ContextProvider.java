package com.alvaza.recorder;

import android.content.Context;

/** Gives the camera helpers a context (the preview view's). */
public interface ContextProvider {

    Context getContext();
}
