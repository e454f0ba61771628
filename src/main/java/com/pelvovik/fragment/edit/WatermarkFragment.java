/*
 * A video editor screen that lets the user set the video's watermark to none, a built-in default
 * image, or an image they pick, with an opacity slider for the picked image. Every choice goes
 * through applyWatermarkFile. It removes the previous watermark from the editor video and builds a
 * new CollageInfo from WatermarkManager, using the preview container's aspect ratio and the video
 * duration. It then stores that CollageInfo in the host's param handler and refreshes the preview.
 * The fields watermarkInfo, alpha, localPath and pendingApply are shared by the click handlers,
 * restoreState and onHiddenChanged. In standalone app mode, non-members go to a payment screen
 * first, and pendingRequest remembers which action to resume once it returns.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.io.File;

public class WatermarkFragment extends BaseFragment {
    /**
     * Opacity from 0 to 1, derived as slider progress divided by slider max, and restored from the
     * watermark's own alpha.
     */
    public float alpha = 1.0f;
    /**
     * The watermark currently applied to the editor video; null means no watermark.
     */
    public CollageInfo watermarkInfo;
    public VideoHandlerListener videoHandler;
    /**
     * Passed to every setWatermark call; it is true when the fragment is created or shown again,
     * and applyWatermarkFile clears it after its first setWatermark call.
     */
    public boolean pendingApply=true;
    /**
     * Path of the image the user picked; null while the default or no watermark is active, so the
     * local thumbnail knows whether it can re-apply it.
     */
    public String localPath;
    public OnWatermarkListener listener;
    public ExtSeekBar2 alphaSeekBar;
    public LinearLayout alphaLayout;
    public ShapeableImageView noneImage, defaultImage, localImage;
    /**
     * Registered in onCreateView through registerMediaPicker; the picked result goes to
     * applyLocalMedia.
     */
    public ActivityResultLauncher mediaPickerLauncher;
    /**
     * 待处理的请求 ID（6231：无水印，6232：自定义水印）
     */
    public int pendingRequest=0;
    /**
     * 支付页面的 ActivityResultLauncher
     */
    public ActivityResultLauncher paymentLauncher;
    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }

    @Override
    public int onBackPressed() {
        // Commits the current watermark to the param handler before telling the listener the user
        // confirmed.
        if (videoHandler != null)
            videoHandler.getParamHandler().setWatermark(watermarkInfo, pendingApply);
        if (listener != null)
        {
            listener.onSure();
        }
        return -1;
    }

    /**
     * Needs rootView already inflated, because every view is found through findView.
     */
    private void initViews() {
        alphaLayout = (LinearLayout) findView(R.id.llAlpha);
        alphaSeekBar = (ExtSeekBar2) findView(R.id.sb_alpha);
        /** 隐藏提示指示 */
        alphaSeekBar.setHidePrompt();
        // Mirrors alpha onto the slider, e.g. alpha 0.5 gives progress 50.
        alphaSeekBar.setProgress((int) (alpha * 100));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && watermarkInfo != null) {
                    // The +0.0f forces float division; with ints, any progress below max would
                    // give 0. For example, progress 40 of max 100 gives 0.4.
                    alpha = progress / (seekBar.getMax() + 0.0f);
                    watermarkInfo.getMediaObject().setAlpha(alpha);
                    videoHandler.getEditor().refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        noneImage = (ShapeableImageView) findView(R.id.ivNone);
        // In standalone mode only members may remove the watermark; others open payment, and 6231
        // records that removal should resume afterwards.
        findView(R.id.btnNone).setOnClickListener(
                v ->
                {

                    if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
                        if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                            resetToNone();
                        } else {
                            if (paymentLauncher != null) {
                                paymentLauncher.launch(null);
                                // Setting this right after launch is enough, because the payment
                                // result callback runs only when the payment screen returns.
                                pendingRequest = 6231;
                            }
                        }


                    } else {
                        resetToNone();
                    }

                }
        );
        // Same gate as the none button, but the resumed action (6232) is opening the media picker.
        findView(R.id.btnCustomize).setOnClickListener(
                v ->
                {
                    if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
                        if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                            mediaPickerLauncher.launch(new SelectMediaContract.IParam(2, false));
                        } else {
                            if (paymentLauncher != null) {
                                paymentLauncher.launch(null);
                                pendingRequest = 6232;
                            }
                        }


                    } else {
                        mediaPickerLauncher.launch(new SelectMediaContract.IParam(2, false));
                    }

                }
        );
        defaultImage = (ShapeableImageView) findView(R.id.btnDefault);
        GlideUtils.loadRoundedImage(Glide.with(this), defaultImage, "file:///android_asset/icon_watermark.png", 1);
        defaultImage.setOnClickListener(
                v ->
                {
                    // applyWatermarkFile accepts only existing files, so the bundled asset is
                    // copied to a file path once; later clicks reuse the copy. If there is no
                    // context, nothing is copied.
                    String path = PathUtils.getAssetPathFor("watermark.png");

                    if (!FileUtils.isExist(path))
                        if (getContext() != null) {
                            CoreUtils.assetRes2File(getContext().getAssets(), "watermark.png", path);
                        }
                    applyWatermarkFile(path);
                    // The default image hides the slider and the local thumbnail; alpha is left as
                    // it is.
                    alphaLayout.setVisibility(View.INVISIBLE);
                    highlightView(noneImage, false);
                    highlightView(defaultImage, true);
                    highlightView(localImage, false);
                    localImage.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.onWatermarkChanged(true);
                    }

                }
        );

        localImage = (ShapeableImageView) findView(R.id.btnLocal);
        // Tapping the local thumbnail re-applies the image picked earlier; with no stored path it
        // just hides itself and the slider.
        localImage.setOnClickListener(v ->
        {

            if (TextUtils.isEmpty(localPath)) {
                localImage.setVisibility(View.INVISIBLE);
                alphaLayout.setVisibility(View.INVISIBLE);
            } else {
                applyLocalMedia(localPath);
            }
        });

    }

    /**
     * registerForActivityResult must be called before the fragment is started, which is why this
     * runs from onCreateView.
     */
    public final void registerMediaPicker() {
        mediaPickerLauncher = registerForActivityResult(
                new SelectMediaContract(),
                uris -> {
                    // Only the first returned item is used; an empty or null result changes
                    // nothing.
                    if (uris != null && uris.size() > 0) {
                        applyLocalMedia(uris.get(0));
                    }
                }
        );
    }

    /**
     * Paths that do not exist are ignored, with no UI change and no callback.
     */
    public final void applyLocalMedia(String uri) {
        if (FileUtils.isExist(uri)) {
            localPath = uri;

            applyWatermarkFile(localPath);
            // A null watermarkInfo here means applyWatermarkFile failed or removed the watermark,
            // so the UI stays as it was.
            if (watermarkInfo == null) return;
            // The picked image takes the slider's current opacity, e.g. progress 70 of max 100
            // gives 0.7.
            alpha = alphaSeekBar.getProgress() / (alphaSeekBar.getMax() + 0.0f);
            watermarkInfo.getMediaObject().setAlpha(alpha);
            videoHandler.getEditor().refresh();
            alphaLayout.setVisibility(View.VISIBLE);
            localImage.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(Glide.with(this), localImage, localPath);
            highlightView(noneImage, false);
            highlightView(defaultImage, false);
            highlightView(localImage, true);

            if (listener != null) {
                listener.onWatermarkChanged(true);
            }
        }
    }

    /**
     * 处理支付返回后，按待处理的请求继续执行
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resumes the pending action for results that arrive by request code; membership is
        // checked again, so the action runs only if the user is now a member.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6231) {
            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                resetToNone();
            }
        } else if (requestCode == 6232) {
            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                mediaPickerLauncher.launch(new SelectMediaContract.IParam(2, false));
            }
        }
    }

    public void resetToNone() {
        // Does nothing if the views have not been bound yet.
        if (alphaLayout == null) return;
        // Only the slider is reset to 100; the alpha field keeps its value.
        alphaSeekBar.setProgress(100);
        alphaLayout.setVisibility(View.INVISIBLE);
        highlightView(noneImage, true);
        highlightView(defaultImage, false);
        highlightView(localImage, false);
        // Clears the watermark through applyWatermarkFile's missing-file branch.
        applyWatermarkFile(null);
        localImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Pulls the stored watermark from the param handler, binds the views, then brings the
     * highlights, thumbnail and slider into line with it.
     */
    public void restoreState() {

        if (videoHandler != null)
            watermarkInfo = videoHandler.getParamHandler().getWatermark();
        initViews();

        alphaLayout.setVisibility(View.INVISIBLE);
        if (watermarkInfo == null) {
            localImage.setVisibility(View.INVISIBLE);
            localPath = null;
            highlightView(noneImage, true);
            return;
        } else {
            alpha = watermarkInfo.getAlpha();
            alphaSeekBar.setProgress((int) (alpha * 100));
            String mediaPath = watermarkInfo.getMediaObject().getMediaPath();
            // Any watermark file named watermark.png is treated as the default, including one the
            // user picked with that name; everything else counts as a custom image.
            if ("watermark.png".equals(new File(mediaPath).getName())) {
                localImage.setVisibility(View.INVISIBLE);
                localPath = null;
                highlightView(defaultImage, true);
            } else {
                localImage.setVisibility(View.VISIBLE);
                localPath = mediaPath;
                highlightView(localImage, true);
                GlideUtils.loadImage(Glide.with(this), localImage, localPath);
                if (listener != null) {
                    listener.onWatermarkChanged(true);
                }
                alphaLayout.setVisibility(View.VISIBLE);
            }
        }
        if (listener != null) {
            listener.onWatermarkChanged(true);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement VideoHandlerListener, videoHandler stays null.
        if (context instanceof VideoHandlerListener) {
            videoHandler = (VideoHandlerListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before restoreState, because initViews reads views through
        // findView.
        rootView = inflater.inflate(R.layout.fragment_edit_watermark, container, false);
        if (!SdkEntry.getSdkService().getUIConfig().isPad())
            applyTopMenuHeight();
        registerMediaPicker();
        restoreState();
        if (SdkEntry.getSdkService().getUIConfig().isAloneApp()) {
            findView(R.id.ivVip1).setVisibility(View.VISIBLE);
            findView(R.id.ivVip2).setVisibility(View.VISIBLE);
        }
        // The payment launcher exists only when the SDK supplies a contract; without one,
        // paymentLauncher stays null and non-member taps in standalone mode do nothing.
        ActivityResultContract paymentContract = SdkEntryHandler.getInstance().getPaymentContract();
        if (paymentContract != null)
            paymentLauncher = registerForActivityResult(paymentContract,
                    result -> {
                        // The payment result value is not read; membership is queried again
                        // instead. pendingRequest is not reset afterwards.
                        if (pendingRequest == 6231) {
                            if (SdkEntry.getSdkService().getUIConfig().isMember()) {

                                resetToNone();
                            }
                        } else if (pendingRequest == 6232) {
                            if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                                mediaPickerLauncher.launch(new SelectMediaContract.IParam(2, false));
                            }
                        }
                    });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment re-arms pendingApply and resyncs the UI from the param handler;
        // hiding it returns at once.
        if (!hidden)
        {
            pendingApply=true;
        }
        else {
            return;
        }
        // With no stored watermark, the UI shows none and the editor copy is cleared too.
        if (videoHandler.getParamHandler().getWatermark() == null) {
            alphaLayout.setVisibility(View.INVISIBLE);
            highlightView(noneImage, true);
            highlightView(defaultImage, false);
            highlightView(localImage, false);
            applyWatermarkFile(null);
            localImage.setVisibility(View.INVISIBLE);
        } else {
            watermarkInfo = videoHandler.getParamHandler().getWatermark();
            alpha = watermarkInfo.getAlpha();
            String mediaPath = watermarkInfo.getMediaObject().getMediaPath();
            // The same file-name test as in restoreState picks between the default and custom
            // layouts.
            if ("watermark.png".equals(new File(mediaPath).getName())) {
                localImage.setVisibility(View.INVISIBLE);
                localPath = null;
                highlightView(defaultImage, true);
                highlightView(noneImage, false);
                highlightView(localImage, false);
                if (listener != null) {
                    listener.onWatermarkChanged(true);
                }
            } else {
                localImage.setVisibility(View.VISIBLE);
                localPath = mediaPath;
                highlightView(noneImage, false);
                highlightView(defaultImage, false);
                highlightView(localImage, true);
                GlideUtils.loadImage(Glide.with(this), localImage, localPath);
                if (listener != null) {
                    listener.onWatermarkChanged(true);
                }
                alphaLayout.setVisibility(View.VISIBLE);
            }
        }
        // For a custom image the listener is notified once more after the branch above.
        if (listener != null) {
            if (watermarkInfo != null) {
                alpha = watermarkInfo.getAlpha();
                String mediaPath = watermarkInfo.getMediaObject().getMediaPath();
                if (!"watermark.png".equals(new File(mediaPath).getName())) {
                    listener.onWatermarkChanged(true);
                }
            }
        }
    }

    /**
     * Central step: removes the old watermark, builds the new one, stores it in the param handler,
     * refreshes the preview and notifies the listener.
     */
    public final void applyWatermarkFile(String pathName) {
        // Missing-file branch: removeWatermark is handed the old watermarkInfo before the field is
        // set to null, so the previous overlay is removed from the editor video.
        if (!FileUtils.isExist(pathName)) {
            if (videoHandler != null) {
                videoHandler.getParamHandler().setWatermark(null, pendingApply);
                DataManager.removeWatermark(videoHandler.getEditorVideo(), watermarkInfo);
                videoHandler.getEditor().refresh();
                if(pendingApply)
                    pendingApply=false;
            }
            if (listener != null) {
                listener.onWatermarkChanged(true);
            }
            watermarkInfo = null;
            return;
        }
        try {
            // Re-applying the path that is already active returns at once, without refreshing or
            // notifying the listener.
            if (watermarkInfo != null && watermarkInfo.getMediaObject().getMediaPath().equals(pathName)) {
                return;
            }
            // The previous watermark is removed before the new one is added, so only one stays on
            // the video.
            if (videoHandler != null)
                DataManager.removeWatermark(videoHandler.getEditorVideo(), watermarkInfo);//先把之前的删除

            MediaObject object = new MediaObject(pathName);
            object.setClearImageDefaultAnimation(true);
            View container = videoHandler.getContainer();
            // Width over height of the preview, e.g. 1080 by 1920 gives 0.5625.
            float scaleFactor = (container.getWidth() * 1.0f / container.getHeight());
            // The duration is converted by Utils.intMillisToSeconds, and the current alpha becomes
            // the new watermark's opacity.
            watermarkInfo = WatermarkManager.getInstance().getWatermark(pathName, scaleFactor, Utils.intMillisToSeconds(videoHandler.getDuration()), alpha);
            if (videoHandler != null) {
                videoHandler.getParamHandler().setWatermark(watermarkInfo, pendingApply);
                DataManager.updateWatermark(videoHandler.getEditorVideo(), watermarkInfo);
                videoHandler.getEditor().refresh();
                if (pendingApply)
                    pendingApply = false;
                videoHandler.getParamHandler().onDataChanged(10, true);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (videoHandler != null) {
                videoHandler.getParamHandler().setWatermark(null, pendingApply);
                videoHandler.getEditor().refresh();
                if (pendingApply)
                    pendingApply = false;
            }
            watermarkInfo = null;
        }
        if (listener != null) {
            listener.onWatermarkChanged(true);
        }
    }

    public void setListener(OnWatermarkListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the selected option with an orange border and clears the others to transparent; this
     * needs a non-null context.
     */
    public final void highlightView(ShapeableImageView view, boolean isHighlight) {
        view.setStrokeColor(isHighlight ? AppCompatResources.getColorStateList(getContext(), R.color.main_orange)
                : AppCompatResources.getColorStateList(getContext(), R.color.transparent));
    }

    /**
     * Every call in this fragment passes true to onWatermarkChanged; onSure is sent only from
     * onBackPressed.
     */
    public interface OnWatermarkListener {
        void onWatermarkChanged(boolean forAllFrames);

        void onSure();
    }
}
