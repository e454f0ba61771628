/*
 * Builds a cover bitmap off the main thread and then hands it to the export handler, along with
 * the export parameters stored on the activity. ThreadPoolUtils runs onBackground on a worker
 * thread and then onEnd. coverBitmap is the only state passed between the two: onBackground writes
 * it and onEnd reads it. The export settings are copied into final fields at construction, so
 * later changes on the activity do not affect this run.
 */
package com.pelvovik.activity;

import android.graphics.Bitmap;

import com.pelvovik.handler.export.ExportParam;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.utils.CoverUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.VideoConfig;

class AbstractEditActivity$17 extends ThreadPoolUtils.ThreadPoolRunnable {
    public Bitmap coverBitmap = null;

    public final AbstractEditActivity editActivity;
    public final int width;
    public final int height;
    public final boolean withAudio;
    public final VideoConfig config;
    public final boolean trimFlag;

    public AbstractEditActivity$17(AbstractEditActivity editActivity, int width, int height, boolean withAudio, VideoConfig config, boolean trimFlag) {
        this.editActivity = editActivity;
        this.width = width;
        this.height = height;
        this.withAudio = withAudio;
        this.config = config;
        this.trimFlag = trimFlag;
    }

    @Override
    public void onBackground() {
        // The lambda gives CoverUtils a way to load each video with the activity's current scene
        // list and edit data handler; the trailing false is passed to loadPreviewCopy as is.
        coverBitmap = CoverUtils.createCoverBitmap(editActivity, width, height, video ->
                DataManager.loadPreviewCopy(video, AbstractEditActivity.getSceneList(editActivity), AbstractEditActivity.getEditDataHandler(editActivity), false));
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // While an export is already running, the new bitmap and parameters are dropped, so the
        // running export's settings stay as they were.
        if (!AbstractEditActivity.isExporting(editActivity)) {
            AbstractEditActivity.getExportHandler(editActivity).setCoverBitmap(coverBitmap);
            AbstractEditActivity.setExportParam(editActivity, new ExportParam(withAudio, config, trimFlag, AbstractEditActivity.getEditExportHandler(editActivity).getExportConfig().getVideoType()));
            AbstractEditActivity.setExportSelect(editActivity, ExportSelect.DEFAULT_EXPORT);
            // The timeline refresh goes to ThreadPoolUtils.executeEx as a separate task rather
            // than running inline in onEnd.
            ThreadPoolUtils.executeEx(() -> {
                AbstractEditActivity.refreshTimeline(editActivity);
            });
        }
    }
}
