/*
 * An Android screen that previews one scene passed in the launching intent, lets the user set a
 * cover and add captions, and exports the video with that cover. onCreate lays out the views, then
 * initData reads the scene, sizes the preview to its aspect ratio, builds the preview timeline
 * through reload and adds the CoverFragment. Asking for text hides the cover fragment behind a
 * SubtitleFragment; onSure copies the captions from TempVideoParams into wordInfos, rebuilds the
 * preview and shows the cover fragment again. onExportReady makes a cover MediaObject, either from
 * the imported cover path or from a snapshot at the current position, and exportWithCover passes
 * it to an ExportHandler whose timeline callback adds the scene, the cover and the captions.
 * Player events reach the listeners in positionListeners as positions in milliseconds.
 */
package com.dalrivio.lite.demo;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.ExportHandler;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.TempVideoParams;
import com.pelvovik.database.SubData;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.fragment.CoverFragment;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.dalrivio.publik.listener.IPlayerCallBack;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.model.VideoCoverInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.mvp.model.SubtitleFragmentModel;
import com.dalrivio.publik.net.TTFUtils;
import com.dalrivio.publik.ui.PopViewUtil;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CoverNewActivity extends LiteBaseActivity implements IVideoEditorHandler, VideoHandleListener, IPlayerCallBack, CoverFragment.Callback {
    public UIConfiguration uiConfig = null;
    public VirtualVideoView videoView;
    public FrameLayout wordsLayout;
    public PreviewFrameLayout playerContainer;
    public PreviewFrameLayout previewLayout;
    public VirtualVideo editorVideo;
    public Scene scene = null;
    public SubtitleFragment subtitleFragment;
    public CoverFragment coverFragment;
    public BaseVirtual.Size size;
    /**
     * Set once in initData from the scene's duration in seconds, and written to TempVideoParams as
     * both the editing and the maximum duration.
     */
    public int duration = 0;// 总时长,单位：毫秒
    /**
     * Returned to the cover fragment through getCover; its path and duration decide whether
     * reload, getSnapshotEditor and onExportReady use the imported cover instead of the scene.
     */
    public VideoCoverInfo coverInfo = new VideoCoverInfo();
    /**
     * Width divided by height, for example 1920x1080 gives about 1.778; applied to the player
     * container, the preview layout and the video view.
     */
    public float aspectRatio = 0;
    /**
     * Captions confirmed in subtitle editing; copied back from TempVideoParams in onSure and
     * written to it again before a SubtitleFragment opens, so editing resumes from the last
     * confirmed set.
     */
    public ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
    public ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Posted by onAddTextRequested on wordsLayout so that it runs on the UI thread. The cover
     * fragment is hidden rather than removed so that onSure and removeSubtitleFragment can show it
     * again.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            TempVideoParams.getInstance().setWordInfos(wordInfos);
            videoView.setAutoRepeat(false);
            SubtitleFragmentModel.setParams("", "");
            final String coverText = coverInfo.getCoverPath();
            // 添加新的字幕响应
            subtitleFragment = SubtitleFragment.newInstanceVideo(subtitleEnabled,
                    uiConfig.subUrl,
                    uiConfig.fontUrl,
                    false,
                    true,
                    0, coverText);
            subtitleFragment.setLayoutView(findViewById(R.id.rlEditorMenuAndSubLayout));
            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.hide(coverFragment);
            fTransaction.add(R.id.fragmentParent, subtitleFragment);
            fTransaction.commitAllowingStateLoss();
            // Labels the right button with the next-step text while the subtitle fragment is open.
            updateRightButton(false);
        }
    };
    // 首次准备完成时设置预览尺寸
    public boolean needSeek = true;
    /**
     * Keyed by each listener's hashCode, so registering a listener whose hash equals an existing
     * key replaces that entry.
     */
    public SparseArray<EditorPreviewPositionListener> positionListeners = new SparseArray<>();
    /**
     * Snapshot timeline created by getSnapshotEditor and freed by releaseSnapshotVideo; kept apart
     * from editorVideo, which feeds the preview.
     */
    public VirtualVideo virtualVideo;
    public boolean subtitleEnabled = true;
    public PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onPlayerPrepared() {
            BaseSdkEntry.setEditDuration(videoView.getDuration());
            SysAlertDialog.cancelLoadingDialog();
            // needSeek is cleared after the first prepare, so the rebuilds done by later reload
            // calls do not measure the preview again.
            if (needSeek) {
                initPreviewSize();
                needSeek = false;
            }
            for (int i = 0; i < positionListeners.size(); i++) {
                positionListeners.valueAt(i).onEditorPrepared();
            }
            // The player reports seconds; listeners get milliseconds.
            int currentPosition = Utils.s2ms(videoView.getCurrentPosition());
            notifyPositionChanged(currentPosition);
            resetWatermark();
        }

        @Override
        public void onPlayerCompletion() {
            for (int i = 0; i < positionListeners.size(); i++) {
                positionListeners.valueAt(i).onEditorPreviewComplete();
            }
            // After playback ends, listeners are moved back to position 0.
            notifyPositionChanged(0);
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            SysAlertDialog.cancelLoadingDialog();
            showToast(R.string.veliteuisdk_preview_error);
            return false;
        }

        @Override
        public void onGetCurrentPosition(float position) {
            int currentPosition = Utils.s2ms(position);
            notifyPositionChanged(currentPosition);
            // Closes any open popup on each progress tick.
            PopViewUtil.dismiss();
        }
    };

    private void initView() {
        editorVideo = new VirtualVideo();
        videoView = findViewById(R.id.epvPreview);
        wordsLayout = findViewById(R.id.linear_words);
        playerContainer = findViewById(R.id.rlPlayerContainer);
        previewLayout = findViewById(R.id.rlPreview);
        setupTitleBar(R.string.veliteuisdk_cover);
        videoView.setOnPlaybackListener(playerListener);
    }

    private void initAspectRatio() {
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject != null) {
            // Adding 0.f forces float division: a 1080x1920 portrait clip gives 0.5625 instead of
            // 0.
            aspectRatio = mediaObject.getWidth() / (mediaObject.getHeight() + 0.f);
        } else {
            // Used only when the first media entry is null: the library works out the output size
            // bounded by the largest preview dimension.
            size.set(videoView.getPreviewMaxWH(), 0);
            ArrayList<Scene> sceneList = new ArrayList<>();
            sceneList.add(scene);
            BaseVirtual.getMediaObjectOutSize(sceneList, 0, size);
            aspectRatio = size.width / (size.height + 0.f);
        }
    }

    /**
     * The parameter holds a position in milliseconds; each listener also gets the total duration
     * converted to milliseconds.
     */
    private void notifyPositionChanged(int action) {
        for (int i = 0; i < positionListeners.size(); i++) {
            positionListeners.valueAt(i).onEditorGetPosition(action, Utils.s2ms(videoView.getDuration()));
        }
    }

    @Override
    public VirtualVideoView getEditor() {
        if (videoView != null) {
            return videoView;
        }
        return null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        if (editorVideo != null)
            return editorVideo;
        return null;
    }

    @Override
    public Scene getCurrentScene() {
        return scene;
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void start() {
        if (videoView == null) {
            return;
        }
        videoView.start();
    }

    @Override
    public void seekTo(int position) {
        // Negative positions are clamped to 0, then milliseconds are converted to the seconds the
        // player takes.
        position = Math.max(0, position);
        videoView.seekTo(Utils.ms2s(position));
    }

    @Override
    public int getDuration() {
        if (videoView == null) {
            // With no player, 1 ms is returned instead of the real length.
            return 1;
        }
        return Utils.s2ms(videoView.getDuration());
    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null) {
            return Utils.s2ms(videoView.getCurrentPosition());
        }
        return 0;
    }

    /**
     * Posting defers the read until the layout has been measured; before that, getWidth and
     * getHeight return 0.
     */
    public final void initPreviewSize() {
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                CommonStyleUtils.setPreviewSize(previewLayout.getWidth(),
                        previewLayout.getHeight());
            }
        });
    }

    public boolean isPreviewLocked() {
        return false;
    }

    public void onPauseChanged(boolean pause) {

    }

    @Override
    public void registerPositionListener(EditorPreviewPositionListener positionListener) {
        positionListeners.append(positionListener.hashCode(), positionListener);
    }

    @Override
    public void unregisterPositionListener(EditorPreviewPositionListener positionListener) {
        positionListeners.remove(positionListener.hashCode());
    }

    @Override
    public FrameLayout getContainer() {
        return wordsLayout;
    }

    public void onMaterialSelected(int type, int materialId, int flag) {

    }

    public void onPreviewProgress(float position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before inflating any layout when the SDK has not been initialized.
        if (!BaseSdkEntry.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_cover_layout);
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        // While subtitles are open, back acts like the right button (closing the special menu or
        // the subtitle step) instead of offering to quit.
        if (subtitleFragment != null) {
            onRightButtonClick();
            return;
        }
        createQuitDialog();
    }

    public final void addFragment(Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentParent, fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Order matters: initAspectRatio needs scene and size, reload needs the editorVideo and
     * videoView from initView, and coverFragment is created after reload, so that first build uses
     * the original scene.
     */
    public final void initData() {
        sceneList.clear();
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            showToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        }
        sceneList.add(scene);
        SubData.getInstance().init(this);
        TTFData.getInstance().init(this);
        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        size = new BaseVirtual.Size(0, 0);
        initAspectRatio();
        playerContainer.setAspectRatio(aspectRatio);
        previewLayout.setAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);
        // Same deferred preview measurement as initPreviewSize.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                CommonStyleUtils.setPreviewSize(previewLayout.getWidth(),
                        previewLayout.getHeight());
            }
        });
        duration = Utils.s2ms(scene.getDuration());
        TempVideoParams.getInstance().setEditingVideoDuration(duration);
        TempVideoParams.getInstance().setMaxDuration(duration);
        // The watermark is attached to the parent of the preview layout, which this cast requires
        // to be a RelativeLayout.
        attachWatermark((RelativeLayout) previewLayout.getParent());
        reload(false);
        coverFragment = CoverFragment.newInstance();
        addFragment(coverFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SysAlertDialog.cancelLoadingDialog();
        TTFUtils.clearCache();
        TTFData.getInstance().close();
        SubData.getInstance().close();
        // Nulling these makes getEditor, isPlaying and getCurrentPosition fall back to their null
        // results for any late callers.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
        if (positionListeners != null) {
            positionListeners.clear();
            positionListeners = null;
        }
        subtitleFragment = null;
        coverFragment = null;
        TempVideoParams.getInstance().clearAll();
        // The snapshot timeline is released off the UI thread while holding that instance's
        // monitor; the field is read once into a local, so a null field skips the work.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                VirtualVideo video = virtualVideo;
                if (video != null) {
                    synchronized (video) {
                        releaseSnapshotVideo();
                    }
                }
            }
        });
    }

    // 释放资源
    public final void releaseSnapshotVideo() {
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    /**
     * In subtitle mode an open special menu is closed first; otherwise the subtitle fragment
     * handles its own back step. Outside subtitle mode this confirms.
     */
    @Override
    public void onRightButtonClick() {
        if (subtitleFragment != null) {
            if (subtitleFragment.specialMenuLayout.getVisibility() == View.VISIBLE) {
                subtitleFragment.hideSpecialMenu();
            } else {
                subtitleFragment.onBackAction();
            }
        } else {
            onSure();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public ExportConfiguration getExportConfig6() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onSure() {
        // Commits the edited captions, rebuilds the preview with them and swaps the cover fragment
        // back in; outside subtitle mode, playback is paused and export starts.
        if (subtitleFragment != null) {
            wordInfos.clear();
            wordInfos.addAll(TempVideoParams.getInstance().getWordInfos());
            reload(false);
            getSupportFragmentManager().beginTransaction().remove(subtitleFragment)
                    .show(coverFragment)
                    .commitAllowingStateLoss();
            subtitleFragment = null;
            updateRightButton(true);
        } else {
            pause();
            startExport();
        }
    }

    @Override
    public void onExportReady() {
        pause();
        // Imported cover: a null path or a rejected file leaves mediaObject null, and
        // exportWithCover then adds no cover layer.
        if (coverFragment.isImportChecked()) {
            final String path = coverInfo.getCoverPath();
            MediaObject mediaObject = null;
            try {
                if (path != null) {
                    mediaObject = new MediaObject(this, path);
                    mediaObject.setClearImageDefaultAnimation(true);
                    mediaObject.setIntrinsicDuration(coverInfo.getDuration());
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            exportWithCover(mediaObject);
            return;
        }
        final CoverNewActivity activity = this;
        // Otherwise a frame at the current position is grabbed in the background into a bitmap of
        // the video's size, saved at quality 100 to a temporary cover path and wrapped as an image
        // MediaObject; export is then started on the UI thread.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(activity.getEditor().getVideoWidth(),
                        activity.getEditor().getVideoHeight(),
                        Bitmap.Config.ARGB_8888);
                final VirtualVideo virtualVideo = new VirtualVideo();
                virtualVideo.addScene(((CoverNewActivity) activity).scene.copy());
                boolean ret = virtualVideo.getSnapshot(activity,
                        Utils.ms2s(activity.getCurrentPosition()), bitmap, true);
                // If the snapshot fails, no export is started.
                if (ret) {
                    String path = activity.coverFragment.createTempCoverPath();
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, 100, path);
                        final MediaObject mediaObject = new MediaObject(activity, path);
                        mediaObject.setIntrinsicDuration(activity.coverInfo.getDuration());
                        mediaObject.setClearImageDefaultAnimation(true);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.exportWithCover(mediaObject);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached whether or not saving succeeded, because exceptions from saving are
                // caught above, so the temporary timeline and bitmap are always freed.
                virtualVideo.release();
                bitmap.recycle();
            }
        });
    }

    public final void exportWithCover(final MediaObject mediaObject) {
        // The handler calls back into initExportVideo to fill its timeline, with mediaObject
        // captured for the cover layer.
        final ExportHandler handler = new ExportHandler(this, virtual -> initExportVideo(virtual, mediaObject));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                // The cover bitmap is rendered in the background from a timeline holding a copy of
                // the scene, at the preview video's size.
                coverBitmap = CoverUtils.createCover(CoverNewActivity.this,
                        videoView.getVideoWidth(), videoView.getVideoHeight(),
                        timeline -> timeline.addScene(scene.copy()));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                handler.setCoverBitmap(coverBitmap);
                // Passes width over height as the export ratio, for example 1280x720 gives about
                // 1.778, plus the watermark flag.
                handler.exportVideoDefault(videoView.getVideoWidth() / (videoView.getVideoHeight() + 0.f),
                        exportWithWatermark);
            }
        });
    }

    public final void initExportVideo(VirtualVideo virtual, MediaObject mediaObject) {
        virtual.addScene(scene.copy());
        addCoverAndCaptions(mediaObject, virtual);
    }

    public final void addCoverAndCaptions(MediaObject mediaObject, VirtualVideo virtual) {
        if (mediaObject != null) {
            // 1.主封面
            mediaObject.setShowRectF(new RectF(0, 0, 1f, 1f));
            mediaObject.setTimelineRange(0, coverInfo.getDuration());
            virtual.addPIPMediaObject(mediaObject);
        }
        // 2.字幕
        for (WordInfoExt withEditor : wordInfos) {
            // Each caption's timeline is overwritten to run from 0 to 300 ms (0.3 s converted);
            // this changes the shared wordInfos entries, which the next reload stretches again.
            withEditor.setTimeline(0, Utils.s2ms(0.3f));
            virtual.addSubTemplate(withEditor.getCaption());
        }
    }

    /**
     * Images get withDuration as their intrinsic length; other media are trimmed to the range 0 to
     * withDuration. Returns null when the media is rejected, and getSnapshotEditor then falls back
     * to the original scene.
     */
    public final Scene createScene(String src, float withDuration) {
        try {
            Scene scene = VirtualVideo.createScene();
            MediaObject mediaObject = new MediaObject(src);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setIntrinsicDuration(withDuration);
            } else {
                mediaObject.setTimeRange(0, withDuration);
            }
            mediaObject.setClearImageDefaultAnimation(true);
            scene.addMedia(mediaObject);
            return scene;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void exitSubtitle() {
        removeSubtitleFragment();
    }

    /**
     * Unlike onSure, this closes subtitle editing without copying captions from TempVideoParams or
     * rebuilding the preview.
     */
    public final void removeSubtitleFragment() {
        if (subtitleFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(subtitleFragment)
                    .show(coverFragment)
                    .commitAllowingStateLoss();
            subtitleFragment = null;
            updateRightButton(true);
        }
    }

    public void dismissLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    public void changeFilter(VisualFilterConfig filter, int progress, String filterText) {

    }

    @Override
    public void onAddTextRequested(boolean isOpen) {
        pause();
        subtitleEnabled = isOpen;
        // Posting defers the fragment swap to the UI queue after playback has been paused.
        wordsLayout.post(refreshRunnable);
    }

    public List<Scene> getAllScenes() {
        return sceneList;
    }

    @Override
    public List getSceneList() {
        return sceneList;
    }

    @Override
    public List getSceneList5() {
        return sceneList;
    }

    /**
     * true shows the export label (cover mode); false shows the next-step label (subtitle mode).
     */
    public final void updateRightButton(boolean isCover) {
        ((TextView) getViewById(R.id.btnRight)).setText(isCover ? com.dalrivio.publik.R.string.export : R.string.velite_next_step);
    }

    @Override
    public void reload(boolean isPlay) {
        // Both the player and the timeline are cleared before the timeline is rebuilt and bound
        // again.
        videoView.reset();
        editorVideo.reset();
        Scene mScene;
        // The imported cover image becomes the whole preview only when the cover fragment exists,
        // import is checked and a path is set; otherwise the original scene is used.
        if (coverFragment != null && coverFragment.isImportChecked() && coverInfo.getCoverPath() != null) {
            mScene = new Scene();
            try {
                // 如果是图片,时长是设置的封面时间
                MediaObject mediaObject = new MediaObject(this, coverInfo.getCoverPath());
                mediaObject.setIntrinsicDuration(coverInfo.getDuration());
                mScene.addMedia(mediaObject);
            } catch (InvalidArgumentException e) {
                // On failure mScene stays empty but is still added below.
                e.printStackTrace();
            }
        } else {
            mScene = scene;
        }

        //重新处理
        ArrayList<WordInfoExt> arrayList = new ArrayList<>();
        // Each caption is stretched over the whole chosen scene; for example a 5 s scene gives a
        // timeline from 0 to 5000 ms.
        for (WordInfoExt caption : wordInfos) {
            caption.setTimeline(0, MiscUtils.s2ms(mScene.getDuration()));
            arrayList.add(caption);
        }
        for (WordInfoExt caption : arrayList) {
            editorVideo.addSubTemplate(caption.getCaption());
        }
        editorVideo.addScene(mScene);
        try {
            // A build failure is only logged, which leaves the preview empty.
            editorVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    public VirtualVideo getSnapshotEditor() {
        // The previous snapshot timeline is released first, so only one exists at a time.
        releaseSnapshotVideo();
        virtualVideo = new VirtualVideo();
        // 封面
        if (coverFragment.isImportChecked()) {
            // Without a path, or when createScene returns null, the original scene is used
            // instead.
            Scene scene = coverInfo.getCoverPath() != null
                    ? createScene(coverInfo.getCoverPath(), coverInfo.getDuration()) : null;
            virtualVideo.addScene(scene != null ? scene : this.scene);
        } else {
            virtualVideo.addScene(this.scene);
        }
        return virtualVideo;
    }

    @Override
    public int getPlaybackPosition() {
        return getCurrentPosition();
    }

    @Override
    public VideoCoverInfo getCover() {
        return coverInfo;
    }
}
