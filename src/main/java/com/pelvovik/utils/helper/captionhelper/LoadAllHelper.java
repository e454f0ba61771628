/*
 * Merges a sort list's WordInfoExt children and WordCaptionInfoExt children into one new raw list,
 * with the word infos first.
 */
package com.pelvovik.utils.helper.captionhelper;

import com.pelvovik.model.PipSortList;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

public class LoadAllHelper {

    /**
     * Null or empty child lists are skipped, so the result is never null but may be empty.
     */
    public static List getAllCaptionChildren(PipSortList sortList) {
        ArrayList<WordInfoExt> captions = sortList.getChildList(WordInfoExt.class);
        ArrayList<WordCaptionInfoExt> pagCaptions = sortList.getChildList(WordCaptionInfoExt.class);
        List allCaptions = new ArrayList();
        if (captions != null && !captions.isEmpty()) {
            allCaptions.addAll(captions);
        }
        if (pagCaptions != null && !pagCaptions.isEmpty()) {
            allCaptions.addAll(pagCaptions);
        }
        return allCaptions;
    }
}
