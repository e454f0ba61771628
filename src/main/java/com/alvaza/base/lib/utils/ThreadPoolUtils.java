package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work for the SDK. execute runs on a small fixed pool (downloads, requests), executeEx on
 * a growing pool (file copies, decoding). A ThreadPoolRunnable gets onStart/onEnd/onprogressUpdate on
 * the main thread around its onBackground.
 */
public final class ThreadPoolUtils {

    private static final ExecutorService FIXED = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), factory("alvaza-pool"));
    private static final ExecutorService CACHED = Executors.newCachedThreadPool(factory("alvaza-poolex"));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadPoolUtils() {
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    public static void execute(Runnable runnable) {
        FIXED.execute(runnable);
    }

    public static void executeEx(Runnable runnable) {
        CACHED.execute(runnable);
    }

    public abstract static class ThreadPoolRunnable implements Runnable {

        /** Main thread, posted before onBackground starts. */
        public void onStart() {
        }

        /** Worker thread. */
        public abstract void onBackground();

        /** Main thread, after onBackground. */
        public void onEnd() {
        }

        /** Main thread, for each publishProgress. */
        public void onprogressUpdate(int progress) {
        }

        /** From onBackground: hands progress to onprogressUpdate on the main thread. */
        protected void publishProgress(final int progress) {
            MAIN.post(() -> onprogressUpdate(progress));
        }

        @Override
        public void run() {
            MAIN.post(this::onStart);
            try {
                onBackground();
            } finally {
                MAIN.post(this::onEnd);
            }
        }
    }
}
