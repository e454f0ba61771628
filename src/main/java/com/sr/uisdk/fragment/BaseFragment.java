/*
 * Base fragment that gives subclasses view lookup, toasts and modal dialogs. Subclasses must
 * assign rootView, typically in onCreateView, before calling findView, and onDestroy clears it.
 * The resource-id dialog helpers resolve strings and pass them on to showAlertDialog, which builds
 * the actual dialog.
 */
package com.sr.uisdk.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sr.uisdk.R;

public class BaseFragment extends Fragment {
    public View rootView;

    /**
     * Looks up under rootView; the result type is inferred from the assignment target.
     */
    public <T extends View> T findView(int res) {
        return rootView.findViewById(res);
    }

    public void showToastRes(int res) {
        Toast.makeText(getContext(), getString(res), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    public void showDialogRes(int titleRes, int positive, DialogInterface.OnClickListener positiveClick, int negative, DialogInterface.OnClickListener negativeClick) {
        showAlertDialog(getString(titleRes), getString(positive), positiveClick, getString(negative), negativeClick);
    }

    /**
     * Uses the dialog_pos and dialog_neg strings as the button labels.
     */
    public void showConfirmDialog(int titleRes, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        showDialogRes(titleRes, R.string.dialog_pos, positiveClick, R.string.dialog_neg, negativeClick);
    }

    /**
     * Both callbacks are called unconditionally, so both must be non-null. Each button dismisses
     * the dialog before calling its callback. The dialog is neither cancelable nor closed by
     * outside touches, so only the two buttons close it.
     */
    public void showAlertDialog(String msg, String positive, DialogInterface.OnClickListener positiveClick, String negative, DialogInterface.OnClickListener negativeClick) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(positive, (dialog, which) -> {
            dialog.dismiss();
            positiveClick.onClick(dialog, which);
        });
        alertDialog.setNegativeButton(negative, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            negativeClick.onClick(dialogInterface, i);
        });
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a non-cancelable horizontal bar from 0 to 100, starting at 0; the caller updates
     * progress and dismisses it through the returned instance.
     */
    public ProgressDialog showProgressDialog(String content) {
        ProgressDialog dialog = new ProgressDialog(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setMessage(content);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }
}
