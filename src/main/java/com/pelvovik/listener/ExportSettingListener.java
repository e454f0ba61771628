/*
 * Takes chosen ExportInfo and supplies a ratio and duration for export settings.
 */
package com.pelvovik.listener;

import com.pelvovik.model.ExportInfo;

public interface ExportSettingListener {
    void applyExportInfo(ExportInfo info);

    float getRatio();

    int getDuration();

    void onHide();
}
