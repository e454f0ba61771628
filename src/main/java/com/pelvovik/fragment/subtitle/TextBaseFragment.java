/*
 * Edits one text item on a video timeline: an EditText feeds typed text into the current word's
 * caption, and child panels for style, flower, font and text template, swapped in one child
 * container, change its look through LabelStyleHandler and the drag handler. A word arrives
 * through setWord, or initWord builds a new one, places it on the timeline and adds it to the
 * track. setupContent and onHiddenChanged always call syncStyleFragment before initWord so the
 * panels reflect the word first, and initWord binds the text watcher and keyboard listener in a
 * later post. Keyboard show, hide and resize events come through OnSubGlobalLayoutListener and a
 * delayed message on the shared handler, and they move the input and menu layout. onBackPressed
 * closes overlays one press at a time and otherwise keeps or discards the word, notifies the host
 * and clears currentWord.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.bean.BubbleBean;
import com.pelvovik.fragment.subtitle.helper.callback.SubApplyCallback;
import com.pelvovik.fragment.subtitle.helper.callback.TextChangeCallback;
import com.pelvovik.fragment.subtitle.style.StyleHandler;
import com.pelvovik.fragment.subtitle.template.SubtitleTextTemplateFragment;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.handler.WordListUnifiedHelper2;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.Keyboard.KeyboardListener;
import com.pelvovik.listener.Keyboard.OnSubGlobalLayoutListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.caption.CaptionItemStyle;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.dialog.SubSelectTextDialog;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.KeyboardUtils;
import com.pelvovik.utils.MenuCapHelper;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EditCaptionHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.BaseCaptionTextStyle;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;
import com.alvaza.models.caption.GlowConfig;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕编辑
 */
public abstract class TextBaseFragment extends BaseFragment implements SubtitleTextTemplateFragment.Callback, SubtitleBubbleFragment.BubbleCallback, LabelStyleHandler.Callback {
    /**
     * Used by onBackPressed in place of the caption callback or videoHandler.onSure, but only when
     * batchMode is true and a listener was registered with setBatchEdit; both are cleared after
     * every finished session.
     */
    public interface OnBatchEdit {
        void onBatchComplete();
    }

    /**
     * These indexes are MenuType ordinals, so they follow the declaration order of MenuType and
     * change if that enum is reordered.
     */
    public static final int styleMenuIndex = MenuType.STYLE.ordinal();
    public static final int flowerMenuIndex = MenuType.FLOWER.ordinal();
    public static final int textTemplateMenuIndex = MenuType.TEXT_TEMPLATE.ordinal();
    /**
     * The word under edit, or null between sessions. onBackPressed, onSure, resetWord and onDetach
     * set it to null, and initWord creates a word whenever it finds null.
     */
    public WordBaseExt currentWord;
    /**
     * Style source for the next newly created word. onBackPressed fills it from getSelectedWord;
     * initWord copies its caption style into a fresh word and clears it, and every discard path
     * clears it as well.
     */
    public WordBaseExt pendingWord;
    public String lastText;
    /**
     * Read from the SDK UI configuration in onCreateView. It picks the pad layout and changes how
     * words are added, written back and discarded in initWord, setWord, onBackPressed and onSure.
     */
    public boolean isPad = false;
    public boolean batchMode;
    public EditText subtitleEditText;
    public RelativeLayout subtitleLayout;
    public LinearLayout fragmentLayout;
    public View locationView;
    /**
     * Baseline Y from the first layout listener. Later listeners get this stored value through
     * setOriginalY instead of measuring their own, so the baseline stays fixed while listeners are
     * rebuilt.
     */
    public int keyboardHeight;
    /**
     * Target Y recorded when the keyboard first appears; updateCapLayout passes it to
     * MenuCapHelper together with keyboardHeight.
     */
    public int keyboardHeightCache;
    /**
     * Extra bottom space worked out in the delayed layout message; onBackPressed sets it back to
     * zero on non-pad layouts.
     */
    public int keyboardMargin;
    public OnSubGlobalLayoutListener layoutListener;
    public ViewGroup parentContainer;
    public EditKeyframeHandler keyframeHandler;
    /**
     * Keyboard visibility as last reported by the layout listener. onShow and onHide act only when
     * this value actually changes, so repeated callbacks do not redo the layout work.
     */
    public boolean inputShowing;
    public ImageView saveButton;
    public VideoHandlerListener videoHandler;
    public SubtitleStyleFragment styleFragment;
    public SubtitleFlowerFragment flowerFragment;
    public SubtitleTextTemplateFragment textTemplateFragment;
    public SubtitleColorFragment colorFragment;
    public SubtitleFontFragment fontFragment;
    public OnBatchEdit batchEdit;
    public TextChangeCallback textChangeCallback;
    public TextColorpickerView colorPickerView;
    public CustomLoadingView loadingView;
    public boolean isBookMode;
    public ImageView selectTextView;
    /**
     * Last panel opened. restoreCurrentMenu reopens it after the keyboard hides or the fragment is
     * shown again, and without a word everything except TEXT_TEMPLATE falls back to STYLE.
     */
    public MenuType menuType = MenuType.STYLE;
    public boolean isCoverMode;
    public RadioButton templateRadio;
    public RadioButton styleRadio;
    public RadioButton flowerRadio;
    public RadioButton fontRadio;
    public RadioButton placeholderView;
    public LabelStyleHandler labelStyleHandler;
    public ConstraintLayout constraintLayout;
    public HorizontalScrollView menuScrollView;
    public String resTypeUrl;
    public String subUrl;
    public int minSubVersion;
    /**
     * When true, results from the color fragment and from the picker's lift go to applyTextColor
     * and applyPickerColor instead of the style panel. The swatch callback sets it back to false.
     */
    public boolean textColorMode;
    public boolean labelMode;
    public View rootView;
    public ImageView switchCaptionView;
    /**
     * 为false时 不响应文字改变
     */
    public boolean textListening = true;
    public EditDragHandler dragHandler;
    public SubtitleTextFragmentViewModel viewModel;
    public boolean hideLocation;
    /**
     * 当前编辑的文字
     */
    public boolean hasWord;
    public BaseFragment currentFragment;
    public Drawable promptLineDrawable;
    public Drawable promptLineNoneDrawable;
    public SubApplyCallback applyCallback;
    public ApplyAllHandler applyAllHandler;
    public boolean fixedDuration;
    /**
     * Asks initWord to request keyboard focus once; initWord consumes it, and opening the template
     * menu keeps a newly built word from setting it.
     */
    public boolean newWord;
    public long lastSeekTime;
    /**
     * Set by markWordMode. It shows the complete button instead of the save button, and on pad it
     * turns the soft-keyboard layout on, so it must be set before onCreateView runs.
     */
    public boolean completeMode;
    /** Set once the style panel is synced with the word; initWord waits for it. */
    public boolean loaded;
    /**
     * Lets showPrompt record its undo entry only once per session; onBackPressed, onHiddenChanged
     * and setWord clear it so the next session records again.
     */
    public boolean promptShown;
    /**
     * 监听键盘布局
     */
    public boolean useSoftKeyboardLayout = true;
    public CaptionCallback captionCallback;

    /**
     * Message id for the delayed margin fix. onChange removes any pending copy before sending, so
     * a burst of layout changes ends in one fix 100 ms after the last change.
     */
    public final int layoutMessageWhat = 5703;
    /**
     * Bound to the looper of the thread that constructs the fragment. It carries the focus, apply
     * and layout work and is set to null in onDetach, which is why onChange and onDestroy check it
     * before use.
     */
    public Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 键盘弹出后修正字幕布局的底部边距
            if (msg.what == layoutMessageWhat) {
                // h is the space below the listener's target Y. For example, a 2400 px screen with
                // target Y 1500 gives h 900; with a 600 px subtitle layout, keyboardMargin becomes
                // 300 and the fragment layout's bottom margin 320.
                ViewGroup.LayoutParams layoutParams = subtitleLayout.getLayoutParams();
                if (layoutListener.getTargetY() != 0) {
                    int h = CoreUtils.getMetrics(getContext()).heightPixels - layoutListener.getTargetY();
                    keyboardMargin = h - layoutParams.height;
                    if (fragmentLayout != null) {
                        RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) fragmentLayout.getLayoutParams();
                        fragmentParams.bottomMargin = keyboardMargin + 20;
                        fragmentLayout.setLayoutParams(fragmentParams);
                    }
                    updateCapLayout(true);
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler, so nothing else runs after this.
            return false;
        }
    });
    /**
     * Makes the edit box focusable again before asking for focus, then opens the soft keyboard. It
     * only runs through scheduleFocus, after a 100 ms delay.
     */
    public Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            subtitleEditText.setFocusable(true);
            subtitleEditText.setFocusableInTouchMode(true);
            //请求获得焦点
            subtitleEditText.requestFocus();
            InputUtls.showInput(subtitleEditText);
        }
    };
    /**
     * Highlight color that selectTextRange passes to CaptionItem.select for the chosen text range.
     */
    public int transparentBlackColor;
    /**
     * Set by every text or style change. For a word from setWord, onBackPressed calls
     * checkpointUndo only while this is still false, and it resets the flag at the end of each
     * session.
     */
    public boolean edited;
    /**
     * Pushes typed text into currentWord. initWord attaches it inside a post and removes it first,
     * so it is never registered twice.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (currentWord == null) {
                return;
            }
            String text = s.toString();
            // Only a word passed in through setWord can mark the session edited here, and only
            // when the typed text differs from the word's text.
            if (hasWord && !currentWord.getText().equals(text)) {
                edited = true;
            }
            // For a single-line word, input that contains a newline is not applied; the word's
            // previous text is put back and a toast names the limit. Nothing happens when there is
            // no previous text, listening is off, or the previous text already equals the input.
            if (currentWord.onlyone && text.contains("\n")) {//只能输入一行 直接退出
                String lastText = currentWord.getText();
                if (TextUtils.isEmpty(lastText) || !textListening || lastText.equals(text)) {
                    return;
                }
                if (subtitleEditText != null) {
                    subtitleEditText.setText(lastText);
                    //保持光标在最后
                    subtitleEditText.setSelection(lastText.length());
                }
                currentWord.refreshMeasuring();
                showToast2(getString(currentWord.isTextTemplate() ? R.string.vemultitrack_wrap_text_template : R.string.vemultitrack_wrap_text));
            } else if (textListening) {
                applyTextContent(text);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While the keyboard is up, each edit reruns the layout adjustment so the lifted input
            // follows the edited text.
            if (textListening && inputShowing) {
                updateCapLayout(true);
            }
        }
    };
    /**
     * Reloads caption index 0 into the edit box. applyStyle posts it 100 ms after a style change,
     * and hiding or destroying the view cancels it.
     */
    public Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentWord != null) {
                refreshWord(0, currentWord);
            }
        }
    };

    /**
     * The stroke and shadow options are shown as selected only when the new base style has no
     * effect config.
     */
    @Override
    public void onStyleChanged(BaseCaptionTextStyle baseStyle) {
        if (baseStyle != null && styleFragment != null) {
            styleFragment.setStrokeAndShadowSelected(baseStyle.getEffectConfig() == null);
        }
    }

    /**
     * 样式变量修改后立即应用
     *
     * @param color
     */
    public void onColorPreview(int color) {
        edited = true;
        if (currentWord != null) {
            labelStyleHandler.setTextColor(color);
        }
        refreshCaption();
    }

    /**
     * Only a real range (start below end) is cleared, by selecting 0..0 with color 0 and
     * redrawing. An empty range is left alone, so no refresh happens.
     */
    public final void clearSelection() {
        if (currentWord != null && currentWord.getCaptionItem() != null) {
            if (currentWord.getCaptionItem().getSelectStart() < currentWord.getCaptionItem().getSelectEnd()) {
                currentWord.getCaptionItem().select(0, 0, 0);
                refreshCaption();
            }
        }
    }

    /**
     * A color of 0 turns the outline off instead of storing it; see applyOutline.
     */
    public void applyNumericStyle(int color, float width) {
        edited = true;
        //描边
        applyOutline(color, width);

        refreshCaption();
    }

    /**
     * A null template only hides the caption-switch button. Otherwise the word's current caption
     * index is reloaded, so the user stays on the same caption, and preview and menu state are
     * refreshed.
     */
    @Override
    public void onTemplateApplied(SubTemplateInfo info) {
        if (info == null) {
            switchCaptionView.setVisibility(View.GONE);
            return;
        }
        refreshWord(currentWord.getCaption().getIndex(), currentWord);
        refreshPreview();
        updateView(true);
    }

    /**
     * Both live-data posts at the top run every time, even when the method then returns false. It
     * returns false without touching the word when nothing is being edited, or when a single-line
     * style meets text that already has a newline.
     */
    public boolean applyStyle(String category, StyleInfo styleInfo) {
        viewModel.getSceneLiveData().postValue(new BubbleBean(null, null));
        viewModel.getSnapshotLiveData().postValue(new BubbleBean(category, styleInfo.resourceId));
        if (currentWord == null) {
            return false;
        }
        String text = currentWord.getText();
        if (text != null) {
            boolean hasEnter = text.contains("\n");
            if (styleInfo.onlyOne && hasEnter) {
                //需要处理单行的逻辑
                return false;
            }
        }
        edited = true;
        // The caption receiver is dropped before the bubble style is applied. Auto-size captions
        // are then refreshed and repositioned at the current playhead, while fixed-size captions
        // get a new receiver through cutoverCaption.
        dragHandler.unregisterCaptionReceiver();
        switchCaptionView.setVisibility(View.GONE);
        WordListUnifiedHelper2.applyBubbleStyle(getContext(), currentWord, text, styleInfo);
        // Input stays ignored until applyRunnable runs refreshWord about 100 ms later; refreshWord
        // loads the new text and sets textListening back to true.
        textListening = false;
        if (currentWord.getCaption().isAutoSize()) {
            currentWord.refresh(false);
            dragHandler.onGetPosition(videoHandler.getCurrentPosition());
        } else {
            currentWord.getCaption().cutoverCaption(dragHandler.createCaptionReceiver());
        }
        videoHandler.getEditor().refresh();
        // The flower is removed from the observed text style and the style is posted again, so
        // observers stop showing it.
        CaptionItemStyle itemStyle = viewModel.getTextLiveData().getValue();
        if (itemStyle != null) {
            itemStyle.setFlower(null);
            viewModel.getTextLiveData().postValue(itemStyle);
        }
        refreshPreview();
        handler.removeCallbacks(applyRunnable);
        handler.postDelayed(applyRunnable, 100);
        return true;
    }

    /**
     * initSubView runs before any shared view is looked up, and the remaining lookups assume the
     * layout inflated in onCreateView contains every id used here.
     */
    private void initViews() {
        initSubView();
        if (getActivity() != null)
            rootView = getActivity().findViewById(android.R.id.content);

        subtitleLayout = (RelativeLayout) findView(R.id.ll_subtitle);
        locationView = findView(R.id.thelocation);
        subtitleEditText = (EditText) findView(R.id.subtitle_et);
        this.switchCaptionView = (ImageView) findView(R.id.ivSw);
        // Steps through the word's captions and wraps after the last one; with 3 captions, index 2
        // goes to 0. With one caption or none, the button hides itself instead.
        switchCaptionView.setOnClickListener(v -> {
            final ArrayList<CaptionItem> allList = currentWord.getCaption().getCaptionAll();
            if (allList != null && allList.size() > 1) {
                int inx = currentWord.getCaption().getIndex();
                inx++;
                if (inx >= allList.size()) {
                    inx = 0;
                }
                refreshWord(inx, currentWord);
            } else {
                switchCaptionView.setVisibility(View.GONE);
            }
        });
        // A tap schedules focus only while the keyboard is hidden, so tapping during typing does
        // not start another focus request.
        subtitleEditText.setOnClickListener(v -> {
            if (!KeyboardUtils.isSoftInputVisible(rootView)) {
                scheduleFocus();
            }
        });
        saveButton = (ImageView) findView(R.id.subtitle_save);
        // While the keyboard is up, the save button only closes it; a tap with the keyboard hidden
        // leaves through onBackPressed.
        saveButton.setOnClickListener(v -> {
            if (KeyboardUtils.isSoftInputVisible(rootView)) {
                //收起键盘
                hideKeyboard();
            } else {
                onBackPressed();
            }
        });
        findView(R.id.tv_complete).setOnClickListener(v -> onBackPressed());
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Bounds are set once here from each drawable's minimum size, and a drawable that failed
        // to load is skipped.
        promptLineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.prompt_line);
        promptLineNoneDrawable = ContextCompat.getDrawable(getContext(), R.drawable.prompt_line_none);
        if (promptLineDrawable != null) {
            promptLineDrawable.setBounds(0, 0, promptLineDrawable.getMinimumWidth(), promptLineDrawable.getMinimumHeight());
        }
        if (promptLineNoneDrawable != null) {
            promptLineNoneDrawable.setBounds(0, 0, promptLineNoneDrawable.getMinimumWidth(), promptLineNoneDrawable.getMinimumHeight());
        }
        // The menu radio buttons come from the subclass through getMenuView. The style tab starts
        // checked to match the default menuType.
        templateRadio = (RadioButton) getMenuView(R.id.menu_text_template);
        flowerRadio = (RadioButton) getMenuView(R.id.menu_flower_text);
        styleRadio = (RadioButton) getMenuView(R.id.menu_style);
        fontRadio = (RadioButton) getMenuView(R.id.menu_font);
        styleRadio.setChecked(true);
        styleRadio.setOnClickListener(v -> selectMenu(R.id.menu_style));
        templateRadio.setOnClickListener(v -> selectMenu(R.id.menu_text_template));
        flowerRadio.setOnClickListener(v -> selectMenu(R.id.menu_flower_text));
        fontRadio.setOnClickListener(v -> selectMenu(R.id.menu_font));
        // completeMode decides which of the two exit controls is shown; both of them end in
        // onBackPressed.
        if (completeMode) {
            findView(R.id.tv_complete).setVisibility(View.VISIBLE);
            findView(R.id.subtitle_save).setVisibility(View.GONE);
        } else {
            findView(R.id.tv_complete).setVisibility(View.GONE);
            findView(R.id.subtitle_save).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置键盘布局纠正误差
     */
    public final void setupLayoutListener() {
        // Any earlier listener is removed and restored first, so at most one listener is attached
        // to the root view's tree observer.
        removeLayoutListener();
        // rootView, parentContainer and locationView must all be set; if any is missing, nothing
        // is attached and keyboard movement is not handled.
        if (rootView != null && parentContainer != null && locationView != null) {
            layoutListener = new OnSubGlobalLayoutListener(rootView, parentContainer, locationView, getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height), useSoftKeyboardLayout);
            layoutListener.setKeyboardListener(new KeyboardListener() {
                @Override
                public void onShow() {
                    // Acts once per keyboard appearance: caches the target Y, swaps the save icon
                    // for a close icon, re-registers the caption receiver, lifts the layout,
                    // leaves label mode, drops any highlight and hides the activity's reset
                    // button.
                    if (!inputShowing) {
                        keyboardHeightCache = layoutListener.getTargetY();
                        inputShowing = true;
                        saveButton.setImageResource(R.drawable.vemultitrack_input_close);
                        dragHandler.unregisterCaptionReceiver();
                        dragHandler.registerCaptionReceiver();
                        updateCapLayout(true);
                        resetLabelState();
                        clearSelection();
                        View rest = getActivity().findViewById(R.id.btn_reset);
                        if (rest != null) {
                            rest.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onHide() {
                    // Undoes onShow: restores the icon, lowers the layout, reopens the last menu
                    // through restoreCurrentMenu and shows the reset button again. hideKeyboard
                    // runs before inputShowing goes false.
                    if (inputShowing) {
                        saveButton.setImageResource(R.drawable.vemultitrack_sub_sure);
                        hideKeyboard();
                        inputShowing = false;
                        //键盘隐藏后，还原布局界面
                        updateCapLayout(false);
                        restoreCurrentMenu();
                        View rest = getActivity().findViewById(R.id.btn_reset);
                        if (rest != null) {
                            rest.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onChange() {
                    // The margin fix is scheduled only when the space below the target Y is larger
                    // than the subtitle layout. With a 2400 px screen and a 600 px layout, target
                    // Y 1500 leaves 900 px and schedules it, while target Y 1900 leaves 500 px and
                    // does not.
                    ViewGroup.LayoutParams layoutParams = subtitleLayout.getLayoutParams();
                    if (layoutListener.getTargetY() != 0) {
                        int h = CoreUtils.getMetrics(getContext()).heightPixels - layoutListener.getTargetY();
                        if (h > layoutParams.height) {
                            if (handler != null) {
                                handler.removeMessages(layoutMessageWhat);
                                handler.sendEmptyMessageDelayed(layoutMessageWhat, 100);
                            }
                        }
                    }
                }
            });
            // The first listener's original Y becomes keyboardHeight; each later listener is given
            // that stored value instead.
            if (keyboardHeight <= 0) {
                keyboardHeight = layoutListener.getOriginalY();
            } else {
                layoutListener.setOriginalY(keyboardHeight);
            }
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public abstract void initSubView();

    /**
     * Detaches the listener, asks it to restore the positions it moved, and sets it to null; a
     * second call finds null and does nothing.
     */
    public final void removeLayoutListener() {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener.restorePosition();
            layoutListener = null;
        }
    }

    public final void resetLabelState() {
        setLabelMode(false);
    }

    /**
     * Turns the drag view's copy and edit controls back on; onBackPressed calls this when an
     * edited word is kept or bound to a scene.
     */
    public final void updateDragView() {
        if (dragHandler != null) {
            EditDragView dragView = dragHandler.getDragView();
            if (dragView != null) {
                dragView.setCtrCopy(true);
                dragView.setCtrEdit(true);
            }
        }
    }

    /**
     * Turns off only the drag view's edit control. initWord calls it for an existing word and
     * resetInput calls it before refocusing.
     */
    public final void disableCtrEdit() {
        if (dragHandler != null && dragHandler.dragView != null) {
            EditDragView dragView = dragHandler.dragView;
            dragView.setCtrEdit(false);
        }
    }

    /**
     * Acts only in label mode: drops focus from the box and makes the style panel refresh its
     * caption and the flower panel re-read the word's flower.
     */
    public void clearTextFocus() {
        if (labelStyleHandler.isLabelMode()) {
            subtitleEditText.clearFocus();
            if (styleFragment != null) {
                styleFragment.refreshCaption();
            }
            if (flowerFragment != null) {
                flowerFragment.setFlower(currentWord.getFlower());
            }
        }
    }

    public final void setLabelMode(boolean labelMode) {
        if (labelStyleHandler != null) {
            labelStyleHandler.setLabelMode(labelMode);
        }
    }

    /**
     * Any pending focus request is removed before posting, so several quick calls produce one
     * request 100 ms after the last call.
     */
    public final void scheduleFocus() {
        handler.removeCallbacks(focusRunnable);
        handler.postDelayed(focusRunnable, 100);
    }

    /**
     * Subclass hook called after most changes; true comes from onTemplateApplied and false from
     * the panel callbacks.
     */
    public abstract void updateView(boolean selectMenu);

    public abstract void refreshPreview();

    public void resetInput() {
        disableCtrEdit();
        scheduleFocus();
    }

    /**
     * With no current word, builds one either from the subclass template (when a non-template
     * pending word exists and the template menu is not active), resetting spacing, curve, styles
     * and key animation and giving it a new id, or through createWord with centred positioning,
     * then times it and adds it to the track. With an existing word it only refreshes the
     * apply-all options and disables drag editing. Both paths then bind the word to the label
     * handler, style panel, text watcher and keyboard listener and load caption 0.
     */
    public final void initWord() {
        if (currentWord == null) {
            lastText = null;
            hasWord = false;
            boolean fromTplate = false;
            if (pendingWord != null && !pendingWord.isTextTemplate() && menuType != MenuType.TEXT_TEMPLATE) {
                currentWord = createWordFromTemplate();
                currentWord.mTrackId = 0;
                currentWord.getCaption().setWordWarpSize(0);
                currentWord.getCaptionItem().setWordKerning(0);
                currentWord.getCaptionItem().setLineSpacing(0);
                // A NaN curve degree means straight text; onPresetApplied checks isNaN before it
                // touches the background.
                currentWord.getCaptionItem().setCurvedDegree(Float.NaN);
                currentWord.getCaptionItem().setTextStyles(null);
                currentWord.setId(Utils.getMillisSuffix());
                currentWord.getCaption().setKeyAnimate(null);
                fromTplate = true;
            } else {
                currentWord = createWord();
                currentWord.getCaption().setEnableCenterPosition(true);
            }
            currentWord.setVirtualVideo(videoHandler.getEditorVideo(), videoHandler.getEditor());
            // Start is 50 ms before the playhead, clamped at 0, and end is 3000 ms later but no
            // later than the video length minus the ending. Playhead 100 gives 50..3050; if only
            // 2000 ms are usable, the end becomes 2000.
            int startTime = videoHandler.getCurrentPosition() - 50;
            if (startTime < 0) {
                startTime = 0;
            }
            int endTime = startTime + 3000;
            int duration = videoHandler.getDuration() - videoHandler.getParamHandler().getEndingDuration();
            if (endTime > duration) {
                endTime = duration;
            }
            String hint = getHintText();
            // Template-built words only take the hint as their text. Fresh words are set up from
            // the hint and, when a pending word is still present, copy its caption style and clear
            // it.
            if (fromTplate) {
                currentWord.setText(hint);
            } else {
                currentWord.initDefault(hint);
                currentWord.refreshMeasuring();
                if (pendingWord != null) {
                    StyleHandler.copyCaptionStyle(currentWord, pendingWord);
                    pendingWord = null;
                }
            }
            // With fixedDuration the clamp is ignored and the word always spans 3000 ms from its
            // start.
            if (fixedDuration)
                currentWord.setTimeline(startTime, startTime + 3000);
            else
                currentWord.setTimeline(startTime, endTime);
            // On pad the word is added and also selected by id. On other layouts hasWord was
            // cleared at the top of this branch, so the word is added without being selected.
            if (isPad) {
                videoHandler.getParamHandler().addWord(currentWord, true);
                videoHandler.selectDataById(currentWord.getId());
            } else if (!hasWord) {
                videoHandler.getParamHandler().addWord(currentWord, true);
            }
            // After the copy above, pendingWord can still be set only for a template-built word.
            // That word gets the hint written as hint and content once the drag handler has taken
            // it; in both cases editWord runs 100 ms later.
            if (pendingWord == null) {
                if (videoHandler.isBindScene()) {
                    // When the video has a bound scene, a newly built word starts with no flower.
                    currentWord.setFlower(null);
                }
                currentWord.refreshMeasuring();
                handler.postDelayed(() -> {
                    if (dragHandler != null) {
                        dragHandler.editWord(currentWord);
                    }
                }, 100);
            } else {
                currentWord.refreshMeasuring();
                handler.postDelayed(() -> {
                    if (dragHandler != null) {
                        dragHandler.editWord(currentWord);
                    }
                    currentWord.getCaptionItem().setHintContent(hint);
                    currentWord.getCaptionItem().setTextContent(hint);
                    currentWord.refreshMeasuring();
                }, 100);
            }
            // Opening the template menu stops a newly built word from asking for the keyboard
            // automatically.
            if (menuType != MenuType.TEXT_TEMPLATE) {
                newWord = true;
            }
            lastSeekTime = 0;
            // The options are refreshed with the location flag, whether getEditMode returns 3003,
            // and, for an existing word, whether it has a nonzero mTrackId.
            applyAllHandler.refresh(videoHandler.getParamHandler(), 2, !hideLocation, getEditMode() == 3003, false);
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        } else {
            boolean isBind = currentWord.mTrackId != 0;
            if (placeholderView != null) {
                placeholderView.setVisibility(isBind ? View.GONE : View.VISIBLE);
            }
            applyAllHandler.refresh(videoHandler.getParamHandler(), 2, !hideLocation, getEditMode() == 3003, isBind);
            disableCtrEdit();
        }
        labelStyleHandler.setWordInfo(currentWord);
        if (styleFragment != null) {
            styleFragment.setPresetIndex(currentWord.getStyleId());
        }
        // The watcher and keyboard listener are bound in a post on the activity content view; when
        // hideLocation is set, neither is bound and textListening is left unchanged.
        if (!hideLocation) {
            textListening = true;
            rootView.post(() -> {
                setupLayoutListener();
                subtitleEditText.removeTextChangedListener(textWatcher);
                subtitleEditText.addTextChangedListener(textWatcher);
            });
        }
        if (newWord) {
            newWord = false;
            scheduleFocus();
        }
        // Caption 0 is loaded into the box last, after the word has been created or adopted and
        // bound to the panels.
        refreshWord(0, currentWord);
    }

    /**
     * Lets a subclass reject a color before applyStyleColor changes anything.
     */
    public abstract boolean shouldInterceptColor(int color);

    public abstract void showOtherMenu(int menuId);

    /**
     * Closes the style picker and the keyboard, then shows one panel. Without a word, and unless
     * the last menu was text template, any request is redirected to style. The four built-in
     * panels check their radio and scroll it into view, and when getEditMode returns 3003 they
     * also refresh the apply-all items; any other id goes to showOtherMenu.
     */
    public void selectMenu(int menuId) {
        hideStylePanel();
        if (KeyboardUtils.isSoftInputVisible(rootView)) {
            hideKeyboard();
        }
        if (currentWord == null) {
            if (menuType != MenuType.TEXT_TEMPLATE)
                menuId = R.id.menu_style;
        }
        if (menuId == R.id.menu_style) {
            styleRadio.setChecked(true);
            showStylePanel();
            scrollToMenu(styleRadio);
            if (getEditMode() == 3003) {
                applyAllHandler.onItemsChanged();
            }
        } else if (menuId == R.id.menu_text_template) {
            templateRadio.setChecked(true);
            showTextTemplatePanel();
            scrollToMenu(templateRadio);
            if (getEditMode() == 3003) {
                applyAllHandler.onItemsChanged();
            }
        } else if (menuId == R.id.menu_flower_text) {
            flowerRadio.setChecked(true);
            showFlowerPanel();
            scrollToMenu(flowerRadio);
            if (getEditMode() == 3003) {
                applyAllHandler.onItemsChanged();
            }
        } else if (menuId == R.id.menu_font) {
            fontRadio.setChecked(true);
            showFontPanel();
            scrollToMenu(fontRadio);
            if (getEditMode() == 3003) {
                applyAllHandler.onItemsChanged();
            }
        } else {
            showOtherMenu(menuId);
        }
    }

    /**
     * Maps the stored menuType to its menu id and reopens that menu. Bubble, anim, position and
     * mask ids end up in the subclass's showOtherMenu, and any other value leaves the panels as
     * they are.
     */
    private void restoreCurrentMenu() {
        if (menuType == MenuType.BUBBLE) {
            selectMenu(R.id.menu_bubble);
        } else if (menuType == MenuType.ANIM) {
            selectMenu(R.id.menu_anim);
        } else if (menuType == MenuType.STYLE) {
            selectMenu(R.id.menu_style);
        } else if (menuType == MenuType.POSITION) {
            selectMenu(R.id.menu_position);
        } else if (menuType == MenuType.FLOWER) {
            selectMenu(R.id.menu_flower_text);
        } else if (menuType == MenuType.FONT) {
            selectMenu(R.id.menu_font);
        } else if (menuType == MenuType.MASK) {
            selectMenu(R.id.menu_mask);
        } else if (menuType == MenuType.TEXT_TEMPLATE) {
            selectMenu(R.id.menu_text_template);
        } else {
            Objects.toString(menuType);
        }
    }

    /**
     * Needs labelMode and at least one text style on the caption; it then reselects the first
     * style in the label handler.
     */
    public final void applyLabelStyle() {
        if (labelStyleHandler != null && labelMode) {
            List<CaptionTextStyle> textStyles = currentWord.getCaptionItem().getTextStyles();
            if (textStyles != null && (!textStyles.isEmpty())) {
                CaptionTextStyle textStyle = textStyles.get(0);
                labelStyleHandler.selectStyle(textStyle);
            }
        }
    }

    /**
     * lastText snapshots the caption text for the change check in onBackPressed.
     */
    public void setWord(WordBaseExt info, MenuType menuType, boolean newWord) {
        currentWord = info;
        lastText = info != null ? info.getCaption().getText() : null;
        this.menuType = menuType;
        this.newWord = newWord;
        // A non-null word marks hasWord, clears edited and records the prompt once, but only when
        // a video handler is already set.
        if (currentWord != null) {
            hasWord = true;
            edited = false;
            if (videoHandler != null) {
                showPrompt();
            }
        }
        // On pad the text is written into the box directly. If the panels were not synced yet
        // (loaded is false), the same sync, initWord and menu restore as in onHiddenChanged run
        // here.
        if (currentWord != null && isPad) {
            subtitleEditText.setText(currentWord.getText());
            if (!loaded) {
                promptShown = false;
                syncStyleFragment();
                initWord();
                restoreCurrentMenu();
            }
            applyLabelStyle();
        }
    }

    public void setDefaultFlag(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void markWordMode() {
        completeMode = true;
    }

    public void scrollToMenu(View view) {
        if (menuScrollView != null) {
            Utils.scrollToCenter(view, menuScrollView);
        }
    }

    /**
     * Builds a new keyframe handler each time, so keyframe updates always go through the current
     * video handler.
     */
    public void setVideoHandler(VideoHandlerListener videoHandler) {
        this.videoHandler = videoHandler;
        keyframeHandler = new EditKeyframeHandler(videoHandler);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof IGlobalCallback) {
            IGlobalCallback callback = (IGlobalCallback) activity;
            this.parentContainer = callback.getPopupContainer();
            this.fragmentLayout = callback.getContentLayout();
        }
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = configuration.mResTypeUrl;
        subUrl = configuration.subUrl;
        minSubVersion = configuration.mMinVerSub;
        Bundle args = getArguments();
        if (args != null) {
            isCoverMode = args.getBoolean("mode_cover");
            isBookMode = args.getBoolean("mode_book");
            if (!isCoverMode) {
                this.videoHandler = (VideoHandlerListener) activity;
                keyframeHandler = new EditKeyframeHandler(videoHandler);
            }

        }

    }

    /**
     * Supplies the menu radio buttons by id; initViews casts each result to RadioButton.
     */
    public abstract View getMenuView(int id);

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(SubtitleTextFragmentViewModel.class);
        labelStyleHandler = new LabelStyleHandler(this);
        viewModel.styleHandler = labelStyleHandler;
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        transparentBlackColor = ContextCompat.getColor(getContext(), R.color.transparent_black_30);
        useSoftKeyboardLayout = isPad ? completeMode : true;
        super.rootView = inflater.inflate(isPad ? R.layout.fragment_edit_pad_subtitle_new : R.layout.fragment_edit_subtitle_new, container, false);
        initLayout();
        constraintLayout = (ConstraintLayout) findView(R.id.mConstraintLayout);
        applyAllHandler = new ApplyAllHandler(super.rootView);
        if (hideLocation) {
            findView(R.id.thelocation).setVisibility(View.GONE);
        }
        menuScrollView = (HorizontalScrollView) findView(R.id.menuBar);
        selectTextView = (ImageView) findView(R.id.ivTextSelect);
        initViews();
        setupContent();
        // The dialog returns a range; only a non-empty range that starts at 0 or later reaches
        // selectTextRange.
        selectTextView.setOnClickListener(v -> {
            hideKeyboard();
            final SubSelectTextDialog.Builder builder = new SubSelectTextDialog.Builder(getContext());
            final String text = subtitleEditText.getText().toString();
            builder.setText(text);
            final SubSelectTextDialog dialog = builder.create();
            builder.setListener((start, end) -> {
                dialog.dismiss();
                if (start < end && start >= 0) {
                    selectTextRange(start, end);
                }
            });
            dialog.show();
        });
        // When the box loses focus, label mode ends and any highlighted range is cleared.
        subtitleEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                resetLabelState();
                clearSelection();
            }
        });
        applyLabelStyle();
        // The prompt is recorded here only for a word already passed through setWord with a video
        // handler present.
        if (videoHandler != null && hasWord) {
            showPrompt();
        }
        return super.rootView;
    }

    /**
     * Subclass hook that runs on the freshly inflated view, before any shared views are looked up.
     */
    public abstract void initLayout();

    /**
     * The panels are synced right away, and initWord and the menu restore run in a post on the
     * inflated root, after onCreateView has returned.
     */
    private void setupContent() {
        loaded = false;
        syncStyleFragment();
        super.rootView.post(() -> {
            initWord();
            restoreCurrentMenu();
        });
    }

    /**
     * 应用文字内容
     *
     * @param text
     */
    public final void applyTextContent(String text) {
        String hintText;
        if (text.isEmpty()) {
            hintText = subtitleEditText.getHint().toString();
            currentWord.getCaptionItem().setHintContent(hintText);
            currentWord.getCaptionItem().setTextContent(hintText);
            currentWord.getCaptionItem().setTextStyles(null);
            selectTextView.setVisibility(View.GONE);
        } else {
            currentWord.setText(text);
        }
        labelStyleHandler.trimStylesToText();
        currentWord.refreshMeasuring();
    }

    /**
     * Must be set before any path that reaches refreshWord, since refreshWord uses
     * dragHandler.dragView without a check.
     */
    public void setDragHandler(EditDragHandler handler) {
        this.dragHandler = handler;
    }

    /**
     * Hides the visible panel, adds the new one to the container if it is not added yet, shows it,
     * and records it as current. commitAllowingStateLoss lets the change commit even after state
     * has been saved.
     */
    public void showFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            ft.remove(fragment).add(R.id.fragment, fragment);
        }
        ft.show(fragment).commitAllowingStateLoss();
        super.rootView.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Enters label mode and asks the label handler for a style covering start..end. The style's
     * own bounds then drive the selection and the highlight. Style, font and flower menus stay
     * open and refresh; any other menu switches to flower.
     */
    public final void selectTextRange(int start, int end) {
        labelStyleHandler.setWordInfo(currentWord);
        setLabelMode(true);
        CaptionTextStyle style = labelStyleHandler.getOrCreateStyle(start, end);
        Objects.toString(menuType);
        Objects.toString(style);
        if (style != null) {
            selectRange(style.getStart(), style.getEnd());
            currentWord.getCaptionItem().select(style.getStart(), style.getEnd(), transparentBlackColor);
            if (menuType == MenuType.STYLE || menuType == MenuType.FONT || menuType == MenuType.FLOWER) {
                // 更新标签菜单
                if (styleFragment != null) {
                    styleFragment.refreshCaption();
                }
            } else {
                // 其他菜单切换到花字菜单
                selectMenu(R.id.menu_flower_text);
            }
            refreshCaption();
        }
    }

    /**
     * Selects the range in the box and gives the box focus, so the range stays visible while a
     * panel edits it.
     */
    public final void selectRange(int start, int end) {
        subtitleEditText.setSelection(start, end);
        subtitleEditText.setTextIsSelectable(true);
        subtitleEditText.setFocusable(true);
        subtitleEditText.requestFocus();
    }

    /**
     * The panel and its listener are created once. Each flower change marks edited, stores the
     * flower through the label handler, redraws, seeks into the word's range and refreshes preview
     * and menu.
     */
    public final void showFlowerPanel() {
        menuType = MenuType.FLOWER;
        if (flowerFragment == null) {
            flowerFragment = SubtitleFlowerFragment.newInstance();
            flowerFragment.setFlowerListener(flowerInfo -> {
                edited = true;
                labelStyleHandler.setFlower(flowerInfo);
                refreshCaption();
                seekToPreview();
                refreshPreview();
                updateView(false);
            });
        }
        flowerFragment.setFlower(labelStyleHandler.getFlower());
        showFragment(flowerFragment);
    }

    public final void showFontPanel() {
        menuType = MenuType.FONT;
        if (fontFragment == null) {
            fontFragment = SubtitleFontFragment.newInstance(resTypeUrl, subUrl, minSubVersion);
            // Font changes are ignored when no word is open. Auto-size captions are refreshed and
            // repositioned at the playhead; others get a new receiver through cutoverCaption.
            fontFragment.setListener(fontInfo -> {
                if (currentWord == null) {
                    return;
                }
                edited = true;
                labelStyleHandler.setFontInfo(fontInfo);
                if (currentWord.getCaption().isAutoSize()) {
                    currentWord.refresh(false);
                    dragHandler.onGetPosition(videoHandler.getCurrentPosition());
                } else {
                    currentWord.getCaption().cutoverCaption(dragHandler.createCaptionReceiver());
                }
                seekToPreview();
                refreshPreview();
                updateView(false);
            });
        }
        fontFragment.setSelectedFont(currentWord.getFontInfo());
        showFragment(fontFragment);
    }

    /**
     * Does something only once the style panel exists: it hides the color picker and clears the
     * straw selection.
     */
    private void hideStylePanel() {
        if (styleFragment != null) {
            colorPickerView.setVisibility(View.GONE);
            styleFragment.clearStrawSelection();
        }
    }

    public final void showStylePanel() {
        menuType = MenuType.STYLE;
        if (styleFragment == null) {
            styleFragment = SubtitleStyleFragment.newInstance(false, false, false);
            // Every callback marks edited, writes through the label handler or the caption item,
            // redraws, seeks into the word's range and refreshes the preview. Callbacks that carry
            // a done flag update the menu only when done is true.
            styleFragment.setStyleListener(new SubtitleStyleFragment.StyleListener() {
                @Override
                public void onSwatchesSelected(int color) {
                    // 颜色面板
                    colorPickerView.setVisibility(View.GONE);
                    textColorMode = false;
                    showColorFragment(color);

                }

                @Override
                public void onOutlineChanged(int color, float width) {
                    applyNumericStyle(color, width);
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onItalicChanged(boolean italic) {
                    edited = true;
                    labelStyleHandler.setItalic(italic);
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onShadowChanged(int color, float blur, float dx, float dy, float alpha) {
                    edited = true;
                    // A shadow color of 0 turns the shadow off instead of storing it.
                    if (color == 0) {
                        labelStyleHandler.setShadowEnabled(false);
                    } else {
                        labelStyleHandler.setShadow(color, blur, dx, dy);
                        labelStyleHandler.setShadowAlpha(alpha);
                    }
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onBackgroundChanged(BackgroundConfig config) {
                    edited = true;
                    currentWord.getCaptionItem().setBackground(config);
                    dragHandler.unregisterCaptionReceiver();
                    dragHandler.registerCaptionReceiver();
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onBoldChanged(boolean bold) {
                    edited = true;
                    labelStyleHandler.setBold(bold);
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onUnderlineChanged(boolean underline) {
                    edited = true;
                    labelStyleHandler.setUnderline(underline);
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onStrawSelected() {
                    showColorPicker();
                }

                @Override
                public void onEditStart() {
                    hideStylePanel();
                }

                @Override
                public void onPresetApplied(PresetStyle preset) {
                    edited = true;
                    labelStyleHandler.setBold(preset.isBold());
                    // Outside label mode the preset id is stored on the word; in label mode it
                    // goes on the label tag of the current range style.
                    if (!labelStyleHandler.isLabelMode()) {
                        currentWord.setStyleId(preset.getId());
                    } else {
                        LabelStyleHandler.getOrCreateLabelTag(labelStyleHandler.getCurrentStyle()).mPresetStyleId = preset.getId();
                    }
                    labelStyleHandler.setItalic(preset.isItalic());
                    labelStyleHandler.setTextColor(preset.getTextColor());
                    labelStyleHandler.setAlpha(preset.getAlpha());
                    CaptionItem captionItem = currentWord.getCaptionItem();
                    //对于曲线文字 不设置背景色
                    if (Float.isNaN(captionItem.getCurvedDegree())) {
                        // A preset label of 0 removes the background; any other value recolors the
                        // existing background config or one created with 0.
                        int label = preset.getLabel();
                        if (label != 0) {
                            BackgroundConfig config = captionItem.getBackground();
                            if (config == null) {
                                config = new BackgroundConfig(0);
                            }
                            config.setColor(label);
                            captionItem.setBackground(config);
                            if (styleFragment != null) {
                                styleFragment.setBackgroundConfig(config);
                            }
                        } else {
                            captionItem.setBackground(null);
                            if (styleFragment != null) {
                                styleFragment.setBackgroundConfig(null);
                            }
                        }
                    }
                    applyOutline(preset.getOutlineColor(), preset.getOutlineWidth());
                    if (preset.getShadowColor() == 0) {
                        labelStyleHandler.setShadowEnabled(false);
                    } else {
                        // The preset's shadow value is passed for both blur and dx, with dy 0.
                        labelStyleHandler.setShadow(preset.getShadowColor(), preset.getShadowValue(), preset.getShadowValue(), 0);
                    }
                    // Presets always remove the flower. The word's style is posted again only when
                    // a flower was present, so observers drop it.
                    Flower flower = labelStyleHandler.getFlower();
                    labelStyleHandler.setFlower(null);
                    labelStyleHandler.refreshEffect();
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                    if (flower != null) {
                        viewModel.getTextLiveData().postValue(currentWord.getCaptionItemStyle());
                    }
                }

                @Override
                public void onLineSpacingChanged(float letter, float line, boolean done) {
                    applySpacing(letter, line);
                    seekToPreview();
                    refreshPreview();
                    if (done) {
                        updateView(false);
                    }
                }

                @Override
                public void onAlignChanged(int alignment, int horizontal, int vertical) {
                    applyAlignment(alignment, horizontal, vertical);
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onWordSizeChanged(float value, boolean done) {
                    // After a size change, keyframe animations are recomputed when any exist. This
                    // callback does not seek.
                    edited = true;
                    dragHandler.unregisterCaptionReceiver();
                    dragHandler.registerCaptionReceiver();
                    labelStyleHandler.setFontSize(value);
                    List<AnimationObject> animateList = currentWord.getCaption().getKeyFrameAnimateList();
                    if (animateList != null && !animateList.isEmpty() && keyframeHandler != null) {
                        keyframeHandler.refreshWordKeyFrame(currentWord, true);
                    }
                    refreshCaption();
                    refreshPreview();
                    if (done) {
                        updateView(false);
                    }
                }

                @Override
                public void onCurvedChanged(float degree) {
                    edited = true;
                    currentWord.getCaptionItem().setCurvedDegree(degree);
                    // The second refresh flag is true only for fixed-size captions.
                    currentWord.getCaption().refresh(true, !currentWord.getCaption().isAutoSize());
                    dragHandler.unregisterCaptionReceiver();
                    dragHandler.registerCaptionReceiver();
                    videoHandler.getEditor().refresh();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onGlowChanged(GlowConfig config) {
                    edited = true;
                    currentWord.getCaptionItem().setGlowConfig(config);
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onColor(int color) {
                    onColorPreview(color);
                    seekToPreview();
                    refreshPreview();
                    updateView(false);
                }

                @Override
                public void onAlphaChanged(float progress, boolean done) {
                    edited = true;
                    // One alpha slider sets both text alpha and outline alpha.
                    labelStyleHandler.setAlpha(progress);
                    labelStyleHandler.setOutlineAlpha(progress);
                    List<AnimationObject> animateList = currentWord.getCaption().getKeyFrameAnimateList();
                    if (animateList != null && !animateList.isEmpty() && keyframeHandler != null) {
                        keyframeHandler.refreshWordKeyFrame(currentWord, true);
                    }
                    refreshCaption();
                    seekToPreview();
                    refreshPreview();
                    if (done) {
                        updateView(false);
                    }
                }
            });
        }
        // Runs on every show, not only on creation, so the panel always follows the current word;
        // without a word the preset index is -1.
        styleFragment.setWordInfo(currentWord);
        if (currentWord == null) {
            styleFragment.setPresetIndex(-1);
        } else {
            styleFragment.setPresetIndex(currentWord.getStyleId());
        }
        showFragment(styleFragment);
    }

    public final void showTextTemplatePanel() {
        menuType = MenuType.TEXT_TEMPLATE;
        if (textTemplateFragment == null) {
            // The category string depends only on whether this instance is a CaptionFragment.
            // Callback, drag handler and video handler are set again on every show.
            textTemplateFragment = SubtitleTextTemplateFragment.newInstance(this instanceof CaptionFragment ? "caption_template" : "text_template");
        }
        textTemplateFragment.setCallback(this);
        textTemplateFragment.setDragHandler(dragHandler);
        textTemplateFragment.setVideoHandlerListener(videoHandler);
        BubbleBean bean = currentWord != null
                ? new BubbleBean(currentWord.getTemplateCategory(), currentWord.getTemplateResourceId())
                : new BubbleBean(null, null);
        viewModel.getSceneLiveData().postValue(bean);
        showFragment(textTemplateFragment);
    }

    /**
     * The vertical value and alignment are always stored. Only a change of the vertical value lays
     * the caption out again; in that case auto-size captions get font size 0 first, and the
     * receiver is re-registered. Otherwise a plain refresh runs.
     */
    public void applyAlignment(int label, int horizontal, int vertical) {
        edited = true;
        int oldVerttical = currentWord.getCaptionItem().getVertical();
        currentWord.getCaptionItem().setVertical(label);
        currentWord.getCaptionItem().setAlignment(horizontal, vertical);
        //重新布局 需要刷新边框
        if (oldVerttical != label) {
            boolean isAutoSize = currentWord.getCaption().isAutoSize();
            if (isAutoSize) {
                currentWord.getCaption().getCaptionItem().setFontSize(0);
            }
            currentWord.getCaption().refresh(true, !isAutoSize);
            dragHandler.unregisterCaptionReceiver();
            dragHandler.registerCaptionReceiver();
            videoHandler.getEditor().refresh();
        } else {
            refreshCaption();
        }
    }

    /**
     * The receiver is re-registered before line spacing and kerning change, and the word is
     * measured again after.
     */
    public final void applySpacing(float letter, float line) {
        edited = true;
        dragHandler.unregisterCaptionReceiver();
        dragHandler.registerCaptionReceiver();
        CaptionItem captionItem = currentWord.getCaptionItem();
        captionItem.setLineSpacing(line);
        captionItem.setWordKerning(letter);
        currentWord.refreshMeasuring();
    }

    /**
     * The first call creates and adds the color fragment; later calls only push the new color. The
     * color area replaces the edit area until a confirm, which goes to applyTextColor in
     * text-color mode and to the style panel otherwise.
     */
    public void showColorFragment(int color) {
        if (colorFragment == null) {
            colorFragment = SubtitleColorFragment.newInstance(color);
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
            colorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
                @Override
                public void onColorConfirmed(boolean confirm, int color) {
                    if (textColorMode) {
                        applyTextColor(confirm, color);
                    } else {
                        styleFragment.setColorPanel(confirm, color);
                    }
                    findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    applyStyleColor(color);
                }
            });
        } else {
            colorFragment.applyColor(color);
        }
        findView(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Receives the confirmed result from the color fragment while textColorMode is true.
     */
    public abstract void applyTextColor(boolean confirm, int color);

    /**
     * Receives the picker's final color when the finger lifts while textColorMode is true.
     */
    public abstract void applyPickerColor(int color);

    /**
     * 显示取色器
     */
    public void showColorPicker() {
        // The snapshot arrives asynchronously. The picker then shows it mapped over the whole
        // container (rect 0..1), applies its current color right away and marks that color
        // confirmed in the style panel. A null bitmap, or a video handler cleared meanwhile, ends
        // it silently.
        viewModel.generateSnapshot(getContext(), videoHandler, bitmap -> {
            if (videoHandler == null || bitmap == null) {
                return;
            }
            colorPickerView.setVisibility(View.VISIBLE);
            colorPickerView.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1, 1),
                    videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight());
            //刷新颜色
            applyStyleColor(colorPickerView.getColor());
            styleFragment.setColorPanel(true, colorPickerView.getColor());
        });
    }

    /**
     * A color of 0 turns the outline off and leaves the stored color and width as they were.
     */
    public final void applyOutline(int color, float width) {
        if (color == 0) {
            labelStyleHandler.setOutline(false);
            return;
        }
        labelStyleHandler.setOutline(true);
        labelStyleHandler.setOutlineColor(color);
        labelStyleHandler.setOutlineWidth(width);
    }

    /**
     * true lifts the input for the keyboard and false restores it; both stored heights are passed
     * to MenuCapHelper.
     */
    public final void updateCapLayout(boolean onOff) {
        MenuCapHelper.adjustForEditText(getContext(), onOff, parentContainer, subtitleEditText, locationView, keyboardHeight, keyboardHeightCache, constraintLayout);
    }

    public void setBatchEdit(OnBatchEdit batchEdit) {
        this.batchEdit = batchEdit;
    }

    private void hideKeyboard() {
        InputUtls.hideKeyboard(subtitleEditText);
    }

    /**
     * Besides being the prompt, this string marks placeholder text: when saving, text equal to it
     * counts the same as empty text.
     */
    public final String getHintText() {
        return getString(R.string.sub_hint);
    }

    @Override
    public void onSelectionCleared() {
        edited = true;
        clearTextFocus();
        clearSelection();
    }

    /**
     * Sets fixedDuration, which makes new words span exactly 3000 ms and has onBackPressed add a
     * new word missing from the list.
     */
    public void setStyleListener(Boolean fixedDuration) {
        this.fixedDuration = fixedDuration;
    }

    /**
     * Returns 1 when the press only closed the color area or the keyboard, and -1 when the session
     * ended. Ending decides what happens to the word, removes the listeners, resets margins,
     * notifies the batch listener, caption callback or video host, and clears the session flags.
     */
    @Override
    public int onBackPressed() {
        EditDragHandler handler = dragHandler;
        if (handler != null) {
            EditDragView dragView = handler.dragView;
            if (dragView != null) {
                dragView.removeDelayShow();
            }
        }
        videoHandler.onVideoPause();
        pendingWord = null;
        colorPickerView.setVisibility(View.GONE);
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        if (inputShowing) {
            hideKeyboard();
            return 1;
        }
        // The apply-all choice is read before any state is reset, because it is used at the very
        // end.
        boolean applyOthers = applyAllHandler != null && applyAllHandler.isApplyAllChecked();
        loaded = false;
        hideKeyboard();
        boolean addToProject = false;
        if (currentWord != null) {
            // The selected word is remembered so the next new word copies its style in initWord;
            // the discard branches below set it back to null.
            pendingWord = getSelectedWord();
            if (fixedDuration && !hasWord && !videoHandler.getParamHandler().getWords().contains(currentWord)) {
                videoHandler.getParamHandler().addWord(currentWord, false);
            }
            String text = currentWord.getCaption().getText();
            final String defText = getString(R.string.sub_hint);
            // On pad, text that is empty or equal to the hint discards the word, whether or not it
            // is new.
            if (isPad && (defText.equals(text) || TextUtils.isEmpty(text))) {
                pendingWord = null;
                resetWord();
            } else if (hasWord) {
                if (TextUtils.isEmpty(text)) {
                    currentWord.getCaption().getCaptionItem().setHintContent(defText);
                    currentWord.refreshMeasuring();
                    videoHandler.getEditor().refresh();
                }
                if (textChangeCallback != null && hasWord && !TextUtils.equals(text, lastText) && !TextUtils.isEmpty(text)) {
                    textChangeCallback.onTextChanged(currentWord);
                }
                updateDragView();
                if (!edited) {
                    videoHandler.getParamHandler().checkpointUndo();
                    if (isPad) {
                        videoHandler.getParamHandler().recordAdjustUndo(getEditMode());
                    }
                }
            } else if (!currentWord.isTextTemplate() && (defText.equals(text) || TextUtils.isEmpty(text))) {
                pendingWord = null;
                resetWord();
            } else if (videoHandler.isBindScene()) {
                pendingWord = null;
                Scene clipScene = videoHandler.getCurrentScene();
                currentWord.setApplyScene(clipScene, true);
                int[] range = videoHandler.getCurrentSceneRange();
                currentWord.setTimeline(range[0], range[1]);
                updateDragView();
                addToProject = true;
            }
        }
        removeLayoutListener();
        resetLabelState();
        clearSelection();
        if (!isPad) {
            keyboardMargin = 0;
            if (fragmentLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragmentLayout.getLayoutParams();
                layoutParams.bottomMargin = 0;
                this.fragmentLayout.setLayoutParams(layoutParams);
            }
        }
        if (batchMode && batchEdit != null) {
            batchEdit.onBatchComplete();
        } else {
            if (captionCallback != null) {
                captionCallback.onCaptionAction();
            } else {
                videoHandler.onSure(false);
            }
        }
        if (addToProject) {
            videoHandler.onTrackChanged();
        }
        // On non-pad layouts the kept word is selected by id, and -1 is used when no word is left.
        if (!isPad) {
            if (currentWord != null) {
                videoHandler.selectDataById(currentWord.getId());
            } else {
                videoHandler.selectDataById(-1);
            }
        }
        batchMode = false;
        batchEdit = null;
        promptShown = false;
        inputShowing = false;
        edited = false;

        // Apply-to-others runs last, just before currentWord is cleared; it needs a word with a
        // caption and never runs for a CaptionFragment.
        if (applyOthers && applyCallback != null && currentWord != null && currentWord.getCaption() != null && !(this instanceof CaptionFragment)) {
            applyCallback.onApply(currentWord);
        }
        currentWord = null;
        return -1;
    }

    /**
     * Pauses playback, then seeks to 50 ms past the start if the playhead lies outside
     * start..end-100. With preview 1000..4000 and the playhead at 3950, which is past 3900, it
     * seeks to 1050.
     */
    public final void seekToPreview() {
        if (currentWord != null) {
            if (videoHandler.isPlaying()) {
                videoHandler.onVideoPause();
            }
            int currentPosition = videoHandler.getCurrentPosition();
            int startTime = currentWord.getPreviewStart();
            int endTime = currentWord.getPreviewEnd() - 100;
            if (currentPosition > endTime || currentPosition < startTime) {
                //起始时间必须在文字分割的时间内
                videoHandler.onSeekTo(startTime + 50, false);
            }
        }
    }

    public void setFragmentLayout(ViewGroup parent, LinearLayout frame) {
        parentContainer = parent;
        fragmentLayout = frame;
    }

    /**
     * Showing again repeats the setup path: reset the prompt, sync the panels, run initWord and
     * reopen the menu. Hiding cancels the pending apply, restores the save icon, removes the
     * keyboard listener and clears label state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            promptShown = false;
            syncStyleFragment();
            initWord();
            restoreCurrentMenu();
        } else {
            handler.removeCallbacks(applyRunnable);
            saveButton.setImageResource(R.drawable.vemultitrack_sub_sure);
            removeLayoutListener();
            resetLabelState();
            clearSelection();
        }
    }

    /**
     * Every pending callback and message is removed, and the panel references are dropped, so the
     * next view builds new panels.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        styleFragment = null;
        flowerFragment = null;
        textTemplateFragment = null;
        colorFragment = null;
        fontFragment = null;
    }

    /**
     * Only the apply runnable and the keyboard listener are removed here; focus and layout
     * messages stay until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacks(applyRunnable);
        }
        removeLayoutListener();
    }

    /**
     * handler and focusRunnable become null here. scheduleFocus and applyStyle use them without a
     * check, so they must only run while the fragment is attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        currentWord = null;
        keyframeHandler = null;
        videoHandler = null;
        dragHandler = null;
        focusRunnable = null;
        handler = null;
    }

    /**
     * Pausing runs onSure, so on pad leaving the screen ends the session.
     */
    @Override
    public void onPause() {
        super.onPause();
        onSure();
    }

    /**
     * The keyboard is always hidden. The rest runs only on pad with a word: a non-template word
     * with no real text is discarded and the listener marked dirty, then the session ends and the
     * selection is cleared.
     */
    public void onSure() {
        hideKeyboard();
        if (currentWord != null && isPad) {
            if (!currentWord.isTextTemplate()) {
                String text = currentWord.getCaption().getText();
                final String defText = getString(R.string.sub_hint);
                if (defText.equals(text) || TextUtils.isEmpty(text)) {
                    resetWord();
                    videoHandler.getParamHandler().setListenerDirty(true);
                }
            }
            inputShowing = false;
            currentWord = null;
            loaded = false;
            videoHandler.selectDataById(-1);
        }
    }

    /**
     * Exits drag edit, removes the word from the project with an undo checkpoint and an
     * adjust-undo record, removes its list objects, and refreshes the editor; the refresh runs
     * even when no word is open.
     */
    public void resetWord() {
        pendingWord = null;
        dragHandler.exitEdit();
        if (currentWord != null) {
            videoHandler.getParamHandler().removeWordExt(currentWord);
            videoHandler.getParamHandler().checkpointUndo();
            videoHandler.getParamHandler().recordAdjustUndo(getEditMode());
            currentWord.getCaption().removeListLiteObject(false);
        }
        videoHandler.getEditor().refresh();
        currentWord = null;
    }

    /**
     * Dragging applies the color live. Lifting hides the picker and either hands the color to
     * applyPickerColor in text-color mode, or clears the straw selection and reapplies the color
     * to the word and the style panel.
     */
    public void setColorPicker(TextColorpickerView colorPickerView) {
        this.colorPickerView = colorPickerView;
        colorPickerView.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyStyleColor(color);
                if (!textColorMode) {
                    styleFragment.setColorPanel(true, color);
                }
            }

            @Override
            public void onUp() {
                TextBaseFragment.this.colorPickerView.setVisibility(View.GONE);
                if (textColorMode) {
                    applyPickerColor(TextBaseFragment.this.colorPickerView.getColor());
                    return;
                }
                styleFragment.clearStrawSelection();
                int color = TextBaseFragment.this.colorPickerView.getColor();
                applyStyleColor(color);
                styleFragment.setColorPanel(true, color);
            }

            @Override
            public void onDown() {

            }
        });
    }

    /**
     * A subclass can block the color through shouldInterceptColor. The style panel's current
     * submenu picks the target: text, stroke, shadow, label background or glow. Color 0 turns
     * stroke or shadow off; for both, the existing width, radius, distance, angle and alpha are
     * written back with the new color. Label and glow configs are created with 0 when missing.
     */
    private void applyStyleColor(int color) {
        if (shouldInterceptColor(color)) {
            return;
        }
        edited = true;
        com.pelvovik.fragment.subtitle.style.MenuType type = styleFragment.getCurrentMenu();
        if (type == com.pelvovik.fragment.subtitle.style.MenuType.TEXT) {
            styleFragment.setTextColor(color);
            if (currentWord != null) {
                currentWord.getCaptionItem().setTextColor(color);
            }
            refreshCaption();
        } else if (type == com.pelvovik.fragment.subtitle.style.MenuType.STROKE) {
            styleFragment.applyOutlineColor(color);
            if (color == 0) {
                currentWord.getCaptionItem().setOutline(false);
            } else {
                currentWord.getCaptionItem().setOutline(true);
                currentWord.getCaptionItem().setOutlineColor(color);
                currentWord.getCaptionItem().setOutlineWidth(currentWord.getCaptionItem().getOutlineWidth());
            }
            refreshCaption();
        } else if (type == com.pelvovik.fragment.subtitle.style.MenuType.SHADOW) {
            styleFragment.applyShadowColor(color);
            if (color == 0) {
                currentWord.getCaptionItem().setShadow(false);
            } else {
                CaptionItem captionItem = currentWord.getCaptionItem();
                captionItem.setShadow(color, captionItem.getShadowRadius(), captionItem.getShadowDistance(), captionItem.getShadowAngle());
                captionItem.setShadowAlpha(captionItem.getShadowAlpha());
            }
            refreshCaption();
        } else if (type == com.pelvovik.fragment.subtitle.style.MenuType.LABEL) {
            BackgroundConfig background = currentWord.getCaptionItem().getBackground();
            if (background == null) {
                background = new BackgroundConfig(0);
            }
            background.setColor(color);
            styleFragment.setBackgroundConfig(background);
            currentWord.getCaptionItem().setBackground(background);
            refreshCaption();
        } else if (type == com.pelvovik.fragment.subtitle.style.MenuType.GLOW) {
            GlowConfig glowConfig = currentWord.getCaptionItem().getGlowConfig();
            if (glowConfig == null) {
                glowConfig = new GlowConfig(0);
            }
            glowConfig.setColor(color);
            glowConfig.setUseSetColor(true);
            currentWord.getCaptionItem().setGlowConfig(glowConfig);
            styleFragment.setGlowConfig(glowConfig);
            refreshCaption();
        }
        refreshPreview();
        updateView(false);
    }

    /**
     * loaded is set first, so setWord does not repeat setup. With no word, the panels and live
     * data are reset to empty and the style menu is forced unless template was chosen; with a
     * word, its info, flower, subclass panels and its bubble and template ids are pushed out.
     */
    private void syncStyleFragment() {
        loaded = true;
        if (currentWord == null) {
            if (menuType != MenuType.TEXT_TEMPLATE) {
                menuType = MenuType.STYLE;
            }
            if (styleFragment != null) {
                styleFragment.resetWordInfo();
            }
            if (flowerFragment != null) {
                flowerFragment.setFlower(null);
            }
            syncSubFragments();
            viewModel.getSnapshotLiveData().postValue(null);
            viewModel.getSceneLiveData().postValue(null);
            if (menuType != MenuType.TEXT_TEMPLATE) {
                styleRadio.setChecked(true);
            } else {
                templateRadio.setChecked(true);
            }
            return;
        }
        if (styleFragment != null) {
            styleFragment.setWordInfo(currentWord);
        }
        if (flowerFragment != null) {
            flowerFragment.setFlower(currentWord.getFlower());
        }
        syncSubFragments();
        viewModel.getSnapshotLiveData().postValue(new BubbleBean(currentWord.getBubbleResourceId(), currentWord.getBubbleResourceId()));
        viewModel.getSceneLiveData().postValue(new BubbleBean(currentWord.getTemplateCategory(), currentWord.getTemplateResourceId()));
    }

    /**
     * In labelMode the label handler runs applyCurrentStyleToAll before the word redraws; without
     * a word, only that step runs.
     */
    public void refreshCaption() {
        if (labelMode) {
            if (labelStyleHandler != null) {
                labelStyleHandler.applyCurrentStyleToAll();
            }
        }
        if (currentWord != null) {
            currentWord.refresh(false);
        }
    }

    /**
     * Sets the caption index and points the drag view at it, then writes the text into the box
     * with listening off, so the watcher ignores the write. A non-template word showing exactly
     * the hint gets an empty box. A non-empty result moves the cursor to the end after layout, and
     * an empty one hides the range button; the posted style is always currentWord's.
     */
    public final void refreshWord(int index, WordBaseExt word) {
        if (word == null) {
            return;
        }
        if (switchCaptionView != null) {
            switchCaptionView.setVisibility(word.getCaption().getCaptionAll().size() > 1 ? View.VISIBLE : View.GONE);
        }
        word.getCaption().setIndex(index);
        dragHandler.dragView.setOtherIndex(word.getCaption().getIndex());
        textListening = false;
        String text = word.getCaption().getText();
        String hint = getHintText();
        String content = !word.isTextTemplate() && TextUtils.equals(hint, text) ? "" : text;
        if (!TextUtils.isEmpty(EditCaptionHelper.updateCaptionText(subtitleEditText, content, word.getHintText(), hint))) {
            subtitleEditText.post(() -> subtitleEditText.setSelection(subtitleEditText.getText().toString().length()));
        } else {
            selectTextView.setVisibility(View.GONE);
        }
        textListening = true;
        viewModel.getTextLiveData().postValue(currentWord.getCaptionItemStyle());
    }

    /**
     * Records at most one undo entry per session, labelled with the prompt string, and only when a
     * context is available.
     */
    public void showPrompt() {
        if (!promptShown) {
            promptShown = true;
            if (videoHandler != null) {
                Context context = getContext();
                if (context != null) {
                    videoHandler.getParamHandler().recordUndoWithMode(context.getString(R.string.prompt_cover), getEditMode());
                }
            }
        }
    }

    public void setTextChangeCallback(TextChangeCallback textChangeCallback) {
        this.textChangeCallback = textChangeCallback;
    }

    public void setApplyCallback(SubApplyCallback applyCallback) {
        this.applyCallback = applyCallback;
    }

    /**
     * For preview 1000..4000 the drag view's delayVisible gets 3000 and playRange gets 1050, 1000
     * and 3900.
     */
    public final void showPreview() {
        int startTime = currentWord.getPreviewStart();
        int endTime = currentWord.getPreviewEnd();
        dragHandler.dragView.delayVisible(endTime - startTime);
        videoHandler.playRange(startTime + 50, startTime, endTime - 100);
    }

    @Override
    public WordBaseExt getCurrent() {
        return currentWord;
    }

    /**
     * Subclass hooks: syncSubFragments updates the subclass panels, getSelectedWord supplies the
     * style source for the next word, createWord and createWordFromTemplate build the words
     * initWord uses, and getEditMode returns the mode compared with 3003.
     */
    public abstract void syncSubFragments();

    public abstract WordBaseExt getSelectedWord();

    public abstract WordBaseExt createWord();

    public abstract WordBaseExt createWordFromTemplate();

    public abstract int getEditMode();
}
