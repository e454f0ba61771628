/*
 * Maps a numeric item type to a light color resource ID, returning 0 when no branch sets one. Most
 * types pick a color from the type alone. Type 9 and types 12/122 also look at the info object, so
 * the generic parameter only matters for those branches.
 */
package com.pelvovik.model.timedata;

import androidx.annotation.ColorRes;

import com.pelvovik.R;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.doodle.DoodleInfo;

class TDHelper {

    public TDHelper() {
    }

    /**
     * 按类型值取对应的浅色，未知类型返回 0
     */
    @ColorRes
    public static<T> int initColor(int type, T info){
        // Starts at 0 so any type not listed below falls through to the "no color" result.
        int color = 0;
        if (type == 5) {
            color = R.color.vemultitrack_pro_pip_light_color;
        } else if (type == 3002 || type == 3001) {
            color = R.color.vemultitrack_pro_text_light_color;
        } else if (type == 3003) {
            color = R.color.vemultitrack_pro_caption_light_color;
        } else if (type == 31) {
            color = R.color.vemultitrack_pro_sticker_light_color;
        } else if (type == 32 ||
                type == 33 ||
                type == 34 ||
                type == 300) {
            color = R.color.vemultitrack_pro_music_light_color;
        } else if (type == 6) {
            color = R.color.vemultitrack_pro_effect_light_color;
        } else if (type == 20) {
            color = R.color.vemultitrack_pro_magnifier_light_color;
        } else if (type == 16) {
            color = R.color.vemultitrack_pro_particle_light_color;
        } else if (type == 7) {
            color = R.color.vemultitrack_pro_filter_light_color;
        } else if (type == 9) {
            // Type 9 needs info to be an MOInfo: its mask flag picks the mosaic color when true,
            // otherwise the Gaussian-blur color.
            color = ((MOInfo)info).isMask() ?
                    R.color.vemultitrack_pro_mosaic_light_color :
                    R.color.vemultitrack_pro_gaussian_blur_light_color;
        } else if (type == 999) {
            color = R.color.vemultitrack_pro_watermark_light_color;
        } else if (type == 12 ||
                type == 122){
            // Types 12 and 122 choose by the runtime class of info; when it is neither
            // GraffitiInfo nor DoodleInfo, color stays 0.
            if (info instanceof GraffitiInfo)
                color = R.color.vemultitrack_pro_mark_light_color;
            else if (info instanceof DoodleInfo)
                color = R.color.vemultitrack_pro_doodle_light_color;
        } else if (type == 35) {
            color = R.color.vemultitrack_pro_tiaojie_light_color;
        }
        return color;
    }

}
