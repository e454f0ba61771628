package com.google.android.gms.tasks;

/** Stand-in (Google Play services tasks): called with the result of a task that succeeded. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
