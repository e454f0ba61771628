/*
 * Builds a panel for editing the style of a PAG caption: text color and opacity, stroke color and
 * width, background color and opacity, bold/italic, and presets. Clicking one of the four radio
 * buttons calls selectType, which sets menuType and shows only that menu's controls. Each color
 * tap, seek-bar drag or toggle is then routed by menuType to the matching StyleListener callback.
 * Current values are kept in fields, filled from a caption by loadFromCaption and
 * applyCaptionStyle or from a preset, and copied back into the views by selectType. A caption
 * passed before the view exists is only stored; setupDefaults replays it after initViews has bound
 * every view.
 */
package com.pelvovik.fragment.subtitle.pag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.helper.PresetRVHandler;
import com.pelvovik.fragment.subtitle.style.MenuType;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.ReplaceableText;

import java.util.Locale;
import java.util.Objects;

/**
 * 字幕(pag)样式面板：文字颜色与透明度、描边、背景、粗体/斜体
 */
public class SubtitleStyleFragmentPag extends BaseFragment {
    /**
     * The four menu radios. strokeRadio's selected state, separate from its checked state, records
     * whether stroke editing is allowed; setStrokeSelected drives it.
     */
    private RadioButton textRadio, strokeRadio, labelRadio, boldRadio;

    /**
     * Decides which property color picks and seek-bar moves change; it starts at TEXT to match
     * setupDefaults checking textRadio.
     */
    private MenuType menuType = MenuType.TEXT;

    /**
     * Marker drawn under the checked radio; null until setupDefaults loads it.
     */
    private Drawable drawable;


    private LinearLayout seekBarLayout;

    private TextView valueText;

    /**
     * Shared seek bar: text opacity under TEXT, stroke width under STROKE; progress 0–100 maps to
     * 0..1.
     */
    private ExtSeekBar2 seekBar;

    private LinearLayout boldItalicLayout;
    private ImageView boldButton;
    private ImageView italicButton;


    private ImageView colorStrawButton, colorNoneButton, colorSwatchesButton;
    private StrawColorView strawColorView;
    private LinearLayout colorSelectLayout;
    private LinearLayout colorLayout;
    private HorizontalScrollView colorScroll;
    private ColorDragView colorDragView;


    /**
     * Last stroke color sent to the listener; 0 after the none button is tapped.
     */
    private int strokeColor;

    /**
     * Stroke width as progress/100, so progress 25 gives 0.25.
     */
    private float strokeWidth;

    private boolean bold = false;

    private boolean italic = false;

    /**
     * Background opacity bar; its progress is also read in applyBackgroundColor.
     */
    private ExtSeekBar2 alphaSeekBar;

    /**
     * Text opacity in 0..1; selectType turns it into progress, e.g. 0.35 becomes 35.
     */
    private float alpha = 1;

    /**
     * Id of the menu radio last selected; 0 means none, and applyPresetStyle then falls back to
     * the text menu.
     */
    private int selectedId;

    private PresetRVHandler presetHandler;

    private int textColor, backgroundColor;

    /**
     * Preset position handed to setupAdapter when the list is built; setPresetProgress can change
     * it before that.
     */
    private int presetIndex = 0;

    /**
     * Background setting that is mutated in place and passed to onBackgroundChanged on every edit;
     * handlers create it with BackgroundConfig(0) if loadFromCaption has not built one.
     */
    private BackgroundConfig backgroundConfig;


    public interface StyleListener {

        /**
         * Receives the text color picked under the TEXT menu, or 0 from the none button.
         */
        void onColor(int color);

        /**
         * 加边框
         */
        void onStrokeChanged(int strokeColor, float strokeWidth);

        /**
         * 加背景
         */
        void onBackgroundChanged(BackgroundConfig backgroundConfig);

        /**
         * 文本透明度
         */
        void onAlphaChanged(float alpha);

        /**
         * 是否粗体
         */
        void onBoldChanged(boolean isBold);

        void onItalicChanged(boolean isItalic);

        void onPresetApplied(PresetStyle preset);

        void onStrawStart();

        /**
         * Receives the straw color when the straw row is visible, otherwise -2.
         */
        void onSwatchColor(int attach);


        /**
         * Called before each menu switch, swatch-row color change and preset application.
         */
        void onEditStart();
    }

    private StyleListener listener;

    /**
     * Chooses between the pad and phone layouts in onCreateView.
     */
    private boolean isPad = false;

    /**
     * Without bound views (textRadio null) the caption is only stored and setupDefaults applies it
     * later; otherwise loadFromCaption(0) reloads every value and returns to the text menu.
     */
    public void setCaption(WordPagCaptionInfoExt info) {

        this.captionInfo = info;
        if (captionInfo == null || textRadio == null) {
            Objects.toString(info);
            return;
        }
        loadFromCaption(0);

    }



    private boolean hideColorStraw = false;
    private boolean hideSwatches = false;
    private boolean hideCurved = false;

    private SubtitleTextFragmentViewModel viewModel;

    /**
     * @param hideColorStraw     隐藏吸色
     * @param hideSwatches       隐藏色板
     */
    public static SubtitleStyleFragmentPag newInstance(boolean hideColorStraw, boolean hideSwatches, boolean hideLeftTextCurved) {
        SubtitleStyleFragmentPag fragment = new SubtitleStyleFragmentPag();
        Bundle bundle = new Bundle();
        bundle.putBoolean("_hide_color_straw", hideColorStraw);
        bundle.putBoolean("_hide_swatches", hideSwatches);
        bundle.putBoolean("_hide_curved", hideLeftTextCurved);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses setSelected rather than setChecked so the radio can still be checked while the stroke
     * click handler refuses it.
     */
    public void setStrokeSelected(boolean selected) {
        strokeRadio.setSelected(selected);
    }

    public MenuType getMenuType() {
        return menuType;
    }

    /**
     * Runs before onCreateView, so the hide flags are known when setupColorControls and
     * onCreateView set visibility.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            hideColorStraw = getArguments().getBoolean("_hide_color_straw", false);
            hideSwatches = getArguments().getBoolean("_hide_swatches", false);
            hideCurved = getArguments().getBoolean("_hide_curved", false);
        }
    }

    @Override
    public int onBackPressed() {
        return -1;
    }


    /**
     * The view model is shared with the parent fragment if there is one, else with the activity.
     * initViews must run before setupDefaults, which uses the views it binds.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (getParentFragment() == null) {
            viewModel = new ViewModelProvider(requireActivity()).get(SubtitleTextFragmentViewModel.class);
        } else {
            viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        }
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_style, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_style_pag, container, false);
        }
        if (hideCurved) {
            findView(R.id.rb_curved).setVisibility(View.GONE);
        }
        initViews();
        setupDefaults();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A caption item with a flower style turns stroke editing off; any other item, or none,
        // turns it on.
        viewModel.getTextLiveData().observe(getViewLifecycleOwner(), captionDataItem -> {
            if (null != captionDataItem) {
                setStrokeSelected(null == captionDataItem.getFlower());
            } else {
                setStrokeSelected(true);
            }
        });
    }

    private WordPagCaptionInfoExt captionInfo;

    /**
     * Binds all views and listeners; the seek-bar and color handlers read colorDragView and
     * strawColorView, which setupColorControls binds here.
     */
    private void initViews() {

        bindTypeRadios();
        setupBoldItalic();
        setupSeekBars();
        setupColorControls();
    }

    private void bindTypeRadios() {
        textRadio = (RadioButton) findView(R.id.rb_text);
        strokeRadio = (RadioButton) findView(R.id.rb_stroke);
        labelRadio = (RadioButton) findView(R.id.rb_label);
        boldRadio = (RadioButton) findView(R.id.rb_bold);

        textRadio.setOnClickListener(v -> {
            selectType(v.getId());
        });

        strokeRadio.setOnClickListener(v -> {
            // By the time this runs the click has already checked the radio. If stroke is not
            // allowed, after 100 ms it unchecks it and re-checks the radio for the unchanged
            // menuType, then shows a toast.
            if (!strokeRadio.isSelected()) {
                rootView.postDelayed(() -> {
                    strokeRadio.setChecked(false);
                    restoreRadioChecked();
                }, 100);
                showToast2(getString(R.string.vemultitrack_flower_cannot_edit));
                return;
            }
            selectType(R.id.rb_stroke);
        });
        labelRadio.setOnClickListener(v -> {
            selectType(R.id.rb_label);
        });
        boldRadio.setOnClickListener(v -> {
            selectType(R.id.rb_bold);
        });
    }

    /**
     * Has no STROKE branch, so if menuType is STROKE nothing is checked again.
     */
    private void restoreRadioChecked() {
        if (menuType == MenuType.TEXT) {
            textRadio.setChecked(true);
        } else if (menuType == MenuType.LABEL) {
            labelRadio.setChecked(true);
        } else if (menuType == MenuType.BOLD) {
            boldRadio.setChecked(true);
        }
    }


    private void setupBoldItalic() {
        boldItalicLayout = (LinearLayout) findView(R.id.ll_bold_italic);
        boldButton = (ImageView) findView(R.id.btn_bold);
        italicButton = (ImageView) findView(R.id.btn_italic);

        // Each click flips the field, shows it on the button and reports it; the field is also
        // what refreshBoldItalic draws.
        boldButton.setOnClickListener(v -> {
            bold = !bold;
            boldButton.setSelected(bold);
            if (listener != null) listener.onBoldChanged(bold);
        });

        italicButton.setOnClickListener(v -> {

            italic = !italic;
            italicButton.setSelected(italic);
            if (listener != null) listener.onItalicChanged(italic);
        });
    }

    private void setupSeekBars() {
        seekBarLayout = (LinearLayout) findView(R.id.ll_seekbar);
        valueText = (TextView) findView(R.id.tv_bar_value);
        seekBar = (ExtSeekBar2) findView(R.id.seekbar);
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label changes on every progress change, including setProgress calls from
                // selectType, e.g. 35 shows "35%". The listener is only called for user drags.
                valueText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (fromUser) {
                    if (menuType == MenuType.STROKE) {
                        // Re-reads the stroke color before reporting: if the swatch row has no
                        // match (index -1), the straw color is used.
                        if (colorDragView.getIndex() == -1) {
                            strokeColor = strawColorView.getColor();
                        } else {
                            strokeColor = colorDragView.getColor();
                        }
                    }
                    float alphaValue = progress / 100f;
                    if (menuType == MenuType.STROKE) {
                        strokeWidth = alphaValue;
                        // A width of exactly 0 is sent as 0.0001 instead, so progress 0 gives
                        // 0.0001 and progress 40 gives 0.4. Under LABEL or BOLD only the label
                        // changes.
                        strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;
                        if (listener != null)
                            listener.onStrokeChanged(strokeColor, strokeWidth);
                    } else if (menuType == MenuType.TEXT) {
                        alpha = alphaValue;
                        if (listener != null) listener.onAlphaChanged(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaSeekBar = (ExtSeekBar2) findView(R.id.bar_alpha_bg);
        alphaSeekBar.setHidePrompt();
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count. Progress 60 sets the background alpha to 0.6 on the
                // existing or new config.
                if (!fromUser)
                    return;
                float alphaValue = progress / 100f;
                if (backgroundConfig == null) {
                    backgroundConfig = new BackgroundConfig(0);
                }
                backgroundConfig.setAlpha(alphaValue);
                listener.onBackgroundChanged(backgroundConfig);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void setupColorControls() {
        colorNoneButton = (ImageView) findView(R.id.btn_color_none);
        colorStrawButton = (ImageView) findView(R.id.color_straw);
        colorSwatchesButton = (ImageView) findView(R.id.color_swatches);
        strawColorView = (StrawColorView) findView(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) findView(R.id.ll_color_select);
        // Marks the straw as active and asks the listener to begin picking. It shows the straw row
        // but deselects its view until the picked color is tapped.
        colorStrawButton.setOnClickListener(v -> {
            colorStrawButton.setSelected(true);
            listener.onStrawStart();
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawColorView.setShowSelect(false);
        });
        colorSwatchesButton.setOnClickListener(v -> {
            // Tells the listener which color the straw row holds, or -2 when that row is hidden.
            if (colorSelectLayout.getVisibility() == View.VISIBLE) {
                lastColor = strawColorView.getColor();
            } else {
                lastColor = -2;
            }
            listener.onSwatchColor(lastColor);
            colorStrawButton.setSelected(false);
        });
        colorStrawButton.setVisibility(hideColorStraw ? View.GONE : View.VISIBLE);
        colorSwatchesButton.setVisibility(hideSwatches ? View.GONE : View.VISIBLE);
        strawColorView.setOnClickListener(v -> {
            // Tapping the straw view applies its color to the current menu and highlights it
            // instead of the swatch row.
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
            if (menuType == MenuType.TEXT) {
                //执行当前选中颜色
                textColor = strawColorView.getColor();
                if (listener != null) listener.onColor(textColor);
            } else if (menuType == MenuType.STROKE) {
                strokeColor = strawColorView.getColor();
                if (listener != null) listener.onStrokeChanged(strokeColor, strokeWidth);
            } else if (menuType == MenuType.LABEL) {
                applyBackgroundColor(strawColorView.getColor());
            }
        });


        colorLayout = (LinearLayout) findView(R.id.ll_color);
        //取消颜色值
        colorNoneButton.setOnClickListener(v -> {
            //取消吸色状态
            colorStrawButton.setSelected(false);
            strawColorView.setShowSelect(false);
            // Clears the current menu's color. Stroke color becomes 0 and the background color is
            // written as -10 on the shared config. The swatch row is then set to transparent.
            if (menuType == MenuType.TEXT) {
                textColor = 0;
                if (listener != null) listener.onColor(textColor);
            } else if (menuType == MenuType.STROKE) {
                strokeColor = 0;
                if (listener != null) listener.onStrokeChanged(strokeColor, strokeWidth);
            } else if (menuType == MenuType.LABEL) {
                if (backgroundConfig == null) {
                    backgroundConfig = new BackgroundConfig(0);
                }
                backgroundConfig.setColor(-10);
                if (listener != null) listener.onBackgroundChanged(backgroundConfig);
            }
            colorDragView.setSelectColor(Color.TRANSPARENT);
        });

        colorScroll = (HorizontalScrollView) findView(R.id.hsv_color);
        colorDragView = (ColorDragView) findView(R.id.color);
        colorDragView.setShowSelect(true);
        // Picking a swatch deselects the straw view and applies the color to the current menu; the
        // listener must already be set.
        colorDragView.setColorChangedListener((color, colorInt) -> {
            strawColorView.setShowSelect(false);
            listener.onEditStart();
            if (menuType == MenuType.TEXT) {
                textColor = color;
                if (listener != null) listener.onColor(textColor);
            } else if (menuType == MenuType.STROKE) {
                strokeColor = color;
                if (listener != null) listener.onStrokeChanged(strokeColor, strokeWidth);
            } else if (menuType == MenuType.LABEL) {
                applyBackgroundColor(color);
            }
        });
    }

    /**
     * Sends the color together with the current opacity bar value, e.g. progress 80 gives alpha
     * 0.8.
     */
    private void applyBackgroundColor(int color) {
        backgroundColor = color;
        if (backgroundConfig == null) {
            backgroundConfig = new BackgroundConfig(0);
        }
        backgroundConfig.setColor(color);
        backgroundConfig.setAlpha(alphaSeekBar.getProgress() / 100f);
        if (listener != null) listener.onBackgroundChanged(backgroundConfig);
    }


    /**
     * setBounds is required because setCompoundDrawables draws nothing without bounds. The text
     * menu becomes the default before setCaption replays any stored caption, and the straw view
     * then takes the caption's text color.
     */
    private void setupDefaults() {
        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.prompt_point_white, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textRadio.setChecked(true);
        textRadio.setCompoundDrawables(null, null, null, drawable);
        selectedId = R.id.rb_text;
        setupPresetList();

        setCaption(captionInfo);
        if (captionInfo != null) {
            //赋值
            updateColorSelection(textColor);
            strawColorView.setColor(textColor);
        }

    }



    /**
     * Redraws the toggles from the fields after they change through a caption or a preset.
     */
    private void refreshBoldItalic() {
        boldButton.setSelected(bold);
        italicButton.setSelected(italic);
    }

    private int lastColor = -2;


    /**
     * setSelectColor returns the matching swatch's x offset. If no swatch matches (index -1), the
     * row scrolls to the start and the color goes to the straw view, whose row is hidden only for
     * transparent. If one matches, the row scrolls to that swatch.
     */
    private void updateColorSelection(int color) {
        int x = colorDragView.setSelectColor(color);
        if (colorDragView.getIndex() == -1) {
            colorScroll.smoothScrollTo(0, 0);
            strawColorView.setShowSelect(true);
            strawColorView.setColor(color);
            if (color != Color.TRANSPARENT) {
                colorSelectLayout.setVisibility(View.VISIBLE);
            } else {
                colorSelectLayout.setVisibility(View.GONE);
            }
        } else {
            colorScroll.smoothScrollTo(x, 0);
            strawColorView.setShowSelect(false);
        }
    }

    /**
     * 选择对应类型
     */
    private void selectType(int selectId) {
        listener.onEditStart();
        selectedId = selectId;

        textRadio.setCompoundDrawables(null, null, null, null);
        strokeRadio.setCompoundDrawables(null, null, null, null);
        labelRadio.setCompoundDrawables(null, null, null, null);
        boldRadio.setCompoundDrawables(null, null, null, null);

        seekBarLayout.setVisibility(View.GONE);
        findView(R.id.bgConfigLayout).setVisibility(View.GONE);
        colorNoneButton.setVisibility(View.VISIBLE);
        boldItalicLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);

        if (selectId == R.id.rb_text) {
            selectRadio(textRadio, MenuType.TEXT);

            colorNoneButton.setVisibility(View.GONE);
            updateColorSelection(textColor);

            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (alpha * 100));
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (selectId == R.id.rb_stroke) {
            selectRadio(strokeRadio, MenuType.STROKE);
            colorNoneButton.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (strokeWidth * 100));
            updateColorSelection(strokeColor);
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (selectId == R.id.rb_label) {
            selectRadio(labelRadio, MenuType.LABEL);
            updateColorSelection(backgroundColor);
            colorLayout.setVisibility(View.VISIBLE);
            findView(R.id.bgConfigLayout).setVisibility(View.VISIBLE);
        } else if (selectId == R.id.rb_bold) {
            selectRadio(boldRadio, MenuType.BOLD);
            colorLayout.setVisibility(View.GONE);
            boldItalicLayout.setVisibility(View.VISIBLE);
            boldItalicLayout.post(() -> {
                refreshBoldItalic();
            });
        }
    }

    /**
     * Sets menuType here, so restoreRadioChecked and every color handler follow the menu chosen
     * last.
     */
    private void selectRadio(RadioButton radioButton, MenuType menuType) {
        this.menuType = menuType;
        radioButton.setChecked(true);
        radioButton.setCompoundDrawables(null, null, null, drawable);
    }


    /**
     * Tapping a preset in the list calls applyPresetStyle; presetIndex picks the initially marked
     * item.
     */
    private void setupPresetList() {
        presetHandler = new PresetRVHandler((RecyclerView) findView(R.id.rv_preset), preset -> applyPresetStyle(preset));
        presetHandler.setupAdapter(this, true, presetIndex);
    }

    /**
     * Copies every preset value into the fields; the background config is only changed if it
     * already exists. selectedId is cleared and then passed back to selectType, which reshows the
     * current menu with the new values, or the text menu when none was selected.
     */
    private void applyPresetStyle(PresetStyle preset) {
        listener.onEditStart();
        if (listener != null) {
            listener.onPresetApplied(preset);
            textColor = preset.getTextColor();
            strokeColor = preset.getOutlineColor();
            strokeWidth = preset.getOutlineWidth();
            backgroundColor = preset.getLabel();
            if (backgroundConfig != null) {
                backgroundConfig.setColor(backgroundColor);
            }
            alpha = preset.getAlpha();
            bold = preset.isBold();
            italic = preset.isItalic();


            if (selectedId == 0) {
                selectType(R.id.rb_text);
            } else {
                int id = selectedId;
                selectedId = 0;
                selectType(id);
            }
        }
    }

    /**
     * A gpu of 0 opens the text menu; any other value is passed to selectType as a radio id. The
     * background config is rebuilt from the item. Stroke editing is re-enabled whatever its
     * previous state.
     */
    private void loadFromCaption(int gpu) {
        if (textRadio == null) return;
        ReplaceableText item = captionInfo.getPagCaptionItem();
        if (item == null) return;
        applyCaptionStyle(item);
        backgroundConfig = new BackgroundConfig(0);
        backgroundConfig.setAlpha(item.backgroundAlpha);
        backgroundConfig.setColor(item.backgroundColor);
        backgroundColor = item.backgroundColor;
        selectedId = 0;
        if (gpu == 0) {
            textRadio.setChecked(true);
            selectType(R.id.rb_text);
        } else {
            selectType(gpu);
        }
        setStrokeSelected(true);
        refreshBoldItalic();
    }


    /**
     * Reads opacity from captionInfo rather than from the item, so captionInfo must be set. Only
     * fields change; views update on the next selectType or refresh.
     */
    public final void applyCaptionStyle(ReplaceableText item) {
        if (item == null) return;
        bold = item.fauxBold;
        italic = item.fauxItalic;
        alpha = captionInfo.getPagCaption().getAlpha();
        //描边
        strokeColor = item.strokeColor;
        strokeWidth = item.strokeWidth;
        textColor = item.fillColor;
    }

    public void setStyleListener(StyleListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value; the listener is not told and the views change on the next stroke menu
     * selection.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Safe to call before the view exists, since the button may still be null.
     */
    public void clearStrawSelection() {
        if (colorStrawButton != null) {
            colorStrawButton.setSelected(false);
        }
    }

    /**
     * Showing puts the color in the straw view and highlights it instead of the swatch row; the
     * listener is not notified. Requires the view to exist.
     */
    public void setColorPanel(boolean show, int color) {
        if (show) {
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawColorView.setColor(color);
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
        } else {
            colorSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the raw value but refreshes with at least 0, so -1 is stored while refreshPreset(0)
     * runs. Before the list exists only the stored value is updated.
     */
    public void setPresetProgress(int progress) {
        presetIndex = progress;
        if (presetHandler != null) {
            presetHandler.refreshPreset(Math.max(0, progress));
        }
    }

    /**
     * Stored only; no callback fires and the swatch row updates on the next text menu selection.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
