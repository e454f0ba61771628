/*
 * Base task that keeps a pool worker thread busy while an asynchronous synthesis runs. run calls
 * prepare, which starts the work, then await parks the thread on lock until a result callback
 * calls wakeUp. Retries go through a main-looper Handler whose message 1 calls synthesize again,
 * and cancel drops pending retries and releases the parked thread.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ExtRunnable implements Runnable {

    public Handler handler;
    public final Object lock = new Object();
    /**
     * Set by wakeUp and consumed by await, so a wakeUp that arrives before await starts waiting is
     * not lost.
     */
    private boolean woken = false;
    public int retryCount = 0;


    public ExtRunnable() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // 重新合成
                        synthesize();
                        break;
                }
            }
        };
    }

    /**
     * 唤醒等待线程
     */
    public void wakeUp() {
        synchronized (lock) {
            woken = true;
            lock.notify();
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        wakeUp();
    }

    /**
     * 等待
     */
    public final void await() {

        synchronized (lock) {
            try {
                while (!woken) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached on a normal wake-up and on interruption alike; shutdownNow on the pool
            // interrupts a parked worker, which ends up here.
            woken = false;
        }

    }


    @Override
    public void run() {
        prepare();
        await();
    }


    public abstract void synthesize();


    public abstract void prepare();
}
