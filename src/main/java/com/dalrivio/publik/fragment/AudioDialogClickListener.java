/*
 * Dialog button listener that forwards any click to the assigned callBack's onSure, and does
 * nothing while callBack is null.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;

class AudioDialogClickListener implements DialogInterface.OnClickListener {
    public AudioFragment.IAudioDialogCallBack callBack;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callBack != null) {
            callBack.onSure();
        }
    }
}
