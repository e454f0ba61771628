/*
 * Holds editor-wide sizes and colors in static fields that the constructor fills from the app's
 * resources, converting dp literals to pixels through CoreUtils.dip2px. getInstance builds the
 * single instance once, using the application context. Until that happens, the size fields keep
 * their declared pixel defaults and the color fields and panelHeight stay 0. Callers read the
 * static fields directly, so getInstance must run before any color or panel height is used. scale
 * is stored separately through setScale and is not touched by the constructor.
 */
package com.pelvovik.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class EditValueUtils {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile EditValueUtils instance = null;
    /**
     * Four rows of five values each, every row ascending from left to right.
     */
    public static final float[][] levelTable = new float[][]{{3, 4, 5, 5.5f, 6}, {4, 5, 6f, 7f, 8}, {6, 7f, 8f, 9f, 10f}, {8, 10f, 12f, 14f, 16f}};
    public static float scale = 1f;

    /**
     * Raw pixel defaults; the constructor replaces them with dp-converted sizes, so the icon
     * becomes 50dp rather than 60px.
     */
    public static int iconWidth = 60;
    public static int iconHeight = 60;
    public static int thumbWidth = 40;
    public static int thumbHeight = 40;


    public static int effectsColor;
    public static int magnifierColor;
    public static int masksColor;
    public static int deleteWatermarkColor;
    public static int markColor;
    public static int doodleColor;
    public static int stickersColor;
    public static int textsColor;
    public static int pipsColor;
    public static int musicsColor;
    public static int selectMusicsColor;
    public static int textTemplatesColor;
    public static int extractTextTemplatesColor;
    public static int filtersColor;
    public static int adjustColor;
    public static int kkFictitiousCvColor;
    public static int particleColor;

    public static int menuLineHeight = 80;
    public static float maxScale = 3;
    public static float scaleStep = 0.1f;
    public static int panelHeight;

    /**
     * Every assignment here writes a static field, so each construction overwrites the values for
     * all readers; getInstance limits this to one run.
     */
    public EditValueUtils(Context context) {
        iconWidth = CoreUtils.dip2px(context, 50);
        iconHeight = CoreUtils.dip2px(context, 50);
        thumbWidth = CoreUtils.dip2px(context, 40);
        thumbHeight = CoreUtils.dip2px(context, 40);
        // Read as a pixel size from a dimension resource instead of being converted from a dp
        // literal like the sizes above.
        menuLineHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_menu_line_height);


        effectsColor = ContextCompat.getColor(context, R.color.data_effects);
        magnifierColor = ContextCompat.getColor(context, R.color.data_magnifier);
        masksColor = ContextCompat.getColor(context, R.color.data_masks);
        deleteWatermarkColor = ContextCompat.getColor(context, R.color.data_delete_watermark);
        markColor = ContextCompat.getColor(context, R.color.data_mark);
        doodleColor = ContextCompat.getColor(context, R.color.data_doodle);
        particleColor = ContextCompat.getColor(context, R.color.data_particle);
        stickersColor = ContextCompat.getColor(context, R.color.data_stickers);
        textsColor = ContextCompat.getColor(context, R.color.data_texts);
        pipsColor = ContextCompat.getColor(context, R.color.data_pips);
        musicsColor = ContextCompat.getColor(context, R.color.data_musics);
        selectMusicsColor = ContextCompat.getColor(context, R.color.data_select_musics);
        filtersColor = ContextCompat.getColor(context, R.color.data_filters);
        adjustColor = ContextCompat.getColor(context, R.color.data_adjust);
        textTemplatesColor = ContextCompat.getColor(context, R.color.data_text_templates);
        extractTextTemplatesColor = ContextCompat.getColor(context, R.color.data_extract_text_templates);
        kkFictitiousCvColor = ContextCompat.getColor(context, R.color.kk_data_fictitious_cv);
        panelHeight = CoreUtils.dip2px(context, 104);
    }

    public static EditValueUtils getInstance(Context context) {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from constructing twice.
        if (instance == null) {
            synchronized (EditValueUtils.class) {
                if (instance == null) {
                    // Passing the application context keeps the static instance from holding an
                    // Activity's context.
                    instance = new EditValueUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the value; nothing in this class reads scale.
     */
    public static void setScale(float scale) {
        EditValueUtils.scale = scale;
    }

    /**
     * Part of the display's long side (px) that the pad edit timeline does not span; the pad
     * timeline runs across the whole display.
     */
    public static int EDIT_MARGIN = 0;
}
