package com.alvaza.base.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/** Which vendor ROM the device runs, from its build and system properties. */
public final class OSUtil {

    private OSUtil() {
    }

    private static String prop(String name) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(new String[]{"getprop", name});
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line = r.readLine();
                return line == null ? "" : line.trim();
            }
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    private static boolean maker(String... names) {
        String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        for (String n : names) {
            if (m.contains(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return !prop("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isEmui() {
        return !prop("ro.build.version.emui").isEmpty();
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
    }

    public static boolean isOppo() {
        return !prop("ro.build.version.opporom").isEmpty() || maker("oppo");
    }

    public static boolean isVivo() {
        return !prop("ro.vivo.os.version").isEmpty() || maker("vivo");
    }

    public static boolean isSmartisan() {
        return !prop("ro.smartisan.version").isEmpty() || maker("smartisan");
    }

    public static boolean is360() {
        return maker("360", "qiku");
    }
}
