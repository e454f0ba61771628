/*
 * Callback for a successful measure that refreshes the owning subtitle fragment's editor, closes
 * the loading dialog and reloads the fragment's items into its adapter.
 */
package com.dalrivio.publik.fragment;

import com.dalrivio.publik.adapter.SubtitleAdapter;
import com.pelvovik.listener.OnMeasureImmediatelyListener;
import com.pelvovik.utils.SysAlertDialog;

class SubtitleSuccessListener implements OnMeasureImmediatelyListener {
    private final SubtitleFragment owner;

    SubtitleSuccessListener(SubtitleFragment subtitleFragment) {
        owner = subtitleFragment;
    }

    @Override
    public void onSuccess() {
        String tag = owner.tag;
        new StringBuilder().append("onSuccess: ").append(this);


        owner.editorHandler.getEditor().refresh();

        SysAlertDialog.cancelLoadingDialog();
        // The owner's adapter is cast to SubtitleAdapter here, so any other adapter type throws
        // ClassCastException.
        SSBaseFragment fragment = owner;
        ((SubtitleAdapter) fragment.adapter).setData(fragment.items, -1);
    }
}
