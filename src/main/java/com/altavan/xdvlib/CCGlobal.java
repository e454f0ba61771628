package com.altavan.xdvlib;

/**
 * Settings shared by the XDV camera code: the folder on the phone where the camera's files (its
 * file database) are kept. XdvProtocol sets it when it is created.
 */
public final class CCGlobal {
    public static String MAIN_DIR;

    private CCGlobal() {
    }
}
