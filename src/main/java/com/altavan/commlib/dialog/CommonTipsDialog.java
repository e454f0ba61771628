/*
 * Shows comm_dialog_tips through CommDialog with an optional title and message and up to two
 * buttons. Each constructor inflates the layout from the given context and hands it to CommDialog
 * with a gravity, bottom by default. Setters store texts, a cancel text color and listeners that
 * onViewCreated applies, showing a button only when its listener is set. onStart runs CommDialog's
 * window setup first, then turns off canceling when cancelable is false, and for a centered dialog
 * makes the background transparent and narrows the width to 80% of the screen.
 */
package com.altavan.commlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altavan.commlib.R;

import java.util.Objects;

public class CommonTipsDialog extends CommDialog {

    public String title;
    public String message;
    /**
     * When false, onStart turns off both back-key and outside-touch canceling for the dialog.
     */
    public boolean cancelable;
    public String confirmText;
    /**
     * 0 keeps the layout's cancel text color; any other value is applied as a color int.
     */
    public int cancelTextColor;
    public String cancelText;
    /**
     * A button is shown only when its listener is non-null at view creation; the text alone does
     * not show it.
     */
    public OnCommDialogInterface confirmListener;
    public OnCommDialogInterface cancelListener;

    public TextView titleView;
    public TextView messageView;
    public TextView confirmView;
    public TextView cancelView;

    public static OnCommDialogInterface getCancelListener(CommonTipsDialog dialog) {
        return dialog.cancelListener;
    }

    public static OnCommDialogInterface getConfirmListener(CommonTipsDialog dialog) {
        return dialog.confirmListener;
    }

    public CommonTipsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonTipsDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonTipsDialog setCancelTextColor(int textColor) {
        this.cancelTextColor = textColor;
        return this;
    }

    public CommonTipsDialog setConfirmButton(String text, OnCommDialogInterface listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    public CommonTipsDialog setCancelButton(String text, OnCommDialogInterface listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public CommonTipsDialog(Context context) {
        this(context, Gravity.BOTTOM);
    }

    public CommonTipsDialog(Context context, int gravity) {
        // The layout is inflated with no parent, so its root layout params are not applied;
        // CommDialog then uses it as the content view.
        super(LayoutInflater.from(context).inflate(R.layout.comm_dialog_tips, null), gravity);

        // The two shorter constructors leave the dialog cancelable by back key and outside touch.
        cancelable = true;
    }

    public CommonTipsDialog(Context context, int gravity, boolean cancelable) {
        super(LayoutInflater.from(context).inflate(R.layout.comm_dialog_tips, null), gravity);

        this.cancelable = cancelable;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This must come after super.onStart, which sets canceled-on-touch-outside to true and
        // would undo the change.
        if(!cancelable){
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                // make background transparent only if gravity is centered
                if (Objects.requireNonNull(getDialog().getWindow()).getAttributes().gravity == Gravity.CENTER) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Width is 80% of the screen width, e.g. 1080 px gives 864 px, replacing the
                    // wider size set by CommDialog.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
                    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find views
        titleView = view.findViewById(R.id.tv_title);
        messageView = view.findViewById(R.id.tv_message);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_comfirm);

        // update the views with required values
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        if (0 != cancelTextColor) {
            cancelView.setTextColor(cancelTextColor);
        }

        // The confirm text is applied only here, so a null confirmText leaves the button without
        // text even though it is shown.
        if (null != confirmListener) {
            confirmView.setText(confirmText);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read again at click time through the static getter, so it
                    // uses the one stored in this dialog then.
                    getConfirmListener(CommonTipsDialog.this).onClick(CommonTipsDialog.this, v);
                }
            });
        } else {
            confirmView.setVisibility(View.GONE);
        }

        if (null != cancelListener) {
            cancelView.setText(cancelText);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCancelListener(CommonTipsDialog.this).onClick(CommonTipsDialog.this, v);
                }
            });
        } else {
            // Without a cancel listener the cancel view is hidden, whatever cancelText holds.
            cancelView.setVisibility(View.GONE);
        }
    }
}
