package com.dalrivio.publik.mvp.model;

import java.util.List;

/**
 * Result of a model's list request, given on the main thread: the list, or a failure.
 */
public interface ICallBack<T> {
    void onFailed();

    void onSuccess(List<T> list);
}
