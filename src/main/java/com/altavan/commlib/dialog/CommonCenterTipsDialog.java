/*
 * Shows a centered tips dialog with an optional title, image, message and up to two buttons.
 * Setters and public fields store the content; onViewCreated reads it from
 * comm_dialog_center_tips, hides each part whose value is empty or 0, and hides the divider when
 * either button is missing. onStart makes the window background transparent and sets its width to
 * 80% of the screen. Button clicks read the listener at click time and pass this dialog and the
 * clicked view to it, without closing the dialog here.
 */
package com.altavan.commlib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altavan.commlib.R;

public class CommonCenterTipsDialog extends DialogFragment {

    public String title;
    public String messageText;
    /**
     * Used only when messageText is null or empty; it has no setter, so callers assign it
     * directly.
     */
    public SpannableStringBuilder spannableMessage;
    /**
     * 0 keeps the message color set in the layout; any other value is applied as a color int.
     */
    public int messageColor;
    public String confirmText;
    public String cancelText;
    /**
     * 0 hides the image view; it has no setter, so callers assign a drawable resource id directly.
     */
    public int imageResId;
    public OnCommDialogInterface confirmListener;
    public OnCommDialogInterface cancelListener;

    public TextView titleView;
    public TextView messageView;
    public Button confirmButton;
    public Button cancelButton;
    public ImageView imageView;
    /**
     * Hidden when either button is hidden, so it only shows between two visible buttons.
     */
    public View dividerView;

    public static OnCommDialogInterface getCancelListener(CommonCenterTipsDialog dialog) {
        return dialog.cancelListener;
    }

    public static OnCommDialogInterface getConfirmListener(CommonCenterTipsDialog dialog) {
        return dialog.confirmListener;
    }

    public CommonCenterTipsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonCenterTipsDialog setMessage(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public CommonCenterTipsDialog setConfirmButton(String text, OnCommDialogInterface listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    public CommonCenterTipsDialog setCancelButton(String text, OnCommDialogInterface listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommCenterDiaog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.comm_dialog_center_tips, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                // make background transparent
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Width is 80% of the screen width, e.g. 1080 px gives 864 px; height follows the
                // content.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find views
        titleView = view.findViewById(R.id.tv_title);
        imageView = view.findViewById(R.id.iv_image);
        messageView = view.findViewById(R.id.tv_message);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        dividerView = view.findViewById(R.id.vertical_divider);

        // update the views with required values
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (imageResId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResId);
        }

        // A plain message takes precedence, then the spannable one; with neither, the message view
        // is hidden.
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageText);
        } else if (null != spannableMessage) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(spannableMessage);
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (messageColor != 0) {
            messageView.setTextColor(messageColor);
        }

        // The button shows only with non-empty text; a null listener leaves it visible but doing
        // nothing when clicked.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one assigned after the view
                    // is built is still used.
                    if (null != getConfirmListener(CommonCenterTipsDialog.this)) {
                        getConfirmListener(CommonCenterTipsDialog.this).onClick(CommonCenterTipsDialog.this, v);
                    }
                }
            });
        } else {
            // With only a cancel button, e.g., this hides the divider together with the confirm
            // button.
            dividerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != getCancelListener(CommonCenterTipsDialog.this)) {
                        getCancelListener(CommonCenterTipsDialog.this).onClick(CommonCenterTipsDialog.this, v);
                    }
                }
            });
        } else {
            // With only a confirm button, the divider is hidden here as well.
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Adds nothing to the inherited dismiss.
        super.dismiss();
    }
}
