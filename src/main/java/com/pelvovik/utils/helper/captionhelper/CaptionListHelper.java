package com.pelvovik.utils.helper.captionhelper;

import android.text.TextUtils;

import com.alvaza.keyword.KeyWordExtractor;
import com.pelvovik.whisper.ResultText;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-line results for recognised captions, matched to the lines by id.
 */
public class CaptionListHelper {

    /**
     * The keyword of each line, extracted on the device (KeyWordExtractor, once VEDictHelper
     * has loaded its dictionary). Mode 0 asks for none and gives an empty list; lines with no
     * keyword are left out.
     */
    public static List<KeyResult> getKeyResults(int mode, List<ResultText> texts) {
        List<KeyResult> results = new ArrayList<>();
        if (mode == 0 || texts == null) {
            return results;
        }
        for (ResultText text : texts) {
            String keyword = KeyWordExtractor.keywordExtract(text.content);
            if (!TextUtils.isEmpty(keyword)) {
                KeyResult result = new KeyResult();
                result.id = text.getId();
                result.keywords = keyword;
                results.add(result);
            }
        }
        return results;
    }

    /**
     * The lines translated into language, each under its line's id. No translation service is
     * set up in the app, so the list is empty and the captions keep only their original lines.
     */
    public static List<KeyResult> getTranslateResults(String language, List<ResultText> texts) {
        return new ArrayList<>();
    }

    /**
     * The result for the line with this id; null when there is none or no list.
     */
    public static KeyResult findKeyResult(List<KeyResult> results, int id) {
        if (results != null) {
            for (KeyResult result : results) {
                if (result.getId() == id) {
                    return result;
                }
            }
        }
        return null;
    }
}
