/*
 * Supplies the draft manager with the activity's scenes, edit data, editor view and preview size,
 * and handles the end of a draft save. When exporting, it exits the draft session and either
 * finishes with a cancelled result or hands the export path to finishEdit. Otherwise the pending
 * export selection opens the template entry, starts an example export, or switches to cover
 * editing. The selection is reset to default at the end in every case.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DraftManager;
import com.alvaza.VirtualVideoView;

import java.util.List;

class PadEditDraftListener implements DraftManager.OnDraftListener {
    public final PadEditActivity owner;

    public PadEditDraftListener(final PadEditActivity activity) {
        owner = activity;
    }

    @Override
    public List getScene() {
        return PadEditActivity.getMediaObjects(owner);
    }

    @Override
    public EditDataHandler getHandler() {
        return PadEditActivity.getEditDataHandler(owner);
    }

    @Override
    public VirtualVideoView getEditor() {
        return PadEditActivity.getVideoView(owner);
    }

    @Override
    public int getWidth() {
        return PadEditActivity.getDragContainer(owner).getWidth();
    }

    @Override
    public int getHeight() {
        return PadEditActivity.getDragContainer(owner).getHeight();
    }

    @Override
    public void onEnd() {
        if (PadEditActivity.isExporting(owner)) {
            owner.runOnUiThread(new Runnable() {
                public void run() {
                    DraftManager.getInstance().onExit();
                    owner.dismiss2();
                    // A null or empty export path shows the auto-save toast and finishes with
                    // RESULT_CANCELED.
                    if (TextUtils.isEmpty(PadEditActivity.getExportPath(owner))) {
                        owner.showToast(R.string.auto_save_draft);
                        owner.setResult(Activity.RESULT_CANCELED);
                        owner.finish();
                    } else {
                        ExportHandler.finishEdit(owner, PadEditActivity.getExportPath(owner));
                    }
                }
            });
        } else {
            if (PadEditActivity.getExportSelect(owner) == PadEditActivity.ExportSelect.TEMPLATE_EXPORT) {
                owner.runOnUiThread(new Runnable() {
                    public void run() {
                        PadEditActivity.getEditHelper(owner).openTemplateEntry(owner,
                                PadEditActivity.getExportHandler(owner).getExportInfo());
                    }
                });
            } else if (PadEditActivity.getExportSelect(owner) == PadEditActivity.ExportSelect.EXAMPLE_EXPORT) {
                owner.runOnUiThread(new Runnable() {
                    public void run() {
                        owner.showLoading();
                    }
                });
                // The loading view is only posted, but the example export starts directly on the
                // calling thread, so it can begin before loading appears.
                PadEditActivity.startExampleExport(owner);
            } else if (PadEditActivity.getExportSelect(owner) == PadEditActivity.ExportSelect.EDIT_COVER) {
                owner.runOnUiThread(new Runnable() {
                    public void run() {
                        // The current display mode is handed to accessEditState before it is
                        // overwritten with 13.
                        PadEditActivity.accessEditState(owner, PadEditActivity.getEditDataHandler(owner).getDisplayMode());
                        PadEditActivity.getEditDataHandler(owner).setDisplayMode(13);
                        PadEditActivity.callOnCoverChanged(owner, DraftManager.getInstance().getShortVideoInfoImp().getId(),
                                PadEditActivity.getEditDataHandler(owner).getProportion(),
                                PadEditActivity.getEditDataHandler(owner).getCoverInfo());

                    }
                });
            }
        }
        // Runs on the calling thread right away; the posted runnables no longer read the
        // selection, so resetting it here does not change which one runs.
        PadEditActivity.setExportSelect(owner, PadEditActivity.ExportSelect.DEFAULT_EXPORT);
    }

}
