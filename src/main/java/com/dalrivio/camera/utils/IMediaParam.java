package com.dalrivio.camera.utils;

import com.alvaza.models.VisualFilterConfig;

/**
 * The parameters of a camera filter (tone values, beauty, lookup).
 */
public interface IMediaParam {

    /** The chosen filter's sort, index in its list, and lookup configuration. */
    String getFilterSortId();

    void setFilterSortId(String sortId);

    int getFilterIndex();

    void setFilterIndex(int index);

    VisualFilterConfig getLookupConfig();

    void setLookupConfig(VisualFilterConfig lookupConfig);
}
