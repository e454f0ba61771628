package com.pelvovik.handler;

import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.ui.LoadingDialog;
import com.alvaza.BaseVirtual;
import com.alvaza.listener.ExportListener;

/**
 * Export listener that reports through IReverseFailedCallback. On success it caches reversedPath
 * under cacheKey; otherwise it calls onFailed. All fields must be set before the export starts.
 */
class ReverseHandler$5 implements ExportListener {
    public LoadingDialog loadingDialog;
    public String cacheKey;
    public String reversedPath;
    public ReverseHandler.IReverseFailedCallback callback;
    public ReverseHandler handler;

    @Override
    public void onExportStart() {
        if (loadingDialog == null) {
            // This dialog has no cancel listener, and onExporting always returns true, so this
            // export cannot be stopped from the dialog.
            loadingDialog = new LoadingDialog.Builder(handler.activity).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        loadingDialog.show();
        handler.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onExportEnd(int result, int flag, String path) {
        handler.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (result >= BaseVirtual.RESULT_SUCCESS) {
            ReverseHandler.getReverseCache().put(cacheKey, reversedPath);
            handler.deliverReversedMedia(reversedPath, callback);
            return;
        }

        if (callback != null) callback.onFailed();
    }

    @Override
    public boolean onExporting(int progress, int total) {
        if (loadingDialog != null) {
            // A total of 0 shows Infinity or NaN.
            loadingDialog.setProgress(handler.activity.getString(R.string.template_reverse) + 100f * progress / total + "%");
        }
        return true;
    }
}
