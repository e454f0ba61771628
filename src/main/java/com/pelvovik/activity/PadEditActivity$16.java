/*
 * Builds an export cover image in a background step, then starts the export with it. onBackground
 * renders a cover of the given width and height from a preview copy of the activity's media and
 * edit data. onEnd passes that bitmap to the export handler and starts the export unless the
 * activity's canvas is busy.
 */
package com.pelvovik.activity;

import android.graphics.Bitmap;

import com.pelvovik.handler.ExportHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.utils.CoverUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.VideoConfig;

class PadEditActivity$16 extends ThreadPoolUtils.ThreadPoolRunnable {
    public final PadEditActivity owner;
    public final int width;
    public final int height;
    public final ExportHandler exportHandler;
    public final VideoConfig videoConfig;
    public final boolean saveStore;
    /**
     * Shared between onBackground, which fills it, and onEnd, which reads it; it stays null if no
     * cover was produced.
     */
    public Bitmap bitmapCover = null;

    public PadEditActivity$16(final PadEditActivity activity, final int width, final int height,
            final ExportHandler exportHandler, final VideoConfig config, final boolean saveStore) {
        super();
        owner = activity;
        this.width = width;
        this.height = height;
        this.exportHandler = exportHandler;
        this.videoConfig = config;
        this.saveStore = saveStore;
    }

    @Override
    public void onBackground() {
        // The lambda loads a preview copy with its last argument false, so the cover is drawn from
        // the current scenes and edit data.
        bitmapCover = CoverUtils.createCover(owner, width, height,
                (VirtualVideo virtualVideo) -> DataManager.loadPreviewCopy(virtualVideo,
                        PadEditActivity.getMediaObjects(owner), PadEditActivity.getEditDataHandler(owner), false));
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // When the canvas is busy, neither the cover update nor the export starts.
        if (!PadEditActivity.isCanvasBusy(owner)) {
            exportHandler.updateCoverBitmap(bitmapCover);
            // The video type comes from the activity's own export handler, not from the handler
            // passed in, although both are used in this call.
            exportHandler.startExport(false, videoConfig, saveStore,
                    PadEditActivity.getExportHandler(owner).getExportInfo().getVideoType());
        }
    }

}
