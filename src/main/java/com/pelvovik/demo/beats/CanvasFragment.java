/*
 * Edits the background of the scene that the host activity currently exposes, using three panels:
 * a solid colour, an image from a downloaded style list or from the device, or a blurred copy of
 * the scene's first media. Each change is written both to the Scene and to an ExtSceneParam stored
 * as the scene's tag. refreshState reads that tag back to bring the colour picker, blur bar and
 * style list in line with the scene. The host must implement BackgroundListener, which supplies
 * the scene, the scene list, the player to refresh and the preview size. Confirming while
 * apply-all is selected copies the current mode's background to every listed scene, then returns
 * to the menu.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.demo.beats.listener.BackgroundListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/***
 * 背景
 */

public class CanvasFragment extends BaseFragment {

    public MediaObject originalMedia;//原始图片

    //模式 0 颜色 1样式 2模糊背景
    public int mode = -1;

    public LinearLayout menuLayout;
    public LinearLayout colorLayout;
    public RelativeLayout styleLayout;
    public LinearLayout blurLayout;

    public ImageView sureButton;
    public TextView applyAllButton;
    public CustomLoadingView loadingView;

    //----------color
    public HorizontalScrollView colorScrollView;
    public ColorDragView colorView;
    //----------样式
    public RecyclerView styleList;
    public ImageAdapter styleAdapter;
    public SortModel sortModel;
    /**
     * Index 0 is the "none" entry and index 1 opens the device picker. A picked device image,
     * recognised by a file URL starting with "/", may sit at index 2, and downloaded styles follow
     * it.
     */
    public ArrayList<ImageBean> styleItems = new ArrayList<>();

    //----------模糊背景
    public ExtSeekBar2 blurSeekBar;
    /**
     * Background built for blur mode. The filter is changed on it only while it is still the
     * scene's background; otherwise a new one is built.
     */
    public MediaObject blurMedia;


    /**
     * Per-scene record of the chosen background, kept as the scene's tag. The code writes bgBlur
     * -1, a null bgPath and colour -2 for whichever kind is not in use.
     */
    public ExtSceneParam sceneParam;
    public Scene scene;

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_canvas;
    }

    public BackgroundListener backgroundListener;
    /**
     * Message 23 hides the loading view, and onDataLoaded posts it 500 ms after the list arrives.
     * onDestroy drops pending messages and nulls this handler, after which onDataLoaded hides the
     * view directly.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 23) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BackgroundListener, or this cast throws
        // ClassCastException when the fragment is attached.
        backgroundListener = (BackgroundListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (styleAdapter != null)
            styleAdapter.cancelAllDownloads();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The SortModel exists only once loadBackgroundData has run, hence the null checks.
        if (sortModel != null)
            sortModel.recycle();
    }

    /**
     * Confirms the current panel; both the sure button and the loading view's cancel come here.
     * applyToScenes reads mode, so it must run before setMode(-1) resets it. The return value is
     * always -1.
     */
    @Override
    public int getDefaultLayoutId() {
        if (applyAllButton.isSelected()) {
            this.applyToScenes();
        }
        if (mode != -1) {
            setMode(-1);
        }
        return -1;
    }


    @Override
    public void initView(View contentView) {
        // Handles an image picked from the device, which takes style slot 2: it replaces an
        // earlier picked image there or is inserted ahead of the downloaded styles. Example:
        // [none, picker, r1] becomes [none, picker, /p.jpg, r1], and a second pick replaces
        // /p.jpg.
        mediaPicker = registerForActivityResult(new SelectMediaContract(), paths -> {
            if (paths != null && paths.size() > 0) {
                String path = paths.get(0);
                ImageBean temp = new ImageBean(path, path);
                temp.setLocalPath(path);
                if (styleItems.size() > 2 && styleItems.get(2).getFileUrl().startsWith("/")) {
                    styleItems.set(2, temp);
                } else
                    styleItems.add(2, temp);
                styleAdapter.setImages(styleItems, 2);
                try {
                    MediaObject result = new MediaObject(getContext(), path);
                    result.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    result.setAudioMute(true);
                    // The picked file becomes a muted background that fills the frame. bgPath
                    // records it, while blur and colour get their unused values.
                    scene.setBackground(result);
                    sceneParam.setBgBlur(-1);
                    sceneParam.setBgPath(path);
                    sceneParam.setColor(-2);
                    backgroundListener.getVirtualVideo().updateScene(scene);

                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    // If the file cannot be opened as media, the controls are re-synced with the
                    // scene's stored parameters.
                    refreshState();
                }
                checkTipOnce();
            }
        });
        // These bind the views that setMode and refreshState use, so they must run before setMode.
        this.bindListeners();
        this.initViews();
        this.setMode(-1);
    }


    private void bindListeners() {
        this.sureButton = (ImageView) findViewById(R.id.btnSure);
        // The sure button confirms through getDefaultLayoutId. The apply-all button only toggles
        // its selected state, which is read when confirming.
        this.sureButton.setOnClickListener(v -> getDefaultLayoutId());
        this.applyAllButton = (TextView) findViewById(R.id.btnApplyAll);
        this.applyAllButton.setOnClickListener(v -> this.applyAllButton.setSelected(!this.applyAllButton.isSelected()));


        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                getDefaultLayoutId();
            }

            @Override
            public boolean reloadLoading() {
                // Retrying from the loading view's error state requests the list again. Returning
                // false means no request could be made because the model does not exist yet.
                if (sortModel != null) {
                    sortModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });
    }


    private void initViews() {
        this.menuLayout = (LinearLayout) this.findViewById(R.id.llMenu);
        this.colorLayout = (LinearLayout) this.findViewById(R.id.ll_color);
        this.styleLayout = (RelativeLayout) this.findViewById(R.id.rl_style);
        this.blurLayout = (LinearLayout) this.findViewById(R.id.ll_blur);
        this.findViewById(R.id.btnCanvasColor).setOnClickListener(v -> setMode(0));
        this.findViewById(R.id.btnCanvasStyle).setOnClickListener(v -> setMode(1));
        this.findViewById(R.id.btnCanvasBlurry).setOnClickListener(v -> setMode(2));


        // 颜色
        this.colorScrollView = (HorizontalScrollView) this.findViewById(R.id.hsv_color);
        this.colorView = (ColorDragView) this.findViewById(R.id.color);
        // Picking a colour pauses playback and replaces the background with that colour. It also
        // clears the blur and image fields, so refreshState later shows the colour state.
        this.colorView.setColorChangedListener((color, position) -> {
            backgroundListener.onVideoPause();
            scene.setBackground(color);
            sceneParam.setBgBlur(-1);
            sceneParam.setBgPath(null);
            sceneParam.setColor(color);
            backgroundListener.getVirtualVideo().updateScene(scene);
            checkTipOnce();
        });

        // 样式
        this.styleList = (RecyclerView) this.findViewById(R.id.rv_style);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.styleList.setLayoutManager(linearLayoutManager);
        this.styleAdapter = new ImageAdapter(getContext(), Glide.with(this));
        styleAdapter.setAllowReselect(true);
        // Position 0 removes the background. Position 1 launches the device picker, whose result
        // arrives in the callback registered in initView. Any other position uses the item's local
        // file.
        this.styleAdapter.setOnItemClickListener((position, fileInfo) -> {

            backgroundListener.onVideoPause();
            if (position == 0) {
                scene.setBackground(null);
                sceneParam.setBgBlur(-1);
                sceneParam.setBgPath(null);
                sceneParam.setColor(-2);
                backgroundListener.getVirtualVideo().updateScene(scene);
                return;
            } else if (position == 1) {
                mediaPicker.launch(new SelectMediaContract.IParam(2, 1));
                return;
            }
            String filepath = ((ImageBean) fileInfo).getLocalPath();
            // A style not yet on disk is downloaded instead, and this tap leaves the background
            // unchanged.
            if (!FileUtils.isExist(filepath)) {
                this.styleAdapter.downloadImage(position);
                return;
            }
            try {
                MediaObject result = new MediaObject(getContext(), filepath);
                result.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                scene.setBackground(result);
                sceneParam.setBgBlur(-1);
                sceneParam.setColor(-2);
                // bgPath is taken from the MediaObject; refreshState later looks it up with
                // selectByPath to reselect this item.
                sceneParam.setBgPath(result.getMediaPath());
                backgroundListener.getVirtualVideo().updateScene(scene);
                checkTipOnce();

            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        });

        this.styleList.setAdapter(this.styleAdapter);
        loadBackgroundData();

        //----模糊背景
        this.blurSeekBar = (ExtSeekBar2) this.findViewById(R.id.sb_blur);
        // "No blur" drops the blur object and resets the bar to 0; bgPath and colour stay as they
        // were.
        this.findViewById(R.id.btn_blur_none).setOnClickListener(v ->
        {
            blurMedia = null;
            sceneParam.setBgBlur(-1);
            scene.setBackground(null);
            backgroundListener.getVirtualVideo().updateScene(scene);
            blurSeekBar.setProgress(0);
        });
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Time of the last rebuild of blurMedia, used to ignore filter changes for 500 ms
            // afterwards. canUpdate is false while a rebuild is in progress.
            public long lastUpdateTime = 0L;
            public boolean canUpdate = true;

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is divided by 100 here, so progress 35 gives 0.35.
                    float value = 1.0f * progress / 100;
                    try {
                        // A new blur background is built from the scene's first media when none
                        // exists, or when a colour or image has since replaced it as the scene's
                        // background.
                        if (blurMedia == null || scene.getBackground() != blurMedia) {
                            canUpdate = false;
                            blurMedia = new MediaObject(CanvasFragment.this.getContext(), originalMedia.getMediaPath());
                            scene.setBackground(blurMedia);
                            Utils.copyMediaPropertiesWithRefresh(originalMedia, blurMedia, value, backgroundListener.getContainer().getWidth(),
                                    backgroundListener.getContainer().getHeight(), false);
                            backgroundListener.getVirtualVideo().updateScene(scene);
                            lastUpdateTime = System.currentTimeMillis();
                            canUpdate = true;
                        } else if (canUpdate && System.currentTimeMillis() - lastUpdateTime > 500) {
                            blurMedia.changeFilter(65548, value);
                            sceneParam.setBgBlur(value);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                backgroundListener.onVideoPause();
                checkTipOnce();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Here progress is divided by the bar's max, so 40 of 100 gives 0.4.
                float value = 1.0f * progress / seekBar.getMax();
                try {
                    // Only a missing blurMedia triggers a rebuild here. Otherwise the final value
                    // is applied to the existing object and the image and colour fields are
                    // cleared.
                    if (blurMedia == null) {
                        canUpdate = false;
                        blurMedia = new MediaObject(CanvasFragment.this.getContext(), originalMedia.getMediaPath());
                        scene.setBackground(blurMedia);
                        sceneParam.setBgBlur(value);
                        Utils.copyMediaPropertiesWithRefresh(originalMedia, blurMedia, value, backgroundListener.getContainer().getWidth(),
                                backgroundListener.getContainer().getHeight(), false);
                        backgroundListener.getVirtualVideo().updateScene(scene);
                        lastUpdateTime = System.currentTimeMillis();
                        canUpdate = true;

                    } else {
                        blurMedia.changeFilter(65548, value);
                        sceneParam.setBgBlur(value);
                        sceneParam.setBgPath(null);
                        sceneParam.setColor(-2);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ActivityResultLauncher mediaPicker;

    private void loadBackgroundData() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Creates the model that fetches the "bg_style" list from the SDK's configured URLs. Its
        // callback replaces styleItems whenever data arrives, and the request is sent just below.
        sortModel = new SortModel(getContext(), uiConfig.mResTypeUrl, uiConfig.backgroundUrl, "bg_style", new SortModel.DataCallBack() {

            @Override
            public void onDataLoaded(List data, String title) {
                if(styleItems==null){
                    styleItems = new ArrayList<>();
                }else{
                    styleItems.clear();
                }
                // Each load rebuilds the list with the two fixed entries first, so downloaded
                // styles start at index 2. A previously picked device image is dropped until
                // refreshState inserts it again.
                styleItems.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.none_gray, R.drawable.none_gray));
                styleItems.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
                styleItems.addAll(data);
                styleAdapter.setImages(styleItems, 0);
                // If only the two fixed entries are left, nothing was received, and this is shown
                // as an error with retry in the loading view.
                if (styleItems.size() <= 2) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                refreshState();

                // After onDestroy the handler is null, so the view is hidden at once rather than
                // after 500 ms.
                if (handler == null) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    handler.removeMessages(23);
                    handler.sendEmptyMessageDelayed(23, 500);
                }
            }

            @Override
            public void onFailed(String alert) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(alert);
            }
        });
        sortModel.getBackgroundData("0");

        // The loading view stays visible only while the style panel is open; during initView mode
        // is still -1, so it is hidden.
        if (mode != 1) {
            loadingView.setVisibility(View.GONE);
        }
    }

    //切换到目标模式
    public final void setMode(int newMode) {
        // Any value other than 0, 1 or 2 shows the menu and hides sure and apply-all. refreshState
        // runs first to load scene, sceneParam and originalMedia. If any of them is missing, no
        // panel changes and mode falls back to -1.
        this.mode = newMode;
        this.refreshState();
        if (this.scene != null && this.sceneParam != null && this.originalMedia != null) {
            this.colorLayout.setVisibility(View.GONE);
            this.styleLayout.setVisibility(View.GONE);
            this.blurLayout.setVisibility(View.GONE);
            this.menuLayout.setVisibility(View.GONE);
            this.sureButton.setVisibility(View.VISIBLE);
            this.applyAllButton.setVisibility(View.VISIBLE);
            if (this.mode == 0) {
                this.colorLayout.setVisibility(View.VISIBLE);
            } else if (this.mode == 1) {
                this.styleLayout.setVisibility(View.VISIBLE);
            } else if (this.mode == 2) {
                this.blurLayout.setVisibility(View.VISIBLE);
            } else {
                this.menuLayout.setVisibility(View.VISIBLE);
                this.sureButton.setVisibility(View.GONE);
                this.applyAllButton.setVisibility(View.GONE);
            }

        } else {
            this.mode = -1;
        }
    }

    /**
     * Reloads the current scene from the host and syncs the controls with its stored parameters.
     * It returns early if the views are not yet bound or the fragment is not yet attached.
     */
    public void refreshState() {
        if (applyAllButton == null) return;
        if (backgroundListener == null) return;
        scene = backgroundListener.getScene();
        if (this.scene == null) return;
        // The scene's first media is the source for blur backgrounds.
        this.originalMedia = (MediaObject) this.scene.getAllMedia().get(0);
        Object temp = this.scene.getTag();
        // A scene without an ExtSceneParam tag gets a new one attached, so later edits have a
        // record to write to.
        if (temp != null && (temp instanceof ExtSceneParam)) {
            this.sceneParam = (ExtSceneParam) temp;
        } else {
            this.sceneParam = new ExtSceneParam();
            this.scene.setTag(this.sceneParam);
        }
        if (this.scene == null) return;
        if (this.sceneParam == null) return;
        this.colorView.setShowSelect(true);
        // Runs through the bar's message queue. For example, bgBlur 0.3 with max 100 gives 30,
        // while the unused value -1 gives -100, which ProgressBar clamps to 0.
        this.blurSeekBar.post(() -> blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax())));
        // setSelectColor returns the horizontal offset of the selected colour, and the scroll view
        // scrolls to it.
        this.colorScrollView.smoothScrollTo(this.colorView.setSelectColor(this.sceneParam.getColor()), 0);
        if (styleItems.size() > 0) {
            String bgPath = this.sceneParam.getBgPath();
            // With no image background, a picked device image in slot 2 is removed and the "none"
            // entry is selected.
            if (TextUtils.isEmpty(bgPath)) {
                if (styleItems.size() > 2) {
                    if (styleItems.get(2).getFileUrl().startsWith("/")) {
                        styleItems.remove(2);
                        styleAdapter.setImages(styleItems, 0);
                    }
                }
                this.styleAdapter.setSelectedPosition(0);
                this.styleList.scrollToPosition(0);

            } else {
                // A selectByPath result of 0 is treated as "path not in the list", and such a path
                // is placed in slot 2 as a device image. If the path is found past slot 2 while a
                // device image occupies slot 2, that image is removed and the index shifts down by
                // one. Example: [none, picker, /a.jpg, r1, r2] with r2 stored returns 4, slot 2 is
                // removed, and r2 is selected at 3.
                int data = this.styleAdapter.selectByPath(bgPath);
                int position = data;
                if (styleItems.size() > 2) {
                    if (data == 0) {
                        ImageBean imageBean = new ImageBean(bgPath, bgPath);
                        imageBean.setLocalPath(bgPath);
                        if (styleItems.get(2).getFileUrl().startsWith("/")) {
                            styleItems.set(2, imageBean);
                        } else
                            styleItems.add(2, imageBean);
                        position = 2;
                    } else if (data > 2 && styleItems.get(2).getFileUrl().startsWith("/")) {
                        styleItems.remove(2);
                        position = data - 1;
                    }
                } else {
                    // Before any styles have loaded only the fixed entries exist, so the stored
                    // path is appended and selected.
                    ImageBean imageBean = new ImageBean(bgPath, bgPath);
                    imageBean.setLocalPath(bgPath);
                    styleItems.add(imageBean);
                    position = styleItems.size() - 1;
                }
                styleAdapter.setImages(styleItems, position);
                this.styleList.scrollToPosition(position);
            }
        }
    }

    //复制到其他场景
    public final void applyToScenes() {
        // Copies the current scene's background to every scene in the host's list, according to
        // mode. With mode -1 no case matches and only playback is paused.
        this.backgroundListener.onVideoPause();
        List<Scene> sceneList = this.backgroundListener.getSceneList();
        switch (this.mode) {

            case 0: { // 颜色
                // The colour is read from the scene itself, not from sceneParam.
                int color = this.scene.getBackgroundColor();
                for (Scene tempScene : sceneList) {
                    Object temp = tempScene.getTag();
                    ExtSceneParam sceneParam2;
                    if (temp != null && (temp instanceof ExtSceneParam)) {
                        sceneParam2 = (ExtSceneParam) temp;
                    } else {
                        sceneParam2 = new ExtSceneParam();
                        tempScene.setTag(sceneParam2);
                    }
                    sceneParam2.setBgBlur(-1);
                    sceneParam2.setBgPath(null);
                    sceneParam2.setColor(color);
                    tempScene.setBackground(color);
                    this.backgroundListener.getVirtualVideo().updateScene(tempScene);
                }
                break;
            }
            case 1: { // 样式
                // The same MediaObject instance is set on every scene, and only bgPath is updated
                // in each record.
                MediaObject result = this.scene.getBackground();
                if (result != null) {//样式
                    result.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    for (Scene tempScene : sceneList) {
                        Object temp = tempScene.getTag();
                        ExtSceneParam sceneParam2;
                        if (temp != null && (temp instanceof ExtSceneParam)) {
                            sceneParam2 = (ExtSceneParam) temp;
                        } else {
                            sceneParam2 = new ExtSceneParam();
                            tempScene.setTag(sceneParam2);
                        }
                        sceneParam2.setBgPath(result.getMediaPath());
                        tempScene.setBackground(result);
                        this.backgroundListener.getVirtualVideo().updateScene(tempScene);
                    }
                } else {//无样式
                    for (Scene tempScene : sceneList) {
                        Object temp = tempScene.getTag();
                        ExtSceneParam sceneParam2;
                        if (temp != null && (temp instanceof ExtSceneParam)) {
                            sceneParam2 = (ExtSceneParam) temp;
                        } else {
                            sceneParam2 = new ExtSceneParam();
                            tempScene.setTag(sceneParam2);
                        }
                        tempScene.setBackground(null);
                        sceneParam2.setBgBlur(-1);
                        sceneParam2.setBgPath(null);
                        sceneParam2.setColor(-2);
                        this.backgroundListener.getVirtualVideo().updateScene(tempScene);
                    }
                }


                break;
            }
            case 2: { //模糊背景
                // Each scene gets its own blur object, built from its own first media with the
                // bar's value (40 of 100 gives 0.4). A scene whose media fails is skipped and the
                // loop continues.
                float value = 1.0f * blurSeekBar.getProgress() / blurSeekBar.getMax();
                for (Scene tempScene : sceneList) {
                    Object temp = tempScene.getTag();
                    ExtSceneParam sceneParam2;
                    if (temp != null && (temp instanceof ExtSceneParam)) {
                        sceneParam2 = (ExtSceneParam) temp;
                    } else {
                        sceneParam2 = new ExtSceneParam();
                        tempScene.setTag(sceneParam2);
                    }
                    sceneParam2.setBgBlur(value);
                    try {
                        MediaObject src = (MediaObject) tempScene.getAllMedia().get(0);
                        MediaObject result = new MediaObject(this.getContext(), src.getMediaPath());
                        Utils.copyMediaProperties(src, result, sceneParam2.getBgBlur(), backgroundListener.getContainer().getWidth(),
                                backgroundListener.getContainer().getHeight());
                        tempScene.setBackground(result);
                        this.backgroundListener.getVirtualVideo().updateScene(tempScene);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

    }

    public final void checkTipOnce() {
        // The flag is cleared before the alert is shown, so the prompt appears only on the first
        // background edit while the stored flag remains cleared.
        if (AppConfiguration.isFirstCanvasPrompt()) {
            AppConfiguration.setFirstCanvasPrompt(false);
            showAlert(getString(R.string.prompt_canvas));
        }
    }

    private void showAlert(String message) {
        SysAlertDialog.showAutoHideDialog(this.getContext(), "", message, 0);
    }


}
