package com.dalrivio.listener;

import com.dalrivio.ui.dialog.LoadingDialog;

/**
 * A host screen that shows a loading dialog for its pages.
 */
public interface ILoading {
    void showLoading();

    LoadingDialog showLoadingDialog(String message);

    void dismissLoading();
}
