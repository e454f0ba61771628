/*
 * Builds and drives the camera screen's control overlay: the record button, mode menu, speed,
 * zoom, flash, template, sticker, album and side-menu controls. Views are looked up in
 * onCreateView and initViews. Taps are forwarded to a CameraMenuListener, which must be set
 * through setListener before the view is created, because onCreateView reads it immediately.
 * LiveData from the activity-scoped CameraViewModel and StickerViewModel feeds back into the
 * views: template, sticker icon, zoom level and flash state. A main-thread Handler auto-hides the
 * zoom panel and the speed panel 3 seconds after the last interaction, and onDestroy cancels both
 * timers.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.base.BaseFragment;
import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.camera.fragment.sticker.StickerFragment;
import com.dalrivio.camera.listener.CameraMenuListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.ui.CameraMenu;
import com.dalrivio.camera.ui.CustomMenuView;
import com.dalrivio.camera.ui.ExtRadioGroup;
import com.dalrivio.camera.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.ui.ZoomView;
import com.dalrivio.camera.ui.ZoomViewBar;
import com.dalrivio.camera.utils.PhoneUtils;
import com.dalrivio.camera.utils.PopWindCameraWhiteBalance;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.camera.utils.ViewAnimationUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.StickerViewModel;
import com.dalrivio.helper.GlideUtils;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.permission.PermissionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * View references are assigned in onCreateView and initViews, and many of them are set back to
 * null in onDestroyView, so any method that runs after the view is destroyed must not touch them.
 */
public class CameraMenuFragment extends BaseFragment {

    public RecorderProgressViewNew progressView;
    public CameraMenuListener listener;
    /**
     * Status codes used here are 100 (the 15-second item, offered only when uiType is 3), 101 and
     * 102. This value is also passed to menuView.setItems as the initially selected value.
     */
    public int currentStatus = 101;
    /**
     * Starts at 1.0, which is index 2 of speedValues, so the speed group initially checks its
     * middle entry.
     */
    public double speed = 1.0;
    public TextView timeText;
    public ImageView deleteIcon;
    public ImageView completeIcon;
    public ImageView cancelIcon;
    public ImageView albumIcon;
    public ImageView albumIcon2;
    public ExtRoundRectSimpleDraweeView templetIcon;
    public CustomMenuView menuView;
    public LinearLayout templetMenu;
    public CameraViewModel cameraViewModel;
    public StickerViewModel stickerViewModel;
    public CameraMenu settingMenu;
    public CameraMenu speedMenu;
    public CameraMenu countDownMenu;
    public CameraMenu effectsMenu;
    public CameraMenu flashMenu;
    public CameraMenu flipMenu;
    public CameraMenu whiteBalanceMenu;
    public CameraMenu beautifyMenu;
    public CameraMenu particleMenu;
    public CameraMenu filterMenu;
    public RelativeLayout recPhotoLayout;
    public ZoomView zoomView;
    public ZoomViewBar zoomViewBar;
    public ViewGroup zoomGroupLayout;
    public TextView zoomValueText;
    public LinearLayout beautifyLayout;
    public LinearLayout stickerLayout;
    public LinearLayout filterLayout;
    public ViewGroup bottomLayout;
    /**
     * Read from the camera config in onCreateView before initViews runs, because initViews and
     * updateMenuVisibility branch on it.
     */
    public int uiType = 0;
    public ExtRadioGroup speedGroup;
    public MusicHelper musicHelper;
    public ExtRoundRectSimpleDraweeView stickerIcon;

    /**
     * Index order matches the speed radio group. Index 2 (1.0) is treated as the default, which is
     * why speedMenu is shown as selected only for other indexes. The first entry is 1/3.
     */
    public static final double[] speedValues =
            new double[]{0.3333333333333333, 0.5, 1.0, 2.0, 3.0};
    /**
     * Set in onCreateView to photos only, videos only, or all media, and read by
     * loadAlbumThumbnail, so it must be set before that call.
     */
    public ImageManager.ImageListParam imageListParam;
    /**
     * Posted 3 seconds after the side menu is expanded. It passes true to setMenusEnabled, which
     * forwards the value to each menu item's setHideText.
     */
    public Runnable hideMenuTask = () -> setMenusEnabled(true);

    /**
     * Same value as the literal 2 used in restartHideDelay and in the handler's switch; changing
     * one requires changing all three.
     */
    public final int hideMessage = 2;

    public PermissionHandler permissionHandler;

    public static CameraMenuFragment newInstance() {
        return new CameraMenuFragment();
    }

    /**
     * Runs from the permission handler's success callback. The null check matters because
     * onDestroy clears listener.
     */
    private void notifyListenerReady() {
        if (listener != null) {
            listener.onUndo();
        }
    }

    /**
     * The listener and the activity-scoped view models are used throughout, so the order here
     * matters: the music helper and uiType are created or read first, then initViews, then the
     * side menu, mode menu, zoom and layout setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_menu_fragment_layout, container, false);
        // 初始化权限处理器
        permissionHandler = new PermissionHandler(this.requireActivity(), this, new PermissionHandler.Callback() {
            @Override
            public void onSuccess() {
                notifyListenerReady();
            }

            @Override
            public void onCancel() {

            }
        });
        // MusicHelper receives the listener value present at this moment; a later setListener call
        // does not reach it.
        musicHelper = new MusicHelper(listener);
        bottomLayout = findViewById(R.id.bottomLayout);
        // Scoping both ViewModelProviders to the activity makes this fragment share the same view
        // model instances with every other fragment of that activity.
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        stickerViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        // A true value disables and deselects the flash item (see updateFlashState).
        cameraViewModel.getAudioEnabled().observe(getViewLifecycleOwner(), this::updateFlashState);
        // A null template resets the icon, sets the record button to status 101 and clears the
        // music. Otherwise the template's icon is shown, the button is set to status 103, and a
        // MusicData is built from the template's music and name.
        cameraViewModel.getExposure().observe(getViewLifecycleOwner(), item -> {
            if (item == null) {
                Glide.with(this).load(R.drawable.vecamera_menu_template).into(templetIcon);
                progressView.setStatue(101);
                setMusicData(null);
            } else {
                GlideUtils.loadRoundImage(Glide.with(this), templetIcon, item.getIconPath(), 0);
                progressView.setStatue(103);
                MusicData musicData = new MusicData(item.getMusic());
                musicData.setName(item.getName());
                setMusicData(musicData);
            }
            // applyRecordDuration prefers the template's own duration when one is set, so the menu
            // value passed here matters only after the template is cleared.
            applyRecordDuration(menuView.getValueAt(menuView.getIndex()));

        });
        // Only the sticker icon changes here; a null sticker restores the default drawable.
        stickerViewModel.getStickerLiveData().observe(getViewLifecycleOwner(), item -> {
            if (item == null) {
                Glide.with(this).load(R.drawable.vecamera_menu_prop).into(stickerIcon);
            } else {
                GlideUtils.loadRoundImage(Glide.with(this), stickerIcon, item.getIconPath(), 0);
            }
        });
        uiType = SdkEntry.getService().getCameraConfig().cameraUIType;
        initViews();
        menuLiveAll = findViewById(R.id.menu_live_all);
        menuOpenIcon = findViewById(R.id.menu_iv_open);
        // The icon's selected state records whether the side menu is currently expanded. It is
        // flipped at the end of each tap.
        menuOpenIcon.setOnClickListener(v -> {
            // 清除当前动画与已有任务
            menuOpenIcon.clearAnimation();
            // Removing the pending task stops a hide that was scheduled by an earlier expand from
            // firing after this tap.
            menuOpenIcon.removeCallbacks(hideMenuTask);
            // 未选中时展开，已选中时收起
            boolean show = !menuOpenIcon.isSelected();
            if (show) {
                // 展开右侧菜单
                menuLiveAll.setVisibility(View.VISIBLE);
                ViewAnimationUtils.show(menuLiveAll);
                // Example: a tap at t=0 expands the menu and passes false to setMenusEnabled. At
                // t=3000 ms hideMenuTask passes true, but the panel stays visible and the icon
                // stays selected until the next tap collapses it.
                setMenusEnabled(false);
                // 3 秒后恢复菜单状态
                menuOpenIcon.postDelayed(hideMenuTask, 3000);
            } else {
                // 收起右侧菜单
                menuOpenIcon.clearAnimation();
                ViewAnimationUtils.hide(menuLiveAll);
                setMenusEnabled(true);
            }
            // 更新 selected
            menuOpenIcon.setSelected(show);
        });

        // A value of 2 locks the fragment to status 102 and uses photos for the album thumbnail; 1
        // locks it to status 101 with videos. In both cases the mode menu is hidden and
        // setRecordStatus runs on a later main-thread pass, not inside onCreateView.
        if (listener.getDuration() == 2) {
            imageListParam = ImageManager.allPhotos(true, true);
            menuView.setVisibility(View.INVISIBLE);
            menuView.postDelayed(() -> {
                currentStatus = 102;
                setRecordStatus(currentStatus);
            }, 0);
        } else if (listener.getDuration() == 1) {
            imageListParam = ImageManager.allVideos(true, true);
            menuView.setVisibility(View.INVISIBLE);
            menuView.postDelayed(() -> {
                currentStatus = 101;
                setRecordStatus(currentStatus);
            }, 0);
        } else {
            imageListParam = ImageManager.allMedia(true, true);
            // With uiType 3 the list is 100, 101, 102 (indexes 0 to 2); otherwise it is 101, 102
            // (indexes 0 to 1). The selection listener maps an index back through getValueAt, so
            // the shift does not matter to callers.
            ArrayList<CustomMenuView.Bean> items = new ArrayList<>();
            if (uiType == 3) {
                items.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_MV_15s), 100));
            }
            items.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_videotape), 101));
            items.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_photograph), 102));
            menuView.setItems(items, currentStatus);
            menuView.setListener(index -> {
                int value = menuView.getValueAt(index);
                setRecordStatus(value);
            });
        }
        // A side tap opens the full zoom panel. A side change sets zoom to exactly 1.0 when
        // resetting and 2.0 otherwise.
        zoomView = findViewById(R.id.tvZoom);
        zoomView.setCallback(new ZoomView.Callback() {
            @Override
            public void onSideTapped() {
                showZoomPanel();
            }

            @Override
            public void onSideChanged(boolean reset) {
                if (reset) {
                    cameraViewModel.setZoomLevel(1.0f);
                } else {
                    cameraViewModel.setZoomLevel(2.0f);
                }
            }
        });
        // Whole values drop the decimals: 2.0 becomes "2x", while 1.5 stays "1.5x". Null values
        // are ignored.
        cameraViewModel.getZoomLevel().observe(getViewLifecycleOwner(), item -> {
            if (item != null) {
                zoomView.setZoom(item);
                zoomViewBar.setValue(item);
                zoomValueText.setText(item % 1.0f == 0f ? (int) (float) item + "x" : item + "x");
            }
        });
        // Starting a drag cancels the pending auto-hide so the panel stays open. Ending the drag
        // applies the final value and restarts the 3-second timer.
        zoomViewBar.setOnSeekListener(new ZoomViewBar.OnSeekListener() {

            @Override
            public void onSeek(float value) {
                cameraViewModel.setZoomLevel(value);
            }

            @Override
            public void onSeekStart(float value) {
                handler.removeMessages(hideMessage);
            }

            @Override
            public void onSeekEnd(float value) {
                cameraViewModel.setZoomLevel(value);
                restartHideDelay();
            }
        });
        // An empty sound URL hides the music entry. The value is kept so that hideZoomPanel and
        // setRecordingMode restore this choice instead of forcing VISIBLE.
        musicVisibility = TextUtils.isEmpty(SdkEntry.getService().getNetworkConfig().mSoundUrl) ? View.GONE : View.VISIBLE;
        findViewById(R.id.musicLayout).setVisibility(musicVisibility);
        loadAlbumThumbnail();
        shotLayout = findViewById(R.id.rlShot);

        // Posted so it runs after layout, when recPhotoLayout has a measured height.
        // listener.getMaxDuration() is used as a pixel offset. Example: with 300, a height of 80
        // and dp_2 of 4 px, the bottom margin is 216. A negative result falls back to dp_4.
        // shotLayout's margin is raised to the value plus dp_12 only when the value exceeds its
        // current margin.
        menuView.post(() -> {
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) shotLayout.getLayoutParams();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recPhotoLayout.getLayoutParams();
            int i = (listener.getMaxDuration() - recPhotoLayout.getHeight() - getResources().getDimensionPixelSize(R.dimen.dp_2));
            lp.bottomMargin = i < 0 ? getResources().getDimensionPixelSize(R.dimen.dp_4) : i;
            recPhotoLayout.setLayoutParams(lp);
            if (listener.getMaxDuration() > lp2.bottomMargin) {
                lp2.bottomMargin = listener.getMaxDuration() + getResources().getDimensionPixelSize(R.dimen.dp_12);
                shotLayout.setLayoutParams(lp2);
            }
        });

        // On devices that fail the cached support check, the beautify and sticker entries are
        // hidden through a posted task.
        if (!PhoneUtils.isSupportedCached(requireContext())) {
            stickerLayout.post(() -> {
                beautifyLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
            });
        }
        return rootView;
    }

    /**
     * Loads the first item of the list chosen by imageListParam into both album icons. An empty
     * list or a null first item leaves the icons unchanged. requireActivity throws if the fragment
     * is not attached.
     */
    public final void loadAlbumThumbnail() {
        Context pContext = requireActivity();
        if (null == pContext) {
            return;
        }
        IImageList list = ImageManager.makeImageList(pContext.getContentResolver(), imageListParam);
        if (list.isEmpty())
            return;
        IImage image = list.getImageAt(0);
        if (null == image)
            return;
        GlideUtils.loadRoundImage(Glide.with(this), albumIcon, image.getDataPath(), 0);
        GlideUtils.loadRoundImage(Glide.with(this), albumIcon2, image.getDataPath(), 0);
    }

    public RelativeLayout shotLayout;

    /**
     * 0 is View.VISIBLE; onCreateView replaces it with the value computed from the sound URL.
     */
    public int musicVisibility = 0;

    /**
     * Re-applies the maximum duration for the currently selected mode. It does nothing once
     * onDestroyView has cleared menuView.
     */
    public void applyCustomMenuDuration(){
        if (menuView != null) {
            applyRecordDuration(menuView.getValueAt(menuView.getIndex()));
        }
    }

    /**
     * When getDuration() is 1 or 2, and for uiType 4 and 5, the mode menu is always invisible.
     * Otherwise it shows only when visible is true and the media list is empty. This requires the
     * media list LiveData to hold an ArrayList.
     */
    public void updateMenuVisibility(boolean visible) {
        if (listener.getDuration() == 2) {
            menuView.setVisibility(View.INVISIBLE);
            return;
        } else if (listener.getDuration() == 1) {
            menuView.setVisibility(View.INVISIBLE);
            return;
        }
        if (uiType == 3) {
            menuView.setVisibility(visible && ((ArrayList) cameraViewModel.getMediaList().getValue()).size() == 0 ? View.VISIBLE : View.INVISIBLE);
        } else if (uiType == 5 || uiType == 4) {
            menuView.setVisibility(View.INVISIBLE);
        } else {
            menuView.setVisibility(visible && ((ArrayList) cameraViewModel.getMediaList().getValue()).size() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Delete and complete appear when show is true, and the mode menu is then hidden. The template
     * entry is shown only while the listener reports zero progress. Nothing happens before
     * initViews assigns deleteIcon.
     */
    public void updateRecordControls(boolean show) {
        if (deleteIcon != null) {
            deleteIcon.setVisibility(show ? View.VISIBLE : View.GONE);
            completeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
            updateMenuVisibility(!show);
            setTemplateVisible(listener.getProgress() == 0);
        }
    }

    /**
     * Controls become INVISIBLE, not GONE, while recording, so the layout does not shift. After
     * recording stops with progress above zero, the mode menu and zoom button stay hidden, and the
     * settings item is GONE.
     */
    public void setRecordingMode(boolean recording) {
        setRecording(recording);
        List<View> views = new ArrayList<>();
        views.add(flashMenu);
        views.add(settingMenu);
        views.add(findViewById(R.id.ivLine));
        views.add(countDownMenu);
        // The album icon joins this set only when the sticker feature is configured, matching
        // updateMediaEntryVisibility, which shows it only in that case.
        if (StickerFragment.configured) {
            views.add(albumIcon);
        }
        views.add(menuLiveAll);
        views.add(menuOpenIcon);
        for (View v : views) {
            v.setVisibility(!recording ? View.VISIBLE : View.INVISIBLE);
        }
        cancelIcon.setVisibility(!recording ? View.VISIBLE : View.INVISIBLE);
        deleteIcon.setVisibility(!recording ? View.VISIBLE : View.INVISIBLE);
        completeIcon.setVisibility(!recording ? View.VISIBLE : View.INVISIBLE);
        speedGroup.setVisibility(!recording ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.musicLayout).setVisibility(!recording ? musicVisibility : View.INVISIBLE);
        // This overrides the visibility the loop above just gave settingMenu.
        settingMenu.setVisibility(!recording && listener.getProgress() == 0 ? View.VISIBLE : View.GONE);

        beautifyLayout.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        filterLayout.setVisibility(!recording ? View.VISIBLE : View.INVISIBLE);
        updateMenuVisibility(!recording);
        // The second call to updateMenuVisibility overrides the first once something has been
        // recorded. setZoomPanelVisible(true) hides the zoom button.
        if (!recording && listener.getProgress() > 0) {
            updateMenuVisibility(false);
            setZoomPanelVisible(true);
        }
        if (recording) {
            setTemplateVisible(false);
        } else {
            setTemplateVisible(listener.getProgress() == 0);
        }
        // In slow-motion mode, recording hides the media entry and flip item, and stopping
        // re-applies the whole slow-motion layout through updateRecordingMenus.
        if (cameraViewModel.slowMotionEnabled) {
            if (recording) {
                findViewById(R.id.ll_media).setVisibility(View.GONE);
                flipMenu.setVisibility(View.GONE);
            } else {
                updateRecordingMenus();
            }
        }
    }

    /**
     * Showing the panel restarts its 3-second auto-hide and hiding cancels it. hideSpeedTask
     * itself calls this with false, which harmlessly removes the task that is already running.
     */
    public void setSpeedPanelVisible(boolean visible) {
        findViewById(R.id.ll_speed).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            scheduleSpeedPanelHide();
        } else {
            handler.removeCallbacks(hideSpeedTask);
        }
    }

    /**
     * Has no effect in slow-motion mode, so the entries that updateRecordingMenus hid stay hidden.
     * The sticker entry is toggled when that feature is configured; otherwise ll_media is toggled.
     */
    public void setTemplateVisible(boolean visible) {
        if (!cameraViewModel.slowMotionEnabled) {
            templetMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (StickerFragment.configured) {
                stickerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                findViewById(R.id.ll_media).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Example: a selected template lasting 10000 ms gives 10000 whatever the status. No template
     * with status 100 gives 15000. Any other status gives AppConfiguration.getMaxDuration(). The
     * host activity must be an AbstractRecordActivity or the cast fails.
     */
    public final void applyRecordDuration(int status) {
        AETemplateInfo value = (AETemplateInfo) cameraViewModel.getExposure().getValue();
        if (value != null) {
            ((AbstractRecordActivity) requireActivity()).applyCameraMode(value.getDurationMs());
        } else if (status == 100) {
            ((AbstractRecordActivity) requireActivity()).applyCameraMode(15_000);
        } else {
            ((AbstractRecordActivity) requireActivity()).applyCameraMode(AppConfiguration.getMaxDuration());
        }
    }

    /**
     * The flip item shows only when the device supports dual slow motion and nothing is being
     * recorded.
     */
    public final void updateFlipVisibility() {
        boolean hasSlowMo = cameraViewModel.hasDualSlowMotion(requireContext());
        flipMenu.setVisibility(hasSlowMo && !RecorderCore.isRecording() ? View.VISIBLE : View.GONE);
    }

    public Runnable hideSpeedTask = () -> setSpeedPanelVisible(false);
    /**
     * Runs on the main looper, so hide actions touch views on the UI thread. It carries both the
     * zoom hide message (what 2) and the posted hideSpeedTask.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    hideZoomPanel();
                    break;
            }
        }
    };


    /**
     * Swaps the zoom button for the bar and value text, and hides the menu column, cancel and
     * music entries. It disables the listener's touch view until hideZoomPanel re-enables it. The
     * auto-hide timer starts, and 50 ms later the bar is re-synced with the view model's zoom
     * level.
     */
    public final void showZoomPanel() {
        zoomView.setVisibility(View.GONE);
        zoomGroupLayout.setVisibility(View.VISIBLE);
        zoomValueText.setVisibility(View.VISIBLE);

        findViewById(R.id.svMenu).setVisibility(View.GONE);
        findViewById(R.id.ivCancel).setVisibility(View.GONE);
        findViewById(R.id.musicLayout).setVisibility(View.GONE);

        View e = listener.getTouchView();
        if (e != null)
            e.setEnabled(false);
        restartHideDelay();
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        zoomViewBar.postDelayed(() -> {
            float zoom = (float) cameraViewModel.getZoomLevel().getValue();
            zoomViewBar.setValue(zoom);
        }, 50);
    }

    /**
     * Reverses showZoomPanel. The music entry returns to musicVisibility rather than VISIBLE, and
     * mainLayout, which catches outside taps, is hidden again.
     */
    public final void hideZoomPanel() {
        zoomValueText.setVisibility(View.GONE);
        zoomView.setVisibility(View.VISIBLE);
        zoomGroupLayout.setVisibility(View.GONE);

        findViewById(R.id.svMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.ivCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.musicLayout).setVisibility(musicVisibility);

        View e = listener.getTouchView();
        if (e != null)
            e.setEnabled(true);

        findViewById(R.id.mainLayout).setVisibility(View.GONE);
    }

    /**
     * Removing first keeps at most one pending hide message, so each call pushes the hide back to
     * 3 seconds from now.
     */
    public final void restartHideDelay() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 3000L);
    }

    /**
     * Exact double comparison works because within this class speed is only assigned 1.0 or an
     * entry of speedValues. Any other value falls back to index 2.
     */
    public final int findSpeedIndex() {
        for (int i = 0; i < speedValues.length; i++) {
            if (speed == speedValues[i]) {
                return i;
            }
        }
        return 2;
    }


    public LinearLayout menuLiveAll;
    public ImageView menuOpenIcon;

    /**
     * Must run after musicHelper and uiType are set, as onCreateView does. When the music helper's
     * callback runs, a disabled result also hides the bottom bar before the result is passed to
     * the listener.
     */
    private void initViews() {
        zoomValueText = findViewById(R.id.tvZoomValue);
        zoomViewBar = findViewById(R.id.zoomViewBar);
        zoomGroupLayout = findViewById(R.id.groupZoomLayout);

        progressView = findViewById(R.id.btnRecorder);
        stickerIcon = findViewById(R.id.ivRecorderSticker);
        cancelIcon = findViewById(R.id.ivCancel);
        albumIcon = findViewById(R.id.ivAlbum);
        albumIcon2 = findViewById(R.id.ivAlbum2);
        beautifyLayout = findViewById(R.id.linearBeautify);
        deleteIcon = findViewById(R.id.ivDelete);
        completeIcon = findViewById(R.id.ivComplete);
        deleteIcon.setVisibility(View.GONE);
        completeIcon.setVisibility(View.GONE);
        timeText = findViewById(R.id.tvTime);
        settingMenu = findViewById(R.id.tvSetting);
        speedMenu = findViewById(R.id.tvSpeed);
        countDownMenu = findViewById(R.id.tvCountDown);
        flashMenu = findViewById(R.id.tvFlashLamp);
        flipMenu = findViewById(R.id.tvFlip);
        whiteBalanceMenu = findViewById(R.id.tvWhiteBalance);
        beautifyMenu = findViewById(R.id.tvBeautify);
        particleMenu = findViewById(R.id.tvParticle);
        effectsMenu = findViewById(R.id.tvEffects);
        filterMenu = findViewById(R.id.tvFilter);
        speedGroup = findViewById(R.id.mixRecorderSpeed);
        menuView = findViewById(R.id.cmv_rec_photo);
        templetMenu = findViewById(R.id.aeTempletMenu);
        templetIcon = findViewById(R.id.ivRecorderTemplet);
        musicHelper.bind(rootView, () -> {
            if (listener != null) {
                ServiceHelper.isMusicEnabled(result -> {
                    if (!result) {
                        setBottomHidden(true);
                    }
                    listener.setMusicEnabled(result);
                });
            }
        });
        // Every branch shows the template entry and the mode menu; only the record button status
        // differs: 101 for uiType 0 to 2, 100 for 3, and 103 for 4 and 5. Other values keep the
        // layout defaults.
        if (uiType == 0) {
            templetMenu.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            progressView.setStatue(101);
        } else if (uiType == 1) {
            templetMenu.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            progressView.setStatue(101);
        } else if (uiType == 2) {
            templetMenu.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            progressView.setStatue(101);
        } else if (uiType == 3) {
            templetMenu.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            progressView.setStatue(100);
        } else if (uiType == 4) {
            templetMenu.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            progressView.setStatue(103);
        } else if (uiType == 5) {
            templetMenu.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            progressView.setStatue(103);
        }

        // Example: picking index 0 sets speed to 1/3, marks speedMenu selected and passes 1/3 to
        // the listener. Each pick restarts the panel's 3-second hide.
        speedGroup.setIListener(index -> {
            speedMenu.setSelected(index != 2);
            speed = speedValues[index];
            if (listener != null) {
                listener.setSpeed(speed);
            }
            scheduleSpeedPanelHide();
        });
        int speedIndex = findSpeedIndex();
        speedGroup.setCheckedIndex(speedIndex, getResources().getStringArray(R.array.vecamera_record_speed));
        cancelIcon.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        settingMenu.setOnClickListener(v -> {
            if (listener != null) {
                listener.switchCamera();
            }
        });

        // When not recording, a tap toggles the speed panel; while recording it can only open it.
        // Nothing happens without a listener.
        speedMenu.setOnClickListener(view -> {
            if (listener != null) {
                if (!listener.isRecording()) {
                    setSpeedPanelVisible(!(findViewById(R.id.ll_speed).getVisibility() == View.VISIBLE));
                } else {
                    setSpeedPanelVisible(true);
                }
            }
        });

        countDownMenu.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.setCountdown(progressView.getTotalTime());
            }
        });

        // The selection flips at once for visual feedback. After 50 ms the flash mode is applied
        // and the current LiveData value is re-posted, which re-runs updateFlashState and re-syncs
        // the selection with RecorderCore.
        flashMenu.setOnClickListener(view -> {
            flashMenu.setSelected(!flashMenu.isSelected());
            flashMenu.postDelayed(() -> {
                RecorderCore.setFlashMode(flashMenu.isSelected());
                cameraViewModel.getAudioEnabled().postValue(cameraViewModel.getAudioEnabled().getValue());
            }, 50);
        });

        flipMenu.setOnClickListener(view -> {
            if (listener != null) {
                listener.onStartRecord();
            }
        });

        // Closes the speed panel before opening the white-balance popup, which is anchored to this
        // item and given the shared view model.
        whiteBalanceMenu.setOnClickListener(view -> {
            setSpeedPanelVisible(false);
            if (listener != null) {
                listener.isRecording();
            }
            new PopWindCameraWhiteBalance().show2(getActivity(), whiteBalanceMenu, cameraViewModel);
        });

        // The beautify row and beautifyMenu take the same action. Like the other panel entries,
        // they hide the bottom bar first; it stays hidden until something calls
        // setBottomHidden(false).
        beautifyLayout.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.onPauseRecord();
            }
        });

        beautifyMenu.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.onPauseRecord();
            }
        });

        particleMenu.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.hideMenu();
            }
        });

        effectsMenu.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.onRecordStop();
            }
        });

        filterMenu.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.onFlashToggle();
            }
        });

        recPhotoLayout = findViewById(R.id.ll_rec_photo);
        // Both album icons run the same permission check. On success, notifyListenerReady forwards
        // to the listener.
        albumIcon.setOnClickListener(view -> {
            permissionHandler.checkAndRequest(permissionHandler.getRequiredPermissions(), true, false);
        });

        findViewById(R.id.ivAlbum2).setOnClickListener(view -> {
            permissionHandler.checkAndRequest(permissionHandler.getRequiredPermissions(), true, false);
        });

        deleteIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDelete();
            }
        });
        completeIcon.setOnClickListener(view -> {
            if (listener != null) {
                listener.onComplete();
            }
        });
        // Every touch event is forwarded, and returning true consumes it so the record button's
        // own click handling never runs.
        progressView.setOnTouchListener((v, event) -> {
            if (listener != null) {
                listener.onTouchEvent(event);
            }
            return true;
        });
        templetIcon.setOnClickListener(view -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.resetRecording();
            }
        });

        // Shown only when the sticker feature is configured; updateRecordingMenus and
        // setTemplateVisible may change this later.
        stickerLayout = findViewById(R.id.ll_sticker);
        stickerLayout.setVisibility(StickerFragment.configured ? View.VISIBLE : View.GONE);
        stickerLayout.setOnClickListener(view -> {
            setBottomHidden(true);
            listener.onAIEffectChanged();
        });

        // The filter row and filterMenu forward to the same listener call.
        filterLayout = findViewById(R.id.ll_filter);
        filterLayout.setOnClickListener(view -> {
            setBottomHidden(true);
            listener.onFlashToggle();
        });
        // Runs last so it overrides the album and media visibility set earlier in initViews.
        updateMediaEntryVisibility();
    }

    /**
     * The album icon and ll_media are alternatives: exactly one of them is visible, chosen by
     * StickerFragment.configured.
     */
    public final void updateMediaEntryVisibility() {
        if (StickerFragment.configured) {
            findViewById(R.id.ll_media).setVisibility(View.GONE);
            findViewById(R.id.ivAlbum).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_media).setVisibility(View.VISIBLE);
            findViewById(R.id.ivAlbum).setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the bar also closes the speed panel and cancels its pending hide.
     */
    public void setBottomHidden(boolean hidden) {
        bottomLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) {
            setSpeedPanelVisible(false);
        }
    }

    /**
     * Passing null clears the music shown by the helper, as the template observer does when no
     * template is selected.
     */
    public void setMusicData(MusicData data) {
        musicHelper.updateMusic(data);
    }


    /**
     * removeCallbacksAndMessages(null) drops both the pending zoom hide and the pending speed
     * hide. Because handler is then nulled, restartHideDelay and scheduleSpeedPanelHide must not
     * be called after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        hideMenuTask = null;
        hideSpeedTask = null;
        this.permissionHandler = null;
        this.cameraViewModel = null;
        this.stickerViewModel = null;
    }

    /**
     * onDestroyView runs before onDestroy, so hideMenuTask is still set when it is removed here.
     * Only the listed views are released; fields such as deleteIcon, timeText and zoomView keep
     * their references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menuOpenIcon != null) {
            menuOpenIcon.removeCallbacks(hideMenuTask);
        }
        progressView = null;
        templetIcon = null;
        stickerIcon = null;
        menuView = null;
        speedGroup = null;
        whiteBalanceMenu = null;
        menuLiveAll = null;
        beautifyMenu = null;
        countDownMenu = null;
        effectsMenu = null;
        filterMenu = null;
        flashMenu = null;
        flipMenu = null;
        particleMenu = null;
        settingMenu = null;
        speedMenu = null;
        albumIcon = null;
        albumIcon2 = null;
    }

    /**
     * mainLayout is visible only while the zoom panel is open, so tapping it dismisses the panel.
     * The slow-motion layout is applied after onCreateView has set initial visibilities.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.mainLayout).setOnClickListener(v -> hideZoomPanel());
        updateRecordingMenus();
    }

    /**
     * Acts only in slow-motion mode. It hides the speed, beautify, filter, effects, template,
     * sticker, record-mode and music controls, and shows the media entry only while not recording.
     */
    public final void updateRecordingMenus() {
        if (cameraViewModel.slowMotionEnabled) {
            findViewById(R.id.tvSpeed).setVisibility(View.GONE);
            findViewById(R.id.tvBeautify).setVisibility(View.GONE);
            findViewById(R.id.tvFilter).setVisibility(View.GONE);
            findViewById(R.id.tvEffects).setVisibility(View.GONE);

            findViewById(R.id.linearBeautify).setVisibility(View.GONE);
            findViewById(R.id.ll_filter).setVisibility(View.GONE);
            findViewById(R.id.ll_sticker).setVisibility(View.GONE);
            findViewById(R.id.aeTempletMenu).setVisibility(View.GONE);
            findViewById(R.id.ll_media).setVisibility(RecorderCore.isRecording() ? View.GONE : View.VISIBLE);
            findViewById(R.id.ll_rec_photo).setVisibility(View.GONE);
            findViewById(R.id.musicLayout).setVisibility(View.GONE);

            deleteIcon.setVisibility(View.GONE);
            completeIcon.setVisibility(View.GONE);
            updateFlipVisibility();
        }
    }

    /**
     * The flag goes straight to setHideText on ten menu items. Expanding the side menu passes
     * false, and hideMenuTask later passes true.
     */
    public final void setMenusEnabled(boolean enabled) {
        settingMenu.setHideText(enabled);
        speedMenu.setHideText(enabled);
        filterMenu.setHideText(enabled);
        countDownMenu.setHideText(enabled);
        flashMenu.setHideText(enabled);
        flipMenu.setHideText(enabled);
        whiteBalanceMenu.setHideText(enabled);
        beautifyMenu.setHideText(enabled);
        particleMenu.setHideText(enabled);
        effectsMenu.setHideText(enabled);
    }

    /**
     * Must be called before the view is created, because onCreateView reads getDuration() and
     * getMaxDuration() from the listener and hands it to MusicHelper.
     */
    public void setListener(CameraMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The status is stored and passed to the listener's setBeautyLevel and to the record button.
     * Status 102 hides speed, countdown and the speed panel. Any other status recomputes the
     * maximum duration and shows speed and countdown. The time text starts hidden either way until
     * updateTimeText sees progress.
     */
    public void setRecordStatus(int status) {
        currentStatus = status;
        if (listener != null) {
            listener.setBeautyLevel(currentStatus);
        }
        progressView.setStatue(status);
        if (status == 102) {
            speedMenu.setVisibility(View.GONE);
            countDownMenu.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            setSpeedPanelVisible(false);
        } else {
            applyRecordDuration(status);
            speedMenu.setVisibility(View.VISIBLE);
            countDownMenu.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * -1 resets the record button's progress, and passing 0 hides the time text.
     */
    public void clearRecordProgress() {
        if (progressView != null) {
            progressView.setProgress(-1);
            updateTimeText(0);
        }
    }

    public void setRecordProgress(int time) {
        progressView.setProgress(time);
        updateTimeText(time);
    }

    public void setTotalTime(int totalTime) {
        if (progressView != null) {
            progressView.setTotalTime(totalTime);
        }
    }

    public void setRecording(boolean recording) {
        progressView.setRecording(recording);
    }

    /**
     * Changes the value text only while the zoom panel is closed and the visibility actually
     * differs; while the panel is open, show and hide manage it.
     */
    public void setZoomValueVisibility(int value) {
        if (zoomValueText != null && zoomGroupLayout != null && zoomGroupLayout.getVisibility() != View.VISIBLE && zoomValueText.getVisibility() != value) {
            zoomValueText.setVisibility(value);
        }
    }

    /**
     * true hides the zoom button. For example, onRecordTimeChanged passes progress > 0, so the
     * button disappears once anything is recorded.
     */
    public void setZoomPanelVisible(boolean hidden) {
        if (zoomView != null) {
            zoomView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removing first keeps a single pending hide, so the panel closes 3 seconds after the last
     * call.
     */
    public final void scheduleSpeedPanelHide() {
        handler.removeCallbacks(hideSpeedTask);
        handler.postDelayed(hideSpeedTask, 3000L);
    }

    /**
     * true disables and deselects the flash item; false enables it and mirrors RecorderCore's
     * flash mode. Calls are ignored once onDestroyView has cleared flashMenu.
     */
    public final void updateFlashState(boolean disabled) {
        if (flashMenu == null)
            return;
        if (disabled) {
            flashMenu.setEnabled(false);
            flashMenu.setSelected(false);
        } else {
            flashMenu.setEnabled(true);
            flashMenu.setSelected(RecorderCore.getFlashMode());
        }
    }

    /**
     * Example: 0 or a negative value hides the text, as clearRecordProgress relies on. A positive
     * value shows it, formatted by Utils.formatTime.
     */
    public final void updateTimeText(int progressMs) {
        if (progressMs > 0) {
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
            timeText.setText(Utils.formatTime(progressMs, false, false));
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    // 暴露方法供外层调用
    public void onRecordTimeChanged(int progressMs) {
        // 更新进度条
        progressView.updateProgress(progressMs);
        // 更新时间文本
        updateTimeText(progressMs);
        // The controls follow the listener's progress, not progressMs. With progress 0, delete and
        // complete are hidden and the zoom button and settings item show. With any positive
        // progress, the reverse applies.
        int progress = listener.getProgress();
        updateRecordControls(progress > 0);
        setZoomPanelVisible(progress > 0);
        settingMenu.setVisibility(progress != 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Delegates to the record button. It has no null guard, so it must not run after
     * onDestroyView.
     */
    public void cancelProgressAnimation() {
        progressView.cancelAnimation();
    }

}
