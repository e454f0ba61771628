/*
 * Shows and dismisses loading; the dialog variants take text and return a LoadingDialog.
 */
package com.pelvovik.listener;

import com.pelvovik.ui.LoadingDialog;

public interface ILoading {
    void showLoading();
    void dismiss2();
    LoadingDialog showDialog(String s);
    LoadingDialog showDialogWithListener(String s, LoadingDialog.OnLoadingListener listener);
}
