/*
 * Callbacks a shape page uses to apply, query or locally pick an item, or cancel.
 */
package com.pelvovik.fragment.mask;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

public interface OnShapeListener {
    void onItemSelected(ISortApi iSortApi, ICategoryApi iCategoryApi);

    boolean isSelected(ISortApi iSortApi, ICategoryApi iCategoryApi);

    void onLocalSelected();

    void cancel();
}
