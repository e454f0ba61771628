/*
 * Keeps one shared set of overlay windows for a screen recorder UI and swaps which of them is
 * added to the window manager. attach sets up the context, window manager and shared layout
 * params, builds the windows and adds the small float window. The shadow and main windows hand
 * control back through showFloatWindow, while the float window's close button calls release.
 * Recording, paused and progress values are stored here and pushed to whichever windows exist, so
 * windows built later get the same state. Paint and tools windows are created on demand and
 * toggled on and off.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sr.core.RecSdkManager;
import com.sr.uisdk.R;
import com.sr.uisdk.api.SdkEntry;
import com.sr.uisdk.fragment.RecordViewModel;
import com.sr.uisdk.widget.FloatPaintWindow;
import com.sr.uisdk.widget.FloatToolsWindow;
import com.sr.uisdk.widget.FloatWindow;
import com.sr.uisdk.widget.MainSRFloatWindow;
import com.sr.uisdk.widget.ShadowSRFloatWindow;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 悬浮窗管理器
 *
 */
public class FloatWindowUtils {

    /**
     * Shared by every attached view, so each newly added view takes the size and position last
     * written here.
     */
    public WindowManager.LayoutParams layoutParams;
    public Context context;
    public WindowManager windowManager;

    public FloatWindow floatWindow;
    public FloatPaintWindow paintWindow;
    public FloatToolsWindow toolsWindow;
    public ShadowSRFloatWindow shadowWindow;
    public MainSRFloatWindow mainFloatWindow;
    /**
     * 当前正在显示的View
     */
    public View attachedView;

    /**
     * Set true by attach and initWindows and false by release; the configuration receiver only
     * snaps the float window while it is true.
     */
    public boolean visible = false;

    public ConfigReceiver configReceiver;


    public boolean recording;
    public boolean paused = false;
    public int progress = 0;
    public RecordViewModel viewModel;

    public static FloatWindowUtils instance;

    /**
     * Creates the single instance on the first call; later calls return the same object, whose
     * fields outlive each attach and release cycle.
     */
    public static FloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new FloatWindowUtils();
        }
        return instance;
    }

    /**
     * Must run before any method that touches windows, because initWindows and the toggles read
     * the context, windowManager and layoutParams that initLayoutParams sets.
     */
    public void attach(Context context) {
        initLayoutParams(context);
        initWindows();
        visible = true;
        configReceiver = new ConfigReceiver() {
            @Override
            public void onConfigChanged() {
                if (floatWindow != null) {
                    // Snapping applies only while the float window is the view currently added,
                    // not while the main or shadow window is shown.
                    if (FloatWindowUtils.this.isVisible() && attachedView == floatWindow) {
                        floatWindow.snapToEdge();
                    }
                }
            }
        };
        // Registered on the application context; release unregisters it from that same context.
        context.getApplicationContext().registerReceiver(configReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

    }

    /**
     * Each window is built only when its field is null, so after release clears floatWindow and
     * mainFloatWindow, the next attach rebuilds those two and keeps the existing shadow window.
     */
    public final void initWindows() {

        if (shadowWindow == null) {
            shadowWindow = new ShadowSRFloatWindow(context.getApplicationContext(), () -> {
                showFloatWindow();
            });

        }
        if (mainFloatWindow == null) {
            mainFloatWindow = new MainSRFloatWindow(context.getApplicationContext(), new MainSRFloatWindow.MainWindowListener() {
                @Override
                public void onRecordStart() {
                    // A tap while a recording is already running only shows a toast; otherwise a
                    // new recording is started through resetRecordState.
                    if (RecordHelper.getInstance().isRecording()) {
                        Toast.makeText(context, context.getString(R.string.sr_record_prepareing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resetRecordState();
                }

                @Override
                public void onToolsClick() {
                    // Switches back to the float window first, then shows or hides the tools
                    // window.
                    onCenterMenuClick();
                    toggleToolsWindow();
                }

                @Override
                public void onCenterMenuClick() {
                    showFloatWindow();
                }


            }, layoutParams);
        }
        if (floatWindow == null) {
            floatWindow = new FloatWindow(context.getApplicationContext(), new FloatWindow.FloatWindowListener() {
                @Override
                public void onStatusClick() {
                    // Same guard as the main window's start button.
                    if (RecordHelper.getInstance().isRecording()) {
                        Toast.makeText(context, context.getString(R.string.sr_record_prepareing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resetRecordState();
                }


                @Override
                public void onCloseClick() {
                    release();
                }
            }, layoutParams);
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);

        // WRAP_CONTENT is -2, so x becomes the real screen width plus two, e.g. a screen 1080
        // pixels wide gives x = 1082.
        layoutParams.x = dm.widthPixels - layoutParams.width;

        // 150 dp converted to pixels for the current density.
        layoutParams.y = CoreUtils.dpToPixel(150.0F);


        setAttachedView(floatWindow);
        visible = true;
        // Pushes the stored state into the windows just built, which may have been created after
        // setRecording, setPaused or setProgress were called.
        applyRecording();
        applyPaused();
        applyProgress();
    }

    /**
     * Hands the start over to SdkEntry.verifyAndRecord, then zeroes the stored progress and the
     * progress shown in both windows.
     */
    public final void resetRecordState() {

        SdkEntry.verifyAndRecord(context);

        setProgress(0);

    }

    public void refreshIfShown() {
        // Acts only when attached, visible and showing a view other than the float window; in that
        // case it swaps back to the float window.
        if (visible && windowManager != null && attachedView != null && floatWindow != attachedView)
            showFloatWindow();
    }

    public final void setAttachedView(View view) {
        // Removing the old view before adding the new one keeps at most one view added through
        // this method; with no window manager the view is only remembered.
        if (attachedView != null && windowManager != null) {
            windowManager.removeViewImmediate(attachedView);
            attachedView = null;
        }
        attachedView = view;
        if (windowManager != null) {
            windowManager.addView(attachedView, layoutParams);
        }
    }

    /**
     * Marks the manager hidden, removes the shown view and drops the float and main windows so the
     * next attach builds new ones; the shadow, paint and tools windows are kept.
     */
    public void release() {
        visible = false;
        if (windowManager != null && this.attachedView != null) {
            windowManager.removeViewImmediate(attachedView);
            this.attachedView = null;
        }
        this.floatWindow = null;
        this.mainFloatWindow = null;
        //取消注册订阅者
        if (configReceiver != null) {
            // An exception here, such as one for a receiver that is not registered, is only
            // printed, so the rest of the cleanup still runs.
            try {
                context.getApplicationContext().unregisterReceiver(configReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            configReceiver = null;
        }
        if (this.viewModel != null) {
            // Posts false to the view model's recordings value, if a view model was set through
            // setViewModel.
            this.viewModel.getRecordings().postValue(false);
        }
    }

    public final void initLayoutParams(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's context.
        this.context = context.getApplicationContext();
        if (windowManager == null) {
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        // The params are set up once; later calls only refresh the stored context.
        if (layoutParams == null) {
            // layoutParams and Global.WIN_LAYOUT_PARAMS now name the same object, so later size
            // and position changes show up in both.
            Global.setDefaultParam(layoutParams = Global.WIN_LAYOUT_PARAMS);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.setTitle(RecorderFakeUtils.getFloatViewClassName());
        }
    }

    public boolean isVisible() {
        return visible;
    }


    public final void togglePaintWindow() {
        if (paintWindow == null) {
            // The callback clears the field, so the next toggle builds a new paint window.
            paintWindow = new FloatPaintWindow(context, () -> {
                paintWindow = null;
            });
        }
        if (paintWindow.isShowing()) {
            paintWindow.dismiss();
        } else {
            paintWindow.show();

        }
    }

    public void hidePaintWindow() {
        if (paintWindow != null && paintWindow.isShowing()) {
            paintWindow.dismiss();
        }
    }

    public final void toggleToolsWindow() {
        if (toolsWindow == null) {
            toolsWindow = new FloatToolsWindow(context, new FloatToolsWindow.FloatWindowListener() {
                @Override
                public void onPaintToggled(boolean checked) {
                    // Only the checked state toggles the paint window; unchecking does nothing
                    // here.
                    if (checked) {
                        togglePaintWindow();
                    }
                }

                @Override
                public void onShotToggled(boolean checked) {
                    if (checked) {
                        // createImagePath returns null on Android Q and newer, so the screenshot
                        // call receives a null path there.
                        String screenShootFile = PathUtils.createImagePath();
                        RecSdkManager.takeScreenshot(context, screenShootFile);
                    }
                }

                @Override
                public void close() {
                    // Clearing the field lets the next toggle create a new tools window.
                    toolsWindow = null;
                }

            });
        }
        if (toolsWindow.isShowing()) {
            toolsWindow.dismiss();
        } else {
            toolsWindow.show();
        }
    }

    /**
     * Each setter stores its value before applying it, so initWindows can reapply it to windows
     * built later; the apply methods skip windows that are null.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        applyPaused();
    }

    public final void applyPaused() {
        if (mainFloatWindow != null) {
            mainFloatWindow.setPaused(this.paused);
        }
        if (floatWindow != null) {
            floatWindow.setPaused(this.paused);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        applyProgress();
    }

    public final void applyProgress() {
        if (mainFloatWindow != null) {
            mainFloatWindow.setProgress(this.progress);
        }
        if (floatWindow != null) {
            floatWindow.setProgress(this.progress);
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        applyRecording();
    }

    public final void applyRecording() {
        if (mainFloatWindow != null) {
            mainFloatWindow.setRecording(recording);
        }
        if (floatWindow != null) {
            floatWindow.setRecording(recording);
        }
    }

    public void setViewModel(RecordViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Called when leaving the main or shadow window: both are removed directly, and attachedView
     * is cleared so setAttachedView does not try to remove the main window a second time.
     */
    public final void showFloatWindow() {
        if (shadowWindow != null) {
            windowManager.removeViewImmediate(shadowWindow);
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        layoutParams.x = dm.widthPixels - layoutParams.width;
        // With height at WRAP_CONTENT (-2) this moves y down by (main height + 2) / 2 in integer
        // division, e.g. a main window 300 pixels high adds 151.
        layoutParams.y += (mainFloatWindow.getHeight() - layoutParams.height) / 2;

        windowManager.removeViewImmediate(mainFloatWindow);
        attachedView = null;
        setAttachedView(floatWindow);
    }
}
