/*
 * Handles the end of a draft save, either closing the editor or continuing with the export action
 * the activity has chosen. The getters give the draft code the editor view, the preview
 * container's size, the scene list and the edit data handler. onEnd first checks whether the
 * activity is paused, and only then reads the activity's ExportSelect value. That value must be
 * set before the save ends. UI work is posted with runOnUiThread.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ExportSelect;
import com.alvaza.VirtualVideoView;

import java.util.List;

class EditDraftListener implements DraftManager.OnDraftListener {

    public final AbstractEditActivity editActivity;

    public EditDraftListener(AbstractEditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public VirtualVideoView getEditor() {
        return AbstractEditActivity.getVideoView(editActivity);
    }

    @Override
    public int getWidth() {
        return AbstractEditActivity.getPreviewContainer(editActivity).getWidth();
    }

    @Override
    public int getHeight() {
        return AbstractEditActivity.getPreviewContainer(editActivity).getHeight();
    }

    @Override
    public List getScene() {
        return AbstractEditActivity.getSceneList(editActivity);
    }

    @Override
    public EditDataHandler getHandler() {
        return AbstractEditActivity.getEditDataHandler(editActivity);
    }

    @Override
    public void onEnd() {
        // When paused, the save counts as an auto-save. The short video info is fetched before
        // onExit runs, and its id goes back as edit_result_draft_id. If there is no info, the
        // result is RESULT_CANCELED and the activity still finishes.
        if (AbstractEditActivity.isPaused(editActivity)) {
            editActivity.runOnUiThread(() -> {
                IShortVideoInfo ishort = DraftManager.getInstance().getShortVideoInfoImp();
                DraftManager.getInstance().onExit();
                editActivity.dismiss2();
                editActivity.showToast(R.string.auto_save_draft);
                if (ishort != null) {
                    Intent intent = new Intent();
                    intent.putExtra("edit_result_draft_id", ishort.getId());
                    editActivity.setResult(Activity.RESULT_OK, intent);
                } else {
                    editActivity.setResult(Activity.RESULT_CANCELED);
                }
                editActivity.finish();
            });
        } else {
            // When not paused, the action follows ExportSelect; any value not matched below does
            // nothing.
            if (AbstractEditActivity.getExportSelect(editActivity) == ExportSelect.TEMPLATE_EXPORT) {
                editActivity.runOnUiThread(() -> {
                    AbstractEditActivity.getActivityHelper(editActivity).openTemplateEntry(editActivity, AbstractEditActivity.getEditExportHandler(editActivity).getExportInfo());
                });
            } else if (AbstractEditActivity.getExportSelect(editActivity) == ExportSelect.EXAMPLE_EXPORT) {
                // showLoading is posted to the UI thread, but startExampleExport is called
                // directly on the thread running onEnd. So the export can begin before the loading
                // indicator appears.
                editActivity.runOnUiThread(editActivity::showLoading);
                AbstractEditActivity.startExampleExport(editActivity);
            } else if (AbstractEditActivity.getExportSelect(editActivity) == ExportSelect.EDIT_COVER) {
                editActivity.runOnUiThread(() -> {
                    // The current display mode is kept with setSavedPosition before the switch to
                    // mode 13. This happens before the cover screen opens with the draft id,
                    // proportion and cover info.
                    AbstractEditActivity.setSavedPosition(editActivity, AbstractEditActivity.getEditDataHandler(editActivity).getDisplayMode());
                    AbstractEditActivity.getEditDataHandler(editActivity).setDisplayMode(13);
                    AbstractEditActivity.getActivityHelper(editActivity).openCoverActivity(editActivity, DraftManager.getInstance().getShortVideoInfoImp().getId(), AbstractEditActivity.getEditDataHandler(editActivity).getProportion(), AbstractEditActivity.getEditDataHandler(editActivity).getCoverInfo());
                });
            } else if (AbstractEditActivity.getExportSelect(editActivity) == ExportSelect.DEFAULT_EXPORT) {
                // DEFAULT_EXPORT, the value the cover bitmap task sets, only refreshes the
                // activity's view.
                editActivity.runOnUiThread(() -> AbstractEditActivity.refreshView(editActivity));
            }
        }
    }
}
