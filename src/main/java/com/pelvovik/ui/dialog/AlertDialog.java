/*
 * Re-exports the parent alert dialog in this package, passing the context straight through.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

public class AlertDialog extends com.dalrivio.camera.ui.dialog.AlertDialog {

    public AlertDialog(@NonNull Context context) {
        super(context);
    }
}
