package com.pelvovik.api;

import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * The editor's settings in use: the UI configuration (resource URLs, layout, member state) and the
 * export configuration.
 */
public final class SdkService {

    public UIConfiguration uiConfig = new UIConfiguration();
    public ExportConfiguration exportConfig = new ExportConfiguration();

    /**
     * A null argument keeps the configuration in use.
     */
    public void initConfiguration(ExportConfiguration exportConfiguration, UIConfiguration uiConfiguration) {
        if (exportConfiguration != null) {
            exportConfig = exportConfiguration;
        }
        if (uiConfiguration != null) {
            uiConfig = uiConfiguration;
        }
    }

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }

    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }
}
