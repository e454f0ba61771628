/*
 * Bottom-panel fragment that lets the user tune three beauty strengths of a bound media object
 * with one slider, pushing each change straight to the preview listener and the media object.
 * bindMediaObject must run before the view is built, because initViews reads beautyValue to place
 * the slider. The three radio buttons switch which field the slider edits. The cancel and sure
 * buttons hand control back through OnBeautyListener, and cancelling with modified values first
 * asks for confirmation, then resets to a fresh BeautyValue.
 */
package com.dalrivio.lite.beauty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.dalrivio.lite.beauty.listener.ExtraPreviewFrameListenerNew;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.SysAlertDialog;

public class BeautyFragment extends BaseFragment {

    public OnBeautyListener listener;
    public MediaObject mediaObject;
    public ExtraPreviewFrameListenerNew previewFrameListener;
    /**
     * Set only by bindMediaObject, either from the media object or as a new reset instance stored
     * there; it stays null when the media's draw listener is not an ExtraPreviewFrameListenerNew.
     */
    public BeautyValue beautyValue;
    public ExtSeekBar2 seekBar;
    // 1: beauty, 16: whitening, 17: ruddy
    public int mode = 1;

    public interface OnBeautyListener {
        void onSure();

        void onCancel();
    }

    private void initViews() {
        getChildView(R.id.cbVolumeApplyToAll).setVisibility(View.GONE);
        // An empty click handler makes the panel consume taps so they do not fall through to views
        // beneath it.
        getChildView(R.id.layout).setOnClickListener(v -> {
        });
        seekBar = (ExtSeekBar2) getChildView(R.id.sb_degree);
        ((TextView) getChildView(R.id.tvBottomTitle)).setText(getString(com.dalrivio.camera.R.string.camare_fu_beauty));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write values; setProgress calls from the mode buttons also fire
                // this callback, but with fromUser false. Progress is read as hundredths, so 35
                // becomes 0.35.
                if (fromUser && beautyValue != null) {
                    if (mode == 1) {
                        beautyValue.beauty = progress * 1.0f / 100;
                    } else if (mode == 16) {
                        beautyValue.whitening = progress * 1.0f / 100;
                    } else if (mode == 17) {
                        beautyValue.ruddy = progress * 1.0f / 100;
                    }
                    // Preview listener, media object and refresh are all updated on every step so
                    // the picture follows the drag.
                    previewFrameListener.setBeautyValue(beautyValue);
                    mediaObject.setBeautyValue(beautyValue);
                    mediaObject.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Switches the slider to beauty and shows the stored value scaled to the slider range,
        // e.g. 0.4 with a max of 100 gives 40.
        getChildView(R.id.btn_beauty).setOnClickListener(v -> {
            mode = 1;
            seekBar.setProgress((int) (beautyValue.beauty * seekBar.getMax()));
        });
        getChildView(R.id.btn_whitening).setOnClickListener(v -> {
            mode = 16;
            seekBar.setProgress((int) (beautyValue.whitening * seekBar.getMax()));
        });

        getChildView(R.id.btn_ruddy).setOnClickListener(v -> {
            mode = 17;
            seekBar.setProgress((int) (beautyValue.ruddy * seekBar.getMax()));
        });
        getChildView(R.id.ivCancel).setOnClickListener(v -> onCancel4());
        getChildView(R.id.ivSure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSure();
            }
        });
        // Posting defers the initial selection and slider position until the view is attached and
        // the message queue reaches them.
        RadioButton btn_beauty = (RadioButton) getChildView(R.id.btn_beauty);
        btn_beauty.post(() ->
                btn_beauty.setChecked(true)
        );
        if (beautyValue != null) {
            seekBar.post(() ->
                    seekBar.setProgress((int) (beautyValue.beauty * seekBar.getMax()))
            );
        }
    }

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    /**
     * Zeroes beauty and three face-shape fields; whitening and ruddy keep whatever the BeautyValue
     * constructor gave them.
     */
    private void resetBeautyValue(BeautyValue beautyValue) {
        if (beautyValue != null) {
            beautyValue.beauty = 0;
            beautyValue.thin_face = 0;
            beautyValue.eye_size = 0;
            beautyValue.nose_width = 0;
        }
    }

    /**
     * The first callback, paired with the cancel text, discards edits: it installs a new reset
     * value in the preview and media, refreshes, and reports onCancel. The second, paired with
     * sure, only dismisses and leaves edits in place.
     */
    private void showCancelDialog() {
        SysAlertDialog.createAlertDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                (dialog, which) -> {
                    resetBeautyValue(beautyValue = new BeautyValue());
                    previewFrameListener.setBeautyValue(beautyValue);
                    mediaObject.setBeautyValue(beautyValue);
                    mediaObject.refresh();
                    listener.onCancel();
                }, context.getString(R.string.sure),
                (dialog, which) -> dialog.dismiss(), false, null).show();
    }

    /**
     * Returns -1 instead of the base result while the confirmation dialog is pending; with no
     * modified values it reports onCancel at once.
     */
    @Override
    public int onCancel4() {
        if (beautyValue != null && beautyValue.isModify()) {
            showCancelDialog();
            return -1;
        } else {
            listener.onCancel();
            return super.onCancel4();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated into rootView before initViews, which wires the controls of this
        // layout.
        rootView = inflater.inflate(R.layout.vepub_fragment_beauty, container, false);
        initViews();
        return rootView;
    }

    public void setListener(OnBeautyListener listener) {
        this.listener = listener;
    }

    /**
     * Call before the view is created. The draw listener and values are adopted only when the
     * media's extra draw listener is an ExtraPreviewFrameListenerNew; otherwise both stay null and
     * the slider and buttons cannot apply changes.
     */
    public void bindMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        if (mediaObject.getExtraDrawFrameListener() != null &&
                mediaObject.getExtraDrawFrameListener() instanceof ExtraPreviewFrameListenerNew) {
            this.previewFrameListener = (ExtraPreviewFrameListenerNew) mediaObject.getExtraDrawFrameListener();
            if (this.mediaObject.getBeautyValue() != null) {
                this.beautyValue = this.mediaObject.getBeautyValue();
            } else {
                resetBeautyValue(beautyValue = new BeautyValue());
                this.mediaObject.setBeautyValue(beautyValue);
            }
        }
    }
}
