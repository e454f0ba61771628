/*
 * Static recorder settings backed by one private SharedPreferences file held in a shared static
 * field. initPreferences must run first: only getMaxDurationMode and getRecorderSize fall back to
 * defaults when the field is null, while the other getters and all setters dereference it. Setters
 * write through an editor and apply(), and the getters read the same keys back. getVideoSize
 * combines the stored size tier with a ratio code and the screen metrics to produce an output
 * width and height.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;

public class AppConfiguration {

    public static int getMaxPercent() {
        return 100;
    }

    /**
     * Returns 1 before initPreferences has run, the same value used as the stored default.
     */
    public static int getMaxDurationMode() {
        return preferences == null ? 1 : preferences.getInt("recorder_max_duration_mode", 1);
    }

    /**
     * Mode 2 gives 180000 ms, mode 1 gives 60000 ms, and any other value, including 0, falls
     * through to the 15000 ms minimum.
     */
    public static int getMaxDuration() {
        int durationMode = getMaxDurationMode();
        if (durationMode == 2) {
            return getVideoMaxDuration2;
        }
        if (durationMode == 1) {
            return getVideoMaxDuration;
        }
        return getVideoMinDuration;
    }

    /* 配置 */
    private final static int getVideoMinDuration = 15000;//最小拍摄长度

    private final static int getVideoMaxDuration = 60000;//拍摄最大长度

    private final static int getVideoMaxDuration2 = 60000 * 3;//拍摄最大长度
    /*配置*/

    public static int getBitrate() {
        // The stored default is 3500; Math.max raises any stored value below 400 to 400, so a
        // saved 200 reads back as 400.
        int ret = preferences.getInt("recorder_bitrate", 3500);
        return Math.max(400, ret);
    }

    public static boolean isRecorderLine() {
        return preferences.getBoolean("recorder_line", false);
    }

    /**
     * The default of 2 is not matched by getVideoSize's 0, 1 and 3 branches, so it selects the 720
     * tier.
     */
    public static int getRecorderSize() {
        return preferences == null ? 2 : preferences.getInt("RECORDER_SIZE", 2);
    }

    public static boolean isVolumeUp() {
        return preferences.getBoolean("recorder_volume_up", false);
    }

    public static int getModeValue() {
        return preferences.getInt("_mode_value", 0);
    }

    /**
     * Null until initPreferences assigns it; every accessor in this class reads this one instance.
     */
    public static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences("ve_camera_ve_pro_data", Context.MODE_PRIVATE);
    }

    public static void setRecorderLine(boolean recorderLine) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("recorder_line", recorderLine);
        editor.apply();
    }

    public static void setVolumeUp(boolean volumeUp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("recorder_volume_up", volumeUp);
        editor.apply();
    }

    public static void setRecorderSize(int size) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RECORDER_SIZE", size);
        editor.apply();
    }

    /**
     * All three keys go into one editor, so a single apply() commits them together.
     */
    public static void setRecorderConfig(int bitrate, int size, int maxDurationMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("recorder_bitrate", bitrate);
        editor.putInt("RECORDER_SIZE", size);
        editor.putInt("recorder_max_duration_mode", maxDurationMode);
        editor.apply();
    }

    public static void setModeValue(int modeValue) {
        SharedPreferences.Editor editor = preferences.edit();
        // Clamps to the range 0..2 before storing, so 5 is stored as 2 and -1 as 0.
        editor.putInt("_mode_value", Math.max(0, Math.min(2, modeValue)));
        editor.apply();
    }

    /**
     * The size tier sets the base width: 0 gives 360, 1 gives 480, 3 gives 1080, and anything else
     * gives 720. Ratio 1 is square, 2 is 3:4 portrait, 3 is 4:3 landscape and 5 is 16:9 landscape.
     * Ratio 0 follows the screen's aspect, and any other ratio gives 9:16 portrait.
     */
    public static BaseVirtual.Size getVideoSize(int ratio) {
        int size = getRecorderSize();
        BaseVirtual.Size retSize = new BaseVirtual.Size(0, 0);
        final DisplayMetrics metrics = CoreUtils.getMetrics();
        // Screen width divided by height; for example, 1080x2340 gives about 0.4615, so ratio 0 in
        // the 720 tier yields a height of 720 / 0.4615, about 1560 after the int cast truncates.
        float scale = 1f * metrics.widthPixels / (metrics.heightPixels + 0f);
        if (size == 0) {
            if (ratio == 1) {
                retSize.set(360, 360);
            } else if (ratio == 2) {
                retSize.set(360, 480);
            } else if (ratio == 3) {
                retSize.set(480, 360);
            } else if (ratio == 5) {
                retSize.set(640, 360);
            } else {
                if (ratio == 0) {
                    retSize.set(360, (int) (360 / scale));
                } else {
                    retSize.set(360, 640);
                }
            }

        } else if (size == 1) {
            if (ratio == 1) {
                retSize.set(480, 480);
            } else if (ratio == 2) {
                retSize.set(480, 640);
            } else if (ratio == 3) {
                retSize.set(640, 480);
            } else if (ratio == 5) {
                retSize.set(853, 480);
            } else {
                if (ratio == 0) {
                    retSize.set(480, (int) (480 / scale));
                } else {
                    retSize.set(480, 854);
                }
            }

        } else if (size == 3) {
            if (ratio == 1) {
                retSize.set(1080, 1080);
            } else if (ratio == 2) {
                retSize.set(1080, 1440);
            } else if (ratio == 3) {
                retSize.set(1440, 1080);
            } else if (ratio == 5) {
                retSize.set(1920, 1080);
            } else {
                if (ratio == 0) {
                    retSize.set(1080, (int) (1080 / scale));
                } else {
                    retSize.set(1080, 1920);
                }
            }
        } else {//720
            if (ratio == 1) {
                retSize.set(720, 720);
            } else if (ratio == 2) {
                retSize.set(720, 960);
            } else if (ratio == 3) {
                retSize.set(960, 720);
            } else if (ratio == 5) {
                retSize.set(1280, 720);
            } else {
                if (ratio == 0) {
                    retSize.set(720, (int) (720 / scale));
                } else {
                    retSize.set(720, 1280);
                }
            }
        }
        return retSize;
    }
}
