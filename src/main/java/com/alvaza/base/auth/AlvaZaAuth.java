package com.alvaza.base.auth;

import android.content.Context;

/**
 * The SDK's licence check. Its verification logic is not part of this source tree and no licence
 * service is reachable, so the check cannot be had: every feature answers "not authorized" and
 * export stays disabled. Callers read 0 as authorized and 1 / -1 as refused.
 */
public final class AlvaZaAuth {

    /** Refused: the licence could not be verified. */
    public static final int NOT_AUTHORIZED = 1;
    /** Refused: init was never called. */
    public static final int NOT_INITIALIZED = -1;

    private static final String FAILED_MSG = "Licence not verified: export is not authorized.";

    private static volatile boolean mainInited;

    private AlvaZaAuth() {
    }

    /** Records the licence data; there is nothing to verify it against, so nothing is enabled. */
    public static synchronized void init(Context context, String appKey, String appSecret, String licence) {
        mainInited = true;
    }

    /** A further licence for an already initialized SDK; not verifiable either. */
    public static synchronized void initOther(String licence) {
    }

    public static boolean isMainIsInited() {
        return mainInited;
    }

    private static int state() {
        return mainInited ? NOT_AUTHORIZED : NOT_INITIALIZED;
    }

    public static int enableEditorBase() {
        return state();
    }

    public static int enablePEBase() {
        return state();
    }

    public static int enablePEAdv() {
        return state();
    }

    public static int enableScreenBase() {
        return state();
    }

    /** Re-reads the export permission before an export. */
    public static void checkExport() {
    }

    public static boolean exportEnable() {
        return false;
    }

    public static String exportFailedMsg() {
        return FAILED_MSG;
    }
}
