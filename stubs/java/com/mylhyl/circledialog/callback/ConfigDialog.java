package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.DialogParams;

/** Stand-in (CircleDialog library): lets the caller set the dialog's window parameters. */
public interface ConfigDialog {
    void onConfig(DialogParams params);
}
