/*
 * Edits the chroma key of the MediaObject given through setMediaObject, in one of two modes.
 * Green-curtain mode keys out opaque green 0xFF00FF00 using one threshold slider. Pick-color mode
 * uses the color set through setColor plus four values held by CutoutFragmentHelper. Every slider
 * change, color change or mode switch rebuilds a whole ChromaKey in applyChromaKey and writes it
 * to the media object. restoreState runs on creation and whenever the fragment is shown again,
 * reading the current key back to choose the mode and slider positions. hideColorCallback must be
 * set before the views are shown, because mode switches call it without a null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.databinding.VemultitrackFragmentCutoutColorLayoutBinding;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

/**
 * Cutout
 */
public class CutoutFragment extends BaseFragment {

    public VideoHandlerListener listener;

    public MediaObject mediaObject;
    /**
     * Green-curtain threshold in 0..1, mirrored by greenCurtainSeekBar.
     */
    public float threshold;
    /**
     * Picked color; resetChromaKey sets it back to -1.
     */
    public int color = -1;
    public RadioGroup modeGroup;
    public LinearLayout greenCurtainLayout, pickColorLayout;
    public RadioButton greenCurtainButton, pickColorButton;
    public ExtSeekBar2 greenCurtainSeekBar;
    public TextView resetButton;
    public IHideColorCallback hideColorCallback;
    public CutoutFragmentHelper helper;
    /**
     * The two values of mode; restoreState and applyChromaKey branch on them.
     */
    public final int modeGreenCurtain = 1, modePickColor = 2;
    public int mode = modePickColor;
    /**
     * Both flags are read from the SDK UI config in onCreateView; isPad picks the layout and
     * isDeluxe picks the chroma mode and the extra sliders.
     */
    public boolean isPad = false;
    public boolean isDeluxe = false;


    public static CutoutFragment newInstance() {
        return new CutoutFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (VideoHandlerListener) context;
    }

    public final void showGreenCurtainMode() {
        greenCurtainLayout.setVisibility(View.VISIBLE);
        pickColorLayout.setVisibility(View.GONE);
        // Green-curtain mode reports true to the callback, and pick-color mode reports false.
        hideColorCallback.onHideColorChanged(true);
    }

    public final void showPickColorMode() {
        greenCurtainLayout.setVisibility(View.GONE);
        pickColorLayout.setVisibility(View.VISIBLE);
        hideColorCallback.onHideColorChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            restoreState();
        }
    }

    /**
     * 抠像
     *
     * @param chromaKey ChromaKey参数
     */
    public final void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        // With no media object attached, the key is dropped without effect.
        if (mediaObject == null)
            return;

        mediaObject.setChromaKey(chromaKey);
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setColor(int color) {
        this.color = color;
        // The key is applied at once, so a newly picked color takes effect without another slider
        // move.
        applyChromaKey();
    }

    /**
     * 还原状态
     */
    private void restoreState() {
        // Defaults are set first, so the slider values not taken from the key start at 0.65 and
        // the helper defaults.
        resetDefaults();
        if (mediaObject != null) {
            VisualFilterConfig.ChromaKey chromaKey = mediaObject.getChromaKey();
            if (chromaKey != null) {
                color = chromaKey.getColor();
                // Only a key whose color is exactly opaque green restores as green-curtain mode;
                // every other color, including -1, restores as pick-color mode.
                mode = color == 0xFF00FF00 ? modeGreenCurtain : modePickColor;
                if (mode == modePickColor) {
                    modeGroup.check(R.id.btnPickColor);
                    showPickColorMode();
                    helper.loadFromKey(chromaKey);
                } else {
                    modeGroup.check(R.id.btnGreenCurtain);
                    showGreenCurtainMode();
                    threshold = chromaKey.getThreshold();
                }
                // Example: a threshold of 0.65 on a bar whose max is 100 gives progress 65. In
                // pick-color mode, this shows the default from resetDefaults.
                greenCurtainSeekBar.setProgress((int) (threshold * greenCurtainSeekBar.getMax()));
            }
        } else {
            // Posted so the radio buttons are changed after the current work in the view's queue
            // has run.
            pickColorButton.post(() -> {
                resetChromaKey();
                if (mode == modeGreenCurtain) {
                    greenCurtainButton.setChecked(true);
                    showGreenCurtainMode();
                } else {
                    pickColorButton.setChecked(true);
                    showPickColorMode();
                    helper.setPickSelected(true);
                }
            });
        }
    }

    //重置状态
    private void resetChromaKey() {
        // Clearing the key removes the effect from the media object until the next applyChromaKey
        // call.
        this.color = -1;
        clearChromaKey();

        resetDefaults();
        // This setProgress call is not from the user, so the listener updates threshold but does
        // not reapply the key.
        greenCurtainSeekBar.setProgress((int) (threshold * greenCurtainSeekBar.getMax()));
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();

        if (isPad) {
            rootView = (inflater.inflate(R.layout.fragment_edit_pad_cutout, container, false));
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_cutout, container, false);
            // Only the non-pad layout calls applyTopMenuHeight.
            applyTopMenuHeight();
        }


        pickColorLayout = findView(R.id.llColor);

        VemultitrackFragmentCutoutColorLayoutBinding ui = VemultitrackFragmentCutoutColorLayoutBinding.bind(pickColorLayout);

        // The helper must exist before initViews, which calls setCurtainVisible on it, and before
        // restoreState.
        helper = new CutoutFragmentHelper(ui, new CutoutFragmentHelper.Callback() {
            @Override
            public void onValueChanged() {
                applyChromaKey();
            }

            @Override
            public void onPickModeToggled(boolean enable) {
                hideColorCallback.onHideColorChanged(enable);
            }
        });

        initViews();
        restoreState();
        return rootView;
    }

    private void initViews() {
        modeGroup = findView(R.id.rgPick);

        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        greenCurtainButton = findView(R.id.btnGreenCurtain);
        pickColorButton = findView(R.id.btnPickColor);

        greenCurtainLayout = findView(R.id.llGreenCurtain);

        // A mode switch resets all values and then applies a fresh key, so the new mode starts
        // from the defaults rather than from the previous mode's settings.
        greenCurtainButton.setOnClickListener(view -> {
            mode = modeGreenCurtain;
            showGreenCurtainMode();
            resetChromaKey();
            applyChromaKey();
        });
        pickColorButton.setOnClickListener(view -> {
            mode = modePickColor;
            showPickColorMode();
            resetChromaKey();
            applyChromaKey();
        });

        // The feather and clear rows are shown only for deluxe UIs.
        helper.setCurtainVisible(isDeluxe);

        greenCurtainSeekBar = findView(R.id.sbGreenCurtain);
        greenCurtainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress to 0..1; for example, 40 of 100 gives 0.4. This runs on every
                // change, but only user moves reapply the key.
                threshold = (float) progress / (seekBar.getMax() + 0.0f);
                if (fromUser && listener != null) {
                    applyChromaKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        resetButton = findView(R.id.btnApplyAll);
        resetButton.setText(R.string.reset);
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener(v -> resetChromaKey());


    }


    private final static int CHROMA_MODE = 5;

    private void applyChromaKey() {
        VisualFilterConfig.ChromaKey key;
        // Deluxe UIs use CHROMA_MODE and others use mode 3; the green-curtain branch sets
        // threshold3 and threshold4 only for CHROMA_MODE.
        int cmode = isDeluxe ? CHROMA_MODE : 3;
        if (mode == modePickColor) {
            key = new VisualFilterConfig.ChromaKey(color);
            key.setMode(cmode);
            key.setThreshold(helper.getThreshold());
            key.setShadow(helper.getShadow());
            key.setThreshold3(helper.getThreshold3());
            key.setThreshold4(helper.getThreshold4());
        } else {
            key = new VisualFilterConfig.ChromaKey(0xFF00FF00);
            key.setMode(cmode);
            if (cmode == CHROMA_MODE) {
                key.setThreshold(threshold);
                // These values of 0.5, 0.3 and 0.5 equal the helper's reset defaults for shadow,
                // threshold3 and threshold4.
                key.setShadow(0.5f);
                key.setThreshold3(0.3f);
                key.setThreshold4(0.5f);

            } else {
                key.setThreshold(threshold);
                key.setShadow(0.2f);
            }
        }
        setChromaKey(key);
    }


    private void clearChromaKey() {
        if (mediaObject == null)
            return;

        mediaObject.setChromaKey(null);
    }

    public final void resetDefaults() {
        // The same value as the helper's default threshold, so both modes start from 0.65.
        threshold = 0.65f;
        helper.resetValues();
    }

    public void setHideColorCallback(IHideColorCallback hideColorCallback) {
        this.hideColorCallback = hideColorCallback;
    }

    @Override
    public int onBackPressed() {
        listener.onSure(false);
        return -1;
    }

    public interface IHideColorCallback {
        void onHideColorChanged(boolean hide);
    }

}
