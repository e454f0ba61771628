/*
 * Shows a toast-style layout in a dialog, with an image given as a resource id that spins around
 * its center once every 1.5 s for as long as the dialog is shown.
 */
package com.pelvovik.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

class AlertViewDialog extends Dialog {

    public final int imageResId;

    /**
     * The image id is read only in onCreate, when the dialog is first created.
     */
    public AlertViewDialog(Context context, int imageResId) {
        super(context, R.style.vemultitrack_alert_dialog);
        this.imageResId = imageResId;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_layout_toast, null);
        // Adds 271 dp of padding under the content, converted to pixels for the current screen.
        contentView.setPadding(0, 0, 0, CoreUtils.dpToPixel(271));
        setContentView(contentView);

        ImageView imageToast = findViewById(R.id.imageToast);
        imageToast.setImageResource(imageResId);

        // 1.创建一个绕自身中心旋转的RotateAnimation对象
        RotateAnimation rAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        //保持不变
        rAnim.setFillAfter(true);

        //持续时间
        rAnim.setDuration(1500);

        //无限循环
        rAnim.setRepeatCount(Animation.INFINITE);

        //匀速
        rAnim.setInterpolator(new LinearInterpolator());

        //开启无限旋转动画
        imageToast.startAnimation(rAnim);
    }

}
