/*
 * Receives the outcome of saving the project as a template and posts the reaction to the UI
 * thread. On success it clears the template temp directory, dismisses loading, shows a completion
 * toast, records the template path and leaves the screen. On failure it dismisses loading, reloads
 * the preview and shows the failure message.
 */
package com.pelvovik.activity;

import com.pelvovik.R;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.AppConfiguration;
import com.alvaza.base.lib.utils.FileUtils;

class PadEditActivity$17 implements ExportHandler.ExportTemplateListener {
    public final PadEditActivity owner;

    public PadEditActivity$17(final PadEditActivity activity) {
        owner = activity;
    }

    @Override
    public void onTemplateReady(final TemplateInfo templateInfo) {
        // All work goes through runOnUiThread because it touches views, whichever thread calls
        // back.
        owner.runOnUiThread(new Runnable() {
            public void run() {
                FileUtils.deleteAll(AppConfiguration.getTemplateTempDir());
                owner.dismiss2();
                owner.showToast(owner.getString(R.string.save_template_complete));
                AppConfiguration.setTemplatePath(templateInfo.getPath());
                // Leaving the screen happens last, after the template path has been recorded.
                owner.onBackPressed();
            }
        });
    }

    @Override
    public void onFailure(final String s) {
        owner.runOnUiThread(new Runnable() {
            public void run() {
                owner.dismiss2();
                owner.reload(true);
                owner.showToast(s);
            }
        });
    }

}
