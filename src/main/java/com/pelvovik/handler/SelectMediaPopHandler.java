/*
 * Shows a drop-down popup offering photo or video next to an anchor view and reports the tap
 * through Callback. While it is open, the host activity window fades from opacity 1.0 to 0.8, and
 * it fades back when the popup is dismissed. Both fades run on the animUtil made in showPopup, so
 * animateDismiss needs showPopup to have run first.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.utils.AnimUtil;
import com.alvaza.base.lib.utils.CoreUtils;

public class SelectMediaPopHandler {
    public Activity activity;
    public float alpha = 1.0f;
    /**
     * Chooses the fade direction: false for the opening fade, true after dismissal. animateDismiss
     * reads it once, when it starts.
     */
    public boolean flipped = false;
    public Callback callback;

    public SelectMediaPopHandler(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface Callback {
        void onPhotoSelected();

        void onVideoSelected();
    }

    public AnimUtil animUtil;

    public void showPopup(View anchorView) {
        animUtil = new AnimUtil();

        View contentView = LayoutInflater.from(activity).inflate(R.layout.camera_popup, null);
        // The last argument makes the popup focusable. With outside touch enabled below, a tap
        // elsewhere dismisses it and runs the dismiss listener.
        PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        TextView tvPhoto = (TextView) contentView.findViewById(R.id.tvPhoto);
        TextView tvVideo = (TextView) contentView.findViewById(R.id.tvVideo);

        tvPhoto.setOnClickListener(v -> {
            popup.dismiss();
            callback.onPhotoSelected();
        });

        tvVideo.setOnClickListener(v -> {
            popup.dismiss();
            callback.onVideoSelected();
        });

        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The popup sits 25 dp, converted to pixels, to the left of the anchor's left edge and 10
        // px below it.
        int  padding= CoreUtils.dpToPixel(25.0F);
        popup.showAsDropDown(anchorView, -padding, 10);
        flipped = false;
        animateDismiss();

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether by a choice or by an outside tap, fades the window back
                // from 0.8 to 1.0.
                flipped = true;
                animateDismiss();
            }
        });

    }

    public void animateDismiss() {
        animUtil.setRange(0.8f, 1f, 500L);
        final boolean restore = flipped;
        animUtil.setUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void onUpdate(float curValue) {
                // The range is always 0.8 to 1. On show (flipped false), alpha runs 1.0 down to
                // 0.8; on dismiss (flipped true), it runs 0.8 up to 1.0.
                alpha = restore ? curValue : (1.8f - curValue);
                setWindowAlpha(alpha);
            }
        });
        animUtil.start();
    }


    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        // FLAG_DIM_BEHIND is added on each call and is not cleared here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
