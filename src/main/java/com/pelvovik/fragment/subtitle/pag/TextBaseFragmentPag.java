/*
 * Edits one PAG text caption on the video preview. It binds a WordPagCaptionInfoExt, writes style,
 * font, position, template and text changes into its CaptionPagObject, and pushes each change to
 * the editor through the VideoHandlerListener. onCreateView inflates the layout, wires the menu
 * radio buttons and posts refreshCaption, which creates a caption when none is bound and then
 * reopens the menu named by menuType. Menu clicks go through selectMenu, which creates each child
 * panel lazily and swaps it in with switchFragment. A global-layout keyboard listener and a
 * debounced uiHandler message move the edit area while the soft keyboard is up. onBackPressed ends
 * the session: it deletes, saves or scene-binds the caption, notifies the host and resets the
 * per-session flags.
 */
package com.pelvovik.fragment.subtitle.pag;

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
import com.pelvovik.fragment.subtitle.CaptionCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragmentPag;
import com.pelvovik.fragment.subtitle.SubtitleBubbleFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.fragment.subtitle.SubtitlePositionFragment;
import com.pelvovik.fragment.subtitle.bean.BubbleBean;
import com.pelvovik.fragment.subtitle.helper.callback.SubApplyCallback;
import com.pelvovik.fragment.subtitle.helper.callback.TextChangeCallback;
import com.pelvovik.fragment.subtitle.template.PagTextTemplateFragment;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.Keyboard.KeyboardListener;
import com.pelvovik.listener.Keyboard.OnSubGlobalLayoutListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.TextColorpickerView;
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
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.caption.ReplaceableText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 字幕基类
 */
public abstract class TextBaseFragmentPag extends BaseFragment implements PagTextTemplateFragment.Callback {

    /**
     * Ordinal of the STYLE entry in MenuType, exposed as a public constant.
     */
    public static final int menuStyleIndex = MenuType.STYLE.ordinal();

    public LinearLayout bottomLayout;
    /**
     * Passed to OnSubGlobalLayoutListener when the keyboard listener is built. onCreateView sets
     * it to completeMode on pad and to true on phones, so completeMode must already be set by
     * then.
     */
    public boolean keyboardFlag = true;//字幕是否需要上移的标志
    /**
     * Computed in uiHandler as (screen height − keyboard target Y) − subtitle layout height, then
     * applied as bottomLayout's bottom margin plus 20. onBackPressed resets it to 0 on phones.
     */
    public int keyboardOffset = 0;//键盘的偏移量
    /**
     * Recorded from the listener's target Y on the first onShow of each keyboard opening and
     * passed to MenuCapHelper in applyCalviRen.
     */
    public int keyboardHeight = 0;
    /**
     * The first attachKeyboardListener call stores the listener's original Y here. Every later
     * call writes this value back into the new listener, so the baseline stays fixed even if the
     * keyboard's reported height changes between openings.
     */
    public int savedKeyboardHeight = 0;//软键盘的高度有时候展开会出现变化，’记录之前保存的高度
    public RelativeLayout subtitleLayout;
    public EditText subtitleEditText;
    public ImageView sparseSwitchView;
    public HorizontalScrollView menuScrollView;
    public EditDragHandler dragHandler;
    public EditKeyframeHandler keyframeHandler;
    /**
     * Chooses which finishing button initViews shows: tv_complete when true, subtitle_save when
     * false. On pad it also feeds keyboardFlag, so it must be set before the view is created.
     */
    public boolean completeMode = false;
    public CustomLoadingView loadingView;

    public ImageView saveImageView;

    public RadioButton templateRadio, styleRadio, fontRadio, animRadio, positionRadio;
    //文字样式信息
    public WordPagCaptionInfoExt captionInfo;

    public SubtitleStyleFragmentPag styleFragment;

    public PagTextTemplateFragment templateFragment;

    public SubtitleFontFragment fontFragment;

    public SubtitlePositionFragment positionFragment;

    public SubtitleAnimFragmentPag animFragment;

    public SubtitleColorFragment colorFragment;

    /**
     * Read from the SDK UI configuration in onAttach, together with minVerSub, and handed to
     * SubtitleFontFragment.newInstance.
     */
    public String resTypeUrl, subUrl;

    public int minVerSub;

    public View contentView, locationView;

    public ViewGroup parentGroup;

    /**
     * Bounds are set once in initViews from each drawable's minimum width and height.
     */
    public Drawable promptLine, promptLineNone;

    /**
     * The caption text captured in setCaption. onBackPressed compares the final text against it to
     * decide whether textChangeCallback fires.
     */
    public String captionText;

    /**
     * When true, onCreateView hides the location view and refreshCaption skips attaching the
     * keyboard listener and the text watcher.
     */
    public boolean compactMode;
    /** True while a caption is being edited (set by syncCaptionState, cleared when editing ends). */
    public boolean editing;

    /**
     * Bound to the looper of the thread that constructs the fragment. It only acts on
     * layoutMessageWhat, which onChange sends after a 100 ms debounce. Example: screen height 2400
     * and target Y 1500 give 900; with a subtitle layout height of 600 the offset is 300 and the
     * bottom margin becomes 320.
     */
    public Handler uiHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == layoutMessageWhat) {
                ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
                // A target Y of 0 means no keyboard position is known yet, so the layout is left
                // alone.
                if (keyboardListener.getTargetY() != 0) {
                    int height = CoreUtils.getMetrics(getContext()).heightPixels - keyboardListener.getTargetY();
                    keyboardOffset = height - params.height;
                    if (bottomLayout != null) {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                        param.bottomMargin = keyboardOffset + 20;
                        bottomLayout.setLayoutParams(param);
                    }
                    applyCalviRen(true);
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which this plain
            // Handler does not override.
            return false;
        }
    });

    public OnSubGlobalLayoutListener keyboardListener;
    public VideoHandlerListener videoHandler;

    /**
     * Message id for the keyboard-driven relayout. onChange removes any queued copy before sending
     * a new one, so a burst of layout changes produces a single relayout.
     */
    public final int layoutMessageWhat = 0x1647;//键盘上移动的msg

    /**
     * Host hook that onBackPressed calls instead of captionCallback or onSure while batchMode is
     * set.
     */
    public interface OnBatchEdit {
        void onBatchApply();
    }

    /**
     * Cleared, together with batchEdit, at the end of every completed onBackPressed.
     */
    public boolean batchMode = false;//是否是批量编辑
    public OnBatchEdit batchEdit;
    public boolean isPad = false;
    /**
     * The menu to show or restore. setCaption sets it, each show*Menu method overwrites it, and
     * restoreMenuSelection maps it back to a radio button.
     */
    public MenuType menuType = MenuType.STYLE;

    public SubApplyCallback applyCallback;

    public CaptionCallback captionCallback;

    public TextChangeCallback textChangeCallback;

    //文字颜色选择
    public TextColorpickerView colorPicker;
    /**
     * Run through requestEditFocus with a 100 ms delay. The edit text is made focusable in touch
     * mode before requestFocus so the soft input can attach to it. onDetach sets this field to
     * null.
     */
    public Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            subtitleEditText.setFocusable(true);
            subtitleEditText.setFocusableInTouchMode(true);
            subtitleEditText.requestFocus();
            InputUtls.showInput(subtitleEditText);
        }
    };

    public ConstraintLayout constraintLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IGlobalCallback) {
            IGlobalCallback callback = (IGlobalCallback) context;
            parentGroup = callback.getPopupContainer();
            bottomLayout = callback.getContentLayout();
        }
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = configuration.mResTypeUrl;
        subUrl = configuration.subUrl;
        minVerSub = configuration.mMinVerSub;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the "mode_book" flag from the fragment arguments when arguments are present.
            modeBook = bundle.getBoolean("mode_book");
        }
        if (context instanceof VideoHandlerListener) {
            // setVideoHandler also builds a new EditKeyframeHandler around the same handler.
            setVideoHandler((VideoHandlerListener) context);
        }
    }

    public abstract View findMenuView(int resId);

    public abstract int getCaptionIndex();

    /**
     * 预览字幕所在的时间段
     */
    public final void applyPreview() {
        int start = captionInfo.getPreviewStart();
        int end = captionInfo.getPreviewEnd();
        int duration = end - start;
        dragHandler.dragView.delayVisible(duration);
        videoHandler.playRange(start + 50, start, end - 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewModel and pagHelper are created before initViews and startCaptionSetup because
        // refreshCaption and syncCaptionState use both.
        viewModel = new ViewModelProvider(this).get(SubtitleTextFragmentViewModel.class);
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        pagHelper = new PagHelper();
        if(isPad){
            keyboardFlag = completeMode;
        }else{
            keyboardFlag = true;
        }
        // Pad and phone use different layouts. Both must contain every id looked up below, and the
        // menu ids are resolved through findMenuView.
        rootView = inflater.inflate(isPad ? R.layout.fragment_edit_pad_subtitle_new : R.layout.fragment_edit_subtitle_new_pag, container, false);
        initLayout();
        constraintLayout = (ConstraintLayout) findView(R.id.mConstraintLayout);
        if(compactMode){
            findView(R.id.thelocation).setVisibility(View.GONE);
        }
        menuScrollView = (HorizontalScrollView) findView(R.id.menuBar);
        initViews();
        // Starts the session. startCaptionSetup defers refreshCaption with a post so the video
        // container already has a measured size.
        startCaptionSetup();
        subtitleEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus drops any partial text selection on the caption so the preview stops
            // showing it.
            if (!hasFocus) {
                clearTextSelection();
            }
        });
        // Covers the case where setCaption bound an existing caption before the view existed. The
        // undo prompt is recorded once, guarded by promptShown.
        if (videoHandler != null && captionBound) {
            showCoverPrompt();
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        styleFragment = null;
        templateFragment = null;
        colorFragment = null;
        fontFragment = null;
        positionFragment = null;
        animFragment = null;
    }

    /**
     * contentView is the activity's android.R.id.content. It is used for soft-input visibility
     * checks and as the root that the keyboard listener observes.
     */
    private void initViews() {
        if (getActivity() != null) {
            contentView = getActivity().findViewById(android.R.id.content);
        }
        subtitleLayout = (RelativeLayout) findView(R.id.ll_subtitle);
        locationView = findView(R.id.thelocation);
        subtitleEditText = (EditText) findView(R.id.subtitle_et);
        sparseSwitchView = (ImageView) findView(R.id.ivSw);
        // Cycles through the caption's replaceable texts. With 3 texts, index 2 advances to 3,
        // wraps to 0, and showCaptionText loads text 0. With one text or none the button hides
        // itself.
        sparseSwitchView.setOnClickListener(v -> {
            ArrayList<ReplaceableText> sparseText = captionInfo.getSparseText();
            if (sparseText != null && sparseText.size() > 1) {

                int index = captionInfo.getPagCaption().getIndex() + 1;
                if (index >= sparseText.size()) {
                    index = 0;
                }
                showCaptionText(index, captionInfo);
                return;
            }
            sparseSwitchView.setVisibility(View.GONE);
        });

        subtitleEditText.setOnClickListener(v -> {
            // A tap only asks for focus and the keyboard when the keyboard is not already showing.
            if (!KeyboardUtils.isSoftInputVisible(contentView)) {
                requestEditFocus();
            }
        });

        //点击软键盘收起
        saveImageView = (ImageView) findView(R.id.subtitle_save);
        // Does two jobs: it closes the keyboard when the keyboard is up, otherwise it finishes
        // editing through onBackPressed.
        saveImageView.setOnClickListener(v -> {
            if (KeyboardUtils.isSoftInputVisible(contentView)) {
                hideKeyboard();
            } else {
                onBackPressed();
            }
        });
        findView(R.id.tv_complete).setOnClickListener(view->{
            onBackPressed();
        });
        loadingView = (CustomLoadingView) findView(R.id.loading);

        promptLine = ContextCompat.getDrawable(getContext(), R.drawable.prompt_line);
        promptLineNone = ContextCompat.getDrawable(getContext(), R.drawable.prompt_line_none);
        if (promptLine != null) {
            promptLine.setBounds(0, 0, promptLine.getMinimumWidth(), promptLine.getMinimumHeight());
        }
        if (promptLineNone != null) {
            promptLineNone.setBounds(0, 0, promptLineNone.getMinimumWidth(), promptLineNone.getMinimumHeight());
        }
        // Menu buttons are looked up through the subclass's findMenuView, since the menu bar can
        // sit in a different view than rootView.
        templateRadio = (RadioButton) findMenuView(R.id.menu_text_template);
        styleRadio = (RadioButton) findMenuView(R.id.menu_style);
        fontRadio = (RadioButton) findMenuView(R.id.menu_font);


        styleRadio.setChecked(true);
        styleRadio.setOnClickListener(v -> {
            selectMenu(R.id.menu_style);
        });
        templateRadio.setOnClickListener(v -> {
            selectMenu(R.id.menu_text_template);
        });
        fontRadio.setOnClickListener(v -> {
            selectMenu(R.id.menu_font);
        });

        animRadio = (RadioButton) findMenuView(R.id.menu_anim);
        positionRadio = (RadioButton) findMenuView(R.id.menu_position);
        animRadio.setOnClickListener(view -> {
            selectMenu(R.id.menu_anim);
        });
        positionRadio.setOnClickListener(view -> {
            selectMenu(R.id.menu_position);
        });

        // Exactly one of the two finishing buttons is visible, depending on completeMode.
        if(completeMode){
            findView(R.id.tv_complete).setVisibility(View.VISIBLE);
            findView(R.id.subtitle_save).setVisibility(View.GONE);
        }else{
            findView(R.id.tv_complete).setVisibility(View.GONE);
            findView(R.id.subtitle_save).setVisibility(View.VISIBLE);
        }

        // 拦截遮罩层的点击
        findView(R.id.maskFragment).setOnClickListener(view->{

        });

    }

    public abstract void initLayout();

    /**
     * Hides the straw color picker and the keyboard first. Without a bound caption, every request
     * except one made while menuType is already TEXT_TEMPLATE is redirected to the style menu. The
     * mask is hidden here and re-raised only by the style branch.
     */
    public void selectMenu(int resId) {
        hideColorPicker();
        if (KeyboardUtils.isSoftInputVisible(contentView)) {
            hideKeyboard();
        }
        if(captionInfo == null &&menuType != MenuType.TEXT_TEMPLATE){
            resId = R.id.menu_style;
        }
        findView(R.id.maskFragment).setVisibility(View.GONE);
        if (resId == R.id.menu_style) {
            styleRadio.setChecked(true);
            showStyleMenu();

            scrollMenuTo(styleRadio);
            // animTemplate is 0 after a template is chosen from the template menu. The style panel
            // then shows a toast and raises the mask, blocking style edits.
            if(captionInfo.getAnimTemplate() == 0){
                showToast2("该模板不支持调节样式参数");
                findView(R.id.maskFragment).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.maskFragment).setVisibility(View.GONE);
            }
        } else if (resId == R.id.menu_text_template) {
            templateRadio.setChecked(true);
            showTextTemplateMenu();
            scrollMenuTo(templateRadio);
        }  else if (resId == R.id.menu_font) {
            fontRadio.setChecked(true);
            showFontMenu();
            scrollMenuTo(fontRadio);
        } else if (resId == R.id.menu_anim) {
            animRadio.setChecked(true);
            showAnimMenu();
            scrollMenuTo(animRadio);
        } else if (resId == R.id.menu_position) {
            positionRadio.setChecked(true);
            showPositionMenu();
            scrollMenuTo(positionRadio);
        }
    }

    /**
     * Centers the chosen radio button in the horizontal menu bar. It does nothing when the bar is
     * absent from the layout.
     */
    public void scrollMenuTo(View radioButton) {
        if (menuScrollView != null) {
            Utils.scrollToCenter(radioButton, menuScrollView);
        }
    }

    //底部菜单
    private void showStyleMenu() {
        menuType = MenuType.STYLE;
        if (styleFragment == null) {
            styleFragment = SubtitleStyleFragmentPag.newInstance(false, false, false);
            styleFragment.setStyleListener(new SubtitleStyleFragmentPag.StyleListener() {
                @Override
                public void onAlphaChanged(float value) {
                    edited = true;
                    //设置透明度
                    captionInfo.getPagCaption().setAlpha(value);
                    List<AnimationObject> keyFrameAnimateList = captionInfo.getPagCaption().getKeyFrameAnimateList();
                    // When the caption has keyframe animations, the keyframes are rebuilt so they
                    // carry the new alpha.
                    if(keyFrameAnimateList != null && !keyFrameAnimateList.isEmpty()){
                        if(keyframeHandler != null){
                            keyframeHandler.refreshWordKeyFrame(captionInfo, true);
                        }
                    }
                    refreshCaptionPip();
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }

                @Override
                public void onSwatchColor(int color) {
                    colorPicker.setVisibility(View.GONE);
                    // Choosing a swatch closes the straw picker and clears colorPickerActive
                    // before opening the full color panel.
                    colorPickerActive = false;
                    showColorPanel(color);
                }

                @Override
                public void onStrawStart() {
                    showColorFromVideo();
                }

                @Override
                public void onEditStart() {
                    hideColorPicker();
                }

                @Override
                public void onBoldChanged(boolean value) {
                    edited = true;
                    //设置是否加粗
                    captionInfo.getPagCaption().getReplaceableText(0).fauxBold = value;
                    refreshCaptionPip();
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }

                @Override
                public void onStrokeChanged(int color, float updateStroke) {
                    applyStrokeStyle(color, updateStroke);
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }

                @Override
                public void onItalicChanged(boolean value) {
                    edited = true;
                    //设置是否倾斜
                    captionInfo.getPagCaption().getReplaceableText(0).fauxItalic = value;
                    refreshCaptionPip();
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }

                @Override
                public void onBackgroundChanged(BackgroundConfig backgroundConfig) {
                    edited = true;
                    // 设置背景
                    captionInfo.getPagCaptionItem().backgroundColor = backgroundConfig.getColor();
                    // A color value of −10 sets the background alpha to 0. Any other value scales
                    // the config's alpha by 255 and truncates, so an alpha of 0.5 becomes 127.
                    if (backgroundConfig.getColor() == -10) {
                        captionInfo.getPagCaptionItem().backgroundAlpha = 0;
                    } else {
                        captionInfo.getPagCaptionItem().backgroundAlpha = (int) (backgroundConfig.getAlpha() * 255);
                    }
                    dragHandler.unregisterCaptionReceiver();
                    dragHandler.registerCaptionReceiver();
                    refreshCaptionPip();
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }

                @Override
                public void onPresetApplied(PresetStyle presetStyle) {
                    edited = true;
                    captionInfo.setStyleId(presetStyle.getId());
                    captionInfo.getPagCaptionItem().fillColor = presetStyle.getTextColor();
                    captionInfo.getPagCaption().setAlpha(presetStyle.getAlpha());
                    // applyStroke only sets fields; the refreshCaptionPip a few lines down pushes
                    // the result.
                    applyStroke(presetStyle.getOutlineColor(), presetStyle.getOutlineWidth());
                    int backgroundColor = presetStyle.getLabel();
                    // A preset label of 0 clears the background: alpha 0 and color
                    // Integer.MIN_VALUE. Any other label becomes the background color, and the
                    // alpha is left as it was.
                    if (backgroundColor != 0) {
                        captionInfo.getPagCaptionItem().backgroundColor = backgroundColor;
                    } else {
                        captionInfo.getPagCaptionItem().backgroundAlpha = 0;
                        captionInfo.getPagCaptionItem().backgroundColor = Integer.MIN_VALUE;
                    }
                    refreshCaptionPip();
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }

                @Override
                public void onColor(int color) {
                    setFillColor(color);
                    syncPreviewPosition();
                    refreshStyleUi(false);
                }
            });
        }
        styleFragment.setCaption(captionInfo);

        if(captionInfo == null){
            styleFragment.setPresetProgress(-1);
        }else{
            styleFragment.setPresetProgress(captionInfo.getStyleId());
        }

        switchFragment(styleFragment);
    }


    private void showFontMenu() {
        menuType = MenuType.FONT;
        if (fontFragment == null) {
            fontFragment = SubtitleFontFragment.newInstance(resTypeUrl, subUrl, minVerSub);
            // A null font clears the font path. showCoverPrompt runs first so the session's undo
            // record exists before the first change.
            fontFragment.setListener(font -> {
                if (captionInfo == null) {
                    return;
                }
                showCoverPrompt();
                captionInfo.getPagCaption().getReplaceableItem().font = font != null ? font.getLocalPath() : null;
                refreshCaptionPip();
                // refreshCaptionPip has just called saveParamThrottled, so this second call within
                // 3000 ms does not save again.
                saveParamThrottled();
            });

        }

        fontFragment.setSelectedFont(captionInfo.getFontInfo());
        switchFragment(fontFragment);
    }


    /**
     * The callback and both handlers are reassigned on every show because the panel is reused
     * across sessions. The current template category and resource id, or nulls without a caption,
     * are posted to the view model's scene LiveData, which delivers them on the main thread later.
     */
    private void showTextTemplateMenu() {
        menuType = MenuType.TEXT_TEMPLATE;
        if (templateFragment == null) {
            templateFragment = PagTextTemplateFragment.newInstance();
        }


        templateFragment.setCallback(this);
        templateFragment.setDragHandler(dragHandler);
        templateFragment.setVideoHandlerListener(videoHandler);
        BubbleBean bubbleBean ;
        if(captionInfo != null){
            bubbleBean = new BubbleBean(captionInfo.getTemplateCategory(), captionInfo.getTemplateResourceId());
        }else{
            bubbleBean = new BubbleBean(null, null);
        }
        viewModel.getSceneLiveData().postValue(bubbleBean);
        switchFragment(templateFragment);

    }

    /**
     * A template picked here is applied with controlAnim true and sets animTemplate to 1, which
     * keeps the style menu unmasked. The template menu sets 0 instead.
     */
    private void showAnimMenu() {
        menuType = MenuType.ANIM;
        if (animFragment == null) {
            animFragment = SubtitleAnimFragmentPag.newInstance();
            animFragment.setCallback(new SubtitleAnimFragmentPag.Callback() {
                @Override
                public void onReset() {
                }

                @Override
                public void onTemplateChosen(WordTemplateInfo templateInfo) {
                    applyTemplateInfo(templateInfo, true);
                    captionInfo.setAnimTemplate(1);
                }
            });
        }
        switchFragment(animFragment);
    }
    /**
     * Both position callbacks change the caption's show rect, rebuild keyframes when any exist,
     * push the caption, and resync the drag overlay at the current playback position.
     */
    private void showPositionMenu() {
        menuType = MenuType.POSITION;
        if (positionFragment == null) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setPositionListener(new SubtitlePositionFragment.PositionListener() {


                @Override
                public void onMove(float dx, float dy) {
                    edited = true;

                    RectF rec = captionInfo.getPagCaption().getShowRectF();
                    // Example: rect (100,100,300,200) with dx 10 and dy −5 becomes
                    // (110,95,310,195).
                    rec.offset(dx, dy);
                    captionInfo.getPagCaption().setShowRectF(rec);
                    List<AnimationObject> keyFrameAnimateList = captionInfo.getPagCaption().getKeyFrameAnimateList();
                    if(keyFrameAnimateList != null && !keyFrameAnimateList.isEmpty()){
                        if(keyframeHandler != null){
                            keyframeHandler.refreshWordKeyFrame(captionInfo, true);
                        }
                    }
                    refreshCaptionPip();
                    dragHandler.onGetPosition(videoHandler.getCurrentPosition());
                }

                @Override
                public void onPresetSelected(int preset) {
                    edited = true;

                    RectF currentRect = captionInfo.getPagCaption().getShowRectF();
                    // The position panel computes the preset rect from the current one, so the
                    // caption's size carries into the new placement.
                    RectF targetRect = positionFragment.computePresetRect(currentRect, preset);
                    captionInfo.getPagCaption().setShowRectF(targetRect);
                    List<AnimationObject> keyFrameAnimateList = captionInfo.getPagCaption().getKeyFrameAnimateList();
                    if(keyFrameAnimateList != null && !keyFrameAnimateList.isEmpty()){
                        if(keyframeHandler != null){
                            keyframeHandler.refreshWordKeyFrame(captionInfo, true);
                        }
                    }
                    refreshCaptionPip();
                    dragHandler.onGetPosition(videoHandler.getCurrentPosition());
                }
            });
        }
        switchFragment(positionFragment);
    }

    /**
     * The child panel last shown, hidden by the next switchFragment call.
     */
    public BaseFragment currentFragment;


    /**
     * 启动添加字幕
     */
    private void startCaptionSetup() {
        editing = false;
        syncCaptionState();
        rootView.post(() -> {
            refreshCaption();
            restoreMenuSelection();
        });
    }


    /**
     * 同步当前模式下的状态
     */
    private void syncCaptionState() {
        editing = true;

        if (captionInfo == null) {
            if(menuType != MenuType.TEXT_TEMPLATE){
                menuType = MenuType.STYLE;
            }
            if (styleFragment != null) {
                styleFragment.setPresetProgress(-1);
            }
            updateStyleInfo();
            viewModel.getSnapshotLiveData().postValue(null);
            viewModel.getSceneLiveData().postValue(null);
            if(menuType != MenuType.TEXT_TEMPLATE){
                //默认选择样式
                styleRadio.setChecked(true);
            } else {
                templateRadio.setChecked(true);
            }
        } else {
            if (styleFragment != null) {
                styleFragment.setCaption(captionInfo);
                styleFragment.setPresetProgress(captionInfo.getStyleId());
            }

            updateStyleInfo();

            BubbleBean bubbleBean = new BubbleBean(captionInfo.getTemplateCategory(), captionInfo.getTemplateResourceId());
            viewModel.getSceneLiveData().postValue(bubbleBean);
        }
    }

    public abstract void updateStyleInfo();

    /**
     * selectMenu sets menuType again through the show*Menu methods, so calling this twice leaves
     * the state unchanged.
     */
    private void restoreMenuSelection() {
        if (menuType == MenuType.ANIM) {
            selectMenu(R.id.menu_anim);
        } else if (menuType == MenuType.STYLE) {
            selectMenu(R.id.menu_style);
        } else if (menuType == MenuType.POSITION) {
            selectMenu(R.id.menu_position);
        } else if (menuType == MenuType.FONT) {
            selectMenu(R.id.menu_font);
        } else if (menuType == MenuType.TEXT_TEMPLATE) {
            selectMenu(R.id.menu_text_template);
        }else{
            Objects.toString(menuType);
        }
    }

    public boolean modeBook = false;
    public SubtitleTextFragmentViewModel viewModel;
    /**
     * showCaptionText clears this while it writes text programmatically, so the watcher does not
     * treat that write as user typing.
     */
    public boolean textWatcherEnabled = true;//设置是否能监听文字改变期间的事件

    public PagHelper pagHelper;

    /**
     * Sizes pagHelper to the video container before building anything. Without a bound caption it
     * builds a default caption object and registers it through createCaption. With a caption it
     * binds the drag handler, pushes the caption and turns off the drag view's edit control.
     */
    private void refreshCaption() {
        pagHelper.setSize(videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight());
        //更新字幕模板
        CaptionPagObject captionPagObjectTemp = null;
        if(captionInfo == null){
            captionPagObjectTemp = pagHelper.createCaption(null,true,videoHandler,captionInfo,subtitleEditText);
        }
        if (captionInfo == null) {
            createCaption(captionPagObjectTemp);
        } else {
            if(captionPagObjectTemp != null){
                CaptionPagObject caption = captionInfo.getPagCaption();
                videoHandler.getEditorVideo().deletePIP(caption, false);
                captionPagObjectTemp.getReplaceableText(0).text = captionInfo.getText(0);
                captionInfo.setCaptionPagObject(captionPagObjectTemp);
                videoHandler.getEditorVideo().addPip(captionPagObjectTemp, null, true);
                videoHandler.onSeekTo(captionInfo.getStart(), true);
                captionInfo.setVirtualVideo(videoHandler.getEditorVideo(),videoHandler.getEditor());
            }

            //绑定双指操作
            if (dragHandler != null) {
                dragHandler.editWordPag(captionInfo);
            }
            refreshCaptionPip();
            disableDragViewEdit();
        }
        // The watcher is removed before it is added, so repeated refreshes never stack duplicate
        // listeners.
        if (!compactMode) {
            textWatcherEnabled = true;
            //字幕编辑时软键盘顶起
            contentView.post(() -> {
                attachKeyboardListener();
                //直接编辑
                subtitleEditText.removeTextChangedListener(textWatcher);
                subtitleEditText.addTextChangedListener(textWatcher);
            });
        }
        // One-shot keyboard request set by setCaption's pendingEdit.
        if (pendingFocus) {
            pendingFocus = false;
            requestEditFocus();
        }

        // Both branches above leave captionInfo non-null here, so the first replaceable text is
        // loaded into the edit box.
        showCaptionText(0, captionInfo);
    }

    public long lastSaveTime = 0L;


    /**
     * Saves the draft at most once per 3000 ms. Example: after a save at 10000, a call at 12000 is
     * skipped and a call at 13500 saves. A skipped call is not queued; later saves come from later
     * calls or from the direct saveDraft calls in onBackPressed and deleteCaption.
     */
    public final void saveParamThrottled() {
        if (System.currentTimeMillis() - lastSaveTime > 3000) {
            lastSaveTime = System.currentTimeMillis();
            videoHandler.getParamHandler().saveDraft(getCaptionIndex());
        }
    }
    /**
     * Pauses playback and keeps the preview inside the caption. Example: preview 1000 to 4000 with
     * position 3950 is past 3900, so it seeks to 1050. Position 2000 is left as it is.
     */
    private void syncPreviewPosition() {
        if (captionInfo == null) {
            return;
        }
        if (videoHandler.isPlaying()) {
            videoHandler.onVideoPause();
        }
        int pos = videoHandler.getCurrentPosition();
        int start = captionInfo.getPreviewStart();
        int end = captionInfo.getPreviewEnd();
        if (pos > end - 100 || pos < start) {
            videoHandler.onSeekTo(start + 50, false);
        }
    }

    /**
     * The snapshot arrives asynchronously, and the handler may be gone by then, hence the null
     * checks. The picker covers the full normalized rect (0,0,1,1) at container size, and its
     * starting color is applied at once.
     */
    public void showColorFromVideo() {
        viewModel.generateSnapshot(getContext(), videoHandler, bitmap -> {
            if (videoHandler == null || bitmap == null) {
                return;
            }
            colorPicker.setVisibility(View.VISIBLE);
            colorPicker.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1, 1), videoHandler.getContainer().getWidth(),
                    videoHandler.getContainer().getHeight());
            applyFillColor(colorPicker.getColor());
            styleFragment.setColorPanel(true, colorPicker.getColor());
        });
    }


    /**
     * 设置软键盘监听
     */
    private void attachKeyboardListener() {
        removeKeyboardListener();
        if (contentView != null && parentGroup != null && locationView != null) {
            int originalHeight = getResources().getDimensionPixelSize(com.dalrivio.camera.R.dimen.input_edit_parent_height);
            keyboardListener = new OnSubGlobalLayoutListener(contentView, parentGroup, locationView, originalHeight, keyboardFlag);
            keyboardListener.setKeyboardListener(new KeyboardListener() {
                @Override
                public void onShow() {
                    // Guarded by keyboardVisible so repeated layout callbacks act only once per
                    // opening. It records the keyboard height, swaps the save icon to its close
                    // state, re-registers the drag receiver, adjusts the layout, clears selection
                    // and hides the activity's reset button.
                    if (!keyboardVisible) {
                        keyboardHeight = keyboardListener.getTargetY();
                        keyboardVisible = true;
                        //软键盘弹出修改完成图标
                        saveImageView.setImageResource(R.drawable.vemultitrack_input_close);
                        dragHandler.unregisterCaptionReceiver();
                        dragHandler.registerCaptionReceiver();
                        applyCalviRen(true);
                        clearTextSelection();
                        View btnRest = getActivity().findViewById(R.id.btn_reset);
                        if (btnRest != null)
                            btnRest.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onHide() {
                    // Reverses onShow. The flag is cleared after hideKeyboard, and
                    // restoreMenuSelection reopens the current menu panel.
                    if (keyboardVisible) {
                        saveImageView.setImageResource(R.drawable.vemultitrack_sub_sure);
                        hideKeyboard();
                        keyboardVisible = false;
                        applyCalviRen(false);
                        restoreMenuSelection();
                        View btnRest = getActivity().findViewById(R.id.btn_reset);
                        if (btnRest != null)
                            btnRest.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onChange() {
                    // Only schedules a relayout when the area above the keyboard is taller than
                    // the subtitle layout. The 100 ms debounce runs through uiHandler.
                    ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
                    if (keyboardListener.getTargetY() != 0) {
                        int height = CoreUtils.getMetrics(getContext()).heightPixels - keyboardListener.getTargetY();
                        if (height > params.height) {
                            if (uiHandler != null) {
                                uiHandler.removeMessages(layoutMessageWhat);
                                uiHandler.sendEmptyMessageDelayed(layoutMessageWhat, 100);
                            }
                        }
                    }
                }
            });
            // A non-positive value means no baseline has been stored yet.
            if (savedKeyboardHeight <= 0) {
                this.savedKeyboardHeight = keyboardListener.getOriginalY();
            } else {
                keyboardListener.setOriginalY(this.savedKeyboardHeight);
            }
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    /**
     * When true, the picker's onUp returns early, and a confirmed color goes to
     * applyColorFromPicker instead of the style panel.
     */
    public boolean colorPickerActive = false;
    public boolean pendingFocus = false;


    /**
     * restorePosition runs before the reference is dropped, so views the listener moved are put
     * back.
     */
    private void removeKeyboardListener() {

        if (contentView != null && keyboardListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener.restorePosition();
            keyboardListener = null;
        }
    }

    /**
     * Pushes the caption to the editor, refreshes the preview and saves the draft with throttling.
     * It does nothing when no caption is bound.
     */
    public void refreshCaptionPip() {
        if (captionInfo != null) {
            videoHandler.getEditorVideo().updatePip(captionInfo.getPagCaption(), false);
            videoHandler.getEditor().refresh();
            saveParamThrottled();
        }
    }
    /**
     * Acts only once the style panel exists. Both the picker view and the panel's straw state are
     * reset.
     */
    private void hideColorPicker() {
        if (styleFragment != null) {
            colorPicker.setVisibility(View.GONE);
            styleFragment.clearStrawSelection();
        }
    }
    /**
     * Passes both the saved baseline and the last recorded keyboard height to
     * MenuCapHelper.adjustForEditText, with the flag saying whether the keyboard is up.
     */
    private void applyCalviRen(boolean keyboardVisible) {
        MenuCapHelper.adjustForEditText(getContext(), keyboardVisible, parentGroup, subtitleEditText, locationView,
                savedKeyboardHeight, keyboardHeight, constraintLayout);
    }

    /**
     * After a drag ends, the drag view's edit control is turned off and the keyboard is requested
     * again.
     */
    public void onDragFinished() {
        disableDragViewEdit();
        requestEditFocus();
    }

    @Override
    public void onSelectionCleared() {
        edited = true;
        clearTextSelection();
    }

    /**
     * Hides the previous panel, adds the new one only when it is not yet added, and shows it.
     * commitAllowingStateLoss lets the switch run after state is saved, at the cost of the
     * transaction being lost if state is restored.
     */
    public void switchFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.remove(fragment).add(R.id.fragment, fragment);
        }
        transaction.show(fragment).commitAllowingStateLoss();
        rootView.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Captures the original text, the requested menu and the focus flag. An existing caption sets
     * captionBound, resets edited and records the undo prompt. On pad, subtitleEditText must
     * already exist; when no session is open, the full setup runs here with promptShown reset.
     */
    public void setCaption(WordPagCaptionInfoExt info, MenuType menuType, boolean pendingEdit) {
        captionInfo = info;
        captionText = captionInfo != null ? captionInfo.getCaption().getText() : null;
        this.menuType = menuType;
        this.pendingFocus = pendingEdit;
        if (captionInfo != null) {
            captionBound = true;
            edited = false;
            if (videoHandler != null) {
                showCoverPrompt();
            }
        }
        if(captionInfo != null && isPad){
            subtitleEditText.setText( captionInfo.getText());
            if(!editing){
                promptShown = false;
                syncCaptionState();
                refreshCaption();
                restoreMenuSelection();
            }

        }
    }

    public void setDragHandler(EditDragHandler dragHandler) {
        this.dragHandler = dragHandler;
    }

    /**
     * Each call builds a new keyframe handler for the given video handler.
     */
    public void setVideoHandler(VideoHandlerListener videoHandler) {
        this.videoHandler = videoHandler;
        keyframeHandler = new EditKeyframeHandler(videoHandler);
    }

    public void setPagSticker(boolean sticker) {

        pagSticker = sticker;
    }

    public void setApplyCallback(SubApplyCallback applyCallback) {
        this.applyCallback = applyCallback;
    }

    public void setTextChangeCallback(TextChangeCallback textChangeCallback) {
        this.textChangeCallback = textChangeCallback;
    }

    /**
     * onUp hides the picker. When the color panel owns picking it stops there; otherwise it
     * applies the color and updates the style panel's swatch. onColorSelected applies colors live
     * while dragging.
     */
    public void setColorPicker(TextColorpickerView colorPicker) {
        this.colorPicker = colorPicker;
        this.colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onDown() {
            }

            @Override
            public void onUp() {
                colorPicker.setVisibility(View.GONE);
                if (colorPickerActive) {
                    return;
                }
                styleFragment.clearStrawSelection();
                int color = colorPicker.getColor();
                applyFillColor(color);
                styleFragment.setColorPanel(true, color);
            }

            @Override
            public void onColorSelected(int color) {
                applyFillColor(color);
                if (!colorPickerActive) {
                    styleFragment.setColorPanel(true, color);
                }
            }
        });
    }

    /**
     * Marks the caption edited only for a bound caption whose text actually differs. A single-line
     * caption that receives a newline gets its previous text and cursor restored, plus a toast,
     * when that text is non-empty and differs. Other changes pause playback, apply the text and
     * save with throttling.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (captionInfo != null) {
                String text = s.toString();
                if (captionBound
                        && !captionInfo.getPagCaptionItem().text.equals(text)) {
                    edited = true;
                }
                if (captionInfo.onlyone && text.contains("\n")) {
                    String fc = captionInfo.getText();
                    boolean isT = TextUtils.isEmpty(fc);
                    //自定义模板过滤
                    if (!isT && textWatcherEnabled && !fc.equals(text)) {
                        if (subtitleEditText != null) {
                            subtitleEditText.setText(fc);
                            subtitleEditText.setSelection(fc.length());
                        }
                        captionInfo.refreshMeasuring();
                        // The toast text depends on whether the caption came from a text template.
                        showToast2(getString(captionInfo.isTextTemplate() ? R.string.vemultitrack_wrap_text_template : R.string.vemultitrack_wrap_text));
                        return;
                    }
                } else if (textWatcherEnabled) {
                    if (videoHandler.isPlaying()) {
                        videoHandler.onVideoPause();
                    }
                    applyText(text);
                    saveParamThrottled();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text changes can change the edit box height, so the layout is adjusted again for the
            // open keyboard.
            if (textWatcherEnabled)
                applyCalviRen(true);
        }
    };

    /**
     * Set by any change in the session. onBackPressed reads it to decide whether the session's
     * undo step is checkpointed.
     */
    public boolean edited = false;

    /**
     * Empty input writes an empty string when animTemplate is 0 and the edit box's hint otherwise,
     * and marks the caption as having no added text. Non-empty input is written as typed. Neither
     * path saves; the watcher saves afterwards.
     */
    private void applyText(String text) {
        if (text.isEmpty()) {
            String hintText = subtitleEditText.getHint().toString();
            if (captionInfo.getAnimTemplate() == 0) {
                captionInfo.getPagCaptionItem().text = "";
            } else {
                captionInfo.getPagCaptionItem().text = hintText;
            }
            captionInfo.setAddText(0);
        } else {
            captionInfo.getPagCaptionItem().text = text;
            captionInfo.setAddText(1);
        }

        videoHandler.getEditorVideo().updatePip(captionInfo.getPagCaption(), false);
        videoHandler.getEditor().refresh();
    }

    /**
     * Sets the first replaceable text's fill color when a caption is bound, then pushes the
     * caption.
     */
    public void setFillColor(int color) {
        edited = true;
        if (captionInfo != null) {
            captionInfo.getPagCaption().getReplaceableText(0).fillColor = color;
        }
        refreshCaptionPip();
    }

    public void applyStrokeStyle(int strokeColor, float strokeWidth) {
        edited = true;
        applyStroke(strokeColor, strokeWidth);
        refreshCaptionPip();
    }

    /**
     * A color of 0 turns the stroke off and leaves the old color and width in place. Otherwise the
     * width is scaled by 30, so 0.5 becomes 15.
     */
    private void applyStroke(int strokeColor, float strokeWidth) {
        ReplaceableText text = captionInfo.getPagCaption().getReplaceableText(0);
        if (strokeColor == 0) {
            text.applyStroke = false;
        } else {
            text.applyStroke = true;
            text.strokeColor = strokeColor;
            text.strokeWidth = strokeWidth * 30;
        }
    }

    /**
     * Exits drag editing, removes the caption from the editor and the parameter list, checkpoints
     * undo and saves the draft before detaching the caption object. The preview refreshes even
     * when no caption was bound.
     */
    public void deleteCaption() {
        dragHandler.exitEdit();
        if (this.captionInfo != null){
            videoHandler.getEditorVideo().deletePIP(captionInfo.getPagCaption(), true);
            videoHandler.getParamHandler().removeWordExt(this.captionInfo);
            videoHandler.getParamHandler().checkpointUndo();
            videoHandler.getParamHandler().saveDraft(getCaptionIndex());
            this.captionInfo.getCaption().removeListLiteObject(false);
        }
        videoHandler.getEditor().refresh();
        this.captionInfo = null;
    }

    /**
     * Removing before posting collapses repeated requests into one keyboard opening 100 ms later.
     */
    private void requestEditFocus() {
        uiHandler.removeCallbacks(showInputRunnable);
        uiHandler.postDelayed(showInputRunnable, 100);
    }

    private void disableDragViewEdit() {
        if (dragHandler != null) {
            EditDragView dragView = dragHandler.dragView;
            if (dragView != null) {
                dragView.setCtrEdit(false);
            }
        }
    }

    /**
     * Re-enables the drag view's copy and edit controls when editing finishes.
     */
    private void enableDragViewControls() {
        if (dragHandler != null) {
            EditDragView dragView = dragHandler.getDragView();
            if (dragView != null) {
                dragView.setCtrCopy(true);
                dragView.setCtrEdit(true);
            }
        }
    }

    public abstract boolean isSameFillColor(int color);

    /**
     * Skips colors equal to the current fill. The target depends on the style panel's sub-tab:
     * TEXT sets the fill, STROKE sets the stroke (0 turns stroke-over-fill off), and LABEL sets
     * the background. Any other tab only refreshes the style UI.
     */
    private void applyFillColor(int color) {
        if (isSameFillColor(color)) {
            return;
        }
        edited = true;

        //字体样式
        com.pelvovik.fragment.subtitle.style.MenuType menuType = styleFragment.getMenuType();
        if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.TEXT) {
            styleFragment.setTextColor(color);
            if(captionInfo != null){
                captionInfo.getPagCaptionItem().fillColor = color;
            }
            refreshCaptionPip();
        } else if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.STROKE) {
            styleFragment.setStrokeColor(color);
            if (color == 0) {
                captionInfo.getPagCaptionItem().strokeOverFill = false;
            } else {
                captionInfo.getPagCaptionItem().strokeOverFill = true;
                captionInfo.getPagCaptionItem().strokeColor = color;
            }
            refreshCaptionPip();
        } else if (menuType == com.pelvovik.fragment.subtitle.style.MenuType.LABEL) {
            captionInfo.getPagCaptionItem().backgroundColor = color;
            refreshCaptionPip();
        }
        refreshStyleUi(false);
    }

    public abstract void refreshStyleUi(boolean clearSelection);

    /**
     * Only a non-empty selection, where start is less than end, is reset to (0,0,0) and pushed to
     * the preview.
     */
    private void clearTextSelection() {
        if (captionInfo == null || captionInfo.getCaptionItem() == null) {
            return;
        }
        int start = captionInfo.getCaptionItem().getSelectStart();
        int end = captionInfo.getCaptionItem().getSelectEnd();
        if (start < end) {
            captionInfo.getCaptionItem().select(0, 0, 0);
            refreshCaptionPip();
        }
    }

    private String getHintText() {
        return getString(R.string.sub_hint);
    }

    /**
     * Selects the text index on the caption and informs the drag view. The watcher is disabled
     * around the write. For a non-template caption, text equal to the default hint is shown as
     * empty so the hint appears instead. The cursor move is posted so it runs after the new text
     * is set.
     */
    public final void showCaptionText(int index, WordPagCaptionInfoExt captionInfo) {
        if (sparseSwitchView != null) {
            boolean sparse = captionInfo.getSparseText().size() > 1;
            sparseSwitchView.setVisibility(sparse ? View.VISIBLE : View.GONE);
        }

        captionInfo.getPagCaption().setIndex(index);
        dragHandler.dragView.setOtherIndex(captionInfo.getCaption().getIndex());
        textWatcherEnabled = false;
        String content = captionInfo.getText(index);
        String hintText = getHintText();
        if (!captionInfo.isTextTemplate() && TextUtils.equals(hintText, content)) {
            content = "";
        }
        String txt = EditCaptionHelper.updateCaptionText(subtitleEditText, content, captionInfo.getHintText(), hintText);
        if(!TextUtils.isEmpty(txt)){
            subtitleEditText.post(() -> {
                subtitleEditText.setSelection(subtitleEditText.getText().toString().length());
            });
        }

        textWatcherEnabled = true;
        // The style posted comes from the field captionInfo, not from the parameter.
        viewModel.getTextLiveData().postValue(this.captionInfo.getCaptionItemStyle());

    }


    public boolean pagSticker = false;
    /**
     * True for a caption bound through setCaption, false for one built by createCaption. It
     * selects the save path in onBackPressed and gates marking edits in the watcher.
     */
    public boolean captionBound = false;
    /**
     * Limits showCoverPrompt to one undo record per session. It is reset when a session ends or
     * restarts.
     */
    public boolean promptShown = false;

    /**
     * Works in stages. An open color panel is closed and 1 is returned; a visible keyboard is
     * hidden and 1 is returned. Otherwise the session ends: the caption is deleted, saved or
     * attached to the current scene, listeners and margins are reset, the host is notified, and −1
     * is returned.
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
        colorPicker.setVisibility(View.GONE);
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        if (keyboardVisible) {
            hideKeyboard();
            return 1;
        }
        editing = false;
        hideKeyboard();
        boolean refreshNeeded = false;
        if (captionInfo != null) {
            String str = captionInfo.getText(0);
            String sub_hint = getString(R.string.sub_hint);
            // On pad, a caption left empty or equal to the default hint is removed, whatever its
            // origin.
            if (isPad && (sub_hint.equals(str) || TextUtils.isEmpty(str))) {
                deleteCaption();
            } else if (captionBound) {
                // A bound caption left empty gets the hint as its displayed content, rather than
                // being deleted.
                if (TextUtils.isEmpty(str)) {
                    captionInfo.getCaption().getCaptionItem().setHintContent(sub_hint);
                    captionInfo.refreshMeasuring();
                    videoHandler.getEditor().refresh();
                }
                if (textChangeCallback != null && captionBound && !TextUtils.equals(str, captionText) && !TextUtils.isEmpty(str)) {
                    textChangeCallback.onTextChanged(captionInfo);
                }
                enableDragViewControls();
                // An unchanged caption gets its open step (begun in showCoverPrompt) cancelled
                // first. Either way the draft is saved directly.
                if (!edited) {
                    videoHandler.getParamHandler().checkpointUndo();
                }
                videoHandler.getParamHandler().saveDraft(getCaptionIndex());
            } else if (!captionInfo.isTextTemplate()
                    && (sub_hint.equals(str) || TextUtils.isEmpty(str))) {
                deleteCaption();
            } else if (videoHandler.isBindScene()) {
                Scene scene = videoHandler.getCurrentScene();
                captionInfo.setApplyScene(scene, true);
                // The current scene's range supplies the caption's start and end. refreshNeeded
                // then triggers onTrackChanged after the host is notified.
                int[] duration = videoHandler.getCurrentSceneRange();
                captionInfo.setTimeline(duration[0], duration[1]);
                enableDragViewControls();
                refreshNeeded = true;
            }
        }
        removeKeyboardListener();
        clearTextSelection();
        if (!isPad) {
            keyboardOffset = 0;
            if (bottomLayout != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                param.bottomMargin = keyboardOffset;
                bottomLayout.setLayoutParams(param);
            }
        }
        // Only one host notification fires: batch apply first, then captionCallback, then
        // onSure(false).
        if (batchMode && batchEdit != null) {
            batchEdit.onBatchApply();
        } else if (captionCallback != null) {
            captionCallback.onCaptionAction();
        } else {
            videoHandler.onSure(false);
        }
        if (refreshNeeded) {
            videoHandler.onTrackChanged();
        }
        // On phones the finished caption stays selected in the track, or the selection is cleared
        // with −1 when it was deleted.
        if (!isPad) {
            if (captionInfo != null) {
                videoHandler.selectDataById(captionInfo.getId());
            } else {
                videoHandler.selectDataById(-1);
            }
        }
        batchMode = false;
        batchEdit = null;
        promptShown = false;
        keyboardVisible = false;
        edited = false;
        captionInfo = null;
        return -1;
    }

    public abstract void applyColorFromPicker(boolean next, int color);

    private void hideKeyboard() {
        InputUtls.hideKeyboard(subtitleEditText);
    }

    /**
     * Created and added to ll_fragment on first use; later calls only apply the new color. The
     * panel replaces the edit area until a color is confirmed or onBackPressed closes it.
     */
    public void showColorPanel(int color) {
        if (colorFragment == null) {
            colorFragment = SubtitleColorFragment.newInstance(color);
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
            colorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
                @Override
                public void onColorChanged(int color) {
                    applyFillColor(color);
                }

                @Override
                public void onColorConfirmed(boolean next, int color) {
                    // The confirmed color goes to the subclass when the picker flow owns it,
                    // otherwise to the style panel's swatch.
                    if (colorPickerActive) {
                        applyColorFromPicker(next, color);
                    } else {
                        styleFragment.setColorPanel(next, color);
                    }
                    findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }
            });
        } else {
            colorFragment.applyColor(color);
        }
        findView(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    public boolean keyboardVisible = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the layout listener so it does not outlive the view it observes.
        removeKeyboardListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            promptShown = false;
            syncCaptionState();
            refreshCaption();
            restoreMenuSelection();
        } else {
            saveImageView.setImageResource(R.drawable.vemultitrack_sub_sure);
            removeKeyboardListener();
            clearTextSelection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause runs onSure, which on pad ends the open session.
        onSure();
    }

    /**
     * Acts on pad only. A non-template caption left empty or equal to the hint is deleted and the
     * parameter listener is marked dirty. The session is then cleared and the track selection
     * reset to −1.
     */
    public void onSure() {
        hideKeyboard();
        if (captionInfo != null && isPad ) {
            if (!captionInfo.isTextTemplate()) {
                String str = captionInfo.getCaption().getText();
                String sub_hint = getString(R.string.sub_hint);
                if (sub_hint.equals(str) || TextUtils.isEmpty(str)) {
                    deleteCaption();
                    videoHandler.getParamHandler().setListenerDirty(true);
                }
            }
            keyboardVisible = false;
            captionInfo = null;
            editing = false;
            videoHandler.selectDataById(-1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        captionInfo = null;
        keyframeHandler = null;
        videoHandler = null;
        dragHandler = null;
        showInputRunnable = null;
        uiHandler = null;
    }

    @Override
    public void onTemplateChosen(WordTemplateInfo templateInfo) {
        applyTemplateInfo(templateInfo, false);
        captionInfo.setAnimTemplate(0);
    }

    /**
     * Builds a new caption object from the template at the container size. Without a caption, the
     * new object is registered through createCaption; otherwise it replaces the old
     * picture-in-picture object. The template source is recorded, the keyboard listener and
     * watcher are re-attached, and the caption plays from its start to 100 before its end.
     */
    public final void applyTemplateInfo(WordTemplateInfo templateInfo, boolean controlAnim) {
        pagHelper.setSize(videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight());
        CaptionPagObject caption = pagHelper.createCaption(templateInfo,controlAnim,videoHandler,captionInfo,subtitleEditText);
        //更新字幕模板
        if (captionInfo == null) {
            createCaption(caption);
        } else {
            CaptionPagObject oldCaption = captionInfo.getPagCaption();
            videoHandler.getEditorVideo().deletePIP(oldCaption, false);
            captionInfo.setCaptionPagObject(caption);
            videoHandler.getEditorVideo().addPip(caption, null, true);
            //绑定双指操作
            if (dragHandler != null) {
                dragHandler.editWordPag(captionInfo);
            }
            videoHandler.onSeekTo(captionInfo.getStart(), true);
            captionInfo.setVirtualVideo(videoHandler.getEditorVideo(),videoHandler.getEditor());
            videoHandler.getEditor().refresh();
            refreshCaptionPip();
            disableDragViewEdit();
        }
        captionInfo.setTextTemplateSource(templateInfo.mCategory, templateInfo.mResourceId);
        attachKeyboardListener();
        subtitleEditText.removeTextChangedListener(textWatcher);
        subtitleEditText.addTextChangedListener(textWatcher);

        showCaptionText(0, captionInfo);
        videoHandler.playRange(captionInfo.getStart(), captionInfo.getStart(), captionInfo.getEnd() - 100);
    }

    /**
     * Wraps the object in a fresh WordPagCaptionInfoExt with a time-based id, animTemplate 1 and a
     * timeline converted from the object's float start and end. It registers the caption with the
     * parameter handler. Resetting lastSaveTime to 0 makes the throttled save run immediately.
     */
    public final void createCaption(CaptionPagObject caption) {
        captionText = null;
        captionBound = false;
        captionInfo = new WordPagCaptionInfoExt(caption);
        captionInfo.setId(Utils.getMillisSuffix());
        captionInfo.setAnimTemplate(1);
        captionInfo.setPagSticker(pagSticker);
        captionInfo.setTimeline(Utils.floatToMillis(caption.getStart()), Utils.floatToMillis(caption.getEnd()));
        captionInfo.setVirtualVideo(videoHandler.getEditorVideo(),videoHandler.getEditor());
        captionInfo.initDefault(getHintText());
        if (!captionBound) {
            videoHandler.getParamHandler().addWord(captionInfo, Boolean.TRUE);
        }
        if (dragHandler != null) {
            dragHandler.editWordPag(captionInfo);
        }
        captionInfo.refreshMeasuring();
        lastSaveTime = 0;
        saveParamThrottled();
    }

    /**
     * Records one undo step per session, labelled with the prompt_cover string and the caption
     * index. With no context the flag is still set and nothing is recorded.
     */
    public void showCoverPrompt() {
        if (promptShown) {
            return;
        }
        promptShown = true;
        if (videoHandler != null) {
            Context context = getContext();
            if (context != null) {
                videoHandler.getParamHandler().recordUndoWithMode(context.getString(R.string.prompt_cover), getCaptionIndex());
            }
        }
    }
}
