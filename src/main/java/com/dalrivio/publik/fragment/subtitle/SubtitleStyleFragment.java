/*
 * Provides the subtitle style editor: six radio tabs choose which part of the caption's look the
 * shared controls edit, and every user change is written into a field and sent to a StyleListener.
 * One color palette and one percentage seek bar are reused across tabs, and the current MenuType
 * decides which field they write. Stroke and shadow callbacks resend the whole value group, so the
 * host never gets a partial update. Values come in through bindWordInfo or applyPreset, and
 * refreshViews pushes the fields back into the controls. The selectMenu method only rebuilds a
 * panel when the tab id changes, so callers reset checkedId to 0 to force a rebuild.
 */
package com.dalrivio.publik.fragment.subtitle;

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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.adapter.PresetAdapter;
import com.dalrivio.publik.fragment.subtitle.bean.PresetStyle;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.ExtSeekBar3;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the editing state as plain fields that mirror the bound caption, so switching tabs can
 * restore each control from memory without asking the caption again.
 */
public class SubtitleStyleFragment extends BaseFragment {

    public RadioButton textTab;
    public RadioButton strokeTab;
    public RadioButton shadowTab;
    public RadioButton labelTab;
    public RadioButton alignTab;
    public RadioButton spacingTab;
    public ImageView colorNoneButton;

    public LinearLayout colorLayout;

    public LinearLayout boldItalicLayout;
    public ImageView boldButton;
    public ImageView italicButton;
    public ImageView underlineButton;

    public LinearLayout seekBarLayout;
    public LinearLayout wordSizeLayout;
    public TextView barValueText;
    public ExtSeekBar2 seekBar;
    public ExtSeekBar2 wordSizeSeekBar;

    public ColorDragView colorDragView;
    public HorizontalScrollView colorScrollView;
    public RecyclerView presetList;
    public ArrayList<PresetStyle> presetStyles;

    public LinearLayout shadowLayout;

    public TextView radiusText;
    public ExtSeekBar2 radiusSeekBar;

    public TextView distanceText;
    public ExtSeekBar2 distanceSeekBar;

    public TextView angleText;
    public ExtSeekBar2 angleSeekBar;

    public TextView alphaText;
    public ExtSeekBar2 alphaSeekBar;

    public LinearLayout spacingLayout;
    public TextView lineSpacingText;
    public ExtSeekBar3 lineSpacingSeekBar;
    public TextView wordKerningText;
    public ExtSeekBar3 wordKerningSeekBar;

    /**
     * Style values edited by the controls; opacity, outline width and the shadow values are kept
     * as fractions where a seek bar progress of 45 becomes 0.45, and alpha starts at 1 so the text
     * bar reads 100% before any caption is bound.
     */
    public int labelColor;
    public int textColor;
    public float alpha = 1.0F;
    public int outlineColor;
    public float outlineWidth;
    public int shadowColor;
    public float shadowRadius;
    public float shadowDistance;
    public float shadowAngle;
    public float shadowAlpha;
    /**
     * Spacing values follow a two-part scale: seek bar progress 10 means 0, 0 means -0.1, and 100
     * means 1.0.
     */
    public float lineSpacing;
    public float wordKerning;

    /**
     * Marker drawn under the checked tab; setCompoundDrawables needs bounds already set on the
     * drawable, which setupDefaultState does.
     */
    public Drawable checkedDrawable;

    /**
     * Decides which field the shared palette, the "none" button and the shared seek bar write to.
     */
    public MenuType menuType = MenuType.TEXT;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;

    /**
     * Id of the tab last applied by selectMenu; 0 means no tab, which makes the next selectMenu
     * call rebuild the panel even for the same id.
     */
    public int checkedId;
    /**
     * Caption being edited; it may be stored before the views exist and be applied once they do.
     */
    public WordInfoExt wordInfo;

    public StyleListener listener;

    /**
     * Finds every child view and attaches its listener; it must run before setupDefaultState,
     * which uses textTab and presetList.
     */
    private void initViews() {
        textTab = (RadioButton) getChildView(R.id.rb_text);
        strokeTab = (RadioButton) getChildView(R.id.rb_stroke);
        shadowTab = (RadioButton) getChildView(R.id.rb_shadow);
        labelTab = (RadioButton) getChildView(R.id.rb_label);
        alignTab = (RadioButton) getChildView(R.id.rb_align);
        spacingTab = (RadioButton) getChildView(R.id.rb_spacing);
        textTab.setOnClickListener(v -> selectMenu(R.id.rb_text));
        strokeTab.setOnClickListener(v -> selectMenu(R.id.rb_stroke));
        shadowTab.setOnClickListener(v -> selectMenu(R.id.rb_shadow));
        labelTab.setOnClickListener(v -> selectMenu(R.id.rb_label));
        alignTab.setOnClickListener(v -> selectMenu(R.id.rb_align));
        spacingTab.setOnClickListener(v -> selectMenu(R.id.rb_spacing));

        colorNoneButton = (ImageView) getChildView(R.id.btn_color_none);
        colorLayout = (LinearLayout) getChildView(R.id.ll_color);
        // Writes transparent into whichever color the current tab edits and reports it; in the
        // align and spacing tabs no field changes, but the palette selection is still cleared.
        colorNoneButton.setOnClickListener(v -> {
            if (menuType == MenuType.TEXT) {
                textColor = Color.TRANSPARENT;
                if (listener != null) {
                    listener.onColor(textColor);
                }
            } else if (menuType == MenuType.STROKE) {
                outlineColor = Color.TRANSPARENT;
                if (listener != null) {
                    // The stroke width is resent with the color so the host receives a complete
                    // outline setting.
                    listener.onStrokeChanged(outlineColor, outlineWidth);
                }
            } else if (menuType == MenuType.SHADOW) {
                shadowColor = Color.TRANSPARENT;
                if (listener != null) {
                    listener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            } else if (menuType == MenuType.LABEL) {
                labelColor = Color.TRANSPARENT;
                if (listener != null) {
                    listener.onLabelColorChanged(labelColor);
                }
            }
            // Runs outside the listener checks, so the palette highlight is cleared even when no
            // listener is set.
            colorDragView.setSelectColor(Color.TRANSPARENT);
        });

        boldItalicLayout = (LinearLayout) getChildView(R.id.ll_bold_italic);
        boldButton = (ImageView) getChildView(R.id.btn_bold);
        italicButton = (ImageView) getChildView(R.id.btn_italic);
        underlineButton = (ImageView) getChildView(R.id.btn_underline);
        // Each toggle flips its flag and mirrors it in the button's selected state, which
        // refreshViews later restores from the same flag.
        boldButton.setOnClickListener(v -> {
            bold = !bold;
            boldButton.setSelected(bold);
            if (listener != null) {
                listener.onBoldChanged(bold);
            }
        });
        italicButton.setOnClickListener(v -> {
            italic = !italic;
            italicButton.setSelected(italic);
            if (listener != null) {
                listener.onItalicChanged(italic);
            }
        });
        underlineButton.setOnClickListener(v -> {
            underline = !underline;
            underlineButton.setSelected(underline);
            if (listener != null) {
                listener.onUnderlineChanged(underline);
            }
        });

        seekBarLayout = (LinearLayout) getChildView(R.id.ll_seekbar);
        wordSizeLayout = (LinearLayout) getChildView(R.id.ll_word_size);
        barValueText = (TextView) getChildView(R.id.tv_bar_value);
        seekBar = (ExtSeekBar2) getChildView(R.id.seekbar);
        wordSizeSeekBar = (ExtSeekBar2) getChildView(R.id.sbWordSize);
        // One bar serves two tabs: in the text tab it sets opacity, and in the stroke tab it sets
        // outline width; other tabs hide it.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label is updated for programmatic setProgress calls too, so selectMenu's
                // progress changes also refresh the percentage text.
                barValueText.setText(String.format(Locale.CHINA, "%d%%", progress));
                // Only user drags are reported, so progress set by selectMenu or refreshViews is
                // not echoed back to the listener.
                if (fromUser) {
                    float pro = progress / 100.f;

                    if (menuType == MenuType.STROKE) {
                        outlineWidth = (pro);
                        // A progress of 0 gives a width of 0.0001 rather than 0, so the listener
                        // never receives an exactly zero outline width from this bar.
                        outlineWidth = (outlineWidth == 0 ? 0.0001F : outlineWidth);
                        if (listener != null) {
                            listener.onStrokeChanged(outlineColor, outlineWidth);
                        }
                    } else if (menuType == MenuType.TEXT) {
                        alpha = pro;
                        if (listener != null) {
                            listener.onAlphaChanged(alpha);
                        }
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

        wordSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Size is clamped to at least 1: a drag to 0 moves the thumb back to 1 and
                    // reports 1.
                    if (progress == 0) {
                        wordSizeSeekBar.setProgress(1);
                        progress = 1;
                    }
                    listener.setTextSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorScrollView = (HorizontalScrollView) getChildView(R.id.hsv_color);
        colorDragView = (ColorDragView) getChildView(R.id.color);
        // Starts the palette on textColor, which is 0 until a caption is bound, and scrolls the
        // strip to the x position that getIndex reports.
        colorDragView.setSelectColor(textColor);
        colorScrollView.smoothScrollTo(colorDragView.getIndex(), 0);
        // Same dispatch as the "none" button, but with the picked color; the pos argument is not
        // used.
        colorDragView.setColorChangedListener((color, pos) -> {
            if (menuType == MenuType.TEXT) {
                textColor = color;
                if (listener != null) {
                    listener.onColor(textColor);
                }
            } else if (menuType == MenuType.STROKE) {
                outlineColor = color;
                if (listener != null) {
                    listener.onStrokeChanged(outlineColor, outlineWidth);
                }
            } else if (menuType == MenuType.SHADOW) {
                shadowColor = color;
                if (listener != null) {
                    // If the shadow has neither offset nor blur, picking a color alone would give
                    // no visible shadow, so distance is set to 0.1 and the distance bar to 10;
                    // that setProgress is not from the user, so it only updates the distance
                    // label.
                    if (shadowDistance < 0.001f && shadowRadius < 0.001f) {
                        shadowDistance = 0.1f;
                        distanceSeekBar.setProgress((int)(shadowDistance * 100));
                    }
                    listener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            } else if (menuType == MenuType.LABEL) {
                labelColor = color;
                if (listener != null) {
                    listener.onLabelColorChanged(labelColor);
                }
            }
        });
        presetList = (RecyclerView) getChildView(R.id.rv_preset);

        shadowLayout = (LinearLayout) getChildView(R.id.ll_shadow);
        radiusText = (TextView) getChildView(R.id.tv_radius);
        radiusSeekBar = (ExtSeekBar2) getChildView(R.id.bar_radius);
        // Each shadow bar turns progress into a fraction (progress 25 gives 0.25) and sends all
        // five shadow values, so the other three are resent unchanged.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (fromUser) {
                    shadowRadius = (progress / 100.f);
                    listener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        distanceText = (TextView) getChildView(R.id.tv_distance);
        distanceSeekBar = (ExtSeekBar2) getChildView(R.id.bar_distance);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (fromUser) {
                    shadowDistance = (progress / 100.f);
                    listener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The angle is also stored as progress / 100, so the full bar range maps to the same
        // fraction scale as the other shadow values.
        angleText = (TextView) getChildView(R.id.tv_angle);
        angleSeekBar = (ExtSeekBar2) getChildView(R.id.bar_angle);
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Dispatch comes before the label update here, unlike the radius and distance
                    // bars, but the label shows the same value either way.
                    shadowAngle = (progress / 100.f);
                    listener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                angleText.setText(String.format(Locale.CHINA, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        alphaText = (TextView) getChildView(R.id.tv_alpha);
        alphaSeekBar = (ExtSeekBar2) getChildView(R.id.bar_alpha);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shadow opacity uses the same progress / 100 scale; refreshViews sets this
                    // bar to 100 after a preset, because applyPreset sets shadowAlpha to 1.
                    shadowAlpha = (progress / 100.f);
                    listener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                alphaText.setText(String.format(Locale.CHINA, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        spacingLayout = (LinearLayout) getChildView(R.id.ll_spacing);
        lineSpacingText = (TextView) getChildView(R.id.tv_line_spacing);
        lineSpacingSeekBar = (ExtSeekBar3) getChildView(R.id.bar_line_spacing);
        lineSpacingSeekBar.setLeftValue(0.1f);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The field is recomputed from progress even on programmatic changes, so a stored
                // value is rounded to the bar's steps: 0.333 set by refreshViews becomes progress
                // (int) 39.97 = 39, then (39 - 10) / 90 ≈ 0.322. Progress 55 gives 0.5, and
                // progress 5 gives -0.05.
                if (progress > 10) {
                    lineSpacing = ((progress - 10) / 90f);
                } else {
                    lineSpacing = ((progress - 10) / 10f * 0.1f);
                }
                lineSpacingText.setText(String.format(Locale.CHINA, "%d%%",
                        (int) (100 * lineSpacing)));
                if (fromUser) {
                    // Both spacing values are sent together, so the host always receives the
                    // current kerning alongside a line spacing change.
                    listener.onSpacingChanged(wordKerning, lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        wordKerningText = (TextView) getChildView(R.id.tv_wordKerning);
        wordKerningSeekBar = (ExtSeekBar3) getChildView(R.id.bar_wordKerning);
        wordKerningSeekBar.setLeftValue(0.1f);
        wordKerningSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same two-part scale as line spacing, applied to word kerning.
                if (progress > 10) {
                    wordKerning = ((progress - 10) / 90f);
                } else {
                    wordKerning = ((progress - 10) / 10f * 0.1f);
                }
                wordKerningText.setText(String.format(Locale.CHINA, "%d%%",
                        (int) (100 * wordKerning)));
                if (fromUser) {
                    listener.onSpacingChanged(wordKerning, lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Checks the text tab and sets checkedId directly without going through selectMenu, so the
     * text panel's controls are only filled in later. The posted bindWordInfo does that with a
     * forced selectMenu, unless wordInfo is still null, in which case it just stores null and
     * returns.
     */
    private void setupDefaultState() {
        // Loads the tab marker and sets its bounds to the drawable's minimum size so it can be
        // drawn as a compound drawable.
        checkedDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.vepub_prompt_point_white, null);
        if (checkedDrawable != null) {
            checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        }

        textTab.setChecked(true);
        textTab.setCompoundDrawables(null, null, null, checkedDrawable);
        checkedId = R.id.rb_text;

        initPresets();

        // Posted so that bindWordInfo runs after onCreateView has returned and the view hierarchy
        // is in place.
        textTab.post(() -> bindWordInfo(wordInfo));
    }

    /**
     * Each button sends a fixed pair: left, center and right send (0,0), (1,1) and (2,2); up,
     * middle and down send -1 as the horizontal value with 0, 1 and 2 as the vertical one.
     */
    private void initAlignListeners() {

        getChildView(R.id.iv_align_left).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlignChanged(0, 0);
            }
        });

        getChildView(R.id.iv_align_center).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlignChanged(1, 1);
            }
        });

        getChildView(R.id.iv_align_right).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlignChanged(2, 2);
            }
        });

        getChildView(R.id.iv_align_up).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlignChanged(-1, 0);
            }
        });

        getChildView(R.id.iv_align_middle).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlignChanged(-1, 1);
            }
        });

        getChildView(R.id.iv_align_down).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAlignChanged(-1, 2);
            }
        });
    }

    /**
     * Shows the presets in a single-row horizontal grid. A click position indexes presetStyles
     * directly, so the adapter's list must be built in the same order as presetStyles.
     */
    private void initPresets() {
        presetList.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false));

        PresetAdapter presetAdapter = new PresetAdapter(Glide.with(this));
        presetList.setAdapter(presetAdapter);
        presetAdapter.setOnItemClickListener((position, item) -> applyPreset(position));

        // Eighteen presets, each with an icon, a fill color, a second color and an index; some
        // entries also pass a float, which selects a different PresetStyle constructor.
        presetStyles = new ArrayList<>();
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_1, Color.parseColor("#ffffff"), Color.parseColor("#000000"), 2f, 1));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_2, Color.parseColor("#000000"), Color.parseColor("#ffffff"), 2f, 2));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_3, Color.parseColor("#f8dd4a"), Color.parseColor("#000000"), 2f, 3));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_4, Color.parseColor("#ffffff"), Color.parseColor("#ed7667"), 5f, 4));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_5, Color.parseColor("#c1dcf8"), Color.parseColor("#000000"), 5f, 5));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_6, Color.parseColor("#ac5125"), Color.parseColor("#ffffff"), 5f, 6));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_7, Color.parseColor("#efe1ac"), Color.parseColor("#4a4238"), 5f, 7));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_8, Color.parseColor("#ecc5bc"), Color.parseColor("#510b06"), 5f, 8));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_9, Color.parseColor("#ffffff"), Color.parseColor("#000000"), 9));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_10, Color.parseColor("#000000"), Color.parseColor("#ffffff"), 10));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_11, Color.parseColor("#000000"), Color.parseColor("#ffde00"), 11));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_12, Color.parseColor("#ffffff"), Color.parseColor("#a74f59"), 12));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_13, Color.parseColor("#69f0ae"), Color.parseColor("#000000"), 13));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_14, Color.parseColor("#ffd9e8"), Color.parseColor("#ff619d"), 5f, 14));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_15, Color.parseColor("#c0f1f5"), Color.parseColor("#037cff"), 5f, 15));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_16, Color.parseColor("#c3cf47"), Color.parseColor("#3c5c37"), 5f, 16));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_17, Color.parseColor("#90c2cd"), Color.parseColor("#465773"), 5f, 17));
        presetStyles.add(new PresetStyle(R.drawable.vepub_subtitle_preset_18, Color.parseColor("#fffff0"), Color.parseColor("#ff1837"), 5f, 18));

        // The adapter shows each preset's icon; a click applies the preset at that position.
        ArrayList<com.pelvovik.model.PresetStyle> icons = new ArrayList<>();
        for (PresetStyle style : presetStyles) {
            icons.add(new com.pelvovik.model.PresetStyle(style.getFontId(), style.getColorId(), style.getStrokeColor(), style.getOutlineFlag()));
        }
        // The -1 passed with the list starts the adapter with no preset marked.
        presetAdapter.setStyles(icons, -1);
    }

    /**
     * Does nothing for an out-of-range position or when no listener is set. Otherwise it notifies
     * the listener first, then copies the preset into the fields, resetting shadow blur and angle
     * to 0 and shadow opacity to 1. It then rebuilds the current tab and pushes every field into
     * the controls.
     */
    public final void applyPreset(int position) {
        if (position >= 0 && position < presetStyles.size() && listener != null) {
            PresetStyle presetStyle = presetStyles.get(position);
            listener.onPresetSelected(presetStyle);
            textColor = presetStyle.getColorId();
            outlineColor = presetStyle.getAlignment();
            outlineWidth = presetStyle.getStrokeWidth();
            shadowColor = presetStyle.getShadowRadius();
            shadowDistance = presetStyle.getShadowOffset();
            shadowRadius = 0f;
            shadowAngle = 0f;
            shadowAlpha = 1f;
            labelColor = presetStyle.getStrokeColor();
            alpha = presetStyle.getScale();
            bold = presetStyle.isBold();
            italic = presetStyle.isItalic();
            // reset the current tab id so selectMenu refreshes the same tab
            int currentId = checkedId;
            if (currentId != 0) {
                checkedId = 0;
                selectMenu(currentId);
            } else {
                // With no tab recorded, the text tab is opened instead.
                selectMenu(R.id.rb_text);
            }
            refreshViews();
        }
    }

    /**
     * Does nothing when id equals checkedId. Otherwise it clears every tab marker, hides the
     * optional panels and shows the color row, then turns on what the chosen tab needs. An unknown
     * id leaves menuType unchanged with only the color row visible. The text and stroke branches
     * call listener.isLocked(), so a listener must be set before those tabs are shown.
     */
    private void selectMenu(int id) {
        if (checkedId != id) {
            checkedId = id;
            textTab.setCompoundDrawables(null, null, null, null);
            strokeTab.setCompoundDrawables(null, null, null, null);
            shadowTab.setCompoundDrawables(null, null, null, null);
            labelTab.setCompoundDrawables(null, null, null, null);
            alignTab.setCompoundDrawables(null, null, null, null);
            spacingTab.setCompoundDrawables(null, null, null, null);
            seekBarLayout.setVisibility(View.GONE);
            wordSizeLayout.setVisibility(View.GONE);
            colorNoneButton.setVisibility(View.VISIBLE);
            boldItalicLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
            spacingLayout.setVisibility(View.GONE);
            shadowLayout.setVisibility(View.GONE);
            if (id == R.id.rb_text) {
                menuType = MenuType.TEXT;
                textTab.setChecked(true);
                textTab.setCompoundDrawables(null, null, null, checkedDrawable);

                // The text tab hides the "none" button, so the text color can only be cleared from
                // another path.
                colorNoneButton.setVisibility(View.GONE);
                colorDragView.setSelectColor(textColor);
                colorScrollView.smoothScrollTo(colorDragView.getIndex(), 0);
                seekBarLayout.setVisibility(View.VISIBLE);
                wordSizeLayout.setVisibility(View.VISIBLE);
                // Opacity 0.8 becomes progress 80; the bar's listener updates the label but does
                // not report, because the change is not from the user.
                seekBar.setProgress((int) (alpha * 100));
                // When the listener reports a lock, the bar is disabled, so opacity or stroke
                // width cannot be dragged.
                seekBar.setEnabled(!listener.isLocked());
                if (wordInfo != null ) {
                    // The caption's font size is truncated to an int to set the size bar.
                    wordSizeSeekBar.setProgress((int) wordInfo.getCaptionItem().getFontSize());
                }
                seekBar.invalidate();
            } else if (id == R.id.rb_stroke) {
                menuType = MenuType.STROKE;
                strokeTab.setChecked(true);
                strokeTab.setCompoundDrawables(null, null, null, checkedDrawable);
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) (outlineWidth * 100));
                colorDragView.setSelectColor(outlineColor);
                colorScrollView.smoothScrollTo(colorDragView.getIndex(), 0);
                seekBar.setEnabled(!listener.isLocked());
                seekBar.invalidate();
            } else if (id == R.id.rb_shadow) {
                menuType = MenuType.SHADOW;
                shadowTab.setChecked(true);
                shadowTab.setCompoundDrawables(null, null, null, checkedDrawable);
                shadowLayout.setVisibility(View.VISIBLE);
                colorDragView.setSelectColor(shadowColor);
                colorScrollView.smoothScrollTo(colorDragView.getIndex(), 0);
            } else if (id == R.id.rb_label) {
                menuType = MenuType.LABEL;
                labelTab.setChecked(true);
                labelTab.setCompoundDrawables(null, null, null, checkedDrawable);
                colorDragView.setSelectColor(labelColor);
                colorScrollView.smoothScrollTo(colorDragView.getIndex(), 0);
            } else if (id == R.id.rb_align) {
                menuType = MenuType.ALIGN;
                alignTab.setChecked(true);
                alignTab.setCompoundDrawables(null, null, null, checkedDrawable);
                boldItalicLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
            } else if (id == R.id.rb_spacing) {
                menuType = MenuType.SPACING;
                spacingTab.setChecked(true);
                spacingTab.setCompoundDrawables(null, null, null, checkedDrawable);
                // The align and spacing tabs both hide the color row; the spacing tab swaps in the
                // spacing panel.
                boldItalicLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                spacingLayout.setVisibility(View.VISIBLE);
                // Posted so the spacing bars are filled after the panel becomes visible.
                spacingLayout.post(this::refreshViews);
            }
        }
    }

    /**
     * The argument is stored in wordInfo unless it has no caption item, and a null argument clears it. With
     * views in place, the caption's style is copied into the fields and the text tab is forced to
     * refresh.
     */
    public void bindWordInfo(WordInfoExt WordInfoExt) {
        // When textTab is still null, no fields or controls are touched and the caption is only
        // stored for the posted call from setupDefaultState.
        if (WordInfoExt == null || textTab == null) {
            // init 放 initViews 里秒退，未回到属性赋值，先保存到wordInfoExt再处理
            this.wordInfo = WordInfoExt;
            return;
        }

        CaptionItem captionItem = WordInfoExt.getCaptionItem();
        // A caption wrapper without a caption item is ignored, and wordInfo keeps its previous
        // value.
        if (captionItem == null) {
            return;
        }
        this.wordInfo = WordInfoExt;
        bold = captionItem.isBold();
        italic = captionItem.isItalic();
        underline = captionItem.isUnderline();
        BackgroundConfig background = captionItem.getBackground();
        // A caption with no background gives a label color of 0, which is fully transparent.
        labelColor = background != null ? background.getColor() : 0;
        alpha = captionItem.getAlpha();
        shadowColor = captionItem.getShadowColor();
        shadowRadius = captionItem.getShadowRadius();
        shadowDistance = captionItem.getShadowDistance();
        shadowAngle = captionItem.getShadowAngle();
        shadowAlpha = captionItem.getShadowAlpha();
        outlineColor = captionItem.getOutlineColor();
        outlineWidth = captionItem.getOutlineWidth();
        textColor = captionItem.getTextColor();
        lineSpacing = captionItem.getLineSpacing();
        wordKerning = captionItem.getWordKerning();

        // Clearing checkedId forces selectMenu to rebuild the text panel even when the text tab is
        // already current.
        checkedId = 0;
        textTab.setChecked(true);
        selectMenu(R.id.rb_text);

        refreshViews();
    }

    /**
     * Returns early before onCreateView has created the controls. Otherwise it writes every field
     * back into its control. The shadow bars do not report these changes, but the spacing bars
     * recompute their fields from the new progress.
     */
    private void refreshViews() {
        Objects.toString(lineSpacingSeekBar);
        if (lineSpacingSeekBar == null) {
            return;
        }
        if (wordInfo != null) {
            // getCaptionItem is used without a check; bindWordInfo only stores a wrapper whose
            // caption item it has already read.
            wordSizeSeekBar.setProgress((int) wordInfo.getCaptionItem().getFontSize());
        }
        boldButton.setSelected(bold);
        italicButton.setSelected(italic);
        underlineButton.setSelected(underline);
        // Radius 0.25 gives progress 25 and the label "25%"; the fraction is truncated, not
        // rounded.
        radiusSeekBar.setProgress((int) (shadowRadius * 100));
        radiusText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowRadius * 100)));
        distanceSeekBar.setProgress((int) (shadowDistance * 100));
        distanceText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowDistance * 100)));
        angleSeekBar.setProgress((int) (shadowAngle * 100));
        angleText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowAngle * 100)));
        alphaSeekBar.setProgress((int) (shadowAlpha * 100));
        alphaText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowAlpha * 100)));
        // Inverse of the spacing bar's two-part scale: 0.5 gives 0.5 × 90 + 10 = 55, and -0.05
        // gives -0.05 / 0.1 × 10 + 10 = 5.
        if (lineSpacing >= 0) {
            lineSpacingSeekBar.setProgress((int) (lineSpacing * 90 + 10));
        } else {
            lineSpacingSeekBar.setProgress((int) (lineSpacing / 0.1f * 10 + 10));
        }
        lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * lineSpacing)));
        if (wordKerning >= 0) {
            wordKerningSeekBar.setProgress((int) (wordKerning * 90 + 10));
        } else {
            wordKerningSeekBar.setProgress((int) (wordKerning / 0.1f * 10 + 10));
        }
        wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * wordKerning)));
    }

    /**
     * Stores the receiver of all style changes; several handlers and selectMenu use it without a
     * null check, so it should be set before the user can touch the controls.
     */
    public void setStyleListener(StyleListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: initViews creates the views that setupDefaultState checks and fills, and the
     * align listeners need the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_style, container, false);
        initViews();
        setupDefaultState();
        initAlignListeners();

        return rootView;
    }

    /**
     * Receives each change as soon as it is made; stroke and shadow callbacks always carry the
     * full current value set, and isLocked decides whether the shared seek bar is enabled.
     */
    public interface StyleListener {
        void onLabelColorChanged(int color);

        void onColor(int color);

        void onAlphaChanged(float alpha);

        void onBoldChanged(boolean bold);

        void onItalicChanged(boolean italic);

        void onUnderlineChanged(boolean underline);

        /**
         * The width is a fraction from the shared seek bar (progress / 100) and is never exactly
         * zero when it comes from a drag.
         */
        void onStrokeChanged(int color, float width);

        void setTextSize(float size);

        /**
         * Horizontal values 0 to 2 come with a matching vertical value; -1 as horizontal comes
         * from the vertical buttons, which send a vertical value of 0 to 2.
         */
        void onAlignChanged(int horizontal, int vertical);

        void onShadowChanged(int color, float radius, float distance, float angle, float alpha);

        /**
         * Spacing values use the -0.1 to 1.0 scale of the spacing seek bars.
         */
        void onSpacingChanged(float wordKerning, float lineSpacing);

        void onPresetSelected(PresetStyle preset);

        boolean isLocked();
    }

    /**
     * Which part of the style the shared palette and seek bar currently edit, one value per tab.
     */
    public enum MenuType {
        TEXT, STROKE, SHADOW, LABEL, ALIGN, SPACING
    }

    /**
     * Takes no arguments; the caption and listener are supplied later through bindWordInfo and
     * setStyleListener.
     */
    public static SubtitleStyleFragment newInstance() {
        return new SubtitleStyleFragment();
    }
}
