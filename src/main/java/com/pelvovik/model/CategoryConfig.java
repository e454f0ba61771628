package com.pelvovik.model;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * How one page of a resource picker lists the items of one sort: where they come from, the grid
 * shape, and which items it leaves out.
 */
public class CategoryConfig {

    public ISortApi sortApi;
    /** Resource type of the request. */
    public String type;
    public String typeUrl;
    public String dataUrl;
    /** Index of the page in the pager. */
    public int currentIndex;
    /** A "none" item comes first. */
    public boolean isNone = true;
    public boolean isHorizontal;
    public int spanCount = 4;
    public int backgroundColor;
    /** Item layout; 0: the adapter's own. */
    public int layoutId;
    /** Size of an item's picture; null: the adapter's own. */
    public Point thumbSize;
    public boolean hideName;
    /** Names of items not listed. */
    public ArrayList hideNameList;
    /** Downloading starts as the item is tapped. */
    public boolean autoDown = true;
    /** Tapping the selected item again applies it again. */
    public boolean enableRepeat;

    /**
     * True when items of this name are not listed.
     */
    public boolean hideName(String name) {
        return hideNameList != null && name != null && hideNameList.contains(name);
    }

    public CategoryConfig copy() {
        CategoryConfig config = new CategoryConfig();
        config.sortApi = sortApi;
        config.type = type;
        config.typeUrl = typeUrl;
        config.dataUrl = dataUrl;
        config.currentIndex = currentIndex;
        config.isNone = isNone;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        config.backgroundColor = backgroundColor;
        config.layoutId = layoutId;
        config.thumbSize = thumbSize == null ? null : new Point(thumbSize);
        config.hideName = hideName;
        config.hideNameList = hideNameList == null ? null : new ArrayList(hideNameList);
        config.autoDown = autoDown;
        config.enableRepeat = enableRepeat;
        return config;
    }
}
