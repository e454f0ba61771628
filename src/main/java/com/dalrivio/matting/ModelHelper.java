/*
 * Makes the matting model files available and reports their paths. When both files for the mode
 * are already on disk, it runs SoHelper.downloadAndLoad and passes the paths on when that
 * succeeds. Otherwise, if failDown is set, it downloads them through ModelAssetHelper while a
 * loading dialog shows the percentage. When the files are missing and failDown is false, neither
 * callback method is called.
 */
package com.dalrivio.matting;

import android.content.Context;

import com.dalrivio.camera.R;
import com.dalrivio.matting.mode.ModelAssetHelper;
import com.dalrivio.matting.so.SoHelper;
import com.dalrivio.ui.dialog.LoadingDialog;

public class ModelHelper {

    public LoadingDialog loadingDialog;

    public ModelAssetHelper assetHelper = new ModelAssetHelper();
    public Context context;

    public void prepareModel(final Context context, final int mode, final Callback callback, final boolean failDown) {
        this.context = context;
        ModelAssetHelper.IModel model = assetHelper.findModel(mode);
        if (model != null) {
            new SoHelper().downloadAndLoad(context, new SoHelper.Callback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess(model.getModelPath(), model.getProtoPath());
                }

                @Override
                public void onError() {
                    callback.onFailed();
                }

                @Override
                public void onProgress3(float percent) {

                }
            });
        } else if (failDown) {
            assetHelper.start(context, new ModelAssetHelper.Callback() {
                public final int maxProgress = 100;

                @Override
                public void onStart() {
                    // The dialog is created and shown here with 0 percent before any progress
                    // arrives.
                    showLoading(context.getString(R.string.vecamera_downloading) + "0%");
                }

                @Override
                public void onProgress2(float percent) {
                    // percent arrives as a fraction from 0 to 1. For example, 0.475 becomes 47
                    // after scaling by 100 and truncating.
                    showLoading(context.getString(R.string.vecamera_downloading) + (int) (percent * maxProgress) + "%");
                }

                @Override
                public void onSuccess(String modelPath, String protoPath) {
                    // The dialog is closed before the caller is told, on success and on failure
                    // alike.
                    dismissLoading();
                    callback.onSuccess(modelPath, protoPath);
                }

                @Override
                public void onFailed3() {
                    dismissLoading();
                    callback.onFailed();
                }
            });

        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String msg) {
        // Built lazily from the context stored by prepareModel, so prepareModel must run before
        // showLoading. The cancel listener stops the asset download.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(context)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setCancelListener(() -> assetHelper.cancelDownload())
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // setMessage runs on every call, so repeated progress updates reuse the one dialog already
        // showing.
        loadingDialog.setMessage(msg);
    }


    public interface Callback {
        void onSuccess(String modelPath, String protoPath);

        void onFailed();
    }
}
