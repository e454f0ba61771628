/*
 * Drives the export-settings panel of a video editor. A size button shows the current resolution
 * or GIF size, and tapping it or the dimmed backdrop opens or closes a SettingFragment inside a
 * layout, with a slide animation and a swapped arrow icon. The hosting activity must implement
 * VideoExportListener, which supplies durations and scenes and pauses playback. The fragment gets
 * the stored ExportInfo and, through its listener, hands back a replacement that is stored and
 * shown on the button. The createVideoConfig methods turn the stored ExportInfo into a VideoConfig
 * for the edit duration with a black background.
 */
package com.pelvovik.handler.edit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.SettingFragment;
import com.pelvovik.listener.ExportSettingListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.util.List;

public class EditExportHandler {
    private ExportInfo exportInfo = new ExportInfo();
    private boolean enabled = true;
    private Activity activity;
    private TextView sizeButton;
    private RelativeLayout settingLayout;
    private View settingBackground;
    private FragmentManager fragmentManager;
    private VideoExportListener exportListener;
    private SettingFragment settingFragment;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    private View closeButton;

    /**
     * If any argument is null the handler stays unwired: createVideoConfig then returns a default
     * VideoConfig, and onBackPressed and setSizeButtonVisible do nothing because they check
     * activity.
     */
    public EditExportHandler(Activity activity,
                             FragmentManager fragmentManager,
                             View rootView,
                             boolean enabled) {

        if (activity == null || fragmentManager == null || rootView == null) {
            return;
        }

        this.enabled = enabled;
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements VideoExportListener.
        exportListener = (VideoExportListener) activity;
        this.fragmentManager = fragmentManager;
        sizeButton = rootView.findViewById(R.id.btn_size);
        // Until the panel applies new settings, the button shows the resolution of a default
        // ExportInfo.
        sizeButton.setText(exportInfo.getResolution());
        settingLayout = rootView.findViewById(R.id.rl_setting);
        settingBackground = rootView.findViewById(R.id.setting_bg);
        closeButton = rootView.findViewById(R.id.btnClose);

        sizeButton.setOnClickListener(v -> toggleSettingPanel());

        settingBackground.setOnClickListener(v -> toggleSettingPanel());

        // 初始化箭头 Drawable
        Drawable arrowUp = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_up);
        arrowUpDrawable = arrowUp;
        // Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        Drawable arrowDown = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_down);
        arrowDownDrawable = arrowDown;
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());
    }

    private void replaceFragment(int layoutId, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(layoutId, fragment);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public VideoConfig createVideoConfig() {
        if (exportListener == null) {
            return new VideoConfig();
        }
        // Differs from createVideoConfigWithFlag only in the first argument, false here and true
        // there.
        return exportInfo.getVideoConfig(false, exportListener.getEditDuration(), Color.BLACK);
    }

    public ExportInfo getExportInfo() {
        return this.exportInfo;
    }

    public VideoConfig createVideoConfigWithFlag() {
        if (exportListener == null) {
            return new VideoConfig();
        }
        return exportInfo.getVideoConfig(true, exportListener.getEditDuration(), Color.BLACK);
    }

    /**
     * 处理返回键事件，若设置面板可见则关闭面板并返回 1，否则返回 0
     *
     * @return 是否拦截返回键事件
     */
    public int onBackPressed() {
        // Returns 1 only while the panel is visible; the toggle then starts the close animation,
        // so one back press consumes the event.
        if (activity != null && settingLayout.getVisibility() == View.VISIBLE) {
            toggleSettingPanel();
            return 1;
        }
        return 0;
    }

    private void toggleSettingPanel() {
        // With a duration below 1 the panel neither opens nor closes, and playback is not paused.
        if (exportListener.getDuration() < 1) {
            return;
        }
        exportListener.onVideoPause(); // Pause before opening/closing settings

        // The layout becomes GONE only when the out animation ends, so a tap during that animation
        // takes the close branch again.
        if (settingLayout.getVisibility() == View.GONE) {
            // 创建设置面板
            settingFragment = SettingFragment.newInstance(enabled);
            settingFragment.setExportInfo(exportInfo);
            settingFragment.setListener(new ExportSettingListener() {
                @Override
                public float getRatio() {
                    // Returns the lowest per-scene bitrate, capped at 100, computed from the file
                    // size of each scene's first media and its trimmed span. Example: if
                    // toReadableSize gives 2 and floatToMillis gives 4000, 8 * 2 * 1000 / 4000 =
                    // 4, which becomes the result if no scene is lower.
                    List<Scene> sceneList = exportListener.getSceneList();
                    float minVideoBitrate = 100;
                    if (sceneList != null) {
                        for (int i = 0; i < exportListener.getSceneList().size(); i++) {
                            MediaObject object = sceneList.get(i).getAllMedia().get(0);
                            float size = Utils.toReadableSize(new File(object.getMediaPath()).length());
                            float videoBitrate = (8 * size * 1000) / Utils.floatToMillis(object.getTrimEnd() - object.getTrimStart());
                            if (videoBitrate < minVideoBitrate) {
                                minVideoBitrate = videoBitrate;
                            }
                        }
                    }
                    return minVideoBitrate;
                }

                // 更新导出信息并更新 UI
                @Override
                public void applyExportInfo(ExportInfo exportInfo) {
                    // Later config calls and the next panel open both use this replacement.
                    EditExportHandler.this.exportInfo = exportInfo;
                    updateSizeText(exportInfo);
                }

                @Override
                public int getDuration() {
                    return exportListener.getDuration();
                }

                @Override
                public void onHide() {
                    // The panel is visible at this point, so the toggle closes it.
                    toggleSettingPanel();
                }
            });
            // 展示设置面板
            replaceFragment(R.id.rl_setting, settingFragment);
            sizeButton.setCompoundDrawables(null, null, arrowUpDrawable, null);
            // Pad layouts keep their button background; only the arrow changes.
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                sizeButton.setBackgroundResource(R.drawable.bg_edit_export_3);
            }
            settingLayout.setVisibility(View.VISIBLE);
            settingBackground.setVisibility(View.VISIBLE);
            Animation top_in = AnimationUtils.loadAnimation(activity, R.anim.top_in);
            settingLayout.startAnimation(top_in);
            // The close button is hidden while the panel is open and shown again on close.
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        } else {
            sizeButton.setCompoundDrawables(null, null, arrowDownDrawable, null);
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                sizeButton.setBackgroundResource(R.drawable.bg_edit_export_4);
            }
            Animation top_out = AnimationUtils.loadAnimation(activity, R.anim.top_out);
            top_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (settingFragment != null) {
                        fragmentManager.beginTransaction().remove(settingFragment).commitAllowingStateLoss();
                        settingFragment = null;
                    }
                    settingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            settingLayout.startAnimation(top_out);
            // The backdrop is hidden at once, so it stops taking taps during the animation.
            settingBackground.setVisibility(View.GONE);
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }


    public void setSizeButtonVisible(boolean visible) {
        if (activity != null) {
            ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
            // true gives VISIBLE only when the export config enables the dialog, otherwise GONE;
            // false gives INVISIBLE, which keeps the button's layout space.
            sizeButton.setVisibility(visible ? (config.isExportDialog() ? View.VISIBLE : View.GONE) : View.INVISIBLE);
        }
    }

    // 更新尺寸按钮文本
    public void updateSizeText(ExportInfo exportInfo) {
        // GIF mode comes from the argument, but the side and resolution come from the stored
        // field; applyExportInfo stores the argument first, so there both are the same object.
        if (exportInfo.isGIFMode()) {
            switch (this.exportInfo.getMinGIFSide()) {
                case 640:
                    sizeButton.setText(R.string.vemultitrack_export_rb_gif_640p);
                    break;
                case 320:
                    sizeButton.setText(R.string.vemultitrack_export_rb_gif_320p);
                    break;
                // Any side other than 640 or 320 shows the 240p label.
                default:
                    sizeButton.setText(R.string.vemultitrack_export_rb_gif_240p);
                    break;
            }
        } else {
            sizeButton.setText(this.exportInfo.getResolution());
        }
    }
}
