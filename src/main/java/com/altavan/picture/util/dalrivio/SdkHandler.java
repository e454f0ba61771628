/*
 * Shows a confirmation dialog when the export SDK reports an export or template export, and
 * resumes that export through SdkEntry once the user accepts. The two callbacks share the same
 * dialog field, so at most one dialog from this handler is shown at a time. The callback object is
 * created once per handler and handed out through getExportCallBack.
 */
package com.altavan.picture.util.dalrivio;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.callback.IExportCallBack;

public class SdkHandler {
    public final String tag = "SdkHandler";

    /**
     * The dialog currently shown, or null before the first callback; it is overwritten each time a
     * new dialog is built.
     */
    private AdDialog mDialog;


    public final IExportCallBack mExportCalBack = new IExportCallBack() {
        @Override
        public void onExportTemplate(Context context) {
            // Returns early while a dialog is still visible, so repeated callbacks do not stack
            // dialogs.
            if (mDialog != null && mDialog.isShowing()) return;
            mDialog = new AdDialog.Builder(context)
                    .setClickListener(new AdDialog.OnClickAdListener() {
                        @Override
                        public void onCancel() {
                            mDialog.dismiss();
                        }

                        @Override
                        public void onSure() {
                            mDialog.dismiss();
                            // Only the sure button resumes the template export; cancel just closes
                            // the dialog.
                            SdkEntry.onContinueExportTemplate(context);
                        }
                    }).build();
            mDialog.show();
        }

        @Override
        public void onExport(final Context context, boolean exportEnd) {
            if (mDialog != null && mDialog.isShowing()) return;
            mDialog = new AdDialog.Builder(context).setClickListener(new AdDialog.OnClickAdListener() {
                @Override
                public void onCancel() {
                    mDialog.dismiss();
                }

                @Override
                public void onSure() {
                    mDialog.dismiss();
                    // Resumes the export with true, whatever exportEnd value the callback
                    // received.
                    SdkEntry.onContinueExport(context, true);
                }
            }).build();
            mDialog.show();
        }
    };

    /**
     * Returns the same instance on every call.
     */
    public IExportCallBack getExportCallBack() {
        return mExportCalBack;
    }

}
