/*
 * Shows a caller-built view inside a dialog fragment. onCreate picks the dialog style,
 * onCreateView detaches the view from any old parent and returns it as the content, and onStart
 * sizes the window, places it by the stored gravity and lets an outside touch cancel it.
 */
package com.altavan.commlib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altavan.commlib.R;

/**
 * 通用的Dialog容器。以实现div dialog容器效果
 */
public class CommDialog extends DialogFragment {
    /**
     * Returned as the dialog's content; when null, onCreateView closes the dialog instead of
     * showing it.
     */
    public View contentView;
    /**
     * Passed to window.setGravity in onStart, for example Gravity.BOTTOM to pin the dialog to the
     * bottom edge.
     */
    public int gravity;

    /**
     * Used by the fragment manager when it re-creates a shown dialog, for example after a rotation.
     * The caller's content view is not kept then, so onCreateView closes that dialog.
     */
    public CommDialog() {
        super();
    }

    public CommDialog(View contentView, int gravity) {
        super();

        this.contentView = contentView;
        this.gravity = gravity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog object is built, or it would not take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommCenterDiaog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == contentView) {
            dismissAllowingStateLoss();
            return null;
        }
        // A view can have only one parent, so it is taken out of a previous container before it is
        // returned; removeAllViews also clears every other child of that container.
        ViewParent viewParent = contentView.getParent();
        if (null != viewParent) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (null != window) {
            // Width is 93.6% of the screen width, e.g. 1080 px gives 1010 px after the cast drops
            // the fraction.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.936f);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
            WindowManager.LayoutParams lp = window.getAttributes();
            // verticalMargin is a fraction of the screen height, so 0.012 of 2400 px keeps about
            // 29 px from the edge the gravity points to.
            lp.verticalMargin = 0.012f;
            window.setAttributes(lp);
        }
    }
}
