/*
 * Shows a dropdown popup for choosing the recording orientation, storing 0, 1 or 2 through
 * `SRConfig.setOrientation`. Each option dismisses the popup and notifies the listener. Opening
 * the popup runs `animate()` to dim the activity window, and dismissing it runs `animate()` again.
 * The shared `reversed` flag, flipped when an animation ends, makes each run go the opposite way
 * to the one before.
 */
package com.sr.uisdk.utils.pop;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sr.uisdk.R;
import com.sr.uisdk.utils.AnimUtil;
import com.sr.uisdk.utils.SRConfig;
import com.alvaza.base.lib.utils.CoreUtils;

public class PopOrientationHandler {
    public Activity activity;
    public PopListener listener;
    /**
     * Last window alpha applied by the animation.
     */
    public float alpha = 1.0f;
    public AnimUtil animator;
    /**
     * False makes the next run dim the window; true makes it undim. It flips only when a run ends.
     */
    public boolean reversed = false;

    public PopOrientationHandler(Activity activity, PopListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A new AnimUtil is created each time show() is called, so the flag is what carries the
     * direction between runs.
     */
    public void show(View view) {
        animator = new AnimUtil();

        final View mPopView = LayoutInflater.from(activity).inflate(R.layout.sr_pop_orientation_layout, null);

        final PopupWindow popupWindow =
                new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final View autoLayout = mPopView.findViewById(R.id.autoLayout);
        final View landscapeLayout = mPopView.findViewById(R.id.landscapeLayout);
        final View portraitLayout = mPopView.findViewById(R.id.portraitLayout);

        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice maps 0 to auto, 1 to landscape and 2 to portrait. Dismissing also
                // fires onDismiss, so the listener runs twice on a click.
                SRConfig.setOrientation(0);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        landscapeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SRConfig.setOrientation(1);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        portraitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SRConfig.setOrientation(2);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even a transparent one, is set so the outside-touch dismissal
        // takes effect on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Shifts the popup 35 dp left; the 60 passed next is a y offset in pixels.
        int xPos = -CoreUtils.dpToPixel(35f);

        popupWindow.showAsDropDown(view, xPos, 60);
        animate();

        //监听关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undims the window. A tap outside the popup also lands here and calls the
                // listener without changing the setting.
                animate();
                listener.onSelected();
            }
        });


    }

    /**
     * 透明度动画
     */
    public void animate() {
        animator.setRangeAndDuration(0.8f, 1.0f, 500);
        animator.setUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void onUpdate(float percent) {
                // With reversed false, 0.8 gives alpha 1.0 and 1.0 gives 0.8, dimming the window;
                // with reversed true the value is used as is, brightening it.
                alpha = reversed ? percent : 1.8f - percent;
                applyWindowAlpha(alpha);
            }
        });
        animator.setEndListener(new AnimUtil.EndListener() {
            @Override
            public void onEnd(Animator animator) {
                reversed = !reversed;
            }
        });
        animator.start();
    }

    /**
     * Applies the alpha to the whole activity window and, on Android M and later, also sets
     * FLAG_DIM_BEHIND.
     */
    public final void applyWindowAlpha(float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = value;
        activity.getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
