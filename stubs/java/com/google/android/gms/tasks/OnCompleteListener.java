package com.google.android.gms.tasks;

/** Stand-in (Google Play services tasks). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
