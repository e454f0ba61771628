package com.alvaza.base.lib.utils;

import android.os.Build;

import java.util.Locale;

/** The CPU facts the native engines depend on, read once from the ABIs the device lists. */
public final class CpuInfoReader {

    private static String[] abis = new String[0];

    private CpuInfoReader() {
    }

    public static synchronized void readCpuAllInfo() {
        String[] list = Build.SUPPORTED_ABIS;
        abis = list != null ? list.clone() : new String[0];
    }

    /** True when an engine build exists for one of the device's ABIs (arm and x86, 32 or 64 bit). */
    public static synchronized boolean isSupportedCPU() {
        for (String abi : abis) {
            String a = abi == null ? "" : abi.toLowerCase(Locale.ROOT);
            if (a.equals("arm64-v8a") || a.equals("armeabi-v7a") || a.equals("x86") || a.equals("x86_64")) {
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean isX86CPU() {
        return abis.length > 0 && abis[0] != null && abis[0].toLowerCase(Locale.ROOT).startsWith("x86");
    }
}
