/*
 * Callback that receives the resulting WordBaseExt list after a translation.
 */
package com.pelvovik.handler.internal;

import com.pelvovik.model.WordBaseExt;

import java.util.List;

public interface IAfterTranslate {
    void onTranslated(List<WordBaseExt> wordList);
}
