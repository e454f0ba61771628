/*
 * Base RxJava observer for HTTP calls. It shows an optional view's loading indicator on start and
 * hides it on completion or error. Failures are reduced to a code and message handed to the
 * subclass's onErrorMsg. Built without a view, it only does the error mapping.
 */
package com.altavan.sportdv.rxjava;

import com.blankj.utilcode.util.Utils;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.IView;
import com.altavan.commlib.exception.ApiException;
import com.altavan.community.R;
import com.altavan.sportdv.utils.NetworkUtils;

import io.reactivex.observers.ResourceObserver;

public abstract class HttpObserver<T> extends ResourceObserver<T> {
    private IView iBaseView;

    public HttpObserver() {
    }

    public HttpObserver(IView iBaseView) {
        this.iBaseView = iBaseView;
    }

    @Override
    public void onComplete() {
        if (iBaseView != null) {
            iBaseView.hideLoading();
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.logDebugWithTagAndException("HttpObserver", "onError: ", e);
        if (iBaseView != null) {
            iBaseView.hideLoading();
        }

        if (e instanceof ApiException) {
            // Token codes 501, 503 and 520 are swallowed with no callback. 502 is not in this
            // group and reaches the default branch.
            switch (((ApiException) e).getErrorCode()) {
                /*token过期了*/
                case RequestErrorData.TOKEN_EXPIRE:
                    /*Token失效*/
                case RequestErrorData.TOKEN_ERROR:
                    /*Token为空*/
                case RequestErrorData.TOKEN_NULL:
                    break;
                case 683:
                    // 683 has no named constant and gets fixed text from the community module
                    // instead of the server message.
                    onErrorMsg(((ApiException) e).getErrorCode(), Utils.getApp().getString(R.string.for_exculte_email));
                    break;
                default:
                    onErrorMsg(((ApiException) e).getErrorCode(), ((ApiException) e).getMessage());
                    break;
            }
        } else {
            // Errors other than ApiException report code -1 with text from NetworkUtils.
            onErrorMsg(-1, NetworkUtils.getErrorMessage(e));
        }
    }

    public abstract void onErrorMsg(int errorCode, String message);

    @Override
    public void onStart() {
        if (iBaseView != null) {
            iBaseView.showLoading();
        }
    }
}
