package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stand-in for AndroidAutoSize (me.jessyan:autosize, not served). With the MM subunit, one mm is
 * made to be screenWidth / designWidthInMm pixels; the other metrics stay as they are.
 */
public final class AutoSizeCompat {

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getUnitsManager().getSupportSubunits() != me.jessyan.autosize.unit.Subunits.MM
                || config.getDesignWidthInDp() <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = config.getScreenWidth() > 0 ? config.getScreenWidth() : metrics.widthPixels;
        // TypedValue: px = mm * xdpi / 25.4, so this xdpi makes designWidth mm fill the screen
        metrics.xdpi = screenWidth * 25.4f / config.getDesignWidthInDp();
    }
}
