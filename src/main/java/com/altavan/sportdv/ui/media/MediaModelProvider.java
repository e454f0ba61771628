/*
 * Keeps a process-wide singleton map from device model to AlbumViewModel, so screens that ask for
 * the same model share one instance and its media list. A null or empty model is stored under the
 * key "local". removeViewModel drops the entry, so the next request builds a fresh view model.
 */
package com.altavan.sportdv.ui.media;

import android.text.TextUtils;

import com.altavan.sportdv.db.entity.MediaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaModelProvider {

    public static MediaModelProvider INSTANCE = new MediaModelProvider();


    public Map<String, AlbumViewModel> viewModels = new HashMap<>();
    public List<MediaBean> items = new ArrayList<>();

    public static MediaModelProvider getInstance() {
        return INSTANCE;
    }

    public AlbumViewModel getViewModel(String type) {

        String realKey;
        if (TextUtils.isEmpty(type)) {
            realKey = "local";
        } else {
            realKey = type;
        }

        if (viewModels.containsKey(realKey)) {
            return viewModels.get(realKey);
        }

        // The constructor gets the original argument, which may be null or empty, while the map is
        // keyed by realKey.
        AlbumViewModel model = new AlbumViewModel(type);
        viewModels.put(realKey, model);
        return model;
    }

    public void removeViewModel(String type) {

        String key = "";
        if (TextUtils.isEmpty(type)) {
            key = "local";
        } else {
            key = type;
        }
        viewModels.remove(key);
    }
}
