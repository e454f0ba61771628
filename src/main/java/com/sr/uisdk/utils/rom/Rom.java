package com.sr.uisdk.utils.rom;

import android.text.TextUtils;

/**
 * Short checks for the ROMs whose background-start permission the recorder asks about.
 */
public class Rom {

    public static boolean isMiui() {
        return RomUtils.checkIsMiuiRom();
    }

    public static boolean isVivo() {
        return RomUtils.manufacturerIs("vivo") || !TextUtils.isEmpty(RomUtils.getSystemProperty("ro.vivo.os.version"));
    }
}
