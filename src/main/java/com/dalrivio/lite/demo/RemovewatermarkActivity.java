/*
 * Hosts the watermark-removal editor: it takes one Scene and an edit type from the launching
 * intent, builds a VirtualVideo preview in a VirtualVideoView and hands editing to an
 * OSDToolFragment. Player callbacks track the play position, forward it to registered position
 * listeners and on the first prepare set up the edit type and its fragment. Scenes and, for the
 * "OSD" type, the DewatermarkObject list from TempVideoParams reach the preview, the export cover
 * and the export video through addScenesTo, so all three are built from the same content. Export
 * starts either from onExportReady or from onSure through the main-looper handler, and onDestroy
 * releases the videos, caches and databases.
 */
package com.dalrivio.lite.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.ILiteVideoEditorHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.fragment.OSDToolFragment;
import com.dalrivio.lite.ui.extrangseekbar.PopupDottedTips;
import com.dalrivio.lite.utils.LiteConfig;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.IVideoEditorHandler.EditorPreviewPositionListener;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.database.FilterData;
import com.pelvovik.database.StickerData;
import com.pelvovik.database.SubData;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.fragment.helper.IFragmentHandler;
import com.dalrivio.publik.listener.IMainBarCallBack;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.utils.net.SubUtils;
import com.dalrivio.publik.net.TTFUtils;
import com.dalrivio.publik.utils.CollageManager;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.CoverUtils;
import com.dalrivio.publik.utils.IParamData;
import com.dalrivio.publik.utils.IParamDataImp;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.publik.utils.IParamHandler;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 去水印编辑页面
 */
public class RemovewatermarkActivity extends LiteBaseActivity
        implements ILiteVideoEditorHandler, IParamHandler, IMainBarCallBack, VideoHandleListener, IPlayerCallBack {

    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    private VirtualVideo transitionFreeVideo;
    private OSDToolFragment osdToolFragment;
    private PopupDottedTips tipsPopup;

    /**
     * Only ACTION_DOWN is forwarded, as a selection point for the OSD fragment; returning false
     * leaves the event to other handlers.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x, y;
            x = event.getX();
            y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (osdToolFragment != null) {
                    osdToolFragment.onTouchSelect(x, y);
                }
            }
            return false;
        }
    };
    private RelativeLayout previewLayout, touchLayout;
    private PreviewFrameLayout previewFrame;
    BaseVirtual.Size previewSize;

    /**
     * Read from the "type" extra; only "OSD" enables the OSD tool, export dewatermarking and the
     * left and right button handling.
     */
    private String editType = null;
    private float aspectRatio = 0;
    private List<Scene> scenes = new ArrayList<>();
    /**
     * Keyed by each listener's hashCode, so registering the same listener twice keeps a single
     * entry.
     */
    private SparseArray<EditorPreviewPositionListener> positionListeners = new SparseArray<>();
    /**
     * Last known playback position, set by position callbacks and seekTo and reset to 0 on
     * prepare; start resumes from here.
     */
    private int playbackPosition;
    private FrameLayout wordsLayout;

    private IParamDataImp paramData = new IParamDataImp();

    /**
     * Message code that onSure posts and messageHandler matches to begin an export.
     */
    private int sureMessageId = 20;

    /**
     * Bound to the main looper, so the loading dialog, pause and startExport run on the UI thread
     * wherever onSure was called from.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == sureMessageId) {
                SysAlertDialog.cancelLoadingDialog();
                pause();
                startExport();
            }
        }
    };
    private IFragmentHandler fragmentHandler = () -> {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before any layout is inflated when the SDK has not been initialized.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_removewatermark);
        init();
    }

    private void initViews() {

        virtualVideo = new VirtualVideo();
        previewFrame = (PreviewFrameLayout) getViewById(R.id.rlPlayerContainer);
        previewLayout = (RelativeLayout) getViewById(R.id.rlPreview);
        touchLayout = (RelativeLayout) getViewById(R.id.RelativeLayout);
        videoView = (VirtualVideoView) getViewById(R.id.epvPreview);
        wordsLayout = (FrameLayout) getViewById(R.id.linear_words);
        //预览触摸layout
        touchLayout.setOnTouchListener((v, event) -> {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int surfaceWidth = videoView.getWidth();
                int surfaceHeight = videoView.getHeight();
                int touchWidth = touchLayout.getWidth();
                int touchHeight = touchLayout.getHeight();
                int dp30 = (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_30);
                int titleBar = (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_254);
                //上下居中
                int top = (touchHeight - titleBar - surfaceHeight) / 2;
                int left = (touchWidth - surfaceWidth) / 2;
                if (x < (left - dp30) || x > (surfaceWidth + left + dp30) || y < (top - dp30) || y > (top + surfaceHeight + dp30)) {
                    //当触摸区域不在videoView上，则取消编辑
                    if (osdToolFragment != null) {
                        osdToolFragment.resetEditState();
                    }
                }
                hidePopupTips();
            }
            return true;
        });
        previewFrame.setOnTouchListener(previewTouchListener);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // maxPosition becomes the upper bound used by seekTo and start; playbackPosition
                // restarts at 0 because a reload begins playback from the start.
                BaseSdkEntry.setEditDuration(videoView.getDuration());
                maxPosition = Utils.s2ms(videoView.getDuration());
                playbackPosition = 0;
                // Preparation repeats on every reload (for example after a cancelled
                // export), but the edit-type setup and its fragment run only on the first prepare.
                if (firstPrepare) {
                    firstPrepare = false;
                    handleEditType(editType);

                }
                SysAlertDialog.cancelLoadingDialog();
                // Listeners first get the prepared notice, then one position update with the
                // current position so they are in step before playback.
                for (int i = 0; i < positionListeners.size(); i++) {
                    EditorPreviewPositionListener listener = positionListeners.valueAt(i);
                    listener.onEditorPrepared();
                }
                notifyPositionListeners(Utils.s2ms(videoView.getCurrentPosition()));

                resetWatermark();

                //提示框
                int dp_width, dp_height;
                float dp_y;
                // The first-run flag is cleared at once, so the tips appear in at most one
                // prepare, and in no later one.
                boolean showOsdTips = LiteConfig.isOsdFirstRun(RemovewatermarkActivity.this);
                if (showOsdTips) {
                    LiteConfig.setOsdNotFirstRun(RemovewatermarkActivity.this);
                }
                // The tips popup size and vertical offset differ by locale, using the larger
                // dimensions outside a Chinese locale.
                if (BaseActivity.isChineseLocale(getBaseContext())) {
                    dp_width = (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_193);
                    dp_height = (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_71);
                    dp_y = getResources().getDimension(com.dalrivio.publik.R.dimen.dp_193);
                } else {
                    dp_width = (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_250);
                    dp_height = (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_120);
                    dp_y = getResources().getDimension(com.dalrivio.publik.R.dimen.dp_154);
                }
                int y = (int) dp_y;
                if (showOsdTips) {
                    tipsPopup = new PopupDottedTips(getBaseContext(), R.layout.veliteuisdk_popup_osd_tips, dp_width, dp_height);
                    tipsPopup.show(videoView, 0, y, Gravity.CENTER);
                    osdToolFragment.setActivity(RemovewatermarkActivity.this);
                }
            }

            @Override
            public void onPlayerCompletion() {
                for (int i = 0; i < positionListeners.size(); i++) {
                    EditorPreviewPositionListener listener = positionListeners.valueAt(i);
                    listener.onEditorPreviewComplete();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                SysAlertDialog.cancelLoadingDialog();
                SysAlertDialog.showAlertDialog(RemovewatermarkActivity.this, "",
                        RemovewatermarkActivity.this.getString(R.string.veliteuisdk_preview_error),
                        getString(R.string.veliteuisdk_sure), null, null, null);
                return false;
            }

            @Override
            public void onGetCurrentPosition(final float currentPosition) {
                playbackPosition = Utils.s2ms(currentPosition);
                notifyPositionListeners(playbackPosition);
            }
        });

    }

    private void exportVideo() {
        // Preview playback is paused before the cover is rendered and the export starts.
        pause();
        final ExportHandler handler = new ExportHandler(RemovewatermarkActivity.this, new ExportHandler.ExportCallBack() {
            @Override
            public void initVideo(VirtualVideo virtualVideo) {
                // The export video gets the same scenes and dewatermark objects as the preview.
                addScenesTo(virtualVideo);
            }

            @Override
            public void onCancel() {
                // A cancelled export rebuilds the preview, which prepares the player again and
                // calls onPlayerPrepared.
                reload(false);
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                // The cover is built in the background from its own video filled by addScenesTo,
                // at the preview video's width and height.
                coverBitmap = CoverUtils.createCover(RemovewatermarkActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(),
                        virtualVideo2 -> addScenesTo(virtualVideo2));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The activity may have been destroyed while the cover was rendered, in which case
                // onDestroy has cleared videoView and the export is dropped.
                if (videoView == null) {
                    return;
                }
                handler.setCoverBitmap(coverBitmap);
                // Aspect ratio is width over height as a float, for example 1920 by 1080 gives
                // about 1.78.
                handler.exportVideoDefault((videoView.getVideoWidth()) / (videoView.getVideoHeight() * 1.0f), exportWithWatermark);
            }
        });
    }

    private void updatePreviewSize() {
        // Starts from the preview's maximum side with height 0 and lets getMediaObjectOutSize fill
        // the size from the scenes; adding 0f keeps the ratio a float division, so 1280 by 720
        // gives about 1.78 and not 1.
        previewSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(scenes, 0, previewSize);
        aspectRatio = previewSize.width / (previewSize.height + 0f);
    }


    /**
     * The context is cast to Activity, so only an Activity may call this; the extras it sets are
     * the ones setupScene and setupScene's editType read back.
     */
    public static void startEditor(Context context, Scene bundle, String editType, int requestCode) {
        Intent intent = new Intent(context, RemovewatermarkActivity.class);
        intent.putExtra("intent_extra_scene", bundle);
        intent.putExtra("type", editType);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Each listener gets the position together with the current duration, both converted with
     * Utils.s2ms.
     */
    private void notifyPositionListeners(int position) {
        for (int i = 0; i < positionListeners.size(); i++) {
            EditorPreviewPositionListener listener = positionListeners.valueAt(i);
            listener.onEditorGetPosition(position, Utils.s2ms(videoView.getDuration()));
        }
    }

    private void setupScene() {
        Scene bundle = getIntent().getParcelableExtra("intent_extra_scene");
        // Without a scene extra the editor shows a message and closes before any view is set up.
        if (bundle == null) {
            showMessage(R.string.veliteuisdk_no_media);
            finish();
            return;
        }
        scenes.add(bundle);

        // Must run before reload, because it creates virtualVideo and finds videoView, which
        // the rebuild uses.
        initViews();
        // editType must be set before the player prepares, since the first prepare passes it to
        // handleEditType.
        editType = getIntent().getStringExtra("type");
        reload(false);
        // previewSize is created only after the first reload and before updatePreviewSize, which
        // writes into it.
        previewSize = new BaseVirtual.Size(0, 0);
        updatePreviewSize();
        previewFrame.setAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);
        // Posted so the layout's width and height are read on a later main-thread pass, after
        // layout has measured them.
        previewLayout.post(() -> CommonStyleUtils.setPreviewSize(previewLayout.getWidth(), previewLayout.getHeight()));

        // The scene's duration is stored both as editing and maximum duration in TempVideoParams
        // and in paramData for the fragments to read.
        int duration = Utils.s2ms(bundle.getDuration());
        TempVideoParams.getInstance().setEditingVideoDuration(duration);
        TempVideoParams.getInstance().setMaxDuration(duration);
        attachWatermark(previewLayout);
        paramData.setDuration(duration);

    }

    public void hidePopupTips() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
    }

    private void confirmExitDialog() {
        // The cancel button does nothing beyond closing the dialog; only the confirm button
        // finishes the activity and drops the changes.
        SysAlertDialog.createAlertDialog(this, getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_cancel_all_changed), getString(R.string.veliteuisdk_cancel), 0,
                (dialog, which) -> {

                }
                , getString(R.string.veliteuisdk_sure), 0, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }, false, null).show();

    }

    /**
     * Shared by reload, cover creation and export. Scenes are added in list order; dewatermark
     * objects are added only for the "OSD" type and only when TempVideoParams holds a list.
     */
    private void addScenesTo(VirtualVideo video) {
        int size = scenes.size();
        for (int i = 0; i < size; i++) {
            video.addScene(scenes.get(i));
        }
        if ("OSD".equals(editType)) {
            List<DewatermarkObject> dewatermarkObjectList = TempVideoParams.getInstance().getDewatermarkList();
            if (dewatermarkObjectList != null) {
                for (int i = 0, count = dewatermarkObjectList.size(); i < count; i++) {
                    video.addDewatermark(dewatermarkObjectList.get(i));
                }
            }
        }
    }


    private void init() {
        ThumbNailCache.getInstance().init(PathUtils.getThumbNail());
        setupScene();
    }

    /**
     * Every type other than "OSD" finishes the activity; the title bar is still set up, with
     * titleId 0 in that case.
     */
    private void handleEditType(String editType) {

        int titleId = 0;
        if ("OSD".equals(editType)) {
            titleId = R.string.veliteuisdk_dewatermark;
            showOsdTool();
        } else {
            finish();
        }
        setupTitleBar(titleId);
    }

    /**
     * Playback is started if it is stopped, so the filter change is seen in the preview; an
     * InvalidArgumentException from changeFilter is only printed.
     */
    public void applyFilter(VisualFilterConfig visualFile, int index, String true_name) {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                start();
            }

            try {
                virtualVideo.changeFilter(visualFile);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView == null ? null : videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo == null ? null : virtualVideo;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public boolean isPreviewPaused() {
        return false;
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? Utils.s2ms(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public List<Scene> getSceneList() {
        return scenes;
    }

    /**
     * Returns 1 instead of 0 when there is no view.
     */
    @Override
    public int getDuration() {
        return videoView == null ? 1 : Utils.s2ms(videoView.getDuration());
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public void setRightEnabled(boolean enabled) {
        getViewById(R.id.btnRight).setEnabled(enabled);
    }

    @Override
    public void onMainBarVisibilityChanged(boolean visible) {
        getViewById(R.id.titlebar_layout).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        getViewById(R.id.llTitlebar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void onExportProgress(int oldProgress, int newProgress, int retCode) {

    }

    @Override
    public void onExportReady() {
        exportVideo();
    }

    @Override
    public void cancel() {

    }


    public void onSeekBarProgress(float progress) {

    }

    @Override
    public void onBackPressed() {
        // In "OSD" mode back is handed to the fragment's left-button handling, with no dialog from
        // here; otherwise the user must confirm dropping the changes.
        if ("OSD".equals(editType)) {
            if (osdToolFragment != null) {
                osdToolFragment.onLeftClick();
            }
        } else {
            confirmExitDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SysAlertDialog.cancelLoadingDialog();
        SubUtils.getInstance().clear();
        TTFUtils.clearCache();
        TTFData.getInstance().close();
        StickerData.getInstance().close();
        SubData.getInstance().close();
        FilterData.getInstance().close();
        CollageManager.recycle();

        // The view is cleaned up before the videos it played are released, and each reference is
        // nulled so later callbacks such as the export cover's onEnd see it as gone.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (transitionFreeVideo != null) {
            transitionFreeVideo.release();
            transitionFreeVideo = null;
        }

        if (positionListeners != null) {
            positionListeners.clear();
            positionListeners = null;
        }

        paramData = null;
        osdToolFragment = null;

        // Clears the shared edit state, including the dewatermark list that addScenesTo reads.
        TempVideoParams.getInstance().clearAll();

        ThumbNailCache.getInstance().release();

        // Drops any pending export message so startExport cannot run after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSure() {
        // The export itself is deferred to messageHandler rather than run inside this call.
        messageHandler.sendEmptyMessage(sureMessageId);
    }


    public void onPreviewFinished() {
        SysAlertDialog.cancelLoadingDialog();
    }

    @Override
    public FrameLayout getContainer() {
        return wordsLayout;
    }

    @Override
    public void finish() {
        // The tips popup is dismissed with the activity, whichever path finishes it.
        hidePopupTips();
        super.finish();
    }

    public void onLoopChanged(boolean loop) {

    }


    @Override
    public void reload(boolean isPausing) {
        // Both the view and the video are reset before the scenes are added again, so a rebuild
        // never stacks a second copy of the scenes.
        videoView.reset();
        virtualVideo.reset();
        addScenesTo(virtualVideo);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            SysAlertDialog.cancelLoadingDialog();
            SysAlertDialog.showAlertDialog(RemovewatermarkActivity.this, "",
                    getString(R.string.veliteuisdk_preview_error),
                    getString(R.string.veliteuisdk_sure), null, null, null);
        }
    }

    @Override
    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }


    @Override
    public IParamData getParamData() {
        return paramData;
    }

    /**
     * The clip's filter and tone settings: the watermark removal changes none, so they stay the
     * defaults.
     */
    private final IMediaParamImp mediaParam = new IMediaParamImp();

    @Override
    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }



    /**
     * True until the first onPlayerPrepared, which alone runs handleEditType and so creates the
     * OSD fragment.
     */
    private boolean firstPrepare = true;

    /**
     * Auto-repeat is turned off and playback paused before the fragment is shown; the fragment is
     * created once and reused on later calls.
     */
    private void showOsdTool() {
        videoView.setAutoRepeat(false);
        pause();
        if (osdToolFragment == null) {
            osdToolFragment = OSDToolFragment.newInstance(true, true);
        }
        osdToolFragment.setFragmentHandler(fragmentHandler);
        osdToolFragment.setUseDefaultStyle(false);
        replaceFragment(R.id.tmp, osdToolFragment);
    }


    @Override
    public void onRightButtonClick() {
        if ("OSD".equals(editType)) {
            osdToolFragment.onRightClick();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes toggle playback only while the OSD fragment is visible.
        if (osdToolFragment != null && osdToolFragment.isVisible()) {
            osdToolFragment.togglePlayback(hasFocus);
        }
    }


    @Override
    public void seekTo(int duration) {
        // Clamps into the valid range, for example -3 becomes 0 and 12000 with maxPosition 10000
        // becomes 10000; before the first prepare maxPosition is 0 and there is no upper bound.
        // The view seeks only when the target differs from the live position.
        duration = Math.max(duration, 0);
        if (maxPosition > 0 && duration > maxPosition) {
            duration = maxPosition;
        }
        if (duration != getCurrentPosition()) {
            videoView.seekTo(Utils.ms2s(duration));
            playbackPosition = duration;
        }
    }

    /**
     * Duration of the prepared video in the same units as playbackPosition; 0 until the first
     * prepare.
     */
    private int maxPosition = 0;

    @Override
    public void start() {
        // A position within 5 of the end restarts from 0, for example 9996 with maxPosition 10000
        // passes the 9995 limit.
        if (maxPosition > 0 && playbackPosition >= (maxPosition - 5)) {
            playbackPosition = 0;
        }
        seekTo(playbackPosition);
        videoView.start();
    }

    @Override
    public int getPlaybackPosition() {
        // Reads the live player position, not the playbackPosition field.
        if (videoView != null) {
            return MiscUtils.s2ms(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public void registerPositionListener(EditorPreviewPositionListener listener) {
        positionListeners.append(listener.hashCode(), listener);
    }

    @Override
    public void unregisterPositionListener(EditorPreviewPositionListener listener) {
        positionListeners.remove(listener.hashCode());
    }

    /**
     * Built once on first call from copies of the scenes with their transitions cleared, so the
     * original scenes keep theirs; later scene changes do not rebuild it. onDestroy releases it.
     */
    public VirtualVideo getTransitionFreeVideo() {
        if (transitionFreeVideo == null) {
            transitionFreeVideo = new VirtualVideo();
            for (Scene mediaObject : scenes) {
                Scene mediaObject1 = mediaObject.copy();
                mediaObject1.setTransition(null);
                transitionFreeVideo.addScene(mediaObject1);
            }
        }
        return transitionFreeVideo;
    }

    @Override
    public ExportConfiguration getExportConfig6() {

        // Returns the export configuration held by the SDK service.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }


    public void exitEditor() {
        finish();
    }

    @Override
    public void applyTemplate(AETemplateInfo aeTemplate) {

    }
}
