/*
 * Handles the result of saving a template export, and switches to the UI thread in both cases. On
 * success it clears the temporary template directory, records the new template path, shows a toast
 * and leaves via onBackPressed. On failure it dismisses the dialog, re-enables editing and shows
 * the error text.
 */
package com.pelvovik.activity;

import com.pelvovik.R;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.AppConfiguration;
import com.alvaza.base.lib.utils.FileUtils;

class EditTemplateExportListener implements ExportHandler.ExportTemplateListener {

    public final AbstractEditActivity editActivity;

    public EditTemplateExportListener(AbstractEditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public void onSuccess(TemplateInfo templateInfo) {
        editActivity.runOnUiThread(() -> {
            // The temporary template directory is emptied only on success; after a failure its
            // contents are left as they are.
            FileUtils.deleteAll(AppConfiguration.getTemplateTempDir());
            editActivity.dismiss2();
            editActivity.showToast(R.string.save_template_complete);
            AppConfiguration.setTemplatePath(templateInfo.getPath());
            editActivity.onBackPressed();
        });
    }

    @Override
    public void onFailure(String error) {
        editActivity.runOnUiThread(() -> {
            editActivity.dismiss2();
            // Editing is turned back on after a failure, so the screen can be used again; the
            // error string is shown as given.
            editActivity.setEditEnabled(true);
            editActivity.showMessage(error);
        });
    }
}
