/*
 * Lets the user set the anti-shake grade of one media object through a four-step slider. The media
 * object is either the first media of the current scene or a collage's media object. Slider moves
 * go to applyGrade, which records one undo entry per visit, updates the title, and then either
 * changes the grade on the existing shake config or pauses the video and starts
 * AntiShakeHelper.generate behind a progress dialog. The helper reports back through onCancel,
 * which shows progress, onSuccess, which attaches the new config and re-runs applyGrade with the
 * slider index, and onError, which resets the slider. Only one of scene and collageInfo is kept:
 * refreshView and setCollageInfo clear the other one before refreshShakeState syncs the slider,
 * the title and the mask.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.ListSeekBar2View;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.AntiShakeHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ShakeFragment extends BaseFragment implements AntiShakeHelper.OnAntiShakeListener {

    /**
     * Host activity, cast in onAttach. It supplies the display mode, the current scene, undo
     * recording, video pause and the onSure close callback.
     */
    public VideoHandlerListener handlerListener;
    public ListSeekBar2View shakeSeekBar;
    public TextView titleView;

    public LoadingDialog loadingDialog;

    public AntiShakeHelper antiShakeHelper;

    /**
     * Visible when the target is an image or when there is no target; hidden for other media.
     */
    public View maskView;
    /**
     * The edit target. Only one of scene and collageInfo is non-null once refreshView or
     * setCollageInfo has run.
     */
    public Scene scene;
    public CollageInfo collageInfo;
    /**
     * Becomes true once an undo entry has been recorded for this visit. refreshShakeState and
     * onHiddenChanged reset it, so the next slider change records a new entry.
     */
    public boolean isFormFirst = false;

    /**
     * Display mode 1 makes the current scene the target and drops collageInfo. Any other mode only
     * clears scene and leaves the collage set by setCollageInfo. Nothing happens before onAttach
     * has set handlerListener.
     */
    @Override
    public void refreshView() {
        if (handlerListener != null) {
            if (handlerListener.getParamHandler().getDisplayMode() == 1) {
                collageInfo = null;
                scene = handlerListener.getCurrentScene();
                refreshShakeState();
            } else {
                scene = null;
            }
        }
    }

    /**
     * The label positions 0 to 3 (none, low, middle, high) are the grade values that applyGrade
     * receives and that AntiShake stores.
     */
    private void initViews() {
        maskView = findView(R.id.mask);
        shakeSeekBar = (ListSeekBar2View) findView(R.id.lsb_shake);
        ArrayList<String> shakeList = new ArrayList<>();
        shakeList.add(getString(R.string.vemultitrack_shake_none));
        shakeList.add(getString(R.string.low));
        shakeList.add(getString(R.string.middle));
        shakeList.add(getString(R.string.high));
        shakeSeekBar.setData(shakeList, 0);
        shakeSeekBar.setTextColor(Color.parseColor("#a4a4a4"));
        shakeSeekBar.setTextSize(CoreUtils.dpToPixel(12.0f));
        shakeSeekBar.setListener(
                (index, list) -> applyGrade(index)
        );
    }

    public static ShakeFragment newInstance() {
        return new ShakeFragment();
    }

    /**
     * Clears both targets so the next visit starts clean, then asks the host to close with
     * onSure(false).
     */
    @Override
    public int onBackPressed() {
        scene = null;
        collageInfo = null;
        handlerListener.onSure(false);
        return -1;
    }

    /**
     * The dialog is built once and reused; its listener dismisses it. Each call shows it if it is
     * hidden and replaces its message.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog
                    .Builder(getContext())
                    .setListener(this::dismissLoading)
                    .setIsShake(true)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        SysAlertDialog.cancelLoadingDialog();
    }

    private void setupShake() {
        antiShakeHelper = new AntiShakeHelper(this);
        refreshView();
        refreshShakeState();
    }

    /**
     * Returns early until initViews has created the slider, so it is safe to call from
     * setCollageInfo before the view exists. The slider index is taken from the target's shake
     * grade, or 0 when there is no config. For example, a stored grade of 2 gives index 2 and the
     * "middle" title.
     */
    private void refreshShakeState() {
        if (shakeSeekBar == null) {
            return;
        }
        isFormFirst = false;
        VisualFilterConfig.AntiShake shake = null;
        if (scene != null) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            shake = mediaObject.getShakeConfig();
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE){
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        } else if (collageInfo != null) {
            MediaObject mediaObject = collageInfo.getMediaObject();
            shake = mediaObject.getShakeConfig();
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE){
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        } else {
            // With no target the mask stays visible and the slider falls back to index 0.
            maskView.setVisibility(View.VISIBLE);
        }
        if (shake == null) {
            shakeSeekBar.setIndex(0);
        } else {
            shakeSeekBar.setIndex(shake.getGrade());
        }
        int index = shakeSeekBar.getIndex();
        String string;
        if (index == 1) {
            string = getString(R.string.vemultitrack_shake_low);
        } else if (index == 2) {
            string = getString(R.string.vemultitrack_shake_middle);
        } else if (index == 3) {
            string = getString(R.string.vemultitrack_shake_high);
        } else {
            string = getString(R.string.vemultitrack_shake);
        }
        titleView.setText(string);
    }

    /**
     * The dialog must already be showing when generation starts, because onCancel only reports
     * progress while it is visible.
     */
    public final void generateShake(MediaObject mediaObject) {
        showLoading(getString(R.string.loading));
        antiShakeHelper.generate(getContext(), mediaObject);
    }

    /**
     * For example, a first move to grade 2 with no shake config records the undo entry, pauses
     * playback and starts generation. onSuccess then attaches a config and calls applyGrade(2)
     * again. That call finds the config and only sets the grade, and isFormFirst stops a second
     * undo entry. Undo mode 1 is used for a scene and 5 for a collage.
     */
    public final void applyGrade(int grade) {
        if (!isFormFirst) {
            isFormFirst = true;
            if (scene != null) {
                handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_shake), 1);
            } else if (collageInfo != null) {
                handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_shake), 5);
            }
        }
        String string;
        if (grade == 1) {
            string = getString(R.string.vemultitrack_shake_low);
        } else if (grade == 2) {
            string = getString(R.string.vemultitrack_shake_middle);
        } else if (grade == 3) {
            string = getString(R.string.vemultitrack_shake_high);
        } else {
            string = getString(R.string.vemultitrack_shake);
        }
        titleView.setText(string);
        MediaObject mediaObject = null;
        if (scene != null) {
            mediaObject = scene.getAllMedia().get(0);
        } else if (collageInfo != null) {
            mediaObject = collageInfo.getMediaObject();
        }
        if (mediaObject != null) {
            // Grade 0 removes stabilization entirely rather than storing a zero grade.
            if (grade == 0) {
                mediaObject.setShakeConfig(null);
            } else {
                VisualFilterConfig.AntiShake shake = mediaObject.getShakeConfig();
                if (shake == null) {
                    // no stabilization data yet: generate it first, the grade is applied in onSuccess
                    handlerListener.onVideoPause();
                    generateShake(mediaObject);
                } else {
                    shake.setGrade(grade);
                    mediaObject.refresh();
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws.
        handlerListener = (VideoHandlerListener) context;
    }

    /**
     * Switches the target to the given collage and drops the scene.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        scene = null;
        refreshShakeState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pads and phones use different layouts; only the phone layout gets the top menu height
        // applied. titleView must be assigned before setupShake, because refreshShakeState writes
        // to it.
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = inflater.inflate(isPad
                ? R.layout.fragment_edit_pad_shake : R.layout.fragment_edit_shake, container, false);
        if (!isPad){
            applyTopMenuHeight();
        }

        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(R.string.vemultitrack_shake);
        initViews();
        setupShake();
        return rootView;
    }

    @Override
    public void onSuccess(String name) {
        // Results that arrive while the fragment is not running are dropped and the slider is
        // reset to "none". The dialog is dismissed in either case.
        dismissLoading();
        if (!visible) {
            shakeSeekBar.setIndex(0);
            titleView.setText(R.string.vemultitrack_shake);
        }
        if (visible){
            if (PathUtils.fileExists(name)) {
                // name is the path of the generated stabilization data.
                VisualFilterConfig.AntiShake shake = new VisualFilterConfig.AntiShake(false, name);
                if (scene != null) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    mediaObject.setShakeConfig(shake);
                } else if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    mediaObject.setShakeConfig(shake);
                }
                // Re-applies the grade the user picked; the slider still holds it while generation
                // runs.
                int index = shakeSeekBar.getIndex();
                applyGrade(index);
            } else {
                // A missing result file is handled like a failure, which resets the slider to
                // "none".
                onError(getString(R.string.unknown_mistake));
            }
        }
    }

    @Override
    public void onError(String message) {
        dismissLoading();
        shakeSeekBar.setIndex(0);
        titleView.setText(R.string.vemultitrack_shake);
    }

    @Override
    public boolean onCancel(float progress) {
        // Returns true when no dialog is showing, and false while it is showing, after updating
        // its text. For example, progress 0.456 shows "45.6%". The fixed locale keeps the decimal
        // format independent of the device locale.
        boolean doChecked = !(loadingDialog != null && loadingDialog.isShowing());
        if (!doChecked) {
            String cube = String.format(Locale.CHINA, "%.1f", progress * 100);
            String string = getString(R.string.vemultitrack_shakeing);
            loadingDialog.setProgress(string + " " + cube + "%");
        }
        return doChecked;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isFormFirst = false;
            refreshView();
            refreshShakeState();
        }
    }

}
