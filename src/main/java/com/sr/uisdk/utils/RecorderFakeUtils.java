/*
 * Works out which vendor Android build the device runs and maps it to a fixed floating-view name.
 * The probe order is system properties read through getprop, then Build.DISPLAY, then the
 * manufacturer. The result is cached in static fields, so only the first isRom call probes; later
 * calls compare against the cached name. Builds without a known floating view map to an empty
 * string.
 */
package com.sr.uisdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RecorderFakeUtils {

    //小米
    static final String ROM_MIUI = "MIUI";


    public static final String ROM_EMUI = "EMUI";

    // 魅族
    static final String ROM_FLYME = "FLYME";
    // vivo
    static final String ROM_VIVO = "VIVO";
    // oppo
    static final String ROM_OPPO = "OPPO";

    // Smartisan锤子
    static final String ROM_SMARTISAN = "SMARTISAN";

    /**
     * Set during detection to the matching property value, to Build.DISPLAY for Flyme, or to
     * Build.UNKNOWN when falling back to the manufacturer.
     */
    public static String romVersion;
    public static String romName;

    public static boolean isRom(String rom) {
        if (romName != null) {
            return romName.equals(rom);
        }
        // Each probe runs a getprop process, and the first non-empty property wins, so the order
        // decides ties.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            romName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            romName = ROM_OPPO;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            romName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            romName = ROM_SMARTISAN;
        } else {
            // Flyme is not probed by property; it is recognised by its name in the upper-cased
            // Build.DISPLAY.
            if ((romVersion = Build.DISPLAY).toUpperCase().contains(ROM_FLYME)) {
                romName = ROM_FLYME;
            } else {
                romVersion = Build.UNKNOWN;
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    /**
     * Returns the first output line, or null on an IOException or when getprop prints nothing.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.toString();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static String getFloatViewClassName() {
        if (RecorderFakeUtils.romName == null) {
            // An empty string matches no detected name, so this call only fills the cache.
            isRom("");
        }
        if (RecorderFakeUtils.romName == null) {
            return "";
        }
        switch (RecorderFakeUtils.romName) {
            case RecorderFakeUtils.ROM_MIUI:
                return "com.miui.screenrecorder.ScreenRecorderApplication.FloatView";
            case RecorderFakeUtils.ROM_VIVO:
                return "screen_record_menu";
            case RecorderFakeUtils.ROM_EMUI:
                return "com.hihonor.screenrecorder.FloatView";
            case RecorderFakeUtils.ROM_OPPO:
                return "com.coloros.screenrecorder.FloatView";
            default:
                return "";
        }
    }
}
