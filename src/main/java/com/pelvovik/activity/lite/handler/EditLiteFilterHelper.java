/*
 * Opens the lite editor's tool panels on the host activity. Each panel fragment is created the
 * first time it is needed and reused after that. The filter and toning panels are linked through
 * their switch callbacks so that each can open the other, and guards stop a panel from being
 * reopened while it is already showing. Sticker, text, filter, toning and the lite doodle panel
 * open with showFunctionFragment; voice, effect and the SDK doodle editor open with
 * showFullScreenFragment. The voice and effect panels get fresh data from the EditDataHandler each
 * time they open.
 */
package com.pelvovik.activity.lite.handler;

import com.pelvovik.activity.lite.activity.EditLiteActivity;
import com.pelvovik.activity.lite.fragment.DoodleNewFragment;
import com.pelvovik.activity.lite.fragment.ExtEffectFragment;
import com.pelvovik.activity.lite.fragment.ExtVoiceFragment;
import com.pelvovik.activity.lite.fragment.StickerFragment;
import com.pelvovik.activity.lite.fragment.TextFragment;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.TextColorpickerView;

import java.util.Objects;

public class EditLiteFilterHelper {

    public EditLiteActivity activity;
    public UIConfiguration uiConfig;
    public FilterFragment filterFragment;
    public EditDataHandler dataHandler;
    public ToningFragment toningFragment;
    public StickerFragment stickerFragment;
    public DoodleNewFragment doodleFragment;
    /**
     * The SDK's own doodle fragment, opened full screen from the lite doodle panel's graffiti
     * callback.
     */
    public com.pelvovik.fragment.edit.DoodleNewFragment sdkDoodleFragment;
    public ExtEffectFragment effectFragment;
    public TextFragment textFragment;
    public ExtVoiceFragment voiceFragment;

    public EditLiteFilterHelper(EditLiteActivity activity, EditDataHandler dataHandler) {
        this.activity = activity;
        // The UI configuration is read once here; it supplies the resource URLs and minimum
        // versions for the filter and effect lists.
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        this.dataHandler = dataHandler;
    }

    /**
     * Dropping the reference makes the next showStickerPanel build a new instance.
     */
    public void clearStickerFragment() {
        stickerFragment = null;
    }

    public void showStickerPanel() {
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(false);
        }
        activity.showFunctionFragment(stickerFragment);
    }

    public void showTextPanel(WordInfoExt wordInfo) {
        if (textFragment == null) textFragment = TextFragment.newInstance();
        // The same TextFragment is reused, and its source word is replaced on every call.
        textFragment.setSourceWord(wordInfo);
        activity.showFunctionFragment(textFragment);
    }

    public void showFilterPanelDefault() {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
            // Only onAdjustClicked leads anywhere: it opens the toning panel for the chosen
            // filter.
            filterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onSwitchFilter(FilterInfo filterInfo) {
                    Objects.toString(filterInfo);
                }

                @Override
                public void onAdjustClicked(FilterInfo filterInfo) {
                    showToningPanel(filterInfo);
                }
            });
        }
        activity.showFunctionFragment(filterFragment);
    }

    /**
     * The listener and the newInstance flag are set only when the fragment is first created, so
     * the flag follows whether the first call had a filter. On every call the panel's state is
     * cleared before the new filter, if any, is bound.
     */
    public final void showToningPanel(FilterInfo filterInfo) {
        if (toningFragment == null) {
            toningFragment = ToningFragment.newInstance(filterInfo != null);
            toningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {

                @Override
                public void onSwitchFilter(FilterInfo filterInfo) {
                    // Does nothing when the filter panel is already the current fragment, so it is
                    // not opened again on top of itself.
                    if (activity.currentFragment instanceof FilterFragment) return;
                    showFilterPanel(filterInfo);
                }

                @Override
                public void onAdjustClicked(FilterInfo filterInfo) {
                    // Does nothing when the toning panel is already the current fragment.
                    if (activity.currentFragment instanceof ToningFragment) return;
                    showToningPanel(filterInfo);
                }
            });
        }
        toningFragment.clearState();
        if (filterInfo != null) {
            toningFragment.bindFilterInfo(filterInfo);
        }
        activity.showFunctionFragment(toningFragment);
    }

    /**
     * If this method creates the filter fragment, its switch callback does nothing. The callbacks
     * a reused fragment has therefore depend on whether this method or showFilterPanelDefault
     * created it first.
     */
    public final void showFilterPanel(FilterInfo filterInfo) {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl, uiConfig.mMinVerFilter);
            filterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onSwitchFilter(FilterInfo filterInfo) {

                }

                @Override
                public void onAdjustClicked(FilterInfo filterInfo) {
                    if (activity.currentFragment instanceof ToningFragment) return;
                    showToningPanel(filterInfo);
                }
            });
        }
        // A filter is preselected only when one is given; otherwise the panel keeps its previous
        // selection.
        if (filterInfo != null) filterFragment.setFilterInfo(filterInfo);
        activity.showFunctionFragment(filterFragment);
    }

    public void showVoicePanel() {
        if (voiceFragment == null) {
            voiceFragment = ExtVoiceFragment.newInstance();
        }
        // The sound list is reloaded from the data handler on every opening.
        voiceFragment.setSoundList(dataHandler.getAudioList());
        activity.showFullScreenFragment(voiceFragment);
    }

    public void showDoodlePanel(TextColorpickerView colorPicker) {
        if (doodleFragment == null) {
            doodleFragment = DoodleNewFragment.newInstance();
            // The listener is set only when the fragment is first created, so this lambda keeps
            // the colorPicker from that first call, even though later calls pass a new one to the
            // lite panel.
            doodleFragment.setOnGraffitiListener(doodleInfo -> {
                if (sdkDoodleFragment == null) {
                    sdkDoodleFragment = com.pelvovik.fragment.edit.DoodleNewFragment.newInstance(true);
                }
                sdkDoodleFragment.setTextColorPicker(colorPicker);
                sdkDoodleFragment.setDoodleInfo(doodleInfo);
                activity.showFullScreenFragment(sdkDoodleFragment);
            });
        }
        doodleFragment.setColorPicker(colorPicker);
        activity.showFunctionFragment(doodleFragment);
    }

    public void showEffectPanel() {
        if (effectFragment == null) {
            effectFragment = ExtEffectFragment.newInstance2(uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), uiConfig.mMinVerEffect);
        }
        // Pending effects are reloaded from the data handler on every opening.
        effectFragment.setPendingEffects(dataHandler.getExtEffects());
        activity.showFullScreenFragment(effectFragment);
    }
}
