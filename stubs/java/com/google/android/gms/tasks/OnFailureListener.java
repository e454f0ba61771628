package com.google.android.gms.tasks;

/** Stand-in (Google Play services tasks). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
