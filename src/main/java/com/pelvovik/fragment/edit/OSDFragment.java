/*
 * Creates and edits a blur, pixel-mosaic or osd region over the video through the host's
 * VideoHandlerListener. Whenever the fragment is shown, applyCurrentInfo either re-selects an
 * MOInfo handed in through setCurrentInfo, or builds a new one from the playhead and adds it with
 * undo. The radio buttons go through onRadioChecked, which removes the object and reapplies the
 * model at a fixed position in models (0 blur, 1 pixel, 2 osd). The seek bar writes strength into
 * the info and into blurStrength or pixelStrength, which outlive each info. onPause and
 * onBackPressed push the result to the param handler; hasNewInfo and userDragging decide whether
 * back adds an undo checkpoint.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class OSDFragment extends BaseFragment {
    public ImageView iconView;
    public RadioGroup radioGroup;
    public RadioButton blurRadio;
    public RadioButton pixelRadio;
    public View.OnClickListener radioClickListener = v -> onRadioChecked(v.getId());
    public RadioButton osdRadio;
    /**
     * The order matches model positions 0..2. selectRadioForStyle uses this array's length as the
     * upper bound for a found index.
     */
    public final int[] radioIds = new int[]{R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};
    /**
     * Raw list of MOFragmentModel.MOModel built in onCreateView from the container size. Code
     * indexes it positionally, so it needs at least three entries.
     */
    public List models = new ArrayList();
    public ExtSeekBar2 seekBar;

    /**
     * Strengths are fractions of the seek bar max (0..1). They live on the fragment, so a new info
     * starts with the last strength used for its style.
     */
    public float blurStrength = 0.5f;
    public float pixelStrength = 0.5f;
    public MOInfo currentInfo;
    public VideoHandlerListener listener;
    /**
     * Decides the style of a newly created info: true gives pixel mosaic, false gives blur.
     */
    public boolean mosaicMode = true;
    public boolean isPad = false;
    public Callback callback;
    public View maskView;
    /**
     * Set by user drags and by setCurrentInfo; onBackPressed reads it to skip the undo checkpoint
     * after a drag.
     */
    public boolean userDragging = false;
    /**
     * True once setCurrentInfo received a non-null info; only then does onBackPressed save a
     * draft.
     */
    public boolean hasNewInfo = false;

    private void initViews() {

        radioGroup = (RadioGroup) findView(R.id.rgMosaic);
        blurRadio = (RadioButton) findView(R.id.rb_blur);
        pixelRadio = (RadioButton) findView(R.id.rb_pixl);
        osdRadio = (RadioButton) findView(R.id.rb_osd);
        if (isPad) {
            iconView = findView(R.id.icon);
            maskView = findView(R.id.mask);
            // An empty click listener makes the mask clickable, so it consumes taps while visible
            // instead of passing them to the controls below.
            maskView.setOnClickListener(v -> {

            });
        }
        seekBar = findView(R.id.sbarStrength);


        blurRadio.setOnClickListener(radioClickListener);
        pixelRadio.setOnClickListener(radioClickListener);
        osdRadio.setOnClickListener(radioClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public boolean tracking = false;
            public int lastProgress = -1;//only respond after moving more than 10
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Remembers whether the last change came from the user, so onStopTrackingTouch
                // only commits user drags.
                tracking = fromUser;

                if (fromUser) {
                    userDragging = true;
                    // Example: progress 50 of max 100 gives 0.5. lastProgress starts at -1, so
                    // progress 5 (difference 6) is not applied, but progress 10 (difference 11)
                    // is.
                    float value = progress / (seekBar.getMax() + 0.0f);
                    if (currentInfo != null && Math.abs(lastProgress - progress) > 10) {
                        lastProgress = progress;
                        currentInfo.setValue(value);
                        currentInfo.getObject().quitEditCaptionMode(true);
                    }
                    // The remembered strength updates on every user tick, even when the throttle
                    // skipped the info update.
                    if (blurRadio.isChecked()) blurStrength = value;
                    else if (pixelRadio.isChecked()) pixelStrength = value;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commits the exact final position, which the throttle may have skipped when it
                // was within 10 of the last applied progress.
                if (tracking && currentInfo != null) {
                    currentInfo.setValue(seekBar.getProgress() / (seekBar.getMax() + 0.0f));
                }
            }
        });
    }

    public static OSDFragment newInstance() {
        return new OSDFragment();
    }

    @Override
    public int onBackPressed() {
        // With no region in edit there is nothing to save; the host is only told to confirm.
        if (currentInfo == null) {
            listener.onSure(true);
            return -1;
        }
        // A handed-in info that was not dragged gets an undo checkpoint before the draft save;
        // after a drag only the draft is saved.
        if (hasNewInfo) {
            if (!userDragging) {
                listener.getParamHandler().checkpointUndo();
                listener.getParamHandler().saveDraft(currentInfo.getType());
            } else {
                listener.getParamHandler().saveDraft(currentInfo.getType());
            }
        }
        listener.onSure(true);
        // On pads the selection is cleared after confirming.
        if (isPad) listener.selectDataById(-1);
        currentInfo = null;
        hasNewInfo = false;
        userDragging = false;
        return -1;
    }

    /**
     * An existing info is only re-selected. A null one makes a fresh info, which is inserted with
     * undo and selected.
     */
    public final void applyCurrentInfo() {
        if (currentInfo != null) {
            selectRadioForStyle(currentInfo.getStyleId());
            if (!isPad) {
                listener.selectDataById(currentInfo.getId());
            } else {
                listener.selectDataById(currentInfo.getId());
                if (callback != null) {
                    // On pads, currentInfo is replaced by the drag handler's moInfo after
                    // selection, so later edits target that object.
                    currentInfo = callback.getDragHandler().moInfo;
                }
            }
            return;
        }
        currentInfo = new MOInfo();
        try {
            currentInfo.getObject().setVirtualVideo(listener.getEditorVideo(), listener.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        currentInfo.setId(Utils.getMillisSuffix());

        // Example: playhead 5000, duration 20000, ending 2000 gives start 4999 and end min(7999,
        // 18000) = 7999. A playhead of 17000 gives end 18000, cut off before the ending.
        int start = Math.max(listener.getCurrentPosition() - 1, 0);
        int end = Math.min(start + 3000, listener.getDuration() - listener.getParamHandler().getEndingDuration());

        currentInfo.setTimelineRange(start, end, false);
        if (mosaicMode) {
            // Pixel mode takes its style from the model at position 1. The posted
            // selectRadioForStyle below later resets the seek bar and mask visibility from the
            // checked radio.
            MOFragmentModel.MOModel m = (MOFragmentModel.MOModel) models.get(1);
            if (isPad) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.INVISIBLE);
            }
            currentInfo.setValue(pixelStrength);
            currentInfo.setName(getString(R.string.osd_rb_pixl));
            currentInfo.setType(9);
            currentInfo.setStyleId(m.getType().ordinal());
            currentInfo.setMask(true);
        } else {
            currentInfo.setValue(blurStrength);
            currentInfo.setName(getString(R.string.osd_rb_blur));
            currentInfo.setType(9999);
            currentInfo.setMask(false);
            applyModel((MOFragmentModel.MOModel) models.get(0));
            if (isPad) {
                iconView.setBackgroundResource(R.drawable.mosaic_blur);
                maskView.setVisibility(View.GONE);
            }
        }

        selectRadioForStyle(currentInfo.getStyleId());
        // Looks up the model by style id (falling back to the first). applyModelToInfo gives a
        // fresh info its initial rectangle.
        applyModelToInfo(findModel(currentInfo.getStyleId()), currentInfo);
        currentInfo.getObject().quitEditCaptionMode(true);
        // The info is added through the undo-aware call before the editor refresh, so the new
        // region is drawn.
        listener.getParamHandler().addMosaicWithUndo(currentInfo, true);
        listener.getEditor().refresh();
        if (isPad) {
            listener.selectDataById(currentInfo.getId());
            if (callback != null) {
                currentInfo = callback.getDragHandler().moInfo;
            }
        } else listener.selectDataById(currentInfo.getId());
    }

    /**
     * Callers must ensure currentInfo is non-null; onPause checks before calling.
     */
    public final void saveCurrentInfo() {
        listener.getParamHandler().replaceMosaic(currentInfo);
    }


    /**
     * Falls back to the first model when no model matches the style.
     */
    public final MOFragmentModel.MOModel findModel(int style) {
        // Returns the first model whose type ordinal equals the style id.
        MOFragmentModel.MOModel res = null;
        for (int i = 0, count = models.size(); i < count; i++) {
            MOFragmentModel.MOModel m = (MOFragmentModel.MOModel) models.get(i);
            if (m.getType().ordinal() == style) {
                res = m;
                break;
            }
        }
        if (res == null) {
            res = (MOFragmentModel.MOModel) models.get(0);
        }
        return res;
    }

    public final int findModelIndex(int style) {
        // Returns -1 when no model matches. selectRadioForStyle then leaves every radio unchecked.
        int res = -1;
        for (int i = 0, count = models.size(); i < count; i++) {
            MOFragmentModel.MOModel m = (MOFragmentModel.MOModel) models.get(i);
            if (style == m.getType().ordinal()) {
                res = i;
                break;
            }
        }

        return res;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (VideoHandlerListener) context;
        // Callback is optional and is set only when the host implements it.
        if (context instanceof Callback) callback = (Callback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_osd, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_osd, container, false);
            applyTopMenuHeight();
        }
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        View surface = listener.getContainer();
        // Models are sized from the container's width and height at view creation time.
        this.models = new MOFragmentModel(surface.getWidth(), surface.getHeight()).getModelList();

        initViews();
        // Records an undo entry when an info was already set before the view existed.
        if (listener != null && currentInfo != null)
            listener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), currentInfo.getType());
        applyCurrentInfo();
        ((TextView) findView(R.id.tvTitle)).setText(mosaicMode ? R.string.edit_menu_mosaic : R.string.vemultitrack_blurry_gaussian);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each reshow rebuilds or re-selects the info.
        if (!hidden)
            applyCurrentInfo();
    }


    @Override
    public void onPause() {
        super.onPause();

        if (currentInfo == null)
            return;
        // Leaving the screen pushes the current info. Phones keep it selected, pads clear the
        // selection.
        saveCurrentInfo();
        if (!isPad) {
            listener.selectDataById(currentInfo.getId());
        } else {
            listener.selectDataById(-1);
        }
    }

    public final void applyModel(MOFragmentModel.MOModel model) {
        if (currentInfo == null || model == null) {
            return;
        }
        // Only the style id and model type change here; applyModelToInfo keeps an already placed
        // rectangle.
        currentInfo.setStyleId(model.getType().ordinal());
        applyModelToInfo(findModel(currentInfo.getStyleId()), currentInfo);
    }

    public void changeMode(boolean isMosaic) {
        // Ignored while not visible. Otherwise the current info is dropped and a new one is built
        // in the new mode.
        if (visible) {
            mosaicMode = isMosaic;
            currentInfo = null;
            applyCurrentInfo();

        }

    }

    public final void selectRadioForStyle(int style) {
        // Posting defers the radio changes until after the current call returns. clearCheck first
        // ensures the index-based check below is the only selection.
        radioGroup.post(() -> {
            radioGroup.clearCheck();
            int index = findModelIndex(style);
            // Example: index 1 checks the pixel radio and shows pixelStrength. An index of -1 or 3
            // or more checks nothing, so the osd visibility branch is not taken.
            if (index >= 0 && index < radioIds.length) {
                if (index == 0) {
                    blurRadio.setChecked(true);
                    radioGroup.check(R.id.rb_blur);

                    seekBar.setProgress((int) (blurStrength * seekBar.getMax()));
                    if (isPad) {
                        iconView.setBackgroundResource(R.drawable.mosaic_blur);
                    }
                } else if (index == 1) {
                    pixelRadio.setChecked(true);
                    radioGroup.check(R.id.rb_pixl);
                    seekBar.setProgress((int) (pixelStrength * seekBar.getMax()));
                    if (isPad) {
                        iconView.setBackgroundResource(R.drawable.mosaic_square);
                    }
                } else if (index == 2) {
                    radioGroup.check(R.id.rb_osd);
                    osdRadio.setChecked(true);
                    if (isPad) {
                        iconView.setBackgroundResource(R.drawable.pad_osd);
                    }
                }
            }
            // Every radio except osd uses the strength control. For osd the pad shows its mask and
            // the phone hides the seek bar while keeping its layout space.
            if (radioGroup.getCheckedRadioButtonId() != R.id.rb_osd) {
                if (isPad) {
                    maskView.setVisibility(View.GONE);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (isPad) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    seekBar.setVisibility(View.INVISIBLE);
                }
            }

        });

    }

    public final void applyModelToInfo(MOFragmentModel.MOModel model, MOInfo moinfo) {

        // An empty rectangle means the info was never placed, so it takes the model's rectangle.
        // Otherwise only the type changes and the user's placement is kept.
        if (moinfo.getShowRectF().isEmpty()) {//初始化
            moinfo.setShowRectF(model.getRectF());
            try {
                moinfo.getObject().setMORectF(model.getType(), model.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                moinfo.getObject().setMOType(model.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    public void setCurrentInfo(MOInfo moinfo) {
        this.currentInfo = moinfo;
        userDragging = false;
        // A null info leaves hasNewInfo unchanged, so an earlier true survives until onBackPressed
        // resets it.
        if (moinfo != null) hasNewInfo = true;
        if (listener != null && moinfo != null)
            listener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), currentInfo.getType());
    }

    public void setMosaicMode(boolean isMosaic) {
        this.mosaicMode = isMosaic;
        // A non-null seekBar shows the views exist; before that, onCreateView sets the title from
        // mosaicMode.
        if (seekBar != null) {
            if (isMosaic)
                ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_mosaic);
            else ((TextView) findView(R.id.tvTitle)).setText(R.string.vemultitrack_blurry_gaussian);
        }
    }

    public final void onRadioChecked(int newId) {
        if (currentInfo == null) return;
        // Playback is paused during the switch and resumed afterwards only if it was playing
        // before.
        boolean isPlaying = listener.getEditor().isPlaying();
        listener.onVideoPause();
        // The object is removed before its type changes; the new type is applied through
        // applyModel.
        currentInfo.getObject().remove();
        if (newId == R.id.rb_blur) {

            seekBar.setProgress((int) (blurStrength * seekBar.getMax()));
            seekBar.setVisibility(View.VISIBLE);
            currentInfo.setValue(blurStrength);
            currentInfo.setName(getString(R.string.osd_rb_blur));
            currentInfo.setType(9999);
            applyModel((MOFragmentModel.MOModel) models.get(0));
            if (isPad) {
                iconView.setBackgroundResource(R.drawable.mosaic_blur);
                maskView.setVisibility(View.GONE);
            }
        } else if (newId == R.id.rb_pixl) {

            seekBar.setProgress((int) (pixelStrength * seekBar.getMax()));
            seekBar.setVisibility(View.VISIBLE);
            currentInfo.setValue(pixelStrength);
            currentInfo.setName(getString(R.string.osd_rb_pixl));
            currentInfo.setType(9);
            applyModel((MOFragmentModel.MOModel) models.get(1));
            if (isPad) {
                iconView.setBackgroundResource(R.drawable.mosaic_square);
                maskView.setVisibility(View.GONE);
            }
        } else if (newId == R.id.rb_osd) {

            // The osd branch sets no value, so the info keeps the strength from its previous
            // style.
            currentInfo.setName(getString(R.string.osd_rb_osd));
            currentInfo.setType(999);
            applyModel((MOFragmentModel.MOModel) models.get(2));
            if (isPad) {
                iconView.setBackgroundResource(R.drawable.pad_osd);

                maskView.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.INVISIBLE);
            }
        }
        currentInfo.getObject().quitEditCaptionMode(true);
        // Pads push the change and notify the timeline immediately. Phones rely on onPause's
        // saveCurrentInfo.
        if (isPad) {
            listener.getParamHandler().replaceMosaic(currentInfo);
            callback.onTimeChanged(currentInfo.getId());
        }
        if (isPlaying) {
            listener.onVideoStart();
        }
    }
}
