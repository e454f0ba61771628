/*
 * The builder stores what the dialog needs, and show attaches the builder to a new
 * BaseCircleDialog shown under the tag circleDialog. dismiss closes that dialog and forgets it.
 */
package com.mylhyl.circledialog;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.view.listener.OnCreateBodyViewListener;

/**
 * Stand-in for the CircleDialog library (com.mylhyl:circleDialog, not served): a builder for a
 * dialog whose body is a layout bound by the caller. Only the members the app calls.
 */
public final class CircleDialog {

    public static class Builder {
        public final DialogParams params = new DialogParams();
        public int bodyLayoutId;
        public OnCreateBodyViewListener bodyViewListener;
        public BaseCircleDialog dialog;
        public DialogInterface.OnDismissListener dismissListener;

        public Builder configDialog(ConfigDialog configDialog) {
            configDialog.onConfig(params);
            return this;
        }

        public Builder setBodyView(int layoutId, OnCreateBodyViewListener listener) {
            bodyLayoutId = layoutId;
            bodyViewListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public BaseCircleDialog show(FragmentManager manager) {
            dialog = new BaseCircleDialog();
            dialog.builder = this;
            dialog.show(manager, "circleDialog");
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }
    }
}
