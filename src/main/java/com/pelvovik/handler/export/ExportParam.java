package com.pelvovik.handler.export;

import com.alvaza.models.VideoConfig;

/**
 * An export waiting for its cover: the arguments of ExportHandler.startExport (show the progress
 * dialog, output settings, GIF or video, video type), kept under the names the editor reads.
 */
public class ExportParam {

    public final boolean source;
    public final VideoConfig output;
    public final boolean config;
    public final int listener;

    public ExportParam(boolean source, VideoConfig output, boolean config, int listener) {
        this.source = source;
        this.output = output;
        this.config = config;
        this.listener = listener;
    }
}
