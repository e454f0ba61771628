/*
 * Drives a transition picker. loadTransitions asks the model for a pack's list and shows it.
 * downloadTransition opens a progress dialog, downloads one item and reports success or failure to
 * the view under the item's position. cancelRequest stops the model's work. Each entry point and
 * each callback first checks that the weakly held view still exists and otherwise returns quietly.
 * The model is created when the field is initialised, and the constructor's Context is not kept.
 */
package com.dalrivio.publik.mvp.persenter;

import android.content.Context;

import com.dalrivio.publik.R;
import com.pelvovik.database.TransitionData;
import com.pelvovik.model.TransitionInfo;
import com.dalrivio.publik.mvp.model.ITransitionModel;
import com.dalrivio.publik.mvp.model.TransitionModel;
import com.dalrivio.publik.mvp.view.ITransitionView;
import com.pelvovik.utils.SysAlertDialog;

public class TransitionPersenter<E> extends BasePresenter<ITransitionView> {
    public ITransitionModel model = new TransitionModel();

    public TransitionPersenter(Context context) {
    }

    public void loadTransitions(String packType, String id) {
        if (!isViewAttached()) {
            return;
        }
        ((ITransitionView) viewRef.get()).showLoading();
        model.queryTransitions(packType, id, fxInfos -> {
            if (!isViewAttached()) {
                return;
            }
            ((ITransitionView) viewRef.get()).showTransitions(fxInfos);
        });
    }

    /**
     * position is only passed through the model and back to the view, so the view can update the
     * matching row.
     */
    public void downloadTransition(Context context, final int position, final TransitionInfo fxInfo) {
        if (!isViewAttached()) {
            return;
        }
        SysAlertDialog.showProgress(context, R.string.isloading);
        model.download(context, position, fxInfo, new ITransitionModel.IDownCallBack() {
            @Override
            public void onSuccess(int position, TransitionInfo fxInfo) {
                // The downloaded transition is stored before the view is told, so the record
                // already exists when showDownloaded runs; it is stored even when the view has
                // gone in the meantime.
                TransitionData.getInstance().replace(fxInfo);
                if (!isViewAttached()) {
                    return;
                }
                ((ITransitionView) viewRef.get()).showDownloaded(position, fxInfo);
                SysAlertDialog.dismissProgress();
            }

            @Override
            public void onFailed(int position, int code) {
                if (!isViewAttached()) {
                    return;
                }
                ((ITransitionView) viewRef.get()).showDownloadError(position, R.string.download_failed);
                SysAlertDialog.dismissProgress();
            }
        });
    }

    public void cancelRequest() {
        if (!isViewAttached()) {
            return;
        }
        model.onCancel();
    }

}
