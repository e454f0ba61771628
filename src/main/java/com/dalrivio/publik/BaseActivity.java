/*
 * Base activity that applies the saved app language to its context, tracks whether it is active
 * across lifecycle callbacks, and offers helpers for fragments, view visibility with optional
 * animation, toasts, dialogs and a watermark. attachWatermark stores the container and posts
 * watermarkRunnable on the handler, and the runnable builds the WatermarkHandler. updateWatermark
 * and resetWatermark only take effect after that. onStop and onDestroy cancel a pending runnable.
 * pauseWatermark shows a hint view and fades it out after a delay, with animDelayed marking the
 * wait.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.widget.Toast;

import com.pelvovik.api.SdkEntry;
import com.sr.uisdk.api.ChangeLanguageHelper;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.base.AbsActivity;
import com.sr.core.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.WatermarkHandler;

public class BaseActivity extends AbsActivity {

    public boolean active = false;
    public int counter = 0;

    /**
     * 添加水印,并设置属性
     */
    public RelativeLayout watermarkContainer;
    public ActivityResultLauncher watermarkLauncherA;
    public ActivityResultLauncher watermarkLauncherB;
    public WatermarkHandler watermarkHandler;
    /**
     * Builds the watermark handler only once a container has been set. Because it is posted rather
     * than run directly, construction happens on a later pass of the handler's looper.
     */
    public Runnable watermarkRunnable = new Runnable() {
        @Override
        public void run() {
            if (watermarkContainer != null){
                watermarkHandler = new WatermarkHandler(BaseActivity.this, watermarkContainer,watermarkLauncherA,watermarkLauncherB);
            }
        }
    };
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    public String logTag = "baseActivity";

    public String pageTag = "baseActivity";

    /**
     * Matches on the end of the language code, so "zh" returns true and "en" returns false.
     */
    public static boolean isChineseLocale(Context context) {
            if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                return true;
            } else {
                return false;
            }

    }

     public View getViewById(int id) {
        return findViewById(id);
    }

     public void replaceFragment(int id, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(id, fragment);
        // Allowing state loss means the call does not throw after the activity has saved its
        // state, but the change may then be missing when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void resetWatermark() {
        updateWatermark(0);
    }

    /**
     * Does nothing until watermarkRunnable has created watermarkHandler. resetWatermark passes a
     * delay of 0.
     */
    public void updateWatermark(int delayTime) {
        if (watermarkHandler != null) {
            watermarkHandler.update(delayTime);
        }
    }

    public String formatTime(int ms) {
        return DateTimeUtils.formatDuration(ms, true, true);
    }

    public void showMessage(int resid) {
        showAlertDialog(getString(resid));
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showAlertDialog(String msg) {
        SysAlertDialog.showMessageDialog(BaseActivity.this, null, msg, 0);
    }

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped before it reaches super, so resources load in the language that
        // ChangeLanguageHelper reports.
        super.attachBaseContext(ChangeLanguageHelper.wrapContext(context, ChangeLanguageHelper.getLanguage(context)));
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void setViewVisibility(int id, int visibility, int animationId) {
        View view = findViewById(id);
        if (view != null) {
            // Clears any running animation first so that an earlier fade cannot overlap the new
            // state.
            view.clearAnimation();
            // Animates only for a positive id and a real change. For example, GONE to VISIBLE with
            // an id animates, while VISIBLE to VISIBLE just sets the value.
            if (animationId > 0 && view.getVisibility() != visibility) {
                Animation animation = AnimationUtils.loadAnimation(this, animationId);
                view.setAnimation(animation);
            }
            view.setVisibility(visibility);
        }
    }

    public boolean animDelayed = false;

    /**
     * Marks the view as waiting for its delayed fade. The flag is cleared when the new animation
     * actually starts.
     */
    public void clearAnimDelayControl(View view) {
        animDelayed = true;
        view.clearAnimation();
    }

    public void setViewVisible(int id, boolean isVisible) {
        setViewVisibility(id, isVisible ? View.VISIBLE : View.GONE, 0);
    }

    public void attachWatermark(RelativeLayout layout) {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        // In a standalone app only non-members get the watermark. Otherwise it is always attached.
        if(uiConfiguration.isAloneApp()){
            //会员去除水印，则不显示去水印提示。
            if (!uiConfiguration.isMember()) {
                watermarkContainer = layout;
                handler.post(watermarkRunnable);
            }
        } else {
            watermarkContainer=layout;
            handler.post(watermarkRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending runnable so that no watermark handler is built for a destroyed
        // activity.
        handler.removeCallbacks(watermarkRunnable);
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a watermark build still queued when the activity leaves the screen.
        handler.removeCallbacks(watermarkRunnable);
    }

    public boolean watermarkPaused = false;

    /**
     * @param view 带提示文字的父控件
     */
    public void pauseWatermark(View view) {
        // The called method sets watermarkPaused back to false before returning.
        watermarkPaused = true;
        startAnimDelayControl(view);
    }

    /**
     * The view becomes visible at once, and alpha_out starts only after a 2000 ms offset. During
     * that offset animDelayed stays true, and onAnimationStart resets it.
     */
    public void startAnimDelayControl(View view) {
        clearAnimDelayControl(view);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        animation.setStartOffset(2000);
        watermarkPaused = false;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                animDelayed = false;
            }
        });
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void clickView(View view) {

    }


}
