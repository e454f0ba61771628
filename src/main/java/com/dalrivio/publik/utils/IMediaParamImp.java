package com.dalrivio.publik.utils;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.utils.IMediaParam;

/**
 * The filter parameters of an SDK editing screen: the editor's tone values and lookup filter
 * (what the adjustment panel reads and writes), with the chosen filter's sort and index in its
 * list (what the filter list reads and writes through IParamHandler).
 */
public class IMediaParamImp extends com.pelvovik.utils.IMediaParamImp implements IMediaParam {
    private String filterSortId;
    private int filterIndex;

    @Override
    public String getFilterSortId() {
        return filterSortId;
    }

    @Override
    public void setFilterSortId(String sortId) {
        filterSortId = sortId;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    @Override
    public VisualFilterConfig getLookupConfig() {
        return getConfig();
    }

    @Override
    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        setConfig(lookupConfig);
    }
}
