/*
 * Runs a cover editor: it builds a preview video from the given scenes or an imported photo, lets
 * the user tap captions and stickers over it, and opens text, sticker, template and paint panels
 * to edit them. When the user confirms, it renders a cover in the background at the current frame
 * and hands the resulting MediaCoverInfo to the CoverCallback. The player, the edit data handler,
 * the selection fields and the open-panel fields are shared by every path, and most edits end by
 * calling rebuildVideo, which refills the player from coverInfo. setupCover must run before the
 * view is created, because onCreateView goes through initEditHandlers and initMenu, which read
 * shortVideoInfo and coverInfo. Subclasses supply only the layout through getLayoutId.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.cover.bean.CoverTemplateResult;
import com.pelvovik.fragment.cover.helper.CoverTemplateHelper;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面编辑界面
 */
public abstract class CoverRootBaseFragment extends BaseFragment implements VideoHandlerListener, MenuFragment.Callback, CoverTemplateFragment.Callback {

    /**
     * Listeners are keyed by their own hashCode, so registering the same listener again replaces
     * its entry rather than adding a second one; updateProgress notifies every value.
     */
    public final SparseArray<PreviewPositionListener> positionListeners = new SparseArray<>();

    public PreviewFrameLayout previewLayout;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    /**
     * Stays 1 until setupCover sets it. It is applied to both the preview layout and the video
     * view on each rebuild, and it is passed to cover rendering.
     */
    public float aspectRatio = 1;
    /**
     * Length of the loaded content in milliseconds. loadVideoContent resets it to 0 and sums the
     * scene or photo durations, and onPlayerPrepared overwrites it with the built video's length;
     * seekTo clamps to it.
     */
    public int duration;
    public final List<Scene> sceneList = new ArrayList<>();

    /**
     * Set by the render path in onSure and by setPhotoPath. commitCover passes coverInfo to the
     * callback only while this is true and passes null otherwise.
     */
    public boolean dirty = false;

    public MediaCoverInfo coverInfo;
    public ShortVideoInfoImp shortVideoInfo;

    public CoverCallback callback;

    /**
     * Position in milliseconds to seek to after a rebuild. initMenu takes it from the saved cover
     * time when the cover was taken from a video frame, and onPhotoImported updates it.
     */
    public int coverTime = 0;
    /**
     * initEditHandlers sets this before the first build. The first loadVideoContent that takes the
     * photo branch clears it, so later builds use the scenes unless import is checked.
     */
    public boolean firstBuild = false;//第一次不用生成视频，直接加载

    /**
     * Set by initMenu when coverInfo already carries a template. onPlayerPrepared then calls
     * reapplyTemplate, which clears the flag, so the template is rebuilt only once after the
     * player first becomes ready.
     */
    public boolean hasTemplate=false;

    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;
    /**
     * At most one of selectedWord and selectedSticker is set by hitTestSelection. While both are
     * null, a touch on the preview toggles playback.
     */
    public WordInfoExt selectedWord;
    public StickerInfo selectedSticker;

    public SubtitleNewFragment subtitleFragment;
    public StickerFragment stickerFragment;
    public AnimPaintFragment animPaintFragment;
    public CoverTemplateFragment templateFragment;
    /**
     * The panel shown last. showFragment hides it before showing another one, and resetFragments
     * hides it and sets it to null.
     */
    public BaseFragment currentFragment;
    public MenuFragment menuFragment;

    /**
     * Its callback returns false and handles no messages; the handler only runs the delayed seeks
     * and duration updates posted below.
     */
    public Handler handler = new Handler(message -> false);

    public abstract int getLayoutId();

    /**
     * With a template, subtitle or sticker panel open, confirming only closes that panel.
     * Otherwise the cover is rendered and applied.
     */
    public void onSure() {
        if (templateFragment != null) {
            onBackPressed();
            return;
        }
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed();
            return;
        }
        if (stickerFragment != null) {
            stickerFragment.onBackPressed();
            return;
        }
        // Marked dirty before rendering so that commitCover, reached through applyCover, reports
        // coverInfo instead of null.
        dirty = true;
        pauseVideo();
        SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            float time;
            String coverPath = null;

            @Override
            public void onBackground() {
                // With import checked the photo is the cover, so the time is 0; otherwise the
                // current playback position is converted to seconds.
                time = menuFragment.isImportChecked() ? 0 : Utils.intMillisToSeconds(getCurrentPosition());
                // The render is given loadVideoContent as its content source, so the cover is
                // drawn from the same scenes or photo, overlays and watermark as the preview.
                coverPath = CoverUtils.createCover(getContext(), aspectRatio, time, video -> loadVideoContent(video));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                SysAlertDialog.cancelLoadingDialog();
                // If rendering returns no path, only the loading dialog is dismissed and nothing
                // is committed.
                if (coverPath != null) {
                    applyCover(coverPath, time);
                }
            }
        });
    }

    /**
     * Returns -1 when an open panel consumed the back press. The paint panel is checked first
     * because it opens on top of the subtitle panel, so back closes the innermost panel before the
     * ones below it.
     */
    @Override
    public int onBackPressed() {
        if (animPaintFragment != null) {
            animPaintFragment.onBackPressed();
            return -1;
        }
        if (templateFragment != null) {
            templateFragment.onBackPressed();
            return -1;
        }
        if (stickerFragment != null) {
            stickerFragment.onBackPressed();
            return -1;
        }
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed();
            return -1;
        }
        return super.onBackPressed();
    }

    private void initEditHandlers() {
        // Set before initMenu triggers the first rebuild, so that build may load the saved photo
        // instead of the scenes.
        firstBuild=true;
        dataHandler = new EditDataHandler(
                getContext(), null, null);
        // Needs shortVideoInfo from setupCover; the handler starts with the project's edit data,
        // and cover items are added to it later.
        dataHandler.loadFromShortVideoInfo(shortVideoInfo);

        dragHandler = new EditDragHandler(
                getActivity(), this, null, false);
        // findView reads the inflated rootView, so this only works after onCreateView has inflated
        // the layout.
        dragHandler.initView((EditDragView) findView(R.id.drag_word), (DragBorderLineView) findView(R.id.dbl_view), null);
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {

            @Override
            public void setViewVisible(boolean visible) {

            }

            @Override
            public void onPositionMove(float deltaX, float deltaY) {
                // While a sticker or subtitle panel is open in the menu container, moves do not
                // re-select, so the item being edited keeps the selection.
                if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (currentFragment instanceof StickerFragment
                            || currentFragment instanceof SubtitleNewFragment) {
                        return;
                    }

                }
                // The move callback's values are used directly as preview coordinates for the hit
                // test.
                hitTestSelection(deltaX, deltaY);
            }

            @Override
            public void onFrameChanged() {
            }


            @Override
            public void onEditRequested(boolean b) {
                // With a panel already open, an edit request only resets the subtitle input, and
                // only when the open panel is the subtitle panel. Otherwise b chooses between the
                // subtitle panel (true) and the sticker panel (false).
                if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (currentFragment != null) {
                        if (currentFragment instanceof SubtitleNewFragment) {
                            subtitleFragment.resetInput();
                        }
                        return;
                    }
                }
                if (b) {
                    showSubtitleFragment();
                } else {
                    showStickerFragment();
                }
            }

            @Override
            public void onDelete() {
                // Edit mode is left before the item is removed. A selected caption takes
                // precedence over a selected sticker.
                dragHandler.exitEdit();
                if (selectedWord != null) {
                    dataHandler.removeWordExt(selectedWord);
                    selectedWord = null;
                } else if (selectedSticker != null) {
                    dataHandler.removeSticker(selectedSticker);
                    selectedSticker = null;
                }
                // Rebuilds the preview so the removed item disappears from the player.
                reload(true);
                if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    // When the open panel reports 0 from its back handling, every panel is closed
                    // through onSure(false).
                    if (currentFragment.onBackPressed() == 0) {
                        onSure(false);
                    }
                }
            }
        });


        // These must be assigned before bindVideoListeners and initMenu, which attach listeners to
        // them and build the first video.
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        bindVideoListeners();

        initMenu();

    }

    @Override
    public void onSure(boolean reset) {
        resetFragments();
        clearSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initEditHandlers because every findView call there reads it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initEditHandlers();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before cleanUp and release. Both fields are then set to null, so
        // later calls such as pauseVideo, isPlaying and getCurrentPosition become no-ops or return
        // defaults.
        stopVideo();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    public boolean onClickOutside(float x, float y) {
        return true;
    }


    private void showStickerFragment() {
        // The sticker panel is created lazily and reused until resetFragments drops it. It is
        // shown in the template container, so the menu container's visibility is left unchanged.
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(true);
            stickerFragment.setEditorListener(this);
            stickerFragment.setDragHandler(dragHandler);
            if (this instanceof PadCoverRootFragment) {
                stickerFragment.hideBottomMenu();
            }
        }

        if (selectedSticker != null) {
            stickerFragment.selectSticker(selectedSticker);
        }
        showFragment(R.id.templatefragment, stickerFragment);
    }

    private void showSubtitleFragment() {
        // Created once, with the menu container and color picker passed in. The pad subclass
        // switches it to word mode.
        if (subtitleFragment == null) {
            subtitleFragment = SubtitleNewFragment.newInstance(true);
            subtitleFragment.setFragmentLayout((ViewGroup) findView(R.id.ll_menu_fragment), null);
            subtitleFragment.setDragHandler(dragHandler);
            subtitleFragment.setColorPicker((TextColorpickerView) findView(R.id.text_color_picker));
            if (this instanceof PadCoverRootFragment) {
                subtitleFragment.markWordMode();
            }
        }
        subtitleFragment.setVideoHandler(this);
        if (selectedWord != null) {
            // Opens the selected caption on the style menu, so that tapping a caption edits that
            // caption.
            subtitleFragment.setWord(selectedWord, MenuType.STYLE, true);
        }
        // The subtitle panel is passed as the paint listener, so closing the paint panel shows the
        // subtitle panel again.
        subtitleFragment.setPaintCallback(animInfo -> CoverRootBaseFragment.this.openAnimPaint(animInfo, subtitleFragment));

        showMenuFragment(subtitleFragment);

    }

    private void resetFragments() {
        // Hides the current panel and drops the cached references, so the next request builds
        // fresh panel instances. The menu container is hidden as well.
        FragmentManager fm = getParentFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        subtitleFragment = null;
        stickerFragment = null;
        templateFragment = null;
        currentFragment = null;
        findView(R.id.ll_menu_fragment).setVisibility(View.GONE);

    }

    private void showFragment(int layoutId, BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        // Each switch hides the previous panel in the same transaction. commitAllowingStateLoss
        // lets the switch happen even after state is saved, at the cost of not restoring it.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        // Only panels that are not yet attached are added; a panel already attached is just shown
        // again.
        if (!fragment.isAdded()) {
            ft.remove(fragment);
            ft.add(layoutId, fragment);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    private void showMenuFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        showFragment(R.id.ll_menu_fragment, fragment);
        // Unlike showFragment, this also makes the menu container visible and slides it in from
        // the bottom.
        findView(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        findView(R.id.ll_menu_fragment).startAnimation(anim);

        currentFragment = fragment;

    }

    private void hitTestSelection(float x, float y) {

        ArrayList<WordInfoExt> words = dataHandler.getWords();
        float position = getCurrentPosition();
        // Walks from the last caption to the first, so when items overlap the one added last, and
        // drawn on top, is selected. Only captions whose start-to-end span covers the current
        // position are tested.
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfoExt w = words.get(i);
            if (w.getStart() <= position && w.getEnd() >= position) {
                RectF rect = w.getShowRectF();
                Matrix matrix = new Matrix();
                // Rotates the touch point by the negative angle about the rect's center, which
                // undoes the caption's rotation so an axis-aligned contains test works. For
                // example, with a center of (0.5, 0.5) and an angle of 90, the point (0.6, 0.5)
                // maps to (0.5, 0.4).
                matrix.setRotate(-w.getAngle(), rect.centerX(), rect.centerY());
                // Captions are tested in coordinates normalized to the preview size, so the touch
                // point is divided by the preview width and height.
                float[] src = new float[]{x / previewLayout.getWidth(), y / previewLayout.getHeight()};
                float[] mapPoints = new float[2];
                matrix.mapPoints(mapPoints, src);
                if (rect.contains(mapPoints[0], mapPoints[1])) {
                    // A hit pauses playback and enters edit mode for that caption's index.
                    onVideoPause();
                    selectedWord = w;
                    dragHandler.editByType(i, 3002);
                    return;
                }
            }
        }

        ArrayList<StickerInfo> stickers = dataHandler.getStickers();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo s = stickers.get(i);
            if (s.getStart() <= position && s.getEnd() >= position) {
                // Stickers are tested against their original rect using raw touch coordinates,
                // without the normalization applied to captions.
                RectF rect = s.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-s.getRotateAngle(), rect.centerX(), rect.centerY());
                float[] src = new float[]{x, y};
                float[] mapPoints = new float[2];
                matrix.mapPoints(mapPoints, src);
                if (rect.contains(mapPoints[0], mapPoints[1])) {
                    onVideoPause();
                    selectedSticker = s;
                    dragHandler.editByType(i, 31);
                    return;
                }
            }
        }

        // A touch that hits nothing leaves edit mode and clears both selections.
        clearSelection();
    }

    private void clearSelection() {
        dragHandler.exitEdit();
        selectedWord = null;
        selectedSticker = null;
    }

    private void bindVideoListeners() {
        findView(R.id.pfl_video).setOnTouchListener((v, event) -> {
            // Hit-testing runs only for single-pointer touches while nothing is selected.
            if (selectedWord == null && selectedSticker == null && event.getPointerCount() == 1) {
                hitTestSelection(event.getX(), event.getY());
            }
            // Checked again after the hit test, so a touch that selects an item pauses playback
            // instead of toggling it. Returning false leaves the event to other handlers.
            if (selectedWord == null && selectedSticker == null) {
                togglePlayback();
            }
            return false;
        });

        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onGetCurrentPosition(float v) {
                // Each position update refreshes thumbnails, scrolls the menu timeline to the
                // position in milliseconds and notifies all position listeners.
                menuFragment.reloadThumbnails(1);
                int pos = Utils.floatToMillis(v);
                menuFragment.scrollToPosition(pos);
                updateProgress(pos);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return super.onPlayerError(what, extra);
            }

            @Override
            public void onPlayerPrepared() {
                // The built video's length replaces the summed scene durations. The scroll to 0 is
                // posted 100 ms later, after the player becomes ready.
                duration = Utils.floatToMillis(virtualVideo.getDuration());
                videoView.postDelayed(() -> menuFragment.scrollToPosition(0), 100);
                // Runs the template rebuild that initMenu deferred. reapplyTemplate clears
                // hasTemplate, so the rebuild it triggers does not apply the template again.
                if (hasTemplate) {
                    reapplyTemplate();
                }
                if (hasCoverResult) {
                    clearCoverCache();
                }

            }

            @Override
            public void onPlayerCompletion() {

            }
        });
    }

    private void pauseVideo() {
        if (videoView == null) {
            return;
        }
        videoView.pause();
    }

    private void stopVideo() {
        if (videoView == null || virtualVideo == null) {
            return;
        }
        videoView.stop();
    }

    private void loadVideoContent(VirtualVideo video) {
        // Duration starts from 0 on every load and is accumulated again from the content added
        // below.
        duration = 0;

        // Scenes are used when import is unchecked and at least one of these holds: this is not
        // the first build, the cover came from a video frame, or there is no photo. For example, a
        // first build with import unchecked, a photo cover and a saved photo path takes the else
        // branch and loads the photo.
        if (!menuFragment.isImportChecked() && (!firstBuild || coverInfo.isCoverVideo() || TextUtils.isEmpty(coverInfo.getPhotoPath()))) {
            addSceneList(video);
        } else {
            firstBuild=false;
            if (!TextUtils.isEmpty(coverInfo.getPhotoPath())) {
                Scene scene = VirtualVideo.createScene();
                // If the photo cannot be added, the code falls back to the scene list so the
                // preview still has content.
                try {
                    scene.addMedia(coverInfo.getPhotoPath());
                    video.addScene(scene);
                    duration = Utils.floatToMillis(scene.getDuration());
                    DataManager.loadPreview(video, dataHandler, 0, false);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    addSceneList(video);
                }
            } else {
                addSceneList(video);
            }
        }

        // The template's watermark spans the full frame and the full duration, so it must be set
        // after the duration has been computed above.
        if (watermarkPath != null) {
            try {
                MediaObject object = new MediaObject(watermarkPath);
                object.setShowRectF(new RectF(0, 0, 1, 1));
                object.setTimelineRange(0, Utils.intMillisToSeconds(duration));
                video.setWatermark(object);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    private void startPlayback() {
        if (videoView == null) {
            return;
        }
        // Playing within 100 ms of the end first rewinds to 0. For example, with a duration of
        // 5000 and a position of 4950, playback restarts from the beginning.
        if (Math.abs(getCurrentPosition() - duration) < 100) {
            seekAndSync(0);
        }
        videoView.start();
    }

    public final void addSceneList(VirtualVideo video) {
        // Adds to the duration that loadVideoContent reset, then loads the caption and sticker
        // overlays from dataHandler at position 0.
        for (Scene scene : sceneList) {
            video.addScene(scene);
            duration += Utils.floatToMillis(scene.getDuration());
        }
        DataManager.loadPreview(video, dataHandler, 0, false);
        AnalyzerManager.getInstance().extraMedia(sceneList, false);
    }

    @Override
    public void onVideoPause() {
        pauseVideo();
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        if (positionListeners != null) {
            // The key is the listener's hashCode, which unregisterPositionListener uses to find
            // the entry again.
            positionListeners.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if (positionListeners != null) {
            positionListeners.remove(listener.hashCode());
        }
    }

    @Override
    public void addPositionListener(int hashCode, PreviewPositionListener mListener) {
        if (positionListeners != null) {
            // The hashCode argument is not read; the key is taken from the listener itself, as in
            // registerPositionListener.
            positionListeners.append(mListener.hashCode(), mListener);
        }
    }

    /**
     * hashCode is used as a key, not as a position in the array.
     */
    @Override
    public void remove(int hashCode) {
        if (positionListeners != null) {
            positionListeners.remove(hashCode);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null)
            return Utils.floatToMillis(videoView.getCurrentPosition());

        return 0;
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public List getSceneList() {
        return sceneList;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return dataHandler;
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public void seekTo(int time) {
        // Clamps to the range 0 to duration. For example, with a duration of 8000, a request for
        // 9000 seeks to 8000 and a request for -50 seeks to 0. While duration is still 0, every
        // seek lands on 0.
        int position = Math.max(0, Math.min(time, duration));
        if (videoView != null) {
            videoView.seekTo(Utils.intMillisToSeconds(position));
        }
    }

    @Override
    public void onSeekTo(int position, boolean smooth) {
        seekTo(position);
    }

    @Override
    public void updateProgress(int progress) {
        if (positionListeners != null) {
            // Notifies listeners by index over the sparse array's values, so the order is by key,
            // not by registration.
            for (int j = 0; j < positionListeners.size(); j++) {
                positionListeners.valueAt(j).onGetPosition(progress);
            }
        }
    }

    //-----------------------------------------------封面-----------------------------------------

    public String watermarkPath;

    public void setupCover(List scene, MediaCoverInfo mediaCoverInfo, float ratio, ShortVideoInfoImp shortVideoInfoImp) {
        // Scenes are appended, so calling this twice doubles the list. The incoming cover data is
        // copied into a fresh MediaCoverInfo through setData.
        this.sceneList.addAll(scene);
        this.coverInfo = new MediaCoverInfo();
        this.coverInfo.setData(mediaCoverInfo);
        this.aspectRatio = ratio;
        this.shortVideoInfo = shortVideoInfoImp;
    }

    public final void commitCover() {
        // An open template panel is closed instead of committing the cover.
        if (templateFragment != null) {
            templateFragment.onBackPressed();
            return;
        }

        // When dirty, the current captions and stickers are copied into coverInfo before it is
        // delivered. Otherwise null is delivered, and the callback is optional in both cases.
        if (dirty) {
            coverInfo.setWordInfoExtList(dataHandler.getWords());
            coverInfo.setStickerInfos(dataHandler.getStickers());

            if (callback != null) {
                callback.onCoverSelected(coverInfo);
            }
        } else {
            if (callback != null) {
                callback.onCoverSelected(null);
            }
        }
    }

    /**
     * A non-empty path becomes a full-frame caption spanning 0..scaleStep, one scale step. The
     * cover is marked as a video cover unless import is checked.
     */
    public final void applyCover(String path, float time) {
        if (TextUtils.isEmpty(path)) {
            coverInfo.setCover(null);
        } else {
            CaptionLiteObject object = new CaptionLiteObject(null, path);
            object.setShowRectF(new RectF(0, 0, 1, 1));
            object.setTimelineRange(0, EditValueUtils.scaleStep);
            coverInfo.setCover(object);
            // Records whether the cover came from a video frame, along with its time in seconds,
            // and marks it changed before commitCover delivers it.
            coverInfo.setCoverVideo(!menuFragment.isImportChecked(), time);
            coverInfo.setChange(true);
        }
        commitCover();
    }

    public final void populateEditData() {
        // Captions and stickers are also appended to the pip list, which is not cleared here;
        // resetCover clears it first so no entries are duplicated.
        dataHandler.setWords(coverInfo.getWordInfoExtList());
        dataHandler.setStickers(coverInfo.getStickerList());

        ArrayList<WordInfoExt> words = coverInfo.getWordInfoExtList();
        if (words != null) {
            for (int i = 0; i < words.size(); i++) {
                dataHandler.getPipList().add(words.get(i));
            }
        }
        List<StickerInfo> stickers = coverInfo.getStickerList();
        if (stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                dataHandler.getPipList().add(stickers.get(i));
            }
        }
    }

    private void togglePlayback() {
        // Uses isPlaying, which returns false once the player is gone, so startPlayback's own null
        // check handles that case.
        if (isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    @Override
    public boolean canAddAt(int pos) {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return videoView == null ? false : videoView.isPlaying();
    }

    /**
     * The cover has no timeline, so its one range is the whole video.
     */
    @Override
    public int[] getCurrentSceneRange() {
        return new int[]{0, duration};
    }

    @Override
    public List getCollageList() {
        return null;
    }

    @Override
    public ImageView getTipView() {
        return null;
    }

    public void setMenuTitle(String photoPath) {
        if (menuFragment != null) {
            menuFragment.applyPhotoPath(photoPath);
        }
    }

    @Override
    public void setEditEnabled(boolean needNew) {

    }


    private void initMenu() {
        // The menu is a child fragment placed in its own container, while the edit panels go
        // through the parent fragment manager.
        menuFragment = MenuFragment.newInstance();
        menuFragment.setCallbacks(this, this);
        replaceChildFragment(R.id.coverfragment, menuFragment);
        // If coverInfo already holds template caption data, onPlayerPrepared will refresh those
        // captions through clearCoverCache.
        hasCoverResult=coverInfo.getCoverTemplateWordExtList()!=null;
        coverTime = 0;
        if (coverInfo.getCover() != null && coverInfo.isCoverVideo()) {
            coverTime = Utils.floatToMillis(coverInfo.getCoverTime());
        }
        CoverTemplateInfo cover = coverInfo.getCoverTemplateInfo();
        hasTemplate = false;
        // Edit data is loaded now only when there is no template; with a template, reapplyTemplate
        // loads it after the player is ready.
        if (cover == null) {
            populateEditData();
        }else hasTemplate=true;
        previewLayout.setAspectRatio(aspectRatio);

        rebuildVideo();
        // The seek is posted so that it runs after the preview has been laid out.
        previewLayout.post(() -> seekAndSync(coverTime));

    }

    private void rebuildVideo() {
        if (videoView != null) {
            // The VirtualVideo is created once and reset on later rebuilds, then refilled by
            // loadVideoContent and built into the view. Nothing happens after onDestroy has
            // cleared videoView.
            if (virtualVideo == null) {
                virtualVideo = new VirtualVideo();
            } else {
                virtualVideo.reset();
            }
            videoView.reset();
            videoView.setBackgroundColor(Color.BLACK);
            videoView.setPreviewAspectRatio(aspectRatio);
            previewLayout.setAspectRatio(aspectRatio);

            loadVideoContent(virtualVideo);

            try {
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                // A build failure is only logged, and the player keeps whatever the reset left.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reload(boolean rebuild) {
        // The rebuild flag is not read; every reload rebuilds the whole video.
        rebuildVideo();
    }

    private void replaceChildFragment(int id, Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(id, fragment);
        ft.commitAllowingStateLoss();
    }

    private void seekAndSync(int position) {
        // Only the lower bound is enforced here; seekTo clamps to the duration, but the menu is
        // scrolled to the unclamped value.
        position = Math.max(0, position);
        seekTo(position);
        menuFragment.scrollToPosition(position);
    }

    @Override
    public void onTrackChanged() {

    }

    @Override
    public void onPhotoImported() {
        // The current position is saved as coverTime before the rebuild, and the preview then
        // seeks to 0.
        coverTime = getCurrentPosition();
        rebuildVideo();
        seekTo(0);
        clearSelection();
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean isBindScene() {
        return false;
    }

    @Override
    public void addSticker() {
        clearSelection();
        showStickerFragment();
    }

    @Override
    public void addText() {
        clearSelection();
        showSubtitleFragment();
    }

    @Override
    public void addTemplate() {
        clearSelection();
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        // A new template panel is made on each request, using resource URLs from the SDK's UI
        // configuration.
        templateFragment = CoverTemplateFragment.newInstance(configuration.mResTypeUrl, configuration.getEffectUrl());
        templateFragment.setListeners(this, this);
        showFragment(R.id.templatefragment, templateFragment);
    }

    @Override
    public void onCoverSelected(CoverTemplateInfo info) {
        clearSelection();
        // Clearing the template also deletes its watermark file and forgets the path, so the next
        // rebuild has no watermark.
        if (info==null) {
            FileUtils.deleteAll(watermarkPath);
            watermarkPath=null;
        }
        // The previous template's captions and stickers are removed from dataHandler before any
        // new template is applied.
        clearTemplateData();
        if (info == null) {
            coverInfo.setCoverTemplateInfo(null, new ArrayList(), new ArrayList());

            rebuildVideo();
            return;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            int position=0;
            @Override
            public void onBackground() {
                // Captures the playback position in milliseconds, so onEnd can return to the same
                // frame after rebuilding.
                position=Utils.floatToMillis(videoView.getCurrentPosition());
                List<WordInfoExt> words = new ArrayList<>();

                CoverTemplateResult result = buildCoverTemplate(info);

                words.addAll(result.getItems());
                if (!words.isEmpty()) {
                    dataHandler.addWordList(words);
                }

                List<StickerInfo> pips = new ArrayList<>();
                pips.addAll(result.getExtras());

                int n=pips.size();
                for ( int i=0;i<n;i++){
                    StickerInfo info=pips.get(i);
                    dataHandler.addStickerWithUndo(info,false);
                }

                // Records the template together with the items it created, so clearTemplateData
                // can later remove exactly those items.
                coverInfo.setCoverTemplateInfo(info, words, pips);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                rebuildVideo();
                // The seek is delayed 500 ms after the rebuild, so it lands after the new video
                // has loaded.
                handler.postDelayed(() -> seekAndSync(position),500);
            }
        });
    }

    public final CoverTemplateResult buildCoverTemplate(CoverTemplateInfo info) {
        // Lays the template out against the container's current pixel size and the video's
        // duration. The result's title path becomes the watermark on the next rebuild.
        CoverTemplateResult result = CoverHelper.buildCoverTemplate(aspectRatio,
                getDuration(),
                virtualVideo,
                videoView,
                info,
                getContainer().getWidth(),
                getContainer().getHeight()
        );
        watermarkPath=result.getTitle();
        hasCoverResult=true;
        return result;
    }

    @Override
    public void setTransitionList(ArrayList stickers) {

    }

    @Override
    public void onVideoFrameSelected() {
        // After the rebuild, the menu is told the new duration 100 ms later, and the preview
        // returns to coverTime.
        rebuildVideo();
        handler.postDelayed(() -> menuFragment.onDurationChanged(duration), 100);
        seekAndSync(coverTime);
        clearSelection();
    }

    @Override
    public FrameLayout getContainer() {
        return (FrameLayout) findView(R.id.linear_container);
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public void updateIcon(int position, String text) {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void refreshPlayer(boolean focusVideo, int[] indexArray) {

    }

    @Override
    public CoverTemplateInfo getCover() {
        return coverInfo.getCoverTemplateInfo();
    }

    @Override
    public void setLoopPlay(boolean playing) {

    }

    @Override
    public void selectScene(int index) {

    }

    @Override
    public void setPreviewAspectRatio(float progress) {

    }

    @Override
    public void onImageSelected(String text) {

    }

    @Override
    public void playRange(int in, int out, int type) {

    }

    @Override
    public void selectDataById(int id) {

    }

    @Override
    public void onVideoStart() {
        togglePlayback();
    }

    @Override
    public CoverCallback getCoverCallback() {
        return callback;
    }

    public void resetCover() {
        clearSelection();
        // Template items are removed from dataHandler before coverInfo's data is replaced, while
        // coverInfo still lists them.
        clearTemplateData();
        watermarkPath = null;
        coverInfo.setData(new MediaCoverInfo());

        // The pip list is cleared before populateEditData appends to it again, so no entries are
        // duplicated.
        dataHandler.getPipList().clear();
        populateEditData();
        menuFragment.resetCover();
        onVideoFrameSelected();
        if (templateFragment != null) {
            templateFragment.resetSelection();
        }
    }

    public final void clearTemplateData() {
        // Removes only the items that coverInfo records as template output; coverInfo's own lists
        // are left as they are.
        List<WordInfoExt> templateWords = coverInfo.getCoverTemplateWordExtList();
        if (templateWords != null) {
            for (int i = 0; i < templateWords.size(); i++) {
                WordInfoExt word = templateWords.get(i);
                dataHandler.removeWordExt(word);
            }
        }

        List<StickerInfo> templateStickers = coverInfo.getCoverTemplateStickerList();
        if (templateStickers != null) {
            for (int i = 0; i < templateStickers.size(); i++) {
                dataHandler.removeSticker(templateStickers.get(i));
            }
        }
    }

    @Override
    public void setPhotoPath(String photoPath) {
        // An empty path is ignored; any other path marks the cover dirty and reloads the preview.
        if (!TextUtils.isEmpty(photoPath)) {
            coverInfo.setPhotoPath(photoPath);
            dirty=true;
            rebuildVideo();
        }
    }

    /**
     * Set by buildCoverTemplate, and by initMenu when saved template captions exist. The next
     * onPlayerPrepared clears it and refreshes the cover captions.
     */
    public boolean hasCoverResult = false;

    public final void clearCoverCache(){
        hasCoverResult=false;
        CoverHelper.refreshCoverWords(coverInfo);
    }

    public final void reapplyTemplate() {
        // Cleared before the rebuild starts, so the rebuild in onEnd does not run this method
        // again when the player becomes ready.
        hasTemplate=false;
        CoverTemplateInfo templateInfo = coverInfo.getCoverTemplateInfo();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            CoverTemplateResult result;
            @Override
            public void onBackground() {
                CoverTemplateHelper.loadConfigs(templateInfo);
                if (coverInfo.getWordInfoExtList()!=null) {
                    // Strips captions that an earlier template produced, so they are not
                    // duplicated when the template is rebuilt.
                    for (int i = 0; i < coverInfo.getWordInfoExtList().size(); i++) {
                        WordInfoExt prev = coverInfo.getWordInfoExtList().get(i);
                        if (prev.isCoverTemplate()) {
                            coverInfo.getWordInfoExtList().remove(prev);
                            // Steps back after removing an item so the next item, shifted into
                            // this index, is still checked. For example, in [T, B] with T a
                            // template caption, T is removed, i goes to -1 and then 0, and B is
                            // checked.
                            i--;
                        }
                    }
                }
                coverInfo.clearCoverTemplateWordExtList();
                result = buildCoverTemplate(templateInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The new template items join coverInfo's lists before populateEditData copies
                // those lists into dataHandler and the video is rebuilt.
                coverInfo.getWordInfoExtList().addAll(result.getItems());
                coverInfo.getStickerList().addAll(result.getExtras());
                coverInfo.setCoverTemplateInfo(templateInfo, result.getItems(), result.getExtras());
                populateEditData();
                rebuildVideo();

            }
        });
    }

    public void setCoverCallback(CoverCallback callback) {
        this.callback = callback;
    }

    @Override
    public MediaCoverInfo getMediaCoverInfo() {
        return coverInfo;
    }

    public final void openAnimPaint(AnimInfo animInfo, ChangePaintListener listener) {

            // A new paint panel is made on each call and shown in the menu container on top of the
            // calling panel. Picked paints are forwarded to the listener.
            animPaintFragment = AnimPaintFragment.newInstance();
            animPaintFragment.setCallback(
                    new AnimPaintFragment.Callback() {
                        @Override
                        public void onPaintPicked(AnimPaint animPaint) {
                            if (listener != null) {
                                listener.onPaintChanged(animPaint);
                            }
                        }

                        @Override
                        public AnimInfo getParent() {
                            return animInfo;
                        }

                        @Override
                        public void onSure() {
                            // Closing removes the paint panel. If the listener is itself a
                            // fragment, it is shown again and becomes the current panel.
                            if (animPaintFragment != null) {
                                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                                if (listener instanceof Fragment) {
                                    ft.remove(animPaintFragment).show((Fragment) listener).commitAllowingStateLoss();
                                    currentFragment = (BaseFragment) listener;
                                } else {
                                    ft.remove(animPaintFragment).commitAllowingStateLoss();
                                }

                                animPaintFragment = null;
                            }
                        }
                    }
            );

            showMenuFragment(animPaintFragment);

    }

    @Override
    public void onFilterRenamed(int id, String name) {

    }

    @Override
    public void refreshPreview() {
        if (videoView != null) {
            // Redraws the current frame only when the player still exists.
            videoView.refresh();
        }
    }

    @Override
    public void setPreviewEnabled(boolean b) {

    }

    @Override
    public void setColorPicking(boolean picking) {

    }

    @Override
    public void refreshSound() {

    }

    @Override
    public void refreshSound(boolean seek) {

    }

    @Override
    public void refreshTimeline(boolean isInit) {

    }

    @Override
    public void refreshScene() {

    }

    @Override
    public void applyAdjust(boolean cancel) {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void saveEffect() {

    }

    /**
     * The cover is edited over the whole video.
     */
    @Override
    public int[] getTimeRange() {
        return new int[]{0, duration};
    }

    @Override
    public void onEffectApplied(int filterId, String name) {

    }
}
