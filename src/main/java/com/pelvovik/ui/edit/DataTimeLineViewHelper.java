/*
 * Maps a timeline item's numeric type to drawable and color resources for drawing it.
 * getSelectedIcon returns the pressed-state icon only when the selected subType falls in the same
 * type group as the item, and 0 otherwise. getIconAndColor returns the normal-state icon and the
 * item's color as a two-element array. Both methods use the same grouping of type codes, and for
 * two groups both also look at the item's data object to choose between two icons, so a type added
 * to one method needs the same branch in the other.
 */
package com.pelvovik.ui.edit;

import com.pelvovik.R;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataInfo;

class DataTimeLineViewHelper {

    /**
     * 根据类型获取对应的选中的图标
     */
    public static int getSelectedIcon(int type, TimeDataInfo timeDataInfo, int subType) {
        if (type == 5) {
            if (subType == 5)
                return R.drawable.ic_time_pip_p;
        } else if (type == 3002 || type == 3001) {
            if (subType == 3002 || subType == 3001)
                return R.drawable.ic_time_text_p;
        } else if (type == 21) {
            if (subType == 21)
                return R.drawable.ic_time_text_p;
        } else if (type == 31) {
            if (subType == 31)
                return R.drawable.ic_time_sticker_p;
        } else if (type == 32 || type == 33
                || type == 34 || type == 300) {
            if (subType == 32 || subType == 33
                    || subType == 34 || subType == 300)
                return R.drawable.ic_time_music_p;
        } else if (type == 6) {
            if (subType == 6)
                return R.drawable.ic_time_effect_p;
        } else if (type == 20) {
            if (subType == 20)
                return R.drawable.ic_time_magnifier_p;
        } else if (type == 16) {
            if (subType == 16)
                return R.drawable.ic_time_particle_p;
        } else if (type == 7) {
            if (subType == 7)
                return R.drawable.ic_time_filter_p;
        } else if (type == 9) {
            if (subType == 9) {
                // For type 9 the data object is cast to MOInfo, so items of this type must carry
                // MOInfo data; isMask decides between the two icons.
                MOInfo info = (MOInfo) timeDataInfo.getData();
                if (info.isMask())
                    return R.drawable.ic_time_mosaic_p;
                return R.drawable.ic_time_gaussian_blur_p;
            }
        } else if (type == 999) {
            if (subType == 999)
                return R.drawable.ic_time_watermark_p;
        } else if (type == 12 || type == 122) {
            if (subType == 12 || subType == 122) {
                Object data = timeDataInfo.getData();
                // Types 12 and 122 choose by the runtime class of the data; data of any other
                // class, including null, gets no return here and ends at 0.
                if (data instanceof GraffitiInfo) {
                    return R.drawable.ic_time_mark_p;
                } else if (data instanceof DoodleInfo) {
                    return R.drawable.ic_time_doodle_p;
                }
            }
        } else if (type == 35) {
            if (subType == 35)
                return R.drawable.ic_time_tiaojie_p;
        }
        // 0 means no selected icon for this type and subType pair, including any type not listed
        // above.
        return 0;
    }

    /**
     * Returns {drawableId, colorId}, both 0 for an unlisted type, so callers must treat 0 as no
     * resource. Unlike getSelectedIcon there is no subType check, so every item of a listed type
     * gets its normal icon.
     */
    public static int[] getIconAndColor(TimeDataInfo dataInfo) {
        int iconId = 0;
        int colorId = 0;
        int type = dataInfo.getType();
        if (type == 5) {
            iconId = R.drawable.ic_time_pip_n;
            colorId = R.color.vemultitrack_pro_pip_light_color;
        } else if (type == 3002 || type == 3001) {
            iconId = R.drawable.ic_time_text_n;
            colorId = R.color.vemultitrack_pro_text_light_color;
        } else if (type == 21) {
            iconId = R.drawable.ic_time_text_n;
            colorId = R.color.vemultitrack_pro_caption_light_color;
        } else if (type == 31) {
            iconId = R.drawable.ic_time_sticker_n;
            colorId = R.color.vemultitrack_pro_sticker_light_color;
        } else if (type == 32 || type == 33
                || type == 34 || type == 300) {
            iconId = R.drawable.ic_time_music_n;
            colorId = R.color.vemultitrack_pro_music_light_color;
        } else if (type == 6) {
            iconId = R.drawable.ic_time_effect_n;
            colorId = R.color.vemultitrack_pro_effect_light_color;
        } else if (type == 20) {
            iconId = R.drawable.ic_time_magnifier_n;
            colorId = R.color.vemultitrack_pro_magnifier_light_color;
        } else if (type == 16) {
            iconId = R.drawable.ic_time_particle_n;
            colorId = R.color.vemultitrack_pro_particle_light_color;
        } else if (type == 7) {
            iconId = R.drawable.ic_time_filter_n;
            colorId = R.color.vemultitrack_pro_filter_light_color;
        } else if (type == 9) {
            MOInfo info = (MOInfo) dataInfo.getData();
            if (info.isMask()) {
                iconId = R.drawable.ic_time_mosaic_n;
                colorId = R.color.vemultitrack_pro_mosaic_light_color;
            } else {
                iconId = R.drawable.ic_time_gaussian_blur_n;
                colorId = R.color.vemultitrack_pro_gaussian_blur_light_color;
            }
        } else if (type == 999) {
            iconId = R.drawable.ic_time_watermark_n;
            colorId = R.color.vemultitrack_pro_watermark_light_color;
        } else if (type == 12 || type == 122) {
            // Data that is neither GraffitiInfo nor DoodleInfo leaves both ids at 0 for these
            // types.
            Object data = dataInfo.getData();
            if (data instanceof GraffitiInfo) {
                iconId = R.drawable.ic_time_mark_n;
                colorId = R.color.vemultitrack_pro_mark_light_color;
            } else if (data instanceof DoodleInfo) {
                iconId = R.drawable.ic_time_doodle_n;
                colorId = R.color.vemultitrack_pro_doodle_light_color;
            }
        } else if (type == 35) {
            iconId = R.drawable.ic_time_tiaojie_n;
            colorId = R.color.vemultitrack_pro_tiaojie_light_color;
        }
        return new int[]{iconId, colorId};
    }
}
