/*
 * Abstract dialog fragment base that sits at the bottom of the screen. onCreate sets the frameless
 * BottomDialog style and creates a loading dialog, onCreateDialog sets the window gravity to
 * bottom, and onActivityCreated sizes the window from getDialogSize. showSafely adds the fragment
 * only if it is not added yet, and still adds it after state has been saved.
 */
package com.altavan.commlib.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.altavan.commlib.R;
import com.altavan.commlib.dialog.LoadingDialog;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    public LoadingDialog loadingDialog;

    public void showSafely(FragmentManager fragmentManager) {
        if (!this.isAdded()) {
            // after onSaveInstanceState a normal show would throw, so commit allowing state loss
            if (fragmentManager.isStateSaved()) {
                fragmentManager.beginTransaction()
                        .add(this, this.getTag())
                        .commitNowAllowingStateLoss();
            } else {
                // showNow commits at once, so isAdded is true right away and a second showSafely
                // call in a row is skipped.
                this.showNow(fragmentManager, this.getTag());
            }
        }
    }

    public int[] getDialogSize() {
        // The array is {width, height} in window layout values; -2 is WRAP_CONTENT, and a subclass
        // wanting full width could return {-1, -2}.
        return new int[]{-2, -2};
    }

    public void showLoading() {
        // Needs onCreate to have run first, since that is where loadingDialog is created.
        loadingDialog.show();
    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = this.getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        int[] size = getDialogSize();
        // The array needs at least two entries; index 0 is the width and index 1 is the height.
        dialog.getWindow().getAttributes().width = size[0];
        dialog.getWindow().getAttributes().height = size[1];
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(requireContext());
        loadingDialog.setCanceledOnTouchOutside(false);
        // setStyle is called in onCreate, before onCreateDialog builds the dialog, so the style is
        // applied to it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialog);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }
}
