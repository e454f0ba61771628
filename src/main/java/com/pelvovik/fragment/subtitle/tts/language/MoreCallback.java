/*
 * Lets the language list report a picked item, close itself and read the current selection.
 */
package com.pelvovik.fragment.subtitle.tts.language;

import com.pelvovik.model.ISortApi;

public interface MoreCallback {
    void onItemSelected(int position, ISortApi data);

    void cancel();

    ISortApi getCurrent();
}
