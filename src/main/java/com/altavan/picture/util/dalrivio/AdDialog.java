/*
 * Built only through its Builder, the dialog keeps the listener it was given and wires it to the
 * two buttons of dialog_ad when the dialog is created.
 */
package com.altavan.picture.util.dalrivio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.altavan.picture.R;

/**
 * The editor's export prompt: cancel stops the export, sure lets it go on. Both buttons only call
 * the listener; the listener dismisses the dialog.
 */
public class AdDialog extends Dialog {

    /**
     * May be null; then both buttons do nothing and the dialog stays open.
     */
    private final OnClickAdListener clickListener;

    private AdDialog(Context context, OnClickAdListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        // Neither handler dismisses the dialog, so it stays on screen until the listener closes
        // it.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onCancel();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onSure();
            }
        });
    }

    public interface OnClickAdListener {
        void onCancel();

        void onSure();
    }

    public static class Builder {
        private final Context context;
        private OnClickAdListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setClickListener(OnClickAdListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Each build makes a new dialog with the listener set so far; the caller still has to show
         * it.
         */
        public AdDialog build() {
            return new AdDialog(context, clickListener);
        }
    }
}
