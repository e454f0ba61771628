/*
 * Shows one of three toning editors at a time: tone separation (mode 1), HSL (mode 2) or curves
 * (mode 3). onCreateView inflates a pad or phone layout, and initViews binds every panel's views
 * before showMode reveals the one for the current mode. Slider, color-picker and curve events
 * write into three shared config objects (hsl, rgb, highLightShadow) and then hand the edited
 * object to OnToningListener. The set* methods must supply those objects before any panel reads or
 * writes them, and onBackPressed drops them again.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.toning.ColorDragViewNew;
import com.pelvovik.model.toning.ToneSeparationView;
import com.pelvovik.model.toning.ToningCurveView;
import com.pelvovik.model.toning.ToningSeekBar;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.VisualFilterConfig;

import java.util.List;

public class ToningFragmentNew extends BaseFragment {
    public ColorDragViewNew colorDragView;
    public ToningSeekBar hueSeekBar;
    public ToningSeekBar saturationSeekBar;
    public ToningSeekBar brightnessSeekBar;

    public ToningCurveView curveView;

    public ToneSeparationView toneSeparationView;
    public ExtSeekBar2 lightSeekBar;
    public RadioButton highlightRadio;
    public RadioButton shadowRadio;

    /**
     * Per-color HSL adjustments; each color is read back as a RectF whose left, top and right
     * carry hue, saturation and lightness in the range -1 to 1.
     */
    public VisualFilterConfig.Hsl hsl;

    /**
     * Curve control points for red, green, blue and the overall brightness curve; updateCurve
     * picks which one to write from the curve's paint color.
     */
    public VisualFilterConfig.RGB rgb;

    /**
     * Holds a mode index and a strength value for the highlight side and, separately, for the
     * shadow side.
     */
    public VisualFilterConfig.HighLightShadow highLightShadow;
    public OnToningListener listener;

    /**
     * 1 = tone separation, 2 = HSL, 3 = curve; stays 2 unless the "mode" argument overrides it in
     * onAttach.
     */
    public int mode = 2;

    public boolean isPad = false;

    /**
     * Compared with exact int equality against fixed colors, so only those colors map to an HSL
     * channel.
     */
    public int selectedHslColor = Color.RED;
    /**
     * Decides whether tone edits go to the highlight or the shadow fields of highLightShadow.
     */
    public boolean highlightMode = true;
    public int selectedToneColor = Color.RED;

    /**
     * The mode goes into the arguments bundle so onAttach reads it back, including when the system
     * recreates the fragment.
     */
    public static ToningFragmentNew newInstance(int mode) {
        ToningFragmentNew fragment = new ToningFragmentNew();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_edit_toning_new, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_toning_new, container, false);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Views must be bound before showMode, which posts work to highlightRadio or hueSeekBar and
     * calls restoreCurve, which needs curveView.
     */
    private void initViews() {
        bindButtons();
        initToneView();
        initHslView();
        initCurveView();
        showMode(mode);
    }

    /**
     * These static wrappers only forward to instance methods; the anonymous listeners and posted
     * Runnable call them.
     */
    public static void applyHighlightStatic(ToningFragmentNew fragment, boolean highlight) {
        fragment.setHighlightTone(highlight);
    }

    public static void applyLightValueStatic(ToningFragmentNew fragment) {
        fragment.applyLightShadow();
    }

    public static void applyHslStatic(ToningFragmentNew fragment) {
        fragment.applyHsl();
    }

    private void bindButtons() {
        ToningFragmentNew tfn = this;
        ((TextView) tfn.findView(R.id.btnApplyAll)).setOnClickListener(view -> tfn.onApplyAll());
        // onBackPressed clears the config references before the listener is told to close.
        tfn.findView(R.id.packUp).setOnClickListener(view -> {
            tfn.onBackPressed();
            OnToningListener listener = tfn.listener;
            if (listener != null) {
                listener.onClose();
            }
        });
        // An empty listener still makes the container clickable, so taps on its blank areas are
        // consumed here instead of reaching views behind it.
        tfn.findView(R.id.llToning).setOnClickListener(view -> {
        });
    }

    /**
     * Resets only the panel of the current mode. In mode 2 the sliders go to half their max, which
     * applyHsl maps to 0 (with a max of 200, progress 100 gives 100*2/200-1 = 0), and all eight
     * colors are zeroed directly.
     */
    private void onApplyAll() {
        if (mode == 1) {
            // Only the side chosen by highlightMode is reset to 0; the other side keeps its value.
            lightSeekBar.setProgress(0);
            applyLightShadow();
        } else if (mode == 2) {
            hueSeekBar.setProgress(hueSeekBar.getMax() / 2);
            saturationSeekBar.setProgress(hueSeekBar.getMax() / 2);
            brightnessSeekBar.setProgress(hueSeekBar.getMax() / 2);
            hsl.setRed(0f, 0f, 0f);
            hsl.setOrange(0f, 0f, 0f);
            hsl.setYellow(0f, 0f, 0f);
            hsl.setGreen(0f, 0f, 0f);
            hsl.setCYan(0f, 0f, 0f);
            hsl.setBlue(0f, 0f, 0f);
            hsl.setPurple(0f, 0f, 0f);
            hsl.setMagenta(0f, 0f, 0f);
            listener.onHslChanged(hsl);
        } else if (mode == 3) {
            // Null point sets are stored for all four curves before the view is reset.
            rgb.setRedPoints(null);
            rgb.setGreenPoints(null);
            rgb.setBluePoints(null);
            rgb.setBrightPoints(null);
            curveView.onReset();
            listener.onRgbChanged(rgb);
        }
    }

    public final void initToneView() {
        ToningFragmentNew tfn = this;
        toneSeparationView = (ToneSeparationView) tfn.findView(R.id.toneSeparationView);
        // Choosing a new tone color restarts its strength at 0 and writes that to the config right
        // away.
        toneSeparationView.setColorChangedListener((color, position) -> {
            tfn.selectedToneColor = color;
            tfn.lightSeekBar.setProgress(0);
            tfn.applyLightShadow();
        });
        lightSeekBar = (ExtSeekBar2) tfn.findView(R.id.sb_bar);
        highlightRadio = (RadioButton) tfn.findView(R.id.tvHighlightTone);
        shadowRadio = (RadioButton) tfn.findView(R.id.tvShadowTone);
        // Starts on the highlight side, matching highlightMode's initial true.
        highlightRadio.setChecked(true);
        shadowRadio.setChecked(false);
        highlightRadio.setOnClickListener(view -> tfn.setHighlightTone(true));
        shadowRadio.setOnClickListener(view -> tfn.setHighlightTone(false));
        // No fromUser check here, so programmatic setProgress calls, such as the one in
        // setHighlightTone, also write the value back through applyLightShadow.
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyLightValueStatic(ToningFragmentNew.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyLightValueStatic(ToningFragmentNew.this);
            }
        });
    }

    public final void initHslView() {
        ToningFragmentNew tfn = this;
        colorDragView = (ColorDragViewNew) tfn.findView(R.id.colorDragView);
        hueSeekBar = (ToningSeekBar) tfn.findView(R.id.sbarHue);
        saturationSeekBar = (ToningSeekBar) tfn.findView(R.id.sbarSaturation);
        brightnessSeekBar = (ToningSeekBar) tfn.findView(R.id.sbarBrightness);
        hueSeekBar.setDefaultValue(100);
        saturationSeekBar.setDefaultValue(100);
        brightnessSeekBar.setDefaultValue(100);
        // Picking a color loads that color's stored values into the sliders; their listeners
        // ignore non-user changes, so loading does not write back into hsl.
        colorDragView.setColorChangedListener((color, position) -> {
            tfn.selectedHslColor = color;
            tfn.updateHslSliders();
        });
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic changes from updateHslSliders so that loading a color's
                // values doesn't overwrite another color's settings.
                if (fromUser) {
                    applyHslStatic(ToningFragmentNew.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies once more when the drag ends so the final position is always sent.
                applyHslStatic(ToningFragmentNew.this);
            }
        });
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyHslStatic(ToningFragmentNew.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyHslStatic(ToningFragmentNew.this);
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyHslStatic(ToningFragmentNew.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyHslStatic(ToningFragmentNew.this);
            }
        });
    }

    public final void initCurveView() {
        ToningFragmentNew tfn = this;
        curveView = (ToningCurveView) tfn.findView(R.id.curveView);
        // Each curve edit reports the paint color of the active curve and its full point list.
        curveView.setToningCurveColorListener((color, points) -> tfn.updateCurve(color, points));
    }

    @Override
    public int onBackPressed() {
        hsl = null;
        rgb = null;
        highLightShadow = null;
        curveView.setBgRect();
        return -1;
    }

    /**
     * All three panels are hidden first so at most one shows; any mode other than 1 to 3 leaves
     * all of them hidden.
     */
    public final void showMode(int mode) {
        findView(R.id.llToneSeparation).setVisibility(View.GONE);
        findView(R.id.llHsl).setVisibility(View.GONE);
        findView(R.id.llCurve).setVisibility(View.GONE);
        if (mode == 1) {
            findView(R.id.llToneSeparation).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.tvTitle)).setText(com.dalrivio.camera.R.string.filter_config_tone_separation);
            // Deferred with post so it runs after the current UI work finishes rather than inside
            // this call.
            highlightRadio.post(new Runnable() {
                @Override
                public void run() {
                    applyHighlightStatic(ToningFragmentNew.this, true);
                }
            });
        } else if (mode == 2) {
            findView(R.id.llHsl).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.tvTitle)).setText(com.dalrivio.camera.R.string.filter_config_hsl);
            hueSeekBar.post(() -> {
                updateHslSliders();
            });
        } else if (mode == 3) {
            findView(R.id.llCurve).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.tvTitle)).setText(com.dalrivio.camera.R.string.filter_config_curve);
            restoreCurve();
        }
    }

    /**
     * Switches the tone side and loads that side's stored mode and value into the color view and
     * slider.
     */
    public final void setHighlightTone(boolean highlight) {
        highlightMode = highlight;
        int mode;
        float value;
        if (highlight) {
            highlightRadio.setChecked(true);
            shadowRadio.setChecked(false);
            mode = highLightShadow.getLightMode();
            value = highLightShadow.getLightValue();
        } else {
            highlightRadio.setChecked(false);
            shadowRadio.setChecked(true);
            mode = highLightShadow.getShadowMode();
            value = highLightShadow.getShadowValue();
        }
        toneSeparationView.setIndex(mode);
        // The color is taken back from the view after setIndex so applyLightShadow maps it to the
        // same mode index.
        selectedToneColor = toneSeparationView.getColor();
        // The stored value is progress/max; times 100 it gives the same progress only when max is
        // 100, e.g. 0.35 becomes 35.
        lightSeekBar.setProgress((int) (value * 100));
    }

    /**
     * Converts the three sliders to -1..1 and stores them under the selected color. If no color
     * matches, nothing is stored but the listener is still called. listener must be set, as there
     * is no null check here.
     */
    public final void applyHsl() {
        // Map each slider from [0, max] to [-1, 1]
        float h = hueSeekBar.getProgress() * 2.0f / hueSeekBar.getMax() - 1.0f;
        float s = saturationSeekBar.getProgress() * 2.0f / saturationSeekBar.getMax() - 1.0f;
        float l = brightnessSeekBar.getProgress() * 2.0f / brightnessSeekBar.getMax() - 1.0f;
        if (selectedHslColor == Color.RED) {
            hsl.setRed(h, s, l);
        } else if (selectedHslColor == Color.parseColor("#F5BB40")) {
            hsl.setOrange(h, s, l);
        } else if (selectedHslColor == Color.YELLOW) {
            hsl.setYellow(h, s, l);
        } else if (selectedHslColor == Color.GREEN) {
            hsl.setGreen(h, s, l);
        } else if (selectedHslColor == Color.CYAN) {
            hsl.setCYan(h, s, l);
        } else if (selectedHslColor == Color.BLUE) {
            hsl.setBlue(h, s, l);
        } else if (selectedHslColor == Color.parseColor("#8E49DA")) {
            hsl.setPurple(h, s, l);
        } else if (selectedHslColor == Color.MAGENTA) {
            hsl.setMagenta(h, s, l);
        }
        listener.onHslChanged(hsl);
    }

    /**
     * Inverse of applyHsl: 0.5 with max 200 gives (0.5+1)*200/2 = 150. The int cast truncates, so
     * a round trip can lose up to one step. If no color matches, the empty RectF's zeros put every
     * slider at its midpoint.
     */
    public void updateHslSliders() {
        RectF rect = new RectF();
        if (selectedHslColor == Color.RED) {
            rect = hsl.getRed();
        } else if (selectedHslColor == Color.parseColor("#F5BB40")) {
            rect = hsl.getOrange();
        } else if (selectedHslColor == Color.YELLOW) {
            rect = hsl.getYellow();
        } else if (selectedHslColor == Color.GREEN) {
            rect = hsl.getGreen();
        } else if (selectedHslColor == Color.BLUE) {
            rect = hsl.getBlue();
        } else if (selectedHslColor == Color.CYAN) {
            rect = hsl.getCYan();
        } else if (selectedHslColor == Color.parseColor("#8E49DA")) {
            rect = hsl.getPurple();
        } else if (selectedHslColor == Color.MAGENTA) {
            rect = hsl.getMagenta();
        }
        float h = (rect.left + 1.0f) * hueSeekBar.getMax() / 2.0f;
        float s = (rect.top + 1.0f) * saturationSeekBar.getMax() / 2.0f;
        float l = (rect.right + 1.0f) * brightnessSeekBar.getMax() / 2.0f;
        hueSeekBar.setProgress((int) h);
        saturationSeekBar.setProgress((int) s);
        brightnessSeekBar.setProgress((int) l);
    }

    /**
     * Strength is progress/max, from 0 to 1. The tone color maps to mode index 0 to 5, and any
     * other color leaves it at -1.
     */
    public final void applyLightShadow() {
        float value = lightSeekBar.getProgress() * 1.0f / lightSeekBar.getMax();
        int mode = -1;
        if (selectedToneColor == Color.RED) {
            mode = 0;
        } else if (selectedToneColor == Color.parseColor("#F5BB40")) {
            mode = 1;
        } else if (selectedToneColor == Color.YELLOW) {
            mode = 2;
        } else if (selectedToneColor == Color.GREEN) {
            mode = 3;
        } else if (selectedToneColor == Color.BLUE) {
            mode = 4;
        } else if (selectedToneColor == Color.parseColor("#884898")) {
            mode = 5;
        }
        if (highlightMode) {
            highLightShadow.setLightMode(mode);
            highLightShadow.setLightValue(value);
        } else {
            highLightShadow.setShadowMode(mode);
            highLightShadow.setShadowValue(value);
        }
        // Unlike the HSL and curve paths, a missing listener is tolerated here.
        if (listener != null)
            listener.onHighLightShadowChanged(highLightShadow);
    }

    /**
     * The list is copied into an array for the RGB setters. Yellow stands for the brightness
     * curve, and any other color stores nothing but still triggers onRgbChanged.
     */
    public final void updateCurve(int paintColor, List<PointF> points) {
        PointF[] data = new PointF[points.size()];
        points.toArray(data);
        if (paintColor == Color.RED) {
            rgb.setRedPoints(data);
        } else if (paintColor == Color.GREEN) {
            rgb.setGreenPoints(data);
        } else if (paintColor == Color.BLUE) {
            rgb.setBluePoints(data);
        } else if (paintColor == Color.YELLOW) {
            rgb.setBrightPoints(data);
        }
        listener.onRgbChanged(rgb);
    }

    /**
     * Pushes the stored point lists into the curve view so it shows the current config; rgb must
     * be set first.
     */
    public final void restoreCurve() {
        List<PointF> brightPoints = rgb.getBrightPoints();
        List<PointF> redPoints = rgb.getRedPoints();
        List<PointF> greenPoints = rgb.getGreenPoints();
        List<PointF> bluePoints = rgb.getBluePoints();
        curveView.restoreData(brightPoints, redPoints, greenPoints, bluePoints);
    }

    public void setOnToningListener(OnToningListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument is replaced with a new default Hsl, so the panels can always dereference hsl
     * after this call.
     */
    public void setHsl(VisualFilterConfig.Hsl hsl) {
        this.hsl = hsl;
        if (hsl == null)
            this.hsl = new VisualFilterConfig.Hsl();
    }

    /**
     * Redraws the panels at once, so the views must already be bound by onCreateView.
     */
    public void setMode(int mode) {
        this.mode = mode;
        showMode(mode);
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
        if (rgb == null)
            this.rgb = new VisualFilterConfig.RGB();
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        this.highLightShadow = highLightShadow;
        if (highLightShadow == null)
            this.highLightShadow = new VisualFilterConfig.HighLightShadow();
    }

    /**
     * Each callback gets the same object the fragment goes on editing, not a snapshot.
     */
    public interface OnToningListener {
        void onRgbChanged(VisualFilterConfig.RGB rgb);

        void onHighLightShadowChanged(VisualFilterConfig.HighLightShadow highLightShadow);

        void onHslChanged(VisualFilterConfig.Hsl hsl);

        void onClose();
    }
}
