package com.mob;

/** Stand-in for the ShareSDK core's result callback (not served). */
public abstract class OperationCallback<T> {
    public abstract void onComplete(T data);

    public abstract void onFailure(Throwable t);
}
