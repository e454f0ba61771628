/*
 * Drives a bottom edit menu in which menuState picks which of five button panels is shown,
 * menuLevel picks which of three cancel buttons is visible, and pendingState holds a state to
 * return to. setMenuState, applyMenuState, showFirstSubMenu and restorePendingState move between
 * these states, and each of them reaches showMenuForState, which hides every panel and then
 * reveals at most one. onCreateView measures the screen and button sizes, then spaces each panel's
 * buttons across the width through calculateItemLayout and setViewMarginLeft. Button ids are
 * routed to OnLiteEditMenuListener callbacks. The volume label and mute icon are read from the
 * first media of the scene that the host activity supplies.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.activity.lite.listener.OnLiteEditMenuListener;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * Only the three cancel buttons are registered to this click listener in initViews; other menu ids
 * are dispatched through handleMenuClick.
 */
public class LiteEditMenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These panels are toggled by showMenuForState and bound in initViews, so they are null until
     * onCreateView has run.
     */
    public LinearLayout audioMenuLayout;
    public LinearLayout audioSubMenuLayout;
    public LinearLayout speedMenuLayout;
    public LinearLayout editMenuLayout;
    public LinearLayout volumeMenuLayout;

    public EditMenuView muteButton;
    public ExtTextView volumeText;

    /**
     * applyMenuState leaves exactly one of these visible to mark the current level, and
     * onBackPressed simulates a click on the one matching menuLevel.
     */
    public ImageView cancelButton2;
    public ImageView cancelButton3;
    public ImageView cancelButton4;

    /**
     * All three are set in onCreateView: screenWidth from the display metrics' widthPixels, and
     * itemWidth and itemMargin from 52dp and 4dp converted by CoreUtils.dip2px, which replaces the
     * default of 20. calculateItemLayout reads all three.
     */
    public int screenWidth;
    public int itemMargin = 20;
    public int itemWidth = 0;

    /**
     * menuState 0 means no panel. menuLevel starts at 1, the top level, and applyMenuState sets
     * it. pendingState 0 means nothing is saved.
     */
    public int menuState = 0;
    public int menuLevel = 1;
    /**
     * setMenuState fills this only when switching to state 1 from a deeper state, and only
     * restorePendingState clears it, so a saved value is kept until it is restored.
     */
    public int pendingState = 0;

    /**
     * handleMenuClick and onClick skip their work when this is null, but onBackPressed and the
     * handle*Click methods call it directly, so setListener must run before those are used.
     */
    public OnLiteEditMenuListener menuListener;
    /**
     * This is set from the hosting Context in onAttach, and updateVolumeDisplay does nothing until
     * it is set.
     */
    public VideoHandlerListener videoHandler;

    private void showMenuForState() {
        // Hide all menus first
        speedMenuLayout.setVisibility(View.GONE);
        editMenuLayout.setVisibility(View.GONE);
        audioMenuLayout.setVisibility(View.GONE);
        audioSubMenuLayout.setVisibility(View.GONE);
        volumeMenuLayout.setVisibility(View.GONE);

        // 51: speed, 53: edit, 62: volume, 2: audio, 56: audio options
        if (menuState == 51) {
            speedMenuLayout.setVisibility(View.VISIBLE);
        } else if (menuState == 53) {
            editMenuLayout.setVisibility(View.VISIBLE);
        } else if (menuState == 62) {
            volumeMenuLayout.setVisibility(View.VISIBLE);
        } else if (menuState == 2) {
            audioMenuLayout.setVisibility(View.VISIBLE);
        } else if (menuState == 56) {
            audioSubMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This binds the panels, the mute button, the volume label and the cancel buttons, and
     * attaches this fragment as click listener to the cancel buttons only.
     */
    private void initViews() {
        audioMenuLayout = findView(R.id.ll_menu_audio);
        audioSubMenuLayout = findView(R.id.ll_menu3_audio);
        speedMenuLayout = findView(R.id.ll_menu3_speed);
        editMenuLayout = findView(R.id.ll_menu3_edit);
        volumeMenuLayout = findView(R.id.ll_menu3_volume);
        muteButton = findView(R.id.btn_volume_mute);
        volumeText = findView(R.id.tv_volume);

        cancelButton2 = findView(R.id.rb_cancel_2);
        cancelButton3 = findView(R.id.rb_cancel_3);
        cancelButton4 = findView(R.id.rb_cancel_4);

        cancelButton2.setOnClickListener(this);
        cancelButton3.setOnClickListener(this);
        cancelButton4.setOnClickListener(this);
    }

    public void setAudioNoiseVisible(boolean visible) {
        // GONE, not INVISIBLE, removes the button from its row so it takes no width.
        findView(R.id.btn_audio_noise).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Level 1 cancels the whole menu, and levels 2 to 4 reuse onClick with the matching cancel
     * button, so back behaves like tapping that button: level 2 also ends in onCancel, and level 3
     * returns to the first sub-menu. Every level returns -1.
     */
    @Override
    public int onBackPressed() {
        if (menuLevel == 1) {
            menuListener.onCancel();
        } else if (menuLevel == 2) {
            onClick(cancelButton2);
        } else if (menuLevel == 3) {
            onClick(cancelButton3);
        } else if (menuLevel == 4) {
            onClick(cancelButton4);
        }
        return -1;
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The volume label and mute icon are re-read from the scene after the base refresh.
        updateVolumeDisplay();
    }

    /**
     * All four margins are replaced, so top, right and bottom become 0. The cast requires
     * LinearLayout.LayoutParams, and any other params type throws a ClassCastException.
     */
    public final void setViewMarginLeft(int viewId, int marginLeft) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findView(viewId).getLayoutParams();
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        findView(viewId).setLayoutParams(layoutParams);
    }

    /**
     * paddingGap is reserved from the width, and the rule depends on the count: one item, two or
     * three items with a fixed 90dp or 70dp side padding, or four and more with an even split.
     * Example with screenWidth 1080, itemWidth 156 and dip2px giving 90 for 30dp and 270 for 90dp,
     * two items: availableWidth 990, spacing (990 - 312 - 540) / 1 = 138, paddingLeft 270 + 90 =
     * 360.
     */
    public final int[] calculateItemLayout(int itemCount) {
        // Returns [spacing between items, paddingLeft]
        int paddingGap = CoreUtils.dip2px(getContext(), 30.0f);
        int availableWidth = screenWidth - paddingGap;
        int totalUsedWidth = 0;
        int spacing = 0;
        int paddingLeft;

        // A count of zero or less also lands here. With the example numbers, spacing is (990 -
        // 156) / 2 = 417 and paddingLeft is 90 + 417 = 507.
        if (itemCount <= 1) {
            spacing = (availableWidth - itemWidth) / 2;
            paddingLeft = paddingGap + spacing;
        } else if (itemCount <= 2) {
            paddingLeft = CoreUtils.dip2px(getContext(), 90.0f);
            // itemCount - 1 is 1 or 2 in these branches, so there is no division by zero.
            // paddingGap is added only after this line, so only the fixed side padding is
            // subtracted twice.
            spacing = (availableWidth - (itemWidth * itemCount) - paddingLeft * 2) / (itemCount - 1);
            paddingLeft = paddingLeft + paddingGap;
        } else if (itemCount <= 3) {
            paddingLeft = CoreUtils.dip2px(getContext(), 70.0f);
            spacing = (availableWidth - (itemWidth * itemCount) - paddingLeft * 2) / (itemCount - 1);
            paddingLeft = paddingLeft + paddingGap;
        } else {
            // The free width is split over itemCount + 1 gaps. With four items this gives (990 -
            // 624) / 5 = 73; if the result drops below itemMargin, for example when the buttons
            // overflow and it turns negative, itemMargin is used as the left offset instead.
            totalUsedWidth = (availableWidth - (itemWidth * itemCount)) / (itemCount + 1);
            paddingLeft = paddingGap + Math.max(itemMargin, totalUsedWidth);
            spacing = calculateSpacing(itemCount, itemWidth, paddingLeft, Math.max(itemMargin, totalUsedWidth));
        }

        return new int[]{spacing, paddingLeft};
    }

    public final int calculateSpacing(int itemCount, int itemWidth, int offset, int leftMargin) {
        return Utils.calculateGridGap(itemCount, itemWidth, offset, leftMargin);
    }

    /**
     * This is true only between setMenuState saving a state and restorePendingState clearing it.
     */
    public boolean hasPendingState() {
        return pendingState > 0;
    }

    /**
     * Ten buttons are laid out with the planted-point button and nine without it. The hidden
     * button still gets a margin but takes no space while GONE. btn_audio_volume gets the leading
     * padding, and every later button gets the spacing as its left margin.
     */
    public void layoutAudioMenu(boolean hasPlantedPoint) {
        int itemCount;
        if (hasPlantedPoint) {
            findView(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
            itemCount = 10;
        } else {
            findView(R.id.btn_audio_planted_point).setVisibility(View.GONE);
            itemCount = 9;
        }

        // Both values come from the same calculation run twice, and the local named itemWidth
        // actually holds the spacing.
        int itemWidth = calculateItemLayout(itemCount)[0];
        int margin1 = calculateItemLayout(itemCount)[1];

        setViewMarginLeft(R.id.btn_audio_volume, margin1);
        setViewMarginLeft(R.id.btn_audio_dilute, itemWidth);
        setViewMarginLeft(R.id.btn_audio_split, itemWidth);
        setViewMarginLeft(R.id.btn_audio_planted_point, itemWidth);
        setViewMarginLeft(R.id.btn_audio_delete, itemWidth);
        setViewMarginLeft(R.id.btn_audio_equalizer, itemWidth);
        setViewMarginLeft(R.id.btn_audio_noise, itemWidth);
        setViewMarginLeft(R.id.btn_audio_change, itemWidth);
        setViewMarginLeft(R.id.btn_audio_speed, itemWidth);
        setViewMarginLeft(R.id.btn_audio_copy, itemWidth);
    }

    /**
     * With four items, this takes the even-split branch of calculateItemLayout.
     */
    public final void layoutEditMenu() {
        int itemCount = 4;
        int itemWidth = calculateItemLayout(itemCount)[0];
        int margin1 = calculateItemLayout(itemCount)[1];

        setViewMarginLeft(R.id.btn_edit_rotate, margin1);
        setViewMarginLeft(R.id.btn_edit_mirror_v, itemWidth);
        setViewMarginLeft(R.id.btn_edit_mirror_h, itemWidth);
        setViewMarginLeft(R.id.btn_edit_crop, itemWidth);
    }

    /**
     * Two items take the 90dp side-padding branch.
     */
    public final void layoutSpeedMenu() {
        int itemCount = 2;
        int itemWidth = calculateItemLayout(itemCount)[0];
        int margin1 = calculateItemLayout(itemCount)[1];

        setViewMarginLeft(R.id.btn_speed_conventional, margin1);
        setViewMarginLeft(R.id.btn_speed_curve, itemWidth);
    }

    /**
     * Three items take the 70dp side-padding branch.
     */
    public final void layoutVolumeMenu() {
        int itemCount = 3;
        int itemWidth = calculateItemLayout(itemCount)[0];
        int margin1 = calculateItemLayout(itemCount)[1];

        setViewMarginLeft(R.id.rl_volume, margin1);
        setViewMarginLeft(R.id.btn_volume_mute, itemWidth);
        setViewMarginLeft(R.id.btn_volume_voice, itemWidth);
    }

    /**
     * Seven items take the even-split branch.
     */
    public final void layoutMusicMenu() {
        int itemCount = 7;
        int itemWidth = calculateItemLayout(itemCount)[0];
        int margin1 = calculateItemLayout(itemCount)[1];

        setViewMarginLeft(R.id.btn_music_many, margin1);
        setViewMarginLeft(R.id.btn_sound_effects, itemWidth);
        setViewMarginLeft(R.id.btn_kadian, itemWidth);
        setViewMarginLeft(R.id.btn_audio, itemWidth);
        setViewMarginLeft(R.id.btn_voice_volume, itemWidth);
        setViewMarginLeft(R.id.btn_extract_music, itemWidth);
        setViewMarginLeft(R.id.btn_sound_changer, itemWidth);
    }

    private void initLayout() {
        layoutSpeedMenu();
        layoutEditMenu();
        layoutVolumeMenu();
        layoutMusicMenu();
        // The audio row is laid out as if the planted-point button were shown, until
        // layoutAudioMenu is called again with false.
        layoutAudioMenu(true);
    }

    /**
     * States of 2 and below are left alone. For deeper states the menu moves to level 2, the audio
     * options state 56 folds back to the audio panel 2, and cancelButton4 is not touched.
     */
    public void showFirstSubMenu() {
        if (menuState <= 2) {
            return;
        }

        menuLevel = 2;
        cancelButton2.setVisibility(View.VISIBLE);
        cancelButton3.setVisibility(View.GONE);

        if (menuState == 56) {
            menuState = 2;
        }
        showMenuForState();
    }

    /**
     * This returns true when the id matched and a callback ran, which lets handleMenuClick stop.
     * Several ids share a callback: btn_voice_volume and btn_audio_volume both call onVolume, and
     * three ids call onVoiceChange.
     */
    public final boolean handleAudioClick(int viewId) {
        if (viewId == R.id.btn_music_many) {
            menuListener.onMusic();
        } else if (viewId == R.id.btn_sound_effects) {
            menuListener.onSoundEffect();
        } else if (viewId == R.id.btn_voice_volume) {
            menuListener.onVolume();
        } else if (viewId == R.id.btn_kadian) {
            menuListener.onPlantedPoint();
        } else if (viewId == R.id.btn_extract_music) {
            menuListener.onExtractMusic();
        } else if (viewId == R.id.btn_sound_changer) {
            menuListener.onVoiceChange();
        } else if (viewId == R.id.btn_audio) {
            menuListener.onAudio();
        } else if (viewId == R.id.btn_audio_volume) {
            menuListener.onVolume();
        } else if (viewId == R.id.btn_audio_dilute) {
            menuListener.onDilute();
        } else if (viewId == R.id.btn_audio_split) {
            menuListener.onSplit();
        } else if (viewId == R.id.btn_audio_planted_point) {
            menuListener.onPlantedPoint();
        } else if (viewId == R.id.btn_audio_delete) {
            menuListener.onDelete();
        } else if (viewId == R.id.btn_audio_equalizer) {
            menuListener.onEqualizer();
        } else if (viewId == R.id.btn_audio_change) {
            menuListener.onVoiceChange();
        } else if (viewId == R.id.btn_audio_noise) {
            menuListener.onNoise();
        } else if (viewId == R.id.btn_audio_speed) {
            menuListener.onSpeed();
        } else if (viewId == R.id.btn_audio_copy) {
            menuListener.onCopy();
        } else {
            return false;
        }
        return true;
    }

    public final boolean handleEditClick(int viewId) {
        if (viewId == R.id.btn_edit_rotate) {
            menuListener.onRotate();
        } else if (viewId == R.id.btn_edit_mirror_h) {
            menuListener.onMirrorHorizontal();
        } else if (viewId == R.id.btn_edit_mirror_v) {
            menuListener.onMirrorVertical();
        } else if (viewId == R.id.btn_edit_crop) {
            menuListener.onCrop();
        } else {
            return false;
        }
        return true;
    }

    /**
     * A switch to state 1 from a deeper panel saves where to return: from level 4 the saved state
     * is 4, and from level 3 the menu first steps back through showFirstSubMenu, so 56 is saved as
     * 2. The new state then opens at level 3, and any other switch opens at level 2. Example:
     * state 56 at level 3 with setMenuState(1) saves 2 and shows cancel 3.
     */
    public void setMenuState(int newState) {
        if (newState == 1 && menuState != 0 && menuState != 1) {
            if (menuLevel == 4) {
                menuState = 4;
            } else if (menuLevel == 3) {
                showFirstSubMenu();
            }

            // An already saved state is kept, so later switches do not overwrite the first return
            // point.
            if (pendingState == 0) {
                pendingState = menuState;
            }
            applyMenuState(newState, 3);
        } else {
            applyMenuState(newState, 2);
        }
    }

    /**
     * The level, cancel button and panel change. Level 3 shows cancel 3, level 4 shows cancel 4, and
     * any other value shows cancel 2.
     */
    public void applyMenuState(int newState, int level) {
        menuState = newState;
        menuLevel = level;
        showMenuForState();

        if (level == 3) {
            cancelButton2.setVisibility(View.GONE);
            cancelButton3.setVisibility(View.VISIBLE);
            cancelButton4.setVisibility(View.GONE);
        } else if (level == 4) {
            cancelButton2.setVisibility(View.GONE);
            cancelButton3.setVisibility(View.GONE);
            cancelButton4.setVisibility(View.VISIBLE);
        } else {
            cancelButton2.setVisibility(View.VISIBLE);
            cancelButton3.setVisibility(View.GONE);
            cancelButton4.setVisibility(View.GONE);
        }
    }

    // Maps an edit menu code to the menu state to show
    public void dispatchMenuCode(int menuCode) {
        // Codes 3, 30, 3001 and 3002 share state 3, and unlisted codes change nothing. None of
        // these states is 1, so each opens at level 2, and only state 2 has a panel in
        // showMenuForState; the rest hide every panel.
        if (menuCode == 6) {
            setMenuState(5);
        } else if (menuCode == 12) {
            setMenuState(10);
        } else if (menuCode == 16) {
            setMenuState(12);
        } else if (menuCode == 9) {
            setMenuState(9);
        } else if (menuCode == 3 ||
            menuCode == 30 ||
            menuCode == 3001 ||
            menuCode == 3002) {
            setMenuState(3);
        } else if (menuCode == 31) {
            setMenuState(11);
        } else if (menuCode == 5) {
            setMenuState(4);
        } else if (menuCode == 4) {
            setMenuState(2);
        } else if (menuCode == 7) {
            setMenuState(6);
        }
    }

    /**
     * This returns to the saved state, moving menuLevel down one only when it is above 2, and
     * reports 4 when that state is the audio panel, otherwise 0. Example: pendingState 2 at level
     * 3 gives state 2, level 2 and a return of 4. With nothing saved, it resets to state 0 and
     * level 1 and returns 0 without touching any view.
     */
    public int restorePendingState() {
        if (pendingState > 0) {
            menuState = pendingState;
            pendingState = 0;

            if (menuLevel > 2) {
                menuLevel--;
            }

            int childLevel = 0;
            if (menuState == 2) {
                childLevel = 4;
            }

            applyMenuState(menuState, menuLevel);
            return childLevel;
        }

        menuState = 0;
        menuLevel = 1;
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws a
        // ClassCastException.
        videoHandler = (VideoHandlerListener) context;
    }

    /**
     * Cancel 3 restores level 2 before notifying onBackToSubMenu, so the listener runs with the
     * panel already switched back. Other ids are ignored here.
     */
    @Override
    public void onClick(View view) {
        if (menuListener != null) {
            int viewId = view.getId();
            if (viewId == R.id.rb_cancel_2) {
                menuListener.onCancel();
            } else if (viewId == R.id.rb_cancel_3) {
                showFirstSubMenu();
                menuListener.onBackToSubMenu();
            }
        }
    }

    /**
     * rootView is assigned before views are looked up, and the sizes are measured before
     * initLayout, which reads them through calculateItemLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lite_edit_menu, container, false);
        itemWidth = CoreUtils.dip2px(getContext(), 52.0f);
        itemMargin = CoreUtils.dip2px(getContext(), 4.0f);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        initViews();
        initLayout();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * resultType 4 opens the audio options panel at level 3, and the noise button is shown only
     * when resultCode is 34. Other types are ignored.
     */
    public void onMenuResult(int resultType, int resultCode) {
        if (resultType == 4) {
            applyMenuState(56, 3);
            setAudioNoiseVisible(resultCode == 34);
        }
    }

    public final boolean handleSpeedClick(int viewId) {
        if (viewId == R.id.btn_speed_conventional) {
            menuListener.onSpeed();
        } else if (viewId == R.id.btn_speed_curve) {
            menuListener.onCurveSpeed();
        } else {
            return false;
        }
        return true;
    }

    public final boolean handleVolumeClick(int viewId) {
        if (viewId == R.id.rl_volume) {
            menuListener.onVolume();
        } else if (viewId == R.id.btn_volume_mute) {
            menuListener.onMute();
            // The label and icon are re-read right after onMute.
            updateVolumeDisplay();
        } else if (viewId == R.id.btn_volume_voice) {
            menuListener.onVoiceChange();
        } else {
            return false;
        }
        return true;
    }

    public void setListener(OnLiteEditMenuListener listener) {
        menuListener = listener;
    }

    public void onVolumeChanged(float volume) {
        if (menuListener != null) {
            menuListener.onMenuValueChanged(volume);
        }
    }

    /**
     * The volume, speed, edit and audio handlers are tried in order until one recognises the id,
     * and the empty branches only stop the chain. Unknown ids fall through handleAudioClick and
     * are ignored.
     */
    public void handleMenuClick(int viewId) {
        if (menuListener == null) {
            return;
        }

        if (handleVolumeClick(viewId)) {
        } else if (handleSpeedClick(viewId)) {
        } else if (handleEditClick(viewId)) {
        } else {
            handleAudioClick(viewId);
        }
    }

    public void updateVolumeDisplay() {
        if (volumeText != null && videoHandler != null) {
            // This reads the mix factor of the first media in the current scene, so the scene must
            // hold at least one media item. A value of 0 or less shows the mute icon, and the
            // number is shown as is.
            int volume = videoHandler.getCurrentScene().getAllMedia().get(0).getMixFactor();
            if (muteButton != null) {
                if (volume <= 0) {
                    muteButton.setDrawables(R.drawable.ic_volume_mute);
                } else {
                    muteButton.setDrawables(R.drawable.ic_volume_n);
                }
            }
            volumeText.setText(String.valueOf(volume));
        }
    }
}
