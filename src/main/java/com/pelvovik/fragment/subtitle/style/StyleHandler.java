/*
 * Binds the background, glow and curved-text controls found under a root view to a StyleCallback
 * that holds the real style state. The setup methods look up the views and attach listeners; a
 * button click sets a type or degree through the callback and then posts refreshAll, which reads
 * that state back and redraws selections, bar positions and panel visibility. Seek bars write user
 * drags straight into the BackgroundConfig the callback returns, then ask it to notify. Offset and
 * curve bars map a 0 to 100 progress onto a signed value from -1 to 1 split at defaultLeftValue,
 * and the update methods apply the inverse mapping. A static helper copies caption style between
 * two WordBaseExt captions.
 */
package com.pelvovik.fragment.subtitle.style;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.WordBaseExt;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.GlowConfig;
import com.dalrivio.camera.ui.ExtSeekBar3;

import java.util.Locale;

/**
 * Centralized handler for style controls (background, glow, curved)
 */
public class StyleHandler {

    /**
     * Every view lookup goes through this root, so all ids used below must resolve under it to
     * views of the cast types.
     */
    public View root;
    public StyleCallback callback;

    // Background controls
    public ViewGroup bgLayout;
    public ViewGroup bgConfigLayout;
    public ShapeableImageView bgNoneButton;
    public ShapeableImageView bgWholeButton;
    public ShapeableImageView bgParagraphButton;
    public SeekBar alphaBar;
    public SeekBar roundBar;
    public SeekBar sizeYBar;
    public SeekBar sizeXBar;
    public ExtSeekBar3 offsetYBar;
    public ExtSeekBar3 offsetXBar;

    // Glow controls
    public ViewGroup glowLayout;
    public ShapeableImageView glowNoneButton;
    public ShapeableImageView glow1Button;
    public ShapeableImageView glow2Button;

    // Curved controls
    public ViewGroup curvedLayout;
    public ViewGroup curvedBarLayout;
    public ShapeableImageView curvedNoneButton;
    public ShapeableImageView curved1Button;
    public ExtSeekBar3 curvedBar;
    public TextView curvedText;

    /**
     * Holds the size and offset bars; its visibility follows advancedEnabled on each background
     * refresh.
     */
    public ViewGroup advancedConfigLayout;

    /**
     * Fraction of the bar's range given to negative values. The same value is passed to the offset
     * and curve bars and used by progressToValue and the inverse math in the update methods, so
     * all of them must stay in step.
     */
    public float defaultLeftValue = 0.5f;

    /**
     * Handles no message types; it is used only to post delayed refreshes, which run on the looper
     * of the thread that built this object.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Gates whether applyBackgroundConfig copies the size and offset bars, and whether the
     * advanced layout is shown; showBackgroundPanel sets it back to true.
     */
    public boolean advancedEnabled = true;

    /**
     * Background and glow types use -1 for none and 0 or 1 for the two options; a curved degree of
     * NaN means curving is off.
     */
    public interface StyleCallback {
        void setBackgroundType(int type);
        void setGlowType(int type);
        void setCurvedDegree(float value);
        int getBackgroundType();
        int getGlowType();
        float getCurvedDegree();
        BackgroundConfig getBackgroundConfig();
        void notifyBackgroundChanged();
    }

    /**
     * Only wires views and listeners; nothing is shown or refreshed until one of the show methods
     * or refreshAll is called.
     */
    public StyleHandler(View root, StyleCallback callback) {
        this.root = root;
        this.callback = callback;
        setupGlowControls();
        setupBackgroundControls();
        setupCurvedControls();
    }

    /**
     * Maps bar progress to a value from -1 to 1 with the split at defaultLeftValue, assuming a 0
     * to 100 range. With 0.5 the split is 50, so progress 75 gives 25/50 = 0.5, progress 25 gives
     * -0.5, and 0 and 100 give -1 and 1.
     */
    public final float progressToValue(int progress) {
        float leftMax = 100 * defaultLeftValue;
        if (progress > leftMax) {
            return (progress - leftMax) / (100 - leftMax);
        }
        // Below the split the result is negative, scaled by the left part's width rather than the
        // right's, so each side reaches exactly ±1 even when defaultLeftValue is not 0.5.
        return (progress - leftMax) / leftMax;
    }

    public View findView(int id) {
        return root.findViewById(id);
    }

    /**
     * Reads back no state; the bars keep their layout defaults until updateBackgroundUi sets them
     * from the callback's config.
     */
    public final void setupBackgroundControls() {
        advancedConfigLayout = (ViewGroup) findView(R.id.bgAdvConfig);
        bgLayout = (ViewGroup) findView(R.id.bgLayout);
        bgConfigLayout = (ViewGroup) findView(R.id.bgConfigLayout);

        bgNoneButton = (ShapeableImageView) findView(R.id.rbBGNone);
        bgWholeButton = (ShapeableImageView) findView(R.id.rbBWhole);
        bgParagraphButton = (ShapeableImageView) findView(R.id.rbBGParagraph);

        // Each option only sets the type; the delayed refresh then reselects the button and shows
        // or hides the config layout from whatever type the callback reports.
        bgNoneButton.setOnClickListener(v -> {
            callback.setBackgroundType(-1);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });

        bgWholeButton.setOnClickListener(v -> {
            callback.setBackgroundType(0);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });

        bgParagraphButton.setOnClickListener(v -> {
            callback.setBackgroundType(1);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });

        alphaBar = (SeekBar) findView(R.id.bar_alpha_bg);
        roundBar = (SeekBar) findView(R.id.bar_config_round);
        sizeYBar = (SeekBar) findView(R.id.bar_config_size_y);
        sizeXBar = (SeekBar) findView(R.id.bar_config_size_x);
        offsetYBar = (ExtSeekBar3) findView(R.id.bar_config_offset_y);
        offsetXBar = (ExtSeekBar3) findView(R.id.bar_config_offset_x);

        // Both offset bars get the same 16 dp margin and the same split as the curve bar.
        int margin = CoreUtils.dpToPixel(16.0f);
        offsetYBar.setInternalMargin(margin);
        offsetXBar.setInternalMargin(margin);
        offsetYBar.setLeftValue(defaultLeftValue);
        offsetXBar.setLeftValue(defaultLeftValue);

        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write to the config. updateBackgroundUi sets progress in code,
                // and without this check that would write truncated values back and fire a change
                // notification on every refresh.
                if (fromUser) {
                    BackgroundConfig config = callback.getBackgroundConfig();
                    if (config != null) {
                        // Alpha, round and size bars map progress linearly to 0 to 1, e.g. 40
                        // becomes 0.4; the inverse in updateBackgroundUi scales by getMax instead.
                        float alpha = progress / 100.0f;
                        config.setAlpha(alpha);
                        callback.notifyBackgroundChanged();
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

        roundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BackgroundConfig config = callback.getBackgroundConfig();
                    if (config != null) {
                        float round = progress / 100.0f;
                        config.setRoundFactor(round);
                        callback.notifyBackgroundChanged();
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

        sizeYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BackgroundConfig config = callback.getBackgroundConfig();
                    if (config != null) {
                        float sizeY = progress / 100.0f;
                        config.setAdditionalSizeY(sizeY);
                        callback.notifyBackgroundChanged();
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

        sizeXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BackgroundConfig config = callback.getBackgroundConfig();
                    if (config != null) {
                        float sizeX = progress / 100.0f;
                        config.setAdditionalSizeX(sizeX);
                        callback.notifyBackgroundChanged();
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

        offsetYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BackgroundConfig config = callback.getBackgroundConfig();
                    if (config != null) {
                        // Offsets use the signed split mapping, so the bar's middle is zero
                        // offset.
                        float offsetY = progressToValue(progress);
                        config.setOffSetY(offsetY);
                        callback.notifyBackgroundChanged();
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

        offsetXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BackgroundConfig config = callback.getBackgroundConfig();
                    if (config != null) {
                        float offsetX = progressToValue(progress);
                        config.setOffSetX(offsetX);
                        callback.notifyBackgroundChanged();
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
    }

    /**
     * Glow has only a type and no bars; as with background, the click sets the type and the
     * delayed refresh redraws the selection.
     */
    public final void setupGlowControls() {
        glowLayout = (ViewGroup) findView(R.id.glowLayout);
        glowNoneButton = (ShapeableImageView) findView(R.id.rbGlowNone);
        glow1Button = (ShapeableImageView) findView(R.id.rbGlow1);
        glow2Button = (ShapeableImageView) findView(R.id.rbGlow2);

        glowNoneButton.setOnClickListener(v -> {
            callback.setGlowType(-1);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });

        glow1Button.setOnClickListener(v -> {
            callback.setGlowType(0);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });

        glow2Button.setOnClickListener(v -> {
            callback.setGlowType(1);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });
    }

    /**
     * The curve bar and its text live in curvedBarLayout, which is shown only while a degree is
     * set.
     */
    public final void setupCurvedControls() {
        curvedLayout = (ViewGroup) findView(R.id.curvedLayout);
        curvedBarLayout = (ViewGroup) findView(R.id.curvedBarLayout);
        curvedNoneButton = (ShapeableImageView) findView(R.id.rbCurvedNone);
        curved1Button = (ShapeableImageView) findView(R.id.rbCurved1);
        curvedBar = (ExtSeekBar3) findView(R.id.barCurved);
        curvedBar.setLeftValue(defaultLeftValue);
        curvedText = (TextView) findView(R.id.tv_Curved);

        curvedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The percentage label follows every progress change, including ones set in code,
                // e.g. progress 55 shows 10%.
                float value = progressToValue(progress);
                curvedText.setText(String.format(Locale.CHINA, "%d%%", (int) (value * 100)));

                // The degree is sent only for user drags while the curved option is selected, so
                // programmatic moves and drags with curving off change nothing.
                if (fromUser && curved1Button.isSelected()) {
                    callback.setCurvedDegree(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Clearing uses NaN as the off marker, which updateCurvedUi treats as none.
        curvedNoneButton.setOnClickListener(v -> {
            curvedBarLayout.setVisibility(View.GONE);
            callback.setCurvedDegree(Float.NaN);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });

        // Turning curving on picks a degree: a preset when none was set, otherwise the bar's
        // current position.
        curved1Button.setOnClickListener(v -> {
            float degree = callback.getCurvedDegree();
            if (Float.isNaN(degree)) {
                // At 55% of the bar's max, e.g. 55 of 100, the split at 50 gives (55 - 50) / 50 =
                // 0.1, a slight curve.
                int progress = (int) (curvedBar.getMax() * 0.55f);
                curvedBar.setProgress(progress);
                degree = progressToValue(progress);
            } else {
                // Uses the bar's current position rather than the stored degree, so an earlier
                // setting survives a toggle through none only if the bar was not reset;
                // updateCurvedUi does move it back to the middle on none.
                degree = progressToValue(curvedBar.getProgress());
            }
            curvedBarLayout.setVisibility(View.VISIBLE);
            callback.setCurvedDegree(degree);
            uiHandler.postDelayed(() -> refreshAll(), 50);
        });
    }

    /**
     * The layout must be visible before refreshAll, because selectBackgroundOption shows the
     * config layout only while bgLayout is visible.
     */
    public void showBackgroundPanel(WordBaseExt wordBaseExt) {
        advancedEnabled = true;
        bgLayout.setVisibility(View.VISIBLE);
        refreshAll();
    }

    public void showGlowPanel() {
        glowLayout.setVisibility(View.VISIBLE);
        refreshAll();
    }

    public void showCurvedPanel() {
        curvedLayout.setVisibility(View.VISIBLE);
        refreshAll();
    }

    /**
     * Hides the three panels and the background config layout; other visibilities stay as last
     * set.
     */
    public void hideAll() {
        glowLayout.setVisibility(View.GONE);
        bgLayout.setVisibility(View.GONE);
        bgConfigLayout.setVisibility(View.GONE);
        curvedLayout.setVisibility(View.GONE);
    }

    // Applies the current bar values to the given background config
    public void applyBackgroundConfig(BackgroundConfig config) {
        // A null config is ignored. Alpha and round are always copied from the bars, while size
        // and offset are copied only when advanced controls are enabled.
        if (config != null) {
            config.setAlpha(alphaBar.getProgress() / 100.0f);
            config.setRoundFactor(roundBar.getProgress() / 100.0f);
            if (advancedEnabled) {
                config.setAdditionalSizeY(sizeYBar.getProgress() / 100.0f);
                config.setAdditionalSizeX(sizeXBar.getProgress() / 100.0f);
                config.setOffSetY(progressToValue(offsetYBar.getProgress()));
                config.setOffSetX(progressToValue(offsetXBar.getProgress()));
            }
        }
    }

    /**
     * Pulls every value from the callback and pushes it into the views; the order does not matter
     * because each part reads only its own state.
     */
    public final void refreshAll() {
        updateBackgroundUi();
        updateGlowUi();
        updateCurvedUi();
    }

    public void updateBackgroundUi() {
        // Any type other than 0 or 1 falls through to none.
        int backgroundType = callback.getBackgroundType();
        if (backgroundType == 0) {
            selectBackgroundOption(bgWholeButton);
        } else if (backgroundType == 1) {
            selectBackgroundOption(bgParagraphButton);
        } else {
            selectBackgroundOption(bgNoneButton);
        }

        BackgroundConfig bgCfg = callback.getBackgroundConfig();
        if (bgCfg != null) {
            // Stored fractions are scaled by each bar's max and truncated, so 0.459 on a 0 to 100
            // bar becomes 45.
            alphaBar.setProgress((int) (bgCfg.getAlpha() * alphaBar.getMax()));
            roundBar.setProgress((int) (bgCfg.getRoundFactor() * roundBar.getMax()));
            sizeYBar.setProgress((int) (bgCfg.getAdditionalSizeY() * sizeYBar.getMax()));
            sizeXBar.setProgress((int) (bgCfg.getAdditionalSizeX() * sizeXBar.getMax()));

            // Inverse of progressToValue: offset 0.5 maps to 50 + 0.5 * 50 = 75 and -0.5 to 50 -
            // 25 = 25. The int cast truncates, so a value between steps can land one step lower
            // than where it came from.
            float leftMax = 100 * defaultLeftValue;
            float offsetY = bgCfg.getOffSetY();
            if (offsetY >= 0) {
                offsetYBar.setProgress((int) (leftMax + offsetY * (100 - leftMax)));
            } else {
                offsetYBar.setProgress((int) (leftMax + offsetY * leftMax));
            }

            float offsetX = bgCfg.getOffSetX();
            if (offsetX >= 0) {
                offsetXBar.setProgress((int) (leftMax + offsetX * (100 - leftMax)));
            } else {
                offsetXBar.setProgress((int) (leftMax + offsetX * leftMax));
            }
        } else {
            // With no config the bars show fixed defaults: full alpha, round 40, sizes 20, offsets
            // centred at half the max.
            alphaBar.setProgress(100);
            roundBar.setProgress(40);
            sizeYBar.setProgress(20);
            sizeXBar.setProgress(20);
            offsetYBar.setProgress(offsetYBar.getMax() / 2);
            offsetXBar.setProgress(offsetXBar.getMax() / 2);
        }

        // Runs after the config branch so visibility follows advancedEnabled whether or not a
        // config exists.
        advancedConfigLayout.setVisibility(advancedEnabled ? View.VISIBLE : View.GONE);
    }

    public void updateGlowUi() {
        int glowType = callback.getGlowType();
        if (glowType == 0) {
            selectGlowOption(glow1Button);
        } else if (glowType == 1) {
            selectGlowOption(glow2Button);
        } else {
            selectGlowOption(glowNoneButton);
        }
    }

    /**
     * Mirrors the background offset mapping for the curve bar, and also keeps the label and the
     * bar layout in sync.
     */
    public final void updateCurvedUi() {
        float curvedDegree = callback.getCurvedDegree();
        // NaN and anything outside -1 to 1 are all shown as none, with the bar centred and the
        // label at 0%.
        if (Float.isNaN(curvedDegree) || curvedDegree < -1.0f || curvedDegree > 1.0f) {
            selectCurvedOption(curvedNoneButton);
            curvedBarLayout.setVisibility(View.GONE);
            float leftMax = 100 * defaultLeftValue;
            // The zero term leaves the bar at the split, e.g. 50 with the default.
            curvedBar.setProgress((int) (leftMax + 0.0f * leftMax));
            curvedText.setText(String.format(Locale.CHINA, "%d%%", (int) 0.0f));
        } else {
            curvedBarLayout.setVisibility(View.VISIBLE);
            selectCurvedOption(curved1Button);

            float leftMax = 100 * defaultLeftValue;
            if (curvedDegree >= 0) {
                curvedBar.setProgress((int) (leftMax + curvedDegree * (100 - leftMax)));
                curvedText.setText(String.format(Locale.CHINA, "%d%%", (int) (curvedDegree * 100)));
            } else {
                curvedBar.setProgress((int) (leftMax + curvedDegree * leftMax));
                curvedText.setText(String.format(Locale.CHINA, "%d%%", (int) (curvedDegree * 100)));
            }
        }
    }

    /**
     * Exactly one of the three buttons ends up selected. Passing a view that is none of them
     * selects none of them.
     */
    public final void selectBackgroundOption(ImageView selected) {
        bgWholeButton.setSelected(selected == bgWholeButton);
        bgParagraphButton.setSelected(selected == bgParagraphButton);
        bgNoneButton.setSelected(selected == bgNoneButton);

        // The config layout is shown only for a real background type and only while the background
        // panel itself is visible, so a refresh while hidden never pops it open.
        if (bgLayout.getVisibility() == View.VISIBLE) {
            bgConfigLayout.setVisibility(selected == bgNoneButton ? View.GONE : View.VISIBLE);
        } else {
            bgConfigLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same single-selection rule as for background, without any dependent layout.
     */
    public final void selectGlowOption(ImageView selected) {
        glow1Button.setSelected(selected == glow1Button);
        glow2Button.setSelected(selected == glow2Button);
        glowNoneButton.setSelected(selected == glowNoneButton);
    }

    /**
     * Two-way selection; the bar layout visibility is handled by the callers.
     */
    public final void selectCurvedOption(ImageView selected) {
        curvedNoneButton.setSelected(selected == curvedNoneButton);
        curved1Button.setSelected(selected == curved1Button);
    }

    /**
     * Copies the caption style of the second argument onto the caption of the first.
     */
    public static void copyCaptionStyle(WordBaseExt sourceExt, WordBaseExt targetExt) {
        // sourceItem comes from targetExt and targetItem from sourceExt, so style flows from the
        // second argument to the first; nothing is copied if either caption is null.
        CaptionItem sourceItem = targetExt.getCaptionItem();
        CaptionItem targetItem = sourceExt.getCaptionItem();
        if (targetItem == null || sourceItem == null) return;

        // Background
        BackgroundConfig sourceBg = sourceItem.getBackground();
        // Background and glow are copied with copy(), so the two captions do not share config
        // objects; a null source clears the target's.
        targetItem.setBackground(sourceBg != null ? sourceBg.copy() : null);

        // Glow
        GlowConfig sourceGlow = sourceItem.getGlowConfig();
        targetItem.setGlowConfig(sourceGlow != null ? sourceGlow.copy() : null);

        // Shadow
        if (sourceItem.isShadow()) {
            targetItem.setShadowAlpha(sourceItem.getShadowAlpha());
            targetItem.setShadow(sourceItem.getShadowColor(), sourceItem.getShadowRadius(), sourceItem.getShadowDistance(), sourceItem.getShadowAngle());
        }

        // Styles
        targetItem.setBold(sourceItem.isBold());
        targetItem.setItalic(sourceItem.isItalic());
        targetItem.setUnderline(sourceItem.isUnderline());

        // Outline
        if (sourceItem.isOutline()) {
            targetItem.setOutline(sourceItem.isOutline());
            targetItem.setOutlineColor(sourceItem.getOutlineColor());
            targetItem.setOutlineWidth(sourceItem.getOutlineWidth());
            targetItem.setOutLineAlpha(sourceItem.getOutLineAlpha());
        }

        // Vertical
        targetItem.setVertical(sourceItem.getVertical());

        // Alignment
        targetItem.setAlignment(sourceItem.getAlignmentHor(), sourceItem.getAlignmentVer());

        // Curved
        targetItem.setCurvedDegree(sourceItem.getCurvedDegree());

        // Clear text styles
        targetItem.setTextStyles(null);
    }

}
