package com.altavan.xdvlib;

public final class R {
    private R() {
    }

}
