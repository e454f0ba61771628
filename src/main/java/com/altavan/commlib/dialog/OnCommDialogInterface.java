/*
 * Callback a tips-dialog button invokes with the dialog and the clicked view.
 */
package com.altavan.commlib.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public interface OnCommDialogInterface {

    void onClick(DialogFragment dialogFragment, View view);

}
