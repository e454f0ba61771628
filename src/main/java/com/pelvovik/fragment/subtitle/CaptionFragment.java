/*
 * Drives a caption-editing panel built on TextBaseFragment. It inflates a menu with effect and
 * layout tabs and shows a CaptionEffectFragment or TextLayoutFragment child when a tab is chosen.
 * It passes color, animation and apply-all choices between those children and the state it
 * inherits from the base (currentWord, applyAllHandler, dragHandler, videoHandler). An animation
 * edit goes through setAnimInfo, which stores it on the current word and then refreshes the
 * caption and the preview; when apply-all is on and the location panel is visible, the style is
 * also copied to every caption. The layout tab is hidden when the captions carry a translation
 * source, and label mode hides both tabs and the text template tab.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioButton;

import com.pelvovik.R;
import com.pelvovik.fragment.caption.effect.TextLayoutFragment;
import com.pelvovik.fragment.subtitle.effect.AnimEffectCallback;
import com.pelvovik.fragment.subtitle.effect.callback.Callback;
import com.pelvovik.handler.WordListUnifiedHelper2;
import com.pelvovik.handler.caption.CaptionTextHelper;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

/***
 * 字幕
 */
@Deprecated // 废弃
public class CaptionFragment extends TextBaseFragment
        implements
        ChangePaintListener, AnimEffectCallback, Callback {

    /**
     * Menu ids are the ordinals of MenuType constants, so reordering that enum changes these
     * values.
     */
    public static final int EFFECT_MENU_ID = MenuType.Effect.ordinal();
    // 排列方式
    public static final int LAYOUT_MENU_ID = MenuType.LAYOUT.ordinal();
    public RadioButton effectButton;
    public RadioButton layoutButton;
    /**
     * Inflated from menuStub on first use; getMenuView and initLayout look up tab views inside it.
     */
    public View menuView;
    public ViewStub menuStub;

    /**
     * Created on the first opening of the effect tab and reused afterwards; onDestroy clears it.
     */
    public CaptionEffectFragment effectFragment;
    public TextLayoutFragment layoutFragment;
    /**
     * Word list that refreshPreview applies the current word's style to when hideLocation is set.
     */
    public List wordList;


    /**
     * Stores isHandWriting under the "mode_cover" argument key.
     */
    public static CaptionFragment newCoverInstance(boolean isHandWriting) {

        CaptionFragment fragment = new CaptionFragment();

        Bundle args = new Bundle();
        args.putBoolean("mode_cover", isHandWriting);

        fragment.setArguments(args);
        return fragment;
    }

    public void setPaintCallback(PaintCallback paintCallback) {

    }


    /**
     * The layout child gets back presses first; any nonzero result from it makes this return 1 and
     * skips the base handling.
     */
    @Override
    public int onBackPressed() {
        if (layoutFragment != null && layoutFragment.onBackPressed() != 0) {
            return 1;
        }
        return super.onBackPressed();
    }

    @Override
    public void initLayout() {

        menuStub = (ViewStub) findView(R.id.vsCaptionMenu);
        // Once inflated, a ViewStub removes itself from its parent, so a non-null stub here means
        // the menu has not been inflated into this view yet; otherwise the earlier menu is made
        // visible again.
        if (menuView == null || menuStub != null) {
            menuView = menuStub.inflate();
        } else {
            menuView.setVisibility(View.VISIBLE);
        }

        View sureView = menuView.findViewById(R.id.ivCaptionSure);
        // The confirm icon appears only when hideLocation is set, and tapping it acts like back.
        sureView.setVisibility(hideLocation ? View.VISIBLE : View.GONE);
        sureView.setOnClickListener(v -> {
            onBackPressed();
        });
        // Label mode hides the layout, effect and text template tabs; otherwise only the layout
        // tab's visibility is recomputed from the captions.
        if (labelMode) {
            menuView.findViewById(R.id.menu_layout).setVisibility(View.GONE);
            menuView.findViewById(R.id.menu_effect).setVisibility(View.GONE);
            menuView.findViewById(R.id.menu_text_template).setVisibility(View.GONE);
        } else {
            updateLayoutMenuVisibility();
        }
    }

    @Override
    public boolean shouldInterceptColor(int id) {
        // Only in text color mode does the color id go to the effect child's KTV repeat handler,
        // and returning true marks the color as handled here. This branch needs effectFragment,
        // which only showEffectMenu creates.
        if (textColorMode) {
            effectFragment.onKtvRepeatChanged(id);
            return true;
        }
        return false;
    }


    @Override
    public void initSubView() {
        effectButton = (RadioButton) getMenuView(R.id.menu_effect);
        effectButton.setOnClickListener(v -> selectMenu(R.id.menu_effect));
        layoutButton = (RadioButton) getMenuView(R.id.menu_layout);
        layoutButton.setOnClickListener(v -> selectMenu(R.id.menu_layout));
    }


    /**
     * Each opening rebinds the apply-all switch, so a tap sends the switch's checked state to the
     * effect child 50 ms later.
     */
    private void showEffectMenu() {
        menuType = MenuType.Effect;
        if (effectFragment == null)
            effectFragment = CaptionEffectFragment.newInstance();
        effectFragment.setAnimCallback(this);
        showFragment(effectFragment);
        if (applyAllHandler != null)
            applyAllHandler.dragSwitch.setOnClickListener(v -> {
                v.postDelayed(() -> effectFragment.applyFlagChange(applyAllHandler.dragSwitch.isChecked()), 50);
            });
    }

    /**
     * 根据更新入口控制布局排列入口
     */
    public final void updateLayoutMenuVisibility() {
        // Returns before initLayout has inflated the menu. The captions are copied into a list
        // typed as WordBaseExt so the helper can check them for a translation source.
        if (menuView == null) return;
        boolean isFy = CaptionTextHelper.hasTranslateSource(new ArrayList<WordBaseExt>(videoHandler.getParamHandler().getCaptions()));
        // 翻译模式隐藏排列入口
        int layoutVisibility = isFy ? View.GONE : View.VISIBLE;
        menuView.findViewById(R.id.menu_layout).setVisibility(layoutVisibility);
    }

    /**
     * 显示图层排列
     */
    public final void showLayoutMenu() {
        // The drag handler and this callback are set on every opening because the child may be
        // reused from an earlier one.
        menuType = MenuType.LAYOUT;
        if (layoutFragment == null)
            layoutFragment = TextLayoutFragment.newInstance();
        layoutFragment.setDragHandler(dragHandler);
        layoutFragment.setCallback(this);
        showFragment(layoutFragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the effect child's KTV config is dismissed and the layout child is told it
        // is hidden. When shown again, the layout tab is rechecked because the captions may have
        // changed meanwhile.
        if (hidden) {
            if (effectFragment != null) {
                effectFragment.dismissKtvConfig();
            }
            if (layoutFragment != null) layoutFragment.onHide();
        } else {
            updateLayoutMenuVisibility();
        }
    }

    @Override
    public int getLayoutIndex() {
        return R.id.ll_fragment_caption;
    }

    @Override
    public void syncSubFragments() {

    }

    @Override
    public WordBaseExt getSelectedWord() {
        // Returns a copy, while getWordBase returns the live word. The cast requires currentWord
        // to be a WordCaptionInfoExt, as does createWordFromTemplate for pendingWord.
        return ((WordCaptionInfoExt) currentWord).copy();
    }

    @Override
    public WordBaseExt getWordBase() {
        return currentWord;
    }

    @Override
    public WordBaseExt createWordFromTemplate() {
        return ((WordCaptionInfoExt) pendingWord).copy();
    }

    @Override
    public CaptionItem getCaptionItem2() {
        return currentWord.getCaptionItem();
    }

    @Override
    public WordBaseExt createWord() {
        return new WordCaptionInfoExt();
    }

    @Override
    public int getEditMode() {
        return 3003;
    }


    @Override
    public void updateView(boolean isAppend) {
        // With apply-all on and the location panel visible, the current word's style is first
        // copied onto every caption asynchronously and the preview is shown when that finishes. In
        // the other cases the preview is shown at once. A false isAppend shows nothing on any
        // path.
        if (applyAllHandler != null && applyAllHandler.isApplyAllChecked()) {
            if (!hideLocation) {
                WordListUnifiedHelper2.batchApplyAsync(getContext(), videoHandler, currentWord,
                        new ArrayList<WordBaseExt>(videoHandler.getParamHandler().getCaptions()), null, true, () -> {
                            if (isAppend) {
                                showPreview();
                            }

                        });
            } else {
                if (isAppend) {
                    showPreview();
                }
            }
        } else {
            if (isAppend) {
                showPreview();
            }
        }
    }

    @Override
    public void refreshPreview() {
        // Acts only when hideLocation is set. Label mode applies text styles to wordList directly;
        // otherwise a batch apply runs with the host activity as its loading indicator, so that
        // activity must implement ILoading.
        if (hideLocation) {
            if (labelMode) {
                WordListUnifiedHelper2.applyTextStyles(getContext(), videoHandler, currentWord, wordList);
            } else {
                WordListUnifiedHelper2.batchApplyAsync(getContext(), videoHandler, currentWord, wordList,
                        (ILoading) requireActivity(), true, null);
            }
        }
    }

    @Override
    public boolean isAnimEnabled() {
        // Animation is enabled only while the apply-all switch exists and is checked.
        return applyAllHandler != null && applyAllHandler.dragSwitch.isChecked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        effectFragment = null;
    }

    @Override
    public void onPaintChanged(AnimPaint paint) {
    }


    @Override
    public View getMenuView(int id) {
        return menuView.findViewById(id);
    }

    @Override
    public void applyColorWithAlpha(int color, float alpha) {
        applyNumericStyle(color, alpha);
    }

    @Override
    public void applyAnimFlags(boolean enabled, boolean checked, int textResId) {
        // The apply-all flag is always written, but the switch's checked state and label change
        // only when enabled is true; the handler then updates its visibility either way.
        applyAllHandler.applyAllChecked = enabled;
        if (enabled) {
            applyAllHandler.dragSwitch.setChecked(checked);
            applyAllHandler.dragSwitch.setText(textResId);
        }
        applyAllHandler.updateVisibility();
    }

    @Override
    public void applyTextColor(boolean adjust, int color) {
        // Ignored unless text color mode was entered through setColorChoice.
        if (textColorMode)
            effectFragment.onKtvScaleChanged(adjust, color);
    }

    @Override
    public void setAnimInfo(int type, AnimInfo animInfo) {
        // Nothing happens without a current word. The drag view's visibility is delayed by the
        // word's duration, for example start 1000 and end 3500 give 2500. The animation is then
        // stored at the caption's index, and the caption, preview and view are refreshed, with
        // updateView(true) showing the preview.
        if (currentWord == null) return;
        showPrompt();
        edited = true;
        dragHandler.dragView.delayVisible(currentWord.getEnd() - currentWord.getStart());
        WordCaptionInfoExt wordCaptionInfoExt = (WordCaptionInfoExt) currentWord;
        wordCaptionInfoExt.setAnim(currentWord.getCaption().getIndex(), type, animInfo);
        refreshCaption();
        refreshPreview();
        updateView(true);
    }

    @Override
    public void showOtherMenu(int id) {
        // Both tabs clear text focus, check their button, show their child and scroll the menu to
        // the button; the layout tab also tells the apply-all handler that its items changed.
        if (id == R.id.menu_effect) {
            clearTextFocus();
            effectButton.setChecked(true);
            showEffectMenu();
            scrollToMenu(effectButton);
        } else if (id == R.id.menu_layout) {
            clearTextFocus();
            layoutButton.setChecked(true);
            showLayoutMenu();
            scrollToMenu(layoutButton);
            applyAllHandler.onItemsChanged();
        }
    }

    @Override
    public void onColorPanelOpen() {
        showColorPicker();
    }

    @Override
    public void onPanelHidden() {
        colorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void setColorChoice(int type) {
        // Entering text color mode makes shouldInterceptColor and applyTextColor route to the
        // effect child from now on.
        textColorMode = true;
        colorPickerView.setVisibility(View.GONE);
        showColorFragment(type);
    }

    @Override
    public void applyPickerColor(int color) {
        // Needs the effect tab to have been opened so that effectFragment exists.
        effectFragment.onKtvEnlargeChanged(color);
    }

    @Override
    public void setTextColor2(int color) {
        onColorPreview(color);
    }
}
