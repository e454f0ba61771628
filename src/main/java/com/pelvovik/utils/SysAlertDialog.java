/*
 * Dialogs are tracked through two static slots. loadingDialog holds the one loading or progress
 * dialog; each show method for it closes the previous one before storing the new one. lastDialog
 * holds the latest alert or list dialog; createAlertDialog and show record it, and its own dismiss
 * listener clears it. Alert dialogs are built by createAlertDialog, and the show methods pass them
 * through show. show sets the dismiss listener, skips showing for a finishing activity and records
 * the dialog, so a dialog is always returned even when it is not displayed.
 */
package com.pelvovik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.dialog.DubbingDialog;

/**
 * The editor's dialogs and prompts: one loading dialog at a time (cancelLoadingDialog closes it),
 * alert dialogs with a negative and a positive button, list dialogs, the export progress dialog
 * and short prompts.
 */
public class SysAlertDialog {

    /**
     * Set by showLoadingDialog, showProgressWithButton and showProgressDialog, and cleared only by
     * cancelLoadingDialog; a dialog the user closed stays referenced until that call.
     */
    private static Dialog loadingDialog;
    /**
     * Recorded by createAlertDialog and show, and cleared by dismissDialog or by the dismiss
     * listener from forgetOnDismiss.
     */
    private static Dialog lastDialog;

    /**
     * Also the threshold in showMessage: a duration up to 2000 gives a short toast, anything
     * longer a long one.
     */
    private static final int AUTO_HIDE_MS = 2000;

    public static Dialog showLoadingDialog(Context context, int resId) {
        return showLoadingDialog(context, context.getString(resId));
    }

    /**
     * The shorter overloads fill in defaults: cancelable true and no cancel listener.
     */
    public static Dialog showLoadingDialog(Context context, String message) {
        return showLoadingDialog(context, message, true);
    }

    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
        return showLoadingDialog(context, message, cancelable, null);
    }

    /**
     * Shows the loading dialog with a message; one that is still showing is closed first.
     */
    public static Dialog showLoadingDialog(Context context, String message, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener) {
        // Closing first keeps one loading dialog at a time; otherwise the earlier one would stay
        // on screen with nothing left referring to it.
        cancelLoadingDialog();
        LoadingDialog dialog = new LoadingDialog.Builder(context)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(false)
                .create();
        dialog.setProgress(message);
        dialog.setOnCancelListener(cancelListener);
        // For a finishing activity the dialog is still created, stored and returned but never
        // shown, so callers and cancelLoadingDialog always get a non-null dialog.
        if (isShowable(context)) {
            dialog.show();
        }
        loadingDialog = dialog;
        return dialog;
    }

    public static Dialog showLoading(Context context, int resId) {
        return showLoadingDialog(context, resId);
    }

    /**
     * A loading dialog that the caller shows and closes itself; the drawable is its icon.
     */
    public static Dialog createLoadingDialog(Context context, int drawableId) {
        LoadingDialog dialog = new LoadingDialog.Builder(context).create();
        dialog.setProgress("");
        return dialog;
    }

    public static void cancelLoadingDialog() {
        if (loadingDialog != null) {
            // dismiss can throw once the activity's window is gone. The reference is cleared
            // either way, so a later call does not try again.
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
                // the window of its activity is already gone
            }
            loadingDialog = null;
        }
    }

    public static void dismissDialog() {
        if (lastDialog != null) {
            try {
                lastDialog.dismiss();
            } catch (Exception ignored) {
                // the window of its activity is already gone
            }
            lastDialog = null;
        }
    }

    /**
     * Builds (without showing) a dialog with a negative and a positive button; the colours are
     * colour resources for the button texts, 0 for the default.
     */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, int negativeColor, DialogInterface.OnClickListener negative,
                                           String positiveText, int positiveColor, DialogInterface.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A button is added only for non-empty text, so null text leaves that button out;
        // getButton then returns null, which colorButton skips.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negative);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positive);
        }
        AlertDialog dialog = builder.create();
        // The buttons are coloured once the dialog is shown, because AlertDialog creates its
        // button views only then and getButton gives null before.
        dialog.setOnShowListener(d -> {
            colorButton(context, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
            colorButton(context, dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
        });
        forgetOnDismiss(dialog);
        // The dialog is recorded before it is shown, so dismissDialog can close it however the
        // caller shows it.
        lastDialog = dialog;
        return dialog;
    }

    /**
     * As above, and whether back or a tap outside cancels it, with what runs then.
     */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, int negativeColor, DialogInterface.OnClickListener negative,
                                           String positiveText, int positiveColor, DialogInterface.OnClickListener positive,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = createAlertDialog(context, title, message, negativeText, negativeColor, negative,
                positiveText, positiveColor, positive);
        // Applied to the built dialog, on top of the AlertDialog defaults: cancelable, with no
        // cancel listener.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, int negativeColor, DialogInterface.OnClickListener negative,
                                         String positiveText, int positiveColor, DialogInterface.OnClickListener positive,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = createAlertDialog(context, title, message, negativeText, negativeColor, negative,
                positiveText, positiveColor, positive);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return show(context, dialog);
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negative,
                                         String positiveText, DialogInterface.OnClickListener positive) {
        // Colour 0 for both buttons keeps the theme's text colours.
        return show(context, createAlertDialog(context, title, message, negativeText, 0, negative,
                positiveText, 0, positive));
    }

    public static Dialog showAlertDialog(Context context, String message,
                                         String negativeText, DialogInterface.OnClickListener negative,
                                         String positiveText, DialogInterface.OnClickListener positive) {
        return showAlertDialog(context, null, message, negativeText, negative, positiveText, positive);
    }

    public static Dialog showAlertMessage(Context context, String message,
                                          String negativeText, DialogInterface.OnClickListener negative,
                                          String positiveText, DialogInterface.OnClickListener positive) {
        return showAlertDialog(context, null, message, negativeText, negative, positiveText, positive);
    }

    public static Dialog showAlertMessage(Context context, String title, String message,
                                          String negativeText, DialogInterface.OnClickListener negative,
                                          String positiveText, DialogInterface.OnClickListener positive) {
        return showAlertDialog(context, title, message, negativeText, negative, positiveText, positive);
    }

    public static Dialog showAlertMessage(Context context, String title, String message, int duration) {
        return showMessageDialog(context, title, message, duration);
    }

    /**
     * A message with one button that closes it.
     */
    public static Dialog showMessageDialog(Context context, String title, String message, int duration) {
        // The only button is the positive one with the system OK text, and tapping it dismisses
        // the dialog.
        return showAlertDialog(context, title, message, null, null,
                context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
    }

    public static Dialog showMessageDialog(Context context, int titleId, int messageId, int duration) {
        // titleId 0 passes a null title, which createAlertDialog leaves off, so the dialog has no
        // title.
        return showMessageDialog(context, titleId == 0 ? null : context.getString(titleId),
                context.getString(messageId), duration);
    }

    public static Dialog showTextDialog(Context context, String title, String message, int duration) {
        return showMessageDialog(context, title, message, duration);
    }

    public static Dialog showResDialog(Context context, int titleId, int messageId, int duration) {
        return showMessageDialog(context, titleId, messageId, duration);
    }

    public static Dialog showListDialog(Context context, String title, String[] items,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The listener gets the tapped item's index as which, and AlertDialog closes the list
        // after an item is tapped.
        builder.setItems(items, listener);
        return show(context, builder.create());
    }

    /**
     * A message that closes itself after the duration in milliseconds (a default for 0).
     */
    public static Dialog showAutoHideDialog(Context context, String title, String message, int duration) {
        // With no button texts the dialog has no buttons; it closes on the timer, or earlier by
        // back or an outside tap, since it stays cancelable.
        Dialog dialog = showAlertDialog(context, title, message, null, null, null, null);
        // The timer posts to the main thread, and isShowing skips a dialog already closed. For
        // example, duration 0 waits 2000 ms and duration 3500 waits 3500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                    // the window of its activity is already gone
                }
            }
        }, duration > 0 ? duration : AUTO_HIDE_MS);
        return dialog;
    }

    public static void showPrompt(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }

    /**
     * A short prompt: a toast with the message.
     */
    public static void showMessage(Context context, String title, String message, int duration) {
        // A null context or an empty message shows nothing.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps the toast from depending on an activity that may be
        // finishing. For example, duration 3000 gives LENGTH_LONG and 2000 gives LENGTH_SHORT.
        Toast.makeText(context.getApplicationContext(), message,
                duration > AUTO_HIDE_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The export progress: percentage and cover; the listener runs when the user cancels.
     */
    public static HorizontalProgressDialog showHorizontalProgressDialog(Context context, String message,
                                                                        boolean indeterminate, boolean cancelable,
                                                                        DialogInterface.OnCancelListener cancelListener) {
        // This dialog is not stored in loadingDialog, so cancelLoadingDialog does not close it;
        // the caller keeps the returned dialog to update and close it.
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // An outside tap never cancels the export; only back can, and only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        if (isShowable(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Asks whether a recording replaces the original sound; the listener reads the choice.
     */
    public static Dialog createDubbingDialog(Context context, DialogInterface.OnClickListener listener) {
        // Built but not shown; the caller shows it.
        DubbingDialog dialog = new DubbingDialog(context);
        dialog.setPositiveButton(listener);
        return dialog;
    }

    /** A dismissed dialog stops being lastDialog. */
    private static void forgetOnDismiss(Dialog dialog) {
        // Comparing with the dismissed dialog keeps an older dialog's dismiss from clearing a
        // newer lastDialog. A caller that later sets its own dismiss listener replaces this one,
        // and lastDialog then keeps that dialog until dismissDialog.
        dialog.setOnDismissListener(d -> {
            if (lastDialog == d) {
                lastDialog = null;
            }
        });
    }

    private static Dialog show(Context context, Dialog dialog) {
        // Setting the listener again is harmless for dialogs from createAlertDialog and is what
        // list dialogs rely on.
        forgetOnDismiss(dialog);
        if (isShowable(context)) {
            dialog.show();
        }
        lastDialog = dialog;
        return dialog;
    }

    private static boolean isShowable(Context context) {
        // Contexts that are not activities always count as showable.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static void colorButton(Context context, Button button, int colorId) {
        // Colour 0 keeps the theme colour, and a null button (no text given) is skipped.
        if (button != null && colorId != 0) {
            button.setTextColor(ContextCompat.getColor(context, colorId));
        }
    }

    /**
     * Like the one-listener form; the negative listener runs when the user declines.
     */
    public static Dialog createDubbingDialog(Context context, DialogInterface.OnClickListener listener,
                                             DialogInterface.OnClickListener negativeListener) {
        // The cast holds because the one-listener form always returns a DubbingDialog.
        DubbingDialog dialog = (DubbingDialog) createDubbingDialog(context, listener);
        dialog.setNegativeButton(negativeListener);
        return dialog;
    }

    /** Called when a list dialog's cancel button is tapped (see AlertListViewDialog). */
    public interface CancelListener {
        void cancel();
    }

    /**
     * Shows a progress dialog with the message and a button that runs the listener; it is the
     * loading dialog, so cancelLoadingDialog closes it.
     */
    public static com.pelvovik.ui.ExtProgressDialog showProgressWithButton(Context context, int resId,
                                                                          android.view.View.OnClickListener listener) {
        // The same one-at-a-time rule as showLoadingDialog: an earlier loading or progress dialog
        // is closed first.
        cancelLoadingDialog();
        com.pelvovik.ui.ExtProgressDialog dialog = new com.pelvovik.ui.ExtProgressDialog(context);
        dialog.setProgressText(context.getString(resId));
        dialog.setOnButtonClickListener(listener);
        // Neither back nor an outside tap closes this dialog; it ends through cancelLoadingDialog
        // or whatever the button listener does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (isShowable(context)) {
            dialog.show();
        }
        loadingDialog = dialog;
        return dialog;
    }

    /**
     * Shows a progress dialog with the message (no button); it is the loading dialog, so
     * cancelLoadingDialog closes it.
     */
    public static com.pelvovik.ui.ExtProgressDialog showProgressDialog(Context context, String message) {
        cancelLoadingDialog();
        com.pelvovik.ui.ExtProgressDialog dialog = new com.pelvovik.ui.ExtProgressDialog(context);
        // Cancelable is left at the dialog's own default here, unlike the form with a button.
        dialog.setProgressText(message);
        if (isShowable(context)) {
            dialog.show();
        }
        loadingDialog = dialog;
        return dialog;
    }
}
