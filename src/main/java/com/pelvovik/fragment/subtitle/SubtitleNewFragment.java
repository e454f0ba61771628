/*
 * Subtitle editing panel that inflates a text menu from a ViewStub and switches between bubble,
 * animation, position and mask sub-panels, each built on first use and reused until onDestroy.
 * Menu button clicks hand the button id to the inherited selectMenu, and showOtherMenu maps such
 * an id to checking the button, showing its sub-panel and scrolling the menu to it. Sub-panel
 * callbacks change the shared currentWord and call refreshCaption, while syncSubFragments pushes
 * currentWord back into whichever sub-panels already exist. getMenuView reads textMenuView, so
 * initLayout must have inflated the stub before initSubView looks up the buttons.
 */
package com.pelvovik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.bean.BubbleBean;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationObject;

import java.util.List;

public class SubtitleNewFragment extends TextBaseFragment implements ChangePaintListener {

    /**
     * These indices are MenuType enum ordinals, so reordering the enum constants changes them.
     */
    public static final int bubbleMenuIndex = MenuType.BUBBLE.ordinal();
    public static final int positionMenuIndex = MenuType.POSITION.ordinal();
    private static final int animMenuIndex = MenuType.ANIM.ordinal();

    /**
     * Holds the view inflated from textMenuStub; it is kept so a later initLayout can show it
     * again instead of inflating twice.
     */
    private View textMenuView;
    private ViewStub textMenuStub;

    private RadioButton animMenuButton;
    private RadioButton positionMenuButton;
    private RadioButton maskMenuButton;

    /**
     * Sub-panels stay null until their menu is first opened, and onDestroy sets them back to null.
     */
    private SubtitleBubbleFragment bubbleFragment;
    private SubtitlePositionFragment positionFragment;
    private SubtitleAnimFragment animFragment;
    private SubtitleMaskFragment maskFragment;

    /**
     * Handed to the animation panel each time it is shown, so a callback set later takes effect on
     * the next showing.
     */
    private PaintCallback paintCallback;

    /**
     * The flag is stored in the arguments Bundle under "mode_cover", which Android keeps when the
     * fragment is recreated.
     */
    public static SubtitleNewFragment newInstance(boolean mode_cover) {
        SubtitleNewFragment f = new SubtitleNewFragment();
        Bundle args = new Bundle();
        args.putBoolean("mode_cover", mode_cover);
        f.setArguments(args);
        return f;
    }

    @Override
    public View getMenuView(int id) {
        // Searches only inside the inflated text menu and throws if initLayout has not set
        // textMenuView yet.
        return textMenuView.findViewById(id);
    }

    @Override
    public int getEditMode() {
        return 3002;
    }

    /**
     * Unlike the other panels, the listener, paint callback and word data are set again on every
     * showing, even when the fragment is reused.
     */
    private void showAnimMenu() {
        menuType = MenuType.ANIM;
        if (animFragment == null) {
            animFragment = SubtitleAnimFragment.newInstance(resTypeUrl, subUrl);
        }
        animFragment.setListener(new SubtitleAnimFragment.AnimListener() {
            @Override
            public void onAnimChanged(int change, AnimInfo inAnim, AnimInfo outAnim, AnimInfo groupAnim) {
                if (currentWord == null) {
                    return;
                }
                edited = true;

                currentWord.setAnim(currentWord.getCaption().getIndex(), inAnim, outAnim, groupAnim, true);
                refreshCaption();

                // Preview the part of the caption that the changed animation affects
                int time = videoHandler.getCurrentPosition();
                int end;
                if (change == 1) {
                    // Example: previewStart 1000 and floatToMillis giving 800 give end 1750, so
                    // playRange(1000, 1000, 1650) runs; with no entry animation end is 950 and the
                    // check below skips playback.
                    time = currentWord.getPreviewStart();
                    if (inAnim == null) {
                        end = time - 50;
                    } else {
                        end = time + Utils.floatToMillis(inAnim.getAnimDuration()) - 50;
                    }
                } else if (change == 2) {
                    // Example: previewEnd 5000 and an exit of 600 ms give end 4950 and time 4350,
                    // so playback covers 4350 to 4850.
                    end = currentWord.getPreviewEnd() - 50;
                    if (outAnim == null) {
                        time = currentWord.getPreviewStart() + 50;
                    } else {
                        time = end - Utils.floatToMillis(outAnim.getAnimDuration());
                    }
                } else if (change == 3) {
                    time = currentWord.getPreviewStart();
                    end = currentWord.getPreviewEnd() - 50;
                } else {
                    end = time;
                }
                // 100 ms are trimmed off the end, and playback happens only if something remains
                // after that.
                if (end - 100 > time) {
                    videoHandler.playRange(time, time, end - 100);
                }
            }

            @Override
            public void onColorChanged(int color) {
                if (currentWord == null) {
                    return;
                }
                currentWord.setKokColor(color);
                refreshCaption();
                // Pushes the changed word back so every existing sub-panel shows the new colour.
                syncSubFragments();
            }

            @Override
            public void onVideoPause() {
                videoHandler.onVideoPause();
            }
        });
        animFragment.setPaintCallback(paintCallback);
        animFragment.setWordData(currentWord);

        showFragment(animFragment);
    }

    /**
     * currentWord is read without a null check here, so a word must be selected before this menu
     * opens.
     */
    private void showBubbleMenu() {
        menuType = MenuType.BUBBLE;
        if (bubbleFragment == null) {
            bubbleFragment = SubtitleBubbleFragment.newInstance(resTypeUrl, subUrl, minSubVersion);
            // The listener is attached only when the fragment is created, since it holds no
            // per-showing state.
            bubbleFragment.setBubbleListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public boolean applyStyle(String category, StyleInfo info) {
                    return SubtitleNewFragment.this.applyStyle(category, info);
                }

                @Override
                public void onFailed() {
                    // The loading view is hidden whether the load fails or succeeds.
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
        // postValue delivers the category and resource id to observers later on the main thread;
        // if several values are posted before then, only the newest is delivered.
        viewModel.getSnapshotLiveData().postValue(new BubbleBean(currentWord.getBubbleCategory(), currentWord.getBubbleResourceId()));
        bubbleFragment.setSelection(currentWord.getBubbleCategory(), currentWord.getBubbleResourceId());
        showFragment(bubbleFragment);
    }

    /**
     * Like the bubble menu, this needs a selected word, because restoreState reads the caption's
     * current mask colour and alpha.
     */
    private void showMaskMenu() {
        menuType = MenuType.MASK;
        if (maskFragment == null) {
            maskFragment = SubtitleMaskFragment.newInstance();
            maskFragment.setListener(new SubtitleMaskFragment.OnMaskListener() {
                @Override
                public void onColorSelected(int color) {
                    // Changes arriving while no word is selected are ignored.
                    if (currentWord != null) {
                        currentWord.getCaption().setMaskColor(color);
                        refreshCaption();
                    }
                }

                @Override
                public void onAlphaChanged(float value) {
                    if (currentWord != null) {
                        currentWord.getCaption().setMaskAlpha(value);
                        refreshCaption();
                    }
                }
            });
        }
        maskFragment.restoreState(currentWord.getCaption().getMaskColor(), currentWord.getCaption().getMaskAlpha());
        showFragment(maskFragment);
    }

    /**
     * Both callbacks share one order: mark edited, move the word, re-sync keyframes when the
     * caption has any, redraw, then give dragHandler the current playback position.
     */
    private void showPositionMenu() {
        menuType = MenuType.POSITION;
        if (positionFragment == null) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setPositionListener(new SubtitlePositionFragment.PositionListener() {
                @Override
                public void onPresetSelected(int preset) {
                    edited = true;
                    RectF rectF = currentWord.getShowRectF();
                    // The panel turns the preset id into a rectangle that keeps the word's size,
                    // e.g. width 0.4 at bottom-centre gives left 0.3 and right 0.7.
                    currentWord.refreshShow(positionFragment.computePresetRect(rectF, preset));
                    List<AnimationObject> keyFrameAnimateList = currentWord.getCaption().getKeyFrameAnimateList();
                    if (keyFrameAnimateList != null && !keyFrameAnimateList.isEmpty()) {
                        if (keyframeHandler != null) {
                            keyframeHandler.refreshWordKeyFrame(currentWord, true);
                        }
                    }

                    refreshCaption();
                    dragHandler.onGetPosition(videoHandler.getCurrentPosition());
                }

                @Override
                public void onMove(float x, float y) {
                    edited = true;
                    RectF rectF = currentWord.getShowRectF();
                    // x and y come from the position panel as 0.01 steps in normalised frame
                    // units.
                    rectF.offset(x, y);
                    currentWord.refreshShow(rectF);
                    List<AnimationObject> keyFrameAnimateList = currentWord.getCaption().getKeyFrameAnimateList();
                    if (keyFrameAnimateList != null && !keyFrameAnimateList.isEmpty()) {
                        if (keyframeHandler != null) {
                            keyframeHandler.refreshWordKeyFrame(currentWord, true);
                        }
                    }
                    refreshCaption();
                    dragHandler.onGetPosition(videoHandler.getCurrentPosition());
                }
            });
        }
        showFragment(positionFragment);
    }

    @Override
    public void applyTextColor(boolean backgroundColor, int color) {

    }

    @Override
    public void applyPickerColor(int color) {

    }

    @Override
    public void initSubView() {
        // The bubble button is stored in the inherited placeholderView field and made visible,
        // while the other buttons use this class's fields.
        placeholderView = (RadioButton) getMenuView(R.id.menu_bubble);
        placeholderView.setVisibility(View.VISIBLE);
        animMenuButton = (RadioButton) getMenuView(R.id.menu_anim);
        positionMenuButton = (RadioButton) getMenuView(R.id.menu_position);
        maskMenuButton = (RadioButton) getMenuView(R.id.menu_mask);

        placeholderView.setOnClickListener(view -> selectMenu(R.id.menu_bubble));
        animMenuButton.setOnClickListener(view -> selectMenu(R.id.menu_anim));
        positionMenuButton.setOnClickListener(view -> selectMenu(R.id.menu_position));
        maskMenuButton.setOnClickListener(view -> selectMenu(R.id.menu_mask));

        // Complete mode hides the animation menu.
        if (completeMode) {
            animMenuButton.setVisibility(View.GONE);
        } else {
            animMenuButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initLayout() {

        // Once the stub is inflated it leaves the view tree and findView no longer returns it, so
        // later calls fall through to showing the view that was already inflated.
        textMenuStub = (ViewStub) findView(R.id.vsTextMenu);
        if (textMenuView == null || textMenuStub != null) {
            textMenuView = textMenuStub.inflate();
        } else {
            textMenuView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean shouldInterceptColor(int id) {
        return false;
    }

    /**
     * Every branch except position clears text focus first, and an unknown id does nothing.
     */
    @Override
    public void showOtherMenu(int index) {
        if (index == R.id.menu_bubble) {
            clearTextFocus();
            placeholderView.setChecked(true);
            showBubbleMenu();
            scrollToMenu(placeholderView);
        } else if (index == R.id.menu_anim) {
            clearTextFocus();
            animMenuButton.setChecked(true);
            showAnimMenu();
            scrollToMenu(animMenuButton);
        } else if (index == R.id.menu_position) {
            positionMenuButton.setChecked(true);
            showPositionMenu();
            scrollToMenu(positionMenuButton);
        } else if (index == R.id.menu_mask) {
            clearTextFocus();
            maskMenuButton.setChecked(true);
            showMaskMenu();
            scrollToMenu(maskMenuButton);
        }
    }

    @Override
    public void refreshPreview() {

    }

    @Override
    public void syncSubFragments() {
        // Only sub-panels that already exist are updated; with no word, the bubble selection is
        // cleared with empty strings and the animation panel gets null.
        if (currentWord == null) {
            if (bubbleFragment != null) {
                bubbleFragment.setSelection("", "");
            }
            if (animFragment != null) {
                animFragment.setWordData(null);
            }
        } else {
            if (styleFragment != null) {
                styleFragment.setWordInfo(currentWord);
            }
            if (bubbleFragment != null) {
                bubbleFragment.setSelection(currentWord.getBubbleCategory(), currentWord.getBubbleResourceId());
            }
            if (animFragment != null) {
                animFragment.setWordData(currentWord);
            }
        }
    }

    @Override
    public WordBaseExt createWord() {
        return new WordInfoExt();
    }

    @Override
    public WordBaseExt createWordFromTemplate() {
        // pendingWord must be a WordInfoExt, otherwise the cast throws ClassCastException.
        return ((WordInfoExt) pendingWord).copy();
    }

    @Override
    public WordBaseExt getSelectedWord() {
        // currentWord must be a non-null WordInfoExt, and the caller gets the result of copy().
        return ((WordInfoExt) currentWord).copy();
    }

    @Override
    public void updateView(boolean hasWord) {
        // When hasWord is false the sub-panels keep their previous state.
        if (hasWord) {
            syncSubFragments();
        }
    }

    public void setPaintCallback(PaintCallback paintCallback) {
        this.paintCallback = paintCallback;
    }

    @Override
    public void onPaintChanged(AnimPaint animPaint) {
        // Paint changes are dropped until the animation panel has been created.
        if (animFragment != null) {
            animFragment.onPaintChanged(animPaint);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buttons are used only after super.onCreateView returns, so they must have been
        // assigned by then; cover mode hides animation and book mode hides mask.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (isCoverMode) {
            animMenuButton.setVisibility(View.GONE);
        }
        if (isBookMode) {
            maskMenuButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Dropping these references means the next time a menu is opened after recreation, it
        // builds a new sub-panel.
        super.onDestroy();
        bubbleFragment = null;
        positionFragment = null;
        animFragment = null;
        maskFragment = null;
        paintCallback = null;
    }

    @Override
    public void setStyleListener(Boolean show) {
        super.setStyleListener(show);
        if (animMenuButton != null) {
            // Posting queues the hide behind work already waiting on the view's message queue, and
            // the button is hidden whatever show is.
            animMenuButton.post(() -> animMenuButton.setVisibility(View.GONE));
        }
    }

}
