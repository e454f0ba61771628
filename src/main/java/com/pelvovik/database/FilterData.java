package com.pelvovik.database;

import com.dalrivio.camera.model.WebFilterInfo;

import java.util.ArrayList;

/**
 * The lookup filters of the editor's filter lists, as last fetched and downloaded, by their url.
 */
public class FilterData extends JsonRecordData<WebFilterInfo> {

    private static FilterData instance;

    public static synchronized FilterData getInstance() {
        if (instance == null) {
            instance = new FilterData();
        }
        return instance;
    }

    private FilterData() {
        super("filter", WebFilterInfo.class);
    }

    @Override
    protected String keyOf(WebFilterInfo filter) {
        return filter.getUrl();
    }

    public WebFilterInfo queryByUrl(String url) {
        return query(url);
    }

    /**
     * Writes the filter's record (its local file once downloaded), replacing the one with the
     * same url.
     */
    public boolean update(WebFilterInfo filter) {
        return replace(filter);
    }

    public boolean removeByUrl(String url) {
        return delete(url);
    }

    public ArrayList<WebFilterInfo> getAll() {
        return queryAll();
    }
}
