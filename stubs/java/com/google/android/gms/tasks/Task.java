/*
 * Wraps a settled result or failure; each listener runs inside its add call on the caller's
 * thread, whereas Play services posts it to the main thread.
 */
package com.google.android.gms.tasks;

/**
 * Stand-in (Google Play services tasks): an already finished result or failure; listeners run at
 * once.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception != null) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * The activity is ignored; Play services drops such listeners when that activity stops.
     */
    public Task<T> addOnCompleteListener(android.app.Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnFailureListener(android.app.Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /** Stand-in (tasks): wraps the failure of a task read without a type. */
    public static class RuntimeExecutionException extends RuntimeException {
        public RuntimeExecutionException(Throwable cause) {
            super(cause);
        }
    }
}
