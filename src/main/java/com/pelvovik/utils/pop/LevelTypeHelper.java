/*
 * Maps an IPip model to an integer level type by its runtime class, turns that type into a
 * localized label, and shows an anchored popup with two checkboxes that choose between applying to
 * the item itself or to the whole track. A caller passes a level type to showPopup, which labels
 * the first checkbox with getLevelText, takes the initial choice from the callback's getType, and
 * reports a tap through onSelected. The checkbox and popup fields are replaced on every showPopup
 * call, so they always refer to the latest popup.
 */
package com.pelvovik.utils.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;

public class LevelTypeHelper {

    /**
     * Used to inflate the popup layout and to resolve strings, so it must be non-null before
     * getLevelText or showPopup run.
     */
    public Context context;

    public CheckBox selfCheckBox, allTrackCheckBox;
    /**
     * Assigned near the end of showPopup; the checkbox click handlers read this field when tapped,
     * which can only happen after it has been set and shown.
     */
    public PopupWindow popupWindow;
    public float scale = 1f;

    /**
     * Reset to false on each showPopup.
     */
    public boolean isDismissed = false;

    public LevelTypeHelper(Context context) {
        this.context = context;
    }

    /**
     * Checks classes in order and returns the first match, so WordCaptionInfoExt, WordInfoExt and
     * StickerInfo all give 3, FilterInfo gives 7, and a null or unlisted pip gives -1.
     */
    public static int getLevelType(IPip pip) {
        int type = -1;
        if (pip instanceof MagnifierEffectInfo) {
            type = 20;
        } else if (pip instanceof WordCaptionInfoExt || pip instanceof WordInfoExt || pip instanceof StickerInfo) {
            type = 3;
        } else if (pip instanceof WordTemplateInfo) {
            type = 3001;
        } else if (pip instanceof CollageInfo) {
            type = 5;
        } else if (pip instanceof ExtEffectInfo) {
            type = 6;
        } else if (pip instanceof FilterInfo) {
            type = 7;
        } else if (pip instanceof GraffitiInfo) {
            type = 12;
        } else if (pip instanceof DoodleInfo) {
            type = 122;
        } else if (pip instanceof MOInfo) {
            type = 9;
        } else if (pip instanceof ParticleInfo) {
            type = 16;
        }

        return type;
    }

    /**
     * Fills the vemultitrack_level_type_self format with the name for the type; for example 7 uses
     * the filter menu name, while -1 or any unlisted value fills it with an empty string.
     */
    public String getLevelText(int levelType) {
        String text = "";
        if (levelType == 20) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_magnifier));
        } else if (levelType == 3) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.vemultitrack_level_type_text));
        } else if (levelType == 3001) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_subtitle_template));
        } else if (levelType == 5) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_pip));
        } else if (levelType == 6) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_effect));
        } else if (levelType == 7) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_filter));
        } else if (levelType == 12) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_doodle));
        } else if (levelType == 122) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.vemultitrack_doodle));
        } else if (levelType == 9) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_mosaic));
        } else if (levelType == 16) {
            text = context.getString(R.string.vemultitrack_level_type_self, context.getString(R.string.edit_menu_particle));
        } else {
            text = context.getString(R.string.vemultitrack_level_type_self, "");
        }
        return text;
    }

    public void showPopup(View view, int levelType, IPip data, LevelTypCallback callback) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.vemultitrack_level_pop_layout, null);
        selfCheckBox = popupView.findViewById(R.id.cbTypeSelf);
        // Dismisses before notifying, so the callback sees the popup already closed; true means
        // the item itself was chosen.
        selfCheckBox.setOnClickListener(v -> {
            popupWindow.dismiss();
            callback.onSelected(true);
        });
        allTrackCheckBox = popupView.findViewById(R.id.cbTypeAllTrack);
        allTrackCheckBox.setOnClickListener(v -> {
            popupWindow.dismiss();
            callback.onSelected(false);
        });
        selfCheckBox.setText(getLevelText(levelType));
        // The two boxes are always set opposite each other, with getType true checking the self
        // box.
        if (callback.getType()) {
            selfCheckBox.setChecked(true);
            allTrackCheckBox.setChecked(false);
        } else {
            selfCheckBox.setChecked(false);
            allTrackCheckBox.setChecked(true);
        }

        // Focusable plus outside-touchable with a transparent background lets a tap outside the
        // popup close it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        view.getLocationInWindow(location);

        popupWindow.showAsDropDown(view, 0, 0);
        // onDismissed runs once immediately after showing and again whenever the popup is
        // dismissed.
        popupWindow.setOnDismissListener(this::onDismissed);
        isDismissed = false;
        onDismissed();
    }

    public void onDismissed() {

    }

    /**
     * Supplied by the caller of showPopup: getType gives the initial selection and onSelected
     * receives true for self or false for the whole track.
     */
    public interface LevelTypCallback {
        boolean getType();

        void onSelected(boolean isSelf);

    }

}
