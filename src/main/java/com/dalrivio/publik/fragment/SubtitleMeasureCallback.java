/*
 * After a measurement succeeds, refreshes the owning SubtitleFragment's editor, closes the loading
 * dialog and reloads the subtitle list from the fragment's items with -1; the fragment's adapter
 * must be a SubtitleAdapter or the cast throws.
 */
package com.dalrivio.publik.fragment;

import com.dalrivio.publik.adapter.SubtitleAdapter;
import com.pelvovik.listener.OnMeasureImmediatelyListener;
import com.pelvovik.utils.SysAlertDialog;

class SubtitleMeasureCallback implements OnMeasureImmediatelyListener {

    public final SubtitleFragment subtitleFragment;

    public SubtitleMeasureCallback(SubtitleFragment fragment) {
        this.subtitleFragment = fragment;
    }

    @Override
    public void onSuccess() {
        String tag = subtitleFragment.tag;
        toString();
        subtitleFragment.editorHandler.getEditor().refresh();
        SysAlertDialog.cancelLoadingDialog();
        ((SubtitleAdapter) subtitleFragment.adapter).setData(subtitleFragment.items, -1);
    }
}
