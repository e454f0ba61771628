package com.dalrivio.camera.utils.helper;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.WebFilterInfo;

/**
 * Filter configs for the downloaded filters of the server lists.
 */
public class FilterHelper {

    /**
     * The config of a downloaded filter, by the name of its remote file (the local copy is named by
     * a hash): a ".cube" file is a 3D LUT, a ".pag" file a PAG filter, any other file a lookup
     * image. Null when the filter has no local file yet.
     */
    public static VisualFilterConfig createConfig(WebFilterInfo filterInfo) {
        String path = filterInfo.getLocalPath();
        if (path == null || path.isEmpty()) {
            return null;
        }
        String lower = String.valueOf(filterInfo.getUrl()).toLowerCase();
        if (lower.endsWith(".cube")) {
            return new VisualFilterConfig(VisualFilterConfig.FILTER_ID_3D_LUT_CUBE, path);
        }
        if (lower.endsWith(".pag")) {
            return new VisualFilterConfig(VisualFilterConfig.FILTER_ID_PAG, path);
        }
        return new VisualFilterConfig(VisualFilterConfig.FILTER_ID_LOOKUP, path);
    }
}
