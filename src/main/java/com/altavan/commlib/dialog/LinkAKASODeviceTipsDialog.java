/*
 * Shows a tips dialog with an optional title, image and message and confirm and cancel buttons.
 * Callers fill its public fields and call the two button setters before the dialog is shown.
 * onCreate applies the dialog style and onCreateView inflates the layout. onStart makes the window
 * 80% of the screen width with a transparent background. onViewCreated then binds the views, makes
 * visible only those whose data is set, and wires each button to call its listener and dismiss.
 * Changes made after onViewCreated are not applied.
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

public class LinkAKASODeviceTipsDialog extends DialogFragment {

    public TextView titTv,mesTv;
    public Button canBtn,cofBtn;
    public View divider;
    public OnCommDialogInterface canListener,cofListener;
    /**
     * An empty or null value leaves the matching view's visibility and text as the layout defines
     * them.
     */
    public String titTx,mesTx,cofTx,canTx;
    /**
     * Used as the message only when mesTx is empty.
     */
    public SpannableStringBuilder spannableString;
    /**
     * A value of 0 means unset: mesColor 0 keeps the layout's text color, and img 0 shows no
     * image.
     */
    public int mesColor,img;
    public ImageView imageView;

    /* ========================= Public methods ========================= */
    public LinkAKASODeviceTipsDialog setPositiveButton(String text, OnCommDialogInterface listener) {
        // Returns this so calls can be chained; it takes effect only if called before
        // onViewCreated runs.
        this.cofTx = text;
        this.cofListener = listener;
        return this;
    }

    /**
     * Same contract as setPositiveButton, for the cancel button.
     */
    public LinkAKASODeviceTipsDialog setNegativeButton(String text, OnCommDialogInterface listener) {
        this.canTx = text;
        this.canListener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /* ========================= DialogFragment lifecycle ========================= */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the library's centered dialog theme; it must be set here, before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommCenterDiaog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.link_akaso_device_tips, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set window size and transparent background
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // For example, a screen 1080 px wide gives a dialog 864 px wide, with the height
                // wrapping the content.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find views
        titTv = view.findViewById(R.id.tv_title);
        imageView = view.findViewById(R.id.iv_image);
        mesTv = view.findViewById(R.id.tv_message);
        cofBtn = view.findViewById(R.id.btn_confirm);
        canBtn = view.findViewById(R.id.btn_cancel);
        divider = view.findViewById(R.id.vertical_divider);

        // Initialize data
        if(!TextUtils.isEmpty(titTx)){
            titTv.setVisibility(View.VISIBLE);
            titTv.setText(titTx);
        }

        // img is a drawable resource id.
        if(img != 0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(img);
        }

        // A plain message takes priority, so spannableString is ignored whenever mesTx has text.
        if(!TextUtils.isEmpty(mesTx)){
            mesTv.setVisibility(View.VISIBLE);
            mesTv.setText(mesTx);
        }else if(spannableString != null){
            mesTv.setVisibility(View.VISIBLE);
            mesTv.setText(spannableString);
        }

        // Applies to whichever message text was set, and also when no message was set.
        if(mesColor != 0){
            mesTv.setTextColor(mesColor);
        }

        // Without confirm text, the button gets the same click handler but no text and no
        // visibility change, so a button the layout already shows still works.
        if(!TextUtils.isEmpty(cofTx)){
            cofBtn.setVisibility(View.VISIBLE);
            cofBtn.setText(cofTx);
            cofBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cofListener != null){
                        cofListener.onClick(LinkAKASODeviceTipsDialog.this,v);
                    }
                    // Dismisses after the listener returns, whether or not a listener is set.
                    dismiss();
                }
            });
        }else {
            cofBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cofListener != null){
                        cofListener.onClick(LinkAKASODeviceTipsDialog.this,v);
                    }
                    dismiss();
                }
            });
        }

        // Cancel mirrors confirm: it calls canListener if set, then dismisses.
        if(!TextUtils.isEmpty(canTx)){
            canBtn.setVisibility(View.VISIBLE);
            canBtn.setText(canTx);
            canBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(canListener != null){
                        canListener.onClick(LinkAKASODeviceTipsDialog.this,v);
                    }
                    dismiss();
                }
            });
        }else {
            canBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(canListener != null){
                        canListener.onClick(LinkAKASODeviceTipsDialog.this,v);
                    }
                    dismiss();
                }
            });
        }

    }
}
