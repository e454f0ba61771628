/*
 * Keeps one floating progress button on screen as an overlay window, with its state held in a
 * static singleton. show sizes the button from resources, prepares the window manager and layout
 * params, creates the FloatConvertWindow if needed, places it at the right edge and attaches it,
 * then registers a receiver that repositions it after configuration changes. setProgress stores
 * the value and forwards it only while attached. dismiss removes the view, drops the window and
 * unregisters the receiver.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.sr.uisdk.R;
import com.sr.uisdk.widget.FloatConvertWindow;

public class FloatConvertWindowUtils {
    public View floatView;
    public int buttonWidth = 50;
    public int buttonHeight = 70;
    public float progress = 0f;
    public Context context;
    public FloatConvertWindow floatWindow;
    public ConfigReceiver configReceiver;
    public boolean attached = false;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public static FloatConvertWindowUtils instance;

    public static FloatConvertWindowUtils getInstance(){
        if(instance==null){
            instance = new FloatConvertWindowUtils();
        }
        return instance;
    }

    /**
     * Removes any view already attached before adding the new one, so at most one overlay is
     * shown. Below API 23 it adds without a check, otherwise only when overlay drawing is allowed;
     * it returns false with floatView left null when drawing is refused or no window manager
     * exists.
     */
    public final boolean attachView(final View view) {
        if (floatView != null && windowManager != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
        if (windowManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                floatView = view;
                windowManager.addView(view, layoutParams);
                return true;
            } else if (Settings.canDrawOverlays(context)) {
                floatView = view;
                windowManager.addView(view, layoutParams);
                return true;
            }
        }
        return false;
    }

    /**
     * Every step checks for null first, so a second call or a call before show does nothing more;
     * a failed unregister is printed and ignored.
     */
    public void dismiss() {
        attached = false;
        if (windowManager != null && floatView != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
        floatWindow = null;
        if (configReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(configReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            configReceiver = null;
        }
    }

    /**
     * Stores the application context and fills windowManager and layoutParams only on the first
     * call; layoutParams refers to the object held in Global, so the size and position set later
     * change that object too.
     */
    public final void initLayoutParams(Context context) {
        this.context = context.getApplicationContext();
        if (windowManager == null) {
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (layoutParams == null) {
            layoutParams = Global.WIN_LAYOUT_PARAMS;
            Global.setDefaultParam(layoutParams);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

    }
    public final boolean isShowing() {
        return attached;
    }
    public void setProgress(float progress) {
        this.progress = progress;
        updateProgress();
    }

    public final void updateProgress() {
        if (floatWindow != null && attached) {
            floatWindow.setProgress(progress);
        }
    }

    public void show(Context context) {
        // The width includes the right padding, so the window covers the button plus that margin;
        // all three values are in pixels.
        buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.float_button_height);
        buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.float_button_width) + context.getResources().getDimensionPixelSize(R.dimen.sr_float_padding_right);
        initLayoutParams(context);
        updateLayout();
        // Recomputes attachment from whether the window is the currently attached view, matching
        // what updateLayout already set.
        attached = floatWindow != null && floatView == floatWindow;
        // The receiver is registered once on the application context and kept until dismiss.
        if (configReceiver == null) {
            configReceiver = new ConfigReceiver() {
                @Override
                public void onConfigChanged() {
                    // Repositions only while this window is the attached view; a delayed call
                    // arriving after dismiss finds floatWindow null and does nothing.
                    if (floatWindow != null && isShowing() && floatView == floatWindow) {
                        floatWindow.refreshPosition();
                    }
                }
            };
            context.getApplicationContext().registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    /**
     * Needs initLayoutParams to have run, since it uses context, layoutParams and windowManager.
     */
    public final void updateLayout() {
        if (floatWindow == null) {
            floatWindow = new FloatConvertWindow(context.getApplicationContext(), layoutParams);
        }
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeight;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        // Puts the window flush with the right screen edge with its bottom at 20% of screen
        // height; on a 1080x2400 screen with a 150x200 button this gives x=930 and y=480-200=280.
        layoutParams.x = (int) ((dm.widthPixels - (layoutParams.width)));
        layoutParams.y = (int) ((dm.heightPixels * 0.2f - layoutParams.height));
        attached = attachView(floatWindow);
        // Reapplies any progress set while the window was not attached.
        updateProgress();
    }

}
