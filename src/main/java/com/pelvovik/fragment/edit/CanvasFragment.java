/*
 * Drives a canvas panel for the video editor that sets the current scene's background to a solid
 * color, a picture from a style list, or a blurred copy of the scene's own first media. Each user
 * action resolves the current Scene and its ExtSceneParam tag, changes the background, records the
 * choice in the tag (blur level, picture path, color) and pushes the scene to the editor through
 * the host's VideoHandlerListener. Later, restoreBackgroundSelection reads those tag values back
 * to restore the selection in the controls. Heavy work runs on a thread pool: snapshots for the
 * eyedropper and the blur preset thumbnails. The snapshot result returns through the handler, and
 * the thumbnails load in each task's onEnd. The views must exist first, because initViews and
 * setupControls run in onCreateView before the scene-editing paths dereference them.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.listener.OnCollageListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement VideoHandlerListener, and onAttach casts it. The tab index in
 * currentTab picks which of the three sub-layouts is shown. It also picks what applyEditToScenes
 * copies to every scene.
 */
public class CanvasFragment extends BaseFragment {

    public int currentTab = 0;//0.color,1.style,2.blur
    public LinearLayout colorLayout;
    public LinearLayout blurLayout;
    public RelativeLayout styleLayout;
    public HorizontalScrollView colorScrollView;
    public ColorDragView colorDragView;
    public ExtSeekBar2 blurSeekBar;
    public RecyclerView styleRecyclerView;
    public ImageAdapter imageAdapter;
    /**
     * Order is fixed by loadImageList: index 0 is the "none" entry, index 1 is the "pick local
     * file" entry, then collected local paths, then fetched items. Click and delete handlers rely
     * on these first two slots.
     */
    public ArrayList imageList = new ArrayList();
    public TextView titleView;
    public SortModel sortModel;
    public String dataUrl;
    public VideoHandlerListener videoHandler;
    public TextView applyAllButton;
    public ImageView strawButton;
    public LinearLayout colorSelectLayout;
    public StrawColorView strawColorView;
    public RelativeLayout canvasLayout;
    public TextColorpickerView textColorPicker;
    public ImageView swatchesButton;
    /**
     * Chooses the tablet layout and a five-column grid for the style list. It also routes the
     * "add" entry to the collage listener instead of the media picker.
     */
    public boolean isPad;

    /**
     * Holds the straw swatch color while its row is visible, otherwise -2. The value is passed to
     * the color panel as its starting color.
     */
    public int savedColor = -2;
    /**
     * Last blur strength chosen or restored from the scene's params. It can be -1 when the params
     * hold no blur; ensureBlurredMedia clamps that to 0 when building the blurred copy.
     */
    public float blurLevel = 0f;
    /**
     * Raised whenever the background is cleared or replaced so the next blur preset pushes the
     * scene again.
     */
    public boolean needsSceneUpdate = true;
    /**
     * Separate MediaObject built from sourceMedia's path that carries the blur filter. It is
     * reused across presets and seek-bar moves until refreshView or the "blur none" button drops
     * it.
     */
    public MediaObject blurredMedia;
    /**
     * First media of the current scene. It is the source for the blurred copy and the blur
     * thumbnails.
     */
    public MediaObject sourceMedia;
    public Scene scene;
    public ExtSceneParam sceneParam;
    public OnCollageListener collageListener;
    /**
     * Makes the undo point for canvas edits get recorded only once per showing of the panel.
     * onHiddenChanged clears it each time the panel is shown again.
     */
    public boolean promptShown = false;

    public ShapeableImageView blursheet;
    public ShapeableImageView blur1View;
    public ShapeableImageView blur2View;
    public ShapeableImageView blur3View;
    public ShapeableImageView blur4View;
    public CustomLoadingView loadingView;

    public SubtitleColorFragment subtitleColorFragment;
    /**
     * msgShowPreview carries an eyedropper snapshot Bitmap to the main thread. msgResetLoadingView
     * hides the loading view after a list load.
     */
    public final int msgShowPreview = 24;
    private final int msgResetLoadingView = 23;
    /**
     * Runs on the main thread of whichever thread created the fragment. Returning false lets the
     * message fall through to the handler's own handling after these cases.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgResetLoadingView:
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                case msgShowPreview:
                    if (videoHandler != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        textColorPicker.setVisibility(View.VISIBLE);
                        // The full 0..1 RectF lets the picker sample anywhere on the snapshot,
                        // which is scaled to the preview container's size. The color under the
                        // picker's starting point is applied at once.
                        textColorPicker.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1f, 1f), videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight());
                        applyCanvasColor(textColorPicker.getColor());
                    }

                    break;
            }
            return false;
        }
    });

    /**
     * @param dataUrl 画布素材
     */
    public static CanvasFragment newInstance(String dataUrl) {
        CanvasFragment fragment = new CanvasFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Renders the current frame off-thread for the eyedropper. Scenes are copied into a throwaway
     * VirtualVideo so the live editor timeline is not touched. The preview aspect comes from the
     * editor's preview size, for example 1080 by 1920 gives 0.5625.
     */
    private void showPreviewSnapshot() {
        ThreadPoolUtils.executeEx(() -> {
            VirtualVideo virtualVideo = new VirtualVideo();
            List<Scene> scenes = videoHandler.getSceneList();
            float width = videoHandler.getEditor().getPreviewWidth();
            float height = videoHandler.getEditor().getPreviewHeight();
            float aspect = width * 1.0f / height;
            virtualVideo.setPreviewAspectRatio(aspect);
            for (Scene s : scenes) {
                virtualVideo.addScene(s.copy());
            }
            DataManager.loadPreview(virtualVideo, videoHandler.getParamHandler().copyHandler(getContext()), 0, false);
            // The bitmap matches the container size, so the picker overlay can map touch points
            // onto it one to one.
            Bitmap temp = Bitmap.createBitmap(videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), Bitmap.Config.ARGB_8888);
            // Converts the playback position to seconds, and clamps any negative value to 0.
            float time = Math.max(0, Utils.intMillisToSeconds(videoHandler.getCurrentPosition()));
            if (virtualVideo.getSnapshot(getContext(), time, temp, true)) {
                // Posted with a 200 ms delay, and only when the snapshot succeeded. A failed
                // snapshot never shows the picker. The VirtualVideo is released either way.
                Message d = handler.obtainMessage(msgShowPreview, temp);
                handler.sendMessageDelayed(d, 200);
            }
            virtualVideo.release();
        });

    }


    /**
     * Finds views and wires the eyedropper, swatches, "blur none", apply-all and loading controls.
     * setupControls must run after it because it uses these fields.
     */
    private void initViews() {
        canvasLayout = (RelativeLayout) findView(R.id.rl_canvas);
        titleView = (TextView) findView(R.id.tvTitle);
        colorLayout = (LinearLayout) findView(R.id.ll_color);
        styleLayout = (RelativeLayout) findView(R.id.rl_style);

        blurLayout = (LinearLayout) findView(R.id.ll_blur);

        colorScrollView = (HorizontalScrollView) findView(R.id.hsv_color);
        colorDragView = (ColorDragView) findView(R.id.color);
        strawButton = (ImageView) findView(R.id.color_straw);
        swatchesButton = (ImageView) findView(R.id.color_swatches);
        colorSelectLayout = (LinearLayout) findView(R.id.ll_color_select);
        strawColorView = (StrawColorView) findView(R.id.staraw_color);
        // Enters eyedropper mode. The snapshot comes back through msgShowPreview, and the picker's
        // onUp callback leaves the mode.
        strawButton.setOnClickListener(v -> {
            showPreviewSnapshot();
            strawButton.setSelected(true);
            colorDragView.setShowSelect(false);
            videoHandler.setColorPicking(true);
            colorSelectLayout.setVisibility(View.VISIBLE);

        });
        swatchesButton.setOnClickListener(v -> {
            // The panel grows to 360dp to fit the color panel. Its confirm callback shrinks it
            // back to 170dp.
            ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
            params.height = CoreUtils.dip2px(getContext(), 360);
            canvasLayout.setLayoutParams(params);
            if (colorSelectLayout.getVisibility() == View.VISIBLE){
                savedColor = strawColorView.getColor();
            }else {
                savedColor = -2;
            }
            showSubtitleColorPanel(savedColor);
        });
        strawColorView.setOnClickListener(v -> {
            colorDragView.setShowSelect(false);
            strawColorView.setShowSelect(true);
            applyCanvasColor(strawColorView.getColor());
        });
        styleRecyclerView = (RecyclerView) findView(R.id.rv_style);
        blurSeekBar = (ExtSeekBar2) findView(R.id.sb_blur);
        (findView(R.id.btn_blur_none)).setOnClickListener(v -> {
            blurredMedia = null;
            sceneParam.setBgBlur(-1f);
            scene.setBackground(null);
            needsSceneUpdate = true;
            videoHandler.getEditorVideo().updateScene(scene);
            blurSeekBar.setProgress(0);
        });
        colorDragView.setShowSelect(true);

        applyAllButton = (TextView) findView(R.id.btnApplyAll);
        applyAllButton.setVisibility(View.VISIBLE);
        applyAllButton.setOnClickListener(v -> {
            // Only toggles the selection. onBackPressed reads it to decide whether the edit is
            // copied to every scene.
            applyAllButton.setSelected(!applyAllButton.isSelected());
        });

        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getBackgroundData("0");
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Wires the color strip, style list and blur seek bar, then shows the current tab. The last
     * step is posted so it runs after layout, once the scene state is reloaded.
     */
    private void setupControls() {
        colorDragView.setColorChangedListener((color, position) -> {
            strawColorView.setShowSelect(false);
            colorDragView.setShowSelect(true);
            applyCanvasColor(color);
        });
        if (isPad) {
            styleRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else {
            styleRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }

        // Reselect is allowed so tapping the already-selected item still reaches the click
        // listener and re-applies it.
        imageAdapter = new ImageAdapter(getContext(), Glide.with(this));
        imageAdapter.setAllowReselect(true);
        // Removes the entry from the list and from the collected set. If it was the selected one,
        // selection falls back to "none" and the background is cleared. Otherwise the selected
        // index shifts. With selected 5, deleting position 3 gives 4, and deleting position 7
        // keeps 5.
        imageAdapter.setOnImAgeDeleteListener(position -> {
            ImageBean item = (ImageBean) imageList.remove(position);
            CollectUtils.removeCollect(item);

            int selected = imageAdapter.getSelectedPosition();
            if (position == selected) {
                imageAdapter.setImages(imageList, 0);
                scene.setBackground(null);
                sceneParam.setBgBlur(-1f);
                sceneParam.setBgPath(null);
                sceneParam.setColor(-2);
                videoHandler.getEditorVideo().updateScene(scene);
            } else {
                imageAdapter.setImages(imageList, position < selected ? selected - 1 : selected);
            }
        });
        imageAdapter.setOnItemClickListener(new OnItemClickListener<ImageBean>() {
            public boolean isPlay;

            @Override
            public void onItemClick(int position, ImageBean item) {
                // Play state is read before pausing so playback can resume after the background
                // change.
                isPlay = videoHandler.getEditor().isPlaying();
                if (scene == null) {
                    refreshView();
                } else {
                    videoHandler.onVideoPause();
                }

                // Position 0 is the "none" entry and clears every background field. Position 1
                // opens the picker, and the result arrives in onMediaPicked. Any higher position
                // is a picture from the list.
                if (position == 0) {
                    scene.setBackground(null);
                    sceneParam.setBgBlur(-1f);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(-2);
                    needsSceneUpdate = true;
                    videoHandler.getEditorVideo().updateScene(scene);
                    if (isPlay) {
                        videoHandler.onVideoStart();
                    }
                } else if (position == 1) {
                    if (isPad && collageListener != null) {
                        collageListener.onCollageAdd();
                        return;
                    }
                    mediaPickerLauncher.launch(new SelectMediaContract.IParam(2, 1));
                } else {
                    // The undo point is recorded before the first change of this showing, so one
                    // undo reverts the whole canvas session.
                    if (visible) {
                        if (!promptShown) {
                            promptShown = true;
                            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
                        }

                        String path = item.getLocalPath();
                        // A picture not yet on disk starts a download and leaves the scene
                        // unchanged. The click must be repeated once the file exists.
                        if (!FileUtils.isExist(path)) {
                            imageAdapter.downloadImage(position);
                            return;
                        }
                        try {
                            MediaObject media = new MediaObject(getContext(), path);
                            // Expanding fit keeps the picture's aspect ratio while filling the
                            // frame. Blur and color are reset so restoreBackgroundSelection later
                            // treats this as a picture background.
                            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            scene.setBackground(media);
                            sceneParam.setBgBlur(-1f);
                            sceneParam.setColor(-2);
                            sceneParam.setBgPath(media.getMediaPath());
                            needsSceneUpdate = true;
                            videoHandler.getEditorVideo().updateScene(scene);
                            showAspectPromptIfNeeded();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        if (isPlay) {
                            videoHandler.onVideoStart();
                        }
                    }
                    styleRecyclerView.smoothScrollToPosition(position);
                }
            }
        });
        styleRecyclerView.setAdapter(imageAdapter);
        loadImageList();

        if (scene != null) {
            blurSeekBar.post(() -> {
                // Posted so the seek bar's max is known. A stored blur of -1 gives a negative
                // progress, which a standard SeekBar clamps to 0.
                int progress = (int) (sceneParam.getBgBlur() * blurSeekBar.getMax());
                blurSeekBar.setProgress(progress);
                updateBlurSelection();
            });
            // setSelectColor's return value is used as the horizontal scroll offset that brings
            // the selected swatch into view.
            int m = colorDragView.setSelectColor(sceneParam.getColor());
            colorScrollView.smoothScrollTo(m, 0);
        }

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public boolean canUpdate = true;
            public long lastUpdateTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (scene == null) {
                    refreshView();
                }
                if (fromUser) {
                    float f = progress / 100f;
                    try {
                        if (blurredMedia == null) {
                            canUpdate = false;
                            blurredMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                            scene.setBackground(blurredMedia);
                            Utils.copyMediaPropertiesWithRefresh(sourceMedia, blurredMedia, f, videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
                            videoHandler.getEditorVideo().updateScene(scene);
                            lastUpdateTime = System.currentTimeMillis();
                            canUpdate = true;
                            return;
                        }

                        // lastUpdateTime is stamped only when the blurred copy is built. This gate
                        // therefore holds off filter changes for 500 ms after the build, and later
                        // moves pass straight through.
                        if (canUpdate && (System.currentTimeMillis() - lastUpdateTime) > 500) {
                            // Filter 65548 receives the blur strength f. The scene is pushed again
                            // only when the blurred copy is not already the installed background.
                            blurredMedia.changeFilter(65548, f);
                            if (scene.getBackground() != blurredMedia) {
                                scene.setBackground(blurredMedia);
                                sceneParam.setBgPath(null);
                                sceneParam.setColor(-2);
                                videoHandler.getEditorVideo().updateScene(scene);
                            }
                            sceneParam.setBgBlur(f);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoHandler.onVideoPause();
                if (!promptShown) {
                    promptShown = true;
                    videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
                }
                showAspectPromptIfNeeded();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (scene == null) {
                    refreshView();
                }
                // Uses the real max here, for example 50 of 100 gives 0.5. This final value is
                // applied without the 500 ms gate, so the stored blur always matches where the
                // thumb stopped.
                float f = seekBar.getProgress() * 1.0f / seekBar.getMax();
                try {
                    if (blurredMedia == null) {
                        canUpdate = false;
                        blurredMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        scene.setBackground(blurredMedia);
                        sceneParam.setBgBlur(f);
                        Utils.copyMediaPropertiesWithRefresh(sourceMedia, blurredMedia, f, videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
                        videoHandler.getEditorVideo().updateScene(scene);
                        lastUpdateTime = System.currentTimeMillis();
                        canUpdate = true;
                        return;
                    }

                    // The copy is already installed, so changing its filter is enough. The stored
                    // params switch to blur, with no picture path and color -2.
                    blurredMedia.changeFilter(65548, f);
                    sceneParam.setBgBlur(f);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(-2);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        updateTabVisibility();
        setupBlurButtons();
        // Runs after layout. refreshView reloads the scene and restores selections. The blur tab
        // also rebuilds its preview and thumbnails.
        blurSeekBar.post(() -> {
            refreshView();
            if (currentTab == 2 && videoHandler != null) {
                applyBlurPreview();
            }
        });
    }

    /**
     * Starts fetching the style list from dataUrl. When dataUrl is empty, an error is shown
     * instead and no SortModel is created.
     */
    private void loadImageList() {
        if (TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModel(getContext(), null, dataUrl, null, new SortModel.DataCallBack() {
                @Override
                public void onDataLoaded(List data, String dir) {
                    // Rebuilds the list in place so the adapter and the delete handler keep
                    // working on the same list object.
                    if (imageList == null) {
                        imageList = new ArrayList();
                    } else {
                        imageList.clear();
                    }

                    // The two fixed entries point at drawable resources rather than files. They
                    // always take indices 0 and 1.
                    ImageBean none = new ImageBean("res://drawable-xxhdpi/" + R.drawable.ic_canvas_none_gray, R.drawable.ic_canvas_none_gray);
                    imageList.add(none);

                    ImageBean localAdd = new ImageBean("res://drawable-xxhdpi/" + R.drawable.ic_canvas_local, R.drawable.ic_canvas_local);
                    imageList.add(localAdd);

                    ArrayList<String> collect = CollectUtils.getCollectList();
                    for (String p : collect) {
                        ImageBean item = new ImageBean(p, p);
                        item.setLocalPath(p);
                        imageList.add(item);
                    }
                    imageList.addAll(data);
                    imageAdapter.setImages(imageList, 0);

                    // A size of 2 or less means neither collected nor fetched pictures exist, so
                    // the empty-data error is shown instead of a list.
                    if (imageList.size() <= 2) {
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    restoreBackgroundSelection();
                    // After onDetach the handler is null, so the loading view is hidden at once.
                    // Otherwise hiding waits 500 ms, and any earlier pending hide is dropped
                    // first.
                    if (handler == null) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        handler.removeMessages(msgResetLoadingView);
                        handler.sendEmptyMessageDelayed(msgResetLoadingView, 500);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            sortModel.getBackgroundData("0");
        }

        // Only the style tab shows the loading view. Other tabs hide it right after the request
        // starts.
        if (currentTab != 1) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the current scene and sets every control from its ExtSceneParam: seek bar and preset
     * highlight, color swatch, and style list selection. An empty bgPath selects "none".
     */
    private void restoreBackgroundSelection() {
        loadCurrentScene();
        if (scene != null && sceneParam != null) {
            blurSeekBar.post(() -> {
                int progress = (int) (sceneParam.getBgBlur() * blurSeekBar.getMax());
                blurSeekBar.setProgress(progress);
                updateBlurSelection();
            });
            int m = colorDragView.setSelectColor(sceneParam.getColor());
            colorScrollView.smoothScrollTo(m, 0);
            if (!imageList.isEmpty()) {
                String bgPath = sceneParam.getBgPath();
                int selectPosition;
                if (TextUtils.isEmpty(bgPath)) {
                    if (imageList.size() > 2) {
                        String path = ((ImageBean) imageList.get(2)).getFileUrl();
                        // A first non-fixed entry whose file URL starts with "/" is a local
                        // collected path. In that case the adapter's list is set again with
                        // selection 0 before selecting 0.
                        if (path.startsWith("/")) {
                            imageAdapter.setImages(imageList, 0);
                        }
                    }
                    imageAdapter.setSelectedPosition(0);
                    selectPosition = 0;

                } else {
                    // selectByPath finds the entry matching the stored picture path. When the list
                    // holds only the two fixed entries, the path is appended as a local item and
                    // selected, so a picture in use stays visible in the list.
                    selectPosition = imageAdapter.selectByPath(bgPath);
                    if (imageList.size() > 2) {
                        if (selectPosition == 0) {
                            imageAdapter.selectByPath(bgPath);
                        }
                    } else {
                        ImageBean item = new ImageBean(bgPath, bgPath);
                        item.setLocalPath(bgPath);
                        imageList.add(item);
                        selectPosition = imageList.size() - 1;
                    }
                    imageAdapter.setImages(imageList, selectPosition);
                }
                styleRecyclerView.smoothScrollToPosition(selectPosition);
            }
        }
    }

    /**
     * Highlights the preset whose level equals the stored blur exactly. For example, 0.25 outlines
     * the second preset, while a seek-bar value such as 0.3, or -1 with a background set, outlines
     * none.
     */
    public final void updateBlurSelection() {
        blurLevel = sceneParam.getBgBlur();
        ColorStateList p = AppCompatResources.getColorStateList(getContext(), R.color.main_orange);
        // No blur or no background highlights "none". It also raises the flag so the next preset
        // tap pushes the scene.
        if (blurLevel == 0 || scene.getBackground() == null) {
            clearBlurSelection();
            needsSceneUpdate = true;
            blursheet.setStrokeColor(p);
        } else {
            clearBlurSelection();

            if (blurLevel == 0.08f) {
                blur1View.setStrokeColor(p);
            } else if (blurLevel == 0.25f) {
                blur2View.setStrokeColor(p);
            } else if (blurLevel == 0.45f) {
                blur3View.setStrokeColor(p);
            } else if (blurLevel == 0.65f) {
                blur4View.setStrokeColor(p);
            }
        }
    }

    /**
     * Shows exactly one of the three sub-layouts and its title. Any other tab value hides all
     * three and leaves the title unchanged.
     */
    private void updateTabVisibility() {
        if (currentTab == 0) {
            colorLayout.setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_color));
        } else if (currentTab == 1) {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.VISIBLE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_style));
        } else if (currentTab == 2) {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.VISIBLE);
            titleView.setText(getText(R.string.edit_menu_canvas_blurry));
        } else {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all five preset outlines to transparent before one is highlighted again.
     */
    public final void clearBlurSelection() {
        ColorStateList p = AppCompatResources.getColorStateList(getContext(), R.color.transparent);
        blursheet.setStrokeColor(p);
        blur1View.setStrokeColor(p);
        blur2View.setStrokeColor(p);
        blur3View.setStrokeColor(p);
        blur4View.setStrokeColor(p);
    }

    /**
     * @param path 图片路径
     */
    public void onMediaPicked(String path) {
        if (!promptShown) {
            promptShown = true;
            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
        }

        ImageBean item = new ImageBean(path, path);
        item.setLocalPath(path);
        boolean exist = CollectUtils.isCollected(item);
        if (!exist) {
            imageList.add(2, item);
            imageAdapter.setImages(imageList, 2);
            CollectUtils.addCollect(item);
        } else {
            imageAdapter.selectByPath(path);
        }
        if (scene == null) {
            refreshView();
        }
        try {
            MediaObject addMediaObject = new MediaObject(getContext(), path);
            addMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            // Audio is muted so a picked video used as background does not add sound.
            addMediaObject.setAudioMute(true);
            scene.setBackground(addMediaObject);
            sceneParam.setBgBlur(-1f);
            sceneParam.setBgPath(path);
            needsSceneUpdate = true;
            sceneParam.setColor(-2);

            videoHandler.getEditorVideo().updateScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // If the file cannot be opened, the controls are set back from the scene's stored
            // params, which were left unchanged.
            restoreBackgroundSelection();
        }
        showAspectPromptIfNeeded();
    }

    /**
     * @param tab 选项卡
     */
    public void setTab(int tab) {
        currentTab = tab;
        if (titleView != null && isAdded()) {
            updateTabVisibility();
        }
        if (currentTab == 2 && videoHandler != null) {
            blurSeekBar.post(() -> {
                applyBlurPreview();
                updateBlurSelection();
            });
        }
    }

    /**
     * Makes sure a blurred copy exists at the current blurLevel, then rebuilds the four preset
     * thumbnails. When the copy already exists, its filter is updated, and the params are stored
     * only if it is the installed background.
     */
    public final void applyBlurPreview() {
        if (scene == null) {
            refreshView();
        }
        try {
            if (blurredMedia == null) {
                ensureBlurredMedia();
                // A new copy at level 0 does not push the scene.
                if (blurLevel != 0) {
                    videoHandler.getEditorVideo().updateScene(scene);
                }
            } else {
                blurredMedia.changeFilter(65548, blurLevel);
                if (scene.getBackground() == blurredMedia) {
                    sceneParam.setBgBlur(blurLevel);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(-2);
                }
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        buildBlurCover1();
        buildBlurCover2();
        buildBlurCover3();
        buildBlurCover4();
    }

    /**
     * Builds the blurred copy from sourceMedia's path and copies its layout properties at the
     * container size. A blurLevel of -1 is clamped to 0, so the copy starts unblurred.
     */
    private void ensureBlurredMedia() throws InvalidArgumentException {
        if (blurredMedia == null) {
            blurredMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
            Utils.copyMediaPropertiesWithRefresh(sourceMedia, blurredMedia, Math.max(0f, blurLevel), videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
        }
    }

    /**
     * Finds the five preset views and sets their click handlers. The four blur presets differ only
     * in the level they apply: 0.08, 0.25, 0.45 or 0.65.
     */
    public final void setupBlurButtons() {
        blursheet = (ShapeableImageView) findView(R.id.blurNone);
        blur1View = (ShapeableImageView) findView(R.id.blur1);
        blur2View = (ShapeableImageView) findView(R.id.blur2);
        blur3View = (ShapeableImageView) findView(R.id.blur3);
        blur4View = (ShapeableImageView) findView(R.id.blur4);

        // Removes the background and resets blurLevel to 0. The blurred copy is kept for reuse,
        // but the raised flag makes the next preset push the scene again.
        blursheet.setOnClickListener(v -> {
            clearBlurSelection();
            ColorStateList stateList = AppCompatResources.getColorStateList(getContext(), R.color.main_orange);
            blursheet.setStrokeColor(stateList);
            scene.setBackground(null);
            sceneParam.setBgBlur(-1f);
            sceneParam.setBgPath(null);
            sceneParam.setColor(-2);
            blurLevel = 0f;
            videoHandler.getEditorVideo().updateScene(scene);
            needsSceneUpdate = true;
        });

        // Order matters. Outlines are cleared before the tapped one is highlighted. The copy must
        // exist before its filter is changed, and the params are written last so
        // restoreBackgroundSelection sees a blur background. An InvalidArgumentException is
        // rethrown unchecked.
        blur1View.setOnClickListener(v -> {
            clearBlurSelection();
            videoHandler.onVideoPause();
            if (!promptShown) {
                promptShown = true;
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
            }
            showAspectPromptIfNeeded();
            ColorStateList p = AppCompatResources.getColorStateList(getContext(), R.color.main_orange);
            blur1View.setStrokeColor(p);
            blurLevel = 0.08f;
            try {
                ensureBlurredMedia();
                blurredMedia.changeFilter(65548, blurLevel);

                scene.setBackground(blurredMedia);
                // needsSceneUpdate is raised whenever the background is cleared or replaced. Only the first
                // preset tap after that pushes the scene to the editor. Later presets just change
                // the filter on the same blurredMedia that is already installed.
                if (needsSceneUpdate) {
                    videoHandler.getEditorVideo().updateScene(scene);
                    needsSceneUpdate = false;
                }
                sceneParam.setBgBlur(blurLevel);
                sceneParam.setBgPath(null);
                sceneParam.setColor(-2);
            } catch (InvalidArgumentException e) {
                throw new RuntimeException(e);
            }
        });

        // Same sequence as the first preset, with level 0.25.
        blur2View.setOnClickListener(v -> {
            clearBlurSelection();
            videoHandler.onVideoPause();
            if (!promptShown) {
                promptShown = true;
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
            }
            showAspectPromptIfNeeded();
            ColorStateList p = AppCompatResources.getColorStateList(getContext(), R.color.main_orange);
            blur2View.setStrokeColor(p);
            blurLevel = 0.25f;
            try {
                ensureBlurredMedia();
                blurredMedia.changeFilter(65548, blurLevel);
                scene.setBackground(blurredMedia);
                if (needsSceneUpdate) {
                    videoHandler.getEditorVideo().updateScene(scene);
                    needsSceneUpdate = false;
                }
                sceneParam.setBgBlur(blurLevel);
                sceneParam.setBgPath(null);
                sceneParam.setColor(-2);
            } catch (InvalidArgumentException e) {
                throw new RuntimeException(e);
            }
        });

        // Same sequence as the first preset, with level 0.45.
        blur3View.setOnClickListener(v -> {
            clearBlurSelection();
            videoHandler.onVideoPause();
            if (!promptShown) {
                promptShown = true;
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
            }
            showAspectPromptIfNeeded();
            ColorStateList p = AppCompatResources.getColorStateList(getContext(), R.color.main_orange);
            blur3View.setStrokeColor(p);
            blurLevel = 0.45f;
            try {
                ensureBlurredMedia();
                blurredMedia.changeFilter(65548, blurLevel);
                scene.setBackground(blurredMedia);
                if (needsSceneUpdate) {
                    videoHandler.getEditorVideo().updateScene(scene);
                    needsSceneUpdate = false;
                }
                sceneParam.setBgBlur(blurLevel);
                sceneParam.setBgPath(null);
                sceneParam.setColor(-2);
            } catch (InvalidArgumentException e) {
                throw new RuntimeException(e);
            }
        });

        // Same sequence as the first preset, with level 0.65.
        blur4View.setOnClickListener(v -> {
            clearBlurSelection();
            videoHandler.onVideoPause();
            if (!promptShown) {
                promptShown = true;
                videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
            }
            showAspectPromptIfNeeded();
            ColorStateList p = AppCompatResources.getColorStateList(getContext(), R.color.main_orange);
            blur4View.setStrokeColor(p);
            blurLevel = 0.65f;
            try {
                ensureBlurredMedia();
                blurredMedia.changeFilter(65548, blurLevel);
                scene.setBackground(blurredMedia);
                if (needsSceneUpdate) {
                    videoHandler.getEditorVideo().updateScene(scene);

                    needsSceneUpdate = false;
                }
                sceneParam.setBgBlur(blurLevel);
                sceneParam.setBgPath(null);
                sceneParam.setColor(-2);
            } catch (InvalidArgumentException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * @param textColorpickerView 颜色选择
     */
    public void setTextColorPicker(TextColorpickerView textColorpickerView) {
        textColorPicker = textColorpickerView;
        textColorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyCanvasColor(color);
                strawColorView.setColor(color);
                colorDragView.setShowSelect(false);

            }

            @Override
            public void onUp() {
                strawButton.setSelected(false);
                textColorPicker.setVisibility(View.GONE);
                videoHandler.setColorPicking(false);

                int selectColor = textColorPicker.getColor();
                applyCanvasColor(selectColor);
                strawColorView.setShowSelect(true);
                strawColorView.setColor(selectColor);
                colorDragView.setShowSelect(false);

            }

            @Override
            public void onDown() {
            }
        });
    }

    public void setOnCollageListener(OnCollageListener collageListener) {
        this.collageListener = collageListener;
    }

    /**
     * Common path for every color source: swatch strip, straw swatch, eyedropper, color panel and
     * snapshot handler. The blur and picture fields are reset so the stored params describe a
     * color background.
     */
    public final void applyCanvasColor(int color) {
        if (!promptShown) {
            promptShown = true;
            videoHandler.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust_canvas), 1);
        }

        if (scene == null) {
            refreshView();
        }
        videoHandler.onVideoPause();
        scene.setBackground(color);
        sceneParam.setBgBlur(-1f);
        sceneParam.setBgPath(null);
        sceneParam.setColor(color);
        needsSceneUpdate = true;
        videoHandler.getEditorVideo().updateScene(scene);
        showAspectPromptIfNeeded();
    }

    /**
     * Shows the canvas hint at most once. The dialog appears only when the current scene's first
     * media has a zero-width show rect. It then clears the config flag, so later calls skip the
     * dialog.
     */
    private void showAspectPromptIfNeeded() {
        if (AppConfiguration.isShowCanvasPrompt()) {
            boolean showVideoScale = videoHandler.getCurrentScene().getAllMedia().get(0).getShowRectF().width() == 0;
            if (showVideoScale) {
                AppConfiguration.setShowCanvasPrompt(false);
                showAlertDialog(getString(R.string.prompt_canvas));
            }
        }
    }

    @Override
    public int onBackPressed() {
        if (applyAllButton.isSelected()) {
            applyEditToScenes();
        }
        videoHandler.onSure(false);
        return -1;
    }

    /**
     * Copies the current scene's canvas to every scene according to the open tab. Scenes without
     * an ExtSceneParam tag get a new one attached first.
     */
    private void applyEditToScenes() {
        videoHandler.onVideoPause();

        if (scene == null) {
            refreshView();
        }
        List<Scene> scenes = videoHandler.getSceneList();

        if (currentTab == 0) {
            int color = scene.getBackgroundColor();
            for (Scene s : scenes) {
                Object tag = s.getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = ((ExtSceneParam) tag);
                } else {
                    param = new ExtSceneParam();
                    s.setTag(param);
                }
                param.setBgBlur(-1f);
                param.setBgPath(null);
                param.setColor(color);
                s.setBackground(color);
                videoHandler.getEditorVideo().updateScene(s);
            }
        } else if (currentTab == 1) {
            // Every scene gets the same MediaObject instance. Only bgPath is written, and blur and
            // color in each scene's params stay as they were.
            MediaObject background = scene.getBackground();
            if (background != null) {
                background.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                for (Scene s : scenes) {
                    Object tag = s.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = ((ExtSceneParam) tag);
                    } else {
                        param = new ExtSceneParam();
                        s.setTag(param);
                    }
                    param.setBgPath(background.getMediaPath());
                    s.setBackground(background);
                    videoHandler.getEditorVideo().updateScene(s);
                }
            } else {
                for (Scene s : scenes) {
                    Object tag = s.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = ((ExtSceneParam) tag);
                    } else {
                        param = new ExtSceneParam();
                        s.setTag(param);
                    }
                    s.setBackground(null);
                    param.setBgBlur(-1f);
                    param.setBgPath(null);
                    param.setColor(-2);
                    videoHandler.getEditorVideo().updateScene(s);
                }
            }

        } else if (currentTab == 2) {
            // Blur strength comes from the seek bar, for example 30 of 100 gives 0.3. Each scene
            // gets its own copy of its own first media. A scene that fails is skipped and the loop
            // goes on.
            float progress = blurSeekBar.getProgress() * 1.0f / blurSeekBar.getMax();
            for (Scene s : scenes) {
                Object tag = s.getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = ((ExtSceneParam) tag);
                } else {
                    param = new ExtSceneParam();
                    s.setTag(param);
                }
                param.setBgBlur(progress);
                try {
                    MediaObject background = s.getAllMedia().get(0);
                    MediaObject addMediaObject = new MediaObject(getContext(), background.getMediaPath());
                    Utils.copyMediaProperties(background, addMediaObject, param.getBgBlur(), videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight());
                    s.setBackground(addMediaObject);
                    videoHandler.getEditorVideo().updateScene(s);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void refreshView() {
        blurredMedia = null;
        scene = null;
        if (blurSeekBar != null) {
            videoHandler.onVideoPause();
            restoreBackgroundSelection();
        }
    }

    /**
     * Sets scene, sourceMedia, sceneParam and blurLevel from the host's current scene. A missing
     * tag is created and attached so later writes persist on the scene. Without a handler or a
     * current scene, nothing changes.
     */
    public final void loadCurrentScene() {
        if (videoHandler == null) return;

        scene = videoHandler.getCurrentScene();
        if (scene == null) return;
        sourceMedia = scene.getAllMedia().get(0);
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = ((ExtSceneParam) tag);
        } else {
            sceneParam = new ExtSceneParam();
            scene.setTag(sceneParam);
        }
        blurLevel = sceneParam.getBgBlur();
        applyBlurPreview();
    }

    /**
     * Renders the thumbnail for the 0.08 preset off-thread. The cache path is keyed by the source
     * path plus "blur1", so each preset has its own file for each source.
     */
    public final void buildBlurCover1() {
        if (scene != null) {
            Scene temp = new Scene();
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                public String path = null;

                @Override
                public void onBackground() {
                    path = PathUtils.getThumbnailPath(sourceMedia.getMediaPath() + "blur1");
                    MediaObject addMediaObject;
                    try {
                        addMediaObject = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        temp.addMedia(addMediaObject);
                        Utils.copyMediaPropertiesWithRefresh(sourceMedia, addMediaObject, 0.08f, videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
                        // The cover uses the media's aspect ratio, for example 1920 by 1080 gives
                        // about 1.78.
                        float width = addMediaObject.getWidth() * 1.0f / addMediaObject.getHeight();
                        CoverUtils.createCover(getContext(), width, 0.1f, path, virtualVideo -> virtualVideo.addScene(temp));
                    } catch (InvalidArgumentException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (path != null) {
                        GlideUtils.loadImage(Glide.with(getContext()), blur1View, path);
                    }
                }
            });
        }
    }

    /**
     * Same as the first thumbnail, with level 0.25 and key suffix "blur2".
     */
    public final void buildBlurCover2() {
        if (scene != null) {
            Scene temp = new Scene();
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                public String path = null;

                @Override
                public void onBackground() {
                    path = PathUtils.getThumbnailPath(sourceMedia.getMediaPath() + "blur2");
                    MediaObject addMediaObject;
                    try {
                        addMediaObject = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        temp.addMedia(addMediaObject);
                        Utils.copyMediaPropertiesWithRefresh(sourceMedia, addMediaObject, 0.25f, videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
                        float width = addMediaObject.getWidth() * 1.0f / addMediaObject.getHeight();
                        CoverUtils.createCover(getContext(), width, 0.1f, path, virtualVideo -> virtualVideo.addScene(temp));
                    } catch (InvalidArgumentException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (path != null) {
                        GlideUtils.loadImage(Glide.with(getContext()), blur2View, path);
                    }
                }
            });
        }
    }

    /**
     * Same as the first thumbnail, with level 0.45 and key suffix "blur3".
     */
    public final void buildBlurCover3() {
        if (scene != null) {
            Scene temp = new Scene();
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                public String path = null;

                @Override
                public void onBackground() {
                    path = PathUtils.getThumbnailPath(sourceMedia.getMediaPath() + "blur3");
                    MediaObject addMediaObject;
                    try {
                        addMediaObject = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        temp.addMedia(addMediaObject);
                        Utils.copyMediaPropertiesWithRefresh(sourceMedia, addMediaObject, 0.45f, videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
                        float width = addMediaObject.getWidth() * 1.0f / addMediaObject.getHeight();
                        CoverUtils.createCover(getContext(), width, 0.1f, path, virtualVideo -> virtualVideo.addScene(temp));
                    } catch (InvalidArgumentException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (path != null) {
                        GlideUtils.loadImage(Glide.with(getContext()), blur3View, path);
                    }
                }
            });
        }
    }

    /**
     * Same as the first thumbnail, with level 0.65 and key suffix "blur4".
     */
    public final void buildBlurCover4() {
        if (scene != null) {
            Scene temp = new Scene();
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                public String path = null;

                @Override
                public void onBackground() {
                    path = PathUtils.getThumbnailPath(sourceMedia.getMediaPath() + "blur4");
                    MediaObject addMediaObject;
                    try {
                        addMediaObject = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        temp.addMedia(addMediaObject);
                        Utils.copyMediaPropertiesWithRefresh(sourceMedia, addMediaObject, 0.65f, videoHandler.getContainer().getWidth(), videoHandler.getContainer().getHeight(), false);
                        float width = addMediaObject.getWidth() * 1.0f / addMediaObject.getHeight();
                        CoverUtils.createCover(getContext(), width, 0.1f, path, virtualVideo -> virtualVideo.addScene(temp));
                    } catch (InvalidArgumentException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (path != null) {
                        GlideUtils.loadImage(Glide.with(getContext()), blur4View, path);
                    }
                }
            });
        }
    }

    /**
     * Creates the color panel once as a child fragment in ll_fragment. Later calls only pass it
     * the new starting color. Either way the style row is swapped out for the panel.
     */
    private void showSubtitleColorPanel(int currentColor) {
        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(currentColor);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_fragment, subtitleColorFragment)
                    .show(subtitleColorFragment)
                    .commitAllowingStateLoss();
            subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
                @Override
                public void onColorConfirmed(boolean isApplyAll, int color) {
                    // Confirming applies the color, shrinks the panel back from 360dp to 170dp,
                    // shows the color in the straw swatch and swaps the panels back. Its apply-all
                    // argument is not used here.
                    applyCanvasColor(color);
                    ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
                    params.height = CoreUtils.dip2px(getContext(), 170);
                    canvasLayout.setLayoutParams(params);
                    strawColorView.setColor(color);
                    strawColorView.setShowSelect(true);
                    colorDragView.setShowSelect(false);
                    colorSelectLayout.setVisibility(View.VISIBLE);
                    findView(R.id.ll_style).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    applyCanvasColor(color);

                }
            });
        } else {
            subtitleColorFragment.applyColor(currentColor);
        }
        findView(R.id.ll_style).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }
    /**
     * Registered in onCreateView, which comes before the fragment starts, as the Activity Result
     * API requires.
     */
    public ActivityResultLauncher<SelectMediaContract.IParam> mediaPickerLauncher;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if the host does not implement VideoHandlerListener.
        videoHandler = (VideoHandlerListener) context;
        if (getArguments() != null) {
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        // Only the first returned item is used, and an empty or null result does nothing.
        mediaPickerLauncher = registerForActivityResult(new SelectMediaContract(), uris -> {
            if (uris != null && !uris.isEmpty()) {
                onMediaPicked(uris.get(0));
            }
        });
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_canvas, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_canvas, container, false);
            applyTopMenuHeight();
        }
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        // initViews must come first because setupControls uses the views it finds.
        initViews();
        setupControls();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageAdapter != null) {
            // Stops pending downloads and queued handler messages, including any waiting snapshot
            // bitmap, so none arrive after destroy.
            imageAdapter.cancelAllDownloads();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (sortModel != null) {
            sortModel.recycle();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null handler makes onDataLoaded hide the loading view directly instead of posting a
        // message.
        handler = null;
        imageAdapter = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each new showing resets apply-all and allows a new undo point. The loading view stays
        // visible only on the style tab while the list is empty.
        if (!hidden) {
            applyAllButton.setSelected(false);
            promptShown=false;
            if (currentTab == 1) {
                if (imageList == null||imageList.size()<=0) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);

                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows text as the panel title; before the view exists nothing changes.
     */
    public void setText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
