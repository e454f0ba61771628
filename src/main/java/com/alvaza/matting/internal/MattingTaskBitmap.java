/*
 * Runs one matting pass on a pool thread and reports the outcome to listeners on the main looper.
 * execute() hands the task to the shared pool. run() calls MattingerImpl.processSync and stores
 * the result. It then posts one main-thread callback: every success listener receives that result,
 * or, when the result is null, every failure listener receives an InvalidStateException. A
 * listener added after that callback has run is not called for this outcome.
 */
package com.alvaza.matting.internal;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.exception.InvalidStateException;
import com.alvaza.matting.InputImage;
import com.alvaza.matting.MattingResult;
import com.alvaza.matting.tasks.MattingTask;
import com.alvaza.matting.tasks.OnFailureListener;
import com.alvaza.matting.tasks.OnSuccessListener;

import java.util.LinkedList;

public class MattingTaskBitmap extends MattingTask<MattingResult> implements Runnable{
    private LinkedList<OnSuccessListener<? super MattingResult>> successListeners;
    private LinkedList<OnFailureListener> failureListeners;
    private Exception exception;
    private MattingResult result;
    private InputImage image;
    private MattingerImpl mattingImpl;
    private Handler handler;

    public MattingTaskBitmap(InputImage image, MattingerImpl mattingImpl) {
        this.image = image;
        this.successListeners = new LinkedList<>();
        this.failureListeners = new LinkedList<>();
        this.mattingImpl = mattingImpl;
        // Bound to the main looper so listener callbacks run on the UI thread, whichever pool
        // thread did the work.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public MattingTask<MattingResult> addOnFailureListener(OnFailureListener listener) {
        this.failureListeners.add(listener);
        return this;
    }

    @Override
    public MattingTask<MattingResult> addOnSuccessListener(OnSuccessListener<? super MattingResult> listener) {
        this.successListeners.add(listener);
        return this;
    }

    /**
     * Returns at once. When the pool's queue is full, its discard policy can drop a queued task,
     * and a dropped task calls no listener.
     */
    public MattingTask<MattingResult> execute() {
        MattingThreadPool.instance().execute(this);
        return this;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public void run() {
        // Blocks this pool thread for the whole native call. A null result means the native code
        // returned a negative code or the handle was already closed.
        result = mattingImpl.processSync(image);
        if (result != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnSuccessListener<? super MattingResult> listener : successListeners) {
                        listener.onSuccess(result);
                    }
                }
            });
        } else {
            // Stored before posting so that getException() returns the same exception a failure
            // listener receives.
            exception = new InvalidStateException("Matting failed.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnFailureListener listener : failureListeners) {
                        listener.onFailure(exception);
                    }
                }
            });
        }
    }

    @Override
    public MattingResult getResult() {
        return result;
    }
}
