/*
 * Keeps one shared instance of c that holds the application context taken from the first non-null
 * Context given to the static a(Context). It lazily builds and caches two a objects from that
 * context, and e() returns a caller-set fallback in place of c() when one exists. b() does its
 * setup once, guarded by an atomic flag, and a() calls b() before returning the latch from d.
 */
package com.mob.tools.b;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class c {
    private static c a = new c();
    private volatile Context b;
    private volatile a e_3;
    private volatile a c;
    private volatile a d_25;
    private final AtomicBoolean f = new AtomicBoolean(false);

    public boolean a(a fallback) {
        this.e_3 = fallback;
        return true;
    }

    /**
     *  只在第一次调用时初始化
     */
    public void b() {
        if (!f.compareAndSet(false, true)) {
            return;
        }

        d();
        c();
        e.a(b);
    }

    public a c() {
        if (c == null) {
            c = new i(b);
        }
        return c;
    }

    public a d() {
        if (d_25 == null) {
            d_25 = new g(b);
        }
        return d_25;
    }

    public a e() {
        // Falls back to the lazily created c() object only while no object has been passed to
        // a(a).
        return e_3 == null ? c() : e_3;
    }

    public static c a(Context context) {
        if (a.b == null && context != null) {
            // Only the first non-null context is kept, as its application context; later calls
            // return the same instance unchanged.
            a.b = context.getApplicationContext();
        }

        return a;
    }

    public CountDownLatch a() {
        b();
        return d.a(b).a();
    }
}
