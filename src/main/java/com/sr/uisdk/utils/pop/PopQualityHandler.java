/*
 * Shows a dropdown popup for choosing recording quality. It stores 2, 1 or 0 for the three fixed
 * rows and 3 for the custom row through `SRConfig.setQuality`. The custom row appears only when
 * the stored quality is already 3, showing the saved resolution, bitrate and frame rate. Each
 * option dismisses the popup and notifies the listener. Showing the popup and dismissing it each
 * call `animate()`, and the `reversed` flag flips after each run, so the window dims and then
 * brightens. Unlike the orientation popup, this one starts the animation before showing the popup.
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
import android.widget.TextView;

import com.sr.uisdk.R;
import com.sr.uisdk.utils.AnimUtil;
import com.sr.uisdk.utils.SRConfig;
import com.alvaza.base.lib.utils.CoreUtils;

public class PopQualityHandler {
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

    public PopQualityHandler(Activity activity, PopListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(View view) {
        // A new animator on each show; only the reversed flag carries the direction between shows.
        animator = new AnimUtil();

        final View mPopView = LayoutInflater.from(activity).inflate(R.layout.sr_pop_size_layout, null);

        final PopupWindow popupWindow =
                new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final View fhdLayout = mPopView.findViewById(R.id.fhdLayout);
        final View hdLayout = mPopView.findViewById(R.id.hdLayout);
        final View sdLayout = mPopView.findViewById(R.id.sdLayout);
        final View customLayout = mPopView.findViewById(R.id.sdCustom);
        final TextView tv_custom = (TextView) mPopView.findViewById(R.id.tv_custom);

        // The custom row appears only when quality 3 is already saved. For example, 1080, 8 and 30
        // give "1080P  8Mbps   30fps".
        if (SRConfig.getQuality() == 3) {
            customLayout.setVisibility(View.VISIBLE);
            tv_custom.setText(SRConfig.getResolution() + "P  " + SRConfig.getBitrate() + "Mbps   " + SRConfig.getFrameRate() + "fps");
        } else {
            customLayout.setVisibility(View.GONE);
        }

        fhdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows map fhd to 2, hd to 1 and sd to 0. Dismissing also fires onDismiss, so
                // the listener runs twice on a click.
                SRConfig.setQuality(2);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SRConfig.setQuality(1);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        sdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SRConfig.setQuality(0);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the custom row keeps quality 3, using the values already saved in
                // SRConfig.
                SRConfig.setQuality(3);
                popupWindow.dismiss();
                listener.onSelected();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even a transparent one, is set so the outside-touch dismissal
        // takes effect on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Shifts the popup 25 dp left; the 60 passed to showAsDropDown is a y offset in pixels.
        int xPos = -CoreUtils.dpToPixel(25f);

        animate();
        popupWindow.showAsDropDown(view, xPos, 60);

        //监听关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undims the window. A tap outside the popup also lands here and calls the
                // listener without changing the quality.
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
                // With reversed false, 0.8 gives alpha 1.0 and 1.0 gives 0.8, dimming the window.
                // After the flag flips, the value is used as is and the window brightens back to
                // 1.0.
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
