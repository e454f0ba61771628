/*
 * Shows a centered two-button dialog asking the user to confirm or decline a permission request,
 * and reports the choice to an OnClickListener. The views are bound in onViewCreated. onStart
 * gives the window a transparent background and sets it to 80% of the screen width, with its
 * height wrapping the content.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altavan.sportdv.R;

public class DialogRequestPermissionsTips extends DialogFragment {
    public TextView titleView;
    public TextView useDescriptionView;
    public TextView cancelView;
    public TextView confirmView;

    /**
     * When this is null, neither button does anything, so the dialog stays open until it is
     * dismissed another way.
     */
    public OnClickListener clickListener;

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        useDescriptionView = view.findViewById(R.id.tv_use_description);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);

        // 设置监听器
        cancelView.setOnClickListener(this::onClick);
        confirmView.setOnClickListener(this::onClick);
    }

    /**
     * The cancel path also needs a live dialog and notifies before dismissing, while confirm
     * dismisses first and then calls onConfirm, so the dialog is already closing when the caller
     * reacts.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (clickListener != null && getDialog() != null) {
                clickListener.onCancel();
                dismiss();
            }
        }else if(id == R.id.tv_confirm){
            if (clickListener != null) {
                dismiss();
                clickListener.onConfirm();
            }
        }
    }

    public DialogRequestPermissionsTips setClickListener(OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public interface OnClickListener{
        void onConfirm();
        void onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_request_permissions_tips, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: 1080 px × 0.8 = 864 px wide; the double result is truncated by the int
                // cast.
                int width = (int) (screenWidth * 0.8); // 宽度为screenWidth的80%
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
