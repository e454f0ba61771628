package com.rp.rptool.model;

/**
 * Stand-in for the camera IOCTRL SDK: the setting key list the SDK carries for when the camera
 * does not send its own. The stand-in carries none (an empty string-array resource).
 */
public final class SettingKeys {
    public static final String settingKey = "<resources></resources>";

    private SettingKeys() {
    }
}
