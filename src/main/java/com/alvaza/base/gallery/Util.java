package com.alvaza.base.gallery;

import java.io.Closeable;

public final class Util {

    private Util() {
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable ignored) {
        }
    }
}
