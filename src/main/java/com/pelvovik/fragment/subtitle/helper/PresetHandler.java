/*
 * Copies a PresetStyle onto a CaptionTextStyle and builds the fixed list of preset styles shown to
 * the user. applyPresetStyle copies bold, italic and text color, turns outline and shadow on only
 * when their color is non-zero, and records the preset id on the style's label tag.
 * createPresetList returns the presets in display order, optionally led by a "none" entry.
 * createDefaultPreset reuses the third entry's drawable and colors, but passes .4f instead of .3f
 * and 0 as its final argument, the same final value the "none" entry uses.
 */
package com.pelvovik.fragment.subtitle.helper;

import android.graphics.Color;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.LabelStyleHandler;
import com.pelvovik.model.PresetStyle;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.ArrayList;

public class PresetHandler {

    public static void applyPresetStyle(PresetStyle presetStyle, CaptionTextStyle textStyle) {
        // A null preset leaves textStyle untouched.
        if (presetStyle != null) {
            textStyle.setBold(presetStyle.isBold());
            textStyle.setItalic(presetStyle.isItalic());
            textStyle.setTextColor(presetStyle.getTextColor());
            // Color 0 acts as the no-outline marker; outline color and width are copied only when
            // the color is non-zero.
            if(presetStyle.getOutlineColor() == 0) {
                textStyle.setOutline(false);
            } else {
                textStyle.setOutline(true);
                textStyle.setOutlineColor(presetStyle.getOutlineColor());
                textStyle.setOutlineWidth(presetStyle.getOutlineWidth());
            }

            // The same zero-color rule turns the shadow off; otherwise the shadow value fills both
            // middle arguments of setShadow, with 0f last.
            if(presetStyle.getShadowColor() == 0) {
                textStyle.setShadow(false);
            } else {
                textStyle.setShadow(presetStyle.getShadowColor(), presetStyle.getShadowValue(), presetStyle.getShadowValue(), 0f);
            }
            // Records which preset was applied on the label tag returned by LabelStyleHandler.
            LabelStyleHandler.getOrCreateLabelTag(textStyle).mPresetStyleId = presetStyle.getId();
        }
    }


    public static PresetStyle createDefaultPreset() {
        return new PresetStyle(R.drawable.subtitle_preset_3,
                Color.parseColor("#f8dd4a"), Color.parseColor("#000000"), .4f, 0);

    }

    public static ArrayList createPresetList(boolean needNone) {
        ArrayList<PresetStyle> thumbLabels = new ArrayList<>();
        // The optional first entry shifts every later entry by one position, which
        // PresetRVHandler.setupAdapter corrects for when it sets the first selection.
        if (needNone) {
            thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_none,
                    Color.WHITE, 0, 0f, 0));
        }

        // Entries 1 to 18 pass final arguments that rise with their drawable numbers; with
        // needNone the list holds 19 entries, without it 18.
        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_1,
                Color.WHITE, Color.BLACK, .3f, 1));

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_2,
                Color.parseColor("#000000"), Color.parseColor("#ffffff"), .3f, 2));

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_3,
                Color.parseColor("#f8dd4a"), Color.parseColor("#000000"), .3f, 3));  //L3

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_4,
                Color.parseColor("#ffffff"), Color.parseColor("#ed7667"), .3f, 4));   //L4

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_5,
                Color.parseColor("#c1dcf8"), Color.parseColor("#000000"), .3f, 5));   //L5

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_6,
                Color.parseColor("#ac5125"), Color.parseColor("#ffffff"), .3f, 6));  //L6

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_7,
                Color.parseColor("#efe1ac"), Color.parseColor("#4a4238"), .3f, 7));  //L7

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_8,
                Color.parseColor("#ecc5bc"), Color.parseColor("#510b06"), .3f, 8)); //L8

        // Entries 9 to 13 use the constructor form without the float argument.
        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_9,
                Color.parseColor("#ffffff"), Color.parseColor("#000000"), 9)); //L9

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_10,
                Color.parseColor("#000000"), Color.parseColor("#ffffff"), 10)); //L10

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_11,
                Color.parseColor("#000000"), Color.parseColor("#ffde00"), 11)); //L11

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_12,
                Color.parseColor("#ffffff"), Color.parseColor("#a74f59"), 12)); //L12

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_13,
                Color.parseColor("#69f0ae"), Color.parseColor("#000000"), 13)); //L13

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_14,
                Color.parseColor("#ffd9e8"), Color.parseColor("#ff619d"), .3f, 14)); //L14

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_15,
                Color.parseColor("#c0f1f5"), Color.parseColor("#037cff"), .3f, 15));

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_16,
                Color.parseColor("#c3cf47"), Color.parseColor("#3c5c37"), .3f, 16));

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_17,
                Color.parseColor("#90c2cd"), Color.parseColor("#465773"), .3f, 17));

        thumbLabels.add(new PresetStyle(R.drawable.subtitle_preset_18,
                Color.parseColor("#fffff0"), Color.parseColor("#ff1837"), .3f, 18));

        // Returned as a raw ArrayList, so callers cast elements back to PresetStyle, as
        // PresetRVHandler's click listener does.
        return thumbLabels;
    }

}
