/*
 * Transition screen contract: receives the loaded list, per-row download results or an error
 * string resource id.
 */
package com.dalrivio.publik.mvp.view;

import com.dalrivio.publik.base.BaseView;
import com.pelvovik.model.TransitionInfo;

import java.util.List;

public interface ITransitionView<E> extends BaseView {
    void showTransitions(List list);

    void showDownloaded(int position, TransitionInfo data);

    void showDownloadError(int position, int messageId);
}
