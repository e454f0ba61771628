/*
 * Reads every setting from the public builder field, which CircleDialog.Builder.show fills in. A
 * fragment recreated without that field dismisses itself. onStart applies gravity, offset, width,
 * padding and alpha to the window.
 */
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mylhyl.circledialog.params.DialogParams;

/** Stand-in (CircleDialog library): the dialog fragment that shows a builder's body view. */
public class BaseCircleDialog extends DialogFragment {

    public CircleDialog.Builder builder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // recreated by the system without its builder: nothing to show
            dismissAllowingStateLoss();
            return;
        }
        setCancelable(builder.params.cancelable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (builder == null) {
            return null;
        }
        View body = inflater.inflate(builder.bodyLayoutId, container, false);
        if (builder.bodyViewListener != null) {
            builder.bodyViewListener.onCreateBodyView(new CircleViewHolder(body));
        }
        return body;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (builder == null || dialog == null || dialog.getWindow() == null) {
            return;
        }
        DialogParams params = builder.params;
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = params.gravity;
        attributes.y = params.yOff;
        if (params.width < 0) {
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (params.width > 0 && params.width <= 1) {
            attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * params.width);
        } else {
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (params.mPadding != null) {
            window.getDecorView().setPadding(params.mPadding[0], params.mPadding[1], params.mPadding[2], params.mPadding[3]);
        }
        attributes.alpha = params.alpha;
        window.setAttributes(attributes);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder != null && builder.dismissListener != null) {
            builder.dismissListener.onDismiss(dialog);
        }
    }
}
