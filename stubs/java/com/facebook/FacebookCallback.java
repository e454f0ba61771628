package com.facebook;

/** Stand-in (Facebook SDK): the outcome of a login. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
