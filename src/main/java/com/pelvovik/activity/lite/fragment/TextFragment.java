/*
 * Edits one caption word drawn over the video, either a new one or the word passed to
 * setSourceWord. prepareWord either creates the word and adds it to the timeline with undo, or
 * takes the source word and moves it back into view. Text typed in the EditText flows through
 * textWatcher into currentWord. Font, alignment, colour and style come from LiveData in the
 * activity-scoped TextFragmentViewModel, and their observers reapply them to currentWord. A global
 * layout listener on the activity content view follows the soft keyboard: when it shows, the
 * bottom panel moves to sit above it, and when it hides, the word is committed. setSourceWord must
 * run before the fragment is created or shown, because refreshInputText and prepareWord read it,
 * and onBackPressed clears it again.
 */
package com.pelvovik.activity.lite.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.lite.helper.onSubLayoutListener;
import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.adapter.FontAdapter;
import com.pelvovik.databinding.VemultitrackLiteFragmentTextBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.InputUtls;

public class TextFragment extends BaseFragment {

    public VemultitrackLiteFragmentTextBinding binding;
    public TextFragmentViewModel viewModel;
    public EditLiteActivityViewModel activityViewModel;
    public FontAdapter fontAdapter;
    public VideoHandlerListener videoHandler;
    /**
     * Word to edit; null means prepareWord creates a new one. onBackPressed resets it to null, so
     * the next show starts a new word unless setSourceWord is called again.
     */
    public WordInfoExt sourceWord;

    /**
     * Word currently being edited, assigned in prepareWord; commitWord sets it to null when the
     * text was empty.
     */
    public WordInfoExt currentWord;
    public View contentView;
    public onSubLayoutListener subLayoutListener;

    /**
     * Only onTextChanged acts; each keystroke rewrites the whole text of currentWord.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isEmpty = s.length() <= 0;
            if (currentWord != null) {
                if (isEmpty) {
                    // Empty input is stored as a single space so the caption still has something
                    // to measure; commitWord treats that single space as empty and deletes the
                    // word.
                    currentWord.setText(" ");
                } else {
                    String text = s.toString();
                    currentWord.setText(text);
                }
                // The order matters: refresh the caption, measure synchronously, resize the box to
                // the new text, then let normalizeWord rebuild the show rect and copy the
                // rotation.
                currentWord.getCaption().refresh(false, false, false);
                currentWord.measureImmediatelySync(); // 文字马上撑开
                currentWord.refreshSize();
                viewModel.normalizeWord(currentWord);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public static TextFragment newInstance() {
        Bundle args = new Bundle();
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, otherwise this cast throws
        // ClassCastException.
        videoHandler = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = VemultitrackLiteFragmentTextBinding.inflate(inflater, container, false);
        // Both view models are scoped to the activity, so style, font and alignment choices
        // survive hiding or recreating this fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(TextFragmentViewModel.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(EditLiteActivityViewModel.class);
        // Must run before any text change, because normalizeWord reads the container through this
        // handler.
        viewModel.setVideoHandler(videoHandler);
        addLayoutListener();
        // The watcher is only attached in onViewCreated, so filling the field here does not write
        // into any word.
        refreshInputText(); // 刷新编辑文字
        fontAdapter = new FontAdapter(requireActivity(), Glide.with(this));
        binding.rvFontData.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener((pos, item) -> {
            binding.rvFontData.scrollToPosition(pos);
            // The selectedFont observer in onViewCreated turns this TtfInfo into a FontInfo on
            // currentWord.
            viewModel.getSelectedFont().setValue((com.pelvovik.model.TtfInfo) item);
        });
        // 异步加载字体
        viewModel.loadFonts(requireContext());
        binding.ivTextAlign.setOnClickListener(v -> viewModel.toggleAlignment());
        // An empty listener still consumes taps, so taps on the panel never reach the container,
        // which would commit the word.
        binding.bottom.setOnClickListener(v -> {
            // 拦截点击
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs before binding is cleared because unbindInput uses binding to detach the watcher
        // and hide the keyboard.
        unbindInput();
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the keyboard listener and text watcher are detached so typing and layout
        // changes elsewhere do not touch the word.
        if (hidden) {
            unbindInput();
            return;
        }
        // The text is filled while the watcher is detached; prepareWord runs last, so the filled
        // text does not reach a word left over from the previous show.
        refreshInputText(); // 刷新编辑文字
        binding.edText.removeTextChangedListener(textWatcher);
        binding.edText.addTextChangedListener(textWatcher);
        if (subLayoutListener != null) {
            // Removing before adding keeps the listener registered exactly once, even after
            // repeated show and hide cycles.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(subLayoutListener);
            // 拦截软件盘高度获取
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(subLayoutListener);
        }

        if (binding != null) {
            // The keyboard is requested 100 ms later, after the fragment has become visible again.
            binding.edText.postDelayed(() -> {
                InputUtls.showInput(binding.edText);
            }, 100);
        }
        prepareWord();
    }

    public final void addLayoutListener() {
        contentView = requireActivity().findViewById(android.R.id.content);
        // 1. 拦截软件高度
        subLayoutListener = new onSubLayoutListener(contentView, new onSubLayoutListener.Callback() {
            @Override
            public void show(int h) {
                // Places the panel so its bottom edge sits at h; for example, with h = 1200 and a
                // panel height of 300, y becomes 900.
                binding.bottom.setY(h - binding.bottom.getHeight());
            }

            @Override
            public void hide() {// 隐藏软键盘
                // Closing the keyboard ends editing in the same way as tapping the container.
                commitWord();
            }
        });
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(subLayoutListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Remove-then-add prevents a second copy of the watcher if the view is created again.
        binding.edText.removeTextChangedListener(textWatcher);
        binding.edText.addTextChangedListener(textWatcher);
        viewModel.getFontList().observe(getViewLifecycleOwner(), list -> {
            if (fontAdapter != null) {
                fontAdapter.updateItems(list, 0);
            }
        });
        InputUtls.showInput(binding.edText);
        binding.container.setOnClickListener(v -> {
            commitWord();
        });
        viewModel.getSelectedFont().observe(getViewLifecycleOwner(), font -> {
            if (currentWord != null) {
                if (null != font) {
                    // A non-null font is wrapped as an ICategoryApi plus FontInfo with its local
                    // path; a null font removes the custom font from the word.
                    ICategoryApi action = new ICategoryApi(font.url, font.icon, font.code);
                    action.setId(font.id + "");
                    FontInfo fontInfo = new FontInfo("0", action);
                    fontInfo.setLocalPath(font.local_path);
                    currentWord.setFontInfo(fontInfo);
                } else {
                    currentWord.setFontInfo(null);
                }
                currentWord.refresh(false);
            }
        });
        viewModel.getAlignment().observe(getViewLifecycleOwner(), algin -> {
            if (algin != null) {
                int res;
                // Alignment codes map as follows: 4 gives centre (1,1), 6 gives right (2,1), and
                // any other value, including the default 5, gives left (0,1). The view model
                // cycles the codes 5, 6, 4, then back to 5.
                if (algin == 4) {
                    res = R.drawable.vemultitrack_lite_text_center;
                    setAlignment2(1,1);
                } else if (algin == 6) {
                    res = R.drawable.vemultitrack_lite_text_right;
                    setAlignment2(2,1);
                } else {
                    res = R.drawable.vemultitrack_lite_text_left;
                    setAlignment2(0,1);
                }
                binding.ivTextAlign.setImageResource(res);
                if (currentWord != null) {
                    applyStyle(currentWord);
                }
            }
        });
        viewModel.getPanelMode().observe(getViewLifecycleOwner(), mode -> {
            // Mode 0 shows the font list and mode 1 shows the colour picker; other values leave
            // visibility unchanged.
            if (mode == 0) {
                binding.colorLayout.setVisibility(View.GONE);
                binding.rvFontData.setVisibility(View.VISIBLE);
            } else if (mode == 1) {
                binding.colorLayout.setVisibility(View.VISIBLE);
                binding.rvFontData.setVisibility(View.GONE);
            }
        });
        binding.ivTextColor.setOnClickListener(v -> {
            // Unboxing is safe because panelMode starts at 0 and is only ever set to 0 or 1.
            int currentMode = viewModel.getPanelMode().getValue();
            viewModel.getPanelMode().postValue(currentMode == 0 ? 1 : 0);
        });
        binding.colorClose.setOnClickListener(v -> viewModel.getPanelMode().postValue(0));
        viewModel.getTextColor().observe(getViewLifecycleOwner(), color -> {
            if (color != null) {
                binding.colorDragView.setSelectColor(color);
                if (currentWord != null) {
                    applyStyle(currentWord);
                }
            }
        });
        binding.colorDragView.setShowSelect(true);
        binding.colorDragView.setColorChangedListener((colorInt, sweepkAngle) -> {
            int styleIndex = viewModel.getStyleIndex().getValue();
            // Styles 1 and 2 draw black text on a coloured background, so the picker edits the
            // background colour there and the text colour for styles 0 and 3.
            if (styleIndex == 1 || styleIndex == 2) {
                viewModel.getBackgroundColor().setValue(colorInt);
            } else {
                viewModel.getTextColor().setValue(colorInt);
            }
            refreshStyleIcon();
            if (currentWord != null) {
                applyStyle(currentWord);
            }
        });
        // Each tap cycles the style index 0, 1, 2, 3 and back to 0.
        binding.ivTextStyle.setOnClickListener(v -> viewModel.nextStyle());

        viewModel.getStyleIndex().observe(getViewLifecycleOwner(), i -> refreshStyleIcon());

        binding.tvSure.setOnClickListener(v -> {
            // The posted value is null when the text was empty and the word was deleted.
            WordInfoExt word = commitWord();
            activityViewModel.getStateLiveData().postValue(word);
        });
        // The word is prepared at view creation, after all observers are registered.
        prepareWord();
    }

    /**
     * 1、创建、设置字幕
     */
    public final void prepareWord() {
        videoHandler.getEditor().pause();
        RectF rectDefault = new RectF();
        // Values are fractions of the frame: left about 0.1, top 0.1, right 0.9, bottom 0.3. They
        // become the static default for all WordBaseExt instances.
        rectDefault.set(0.099999994f, 0.1f, 0.9f, 0.30f);
        WordBaseExt.mDefaultShowRectF.set(rectDefault);
        if (sourceWord == null) { // 创建
            currentWord = new WordInfoExt();
            currentWord.getCaption().setEnableCenterPosition(true);
            currentWord.setId(Utils.getNanoSuffix());
            currentWord.setIsExtractWord(false); // 非智能抠字模式
            currentWord.setVirtualVideo(videoHandler.getEditorVideo(), videoHandler.getEditor());
            // A new word spans the whole video, from 0 to the editor duration.
            currentWord.setTimeline(0, videoHandler.getDuration());

            String textDefault = " ";
            // Starts with a single space so nothing is visible until the user types.
            currentWord.initDefault(textDefault, new RectF(rectDefault), new RectF(rectDefault), 1.0f); // 文字不见
            currentWord.getCaptionItem().setFontSize(20);
            currentWord.getCaption().setWordWarpSize(rectDefault.width());
            currentWord.refreshMeasuring();
            currentWord.bMeasureImmediately = false; // 第一次不用撑开
            // Added with undo and placed on the timeline immediately, before any text exists;
            // commitWord removes it again if it stays empty.
            videoHandler.getParamHandler().addWordInfoWithUndo(currentWord, true); // 添加字幕到时间轴
        } else {
            currentWord = sourceWord;
        }
        if (sourceWord != null) {// 编辑已有文字 - 调整显示位置
            RectF rect = new RectF(sourceWord.getShowRectF());
            boolean isReset = false;
            // 显示区域的位置
            if (rect.centerY() > 0.5f) {
                float offsetY = rect.height() / 2 + 0.1f - rect.centerY();
                rect.offset(0, offsetY);
                isReset = true;
            }
            // A word sticking out past either side is centred horizontally on 0.5 without changing
            // its width.
            if (rect.left < 0.0f || rect.right > 1.0f) {
                float offsetX = 0.5f - rect.centerX();
                rect.offset(offsetX, 0);
                isReset = true;
            }
            if (isReset) {
                // currentWord is the same object as sourceWord here, so the adjusted rect is
                // written into the source word itself.
                currentWord.setShowRectF(rect); // 设置位置
            }
        }
        currentWord.measureImmediatelySync();
        currentWord.refreshSize();
    }

    public final void setAlignment2(int align,int valign) {
        if (this.currentWord != null) {
            currentWord.getCaptionItem().setAlignment(align,valign);
            currentWord.refresh(false); // 刷新 - 同步
        }
    }
    /**
     * Style indexes 1 to 3 map to icons style_2 to style_4; any other index shows style_1.
     */
    public final void refreshStyleIcon() { // 刷新图标
        int index = viewModel.getStyleIndex().getValue();
        if (index == 1) {
            binding.ivTextStyle.setImageResource(R.drawable.vemultitrack_lite_text_style_2);
        } else if (index == 2) {
            binding.ivTextStyle.setImageResource(R.drawable.vemultitrack_lite_text_style_3);
        } else if (index == 3) {
            binding.ivTextStyle.setImageResource(R.drawable.vemultitrack_lite_text_style_4);
        } else {
            binding.ivTextStyle.setImageResource(R.drawable.vemultitrack_lite_text_style_1);
        }
        if (currentWord != null) {
            applyStyle(currentWord);
        }
    }

    // 显示编辑文字
    public final void refreshInputText() {
        if (sourceWord != null && sourceWord.getText() != null) {
            binding.edText.setText(sourceWord.getText());
            // Puts the cursor at the end of the existing text.
            binding.edText.setSelection(sourceWord.getText().length());
        } else {
            binding.edText.setText("");
        }
    }

    /**
     * currentWord must be non-null here, since getText is read without a check. onBackPressed runs
     * first in every case; an empty word is then deleted and currentWord set to null.
     */
    public final WordInfoExt commitWord() {
        onBackPressed();
        if (!TextUtils.isEmpty(currentWord.getText()) && !" ".equals(currentWord.getText())) {
            return currentWord;
        } else {
            // Removes the empty word's pip from the editor video so an empty caption does not stay
            // on the timeline.
            videoHandler.getEditorVideo().deletePIP(currentWord.getPip(), true);
            // 删除无用对象
            currentWord = null;
            return null;
        }
    }

    @Override
    public int onBackPressed() {
        unbindInput();
        if (currentWord != null) {
            currentWord.unRegisteredCaption();
        }
        videoHandler.onSure(true);
        sourceWord = null;
        return super.onBackPressed();
    }

    /**
     * 应用样式
     */
    public final void applyStyle(WordInfoExt word) {
        // Style 0 uses plain coloured text; style 1 uses black text on an opaque background; style
        // 2 uses black text on the background colour at alpha 127; style 3 uses coloured text with
        // a 0.4-wide black outline on a transparent background.
        int styleIndex = viewModel.getStyleIndex().getValue();
        if (styleIndex == 1) {
            word.getCaption().getCaptionItem().setTextColor(Color.BLACK);
            word.getCaption().getCaptionItem().setBackgroundColor(viewModel.getBackgroundColor().getValue());
        } else if (styleIndex == 2) {
            word.getCaption().getCaptionItem().setTextColor(Color.BLACK);
            // For example, opaque white 0xFFFFFFFF becomes 0x7FFFFFFF, roughly half transparent.
            word.getCaption().getCaptionItem().setBackgroundColor(ColorUtils.setAlphaComponent(viewModel.getBackgroundColor().getValue(), 127));
        } else if (styleIndex == 3) {
            word.getCaption().getCaptionItem().setTextColor(viewModel.getTextColor().getValue());
            word.getCaption().getCaptionItem().setBackgroundColor(Color.TRANSPARENT);
            word.getCaption().getCaptionItem().setOutline(true);
            word.getCaption().getCaptionItem().setOutlineColor(Color.BLACK);
            word.getCaption().getCaptionItem().setOutlineWidth(0.4f);
        } else {
            word.getCaption().getCaptionItem().setTextColor(viewModel.getTextColor().getValue());
            word.getCaption().getCaptionItem().setBackgroundColor(Color.TRANSPARENT);
            word.getCaption().getCaptionItem().setOutline(false);
        }
        // The effect is rebuilt first so that the word refresh draws the new colours.
        word.getCaption().getCaptionItem().refreshEffect();
        word.refresh(false);
    }

    /**
     *  取消软键接口
     */
    public final void unbindInput() {
        // Called from onDestroyView, from onHiddenChanged when hidden and from onBackPressed;
        // removing a listener that is not registered has no effect, so repeated calls are
        // harmless.
        if (subLayoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(subLayoutListener);
            subLayoutListener.clearKeyboardState();
        }
        if (binding != null) {
            binding.edText.removeTextChangedListener(textWatcher);
            InputUtls.hideKeyboard(binding.edText);
        }
    }

    public void setSourceWord(WordInfoExt sourceWord) {
        this.sourceWord = sourceWord;
    }
}
