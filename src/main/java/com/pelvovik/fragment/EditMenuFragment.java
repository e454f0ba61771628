/*
 * Runs the bottom editing menus of a video editor. It inflates a phone or a tablet layout, finds
 * every panel and button, computes left margins so buttons spread across the screen, and shows at
 * most one panel, chosen by the integer menuType at the depth held in menuLevel. handleMenuClick
 * passes each clicked id through a fixed chain of per-panel handlers until one claims it, and the
 * handler forwards the action to the OnEditMenuListener given to setListener; on tablets the
 * handlers also reset and set button highlight backgrounds. The host activity must implement
 * VideoHandlerListener and ISelect, which supply the current scene, display mode and playback
 * position that decide which buttons are shown or enabled. showMenu, openMenu, showLevel2,
 * showLevel3 and popMenuLevel move between menu types and levels, and stackDepth keeps the menu
 * type saved while the clip menu is opened on top of another menu.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.dialog.ProportionDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.MarginHelper;
import com.pelvovik.utils.helper.VideoHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.Music;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import java.util.List;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    /**
     * Panel containers found in bindViews. hideAllMenus sets every one of them GONE and
     * updateMenuVisibility then shows the one that matches menuType. onDestroyView sets them back
     * to null, so they are valid only between view creation and view destruction.
     */
    public LinearLayout proportionMenu;
    public LinearLayout watermarkMenu;
    public LinearLayout speedMenu3;
    public LinearLayout beautyMenu;
    public LinearLayout segmentMenu3;
    public LinearLayout editMenu3;
    public LinearLayout textMenu3;
    public LinearLayout captionMenu3;
    public LinearLayout pagCaptionMenu3;
    public LinearLayout stickerMenu3;
    public LinearLayout audioMenu3;
    public LinearLayout deleteCopyMenu3;
    public LinearLayout pipMenu3;
    public LinearLayout filterMenu3;
    public LinearLayout volumeMenu3;
    public LinearLayout effectMenu3;
    public LinearLayout magnifierMenu3;
    public LinearLayout particleMenu3;
    public LinearLayout morphMenu3;
    /**
     * Each EditMenuView and HorizontalEditMenuView pair below refers to the same layout id.
     * bindViews fills only the phone member or only the tablet member, chosen by isPad, so the
     * other one stays null; updateVolumeDisplay and updateMorphButtons test for null for this
     * reason, and other callers branch on isPad before they touch either one.
     */
    public EditMenuView addMenuView;
    public HorizontalEditMenuView addMenuHorizontalView;
    public EditMenuView volumeMuteView;
    public HorizontalEditMenuView volumeMuteHorizontalView;
    public ExtTextView volumeText;
    public EditMenuView textBindingView;
    public HorizontalEditMenuView textBindingHorizontalView;
    public EditMenuView pipBindingView;
    public HorizontalEditMenuView pipBindingHorizontalView;
    public EditMenuView morphStatueView;
    /**
     * Screen width in pixels, read in onCreateView before any margin is computed; computeMargins
     * passes it to MarginHelper, so it is 0 if margins are computed before onCreateView.
     */
    public int screenWidth;
    public HorizontalEditMenuView morphStatueHorizontalView;
    /**
     * Host activity cast in onAttach and cleared in onDetach. It supplies the param handler
     * (display mode, word lists, neighbour lookups), the current scene and scene list, the
     * playback position and seeking.
     */
    public VideoHandlerListener handlerListener;
    public EditMenuView morphAddView;
    /**
     * Host activity cast in onAttach and cleared in onDestroy; seekToNextPip and seekToLastPip
     * call it to select a neighbouring item by its id.
     */
    public ISelect selectListener;
    public HorizontalEditMenuView morphAddHorizontalView;
    public EditMenuView subtleLeftView;
    public HorizontalEditMenuView subtleLeftHorizontalView;
    public EditMenuView subtleRightView;
    /**
     * Phone cancel controls for levels 2, 3 and 4, bound to rb_cancel_2, rb_cancel_3 and
     * rb_cancel_4 as ImageView. showMenu, showLevel2 and showLevel3 keep only the control of the
     * current level visible, and onBackPressed clicks them to step back.
     */
    public ImageView cancelIcon2;
    public HorizontalEditMenuView subtleRightHorizontalView;
    public ImageView cancelIcon3;
    /**
     * Free-ratio dialog created by handleRatioClick. onBackPressed dismisses it and sets this
     * field to null, which is how a back press closes the dialog before any menu level changes.
     */
    public ProportionDialog proportionDialog;
    public ImageView cancelIcon4;
    public EditMenuView mattingView;
    /**
     * Tablet cancel controls, bound to the same rb_cancel ids as the phone ImageViews but as
     * HorizontalEditMenuView. getCurrentLevel reads which of the three is visible to report the
     * level, so that method relies on these fields having been filled.
     */
    public HorizontalEditMenuView cancelButton2;
    public HorizontalEditMenuView mattingHorizontalView;
    public HorizontalEditMenuView cancelButton3;
    /**
     * Launcher for the document-tree picker used by the SRT export; its callback in onCreateView
     * copies the file at exportPath into the picked tree.
     */
    public ActivityResultLauncher exportLauncher;
    public HorizontalEditMenuView cancelButton4;
    public LinearLayout editMenu;
    /**
     * Local path of the SRT file written by handleGraffitiClick. It stays set while the picker is
     * open and the result callback sets it back to null only after copying and deleting the file;
     * an empty or null path makes the callback do nothing.
     */
    public String exportPath;
    public LinearLayout audioMenu;
    /**
     * Picture-in-picture item last passed to updatePipMenu. updateMattingText, handleMattingClick,
     * updatePipButtons and the pip edit button read it, so it reflects the most recent
     * updatePipMenu call, not necessarily menuListener.getCollageInfo().
     */
    public CollageInfo collageInfo;
    public LinearLayout textMenu;
    /**
     * Receives every menu action. It is set only through setListener and cleared in onDetach;
     * onClick, handleMenuClick and notifyMixValue do nothing while it is null, but the other
     * handlers and several update methods call it without checking.
     */
    public OnEditMenuListener menuListener;
    public LinearLayout pipMenu;
    public LinearLayout effectMenu;
    public LinearLayout filterMenu;
    public LinearLayout captionMenu;
    public LinearLayout pagCaptionMenu;
    public LinearLayout backgroundMenu;
    /**
     * Menu type saved by openMenu when the clip menu (type 1) is opened over another menu; 0 means
     * nothing is saved. popMenuLevel restores it, showLevel3 reads it to pick the return type, and
     * onClick on the level 2 cancel resets it to 0.
     */
    public int stackDepth = 0;
    /**
     * Selects the visible panel in updateMenuVisibility; 0 means no panel. Values 1 to 15 are
     * level-two menus opened by openMenu, and values 51 to 73 are item and tool panels opened by
     * openItemMenu or the handlers, which showLevel2 maps back to a level-two type.
     */
    public int menuType = 0;
    /**
     * Current menu depth. showMenu shows the cancel control for level 3 or 4 and the level 2
     * control for any other value, and onBackPressed treats level 1 as leaving the menus
     * altogether.
     */
    public int menuLevel = 1;
    /**
     * Read from the SDK UI config in onCreateView before initMenus; initMainMenuMargins uses it to
     * choose the speed button margin.
     */
    public boolean isDeluxe = true;
    /**
     * Read from the SDK UI config in onCreateView before the layout is inflated. It chooses the
     * tablet or phone layout, which fields bindViews fills, whether margins are computed, and
     * whether the handlers set highlight backgrounds.
     */
    public boolean isPad = false;
    /**
     * Id of the previous click in handleMenuClick; on tablets a different id triggers
     * onMenuChanged before dispatch.
     */
    public int lastSelectedId = 0;

    /**
     * Phone-only setup run from onCreateView after bindViews: it computes margins for every panel
     * and sets initial button visibility. mattingView is found here and not in bindViews, so on
     * phones setMattingText reaches the button only after this method has run.
     */
    private void initMenus() {
        mattingView = (EditMenuView) findView(R.id.btn_matting);
        initMainMenuMargins();
        initSoundButtons();
        initTextMargins();
        initCaptionButtonMargins();
        initPipMargins();
        initWatermarkMargins();
        initEffectMargins();
        initFilterMargins();
        initBeautyMenu();
        initCanvasMenu();
        initSpeedMenu();
        initMattingMenu();
        initEditButtons();
        initTextMenu(true);
        initStickerMenu();
        initCaptionMenu(false);
        initPagCaptionMenu();
        initAudioMenu(false);
        // The edit bar starts with its edit button laid out; split and track appear only when
        // menuType is 58 and level only when it is 59, with rect adjust hidden. With the default
        // menuType 0 the split, level and track buttons all start hidden.
        int type = this.menuType;
        setEditBarVisibility(true, type == 58, type == 59, type == 58, false);
        initPipMenu();
        initFilterMenu();
        initParticleMenu();
        initVolumeMenu();
        // The counts are slot numbers for computeMargins; effect count 6 also shows the full set
        // of effect buttons rather than the single edits button that count 2 would show.
        initMorphMenu(2);
        initEffectMenu(6);
        initMagnifierMenu();
    }

    /**
     * Plays slide_right_to_left on the visible level-three panel and, for all but editMenu3, on
     * the rl_cancel area. The speed panel is tested by its own if, so it can animate together with
     * one panel from the following else-if chain. One Animation instance is shared by every view
     * it starts on.
     */
    private void slideOutVisibleMenu() {
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_left);
        if (speedMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            speedMenu3.startAnimation(slideOut);
        }
        if (beautyMenu.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            beautyMenu.startAnimation(slideOut);
        } else if (segmentMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            segmentMenu3.startAnimation(slideOut);
        } else if (editMenu3.getVisibility() == View.VISIBLE) {
            editMenu3.startAnimation(slideOut);
        } else if (textMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            textMenu3.startAnimation(slideOut);
        } else if (captionMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            captionMenu3.startAnimation(slideOut);
        } else if (pagCaptionMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            pagCaptionMenu3.startAnimation(slideOut);
        } else if (stickerMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            stickerMenu3.startAnimation(slideOut);
        } else if (audioMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            audioMenu3.startAnimation(slideOut);
        } else if (deleteCopyMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            deleteCopyMenu3.startAnimation(slideOut);
        } else if (pipMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            pipMenu3.startAnimation(slideOut);
        } else if (filterMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            filterMenu3.startAnimation(slideOut);
        } else if (volumeMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            volumeMenu3.startAnimation(slideOut);
        } else if (effectMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            effectMenu3.startAnimation(slideOut);
        } else if (particleMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            particleMenu3.startAnimation(slideOut);
        } else if (morphMenu3.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(slideOut);
            morphMenu3.startAnimation(slideOut);
        }
    }

    /**
     * Tablet highlight reset for the caption item buttons; both caption handlers call it only when
     * isPad.
     */
    private void clearCaptionBackgrounds() {
        setItemBackground(R.id.btn_caption_edit, false);
        setItemBackground(R.id.btn_caption_style, false);
        setItemBackground(R.id.btn_caption_pitch, false);
        setItemBackground(R.id.btn_caption_volume, false);
        setItemBackground(R.id.btn_caption_double, false);
        setItemBackground(R.id.btn_caption_delete, false);
    }

    /**
     * Resolves panels and buttons once per view creation. The same id is cast to
     * HorizontalEditMenuView on the tablet layout and to ImageView or EditMenuView on the phone
     * layout, so only one field of each pair is filled; every later use branches on isPad in the
     * same way.
     */
    private void bindViews() {
        if (isPad) {
            cancelButton2 = (HorizontalEditMenuView) findView(R.id.rb_cancel_2);
            cancelButton3 = (HorizontalEditMenuView) findView(R.id.rb_cancel_3);
            cancelButton4 = (HorizontalEditMenuView) findView(R.id.rb_cancel_4);
            // Tablet cancel buttons get a fixed 12f text size; the fragment itself handles their
            // clicks in onClick.
            cancelButton2.setTextSize(12f);
            cancelButton3.setTextSize(12f);
            cancelButton4.setTextSize(12f);
            cancelButton2.setOnClickListener(this);
            cancelButton3.setOnClickListener(this);
            cancelButton4.setOnClickListener(this);
        } else {
            // Phone cancel icons go to the ImageView fields and also report to onClick, which
            // decides the action by view id only, so both layouts share one cancel path.
            this.cancelIcon2 = (ImageView) findView(R.id.rb_cancel_2);
            this.cancelIcon3 = (ImageView) findView(R.id.rb_cancel_3);
            this.cancelIcon4 = (ImageView) findView(R.id.rb_cancel_4);
            this.cancelIcon2.setOnClickListener(this);
            this.cancelIcon3.setOnClickListener(this);
            this.cancelIcon4.setOnClickListener(this);
        }
        this.editMenu = (LinearLayout) findView(R.id.ll_menu_edit);
        this.audioMenu = (LinearLayout) findView(R.id.ll_menu_audio);
        this.textMenu = (LinearLayout) findView(R.id.ll_menu_text);
        this.captionMenu = (LinearLayout) findView(R.id.ll_menu_caption);
        this.pagCaptionMenu = (LinearLayout) findView(R.id.ll_pag_caption);
        this.pipMenu = (LinearLayout) findView(R.id.ll_menu_pip);
        this.effectMenu = (LinearLayout) findView(R.id.ll_menu_effect);
        this.filterMenu = (LinearLayout) findView(R.id.ll_menu_filter);
        beautyMenu = (LinearLayout) findView(R.id.ll_menu_beauty);
        this.backgroundMenu = (LinearLayout) findView(R.id.ll_menu_background);
        this.proportionMenu = (LinearLayout) findView(R.id.ll_menu_proportion);
        this.watermarkMenu = (LinearLayout) findView(R.id.ll_menu_watermark);
        this.speedMenu3 = (LinearLayout) findView(R.id.ll_menu3_speed);
        this.segmentMenu3 = (LinearLayout) findView(R.id.ll_menu3_segment);
        this.editMenu3 = (LinearLayout) findView(R.id.ll_menu3_edit);
        this.textMenu3 = (LinearLayout) findView(R.id.ll_menu3_text);
        this.captionMenu3 = (LinearLayout) findView(R.id.ll_menu3_caption);
        this.pagCaptionMenu3 = (LinearLayout) findView(R.id.ll_menu3_pag_caption);
        this.stickerMenu3 = (LinearLayout) findView(R.id.ll_menu3_sticker);
        this.audioMenu3 = (LinearLayout) findView(R.id.ll_menu3_audio);
        this.deleteCopyMenu3 = (LinearLayout) findView(R.id.ll_menu3_del_copy);
        this.pipMenu3 = (LinearLayout) findView(R.id.ll_menu3_pip);
        this.filterMenu3 = (LinearLayout) findView(R.id.ll_menu3_filter);
        this.volumeMenu3 = (LinearLayout) findView(R.id.ll_menu3_volume);
        this.effectMenu3 = (LinearLayout) findView(R.id.ll_menu3_effect);
        this.magnifierMenu3 = (LinearLayout) findView(R.id.ll_menu3_magnifier);
        this.particleMenu3 = (LinearLayout) findView(R.id.ll_menu3_particle);
        this.morphMenu3 = (LinearLayout) findView(R.id.ll_menu3_morph);
        // Toggle and morph buttons use the layout-specific view class, because their drawables,
        // text and selection are changed later through the class the current layout provides.
        if (isPad) {
            this.volumeMuteHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_volume_mute);
            this.textBindingHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_text_binding);
            this.pipBindingHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_pip_binding);
            this.morphStatueHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_morph_statue);
            this.morphAddHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_morph_add);
            this.subtleLeftHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_subtle_left);
            this.subtleRightHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_subtle_right);
        } else {
            this.volumeMuteView = (EditMenuView) findView(R.id.btn_volume_mute);
            this.textBindingView = (EditMenuView) findView(R.id.btn_text_binding);
            this.pipBindingView = (EditMenuView) findView(R.id.btn_pip_binding);
            this.morphStatueView = (EditMenuView) findView(R.id.btn_morph_statue);
            this.morphAddView = (EditMenuView) findView(R.id.btn_morph_add);
            this.subtleLeftView = (EditMenuView) findView(R.id.btn_subtle_left);
            this.subtleRightView = (EditMenuView) findView(R.id.btn_subtle_right);
        }
        // volumeText is found in both layouts; updateVolumeDisplay and updateMorphButtons run only
        // when it and one of the mute views are non-null.
        volumeText = (ExtTextView) findView(R.id.tv_volume);
        // btn_add3 goes into addMenuHorizontalView on tablets and addMenuView on phones;
        // updateAddButton picks between them by isPad in the same way.
        if (isPad) {
            this.addMenuHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_add3);
            return;
        }
        this.addMenuView = (EditMenuView) findView(R.id.btn_add3);
    }

    /**
     * Masks Configuration.screenLayout with 0xf, the screen size mask, and treats size 3 (large)
     * or 4 (extra large) as a tablet. This is independent of isPad, which comes from the SDK UI
     * config; computeMargins uses this check, not isPad.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
    }

    /**
     * Slides the whole rl_menu container in from the right; showMenu plays it on tablets before
     * every panel switch.
     */
    private void slideInMenu() {
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_from_right);
        rootView.findViewById(R.id.rl_menu).startAnimation(slideIn);
    }

    /**
     * Sets every panel GONE so that updateMenuVisibility can show exactly the one it wants. A
     * panel bound in bindViews but left out of this list would stay visible when the menu type
     * changes.
     */
    private void hideAllMenus() {
        this.editMenu.setVisibility(View.GONE);
        this.audioMenu.setVisibility(View.GONE);
        this.textMenu.setVisibility(View.GONE);
        this.captionMenu.setVisibility(View.GONE);
        this.pagCaptionMenu.setVisibility(View.GONE);
        this.pipMenu.setVisibility(View.GONE);
        this.effectMenu.setVisibility(View.GONE);
        this.filterMenu.setVisibility(View.GONE);
        beautyMenu.setVisibility(View.GONE);
        this.backgroundMenu.setVisibility(View.GONE);
        this.proportionMenu.setVisibility(View.GONE);
        this.watermarkMenu.setVisibility(View.GONE);
        this.speedMenu3.setVisibility(View.GONE);
        this.segmentMenu3.setVisibility(View.GONE);
        this.editMenu3.setVisibility(View.GONE);
        this.textMenu3.setVisibility(View.GONE);
        this.captionMenu3.setVisibility(View.GONE);
        this.pagCaptionMenu3.setVisibility(View.GONE);
        this.stickerMenu3.setVisibility(View.GONE);
        this.audioMenu3.setVisibility(View.GONE);
        this.deleteCopyMenu3.setVisibility(View.GONE);
        this.pipMenu3.setVisibility(View.GONE);
        this.filterMenu3.setVisibility(View.GONE);
        this.volumeMenu3.setVisibility(View.GONE);
        this.effectMenu3.setVisibility(View.GONE);
        this.magnifierMenu3.setVisibility(View.GONE);
        this.particleMenu3.setVisibility(View.GONE);
        this.morphMenu3.setVisibility(View.GONE);
    }

    /**
     * Clip edit tools (menu type 53) on a five-slot spacing: rotate takes the leading margin
     * margins[1] and every later button the gap margins[0].
     */
    private void initEditButtons() {
        int[] margins = computeMargins(5);
        setButtonMargin(R.id.btn_edit_rotate, margins[1]);
        setButtonMargin(R.id.btn_edit_mirror_v, margins[0]);
        setButtonMargin(R.id.btn_edit_mirror_h, margins[0]);
        setButtonMargin(R.id.btn_edit_crop, margins[0]);
        setButtonMargin(R.id.btn_edit_add_text, margins[0]);
        setButtonMargin(R.id.btn_edit_correction, margins[0]);
    }

    /**
     * Returns true when the id belongs to the clip edit panel, which stops the chain in
     * handleMenuClick; false lets the next handler try the same id.
     */
    private boolean handleEditClick(int id) {
        if (id == R.id.btn_edit_rotate) {
            menuListener.onRotate();
        } else if (id == R.id.btn_edit_mirror_h) {
            menuListener.onFlipHorizontal();
        } else if (id == R.id.btn_edit_mirror_v) {
            menuListener.onMirrorVertical();
        } else if (id == R.id.btn_edit_crop) {
            menuListener.onCrop();
        } else if (id == R.id.btn_edit_correction) {
            menuListener.onCorrection();
        } else if (id == R.id.btn_edit_add_text) {
            menuListener.onEditAddText();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tablet highlight reset for the effect panel, called by handleEffectClick and
     * clearMenuBackgrounds for types 5, 12, 57 and 69.
     */
    private void clearEffectBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_effects_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_adjust)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_particle)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_shelter_from)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effects)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_role)).setBackground(false);
    }

    /**
     * Tablet highlight reset for the magnifier panel; the previous and next buttons are left out
     * because they are never highlighted.
     */
    private void clearMagnifierBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_copy)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_split)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_delete)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_magnifier_track)).setBackground(false);
    }

    /**
     * Shows the menu panel that belongs to the current menuType.
     */
    private void updateMenuVisibility() {
        // Every branch starts from all panels hidden; the chain below shows at most one panel, and
        // several branches also refresh button states from menuListener.getCurrent() or the param
        // handler before it appears.
        hideAllMenus();
        // Type 1 refreshes the clip buttons from the current scene before showing editMenu; types
        // 1 and 2 return before getParamHandler is called.
        if (this.menuType == 1) {
            updateEditMenu();
            this.editMenu.setVisibility(View.VISIBLE);
            return;
        }
        if (this.menuType == 2) {
            this.audioMenu.setVisibility(View.VISIBLE);
            return;
        }
        // Read once here, but only the branch for types 58 and 59 uses it.
        EditDataHandler paramHandler = this.handlerListener.getParamHandler();
        int type = this.menuType;
        // Type 3 refreshes the subtitle recognition buttons first; type 10 shows the same textMenu
        // without that refresh.
        if (type == 3) {
            updateSubtitleButtons();
            this.textMenu.setVisibility(View.VISIBLE);
        } else if (type == 14) {
            this.captionMenu.setVisibility(View.VISIBLE);
        } else if (type == 15) {
            this.pagCaptionMenu.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            this.pipMenu.setVisibility(View.VISIBLE);
        } else if (type == 5 || type == 12) {
            this.effectMenu.setVisibility(View.VISIBLE);
        } else if (type == 6) {
            this.filterMenu.setVisibility(View.VISIBLE);
        } else if (type == 68) {
            this.beautyMenu.setVisibility(View.VISIBLE);
        } else if (type == 7) {
            this.backgroundMenu.setVisibility(View.VISIBLE);
        } else if (type == 8) {
            this.proportionMenu.setVisibility(View.VISIBLE);
        } else if (type == 9) {
            this.watermarkMenu.setVisibility(View.VISIBLE);
        } else if (type == 10) {
            this.textMenu.setVisibility(View.VISIBLE);
        } else if (type == 51) {
            this.speedMenu3.setVisibility(View.VISIBLE);
        } else if (type == 67) {
            updateMattingText();
            this.segmentMenu3.setVisibility(View.VISIBLE);
        } else if (type == 53) {
            this.editMenu3.setVisibility(View.VISIBLE);
        } else if (type == 54) {
            this.textMenu3.setVisibility(View.VISIBLE);
        } else if (type == 72) {
            // The double caption button is offered only for a WordCaptionInfoExt whose
            // nTranslateSourceId is 0; setDoubleVisible still forces it GONE whenever the param
            // handler has a word-base list.
            Object current = menuListener.getCurrent();
            boolean showDouble = current instanceof WordCaptionInfoExt
                    && ((WordCaptionInfoExt) current).nTranslateSourceId == 0;
            this.setDoubleVisible(showDouble ? View.VISIBLE : View.GONE);
            this.captionMenu3.setVisibility(View.VISIBLE);
        } else if (type == 73) {
            this.pagCaptionMenu3.setVisibility(View.VISIBLE);
        } else if (type == 65) {
            // every panel stays hidden
        } else if (type == 69) {
            this.particleMenu3.setVisibility(View.VISIBLE);
        } else if (type == 13 || type == 71) {
            // Types 13 and 71 share the magnifier panel. With a MagnifierEffectInfo selected,
            // previous and next are enabled only if findPrevMagnifier or findNextMagnifier finds a
            // neighbour; without one, all eight item buttons (previous, next, split, edit, level,
            // copy, delete, track) are disabled, while the add button is left as it is.
            magnifierMenu3.setVisibility(View.VISIBLE);
            Object current = menuListener.getCurrent();
            View last = findView(R.id.btn_magnifier_last);
            View next = findView(R.id.btn_magnifier_next);
            View split = findView(R.id.btn_magnifier_split);
            View edit = findView(R.id.btn_magnifier_edit);
            View level = findView(R.id.btn_magnifier_level);
            View copy = findView(R.id.btn_magnifier_copy);
            View delete = findView(R.id.btn_magnifier_delete);
            View track = findView(R.id.btn_magnifier_track);
            boolean hasMagnifierSelected = false;
            if (current instanceof MagnifierEffectInfo) {
                updateMagnifierButtons(last, next, (MagnifierEffectInfo) current);
                hasMagnifierSelected = true;
            } else {
                last.setEnabled(false);
                next.setEnabled(false);
            }
            split.setEnabled(hasMagnifierSelected);
            edit.setEnabled(hasMagnifierSelected);
            copy.setEnabled(hasMagnifierSelected);
            delete.setEnabled(hasMagnifierSelected);
            level.setEnabled(hasMagnifierSelected);
            track.setEnabled(hasMagnifierSelected);
        } else if (type == 70) {
            this.morphMenu3.setVisibility(View.VISIBLE);
        } else if (type == 55) {
            // The sticker volume button is enabled only when the first entry of the sticker's list
            // has a non-empty audio list, and disabled for an empty list. If the current item is
            // not a StickerInfo the button keeps whatever state it had before.
            this.stickerMenu3.setVisibility(View.VISIBLE);
            Object current = menuListener.getCurrent();
            if (current instanceof StickerInfo) {
                StickerInfo info = (StickerInfo) current;
                if (!info.getList().isEmpty()) {
                    List<Music> audioList = info.getList().get(0).getAudioList();
                    if (audioList != null && !audioList.isEmpty()) {
                        findView(R.id.btn_sticker_volume).setEnabled(true);
                    } else {
                        findView(R.id.btn_sticker_volume).setEnabled(false);
                    }
                } else {
                    findView(R.id.btn_sticker_volume).setEnabled(false);
                }
            }
        } else if (type == 56) {
            this.audioMenu3.setVisibility(View.VISIBLE);
        } else if (type == 57) {
            this.effectMenu3.setVisibility(View.VISIBLE);
        } else if (type == 58 || type == 59) {
            this.deleteCopyMenu3.setVisibility(View.VISIBLE);
            if (this.isPad) {
                if (paramHandler.getDisplayMode() == 12) {
                    setSplitVisible(this.menuType == 58);
                    findView(R.id.btn_edit3).setVisibility(View.GONE);
                } else {
                    setSplitVisible(this.menuType == 58);
                    findView(R.id.btn_edit3).setVisibility(View.VISIBLE);
                }
                return;
            }
            Object current = menuListener.getCurrent();
            // In display mode 12 the phone bar always shows split and hides edit, shows level for
            // 59 and track for 58, and shows rect adjust only for a DoodleInfo.
            if (paramHandler.getDisplayMode() == 12) {
                setEditBarVisibility(false, true, this.menuType == 59, this.menuType == 58,
                        current instanceof DoodleInfo);
                findView(R.id.btn_edit3).setVisibility(View.GONE);
                return;
            }
            // Outside mode 12: edit is laid out unless the type is 59, split and track only for
            // 58, and level for both. Example: type 59 gives edit hidden, split hidden, level
            // shown and track hidden.
            boolean showLevel = menuType == 59 || menuType == 58;
            boolean showEdit = menuType != 59;
            boolean showSplit = menuType == 58;
            boolean showTrack = menuType == 58;
            setEditBarVisibility(showEdit, showSplit, showLevel, showTrack, current instanceof DoodleInfo);
            // btn_edit3 is hidden for an MOInfo whose name contains the osd_rb_osd string, and the
            // type 59 check after it hides the button whatever the item is.
            if (current instanceof MOInfo
                    && ((MOInfo) current).getName().contains(getResources().getString(R.string.osd_rb_osd))) {
                findView(R.id.btn_edit3).setVisibility(View.GONE);
            } else {
                findView(R.id.btn_edit3).setVisibility(View.VISIBLE);
            }
            if (this.menuType == 59) {
                findView(R.id.btn_edit3).setVisibility(View.GONE);
            }
        } else if (type == 60) {
            this.pipMenu3.setVisibility(View.VISIBLE);
        } else if (type == 61) {
            this.filterMenu3.setVisibility(View.VISIBLE);
        } else if (type == 62) {
            this.volumeMenu3.setVisibility(View.VISIBLE);
        } else if (type == 66) {
            this.backgroundMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Speed panel on a two-slot spacing: conventional speed leads and curve speed follows.
     */
    private void initSpeedMenu() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_speed_conventional, margins[1]);
        setButtonMargin(R.id.btn_speed_curve, margins[0]);
    }

    /**
     * Static accessors that read the instance fields directly; passing a null fragment throws
     * NullPointerException.
     */
    public static ProportionDialog getProportionDialog(EditMenuFragment fragment) {
        return fragment.proportionDialog;
    }

    /**
     * Volume panel on a three-slot spacing, with the rl_volume slider row in the leading position.
     */
    private void initVolumeMenu() {
        int[] margins = computeMargins(3);
        setButtonMargin(R.id.rl_volume, margins[1]);
        setButtonMargin(R.id.btn_volume_mute, margins[0]);
        setButtonMargin(R.id.btn_volume_voice, margins[0]);
    }

    public static OnEditMenuListener getMenuListener(EditMenuFragment fragment) {
        return fragment.menuListener;
    }

    /**
     * Audio panel buttons share a four-slot spacing; the first one takes the leading margin and
     * all six after it take the same gap.
     */
    private void initSoundButtons() {
        int[] margins = computeMargins(4);
        setButtonMargin(R.id.btn_music_many, margins[1]);
        setButtonMargin(R.id.btn_sound_effects, margins[0]);
        setButtonMargin(R.id.btn_kadian, margins[0]);
        setButtonMargin(R.id.btn_audio, margins[0]);
        setButtonMargin(R.id.btn_voice_volume, margins[0]);
        setButtonMargin(R.id.btn_extract_music, margins[0]);
        setButtonMargin(R.id.btn_sound_changer, margins[0]);
    }

    /**
     * Main clip menu on a six-slot spacing. In books mode without deluxe the speed button also
     * gets the leading margin margins[1]; otherwise it takes the gap. setDeleteOnly calls this
     * again to restore the layout.
     */
    private void initMainMenuMargins() {
        int[] margins = computeMargins(6);
        setButtonMargin(R.id.btn_split, margins[1]);
        setButtonMargin(R.id.btn_transition, margins[0]);
        if (SdkEntry.getSdkService().getUIConfig().isBooks() && !isDeluxe) {
            setButtonMargin(R.id.btn_speed, margins[1]);
        } else {
            setButtonMargin(R.id.btn_speed, margins[0]);
        }
        setButtonMargin(R.id.btn_keying, margins[0]);
        setButtonMargin(R.id.btn_volume, margins[0]);
        setButtonMargin(R.id.btn_shake, margins[0]);
        setButtonMargin(R.id.btn_picture_duration, margins[0]);
        setButtonMargin(R.id.btn_rect_adjust, margins[0]);
        setButtonMargin(R.id.btn_blurry, margins[0]);
        setButtonMargin(R.id.btn_anim, margins[0]);
        setButtonMargin(R.id.btn_morph, margins[0]);
        setButtonMargin(R.id.btn_delete, margins[0]);
        setButtonMargin(R.id.btn_panorama, margins[0]);
        setButtonMargin(R.id.btn_edit, margins[0]);
        setButtonMargin(R.id.btn_switch_pip, margins[0]);
        setButtonMargin(R.id.btn_replace, margins[0]);
        setButtonMargin(R.id.btn_audio_separate, margins[0]);
        setButtonMargin(R.id.btn_filter, margins[0]);
        setButtonMargin(R.id.btn_equalizer, margins[0]);
        setButtonMargin(R.id.btn_alpha, margins[0]);
        setButtonMargin(R.id.btn_noise, margins[0]);
        setButtonMargin(R.id.btn_mask, margins[0]);
        setButtonMargin(R.id.btn_beauty, margins[0]);
        setButtonMargin(R.id.btn_voice_change, margins[0]);
        setButtonMargin(R.id.btn_copy, margins[0]);
        setButtonMargin(R.id.btn_upside_down, margins[0]);
        setButtonMargin(R.id.btn_freeze, margins[0]);
        setButtonMargin(R.id.btn_text, margins[0]);
    }

    /**
     * On tablets the speed highlights are cleared first and the clicked button is then
     * highlighted, so the panel has at most one highlighted button after a claimed click.
     */
    private boolean handleSpeedClick(int id) {
        if (isPad) {
            clearSpeedBackgrounds();
        }
        if (id == R.id.btn_speed_conventional) {
            menuListener.onSpeed();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_speed_conventional)).setBackground(true);
            }
        } else if (id == R.id.btn_speed_curve) {
            menuListener.onCurveSpeed();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_speed_curve)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sets only the left margin and zeroes top, right and bottom. An id that findView does not
     * find is skipped, but the cast needs LinearLayout.LayoutParams, so a view whose parent is not
     * a LinearLayout throws ClassCastException.
     */
    private void setButtonMargin(int targetId, int marginValue) {
        View view = findView(targetId);
        if (view != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(marginValue, 0, 0, 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * First handler in handleMenuClick's chain, so on tablets clearVolumeBackgrounds runs for
     * every click, re-enabling tv_volume and btn_volume_volume and restoring rl_volume's
     * background before the id is even compared.
     */
    private boolean handleVolumeClick(int id) {
        if (isPad) {
            clearVolumeBackgrounds();
        }
        if (id == R.id.rl_volume) {
            // On tablets the slider row is marked active by disabling its label and button and
            // switching rl_volume to the pad_menu_btn_bg background; clearVolumeBackgrounds
            // reverses all three.
            if (isPad) {
                findView(R.id.tv_volume).setEnabled(false);
                findView(R.id.btn_volume_volume).setEnabled(false);
                findView(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn_bg);
            }
            menuListener.onVolume();
        } else if (id == R.id.btn_volume_mute) {
            // Mute is applied by the listener first, so updateVolumeDisplay then reads the new mix
            // factor for the icon and the number.
            menuListener.onMute();
            updateVolumeDisplay();
        } else if (id == R.id.btn_volume_voice) {
            menuListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_volume_voice)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles both the level-two audio buttons and the audio item buttons; split, delete, copy and
     * btn_voice_volume forward their action without setting a highlight.
     */
    private boolean handleAudioClick(int id) {
        if (isPad) {
            clearAudioBackgrounds();
        }
        if (id == R.id.btn_sound_effects) {
            menuListener.onSoundEffect();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sound_effects)).setBackground(true);
            }
        } else if (id == R.id.btn_voice_volume) {
            menuListener.onVolume();
        } else if (id == R.id.btn_music_many) {
            menuListener.onAddMusic();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_music_many)).setBackground(true);
            }
        } else if (id == R.id.btn_kadian) {
            menuListener.onBeatPoint();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_kadian)).setBackground(true);
            }
        } else if (id == R.id.btn_extract_music) {
            menuListener.onExtractMusic();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_extract_music)).setBackground(true);
            }
        } else if (id == R.id.btn_sound_changer) {
            menuListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sound_changer)).setBackground(true);
            }
        } else if (id == R.id.btn_audio) {
            menuListener.onAddAudio();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_volume) {
            menuListener.onVolume();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_volume)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_dilute) {
            menuListener.onAudioDilute();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_dilute)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_audio_planted_point) {
            menuListener.onBeatPoint();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_planted_point)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_audio_equalizer) {
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_equalizer)).setBackground(true);
            }
            menuListener.onEqualizer();
        } else if (id == R.id.btn_audio_change) {
            menuListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_change)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_noise) {
            menuListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_noise)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_speed) {
            menuListener.onSpeed();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_speed)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_copy) {
            menuListener.onCopy();
        } else {
            return false;
        }
        return true;
    }

    /**
     * margins[1] is the left margin of the first item, margins[0] the gap between the following items.
     */
    private int[] computeMargins(int totalButtons) {
        // Delegates to MarginHelper with the tablet check and screenWidth captured in
        // onCreateView; every init method reads margins[1] and margins[0] from the returned array.
        return MarginHelper.computeMarginLayout(getContext(), isTablet(getContext()), totalButtons, screenWidth);
    }

    /**
     * Acts only when the selected item is an IPip and findNextMagnifier returns a neighbour. If
     * the playhead is outside the neighbour's range it seeks 50 inside from the nearer end: at
     * position 1000 with a neighbour spanning 2000 to 3000 it seeks to 2050, and at 3500 it seeks
     * to 2950. Inside the range it does not seek. The neighbour is then selected by id through
     * selectListener.
     */
    private void seekToNextPip() {
        Object obj = menuListener.getCurrent();
        if (obj instanceof IPip) {
            IPip nextPip = this.handlerListener.getParamHandler().findNextMagnifier((IPip) obj);
            if (nextPip != null) {
                int curPos = this.handlerListener.getCurrentPosition();
                int start = nextPip.getStart();
                int end = nextPip.getEnd();
                if (curPos < start) {
                    this.handlerListener.onSeekTo(start + 50, true);
                } else if (curPos > end) {
                    this.handlerListener.onSeekTo(end - 50, true);
                }
                this.selectListener.onSelect(nextPip.getId());
            }
        }
    }

    /**
     * Delete and copy bar with edit hidden, split shown, level hidden, track only for type 58 and
     * no rect adjust; btn_edit3 is hidden both by setEditBarVisibility and by the explicit line
     * after it.
     */
    public void resetEditMenu() {
        setEditBarVisibility(false, true, false, menuType == 58, false);
        findView(R.id.btn_edit3).setVisibility(View.GONE);
    }

    /**
     * Returns true only for the particle delete and level ids; the particle panel has no clear
     * step before its highlight.
     */
    public final boolean handleParticleClick(int id) {
        if (id == R.id.btn_particle_delete3) {
            menuListener.onDelete();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_particle_delete3)).setBackground(true);
            }
            return true;
        }
        if (id == R.id.btn_particle_level) {
            menuListener.onLevel();
            return true;
        }
        return false;
    }

    /**
     * Senses sends onBeauty(false) and beauty sends onBeauty(true); on tablets the two highlights
     * are cleared first on every click that reaches this handler.
     */
    public boolean handleBeautyClick(int id) {
        if (isPad) {
            clearBeautyBackgrounds();
        }
        if (id == R.id.btn_new_senses) {
            menuListener.onBeauty(false);
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_senses)).setBackground(true);
            }
        } else if (id == R.id.btn_new_beauty) {
            menuListener.onBeauty(true);
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_beauty)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tablet counterpart of initMenus, with no margin layout. It binds the matting button, shows
     * both subtitle template buttons, shows split only for type 58 and hides the planted point;
     * setTextBindingVisible(true) leaves the binding button as it is because that method can only
     * hide it.
     */
    public final void initPadMenu() {
        mattingHorizontalView = (HorizontalEditMenuView) findView(R.id.btn_matting);
        findView(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
        findView(R.id.btn_subtitle_template_new).setVisibility(View.VISIBLE);
        setSplitVisible(menuType == 58);
        setTextBindingVisible(true);
        setPlantedPointVisible(false);
    }

    /**
     * Shows or hides the audio planted point button without recomputing margins; initAudioMenu
     * does both.
     */
    public void setPlantedPointVisible(boolean isVisible) {
        if (isVisible) {
            findView(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
            return;
        }
        findView(R.id.btn_audio_planted_point).setVisibility(View.GONE);
    }

    /**
     * Runs before bindViews and uses the base class's setViewVisible; in books mode the transition
     * button starts hidden, though updateEditMenu later sets its visibility from the scene count.
     */
    public final void initTransitionForBooks() {
        if (SdkEntry.getSdkService().getUIConfig().isBooks()) {
            setViewVisible(R.id.btn_transition, false);
        }
    }

    /**
     * Shows or hides btn_split3 without touching margins; setEditBarVisibility also sets its
     * margin.
     */
    public final void setSplitVisible(boolean isVisible) {
        if (isVisible) {
            findView(R.id.btn_split3).setVisibility(View.VISIBLE);
            return;
        }
        findView(R.id.btn_split3).setVisibility(View.GONE);
    }

    /**
     * Level-two caption panel. btn_new_caption_ai is claimed with no action, so a click on it
     * stops the chain here and no later handler sees it.
     */
    public final boolean handleCaptionGeneralClick(int id) {
        if (isPad) {
            clearCaptionBackgrounds();
        }
        if (id == R.id.btn_new_caption) {
            menuListener.onNewCaption();
            if (isPad) {
                setItemBackground(R.id.btn_new_caption, true);
            }
        } else if (id == R.id.btn_new_caption_ai) {
            // consumed without further action
        } else if (id == R.id.btn_caption_identify_subtitles) {
            menuListener.onIdentifySubtitles();
        } else if (id == R.id.btn_caption_pk) {
            menuListener.onCaptionPk();
        } else if (id == R.id.btn_caption_identify_lyrics) {
            menuListener.onIdentifyLyrics();
        } else if (id == R.id.btn_caption_file) {
            menuListener.onCaptionFile();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only hides: passing true leaves the binding button's current visibility unchanged.
     */
    public void setTextBindingVisible(boolean visible) {
        if (!visible) {
            findView(R.id.btn_text_binding).setVisibility(View.GONE);
        }
    }

    /**
     * True while openMenu has saved a menu type in stackDepth, that is while popMenuLevel would
     * restore a menu.
     */
    public boolean hasPreviousLevel() {
        return this.stackDepth > 0;
    }

    /**
     * Caption item panel; the pitch and volume ids are claimed with no action, which keeps them
     * from reaching later handlers.
     */
    public final boolean handleCaptionEditClick(int id) {
        if (isPad) {
            clearCaptionBackgrounds();
        }
        if (id == R.id.btn_caption_edit) {
            menuListener.onCaptionEdit();
        } else if (id == R.id.btn_caption_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_caption_style) {
            menuListener.onCaptionStyle();
        } else if (id == R.id.btn_caption_pitch || id == R.id.btn_caption_volume) {
            // consumed without further action
        } else if (id == R.id.btn_caption_speech) {
            menuListener.onTextToSpeech();
        } else if (id == R.id.btn_caption_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_caption_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_caption_important) {
            menuListener.onMarkImportant();
        } else if (id == R.id.btn_caption_mark_invalid) {
            menuListener.onMarkInvalid();
        } else if (id == R.id.btn_caption_double) {
            menuListener.onDoubleCaption();
        } else if (id == R.id.btn_caption_rect_adjust) {
            menuListener.onRectAdjust();
        } else if (id == R.id.btn_caption_level) {
            menuListener.onLevel();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Label shows whether the selected video is already segmented: display mode 1 reads the
     * scene's first media and mode 5 the stored collageInfo. A VideoOb segment value of 1 selects
     * the segment_person_un label; any other value, or a non-video media, selects the intelligent
     * matting label. Mode 5 with no collageInfo leaves the label unchanged.
     */
    public final void updateMattingText() {
        int displayMode = handlerListener.getParamHandler().getDisplayMode();
        if (displayMode == 1) {
            // get(0) needs at least one media in the current scene; an empty list throws
            // IndexOutOfBoundsException.
            MediaObject selectedMedia = handlerListener.getCurrentScene().getAllMedia().get(0);
            if (selectedMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                setMattingText(VideoObHelper.getVideoOb(selectedMedia).getSegment() == 1
                        ? R.string.vemultitrack_edit_menu_segment_person_un : R.string.edit_menu_intelligent_matting);
                return;
            }
            setMattingText(R.string.edit_menu_intelligent_matting);
            return;
        }
        if (displayMode == 5) {
            if (collageInfo != null) {
                if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    setMattingText(VideoObHelper.getVideoOb(collageInfo.getMediaObject()).getSegment() == 1
                            ? R.string.vemultitrack_edit_menu_segment_person_un : R.string.edit_menu_intelligent_matting);
                    return;
                }
                setMattingText(R.string.edit_menu_intelligent_matting);
            }
            return;
        }
        setMattingText(R.string.edit_menu_intelligent_matting);
    }

    /**
     * Tablet highlight reset for the delete and copy bar buttons that can be highlighted;
     * handleEditBarClick calls it when isPad before comparing the id.
     */
    public final void clearEditBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_edit3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_add3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_item_rect_adjust)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_track)).setBackground(false);
    }

    /**
     * The spacing is computed for the buttons actually shown: 10 slots with the planted point
     * visible and 9 without. Its margin is set even when it is hidden, which does not affect a
     * GONE view's layout.
     */
    public void initAudioMenu(boolean hasPlantedPoint) {
        int count;
        if (hasPlantedPoint) {
            findView(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
            count = 10;
        } else {
            findView(R.id.btn_audio_planted_point).setVisibility(View.GONE);
            count = 9;
        }
        int[] margins = computeMargins(count);
        setButtonMargin(R.id.btn_audio_volume, margins[1]);
        setButtonMargin(R.id.btn_audio_dilute, margins[0]);
        setButtonMargin(R.id.btn_audio_split, margins[0]);
        setButtonMargin(R.id.btn_audio_planted_point, margins[0]);
        setButtonMargin(R.id.btn_audio_delete, margins[0]);
        setButtonMargin(R.id.btn_audio_equalizer, margins[0]);
        setButtonMargin(R.id.btn_audio_noise, margins[0]);
        setButtonMargin(R.id.btn_audio_change, margins[0]);
        setButtonMargin(R.id.btn_audio_speed, margins[0]);
        setButtonMargin(R.id.btn_audio_copy, margins[0]);
    }

    /**
     * Delete and copy bar shared by types 58 and 59; only track and edit are highlighted on
     * tablets, the other actions just forward to the listener.
     */
    public final boolean handleEditBarClick(int id) {
        if (isPad) {
            clearEditBackgrounds();
        }
        if (id == R.id.btn_copy3) {
            menuListener.onCopy();
        } else if (id == R.id.btn_split3) {
            menuListener.onSplit();
        } else if (id == R.id.btn_delete3) {
            menuListener.onDelete();
        } else if (id == R.id.btn_level3) {
            menuListener.onLevel();
        } else if (id == R.id.btn_add3) {
            menuListener.onAdd();
        } else if (id == R.id.btn_item_rect_adjust) {
            menuListener.onRectAdjust();
        } else if (id == R.id.btn_track) {
            menuListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_track)).setBackground(true);
            }
        } else if (id == R.id.btn_edit3) {
            menuListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_edit3)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * With a saved type, restores menuType from stackDepth, clears the stack, lowers menuLevel by
     * one when it is above 2, shows the restored menu and returns a code for the saved type. With
     * nothing saved it resets to type 0 and level 1 and returns 0 without calling showMenu.
     */
    public int popMenuLevel() {
        int depth = this.stackDepth;
        int returnMenuType = 0;
        if (depth > 0) {
            this.menuType = depth;
            this.stackDepth = 0;
            int level = this.menuLevel;
            // Example: a stacked clip menu at level 3 returns to level 2; level 2 stays at 2.
            if (level > 2) {
                this.menuLevel = level - 1;
            }
            // For saved types 2 to 6, 9, 10 and 14 the code equals getSelectedTab's display mode
            // for that type (saved 14 gives 21, saved 10 gives 12); saved 7 gives 8, 8 gives 2, 11
            // gives 3, and any other saved type gives 0.
            if (depth == 2) {
                returnMenuType = 4;
            } else if (depth == 3) {
                returnMenuType = 3;
            } else if (depth == 14) {
                returnMenuType = 21;
            } else if (depth == 4) {
                returnMenuType = 5;
            } else if (depth == 5) {
                returnMenuType = 6;
            } else if (depth == 6) {
                returnMenuType = 7;
            } else if (depth == 7) {
                returnMenuType = 8;
            } else if (depth == 8) {
                returnMenuType = 2;
            } else if (depth == 9) {
                returnMenuType = 9;
            } else if (depth == 10) {
                returnMenuType = 12;
            } else if (depth == 11) {
                returnMenuType = 3;
            }
            showMenu(this.menuType, this.menuLevel);
            return returnMenuType;
        }
        this.menuType = 0;
        this.menuLevel = 1;
        return 0;
    }

    /**
     * Caption item panel on a six-slot spacing. setDoubleVisible can still hide the double button
     * whatever isWordBase says, because it checks the param handler's word-base list first.
     */
    public void initCaptionMenu(boolean isWordBase) {
        int[] margins = computeMargins(6);
        setButtonMargin(R.id.btn_caption_split, margins[1]);
        setButtonMargin(R.id.btn_caption_style, margins[0]);
        setButtonMargin(R.id.btn_caption_edit, margins[0]);
        setButtonMargin(R.id.btn_caption_copy, margins[0]);
        setButtonMargin(R.id.btn_caption_delete, margins[0]);
        setButtonMargin(R.id.btn_caption_speech, margins[0]);
        setButtonMargin(R.id.btn_caption_important, margins[0]);
        setButtonMargin(R.id.btn_caption_mark_invalid, margins[0]);
        setButtonMargin(R.id.btn_caption_pitch, margins[0]);
        setButtonMargin(R.id.btn_caption_volume, margins[0]);
        setButtonMargin(R.id.btn_caption_double, margins[0]);
        setDoubleVisible(isWordBase ? View.VISIBLE : View.GONE);
        setButtonMargin(R.id.btn_caption_rect_adjust, margins[0]);
        setButtonMargin(R.id.btn_caption_level, margins[0]);
    }

    /**
     * Used by the host to set the graffiti highlight directly; it casts to HorizontalEditMenuView
     * like the other highlight methods.
     */
    public void setGraffitiBackground(boolean isFlag) {
        ((HorizontalEditMenuView) findView(R.id.btn_graffiti)).setBackground(isFlag);
    }

    /**
     * Tablet highlight reset for the level-two pip buttons.
     */
    public final void clearPipBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_pip)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_recorder)).setBackground(false);
    }

    /**
     * Graffiti, doodle, subtitle file and SRT export live on the text panel, so the text
     * highlights are cleared here on tablets.
     */
    public final boolean handleGraffitiClick(int id) {
        if (isPad) {
            clearTextBackgrounds();
        }
        if (id == R.id.btn_graffiti) {
            menuListener.onGraffiti();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_graffiti)).setBackground(true);
            }
        } else if (id == R.id.btn_doodle) {
            menuListener.onDoodle();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_doodle)).setBackground(true);
            }
        } else if (id == R.id.btn_subtitle_file) {
            menuListener.onSubtitleFile();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_subtitle_file)).setBackground(true);
            }
        } else if (id == R.id.btn_export_srt) {
            // Writes the param handler's words as an SRT file and opens the document-tree picker
            // only when a path comes back; the result callback in onCreateView then copies the
            // file into the chosen tree and deletes the local copy.
            exportPath = Utils.exportSrtFile(getContext(), this.handlerListener.getParamHandler().getWords());
            if (exportPath != null) {
                exportLauncher.launch(Utils.createOpenDocumentTreeIntent());
                if (isPad) {
                    ((HorizontalEditMenuView) findView(R.id.btn_export_srt)).setBackground(true);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Casts to HorizontalEditMenuView, so it is meant for tablet highlights; every caller in this
     * class is reached only when isPad.
     */
    public final void setItemBackground(int id, boolean flag) {
        ((HorizontalEditMenuView) findView(id)).setBackground(flag);
    }

    /**
     * Lays out the delete and copy bar of up to eight buttons on a five-slot spacing: add always
     * leads with margins[1] and the rest follow with margins[0]. The edit button is only ever
     * hidden here, never made visible, so callers that need it shown set btn_edit3 VISIBLE
     * themselves afterwards.
     */
    public final void setEditBarVisibility(boolean editVisible, boolean splitVisible,
                                           boolean levelVisible, boolean trackVisible, boolean isDoodle) {
        int[] margins = computeMargins(5);
        if (editVisible) {
            setButtonMargin(R.id.btn_add3, margins[1]);
            setButtonMargin(R.id.btn_edit3, margins[0]);
            setButtonMargin(R.id.btn_copy3, margins[0]);
        } else {
            setButtonMargin(R.id.btn_add3, margins[1]);
            findView(R.id.btn_edit3).setVisibility(View.GONE);
            setButtonMargin(R.id.btn_copy3, margins[0]);
        }
        if (splitVisible) {
            findView(R.id.btn_split3).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_split3, margins[0]);
        } else {
            findView(R.id.btn_split3).setVisibility(View.GONE);
        }
        if (levelVisible) {
            findView(R.id.btn_level3).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_level3, margins[0]);
        } else {
            findView(R.id.btn_level3).setVisibility(View.GONE);
        }
        setButtonMargin(R.id.btn_delete3, margins[0]);
        if (trackVisible) {
            findView(R.id.btn_track).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_track, margins[0]);
        } else {
            findView(R.id.btn_track).setVisibility(View.GONE);
        }
        // Rect adjust is offered only for doodle items.
        if (isDoodle) {
            findView(R.id.btn_item_rect_adjust).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_item_rect_adjust, margins[0]);
            return;
        }
        findView(R.id.btn_item_rect_adjust).setVisibility(View.GONE);
    }

    /**
     * Clears the highlight on every main clip button and then calls updateEditMenu, so it also
     * re-applies button visibility from the current scene and needs a scene with at least one
     * media.
     */
    public void clearFreezeBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_freeze)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_upside_down)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_copy)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_voice_change)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_beauty)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_noise)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_alpha)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_mask)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_filter)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_replace)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_separate)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_switch_pip)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_picture_duration)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_keying)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_delete)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_panorama)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_anim)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_shake)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_speed)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_transition)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_split)).setBackground(false);
        updateEditMenu();
    }

    /**
     * Only stores the level; nothing is redrawn until showMenu or updateMenuVisibility runs.
     */
    public void setMenuLevel(int menuLevel) {
        this.menuLevel = menuLevel;
    }

    /**
     * Second in the chain, so on tablets every click not claimed by handleVolumeClick clears the
     * main highlights and calls onResetFunction before the id is compared. Buttons that open their
     * own panel set menuType and raise menuLevel before showMenu, and showLevel2 or showLevel3
     * later map these types back.
     */
    public final boolean handleMainMenuClick(int id) {
        if (isPad) {
            clearFreezeBackgrounds();
            menuListener.onResetFunction();
        }
        if (id == R.id.btn_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_transition) {
            menuListener.onTransition();
        } else if (id == R.id.btn_shake) {
            menuListener.onShake();
        } else if (id == R.id.btn_speed) {
            // menuLevel is raised before the call, so opening speed from level 2 shows it at level
            // 3 with the third cancel control.
            menuType = 51;
            showMenu(51, ++menuLevel);
        } else if (id == R.id.btn_volume) {
            menuType = 62;
            showMenu(62, ++menuLevel);
            // Refreshes the mute icon and number only after the panel is shown, so they match the
            // selected media.
            updateVolumeDisplay();
        } else if (id == R.id.btn_anim) {
            menuListener.onAnimation();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_anim)).setBackground(true);
            }
        } else if (id == R.id.btn_morph) {
            // Morph buttons are set from the media's morph state before the panel is shown; the
            // phone statue button is deselected and the listener gets onMorph(2) as the panel
            // opens.
            menuType = 70;
            menuLevel++;
            updateMorphButtons();
            showMenu(menuType, menuLevel);
            if (!isPad) {
                morphStatueView.setSelected(false);
            }
            menuListener.onMorph(2);
        } else if (id == R.id.btn_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_panorama) {
            menuListener.onPanorama();
        } else if (id == R.id.btn_keying) {
            menuType = 67;
            showMenu(67, ++menuLevel);
        } else if (id == R.id.btn_picture_duration) {
            menuListener.onPictureDuration();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_picture_duration)).setBackground(true);
            }
        } else if (id == R.id.btn_edit) {
            // The main clip passes addPicture false, which hides the add text button of the clip
            // edit panel.
            updateEditButtons(handlerListener.getCurrentScene().getAllMedia().get(0), false);
            menuType = 53;
            showMenu(53, ++menuLevel);
        } else if (id == R.id.btn_switch_pip) {
            menuListener.onSwitchPip();
        } else if (id == R.id.btn_blurry) {
            menuListener.onBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_blurry)).setBackground(true);
            }
        } else if (id == R.id.btn_rect_adjust) {
            menuListener.onRectAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_rect_adjust)).setBackground(true);
            }
        } else if (id == R.id.btn_replace) {
            menuListener.onReplace();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_replace)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_separate) {
            menuListener.onAudioSeparate();
        } else if (id == R.id.btn_filter) {
            menuListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_filter)).setBackground(true);
            }
        } else if (id == R.id.btn_equalizer) {
            menuListener.onEqualizer();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_equalizer)).setBackground(true);
            }
        } else if (id == R.id.btn_mask) {
            menuListener.onMask();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_mask)).setBackground(true);
            }
        } else if (id == R.id.btn_alpha) {
            menuListener.onAlpha();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_alpha)).setBackground(true);
            }
        } else if (id == R.id.btn_noise) {
            menuListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_noise)).setBackground(true);
            }
        } else if (id == R.id.btn_beauty) {
            // Tablets apply beauty directly through onBeauty(true); phones open the beauty panel
            // (type 68) one level deeper instead.
            if (isPad) {
                menuListener.onBeauty(true);
                if (isPad) {
                    ((HorizontalEditMenuView) findView(R.id.btn_beauty)).setBackground(true);
                }
            } else {
                menuType = 68;
                showMenu(68, ++menuLevel);
            }
        } else if (id == R.id.btn_voice_change) {
            menuListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_voice_change)).setBackground(true);
            }
        } else if (id == R.id.btn_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_text) {
            menuListener.onText();
        } else if (id == R.id.btn_upside_down) {
            menuListener.onUpsideDown();
        } else if (id == R.id.btn_freeze) {
            menuListener.onFreeze();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only stores the type; call refreshMenu or showMenu to redraw.
     */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    @Override
    public int onBackPressed() {
        // A showing proportion dialog is dismissed and dropped first, and no menu level changes on
        // that press.
        if (this.proportionDialog != null && this.proportionDialog.isShowing()) {
            this.proportionDialog.dismiss();
            this.proportionDialog = null;
            return -1;
        }
        // Otherwise back acts as the cancel control of the current level by passing it to onClick,
        // and level 1 calls onCancel directly. Any other level does nothing, and the method always
        // returns -1.
        int level = this.menuLevel;
        if (level == 1) {
            menuListener.onCancel();
        } else if (level == 2) {
            if (isPad) {
                onClick(this.cancelButton2);
            } else {
                onClick(this.cancelIcon2);
            }
        } else if (level == 3) {
            if (isPad) {
                onClick(this.cancelButton3);
            } else {
                onClick(this.cancelIcon3);
            }
        } else if (level == 4) {
            if (isPad) {
                onClick(this.cancelButton4);
            } else {
                onClick(this.cancelIcon4);
            }
        }
        return -1;
    }

    /**
     * Runs only once the volume views are bound (a mute view of either layout plus volumeText) and
     * handlerListener is set. Display mode 1 reads the import-morph flag from the scene's first
     * media VideoOb tag, mode 5 from menuListener's CollageInfo, and a null tag or null
     * CollageInfo counts as false. Any other mode leaves the morph buttons unchanged.
     */
    public final void updateMorphButtons() {
        if ((volumeMuteView != null || volumeMuteHorizontalView != null) && volumeText != null) {
            if (this.handlerListener != null) {
                int displayMode = this.handlerListener.getParamHandler().getDisplayMode();
                if (displayMode == 1) {
                    VideoOb videoOb = (VideoOb) this.handlerListener.getCurrentScene().getAllMedia().get(0).getTag();
                    if (videoOb == null) {
                        updateMorphState(false);
                        return;
                    }
                    updateMorphState(videoOb.isImportMorph());
                    return;
                }
                if (displayMode == 5) {
                    CollageInfo info = menuListener.getCollageInfo();
                    if (info != null) {
                        updateMorphState(info.isImportMorph());
                        return;
                    }
                    updateMorphState(false);
                }
            }
        }
    }

    /**
     * Count 2 shows only the single edits button and hides the full set; any other count shows the
     * full set and hides edits. The count is also the slot number for computeMargins, and
     * effects_add and effect_edits both get the leading margin because only one of them is
     * visible. btn_effect_delete is not toggled here.
     */
    public final void initEffectMenu(int count) {
        if (count == 2) {
            findView(R.id.btn_effect_edits).setVisibility(View.VISIBLE);
            findView(R.id.btn_effects_add).setVisibility(View.GONE);
            findView(R.id.btn_effect_adjust).setVisibility(View.GONE);
            findView(R.id.btn_effect_role).setVisibility(View.GONE);
            findView(R.id.btn_effect_edit).setVisibility(View.GONE);
            findView(R.id.btn_effect_level).setVisibility(View.GONE);
            findView(R.id.btn_effect_copy).setVisibility(View.GONE);
            findView(R.id.btn_effect_split).setVisibility(View.GONE);
        } else {
            findView(R.id.btn_effect_edits).setVisibility(View.GONE);
            findView(R.id.btn_effects_add).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_adjust).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_role).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_edit).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_level).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_copy).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_split).setVisibility(View.VISIBLE);
        }
        int[] margins = computeMargins(count);
        setButtonMargin(R.id.btn_effects_add, margins[1]);
        setButtonMargin(R.id.btn_effect_edits, margins[1]);
        setButtonMargin(R.id.btn_effect_adjust, margins[0]);
        setButtonMargin(R.id.btn_effect_role, margins[0]);
        setButtonMargin(R.id.btn_effect_edit, margins[0]);
        setButtonMargin(R.id.btn_effect_level, margins[0]);
        setButtonMargin(R.id.btn_effect_copy, margins[0]);
        setButtonMargin(R.id.btn_effect_split, margins[0]);
        setButtonMargin(R.id.btn_effect_delete, margins[0]);
    }

    /**
     * A bound item shows the binding_un label and an unbound one the binding label, on whichever
     * layout's view bindViews filled.
     */
    public void setPipBindingText(boolean bind) {
        int strRes = bind ? R.string.edit_menu_binding_un : R.string.edit_menu_binding;
        if (isPad) {
            pipBindingHorizontalView.setText(getString(strRes));
            return;
        }
        pipBindingView.setText(getString(strRes));
    }

    /**
     * Both add buttons take the leading margin because setFilterAdjustVisible shows only one of
     * them on phones.
     */
    public final void initFilterMenu() {
        int[] margins = computeMargins(6);
        setButtonMargin(R.id.btn_new_filter_add, margins[1]);
        setButtonMargin(R.id.btn_new_adjust_add, margins[1]);
        setButtonMargin(R.id.btn_filter3, margins[0]);
        setButtonMargin(R.id.btn_adjust3, margins[0]);
        setButtonMargin(R.id.btn_filter3_level, margins[0]);
        setButtonMargin(R.id.btn_filter3_copy, margins[0]);
        setButtonMargin(R.id.btn_filter3_split, margins[0]);
        setButtonMargin(R.id.btn_filter3_delete, margins[0]);
    }

    /**
     * Used by the host to set the effects highlight directly, with the same tablet cast as the
     * other highlight methods.
     */
    public void setEffectsBackground(boolean flag) {
        ((HorizontalEditMenuView) findView(R.id.btn_effects)).setBackground(flag);
    }

    /**
     * Rotate is enabled only when the media is shown by RectF. The add text button appears only
     * when addPicture is true, which the pip edit path passes, and is then enabled only for an
     * image; the main clip path passes false and hides it.
     */
    public void updateEditButtons(MediaObject mediaObject, boolean addPicture) {
        findView(R.id.btn_edit_rotate).setEnabled(mediaObject.isShowByRectF());
        if (addPicture) {
            findView(R.id.btn_edit_add_text).setVisibility(View.VISIBLE);
            findView(R.id.btn_edit_add_text).setEnabled(mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            return;
        }
        findView(R.id.btn_edit_add_text).setVisibility(View.GONE);
        findView(R.id.btn_edit_add_text).setEnabled(false);
    }

    /**
     * Makes the magnifier panel visible as well as spacing it, so a call from updateEffectMenu for
     * item type 20 shows the panel outside updateMenuVisibility until the next hideAllMenus.
     */
    public final void initMagnifierMenu() {
        this.magnifierMenu3.setVisibility(View.VISIBLE);
        int[] margins = computeMargins(5);
        setButtonMargin(R.id.btn_magnifier_add, margins[1]);
        setButtonMargin(R.id.btn_magnifier_edit, margins[0]);
        setButtonMargin(R.id.btn_magnifier_level, margins[0]);
        setButtonMargin(R.id.btn_magnifier_last, margins[0]);
        setButtonMargin(R.id.btn_magnifier_next, margins[0]);
        setButtonMargin(R.id.btn_magnifier_copy, margins[0]);
        setButtonMargin(R.id.btn_magnifier_split, margins[0]);
        setButtonMargin(R.id.btn_magnifier_delete, margins[0]);
        setButtonMargin(R.id.btn_magnifier_track, margins[0]);
    }

    /**
     * btn_effects and btn_effects_add both send onEffect, and effect_edit and effect_edits both
     * send onEdit; level, copy, split and delete forward without a highlight.
     */
    public final boolean handleEffectClick(int id) {
        if (isPad) {
            clearEffectBackgrounds();
        }
        if (id == R.id.btn_particle) {
            menuListener.onParticle();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_particle)).setBackground(true);
            }
        } else if (id == R.id.btn_effects) {
            menuListener.onEffect();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_effects)).setBackground(true);
            }
        } else if (id == R.id.btn_shelter_from) {
            menuListener.onShelter();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_shelter_from)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_edit) {
            menuListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_effect_edit)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_level) {
            menuListener.onLevel();
        } else if (id == R.id.btn_effect_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_effect_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_effects_add) {
            menuListener.onEffect();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_effects_add)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_role) {
            menuListener.onBinding();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_effect_role)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_adjust) {
            menuListener.onEffectAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_effect_adjust)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_effect_edits) {
            menuListener.onEdit();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Deselects every ratio button so the next selection leaves exactly one selected.
     */
    public final void clearProportionSelection() {
        findView(R.id.btn_free).setSelected(false);
        findView(R.id.btn_original).setSelected(false);
        findView(R.id.btn_9_16).setSelected(false);
        findView(R.id.btn_3_4).setSelected(false);
        findView(R.id.btn_1_1).setSelected(false);
        findView(R.id.btn_4_3).setSelected(false);
        findView(R.id.btn_16_9).setSelected(false);
        findView(R.id.btn_6_7).setSelected(false);
        findView(R.id.btn_4_5).setSelected(false);
        findView(R.id.btn_185_1).setSelected(false);
        findView(R.id.btn_235_1).setSelected(false);
        findView(R.id.btn_2_1).setSelected(false);
        findView(R.id.btn_2_3).setSelected(false);
        findView(R.id.btn_3_2).setSelected(false);
        findView(R.id.btn_3_5).setSelected(false);
        findView(R.id.btn_5_7).setSelected(false);
        findView(R.id.btn_5_8).setSelected(false);
    }

    /**
     * Tablet highlight reset for the level-two filter and adjust buttons.
     */
    public void clearFilterBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_filter)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_adjust)).setBackground(false);
    }

    /**
     * A bound text item shows the binding_un label, an unbound one the binding label.
     */
    public void setTextBindingText(boolean bind) {
        int strRes = bind ? R.string.edit_menu_binding_un : R.string.edit_menu_binding;
        if (isPad) {
            textBindingHorizontalView.setText(getString(strRes));
            return;
        }
        textBindingView.setText(getString(strRes));
    }

    /**
     * The count is the number of visible morph buttons: updateMorphState passes 2 for statue plus
     * add, 3 for statue plus the two subtle buttons, and 1 for statue alone.
     */
    public final void initMorphMenu(int count) {
        int[] margins = computeMargins(count);
        setButtonMargin(R.id.btn_morph_statue, margins[1]);
        setButtonMargin(R.id.btn_morph_add, margins[0]);
        setButtonMargin(R.id.btn_subtle_left, margins[0]);
        setButtonMargin(R.id.btn_subtle_right, margins[0]);
    }

    /**
     * Level-two filter panel: new filter or new adjust, each highlighted on tablets after the pair
     * is cleared.
     */
    public final boolean handleFilterClick(int id) {
        if (isPad) {
            clearFilterBackgrounds();
        }
        if (id == R.id.btn_new_filter) {
            menuListener.onNewFilter();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_filter)).setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust) {
            menuListener.onNewAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_adjust)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Transitions need at least two scenes: one scene hides the button, two or more show it.
     */
    public void updateTransitionVisibility() {
        findView(R.id.btn_transition).setVisibility(
                this.handlerListener.getSceneList().size() < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps a ratio back to its button through isRatioMatch in a fixed order; 0 selects original
     * and a ratio that equals none of the listed values selects free. Example: 1.5f matches 3f/2f
     * and selects btn_3_2.
     */
    public void selectRatio(float ratioValue) {
        clearProportionSelection();
        if (isRatioMatch(ratioValue, 9f / 16f)) {
            findView(R.id.btn_9_16).setSelected(true);
        } else if (isRatioMatch(ratioValue, 3f / 4f)) {
            findView(R.id.btn_3_4).setSelected(true);
        } else if (isRatioMatch(ratioValue, 1f)) {
            findView(R.id.btn_1_1).setSelected(true);
        } else if (isRatioMatch(ratioValue, 4f / 3f)) {
            findView(R.id.btn_4_3).setSelected(true);
        } else if (isRatioMatch(ratioValue, 16f / 9f)) {
            findView(R.id.btn_16_9).setSelected(true);
        } else if (isRatioMatch(ratioValue, 6f / 7f)) {
            findView(R.id.btn_6_7).setSelected(true);
        } else if (isRatioMatch(ratioValue, 4f / 5f)) {
            findView(R.id.btn_4_5).setSelected(true);
        } else if (isRatioMatch(ratioValue, 185f / 100f)) {
            findView(R.id.btn_185_1).setSelected(true);
        } else if (isRatioMatch(ratioValue, 235f / 100f)) {
            findView(R.id.btn_235_1).setSelected(true);
        } else if (isRatioMatch(ratioValue, 2f)) {
            findView(R.id.btn_2_1).setSelected(true);
        } else if (isRatioMatch(ratioValue, 2f / 3f)) {
            findView(R.id.btn_2_3).setSelected(true);
        } else if (isRatioMatch(ratioValue, 3f / 2f)) {
            findView(R.id.btn_3_2).setSelected(true);
        } else if (isRatioMatch(ratioValue, 3f / 5f)) {
            findView(R.id.btn_3_5).setSelected(true);
        } else if (isRatioMatch(ratioValue, 5f / 7f)) {
            findView(R.id.btn_5_7).setSelected(true);
        } else if (isRatioMatch(ratioValue, 5f / 8f)) {
            findView(R.id.btn_5_8).setSelected(true);
        } else if (isRatioMatch(ratioValue, 0f)) {
            findView(R.id.btn_original).setSelected(true);
        } else {
            findView(R.id.btn_free).setSelected(true);
        }
    }

    /**
     * Pip item panel on a six-slot spacing: add leads with margins[1] and every other pip button
     * takes the gap margins[0].
     */
    public final void initPipMenu() {
        int[] margins = computeMargins(6);
        setButtonMargin(R.id.btn_new_pip_add, margins[1]);
        setButtonMargin(R.id.btn_pip_split, margins[0]);
        setButtonMargin(R.id.btn_pip_speed, margins[0]);
        setButtonMargin(R.id.btn_pip_keying, margins[0]);
        setButtonMargin(R.id.btn_pip_mixed, margins[0]);
        setButtonMargin(R.id.btn_pip_binding, margins[0]);
        setButtonMargin(R.id.btn_pip_panorama, margins[0]);
        setButtonMargin(R.id.btn_pip_volume, margins[0]);
        setButtonMargin(R.id.btn_pip_shake, margins[0]);
        setButtonMargin(R.id.btn_pip_picture_duration, margins[0]);
        setButtonMargin(R.id.btn_pip_morph, margins[0]);
        setButtonMargin(R.id.btn_pip_mask, margins[0]);
        setButtonMargin(R.id.btn_pip_blurry, margins[0]);
        setButtonMargin(R.id.btn_pip_equalizer, margins[0]);
        setButtonMargin(R.id.btn_pip_delete, margins[0]);
        setButtonMargin(R.id.btn_pip_anim, margins[0]);
        setButtonMargin(R.id.btn_pip_level, margins[0]);
        setButtonMargin(R.id.btn_pip_edit, margins[0]);
        setButtonMargin(R.id.btn_pip_rect_adjust, margins[0]);
        setButtonMargin(R.id.btn_pip_switch, margins[0]);
        setButtonMargin(R.id.btn_pip_replace, margins[0]);
        setButtonMargin(R.id.btn_pip_audio_separate, margins[0]);
        setButtonMargin(R.id.btn_pip_filter, margins[0]);
        setButtonMargin(R.id.btn_pip_alpha, margins[0]);
        setButtonMargin(R.id.btn_pip_beauty, margins[0]);
        setButtonMargin(R.id.btn_pip_copy, margins[0]);
        setButtonMargin(R.id.btn_pip_upside_down, margins[0]);
        setButtonMargin(R.id.btn_pip_noise, margins[0]);
        setButtonMargin(R.id.btn_pip_freeze, margins[0]);
    }

    /**
     * Clears only the unified setting highlight, and only on tablets where the button has
     * highlight backgrounds.
     */
    public void clearUnifiedSetting() {
        if (isPad) {
            ((HorizontalEditMenuView) findView(R.id.btn_text_unified_setting)).setBackground(false);
        }
    }

    /**
     * Animated caption item panel on a five-slot spacing, with split in the leading position.
     */
    public void initPagCaptionMenu() {
        int[] margins = computeMargins(5);
        setButtonMargin(R.id.btn_pag_caption_split, margins[1]);
        setButtonMargin(R.id.btn_pag_caption_style, margins[0]);
        setButtonMargin(R.id.btn_pag_caption_edit, margins[0]);
        setButtonMargin(R.id.btn_pag_caption_copy, margins[0]);
        setButtonMargin(R.id.btn_pag_caption_delete, margins[0]);
        setButtonMargin(R.id.btn_pag_caption_speech, margins[0]);
        setButtonMargin(R.id.btn_pag_caption_level, margins[0]);
    }

    /**
     * Previous and next move the selection through seekToLastPip and seekToNextPip; edit, add and
     * track are highlighted on tablets, the rest only forward.
     */
    public final boolean handleMagnifierClick(int id) {
        if (isPad) {
            clearMagnifierBackgrounds();
        }
        if (id == R.id.btn_magnifier_edit) {
            menuListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_magnifier_edit)).setBackground(true);
            }
        } else if (id == R.id.btn_magnifier_level) {
            menuListener.onLevel();
        } else if (id == R.id.btn_magnifier_last) {
            seekToLastPip();
        } else if (id == R.id.btn_magnifier_next) {
            seekToNextPip();
        } else if (id == R.id.btn_magnifier_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_magnifier_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_magnifier_add) {
            menuListener.onAddMagnifier();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_magnifier_add)).setBackground(true);
            }
        } else if (id == R.id.btn_magnifier_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_magnifier_track) {
            menuListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_magnifier_track)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows the mute icon when the mix factor is 0 or below and the normal icon otherwise, on
     * whichever layout's view exists, and prints the raw integer in volumeText; with no applicable
     * media getMixFactor gives 100.
     */
    public void updateVolumeDisplay() {
        if ((volumeMuteView != null || volumeMuteHorizontalView != null) && volumeText != null
                && this.handlerListener != null) {
            int mixFactor = getMixFactor();
            if (volumeMuteView != null) {
                if (mixFactor <= 0) {
                    volumeMuteView.setDrawables(R.drawable.ic_volume_mute);
                } else {
                    volumeMuteView.setDrawables(R.drawable.ic_volume_n);
                }
            }
            if (volumeMuteHorizontalView != null) {
                if (mixFactor <= 0) {
                    volumeMuteHorizontalView.setDrawables(R.drawable.ic_volume_mute);
                } else {
                    volumeMuteHorizontalView.setDrawables(R.drawable.ic_volume_n);
                }
            }
            volumeText.setText(String.valueOf(mixFactor));
        }
    }

    /**
     * Only display mode 1 refreshes the clip buttons and volume display; other modes rely on the
     * base refresh alone.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        if (handlerListener.getParamHandler().getDisplayMode() == 1) {
            updateEditMenu();
            updateVolumeDisplay();
        }
    }

    /**
     * Particle item panel on a two-slot spacing: delete leads and level follows.
     */
    public final void initParticleMenu() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_particle_delete3, margins[1]);
        setButtonMargin(R.id.btn_particle_level, margins[0]);
    }

    /**
     * Opening the clip menu (type 1) over another open menu stacks it. At level 4 the current type
     * first becomes 4, at level 3 showLevel2 maps it to its level-two type, then that type is
     * saved in stackDepth unless one is already saved, and the clip menu shows at level 3. Every
     * other request shows the new type at level 2.
     */
    public void openMenu(int newType) {
        int type;
        if (newType == 1 && (type = this.menuType) != 0 && type != 1) {
            int level = this.menuLevel;
            // Example: type 54 at level 3 becomes type 3 through showLevel2, stackDepth becomes 3
            // and the clip menu opens at level 3; popMenuLevel later restores type 3 at level 2
            // and returns 3.
            if (level == 4) {
                this.menuType = 4;
            } else if (level == 3) {
                showLevel2();
            }
            if (this.stackDepth == 0) {
                this.stackDepth = this.menuType;
            }
            showMenu(newType, 3);
        } else {
            showMenu(newType, 2);
        }
        // On phones the text menus scroll the level-two scroller 100 ms later, once layout has
        // run: type 10 to the far right by screen width, type 3 back to the start.
        if (!isPad && (newType == 10 || newType == 3)) {
            if (newType == 10) {
                rootView.postDelayed(() -> findView(R.id.hsv_level_two)
                        .scrollTo(CoreUtils.getMetrics().widthPixels, 0), 100L);
                return;
            }
            if (newType == 3) {
                rootView.postDelayed(() -> findView(R.id.hsv_level_two).scrollTo(0, 0), 100L);
            }
        }
    }

    /**
     * Sets type and level first, so the fields are correct even before views exist. When the views
     * are bound it redraws and shows only the cancel control of the new level: 3 shows the third,
     * 4 the fourth and any other value the second. Before onCreateView binds the views, or after
     * onDestroyView, only the fields change.
     */
    public void showMenu(int newType, int newLevel) {
        this.menuType = newType;
        if (isPad) {
            slideInMenu();
        }
        this.menuLevel = newLevel;
        if (this.editMenu == null) {
            return;
        }
        updateMenuVisibility();
        if (isPad) {
            if (newLevel == 3) {
                cancelButton2.setVisibility(View.GONE);
                cancelButton3.setVisibility(View.VISIBLE);
                cancelButton4.setVisibility(View.GONE);
                return;
            }
            if (newLevel == 4) {
                cancelButton2.setVisibility(View.GONE);
                cancelButton3.setVisibility(View.GONE);
                cancelButton4.setVisibility(View.VISIBLE);
                return;
            }
            cancelButton2.setVisibility(View.VISIBLE);
            cancelButton3.setVisibility(View.GONE);
            cancelButton4.setVisibility(View.GONE);
            return;
        }
        if (newLevel == 3) {
            cancelIcon2.setVisibility(View.GONE);
            cancelIcon3.setVisibility(View.VISIBLE);
            cancelIcon4.setVisibility(View.GONE);
            return;
        }
        if (newLevel == 4) {
            cancelIcon2.setVisibility(View.GONE);
            cancelIcon3.setVisibility(View.GONE);
            cancelIcon4.setVisibility(View.VISIBLE);
            return;
        }
        cancelIcon2.setVisibility(View.VISIBLE);
        cancelIcon3.setVisibility(View.GONE);
        cancelIcon4.setVisibility(View.GONE);
    }

    /**
     * Clears highlights for the panel of the current type; type 60 calls updatePipButtons, which
     * also changes the enabled state of the duration and noise buttons. Types without a branch
     * here are left as they are.
     */
    public void clearMenuBackgrounds() {
        int type = this.menuType;
        if (type == 1) {
            clearFreezeBackgrounds();
        } else if (type == 2) {
            clearAudioBackgrounds();
        } else if (type == 3) {
            clearTextBackgrounds();
        } else if (type == 4) {
            setNewPipBackground(false);
        } else if (type == 5 || type == 12) {
            clearEffectBackgrounds();
        } else if (type == 6) {
            clearFilterBackgrounds();
        } else if (type == 7) {
            clearCanvasBackgrounds();
        } else if (type == 9) {
            clearWatermarkBackgrounds();
        } else if (type == 10) {
            clearTextBackgrounds();
        } else if (type == 51) {
            clearSpeedBackgrounds();
        } else if (type == 68) {
            clearBeautyBackgrounds();
        } else if (type == 54) {
            clearStickerBackgrounds();
        } else if (type == 55) {
            clearStickerBackgrounds();
        } else if (type == 56) {
            clearAudioBackgrounds();
        } else if (type == 57 || type == 69) {
            clearEffectBackgrounds();
        } else if (type == 60) {
            updatePipButtons();
        } else if (type == 61) {
            clearFilterBarBackgrounds();
        } else if (type == 62) {
            clearVolumeBackgrounds();
        }
    }

    /**
     * Sticker item panel on a five-slot spacing, with add in the leading position.
     */
    public final void initStickerMenu() {
        int[] margins = computeMargins(5);
        setButtonMargin(R.id.btn_sticker_add, margins[1]);
        setButtonMargin(R.id.btn_sticker_edit, margins[0]);
        setButtonMargin(R.id.btn_sticker_copy, margins[0]);
        setButtonMargin(R.id.btn_sticker_alpha, margins[0]);
        setButtonMargin(R.id.btn_sticker_delete, margins[0]);
        setButtonMargin(R.id.btn_sticker_split, margins[0]);
        setButtonMargin(R.id.btn_sticker_anim, margins[0]);
        setButtonMargin(R.id.btn_sticker_level, margins[0]);
        setButtonMargin(R.id.btn_sticker_volume, margins[0]);
        setButtonMargin(R.id.btn_sticker_mirror, margins[0]);
        setButtonMargin(R.id.btn_sticker_rect_adjust, margins[0]);
        setButtonMargin(R.id.btn_sticker_track, margins[0]);
    }

    /**
     * Opens the level two menu that matches the given display mode.
     */
    public void mapMenuType(int mode) {
        // Several modes share a menu: 3, 30, 3001 and 3002 all open type 3, and 21 and 3003 both
        // open type 14. An unlisted mode leaves the menu unchanged.
        if (mode == 6) {
            openMenu(5);
        } else if (mode == 12) {
            openMenu(10);
        } else if (mode == 16) {
            openMenu(12);
        } else if (mode == 20) {
            openMenu(13);
        } else if (mode == 9) {
            openMenu(9);
        } else if (mode == 3 || mode == 30 || mode == 3001 || mode == 3002) {
            openMenu(3);
        } else if (mode == 21 || mode == 3003) {
            openMenu(14);
        } else if (mode == 22) {
            openMenu(15);
        } else if (mode == 31) {
            openMenu(11);
        } else if (mode == 5) {
            openMenu(4);
        } else if (mode == 4) {
            openMenu(2);
        } else if (mode == 7) {
            openMenu(6);
        }
    }

    /**
     * The noise button is shown only for the item type that openItemMenu passes as true.
     */
    public void setAudioNoiseVisible(boolean isVisible) {
        findView(R.id.btn_audio_noise).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Twelve-slot spacing for the text item panel. Without the unified parameter the batch edit
     * button is hidden; the bubble button is forced visible here, but onGetPosition later shows it
     * only for items on track 0.
     */
    public void initTextMenu(boolean hasUnifiedParam) {
        int[] margins = computeMargins(12);
        if (hasUnifiedParam) {
            setButtonMargin(R.id.btn_new_text_add, margins[1]);
            setButtonMargin(R.id.btn_text_batch_edit, margins[0]);
            setButtonMargin(R.id.btn_text_unified_setting, margins[0]);
        } else {
            setButtonMargin(R.id.btn_new_text_add, margins[1]);
            findView(R.id.btn_text_batch_edit).setVisibility(View.GONE);
            setButtonMargin(R.id.btn_text_unified_setting, margins[0]);
        }
        findView(R.id.btn_text_bubble).setVisibility(View.VISIBLE);
        setButtonMargin(R.id.btn_text_bubble, margins[0]);
        setButtonMargin(R.id.btn_text_copy, margins[0]);
        setButtonMargin(R.id.btn_text_split, margins[0]);
        setButtonMargin(R.id.btn_text_color, margins[0]);
        setButtonMargin(R.id.btn_text_to_speech, margins[0]);
        setButtonMargin(R.id.btn_text_template, margins[0]);
        setButtonMargin(R.id.btn_text_flower, margins[0]);
        setButtonMargin(R.id.btn_text_binding, margins[0]);
        setButtonMargin(R.id.btn_text_track, margins[0]);
        setButtonMargin(R.id.btn_text_align, margins[0]);
        setButtonMargin(R.id.btn_text_rect_adjust, margins[0]);
        setButtonMargin(R.id.btn_text_delete, margins[0]);
        setButtonMargin(R.id.btn_text_anim, margins[0]);
    }

    /**
     * Opens the level three menu for a selected item of the given display mode and item type.
     */
    public void openItemMenu(int mode, int itemType) {
        // Checks the mode first for 6, 20, 12, 16 and 9, then the item type, then the mode again
        // for 5, 4 and 7. Mode 20 opens type 71 at level 2 and every other match opens at level 3.
        // Example: mode 6 with item type 16 opens the particle panel 69, and any other item in
        // mode 6 opens 57.
        if (mode == 6) {
            if (itemType == 16) {
                showMenu(69, 3);
                return;
            }
            showMenu(57, 3);
            return;
        }
        if (mode == 20) {
            showMenu(71, 2);
            return;
        }
        if (mode == 12) {
            showMenu(59, 3);
            // Mode 9 and 12 items share the delete and copy bar, so its add button is relabelled
            // for the selected item.
            updateAddButton(mode, itemType);
            return;
        }
        if (mode == 16) {
            showMenu(69, 3);
            return;
        }
        if (mode == 9) {
            showMenu(58, 3);
            updateAddButton(mode, itemType);
            return;
        }
        // Item types 3003 and 30031 take precedence over the mode checks that follow; item types
        // 30 and 3002 fall through to type 54 at the end.
        if (itemType == 3003) {
            showMenu(72, 3);
            return;
        }
        if (itemType == 30031) {
            showMenu(73, 3);
            return;
        }
        if (itemType != 30 && itemType != 3002) {
            if (itemType == 3001) {
                showMenu(65, 3);
                return;
            }
            if (itemType == 31) {
                showMenu(55, 3);
                return;
            }
            if (mode == 5) {
                showMenu(60, 3);
                return;
            }
            // Example: mode 4 with item type 34 opens audio item menu 56 with the noise button
            // shown; any other audio item hides it. Mode 7 likewise shows the filter button only
            // for item type 7.
            if (mode == 4) {
                showMenu(56, 3);
                setAudioNoiseVisible(itemType == 34);
                return;
            }
            if (mode == 7) {
                showMenu(61, 3);
                setFilterAdjustVisible(itemType == 7);
            }
            // A mode and item type that match nothing leave the menu as it is.
            return;
        }
        showMenu(54, 3);
    }

    /**
     * The statue toggle reads the selection before flipping it: a previously selected button sends
     * onMorph(2) and an unselected one sends onMorph(1). Add sends onMorph(0), and the subtle
     * buttons nudge by -0.01 and 0.01.
     */
    public final boolean handleMorphClick(int id) {
        if (id == R.id.btn_morph_statue) {
            boolean isSelected;
            if (isPad) {
                isSelected = morphStatueHorizontalView.isSelected();
                morphStatueHorizontalView.setSelected(!isSelected);
            } else {
                isSelected = morphStatueView.isSelected();
                morphStatueView.setSelected(!isSelected);
            }
            menuListener.onMorph(isSelected ? 2 : 1);
            updateMorphButtons();
        } else if (id == R.id.btn_morph_add) {
            menuListener.onMorph(0);
        } else if (id == R.id.btn_subtle_left) {
            menuListener.onSubtle(-0.01f);
        } else if (id == R.id.btn_subtle_right) {
            menuListener.onSubtle(0.01f);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Matting panel on a two-slot spacing: matting leads and cutout follows.
     */
    public final void initMattingMenu() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_matting, margins[1]);
        setButtonMargin(R.id.btn_cutout, margins[0]);
    }

    /**
     * Sets the new pip highlight and always clears the recorder highlight, so at most one of the
     * two is highlighted.
     */
    public void setNewPipBackground(boolean isFlag) {
        ((HorizontalEditMenuView) findView(R.id.btn_new_pip)).setBackground(isFlag);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_recorder)).setBackground(false);
    }

    /**
     * Relabels btn_add3 for the selected item. In mode 9, item 999 gives the watermark delete
     * label and item 9 the mosaic or blur label; tablets decide mosaic by comparing the MOInfo
     * name with the mosaic string, phones by MOInfo.isMask(). Item 9 requires the current item to
     * be an MOInfo or the cast throws.
     */
    public final void updateAddButton(int mode, int itemType) {
        Object current = menuListener.getCurrent();
        if (isPad) {
            if (mode == 9) {
                if (itemType == 999) {
                    addMenuHorizontalView.setDrawables(R.drawable.ic_watermark_delete);
                    addMenuHorizontalView.setText(getString(R.string.edit_menu_watermark_delete_add));
                    return;
                }
                if (itemType == 9) {
                    if (((MOInfo) current).getName().equals(getString(R.string.edit_menu_mosaic_add))) {
                        addMenuHorizontalView.setDrawables(R.drawable.ic_mosaic);
                        addMenuHorizontalView.setText(getString(R.string.edit_menu_mosaic_add));
                        return;
                    }
                    addMenuHorizontalView.setDrawables(R.drawable.ic_blurry);
                    addMenuHorizontalView.setText(getString(R.string.osd_rb_blur_add));
                }
            } else if (mode == 12) {
                if (current instanceof GraffitiInfo) {
                    addMenuHorizontalView.setDrawables(R.drawable.ic_graffiti);
                    addMenuHorizontalView.setText(getString(R.string.edit_menu_add_doodle));
                    return;
                }
                if (current instanceof DoodleInfo) {
                    addMenuHorizontalView.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    addMenuHorizontalView.setText(getString(R.string.vemultitrack_doodle_add));
                }
            }
        } else {
            if (mode == 9) {
                if (itemType == 999) {
                    addMenuView.setDrawables(R.drawable.ic_watermark_delete);
                    addMenuView.setText(getString(R.string.edit_menu_watermark_delete_add));
                    return;
                }
                if (itemType == 9) {
                    if (((MOInfo) current).isMask()) {
                        addMenuView.setDrawables(R.drawable.ic_mosaic);
                        addMenuView.setText(getString(R.string.edit_menu_mosaic_add));
                        return;
                    }
                    addMenuView.setDrawables(R.drawable.ic_blurry);
                    addMenuView.setText(getString(R.string.osd_rb_blur_add));
                    return;
                }
                // Phones fall back to the blur label for any other mode 9 item type; tablets leave
                // the button unchanged in that case.
                addMenuView.setDrawables(R.drawable.ic_blurry);
                addMenuView.setText(getString(R.string.osd_rb_blur_add));
                return;
            }
            // Mode 12 picks the graffiti or doodle label by the current item's class; any other
            // item leaves the button as it is.
            if (mode == 12) {
                if (current instanceof GraffitiInfo) {
                    addMenuView.setDrawables(R.drawable.ic_graffiti);
                    addMenuView.setText(getString(R.string.edit_menu_add_doodle));
                    return;
                }
                if (current instanceof DoodleInfo) {
                    addMenuView.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    addMenuView.setText(getString(R.string.vemultitrack_doodle_add));
                }
            }
        }
    }

    /**
     * Level-two pip panel: new pip or recorder, each highlighted on tablets after
     * clearPipBackgrounds.
     */
    public final boolean handlePipClick(int id) {
        if (isPad) {
            clearPipBackgrounds();
        }
        if (id == R.id.btn_new_pip) {
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_pip)).setBackground(true);
            }
            menuListener.onAddPip();
        } else if (id == R.id.btn_pip_recorder) {
            menuListener.onPipRecorder();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_recorder)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each button is enabled only if the param handler finds a neighbour in that direction from
     * the given item.
     */
    public final void updateMagnifierButtons(View last, View next, IPip current) {
        last.setEnabled(handlerListener.getParamHandler().findPrevMagnifier(current) != null);
        next.setEnabled(handlerListener.getParamHandler().findNextMagnifier(current) != null);
    }

    /**
     * Canvas panel on a three-slot spacing, with color in the leading position.
     */
    public final void initCanvasMenu() {
        int[] margins = computeMargins(3);
        setButtonMargin(R.id.btn_canvas_color, margins[1]);
        setButtonMargin(R.id.btn_canvas_style, margins[0]);
        setButtonMargin(R.id.btn_canvas_blurry, margins[0]);
    }

    /**
     * Image pip: duration highlight cleared and noise disabled. Video pip: duration disabled,
     * noise enabled and unhighlighted. No stored collageInfo: duration disabled. In every case the
     * remaining pip highlights are then cleared.
     */
    public void updatePipButtons() {
        if (collageInfo != null) {
            if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_picture_duration)).setBackground(false);
                findView(R.id.btn_pip_noise).setEnabled(false);
            } else {
                findView(R.id.btn_pip_picture_duration).setEnabled(false);
                findView(R.id.btn_pip_noise).setEnabled(true);
                ((HorizontalEditMenuView) findView(R.id.btn_pip_noise)).setBackground(false);
            }
        } else {
            findView(R.id.btn_pip_picture_duration).setEnabled(false);
        }
        ((HorizontalEditMenuView) findView(R.id.btn_pip_replace)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_binding)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_mixed)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_panorama)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_mask)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_beauty)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_alpha)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_filter)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_blurry)).setBackground(false);
    }

    /**
     * Both bounds are inclusive: for an item spanning 1000 to 2000 the view is enabled at 1000 and
     * at 2000 and disabled at 2001.
     */
    public final void setEnabledIfInRange(View view, IPip item, int position) {
        view.setEnabled(item.getStart() <= position && item.getEnd() >= position);
    }

    /**
     * Beauty panel on a two-slot spacing: senses leads and beauty follows.
     */
    public final void initBeautyMenu() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_new_senses, margins[1]);
        setButtonMargin(R.id.btn_new_beauty, margins[0]);
    }

    /**
     * Near the end of the chain; on tablets every click that reaches it refreshes the pip buttons
     * through updatePipButtons and calls onResetFunction again before the id is compared.
     */
    public final boolean handlePipMenuClick(int id) {
        if (isPad) {
            updatePipButtons();
            menuListener.onResetFunction();
        }
        if (id == R.id.btn_pip_keying) {
            menuType = 67;
            showMenu(67, ++menuLevel);
        } else if (id == R.id.btn_new_pip_add) {
            menuListener.onAddPip();
        } else if (id == R.id.btn_pip_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_pip_speed) {
            menuType = 51;
            showMenu(51, ++menuLevel);
        } else if (id == R.id.btn_pip_volume) {
            menuType = 62;
            showMenu(62, ++menuLevel);
            updateVolumeDisplay();
        } else if (id == R.id.btn_pip_picture_duration) {
            menuListener.onPictureDuration();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_picture_duration)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_mixed) {
            menuListener.onMixed();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_mixed)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_binding) {
            menuListener.onBinding();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_binding)).setBackground(true);
            }
            // The label is refreshed from menuListener's CollageInfo after onBinding, so it shows
            // the state after the change; that CollageInfo must be non-null here.
            setPipBindingText(menuListener.getCollageInfo().isBindScene());
        } else if (id == R.id.btn_pip_shake) {
            menuListener.onShake();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_shake)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_panorama) {
            menuListener.onPanorama();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_panorama)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_morph) {
            menuType = 70;
            menuLevel++;
            updateMorphButtons();
            showMenu(menuType, menuLevel);
            if (!isPad) {
                morphStatueView.setSelected(false);
            }
            menuListener.onMorph(2);
        } else if (id == R.id.btn_pip_blurry) {
            menuListener.onBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_blurry)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_mask) {
            menuListener.onMask();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_mask)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_equalizer) {
            menuListener.onEqualizer();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_equalizer)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_pip_anim) {
            menuListener.onPipAnim();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_anim)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_level) {
            menuListener.onLevel();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_level)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_edit) {
            // Uses the stored collageInfo from updatePipMenu with addPicture true, so the add text
            // button shows and is enabled for images only.
            updateEditButtons(collageInfo.getMediaObject(), true);
            menuType = 53;
            showMenu(53, ++menuLevel);
        } else if (id == R.id.btn_pip_rect_adjust) {
            menuListener.onRectAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_rect_adjust)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_switch) {
            menuListener.onPipSwitch();
        } else if (id == R.id.btn_pip_replace) {
            menuListener.onReplace();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_replace)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_audio_separate) {
            menuListener.onAudioSeparate();
        } else if (id == R.id.btn_pip_filter) {
            menuListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_filter)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_alpha) {
            menuListener.onAlpha();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_alpha)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_beauty) {
            // As in the main menu, tablets apply beauty directly and phones open panel 68 one
            // level deeper.
            if (isPad) {
                menuListener.onBeauty(true);
                if (isPad) {
                    ((HorizontalEditMenuView) findView(R.id.btn_pip_beauty)).setBackground(true);
                }
            } else {
                menuType = 68;
                showMenu(68, ++menuLevel);
            }
        } else if (id == R.id.btn_pip_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_pip_upside_down) {
            menuListener.onUpsideDown();
        } else if (id == R.id.btn_pip_noise) {
            menuListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_noise)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_freeze) {
            menuListener.onFreeze();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the main clip menu from the scene's first media, which must exist. Transition is
     * shown with two or more scenes; with it, an image gets transition in the leading position and
     * picture duration after it, and without it an image gets picture duration in the leading
     * position. For a video the transition always takes the gap.
     */
    public final void updateEditMenu() {
        List<MediaObject> medias = this.handlerListener.getCurrentScene().getAllMedia();
        MediaObject mob = medias.get(0);
        boolean hasTransition = this.handlerListener.getSceneList().size() >= 2;
        findView(R.id.btn_transition).setVisibility(hasTransition ? View.VISIBLE : View.GONE);
        int[] margins = computeMargins(6);
        boolean isImage = mob.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        if (hasTransition) {
            setButtonMargin(R.id.btn_transition, margins[isImage ? 1 : 0]);
            if (isImage) {
                setButtonMargin(R.id.btn_picture_duration, margins[0]);
            }
        } else {
            setButtonMargin(R.id.btn_transition, margins[0]);
            if (isImage) {
                setButtonMargin(R.id.btn_picture_duration, margins[1]);
            }
        }
        // Image clips hide the speed, audio and playback tools and show picture duration.
        if (isImage) {
            findView(R.id.btn_speed).setVisibility(View.GONE);
            findView(R.id.btn_volume).setVisibility(View.GONE);
            findView(R.id.btn_shake).setVisibility(View.GONE);
            findView(R.id.btn_voice_change).setVisibility(View.GONE);
            findView(R.id.btn_upside_down).setVisibility(View.GONE);
            findView(R.id.btn_freeze).setVisibility(View.GONE);
            findView(R.id.btn_noise).setVisibility(View.GONE);
            findView(R.id.btn_split).setVisibility(View.GONE);
            findView(R.id.btn_picture_duration).setVisibility(View.VISIBLE);
            findView(R.id.btn_equalizer).setVisibility(View.GONE);
            findView(R.id.btn_audio_separate).setVisibility(View.GONE);
        } else {
            // Video clips show split, volume, shake, voice change, noise and equalizer; a webm
            // mime hides speed, upside down and freeze, and audio separate appears only when the
            // media has audio.
            findView(R.id.btn_split).setVisibility(View.VISIBLE);
            findView(R.id.btn_speed).setVisibility(!VideoHelper.isWebm(mob.getMime()) ? View.VISIBLE : View.GONE);
            findView(R.id.btn_volume).setVisibility(View.VISIBLE);
            findView(R.id.btn_shake).setVisibility(View.VISIBLE);
            findView(R.id.btn_voice_change).setVisibility(View.VISIBLE);
            findView(R.id.btn_upside_down).setVisibility(!VideoHelper.isWebm(mob.getMime()) ? View.VISIBLE : View.GONE);
            findView(R.id.btn_freeze).setVisibility(!VideoHelper.isWebm(mob.getMime()) ? View.VISIBLE : View.GONE);
            findView(R.id.btn_noise).setVisibility(View.VISIBLE);
            findView(R.id.btn_picture_duration).setVisibility(View.GONE);
            findView(R.id.btn_equalizer).setVisibility(View.VISIBLE);
            findView(R.id.btn_audio_separate).setVisibility(mob.isHasAudio() ? View.VISIBLE : View.GONE);
        }
        // The media's tag is read as a VideoOb. With isExtPic equal to 1 the text button shows and
        // replace, filter and beauty hide; a null tag hides the text button and leaves the other
        // three as they were.
        VideoOb videoOb = (VideoOb) mob.getTag();
        findView(R.id.btn_text).setVisibility(videoOb != null && videoOb.isExtPic == 1 ? View.VISIBLE : View.GONE);
        if (videoOb != null) {
            findView(R.id.btn_replace).setVisibility(videoOb.isExtPic != 1 ? View.VISIBLE : View.GONE);
            findView(R.id.btn_filter).setVisibility(videoOb.isExtPic != 1 ? View.VISIBLE : View.GONE);
            findView(R.id.btn_beauty).setVisibility(videoOb.isExtPic == 1 ? View.GONE : View.VISIBLE);
            String str;
            // Separated audio relabels the button as restore and hides volume again, overriding
            // the VISIBLE set above for videos.
            if (videoOb.isAudioSeparate()) {
                str = getString(R.string.edit_menu_audio_restore);
                findView(R.id.btn_volume).setVisibility(View.GONE);
            } else {
                str = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_audio_separate)).setText(str);
                return;
            }
            ((EditMenuView) findView(R.id.btn_audio_separate)).setText(str);
        }
    }

    /**
     * Tablet highlight reset for the animated caption item buttons.
     */
    public final void clearPagCaptionBackgrounds() {
        setItemBackground(R.id.btn_pag_caption_edit, false);
        setItemBackground(R.id.btn_pag_caption_style, false);
        setItemBackground(R.id.btn_pag_caption_split, false);
        setItemBackground(R.id.btn_pag_caption_copy, false);
        setItemBackground(R.id.btn_pag_caption_speech, false);
        setItemBackground(R.id.btn_pag_caption_delete, false);
        setItemBackground(R.id.btn_pag_caption_level, false);
    }

    /**
     * When deleteOnly is true, only the delete button of the main edit menu remains visible.
     */
    public void setDeleteOnly(boolean deleteOnly) {
        // Phones put delete in the leading position of a one-slot layout, and on restore rerun
        // initMainMenuMargins; tablets only reset the delete margin to 0 on restore.
        if (deleteOnly) {
            if (!isPad) {
                int[] margins = computeMargins(1);
                setButtonMargin(R.id.btn_delete, margins[1]);
            }
        } else if (isPad) {
            setButtonMargin(R.id.btn_delete, 0);
        } else {
            initMainMenuMargins();
        }
        // btn_delete is not in this list, so it keeps its visibility. Restoring sets all these
        // buttons VISIBLE whatever the media type, and on tablets clearFreezeBackgrounds then
        // reruns updateEditMenu, which re-hides the buttons that do not apply.
        int visibility = deleteOnly ? View.GONE : View.VISIBLE;
        findView(R.id.btn_split).setVisibility(visibility);
        findView(R.id.btn_transition).setVisibility(visibility);
        findView(R.id.btn_speed).setVisibility(visibility);
        findView(R.id.btn_panorama).setVisibility(visibility);
        findView(R.id.btn_keying).setVisibility(visibility);
        findView(R.id.btn_volume).setVisibility(visibility);
        findView(R.id.btn_shake).setVisibility(visibility);
        findView(R.id.btn_anim).setVisibility(visibility);
        findView(R.id.btn_morph).setVisibility(visibility);
        findView(R.id.btn_edit).setVisibility(visibility);
        findView(R.id.btn_switch_pip).setVisibility(visibility);
        findView(R.id.btn_replace).setVisibility(visibility);
        findView(R.id.btn_audio_separate).setVisibility(visibility);
        findView(R.id.btn_filter).setVisibility(visibility);
        findView(R.id.btn_mask).setVisibility(visibility);
        findView(R.id.btn_alpha).setVisibility(visibility);
        findView(R.id.btn_noise).setVisibility(visibility);
        findView(R.id.btn_beauty).setVisibility(visibility);
        findView(R.id.btn_copy).setVisibility(visibility);
        findView(R.id.btn_upside_down).setVisibility(visibility);
        findView(R.id.btn_freeze).setVisibility(visibility);
        findView(R.id.btn_text).setVisibility(visibility);
        findView(R.id.btn_picture_duration).setVisibility(visibility);
        findView(R.id.btn_blurry).setVisibility(visibility);
        findView(R.id.btn_rect_adjust).setVisibility(visibility);
        findView(R.id.btn_equalizer).setVisibility(visibility);
        if (isPad && !deleteOnly) {
            clearFreezeBackgrounds();
        }
    }

    /**
     * Four or five slots depending on whether the caption PK button is visible, so the spacing
     * follows the number of buttons actually shown.
     */
    public final void initCaptionButtonMargins() {
        int[] margins = computeMargins(findView(R.id.btn_caption_pk).getVisibility() == View.VISIBLE ? 5 : 4);
        setButtonMargin(R.id.btn_new_caption, margins[1]);
        setButtonMargin(R.id.btn_new_caption_ai, margins[0]);
        setButtonMargin(R.id.btn_caption_pk, margins[0]);
        setButtonMargin(R.id.btn_caption_identify_subtitles, margins[0]);
        setButtonMargin(R.id.btn_caption_identify_lyrics, margins[0]);
        setButtonMargin(R.id.btn_caption_file, margins[0]);
    }

    /**
     * Animated caption item panel; it has no highlight of its own, only the reset on tablets.
     */
    public final boolean handlePagCaptionClick(int id) {
        if (isPad) {
            clearPagCaptionBackgrounds();
        }
        if (id == R.id.btn_pag_caption_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_pag_caption_edit) {
            menuListener.onCaptionEdit();
        } else if (id == R.id.btn_pag_caption_style) {
            menuListener.onCaptionStyle();
        } else if (id == R.id.btn_pag_caption_speech) {
            menuListener.onTextToSpeech();
        } else if (id == R.id.btn_pag_caption_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_pag_caption_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_pag_caption_level) {
            menuListener.onLevel();
        } else {
            return false;
        }
        return true;
    }

    /**
     * true shows the filter buttons and hides the adjust ones, false does the reverse; the two add
     * buttons are toggled only on phones.
     */
    public void setFilterAdjustVisible(boolean isVisible) {
        findView(R.id.btn_filter3).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findView(R.id.btn_adjust3).setVisibility(isVisible ? View.GONE : View.VISIBLE);
        if (!isPad) {
            findView(R.id.btn_new_filter_add).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            findView(R.id.btn_new_adjust_add).setVisibility(!isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each fixed ratio selects its button and sends onProportion with width over height as a
     * float, for example 16:9 gives about 1.778 and original gives 0. The selection is cleared
     * first, so every id that reaches this handler in the chain clears the ratio buttons,
     * including ids it then rejects.
     */
    public final boolean handleRatioClick(int id) {
        clearProportionSelection();
        float ratioValue;
        if (id == R.id.btn_original) {
            findView(R.id.btn_original).setSelected(true);
            ratioValue = 0f;
        } else if (id == R.id.btn_9_16) {
            findView(R.id.btn_9_16).setSelected(true);
            ratioValue = 9f / 16f;
        } else if (id == R.id.btn_3_4) {
            findView(R.id.btn_3_4).setSelected(true);
            ratioValue = 3f / 4f;
        } else if (id == R.id.btn_1_1) {
            findView(R.id.btn_1_1).setSelected(true);
            ratioValue = 1f;
        } else if (id == R.id.btn_4_3) {
            findView(R.id.btn_4_3).setSelected(true);
            ratioValue = 4f / 3f;
        } else if (id == R.id.btn_16_9) {
            findView(R.id.btn_16_9).setSelected(true);
            ratioValue = 16f / 9f;
        } else if (id == R.id.btn_6_7) {
            findView(R.id.btn_6_7).setSelected(true);
            ratioValue = 6f / 7f;
        } else if (id == R.id.btn_4_5) {
            findView(R.id.btn_4_5).setSelected(true);
            ratioValue = 4f / 5f;
        } else if (id == R.id.btn_2_1) {
            findView(R.id.btn_2_1).setSelected(true);
            ratioValue = 2f;
        } else if (id == R.id.btn_235_1) {
            findView(R.id.btn_235_1).setSelected(true);
            ratioValue = 235f / 100f;
        } else if (id == R.id.btn_185_1) {
            findView(R.id.btn_185_1).setSelected(true);
            ratioValue = 185f / 100f;
        } else if (id == R.id.btn_2_3) {
            findView(R.id.btn_2_3).setSelected(true);
            ratioValue = 2f / 3f;
        } else if (id == R.id.btn_3_2) {
            findView(R.id.btn_3_2).setSelected(true);
            ratioValue = 3f / 2f;
        } else if (id == R.id.btn_3_5) {
            findView(R.id.btn_3_5).setSelected(true);
            ratioValue = 3f / 5f;
        } else if (id == R.id.btn_5_7) {
            findView(R.id.btn_5_7).setSelected(true);
            ratioValue = 5f / 7f;
        } else if (id == R.id.btn_5_8) {
            findView(R.id.btn_5_8).setSelected(true);
            ratioValue = 5f / 8f;
        } else if (id == R.id.btn_free) {
            // Free opens a ProportionDialog unless one is already showing and returns before
            // onProportion; the dialog's confirm reports the chosen ratio and selects the matching
            // button through selectRatio.
            if (proportionDialog == null || !proportionDialog.isShowing()) {
                proportionDialog = new ProportionDialog.Builder(getContext())
                        .setListener(new ProportionDialog.OnClickListener() {
                            @Override
                            public void onCancel() {
                                proportionDialog.dismiss();
                            }

                            @Override
                            public void onSure(float ratio) {
                                proportionDialog.dismiss();
                                menuListener.onProportion(ratio);
                                selectRatio(ratio);
                            }
                        }).create();
                proportionDialog.show();
            }
            return true;
        } else {
            return false;
        }
        menuListener.onProportion(ratioValue);
        return true;
    }

    /**
     * A null argument is ignored and keeps the previous collageInfo. Otherwise it stores the item
     * for the matting, edit and pip button methods and applies the same image, video, webm and
     * VideoOb rules as updateEditMenu to the pip buttons.
     */
    public void updatePipMenu(CollageInfo collageInfo) {
        if (collageInfo == null) {
            return;
        }
        this.collageInfo = collageInfo;
        MediaObject mediaObject = collageInfo.getMediaObject();
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            findView(R.id.btn_pip_speed).setVisibility(View.GONE);
            findView(R.id.btn_pip_volume).setVisibility(View.GONE);
            findView(R.id.btn_pip_shake).setVisibility(View.GONE);
            findView(R.id.btn_pip_freeze).setVisibility(View.GONE);
            findView(R.id.btn_pip_upside_down).setVisibility(View.GONE);
            findView(R.id.btn_pip_noise).setVisibility(View.GONE);
            findView(R.id.btn_pip_picture_duration).setVisibility(View.VISIBLE);
            findView(R.id.btn_pip_equalizer).setVisibility(View.GONE);
            findView(R.id.btn_pip_audio_separate).setVisibility(View.GONE);
        } else {
            findView(R.id.btn_pip_speed).setVisibility(!VideoHelper.isWebm(mediaObject.getMime()) ? View.VISIBLE : View.GONE);
            findView(R.id.btn_pip_volume).setVisibility(View.VISIBLE);
            findView(R.id.btn_pip_shake).setVisibility(View.VISIBLE);
            findView(R.id.btn_pip_freeze).setVisibility(!VideoHelper.isWebm(mediaObject.getMime()) ? View.VISIBLE : View.GONE);
            findView(R.id.btn_pip_upside_down).setVisibility(!VideoHelper.isWebm(mediaObject.getMime()) ? View.VISIBLE : View.GONE);
            findView(R.id.btn_pip_noise).setVisibility(View.VISIBLE);
            findView(R.id.btn_pip_picture_duration).setVisibility(View.GONE);
            findView(R.id.btn_pip_equalizer).setVisibility(View.VISIBLE);
            findView(R.id.btn_pip_audio_separate).setVisibility(mediaObject.isHasAudio() ? View.VISIBLE : View.GONE);
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null) {
            findView(R.id.btn_pip_replace).setVisibility(videoOb.isExtPic != 1 ? View.VISIBLE : View.GONE);
            findView(R.id.btn_pip_filter).setVisibility(videoOb.isExtPic != 1 ? View.VISIBLE : View.GONE);
            findView(R.id.btn_pip_beauty).setVisibility(videoOb.isExtPic == 1 ? View.GONE : View.VISIBLE);
            String str;
            if (videoOb.isAudioSeparate()) {
                str = getString(R.string.edit_menu_audio_restore);
                findView(R.id.btn_pip_volume).setVisibility(View.GONE);
            } else {
                str = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_audio_separate)).setText(str);
            } else {
                ((EditMenuView) findView(R.id.btn_pip_audio_separate)).setText(str);
            }
        }
        // The binding label follows the new item's bind flag.
        setPipBindingText(collageInfo.isBindScene());
    }

    /**
     * Effect level-two panel on a two-slot spacing; shelter is hidden but still given the gap
     * margin.
     */
    public final void initEffectMargins() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_effects, margins[1]);
        setButtonMargin(R.id.btn_particle, margins[0]);
        findView(R.id.btn_shelter_from).setVisibility(View.GONE);
        setButtonMargin(R.id.btn_shelter_from, margins[0]);
    }

    /**
     * In display mode 1 a video clip sends onSegment and any other clip onMatting; mode 5 does the
     * same for the stored collageInfo and does nothing without one. The label is refreshed
     * afterwards so it shows the new segment state.
     */
    public final boolean handleMattingClick(int id) {
        if (id == R.id.btn_matting) {
            int displayMode = handlerListener.getParamHandler().getDisplayMode();
            if (displayMode == 1) {
                if (handlerListener.getCurrentScene().getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    menuListener.onSegment();
                } else {
                    menuListener.onMatting();
                }
            } else if (displayMode == 5) {
                if (collageInfo != null) {
                    if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        menuListener.onSegment();
                    } else {
                        menuListener.onMatting();
                    }
                }
            }
            updateMattingText();
        } else if (id == R.id.btn_cutout) {
            menuListener.onCutout();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_cutout)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Level-two filter panel on a two-slot spacing: filter leads and adjust follows.
     */
    public final void initFilterMargins() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_new_filter, margins[1]);
        setButtonMargin(R.id.btn_new_adjust, margins[0]);
    }

    /**
     * Tablet highlight reset for the two speed buttons.
     */
    public void clearSpeedBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_speed_conventional)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_speed_curve)).setBackground(false);
    }

    /**
     * Item type 31 gets the two-button effect layout, item type 20 the magnifier panel, and any
     * other item the full six-slot effect layout.
     */
    public void updateEffectMenu(int itemType) {
        if (itemType == 31) {
            initEffectMenu(2);
            return;
        }
        if (itemType == 20) {
            initMagnifierMenu();
            return;
        }
        initEffectMenu(6);
    }

    /**
     * Only acts for type 3. Recognition needs SubtitleFragmentModel configured and the handler not
     * in seek mode; subtitles then also need normal mode and lyrics need editable music. Otherwise
     * both buttons are disabled.
     */
    public void updateSubtitleButtons() {
        EditDataHandler paramHandler = this.handlerListener.getParamHandler();
        if (menuType == 3) {
            if (SubtitleFragmentModel.isConfigured() && !paramHandler.isSeekMode()) {
                findView(R.id.btn_identify_subtitles).setEnabled(paramHandler.isNormalMode());
                findView(R.id.btn_identify_lyrics).setEnabled(paramHandler.hasEditableMusic());
                return;
            }
            findView(R.id.btn_identify_subtitles).setEnabled(false);
            findView(R.id.btn_identify_lyrics).setEnabled(false);
        }
    }

    /**
     * Pip level-two panel on a two-slot spacing: new pip leads and recorder follows.
     */
    public final void initPipMargins() {
        int[] margins = computeMargins(2);
        setButtonMargin(R.id.btn_new_pip, margins[1]);
        setButtonMargin(R.id.btn_pip_recorder, margins[0]);
    }

    /**
     * Also clears the text highlights, because clearMenuBackgrounds uses this one reset for types
     * 54 and 55.
     */
    public final void clearStickerBackgrounds() {
        clearTextBackgrounds();
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_anim)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_rect_adjust)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_track)).setBackground(false);
    }

    /**
     * Level-two text panel on a nine-slot spacing for ten buttons, with the subtitle template made
     * visible first.
     */
    public final void initTextMargins() {
        findView(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
        int[] margins = computeMargins(9);
        setButtonMargin(R.id.btn_new_text, margins[1]);
        setButtonMargin(R.id.btn_new_text_pag, margins[0]);
        setButtonMargin(R.id.btn_subtitle_template, margins[0]);
        setButtonMargin(R.id.btn_subtitle_template_new, margins[0]);
        setButtonMargin(R.id.btn_identify_subtitles, margins[0]);
        setButtonMargin(R.id.btn_sticker, margins[0]);
        setButtonMargin(R.id.btn_graffiti, margins[0]);
        setButtonMargin(R.id.btn_doodle, margins[0]);
        setButtonMargin(R.id.btn_subtitle_file, margins[0]);
        setButtonMargin(R.id.btn_export_srt, margins[0]);
    }

    /**
     * Sticker item panel. Mirror sends onFlipHorizontal and volume sends onVolume; split, copy,
     * alpha, delete and rect adjust forward without a highlight.
     */
    public final boolean handleStickerClick(int id) {
        if (isPad) {
            clearStickerBackgrounds();
        }
        if (id == R.id.btn_sticker_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_sticker_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_sticker_alpha) {
            menuListener.onAlpha();
        } else if (id == R.id.btn_sticker_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_sticker_rect_adjust) {
            menuListener.onRectAdjust();
        } else if (id == R.id.btn_sticker_track) {
            menuListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_track)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_add) {
            menuListener.onSticker();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_add)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_edit) {
            menuListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_edit)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_anim) {
            menuListener.onStickerAnim();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_anim)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_level) {
            menuListener.onLevel();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_level)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_mirror) {
            menuListener.onFlipHorizontal();
        } else if (id == R.id.btn_sticker_volume) {
            menuListener.onVolume();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_volume)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Tablet highlight reset for the text, sticker, graffiti, doodle and export buttons that share
     * the text panels.
     */
    public final void clearTextBackgrounds() {
        setItemBackground(R.id.btn_new_text_add, false);
        setItemBackground(R.id.btn_subtitle_template, false);
        setItemBackground(R.id.btn_subtitle_template_new, false);
        setItemBackground(R.id.btn_sticker, false);
        setItemBackground(R.id.btn_text_to_speech, false);
        setItemBackground(R.id.btn_text_unified_setting, false);
        setItemBackground(R.id.btn_text_batch_edit, false);
        setItemBackground(R.id.btn_new_text, false);
        setItemBackground(R.id.btn_new_text_pag, false);
        setItemBackground(R.id.btn_graffiti, false);
        setItemBackground(R.id.btn_doodle, false);
        setItemBackground(R.id.btn_subtitle_file, false);
        setItemBackground(R.id.btn_export_srt, false);
        setItemBackground(R.id.btn_text_track, false);
    }

    /**
     * Any word-base list in the param handler overrides the requested visibility and hides the
     * double button.
     */
    public final void setDoubleVisible(int visibility) {
        if (handlerListener.getParamHandler().getWordBaseList() != null) {
            findView(R.id.btn_caption_double).setVisibility(View.GONE);
            return;
        }
        findView(R.id.btn_caption_double).setVisibility(visibility);
    }

    /**
     * Watermark panel on a three-slot spacing, with add watermark in the leading position.
     */
    public final void initWatermarkMargins() {
        int[] margins = computeMargins(3);
        setButtonMargin(R.id.btn_add_watermark, margins[1]);
        setButtonMargin(R.id.btn_mosaic, margins[0]);
        setButtonMargin(R.id.btn_watermark, margins[0]);
    }

    /**
     * New text and new pag text send onNewText and onPagText(false); the sticker text button sends
     * onPagText(true). Subtitle and lyric recognition forward without a highlight.
     */
    public final boolean handleTextClick(int id) {
        if (isPad) {
            clearTextBackgrounds();
        }
        if (id == R.id.btn_new_text) {
            menuListener.onNewText();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_text)).setBackground(true);
            }
        } else if (id == R.id.btn_new_text_pag) {
            menuListener.onPagText(false);
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_text_pag)).setBackground(true);
            }
        } else if (id == R.id.btn_identify_subtitles) {
            menuListener.onRecognizeSubtitles();
        } else if (id == R.id.btn_identify_lyrics) {
            menuListener.onRecognizeLyrics();
        } else if (id == R.id.btn_sticker) {
            menuListener.onSticker();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_text) {
            menuListener.onPagText(true);
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_text)).setBackground(true);
            }
        } else if (id == R.id.btn_subtitle_template) {
            menuListener.onSubtitleTemplate();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_subtitle_template)).setBackground(true);
            }
        } else if (id == R.id.btn_subtitle_template_new) {
            menuListener.onNewSubtitleTemplate();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_subtitle_template_new)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A media with morph applied shows the statue button as delete and hides add; the subtle
     * buttons appear only in display mode 5. Without morph, add shows and the statue button reads
     * manual. The phone branch also recomputes spacing through initMorphMenu to match the visible
     * count.
     */
    public void updateMorphState(boolean morph) {
        if (isPad) {
            if (morph) {
                morphAddHorizontalView.setVisibility(View.GONE);
                morphStatueHorizontalView.setText(getString(R.string.edit_menu_morph_delete));
                morphStatueHorizontalView.setDrawables(R.drawable.ic_delete);
                if (this.handlerListener.getParamHandler().getDisplayMode() == 5) {
                    subtleLeftHorizontalView.setVisibility(View.VISIBLE);
                    subtleRightHorizontalView.setVisibility(View.VISIBLE);
                    return;
                }
                subtleLeftHorizontalView.setVisibility(View.GONE);
                subtleRightHorizontalView.setVisibility(View.GONE);
                return;
            }
            morphAddHorizontalView.setVisibility(View.VISIBLE);
            morphStatueHorizontalView.setText(getString(R.string.edit_menu_morph_manual));
            morphStatueHorizontalView.setDrawables(R.drawable.ic_morph);
            subtleLeftHorizontalView.setVisibility(View.GONE);
            subtleRightHorizontalView.setVisibility(View.GONE);
            return;
        }
        if (morph) {
            morphAddView.setVisibility(View.GONE);
            morphStatueView.setSelected(false);
            morphStatueView.setText(getString(R.string.edit_menu_morph_delete));
            morphStatueView.setDrawables(R.drawable.ic_delete);
            if (this.handlerListener.getParamHandler().getDisplayMode() == 5) {
                subtleLeftView.setVisibility(View.VISIBLE);
                subtleRightView.setVisibility(View.VISIBLE);
                initMorphMenu(3);
                return;
            }
            subtleLeftView.setVisibility(View.GONE);
            subtleRightView.setVisibility(View.GONE);
            initMorphMenu(1);
            return;
        }
        initMorphMenu(2);
        morphAddView.setVisibility(View.VISIBLE);
        morphStatueView.setText(getString(R.string.edit_menu_morph_manual));
        morphStatueView.setDrawables(R.drawable.ic_morph);
        subtleLeftView.setVisibility(View.GONE);
        subtleRightView.setVisibility(View.GONE);
        // Without morph, the phone statue button is deselected when the media displays by RectF,
        // and in mode 5 also when there is no CollageInfo.
        int displayMode = this.handlerListener.getParamHandler().getDisplayMode();
        if (displayMode == 1) {
            if (this.handlerListener.getCurrentScene().getAllMedia().get(0).isShowByRectF()) {
                morphStatueView.setSelected(false);
            }
        } else if (displayMode == 5) {
            CollageInfo info = menuListener.getCollageInfo();
            if (info == null || info.getMediaObject().isShowByRectF()) {
                morphStatueView.setSelected(false);
            }
        }
    }

    /**
     * Text item panel. The unified setting passes the button's x position, truncated to int, to
     * the listener; the other buttons only forward their action.
     */
    public final boolean handleTextMenuClick(int id) {
        if (isPad) {
            clearTextBackgrounds();
        }
        if (id == R.id.btn_text_split) {
            menuListener.onSplit();
        } else if (id == R.id.btn_text_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_new_text_add) {
            menuListener.onNewText();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_text_add)).setBackground(true);
            }
        } else if (id == R.id.btn_text_batch_edit) {
            menuListener.onBatchEdit();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_text_batch_edit)).setBackground(true);
            }
        } else if (id == R.id.btn_text_unified_setting) {
            View view = findView(R.id.btn_text_unified_setting);
            menuListener.onUnifiedSetting((int) view.getX());
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_text_unified_setting)).setBackground(true);
            }
        } else if (id == R.id.btn_text_bubble) {
            menuListener.onTextBubble();
        } else if (id == R.id.btn_text_to_speech) {
            menuListener.onTextToSpeech();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_text_to_speech)).setBackground(true);
            }
        } else if (id == R.id.btn_text_color) {
            menuListener.onTextColor();
        } else if (id == R.id.btn_text_flower) {
            menuListener.onTextFlower();
        } else if (id == R.id.btn_text_template) {
            menuListener.onTextTemplate();
        } else if (id == R.id.btn_text_binding) {
            menuListener.onBinding();
        } else if (id == R.id.btn_text_align) {
            menuListener.onTextAlign();
        } else if (id == R.id.btn_text_rect_adjust) {
            menuListener.onRectAdjust();
        } else if (id == R.id.btn_text_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_text_anim) {
            menuListener.onTextAnim(true);
        } else if (id == R.id.btn_text_level) {
            menuListener.onLevel();
        } else if (id == R.id.btn_text_track) {
            menuListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_text_track)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Hard casts: the host context must implement both VideoHandlerListener and ISelect or
     * ClassCastException is thrown. The menu listener is not taken from the context; setListener
     * supplies it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handlerListener = (VideoHandlerListener) context;
        selectListener = (ISelect) context;
    }

    /**
     * Ignores clicks until setListener has been called. Level 2 cancel resets type, stack and
     * level to 0, 0 and 1 before calling onCancel; the level 3 and 4 cancels step back through
     * showLevel2 or showLevel3 and notify the listener after the state has changed.
     */
    @Override
    public void onClick(View view) {
        if (this.menuListener != null) {
            int id = view.getId();
            if (id == R.id.rb_cancel_2) {
                if (isPad) {
                    clearMenuBackgrounds();
                    cancelButton2.setVisibility(View.GONE);
                } else {
                    this.cancelIcon2.setVisibility(View.GONE);
                }
                this.menuType = 0;
                this.stackDepth = 0;
                this.menuLevel = 1;
                this.menuListener.onCancel();
                return;
            }
            if (id == R.id.rb_cancel_3) {
                this.showLevel2();
                this.menuListener.onBackToLevel2();
                return;
            }
            if (id == R.id.rb_cancel_4) {
                this.showLevel3();
                this.menuListener.onBackToLevel3();
            }
        }
    }

    /**
     * Configuration flags are read before inflating, since isPad picks the layout and isDeluxe is
     * used by the margin setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tag = "EditMenuFragment";
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_menu_edit, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_menu_edit, container, false);
        }
        // The launcher is registered during view creation, before the fragment is started, which
        // registerForActivityResult requires.
        exportLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // -1 is Activity.RESULT_OK. The picked tree receives a copy of the exported
                    // file, then the local file is deleted, a success toast shows and exportPath
                    // is cleared; a missing tree or empty path does nothing.
                    if (result.getResultCode() == -1) {
                        Uri treeUri = result.getData().getData();
                        if (treeUri != null && !TextUtils.isEmpty(exportPath)) {
                            Utils.copyFileToTreeUri(requireContext(), treeUri, exportPath);
                            FileUtils.deleteAll(exportPath);
                            showToast2(getString(R.string.vemultitrack_export_successful));
                            exportPath = null;
                        }
                    }
                }
        );
        // Screen width must be set before any margin is computed by initMenus.
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        initTransitionForBooks();
        bindViews();
        if (!isPad) {
            initMenus();
        } else {
            initPadMenu();
        }
        // Shows the stored type and level, so a recreated view returns to the menu that was open.
        showMenu(menuType, menuLevel);
        if (handlerListener != null) {
            // Registers for playback positions that arrive in onGetPosition; onDestroy
            // unregisters.
            handlerListener.registerPositionListener(this);
        }
        return rootView;
    }

    /**
     * Unregisters the position callback and drops the phone view references and the select
     * listener; the tablet fields are not cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handlerListener != null) {
            handlerListener.unregisterPositionListener(this);
        }
        this.selectListener = null;
        this.cancelIcon2 = null;
        this.cancelIcon3 = null;
        this.cancelIcon4 = null;
        this.morphAddView = null;
        this.morphStatueView = null;
        this.addMenuView = null;
        this.subtleLeftView = null;
        this.subtleRightView = null;
        this.volumeMuteView = null;
        this.mattingView = null;
        this.pipBindingView = null;
        this.textBindingView = null;
        volumeText = null;
    }

    /**
     * Panels become null, so a later showMenu changes only the fields and skips the redraw because
     * editMenu is null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.editMenu = null;
        this.audioMenu = null;
        this.textMenu = null;
        this.captionMenu = null;
        this.pagCaptionMenu = null;
        this.pipMenu = null;
        this.effectMenu = null;
        this.filterMenu = null;
        beautyMenu = null;
        this.backgroundMenu = null;
        this.proportionMenu = null;
        this.watermarkMenu = null;
        this.speedMenu3 = null;
        this.segmentMenu3 = null;
        this.editMenu3 = null;
        this.textMenu3 = null;
        this.captionMenu3 = null;
        this.pagCaptionMenu3 = null;
        this.stickerMenu3 = null;
        this.audioMenu3 = null;
        this.deleteCopyMenu3 = null;
        this.pipMenu3 = null;
        this.filterMenu3 = null;
        this.volumeMenu3 = null;
        this.effectMenu3 = null;
        this.magnifierMenu3 = null;
        this.particleMenu3 = null;
        this.morphMenu3 = null;
    }

    /**
     * Both listeners are dropped, after which onClick, handleMenuClick and notifyMixValue do
     * nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.handlerListener = null;
        this.menuListener = null;
    }

    /**
     * Enables each level button only while the playhead lies inside the selected item's range, per
     * display mode: 5 pip, 3 text and sticker, 6 effect and particle, 7 filter, 12 doodle and
     * graffiti, 16 particle, 20 magnifier.
     */
    @Override
    public void onGetPosition(int position) {
        if (this.handlerListener != null) {
            int displayMode = this.handlerListener.getParamHandler().getDisplayMode();
            if (displayMode == 5) {
                CollageInfo info = menuListener.getCollageInfo();
                if (info != null) {
                    setEnabledIfInRange(findView(R.id.btn_pip_level), info, position);
                }
            } else if (displayMode == 3) {
                Object obj = menuListener.getCurrent();
                if (obj instanceof WordInfoExt) {
                    WordBaseExt wordInfo = (WordInfoExt) obj;
                    setEnabledIfInRange(findView(R.id.btn_text_level), wordInfo, position);
                    // The bubble button is shown only for a text item on track 0.
                    findView(R.id.btn_text_bubble).setVisibility(wordInfo.mTrackId == 0 ? View.VISIBLE : View.GONE);
                } else if (obj instanceof StickerInfo) {
                    setEnabledIfInRange(findView(R.id.btn_sticker_level), (StickerInfo) obj, position);
                }
            } else if (displayMode == 6) {
                Object obj = menuListener.getCurrent();
                if (obj instanceof ExtEffectInfo) {
                    setEnabledIfInRange(findView(R.id.btn_effect_level), (ExtEffectInfo) obj, position);
                } else if (obj instanceof ParticleInfo) {
                    setEnabledIfInRange(findView(R.id.btn_particle_level), (ParticleInfo) obj, position);
                }
            } else if (displayMode == 7) {
                Object obj = menuListener.getCurrent();
                if (obj instanceof ExtEffectInfo) {
                    setEnabledIfInRange(findView(R.id.btn_filter3_level), (ExtEffectInfo) obj, position);
                }
            } else if (displayMode == 12) {
                Object obj = menuListener.getCurrent();
                if (obj instanceof DoodleInfo) {
                    setEnabledIfInRange(findView(R.id.btn_level3), (DoodleInfo) obj, position);
                } else if (obj instanceof GraffitiInfo) {
                    setEnabledIfInRange(findView(R.id.btn_level3), (GraffitiInfo) obj, position);
                }
            } else if (displayMode == 16) {
                Object obj = menuListener.getCurrent();
                if (obj instanceof ParticleInfo) {
                    setEnabledIfInRange(findView(R.id.btn_particle_level), (ParticleInfo) obj, position);
                }
            } else if (displayMode == 20) {
                Object obj = menuListener.getCurrent();
                if (obj instanceof MagnifierEffectInfo) {
                    setEnabledIfInRange(findView(R.id.btn_magnifier_level), (MagnifierEffectInfo) obj, position);
                }
            }
        }
    }

    /**
     * Types opened from the clip or pip panels (51, 53, 62, 67, 68, 70) return to the clip menu
     * when stackDepth holds a saved type, and to type 60, the pip item panel, otherwise; other
     * types keep their value.
     */
    public final void showLevel3() {
        this.menuLevel = 3;
        if (this.isPad) {
            clearMenuBackgrounds();
            cancelButton3.setVisibility(View.VISIBLE);
            cancelButton4.setVisibility(View.GONE);
            this.slideOutVisibleMenu();
        } else {
            cancelIcon3.setVisibility(View.VISIBLE);
            cancelIcon4.setVisibility(View.GONE);
        }
        int type = this.menuType;
        if (type == 51 || type == 53 || type == 62 || type == 68 || type == 67 || type == 70) {
            if (this.stackDepth > 0) {
                this.menuType = 1;
            } else {
                this.menuType = 60;
            }
        }
        updateMenuVisibility();
    }

    /**
     * Tablet reset for the volume panel: re-enables the slider label and button, restores
     * rl_volume's normal background and clears the mute and voice highlights.
     */
    public void clearVolumeBackgrounds() {
        findView(R.id.tv_volume).setEnabled(true);
        findView(R.id.btn_volume_volume).setEnabled(true);
        findView(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn);
        ((HorizontalEditMenuView) findView(R.id.btn_volume_mute)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_volume_voice)).setBackground(false);
    }

    /**
     * Equality uses Utils.isFloatEqual, whose tolerance decides how close a ratio must be to
     * select a button.
     */
    public final boolean isRatioMatch(float ratioValue, float targetRatio) {
        return Utils.isFloatEqual(ratioValue, targetRatio);
    }

    /**
     * Does nothing for types 2 and below. Maps each deeper type to its level-two parent: clip
     * tools to 1, audio item 56 to 2, text items to 3, caption 72 to 14, effect 57 to 5, watermark
     * 58 and 64 to 9, doodle 59 to 10, pip 60 to 4, filter 61 to 6, particle 69 to 12 and pag
     * caption 73 to 3. Type 13 and any unlisted type keep their value.
     */
    public void showLevel2() {
        if (this.menuType <= 2) {
            return;
        }
        this.menuLevel = 2;
        if (this.isPad) {
            clearMenuBackgrounds();
            this.slideOutVisibleMenu();
            cancelButton2.setVisibility(View.VISIBLE);
            cancelButton3.setVisibility(View.GONE);
        } else {
            cancelIcon2.setVisibility(View.VISIBLE);
            cancelIcon3.setVisibility(View.GONE);
        }
        int type = this.menuType;
        if (type == 51 || type == 67 || type == 53 || type == 62 || type == 66 || type == 68) {
            this.menuType = 1;
        } else if (type == 56) {
            this.menuType = 2;
        } else if (type == 54 || type == 55 || type == 65) {
            this.menuType = 3;
        } else if (type == 72) {
            this.menuType = 14;
        } else if (type == 57) {
            this.menuType = 5;
        } else if (type == 13) {
            this.menuType = 13;
        } else if (type == 58) {
            this.menuType = 9;
        } else if (type == 59) {
            this.menuType = 10;
        } else if (type == 60) {
            this.menuType = 4;
        } else if (type == 61) {
            this.menuType = 6;
        } else if (type == 64) {
            this.menuType = 9;
        } else if (type == 69) {
            this.menuType = 12;
        } else if (type == 70) {
            this.menuType = 1;
        } else if (type == 73) {
            this.menuType = 3;
        }
        updateMenuVisibility();
    }

    /**
     * Redraws the current type without changing type or level.
     */
    public void refreshMenu() {
        updateMenuVisibility();
    }

    /**
     * Shows the panel of the given menu type (1: the clip menu) with its buttons refreshed.
     */
    public void refreshMenu(int type) {
        // Stores the type and redraws without changing the level or the cancel controls.
        this.menuType = type;
        updateMenuVisibility();
    }

    public void clearWatermarkBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_watermark)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_mosaic)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_add_watermark)).setBackground(false);
    }

    /**
     * Returns the stored level, which may differ from the visible cancel control that
     * getCurrentLevel reads.
     */
    public int getLevel() {
        return this.menuLevel;
    }

    /**
     * Tablet highlight reset for every button on the audio panels.
     */
    public void clearAudioBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_audio_copy)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_speed)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_noise)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_change)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_delete)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_split)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_planted_point)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_dilute)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sound_changer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_extract_music)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_kadian)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_music_many)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_voice_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sound_effects)).setBackground(false);
    }

    /**
     * Watermark panel: add watermark, mosaic and watermark, each highlighted on tablets after the
     * reset.
     */
    public final boolean handleWatermarkClick(int id) {
        if (isPad) {
            clearWatermarkBackgrounds();
        }
        if (id == R.id.btn_add_watermark) {
            menuListener.onAddWatermark();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_add_watermark)).setBackground(true);
            }
        } else if (id == R.id.btn_mosaic) {
            menuListener.onMosaic();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_mosaic)).setBackground(true);
            }
        } else if (id == R.id.btn_watermark) {
            menuListener.onWatermark();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_watermark)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Until this is called, onClick and handleMenuClick ignore input; onDetach sets it back to
     * null.
     */
    public void setListener(OnEditMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Derives the level from which tablet cancel button is visible, checking 2, then 3, then 4,
     * and returns 0 if none is; these fields are filled only when isPad.
     */
    public int getCurrentLevel() {
        if (cancelButton2.getVisibility() == View.VISIBLE) {
            return 2;
        }
        if (cancelButton3.getVisibility() == View.VISIBLE) {
            return 3;
        }
        if (cancelButton4.getVisibility() == View.VISIBLE) {
            return 4;
        }
        return 0;
    }

    /**
     * Tablet highlight reset for the filter item panel.
     */
    public final void clearFilterBarBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_filter3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_adjust3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_filter_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_adjust_add)).setBackground(false);
    }

    /**
     * Tablet highlight reset for the canvas panel.
     */
    public void clearCanvasBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_canvas_color)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_canvas_style)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_canvas_blurry)).setBackground(false);
    }

    /**
     * Last in the chain with no return value; an id that no handler claims ends here with nothing
     * done.
     */
    public final void handleFilterMenuClick(int id) {
        if (isPad) {
            clearFilterBarBackgrounds();
        }
        if (id == R.id.btn_new_filter_add) {
            menuListener.onNewFilter();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_filter_add)).setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust_add) {
            menuListener.onNewAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_new_adjust_add)).setBackground(true);
            }
        } else if (id == R.id.btn_filter3) {
            menuListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_filter3)).setBackground(true);
            }
        } else if (id == R.id.btn_adjust3) {
            menuListener.onAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_adjust3)).setBackground(true);
            }
        } else if (id == R.id.btn_filter3_level) {
            menuListener.onLevel();
        } else if (id == R.id.btn_filter3_delete) {
            menuListener.onDelete();
        } else if (id == R.id.btn_filter3_copy) {
            menuListener.onCopy();
        } else if (id == R.id.btn_filter3_split) {
            menuListener.onSplit();
        }
    }

    /**
     * Display mode 1 reads the scene's first media and mode 5 menuListener's CollageInfo; any
     * other mode, or mode 5 without a CollageInfo, gives 100.
     */
    public final int getMixFactor() {
        int displayMode = handlerListener.getParamHandler().getDisplayMode();
        if (displayMode == 1) {
            return handlerListener.getCurrentScene().getAllMedia().get(0).getMixFactor();
        }
        if (displayMode == 5) {
            CollageInfo info = menuListener.getCollageInfo();
            if (info != null) {
                return info.getMediaObject().getMixFactor();
            }
        }
        return 100;
    }

    /**
     * Passes slider changes to the listener and is ignored once the listener is gone.
     */
    public void notifyMixValue(float mixFactor) {
        OnEditMenuListener listener = this.menuListener;
        if (listener != null) {
            listener.onMixChanged(mixFactor);
        }
    }

    /**
     * Mirror of seekToNextPip using findPrevMagnifier: outside the neighbour's range it seeks 50
     * inside from the nearer end, then selects the neighbour by id.
     */
    public final void seekToLastPip() {
        Object obj = menuListener.getCurrent();
        if (obj instanceof IPip) {
            IPip prevPip = this.handlerListener.getParamHandler().findPrevMagnifier((IPip) obj);
            if (prevPip != null) {
                int curPos = this.handlerListener.getCurrentPosition();
                int start = prevPip.getStart();
                int end = prevPip.getEnd();
                if (curPos < start) {
                    this.handlerListener.onSeekTo(start + 50, true);
                } else if (curPos > end) {
                    this.handlerListener.onSeekTo(end - 50, true);
                }
                this.selectListener.onSelect(prevPip.getId());
            }
        }
    }

    /**
     * Canvas panel: color, style and blur, each highlighted on tablets after the reset.
     */
    public final boolean handleCanvasClick(int id) {
        if (isPad) {
            clearCanvasBackgrounds();
        }
        if (id == R.id.btn_canvas_color) {
            menuListener.onCanvasColor();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_canvas_color)).setBackground(true);
            }
        } else if (id == R.id.btn_canvas_style) {
            menuListener.onCanvasStyle();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_canvas_style)).setBackground(true);
            }
        } else if (id == R.id.btn_canvas_blurry) {
            menuListener.onCanvasBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_canvas_blurry)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The phone button wins when both fields are set; with neither bound the text is not applied.
     */
    public final void setMattingText(int resId) {
        if (mattingView != null) {
            mattingView.setText(getString(resId));
            return;
        }
        if (mattingHorizontalView != null) {
            mattingHorizontalView.setText(getString(resId));
        }
    }

    /**
     * Offers the id to each handler in a fixed order, and && stops at the first one returning
     * true. Because tablet handlers clear their highlights before comparing ids, every handler
     * passed over also clears its own panel's highlights. lastSelectedId is updated on both
     * layouts, but onMenuChanged fires only on tablets when the id changed.
     */
    public void handleMenuClick(int id) {
        OnEditMenuListener listener = this.menuListener;
        if (listener != null) {
            if (isPad && this.lastSelectedId != id) {
                listener.onMenuChanged();
            }
            this.lastSelectedId = id;
            if (!handleVolumeClick(id)
                    && !handleMainMenuClick(id)
                    && !handleAudioClick(id)
                    && !handleTextClick(id)
                    && !handleCaptionGeneralClick(id)
                    && !handlePipClick(id)
                    && !handleWatermarkClick(id)
                    && !handleEffectClick(id)
                    && !handleMagnifierClick(id)
                    && !handleEditBarClick(id)
                    && !handleGraffitiClick(id)
                    && !handleFilterClick(id)
                    && !handleBeautyClick(id)
                    && !handleRatioClick(id)
                    && !handleCanvasClick(id)
                    && !handleSpeedClick(id)
                    && !handleMattingClick(id)
                    && !handleEditClick(id)
                    && !handleTextMenuClick(id)
                    && !handleStickerClick(id)
                    && !handleCaptionEditClick(id)
                    && !handlePagCaptionClick(id)
                    && !handlePipMenuClick(id)
                    && !handleParticleClick(id)
                    && !handleMorphClick(id)) {
                handleFilterMenuClick(id);
            }
        }
    }

    /**
     * Returns the saved menu type, or 0 when nothing is stacked.
     */
    public int getStackDepth() {
        return stackDepth;
    }

    /**
     * Tablet highlight reset for the senses and beauty buttons.
     */
    public void clearBeautyBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_senses)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_beauty)).setBackground(false);
    }

    /** Flags set by the edit screen for the caption and audio item menus. */
    public boolean extractWord;
    /**
     * Each setter below stores its flag and redraws the current panel through
     * updateMenuVisibility.
     */
    public boolean timelineTips;
    /**
     * Updated by setMainBarVisible; a later updateMenuVisibility sets editMenu's visibility again
     * from menuType.
     */
    public boolean mainBarVisible = true;

    /**
     * Drops a stacked menu, so the fragment goes back to the menu that was open before the main
     * edit menu was stacked on it.
     */
    public void closeSubMenu() {
        // Restores the saved menu through popMenuLevel only when something is stacked, and drops
        // the returned code.
        if (stackDepth > 0) {
            popMenuLevel();
        }
    }

    /**
     * True while a menu above the first level is open.
     */
    public boolean isMenuActive() {
        // Example: type 3 at level 2 is active; type 0 at any level, or any type at level 1, is
        // not.
        return menuType != 0 && menuLevel > 1;
    }

    /**
     * The display mode that the open menu type belongs to; the reverse of mapMenuType. Returns 0
     * when no item menu is open.
     */
    public int getSelectedTab() {
        // Inverts mapMenuType for one representative mode per type: type 3 gives 3 and type 14
        // gives 21, never 30, 3001, 3002 or 3003. Any type not listed here, including all item
        // panel types, gives 0.
        switch (menuType) {
            case 5: return 6;
            case 10: return 12;
            case 12: return 16;
            case 13: return 20;
            case 9: return 9;
            case 3: return 3;
            case 14: return 21;
            case 15: return 22;
            case 11: return 31;
            case 4: return 5;
            case 2: return 4;
            case 6: return 7;
            default: return 0;
        }
    }

    /**
     * Like getSelectedTab, but gives the main track mode 1 when no item menu is open.
     */
    public int getSelectedMode() {
        // Example: menuType 1 gives tab 0 and so mode 1; menuType 4 gives mode 5.
        int mode = getSelectedTab();
        return mode > 0 ? mode : 1;
    }

    /**
     * Stores the flag and redraws the current panel.
     */
    public void setExtractWord(boolean extractWord) {
        this.extractWord = extractWord;
        updateMenuVisibility();
    }

    /**
     * Stores the flag and redraws the current panel.
     */
    public void setTimelineTips(boolean timelineTips) {
        this.timelineTips = timelineTips;
        updateMenuVisibility();
    }

    /**
     * Shows or hides the edit menu's own bar; hidden while a scene of the main track is edited
     * through its item menu.
     */
    public void setMainBarVisible(boolean visible) {
        // The flag is kept even before views exist or after onDestroyView, when editMenu is null
        // and only the field changes.
        mainBarVisible = visible;
        if (editMenu != null) {
            editMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the main edit menu at level 2.
     */
    public void showMainMenu() {
        // Level 2 puts the second cancel control on screen through showMenu.
        showMenu(1, 2);
    }
}
