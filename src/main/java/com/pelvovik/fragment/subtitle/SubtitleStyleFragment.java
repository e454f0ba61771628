/*
 * Edits the look of one subtitle caption: text colour and alpha, outline, shadow, label
 * background, glow, curve, alignment, bold/italic/underline, spacing and presets. setWordInfo or
 * refreshCaption copies the caption's style into plain fields through applyCaptionItem.
 * selectMenuById then shows the panel for one radio menu and writes those fields into its bars and
 * colour picker. User input updates the same fields and reports each change to a StyleListener.
 * menuType is shared by all colour controls and decides which field a picked colour lands in.
 * onCreateView must build StyleHandler, then run initViews, then initDefaultState, and a listener
 * must be set before any menu switch, because several paths call it without a null check.
 */
package com.pelvovik.fragment.subtitle;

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

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.helper.PresetRVHandler;
import com.pelvovik.fragment.subtitle.style.MenuType;
import com.pelvovik.fragment.subtitle.style.StyleHandler;
import com.pelvovik.fragment.subtitle.vm.SubtitleTextFragmentViewModel;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.ExtSeekBar3;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.utils.helper.captionhelper.BubbleHelper;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.BaseCaptionTextStyle;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.GlowConfig;

import java.util.Objects;

import java.util.Locale;

/**
 * Keeps the caption's editing state in fields and acts as StyleHandler's callback, so the
 * background, glow and curve panels read and write backgroundConfig, glowConfig and curvedDegree
 * through the overridden getters and setters.
 */
public class SubtitleStyleFragment extends BaseFragment implements StyleHandler.StyleCallback {

    /**
     * For stroke, shadow, label, align and curved, isSelected() means the menu is allowed; their
     * click handlers test it. isChecked() marks the menu that is open.
     */
    private RadioButton textRadio, strokeRadio, shadowRadio, labelRadio, alignRadio, boldRadio, glowRadio, curvedRadio;
    /**
     * Panels that selectMenuById hides on every switch and then shows again for the chosen menu.
     */
    private LinearLayout alignLayout, seekBarLayout, wordSizeLayout, alphaLayout, shadowLayout;
    private ImageView alignLeftButton, alignCenterButton, alignRightButton, alignUpButton, alignMiddleButton, alignDownButton;
    private TextView wordSizeText, barValueText,
            radiusText, distanceText, angleText, shadowAlphaText;
    private ExtSeekBar2 seekBar, wordSizeSeekBar, seekBarAlpha,
            radiusSeekBar, distanceSeekBar, angleSeekBar, shadowAlphaSeekBar;

    /**
     * Set only in selectMenu. The palette, straw and "none" listeners read it to route a colour to
     * text, outline, shadow, label or glow.
     */
    private MenuType menuType = MenuType.TEXT;

    /**
     * Toggled by the three style buttons and reloaded from the caption in applyTextStyle.
     * applyPreset replaces bold and italic but leaves underline alone.
     */
    private boolean bold = false, italic = false, underline = false;

    // Text alpha 0 - 1, shown on the bar multiplied by 100
    private float alpha = 1f;

    /**
     * labelColor is the background (label) colour. setBackgroundType turns a 0 here into black
     * before applying it.
     */
    private int textColor, labelColor, glowColor;

    /**
     * Null means no glow, and getGlowType then reports -1.
     */
    private GlowConfig glowConfig;

    /**
     * -1 highlights no button. 0 to 2 and 3 to 5 are the horizontal and vertical buttons in
     * updateControls.
     */
    private int alignIndex = -1;
    /**
     * Radio id of the menu last opened by selectMenuById. 0 stands for the text menu.
     * refreshCaption and applyPreset use it to reopen the same menu.
     */
    private int pendingMenuId;

    /**
     * Null means no label background. While it is non-null, updateMenuState blocks the curved
     * menu.
     */
    private BackgroundConfig backgroundConfig;

    /**
     * NaN means the text is not curved. Any other value makes updateMenuState block label, align
     * and underline.
     */
    private float curvedDegree = Float.NaN;

    /**
     * Can be set before the views exist; initDefaultState replays it once they do.
     */
    private WordBaseExt wordInfo;

    /**
     * Marker placed under the checked radio. selectMenuById clears it from all radios before
     * selectMenu sets it on one.
     */
    private Drawable promptDrawable;

    private HorizontalScrollView colorScrollView;

    private StrawColorView strawColorView;
    /**
     * Read from the arguments in onAttach, which runs before onCreateView applies them.
     */
    private boolean hideColorStraw = false, hideSwatches = false, hideCurved = false;

    private int outlineColor, shadowColor;

    /**
     * Fractions sent to the listener; the bars show them times 100, so a radius of 0.25 shows as
     * 25%.
     */
    private float outlineWidth, shadowRadius, shadowDistance, shadowAngle, shadowAlpha;

    private PresetRVHandler presetHandler;

    /**
     * Range -0.1 to 1, matching the two-part mapping of the spacing bars.
     */
    private float lineSpacing, wordKerning;

    /**
     * Picks the tablet or phone layout in onCreateView.
     */
    private boolean isPad = false;

    /**
     * Shared with the parent fragment when nested, otherwise with the activity. applyCaptionItem
     * reads its label handler and onViewCreated observes its text data.
     */
    private SubtitleTextFragmentViewModel viewModel;
    private StyleHandler styleHandler;

    private TextView lineSpacingText, wordKerningText;
    private ExtSeekBar3 lineSpacingSeekBar, wordKerningSeekBar;
    private ColorDragView colorDragView;

    private StyleListener styleListener;

    private ImageView czColorNone;

    private LinearLayout colorLayout;
    private ImageView colorStraw;
    private ImageView colorSwatches;

    private LinearLayout boldItalicLayout;
    private ImageView btnBold, btnItalic, btnUnderline;

    private LinearLayout colorSelectLayout;
    /**
     * -2 is passed to onSwatchesSelected when the straw row is hidden. Otherwise the straw colour
     * is passed.
     */
    private int selectedColor = -2;

    /**
     * Handed to the preset adapter in setupPresets, so a value set before the view exists is used
     * when the list is built.
     */
    private int presetIndex = 0;

    /**
     * The three flags go into the fragment arguments under the keys that onAttach reads back.
     * Arguments stay with the fragment when the system recreates it.
     */
    public static SubtitleStyleFragment newInstance(boolean isHideStraw, boolean isNoSwatches, boolean isHideCurved) {
        SubtitleStyleFragment fragment = new SubtitleStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("_hide_color_straw", isHideStraw);
        bundle.putBoolean("_hide_swatches", isNoSwatches);
        bundle.putBoolean("_hide_curved", isHideCurved);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds views and listeners in groups. lineSpacingSeekBar is bound in setupSpacingBars, so
     * updateControls stays a no-op until then. refreshAll runs last, after every view it may touch
     * exists.
     */
    private void initViews() {
        wordSizeText = (TextView) findView(R.id.tv_word_size);

        setupAlignButtons();
        setupMenuRadios();
        setupBoldItalicButtons();
        setupAlphaAndSizeBars();
        setupColorControls();
        setupShadowBars();
        setupSpacingBars();
        styleHandler.refreshAll();
    }

    /**
     * Must follow initViews because it uses textRadio and strawColorView. Calling setWordInfo with
     * the stored value loads a caption that arrived before the views did, when setWordInfo
     * returned early.
     */
    private void initDefaultState() {

        promptDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.prompt_point_white, null);
        if (promptDrawable != null) {
            // setCompoundDrawables draws using the drawable's own bounds, so without these bounds
            // the marker would have zero size and not appear.
            promptDrawable.setBounds(0, 0, promptDrawable.getMinimumWidth(),
                    promptDrawable.getMinimumHeight());
        }
        textRadio.setChecked(true);
        textRadio.setCompoundDrawables(null, null, null, promptDrawable);
        pendingMenuId = R.id.rb_text;

        // Must come before setWordInfo, because applyCaptionItem calls presetHandler.selectPreset
        // and would fail on a null handler.
        setupPresets();
        setWordInfo(wordInfo);

        // Repeats the palette sync for the text colour, then forces the straw view to that colour
        // even when the palette already holds it.
        if (wordInfo != null) {
            updateColorPicker(textColor);
            strawColorView.setColor(textColor);
        }
    }

    /**
     * Horizontal buttons send alignmentType 0 with alignment 0, 1 or 2 and mode 1. Vertical
     * buttons send type 1 with alignment 1 and mode 0, 1 or 2. Each then stores its index 0 to 5
     * and highlights itself even when no listener is set.
     */
    private void setupAlignButtons() {
        alignLeftButton = (ImageView) findView(R.id.iv_align_left);
        alignLeftButton.setOnClickListener(v -> {
            if (styleListener != null) {
                styleListener.onAlignChanged(0, 0, 1);
            }
            alignIndex = 0;
            selectAlignButton(alignLeftButton);
        });
        alignCenterButton = (ImageView) findView(R.id.iv_align_center);
        alignCenterButton.setOnClickListener(v -> {
            if (styleListener != null) {
                styleListener.onAlignChanged(0, 1, 1);
            }
            alignIndex = 1;
            selectAlignButton(alignCenterButton);
        });
        alignRightButton = (ImageView) findView(R.id.iv_align_right);
        alignRightButton.setOnClickListener(v -> {
            if (styleListener != null) {
                styleListener.onAlignChanged(0, 2, 1);
            }
            alignIndex = 2;
            selectAlignButton(alignRightButton);
        });
        alignUpButton = (ImageView) findView(R.id.iv_align_up);
        alignUpButton.setOnClickListener(v -> {
            if (styleListener != null) {
                styleListener.onAlignChanged(1, 1, 0);
            }
            alignIndex = 3;
            selectAlignButton(alignUpButton);
        });
        alignMiddleButton = (ImageView) findView(R.id.iv_align_middle);
        alignMiddleButton.setOnClickListener(v -> {
            if (styleListener != null) {
                styleListener.onAlignChanged(1, 1, 1);
            }
            alignIndex = 4;
            selectAlignButton(alignMiddleButton);
        });
        alignDownButton = (ImageView) findView(R.id.iv_align_down);
        alignDownButton.setOnClickListener(v -> {
            if (styleListener != null) {
                styleListener.onAlignChanged(1, 1, 2);
            }
            alignIndex = 5;
            selectAlignButton(alignDownButton);
        });
    }

    /**
     * Text, glow and bold always open their menu. Curved, stroke, shadow, label and align first
     * test isSelected(). When it is false the click shows a toast, and 100 ms later the radio is
     * unchecked and the radio of the current menuType is checked again, so the open menu does not
     * change.
     */
    private void setupMenuRadios() {
        textRadio = (RadioButton) findView(R.id.rb_text);
        strokeRadio = (RadioButton) findView(R.id.rb_stroke);
        shadowRadio = (RadioButton) findView(R.id.rb_shadow);
        labelRadio = (RadioButton) findView(R.id.rb_label);
        alignRadio = (RadioButton) findView(R.id.rb_align);
        boldRadio = (RadioButton) findView(R.id.rb_bold);
        glowRadio = (RadioButton) findView(R.id.rb_glow);
        curvedRadio = (RadioButton) findView(R.id.rb_curved);

        textRadio.setOnClickListener(v -> selectMenuById(v.getId()));
        glowRadio.setOnClickListener(v -> selectMenuById(v.getId()));
        // updateMenuState clears this flag while a background exists or the caption is a text
        // template.
        curvedRadio.setOnClickListener(v -> {
            if (!curvedRadio.isSelected()) {
                rootView.postDelayed(() -> {
                    curvedRadio.setChecked(false);
                    restoreMenuChecked();
                }, 100L);
                showToast2(getString(R.string.vemultitrack_cannot_curved));
                return;
            }
            selectMenuById(v.getId());
        });
        // setStrokeAndShadowSelected clears this flag, both when an effect config is loaded and
        // when the observed text has a flower set.
        strokeRadio.setOnClickListener(v -> {
            if (!strokeRadio.isSelected()) {
                rootView.postDelayed(() -> {
                    strokeRadio.setChecked(false);
                    restoreMenuChecked();
                }, 100L);
                showToast2(getString(R.string.vemultitrack_flower_cannot_edit));
                return;
            }
            selectMenuById(R.id.rb_stroke);
        });
        shadowRadio.setOnClickListener(v -> {
            if (!shadowRadio.isSelected()) {
                rootView.postDelayed(() -> {
                    shadowRadio.setChecked(false);
                    restoreMenuChecked();
                }, 100L);
                showToast2(getString(R.string.vemultitrack_flower_cannot_edit));
                return;
            }
            selectMenuById(R.id.rb_shadow);
        });
        // Blocked while curvedDegree is not NaN; see updateMenuState.
        labelRadio.setOnClickListener(v -> {
            if (!labelRadio.isSelected()) {
                rootView.postDelayed(() -> {
                    labelRadio.setChecked(false);
                    restoreMenuChecked();
                }, 100L);
                showToast2(getString(R.string.vemultitrack_flower_cannot_edit));
                return;
            }
            selectMenuById(R.id.rb_label);
        });
        alignRadio.setOnClickListener(v -> {
            if (!alignRadio.isSelected()) {
                rootView.postDelayed(() -> {
                    alignRadio.setChecked(false);
                    restoreMenuChecked();
                }, 100L);
                showToast2(getString(R.string.vemultitrack_flower_cannot_edit));
                return;
            }
            selectMenuById(R.id.rb_align);
        });
        boldRadio.setOnClickListener(v -> selectMenuById(R.id.rb_bold));
    }

    /**
     * Highlights exactly the passed button. Passing null clears all six.
     */
    private void selectAlignButton(ImageView selected) {
        alignLeftButton.setSelected(selected == alignLeftButton);
        alignCenterButton.setSelected(selected == alignCenterButton);
        alignRightButton.setSelected(selected == alignRightButton);
        alignUpButton.setSelected(selected == alignUpButton);
        alignMiddleButton.setSelected(selected == alignMiddleButton);
        alignDownButton.setSelected(selected == alignDownButton);
    }

    /**
     * Update which menus are available: curved text needs no background and no text template;
     * label, align and underline are disabled while the text is curved.
     */
    private void updateMenuState() {
        if (backgroundConfig != null || (wordInfo != null && wordInfo.isTextTemplate())) {
            curvedRadio.setSelected(false);
        } else {
            curvedRadio.setSelected(true);
        }

        // Radios are blocked through their selected flag, which the click handlers test. The
        // underline button is disabled outright.
        if (!Float.isNaN(curvedDegree)) {
            labelRadio.setSelected(false);
            alignRadio.setSelected(false);
            btnUnderline.setEnabled(false);
        } else {
            labelRadio.setSelected(true);
            alignRadio.setSelected(true);
            btnUnderline.setEnabled(true);
        }
    }

    // Stroke and shadow can only be edited when the caption has no effect applied
    public void setStrokeAndShadowSelected(boolean selected) {
        // False blocks both radios in their click handlers. The flag does not close a menu that is
        // already open.
        strokeRadio.setSelected(selected);
        shadowRadio.setSelected(selected);
    }

    @Override
    public BackgroundConfig getBackgroundConfig() {
        return backgroundConfig;
    }

    // Currently selected menu
    public MenuType getCurrentMenu() {
        return menuType;
    }

    @Override
    public void setCurvedDegree(float value) {
        // Called from the curved panel. The listener is notified before the menu flags change, and
        // it is dereferenced without a null check.
        this.curvedDegree = value;

        styleListener.onCurvedChanged(curvedDegree);
        updateMenuState();
    }

    @Override
    public float getCurvedDegree() {
        return curvedDegree;
    }

    @Override
    public void setBackgroundType(int type) {
        // -1 removes the background. Otherwise the config is created once and handed to
        // StyleHandler, and later calls only change its type. A labelColor of 0, fully transparent
        // in ARGB, becomes black, so a new background starts visible.
        if (type == -1) {
            backgroundConfig = null;
        } else {
            if (backgroundConfig == null) {
                backgroundConfig = new BackgroundConfig(type);
                styleHandler.applyBackgroundConfig(backgroundConfig);
            } else {
                backgroundConfig.setType(type);
            }
            if(labelColor==0)
                labelColor = Color.BLACK;
            colorDragView.setSelectColor(labelColor);
            backgroundConfig.setColor(labelColor);
        }

        // The colour row appears only while a background exists. The listener is told and the menu
        // flags are refreshed, which can block or allow the curved menu.
        colorLayout.setVisibility(backgroundConfig == null ? View.GONE : View.VISIBLE);

        notifyBackgroundChanged();
        updateMenuState();
    }

    @Override
    public int getBackgroundType() {
        // -1, the same value getNoneIndex returns, means no background.
        return backgroundConfig == null ? -1 : backgroundConfig.getType();
    }

    public int getNoneIndex() {
        return -1;
    }

    @Override
    public void setGlowType(int mode) {
        // Mirrors setBackgroundType for glow. A new GlowConfig starts with its custom colour off,
        // and applyGlowColor turns it on for any nonzero colour. The listener is called without a
        // null check, and with null when the glow is removed.
        if (mode == -1) {
            glowConfig = null;
        } else {
            if (glowConfig == null) {
                glowConfig = new GlowConfig(mode);
                glowConfig.setUseSetColor(false);
            } else {
                glowConfig.setMode(mode);
            }
        }
        colorLayout.setVisibility(glowConfig == null ? View.GONE : View.VISIBLE);

        styleListener.onGlowChanged(glowConfig);

    }

    @Override
    public int getGlowType() {
        return glowConfig == null ? -1 : glowConfig.getMode();
    }

    /**
     * Wires three colour sources that share the routing by menuType: the palette (colorDragView),
     * the straw swatch (strawColorView) and the "none" button. Picking from one source clears the
     * selection mark on the others.
     */
    private void setupColorControls() {
        czColorNone = (ImageView) findView(R.id.btn_color_none);
        colorStraw = (ImageView) findView(R.id.color_straw);
        colorSwatches = (ImageView) findView(R.id.color_swatches);
        strawColorView = (StrawColorView) findView(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) findView(R.id.ll_color_select);

        // Marks the straw active, tells the listener and shows the straw row. The swatch stays
        // unmarked until the user taps it.
        colorStraw.setOnClickListener(v -> {
            colorStraw.setSelected(true);
            styleListener.onStrawSelected();
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawColorView.setShowSelect(false);
        });

        // Sends the straw colour when its row is visible and -2 when it is hidden, then un-marks
        // the straw button.
        colorSwatches.setOnClickListener(v -> {
            if (colorSelectLayout.getVisibility() == View.VISIBLE) {
                selectedColor = strawColorView.getColor();
            } else {
                selectedColor = -2;
            }

            styleListener.onSwatchesSelected(selectedColor);
            colorStraw.setSelected(false);
        });

        colorStraw.setVisibility(hideColorStraw ? View.GONE : View.VISIBLE);
        colorSwatches.setVisibility(hideSwatches ? View.GONE : View.VISIBLE);

        strawColorView.setOnClickListener(v -> {
            strawColorView.setShowSelect(true);
            // -2 clears the palette's selection, so only the straw swatch appears chosen.
            colorDragView.setSelectColor(-2);

            if (menuType == MenuType.TEXT) {
                textColor = strawColorView.getColor();
                if (styleListener != null) {
                    styleListener.onColor(textColor);
                }
            } else if (menuType == MenuType.STROKE) {
                outlineColor = strawColorView.getColor();
                if (styleListener != null) {
                    styleListener.onOutlineChanged(outlineColor, outlineWidth);
                }
            } else if (menuType == MenuType.SHADOW) {
                shadowColor = strawColorView.getColor();
                if (styleListener != null) {
                    // A shadow without radius and distance would be invisible
                    if (shadowDistance < 0.001F && shadowRadius < 0.001F) {
                        // 0.1 is progress 10 on the distance bar. Because setProgress is not a
                        // user change, the bar updates only its text and does not notify again.
                        shadowDistance = 0.1F;
                        distanceSeekBar.setProgress((int) 10.0F);
                    }
                    styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            } else if (menuType == MenuType.LABEL) {
                // Align, bold and curved menus ignore the pick; selectMenuById hides the colour
                // row for them.
                applyLabelColor(strawColorView.getColor());
            } else if (menuType == MenuType.GLOW) {
                applyGlowColor(strawColorView.getColor());
            }
        });

        colorLayout = (LinearLayout) findView(R.id.ll_color);

        // Sets the colour to 0 in the text, stroke, shadow and glow menus. selectMenuById hides
        // this button in the text and label menus.
        czColorNone.setOnClickListener(v -> {
            colorStraw.setSelected(false);
            strawColorView.setShowSelect(false);

            if (menuType == MenuType.TEXT) {
                textColor = 0;
                if (styleListener != null) {
                    styleListener.onColor(0);
                }
            } else if (menuType == MenuType.STROKE) {
                outlineColor = 0;
                if (styleListener != null) {
                    styleListener.onOutlineChanged(0, outlineWidth);
                }
            } else if (menuType == MenuType.SHADOW) {
                shadowColor = 0;
                if (styleListener != null) {
                    styleListener.onShadowChanged(0, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            } else if (menuType == MenuType.GLOW) {
                applyGlowColor(0);
            }
            // Moves the palette's mark to the 0 entry, whether or not the palette holds it.
            colorDragView.setSelectColor(0);

        });

        colorScrollView = (HorizontalScrollView) findView(R.id.hsv_color);
        colorDragView = (ColorDragView) findView(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener((color, index) -> {
            strawColorView.setShowSelect(false);
            // Called without a null check, before the per-menu branches that do check the
            // listener.
            styleListener.onEditStart();

            if (menuType == MenuType.TEXT) {
                textColor = color;
                if (styleListener != null) {
                    styleListener.onColor(textColor);
                }
            } else if (menuType == MenuType.STROKE) {
                outlineColor = color;
                if (styleListener != null) {
                    styleListener.onOutlineChanged(outlineColor, outlineWidth);
                }
            } else if (menuType == MenuType.SHADOW) {
                shadowColor = color;
                if (styleListener != null) {
                    // A shadow without radius and distance would be invisible
                    if (shadowDistance < 0.001F && shadowRadius < 0.001F) {
                        shadowDistance = 0.1F;
                        distanceSeekBar.setProgress((int) 10.0F);
                    }
                    styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            } else if (menuType == MenuType.LABEL) {
                applyLabelColor(color);
            } else if (menuType == MenuType.GLOW) {
                applyGlowColor(color);
            }
        });
    }

    public void setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    /**
     * Null leaves every field unchanged. Background, glow, curve and spacing are loaded separately
     * in applyCaptionItem.
     */
    private void applyTextStyle(BaseCaptionTextStyle info) {
        if (info == null) {
            return;
        }
        bold = info.isBold();
        italic = info.isItalic();
        underline = info.isUnderline();
        alpha = info.getAlpha();

        shadowColor = info.getShadowColor();
        shadowRadius = info.getShadowRadius();
        shadowDistance = info.getShadowDistance();
        shadowAngle = info.getShadowAngle();
        shadowAlpha = info.getShadowAlpha();
        outlineColor = info.getOutlineColor();
        outlineWidth = info.getOutlineWidth();
        textColor = info.getTextColor();
    }

    @Override
    public void notifyBackgroundChanged() {
        if (styleListener != null) {
            styleListener.onBackgroundChanged(backgroundConfig);
        }
    }

    /**
     * Colour 0 is stored but switches the custom glow colour off. The listener is told even when
     * no glow config exists, and then receives null.
     */
    private void applyGlowColor(int color) {
        glowColor = color;
        if (glowConfig != null) {
            glowConfig.setColor(color);
            glowConfig.setUseSetColor(color != 0);
        }
        if (styleListener != null) {
            styleListener.onGlowChanged(glowConfig);
        }
    }

    /**
     * labelColor is kept even with no background, so a later setBackgroundType starts from it.
     */
    private void applyLabelColor(int color) {
        labelColor = color;
        if (backgroundConfig != null) {
            backgroundConfig.setColor(color);
        }
        notifyBackgroundChanged();
    }

    private void setupAlphaAndSizeBars() {
        alphaLayout = (LinearLayout) findView(R.id.ll_alpha);
        seekBarAlpha = (ExtSeekBar2) findView(R.id.seekbarAlpha);
        barValueText = (TextView) findView(R.id.tv_bar_value);
        seekBarLayout = (LinearLayout) findView(R.id.ll_seekbar);
        wordSizeLayout = (LinearLayout) findView(R.id.ll_word_size);
        seekBar = (ExtSeekBar2) findView(R.id.seekbar);
        wordSizeSeekBar = (ExtSeekBar2) findView(R.id.sbWordSize);

        seekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // b is fromUser, so the programmatic setProgress in selectMenuById never sends
                // alpha. Progress 65 becomes 0.65 and is sent with touchEnd false while dragging.
                if (b) {
                    float value = progress / 100.0F;
                    if (menuType == MenuType.TEXT) {
                        alpha = value;
                        if (styleListener != null) {
                            styleListener.onAlphaChanged(alpha, false);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final value once, with touchEnd true, when the finger lifts.
                if (menuType == MenuType.TEXT) {
                    alpha = seekBar.getProgress() / 100.0F;
                    if (styleListener != null) {
                        styleListener.onAlphaChanged(alpha, true);
                    }
                }
            }
        });
        seekBar.setHidePrompt();
        // Stroke width
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The percent text follows every change, including programmatic ones, but the
                // outline is sent only for user drags in the stroke menu.
                barValueText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (b) {
                    float curDegree = progress / 100f;
                    if (menuType == MenuType.STROKE) {
                        // With no palette entry selected (index -1) the straw colour is used as
                        // the outline colour; otherwise the palette colour is used.
                        if (colorDragView.getIndex() == -1) {
                            outlineColor = strawColorView.getColor();
                        } else {
                            outlineColor = colorDragView.getColor();
                        }
                        outlineWidth = curDegree;
                        // Progress 37 gives width 0.37. A drag to 0 sends 0.0001 rather than 0.
                        if(outlineWidth==0)
                            outlineWidth = 0.0001f;
                        if (styleListener != null) {
                            styleListener.onOutlineChanged(outlineColor, outlineWidth);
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    // Size 0 is not allowed: the bar snaps to 1 and 1 is sent. The listener is
                    // dereferenced without a null check here and on release.
                    if (progress == 0) {
                        wordSizeSeekBar.setProgress(1);
                        progress = 1;
                    }
                    styleListener.onWordSizeChanged(progress, false);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress == 0) {
                    wordSizeSeekBar.setProgress(1);
                    progress = 1;
                }
                styleListener.onWordSizeChanged(progress, true);
            }
        });
    }

    private void setupBoldItalicButtons() {
        boldItalicLayout = (LinearLayout) findView(R.id.ll_bold_italic);
        alignLayout = (LinearLayout) findView(R.id.ll_align);
        btnBold = (ImageView) findView(R.id.btn_bold);
        btnItalic = (ImageView) findView(R.id.btn_italic);
        btnUnderline = (ImageView) findView(R.id.btn_underline);

        // Each button flips its flag, mirrors it in the button's selected state and reports the
        // new value.
        btnBold.setOnClickListener(v -> {
            bold = !bold;
            btnBold.setSelected(bold);
            if (styleListener != null)
                styleListener.onBoldChanged(bold);
        });

        btnItalic.setOnClickListener(v -> {
            italic = !italic;
            btnItalic.setSelected(italic);
            if (styleListener != null)
                styleListener.onItalicChanged(italic);
        });

        btnUnderline.setOnClickListener(v -> {
            underline = !underline;
            btnUnderline.setSelected(underline);
            if (styleListener != null)
                styleListener.onUnderlineChanged(underline);
        });
    }

    /**
     * Re-checks the radio of the open menu after a blocked click; curvedRadio is covered too.
     */
    private void restoreMenuChecked() {
        if (menuType == MenuType.TEXT) {
            textRadio.setChecked(true);
        } else if (menuType == MenuType.STROKE) {
            strokeRadio.setChecked(true);
        } else if (menuType == MenuType.SHADOW) {
            shadowRadio.setChecked(true);
        } else if (menuType == MenuType.LABEL) {
            labelRadio.setChecked(true);
        } else if (menuType == MenuType.ALIGN) {
            alignRadio.setChecked(true);
        } else if (menuType == MenuType.BOLD) {
            boldRadio.setChecked(true);
        } else if (menuType == MenuType.CURVED) {
            curvedRadio.setChecked(true);
        } else if (menuType == MenuType.GLOW) {
            glowRadio.setChecked(true);
        }
    }

    private void updateControls() {
        // lineSpacingSeekBar is the last view initViews binds, so this guard skips the refresh
        // until all bars exist.
        if (lineSpacingSeekBar == null) {
            return;
        }

        btnBold.setSelected(bold);
        btnItalic.setSelected(italic);
        btnUnderline.setSelected(underline);

        updateShadowBars();
        updateSpacingBars();
        if (menuType == MenuType.TEXT) {
            onTextMenuRefresh();
        }
        // Turns alignIndex back into a highlighted button. Values outside 0 to 5 clear all six.
        if (alignIndex == 5) {
            selectAlignButton(alignDownButton);
        } else if (alignIndex == 4) {
            selectAlignButton(alignMiddleButton);
        } else if (alignIndex == 3) {
            selectAlignButton(alignUpButton);
        } else if (alignIndex == 2) {
            selectAlignButton(alignRightButton);
        } else if (alignIndex == 1) {
            selectAlignButton(alignCenterButton);
        } else if (alignIndex == 0) {
            selectAlignButton(alignLeftButton);
        } else {
            selectAlignButton(null);
        }
    }

    private void onTextMenuRefresh() {

    }

    /**
     * Read the current caption's style into the controls and open the given menu.
     *
     * @param menuIndex menu radio id, 0 for the text menu
     */
    private void applyCaptionItem(int menuIndex) {
        // Returns while views are missing. wordInfo must be non-null here: setWordInfo checks it,
        // refreshCaption does not.
        if (textRadio == null)
            return;
        CaptionItem item = wordInfo.getCaption().getCaptionItem();
        if (item == null) {
            return;
        }
        BaseCaptionTextStyle baseCaptionTextStyle = null;
        // In label mode, while the caption has text styles and the handler is editing, the
        // controls show the handler's current style instead of the whole caption item's.
        LabelStyleHandler handler = viewModel.styleHandler;
        if (handler != null && handler.isLabelMode()) {
            if (!wordInfo.getCaptionItem().getTextStyles().isEmpty() && viewModel.styleHandler.isEditing()) {
                baseCaptionTextStyle = viewModel.styleHandler.getCurrentStyle();
                applyTextStyle(baseCaptionTextStyle);
            } else {
                baseCaptionTextStyle = item;
                applyTextStyle(item);
            }
        } else {
            baseCaptionTextStyle = item;
            applyTextStyle(item);
        }


        backgroundConfig = item.getBackground();
        // Without a background config, the label colour falls back to the item's plain background
        // colour.
        labelColor = backgroundConfig == null ? item.getBackgroundColor() : backgroundConfig.getColor();

        glowConfig = item.getGlowConfig();
        glowColor = glowConfig == null ? 0 : glowConfig.getColor();

        curvedDegree = item.getCurvedDegree();
        // -0.1 is the lowest value the spacing bars can show (progress 0).
        lineSpacing = Math.max(-0.1f, item.getLineSpacing());
        wordKerning = Math.max(-0.1f, item.getWordKerning());

        // A style id of 0 or less selects no preset. Id 3 selects list row 2.
        int position = wordInfo.getStyleId();
        if (position > 0) {
            presetHandler.selectPreset(position - 1);
        } else {
            presetHandler.selectPreset(-1);
        }
        // Align buttons: 0-2 horizontal left/center/right, 3-5 vertical up/middle/down
        if (item.getVertical() == 1) {
            if (item.getAlignmentVer() == 2) {
                alignIndex = 5;
            } else if (item.getAlignmentVer() == 1) {
                alignIndex = 4;
            } else if (item.getAlignmentVer() == 0) {
                alignIndex = 3;
            } else {
                alignIndex = -1;
            }
        } else {
            if (item.getAlignmentHor() == 2) {
                alignIndex = 2;
            } else if (item.getAlignmentHor() == 1) {
                alignIndex = 1;
            } else if (item.getAlignmentHor() == 0) {
                alignIndex = 0;
            } else {
                alignIndex = -1;
            }
        }
        pendingMenuId = 0;

        // 0 opens the text menu. refreshCaption passes the last opened menu id to restore it.
        if (menuIndex == 0) {
            textRadio.setChecked(true);
            selectMenuById(R.id.rb_text);
        } else {
            selectMenuById(menuIndex);
        }

        // Stroke and shadow are allowed only when the loaded style has no effect config.
        setStrokeAndShadowSelected(baseCaptionTextStyle.getEffectConfig() == null);

        // Runs after all fields are loaded, so the menu flags, toggles, bars and align buttons
        // reflect the new caption.
        updateMenuState();
        updateControls();
    }

    /**
     * Replaces the caption with a new WordInfoExt and reloads the controls through setWordInfo.
     */
    public void resetWordInfo() {
        setWordInfo(new WordInfoExt());
    }

    public void setWordInfo(WordBaseExt wordInfo) {
        this.wordInfo = wordInfo;
        // Before the views exist only the reference is stored; initDefaultState loads it later.
        if (wordInfo == null || textRadio == null) {
            Objects.toString(wordInfo);
            return;
        }
        applyCaptionItem(0);
    }

    /**
     * Reloads the current caption and reopens the last menu, or the text menu when none is
     * recorded.
     */
    public void refreshCaption() {
        applyCaptionItem(pendingMenuId);
    }

    /**
     * These three setters only store the colour. The UI shows it at the next menu switch that
     * reads the field.
     */
    public void applyOutlineColor(int color) {
        this.outlineColor = color;
    }

    public void applyShadowColor(int color) {
     this.shadowColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Each fraction is multiplied by 100 and truncated, so a radius of 0.257 shows progress and
     * text 25. Being programmatic, these changes do not reach the listener.
     */
    private void updateShadowBars() {
        radiusSeekBar.setProgress((int) (shadowRadius * 100));
        radiusText.setText(
                String.format(Locale.CHINA, "%d%%", (int) (shadowRadius * 100)));

        distanceSeekBar.setProgress((int) (shadowDistance * 100));
        distanceText.setText(
                String.format(Locale.CHINA, "%d%%", (int) (shadowDistance * 100)));

        angleSeekBar.setProgress((int) (shadowAngle * 100));
        angleText.setText(
                String.format(Locale.CHINA, "%d%%", (int) (shadowAngle * 100)));

        shadowAlphaSeekBar.setProgress((int) (shadowAlpha * 100));
        shadowAlphaText.setText(
                String.format(Locale.CHINA, "%d%%", (int) (shadowAlpha * 100)));
    }

    // Progress 10 means 0; 10-100 maps to 0..1, 0-10 maps to -0.1..0
    private void updateSpacingBars() {
        if (lineSpacing >= 0f) {
            // 0.5 maps to 10 + 45 = 55; -0.05 maps to 10 - 5 = 5. The text shows 100 times the
            // value, 50% and -5%.
            lineSpacingSeekBar.setProgress((int) (10 + lineSpacing * 90));
        } else {
            lineSpacingSeekBar.setProgress((int) (10 + lineSpacing / 0.1F * 10));
        }
        lineSpacingText.setText(
                String.format(Locale.CHINA, "%d%%", (int) (100 * lineSpacing)));

        if (wordKerning >= 0f) {
            wordKerningSeekBar.setProgress((int) (10 + wordKerning * 90));
        } else {
            wordKerningSeekBar.setProgress((int) (10 + wordKerning / 0.1F * 10));
        }
        wordKerningText.setText(
                String.format(Locale.CHINA, "%d%%", (int) (100 * wordKerning)));
    }


    public void clearStrawSelection() {
        if (colorStraw != null) {
            colorStraw.setSelected(false);
        }
    }

    /**
     * Showing the row puts the given colour in the straw swatch and clears the palette mark with
     * -2, so the straw is the active choice.
     */
    public void setColorPanel(boolean isShow, int color) {
        if (isShow) {
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawColorView.setColor(color);
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
        } else {
            colorSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The raw value is kept for setupAdapter, while a negative value refreshes the list at 0.
     */
    public void setPresetIndex(int presetIndex) {
        this.presetIndex = presetIndex;
        if (presetHandler != null) {
            presetHandler.refreshPreset(Math.max(0, presetIndex));
        }
    }

    /**
     * Receives every change the user makes. touchEnd is false for intermediate drag values and
     * true on release, and colour 0 means no colour.
     */
    public interface StyleListener {
        void onEditStart();

        void onColor(int color);

        void onBoldChanged(boolean bold);

        void onItalicChanged(boolean italic);

        void onUnderlineChanged(boolean underline);

        void onOutlineChanged(int color, float width);

        void onShadowChanged(int color, float radius, float distance, float angle, float alpha);

        void onAlphaChanged(float value, boolean touchEnd);

        /**
         * Note the argument order: kerning comes before line spacing.
         */
        void onLineSpacingChanged(float wordKerning, float lineSpacing, boolean touchEnd);

        void onBackgroundChanged(BackgroundConfig config);

        void onPresetApplied(PresetStyle presetStyle);

        void onAlignChanged(int alignmentType, int alignment, int alignmentMode);

        void onWordSizeChanged(float size, boolean touchEnd);

        void onCurvedChanged(float value);

        void onGlowChanged(GlowConfig glowConfig);

        void onStrawSelected();

        void onSwatchesSelected(int color);
    }

    /**
     * Four shadow bars. Progress divided by 100 gives the value, and each user drag sends all five
     * shadow values together with the current colour. The listener is called without a null check,
     * and the percent text follows every change.
     */
    private void setupShadowBars() {
        shadowLayout = (LinearLayout) findView(R.id.ll_shadow);
        radiusText = (TextView) findView(R.id.tv_radius);
        radiusSeekBar = (ExtSeekBar2) findView(R.id.bar_radius);
        radiusSeekBar.setHidePrompt();
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                radiusText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (b) {
                    shadowRadius = progress / 100.0F;
                    styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        distanceText = (TextView) findView(R.id.tv_distance);
        distanceSeekBar = (ExtSeekBar2) findView(R.id.bar_distance);
        distanceSeekBar.setHidePrompt();
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                distanceText.setText(String.format(Locale.CHINA, "%d%%", progress));
                if (b) {
                    shadowDistance = progress / 100.0F;
                    styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        angleText = (TextView) findView(R.id.tv_angle);
        angleSeekBar = (ExtSeekBar2) findView(R.id.bar_angle);
        angleSeekBar.setHidePrompt();
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    shadowAngle = progress / 100.0F;
                    styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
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

        shadowAlphaText = (TextView) findView(R.id.tv_alpha);
        shadowAlphaSeekBar = (ExtSeekBar2) findView(R.id.bar_alpha);
        shadowAlphaSeekBar.setHidePrompt();
        shadowAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (b) {
                    shadowAlpha = progress / 100.0F;
                    styleListener.onShadowChanged(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }

                shadowAlphaText.setText(String.format(Locale.CHINA, "%d%%", progress));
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
     * Preset style list
     */
    private void setupPresets() {
        // Tapping a preset in the list runs applyPreset.
        presetHandler = new PresetRVHandler((RecyclerView) findView(R.id.rv_preset), presetStyle -> {
            applyPreset(presetStyle);
        });
        presetHandler.setupAdapter(SubtitleStyleFragment.this, true, presetIndex);
    }

    /**
     * Stores the glow config without notifying the listener. Null resets glowColor to black.
     */
    public void setGlowConfig(GlowConfig glowConfig) {
        this.glowConfig = glowConfig;
        this.glowColor = glowConfig != null ? glowConfig.getColor() : Color.BLACK;
        updateMenuState();
    }

    /**
     * Null keeps the previous labelColor. Either way the curved menu flag is recomputed.
     */
    public void setBackgroundConfig(BackgroundConfig backgroundConfig) {
        this.backgroundConfig = backgroundConfig;
        if (backgroundConfig != null) {
            labelColor = backgroundConfig.getColor();
        }
        updateMenuState();
    }

    /**
     * Both spacing bars treat progress 10 as zero. Above 10, (p-10)/90 gives 0 to 1, so 55 gives
     * 0.5. At 10 or below, (p-10)/10*0.1 gives -0.1 to 0, so 5 gives -0.05. Unlike the other bars,
     * the fields also follow programmatic changes, but the listener is told only for user drags
     * and on release.
     */
    private void setupSpacingBars() {
        lineSpacingText = (TextView) findView(R.id.tv_line_spacing);
        lineSpacingSeekBar = (ExtSeekBar3) findView(R.id.bar_line_spacing);
        lineSpacingSeekBar.setLeftValue(0.1f);
        lineSpacingSeekBar.setIsShowPrompt(false);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 10 takes the else branch and gives exactly 0.
                if (progress > 10) {
                    lineSpacing = (progress - 10) / 90f;
                } else {
                    lineSpacing = (progress - 10) / 10f * 0.1f;
                }
                lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (100 * lineSpacing)));
                if (b) {
                    styleListener.onLineSpacingChanged(wordKerning, lineSpacing, false);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                styleListener.onLineSpacingChanged(wordKerning, lineSpacing, true);
            }
        });

        wordKerningText = (TextView) findView(R.id.tv_wordKerning);
        wordKerningSeekBar = (ExtSeekBar3) findView(R.id.bar_wordKerning);
        wordKerningSeekBar.setLeftValue(0.1f);
        wordKerningSeekBar.setIsShowPrompt(false);
        wordKerningSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (progress > 10) {
                    wordKerning = (progress - 10) / 90f;
                } else {
                    wordKerning = (progress - 10) / 10f * 0.1f;
                }
                wordKerningText.setText(
                        String.format(Locale.CHINA, "%d%%", (int) (100 * wordKerning)));
                if (b) {
                    styleListener.onLineSpacingChanged(wordKerning, lineSpacing, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                styleListener.onLineSpacingChanged(wordKerning, lineSpacing, true);
            }
        });
    }

    /**
     * Apply a preset style
     *
     * @param presetStyle style
     */
    private void applyPreset(PresetStyle presetStyle) {
        // Called before the null check that follows. The preset sets colours, outline, label,
        // alpha, bold and italic; the shadow is reset to radius 0, angle 0 and alpha 1, with
        // distance taken from the preset's shadow value. Reopening the last menu redraws its
        // controls from the new fields.
        styleListener.onEditStart();
        if (styleListener != null) {
            styleListener.onPresetApplied(presetStyle);
            textColor = presetStyle.getTextColor();
            outlineColor = presetStyle.getOutlineColor();
            outlineWidth = presetStyle.getOutlineWidth();
            shadowColor = presetStyle.getShadowColor();
            shadowDistance = presetStyle.getShadowValue();
            shadowRadius = 0;
            shadowAngle = 0;
            shadowAlpha = 1;
            labelColor = presetStyle.getLabel();
            alpha = presetStyle.getAlpha();
            bold = presetStyle.isBold();
            italic = presetStyle.isItalic();
            int index = pendingMenuId;
            if (index == 0) {
                selectMenuById(R.id.rb_text);
            } else {
                pendingMenuId = 0;
                selectMenuById(index);
            }

        }
    }

    /**
     * Records the menu type and marks this radio checked with the prompt marker under it.
     */
    private void selectMenu(RadioButton radioButton, MenuType menuType) {
        this.menuType = menuType;

        radioButton.setChecked(true);
        radioButton.setCompoundDrawables(null, null, null, promptDrawable);
    }

    /**
     * Switch to the menu of the given radio id and show its controls
     * @param menuId menu radio id
     */
    private void selectMenuById(int menuId) {
        // Records the id first, so refreshCaption and applyPreset can return here. It then clears
        // every marker and panel before showing only the chosen menu's. The listener is
        // dereferenced without a null check.
        styleListener.onEditStart();
        pendingMenuId = menuId;
        textRadio.setCompoundDrawables(null, null, null, null);
        strokeRadio.setCompoundDrawables(null, null, null, null);
        shadowRadio.setCompoundDrawables(null, null, null, null);
        labelRadio.setCompoundDrawables(null, null, null, null);
        alignRadio.setCompoundDrawables(null, null, null, null);
        boldRadio.setCompoundDrawables(null, null, null, null);
        glowRadio.setCompoundDrawables(null, null, null, null);
        curvedRadio.setCompoundDrawables(null, null, null, null);
        alphaLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        wordSizeLayout.setVisibility(View.GONE);
        czColorNone.setVisibility(View.VISIBLE);
        boldItalicLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        alignLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        // Hides the glow, background and curved panels that StyleHandler owns.
        styleHandler.hideAll();
        if (menuId == R.id.rb_text) {
            selectMenu(textRadio, MenuType.TEXT);
            czColorNone.setVisibility(View.GONE);
            updateColorPicker(textColor);
            alphaLayout.setVisibility(View.VISIBLE);
            wordSizeLayout.setVisibility(View.VISIBLE);

            // Alpha 0.65 becomes progress 65.
            seekBarAlpha.setProgress((int) (alpha * 100));
            seekBarAlpha.setEnabled(true);
            seekBarAlpha.invalidate();
            if (wordInfo != null) {
                // Font size can only be changed on fixed size captions
                if (BubbleHelper.isFixedSizeCaption(wordInfo)) {

                    wordSizeSeekBar.setEnabled(true);
                    // The caption font size, truncated to an int, becomes the bar position.
                    // Non-fixed captions get a disabled bar at 0.
                    wordSizeSeekBar.setProgress((int) wordInfo.getCaptionItem().getFontSize());
                    wordSizeText.setSelected(true);
                } else {
                    wordSizeText.setSelected(false);
                    wordSizeSeekBar.setEnabled(false);
                    wordSizeSeekBar.setProgress(0);
                }
            }
        } else if (menuId == R.id.rb_stroke) {
            selectMenu(strokeRadio, MenuType.STROKE);
            czColorNone.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            // Width 0.37 shows 37%. The 0.0001 stored for a zero drag truncates to 0%.
            seekBar.setProgress((int) (outlineWidth * 100));
            barValueText.setText(String.format(Locale.CHINA, "%d%%", seekBar.getProgress()));
            updateColorPicker(outlineColor);
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (menuId == R.id.rb_glow) {
            selectMenu(glowRadio, MenuType.GLOW);
            updateColorPicker(glowColor);
            czColorNone.setVisibility(View.VISIBLE);
            styleHandler.showGlowPanel();
            // The colour row appears only once a glow type is chosen.
            colorLayout.setVisibility(getGlowType() != -1 ? View.VISIBLE : View.GONE);
        } else if (menuId == R.id.rb_shadow) {
            selectMenu(shadowRadio, MenuType.SHADOW);
            czColorNone.setVisibility(View.VISIBLE);
            shadowLayout.setVisibility(View.VISIBLE);
            updateColorPicker(shadowColor);
        } else if (menuId == R.id.rb_label) {
            selectMenu(labelRadio, MenuType.LABEL);
            updateColorPicker(labelColor);
            czColorNone.setVisibility(View.GONE);
            styleHandler.showBackgroundPanel(wordInfo);
            // As with glow, colours can be picked only after a background type is chosen.
            colorLayout.setVisibility(getBackgroundType() != -1 ? View.VISIBLE : View.GONE);
        } else if (menuId == R.id.rb_curved) {
            colorLayout.setVisibility(View.GONE);
            czColorNone.setVisibility(View.GONE);
            selectMenu(curvedRadio, MenuType.CURVED);
            styleHandler.showCurvedPanel();
        } else if (menuId == R.id.rb_align) {
            selectMenu(alignRadio, MenuType.ALIGN);
            alignLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            // updateControls is posted to run after this pass, once the align panel has been made
            // visible.
            alignLayout.post(() -> updateControls());
        } else if (menuId == R.id.rb_bold) {
            selectMenu(boldRadio, MenuType.BOLD);
            colorLayout.setVisibility(View.GONE);
            boldItalicLayout.setVisibility(View.VISIBLE);
            boldItalicLayout.post(() -> updateControls());
        }
    }

    // Select the color in the palette; colors not in the palette go to the straw color view
    private void updateColorPicker(int color) {
        // setSelectColor returns the x offset of the matching palette entry. An index of -1 means
        // the colour is not in the palette, so the palette scrolls home and the straw swatch shows
        // the colour. The straw row is hidden only when the colour is 0.
        int x = colorDragView.setSelectColor(color);
        if (colorDragView.getIndex() == -1) {

            colorScrollView.smoothScrollTo(0, 0);
            strawColorView.setShowSelect(true);
            strawColorView.setColor(color);

            if (color != 0) {
                colorSelectLayout.setVisibility(View.VISIBLE);
            } else {
                colorSelectLayout.setVisibility(View.GONE);
            }
        } else {
            colorScrollView.smoothScrollTo(x, 0);
            strawColorView.setShowSelect(false);
        }
    }

    /**
     * Reads the hide flags before onCreateView uses them for the curved radio and the straw and
     * swatch buttons.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            hideColorStraw = getArguments().getBoolean("_hide_color_straw", false);
            hideSwatches = getArguments().getBoolean("_hide_swatches", false);
            hideCurved = getArguments().getBoolean("_hide_curved", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (getParentFragment() == null) {
            // Scoped to the activity when this fragment has no parent, otherwise to the parent
            // fragment, so it shares one SubtitleTextFragmentViewModel with that owner.
            viewModel = new ViewModelProvider(requireActivity()).get(SubtitleTextFragmentViewModel.class);
        } else {
            viewModel = new ViewModelProvider(requireParentFragment()).get(SubtitleTextFragmentViewModel.class);
        }
        rootView = inflater.inflate(
                isPad ? R.layout.fragment_edit_pad_subtitle_style : R.layout.fragment_edit_subtitle_style, container, false
        );

        // StyleHandler must exist before initViews, which calls styleHandler.refreshAll().
        styleHandler = new StyleHandler(rootView, SubtitleStyleFragment.this);

        // Hides the curved radio itself; the menu code still runs if selectMenuById is called with
        // its id.
        if (hideCurved) {
            findView(R.id.rb_curved).setVisibility(View.GONE);
        }

        initViews();
        initDefaultState();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle. A text with a flower set blocks stroke and shadow;
        // null text or no flower allows them again.
        viewModel.getTextLiveData().observe(getViewLifecycleOwner(), info -> {
            if (info != null) {
                setStrokeAndShadowSelected(info.getFlower() == null);
            } else {
                setStrokeAndShadowSelected(true);
            }
        });
    }
}
