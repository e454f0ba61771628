package com.google.android.gms.tasks;

/** Stand-in (Google Play services tasks). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
