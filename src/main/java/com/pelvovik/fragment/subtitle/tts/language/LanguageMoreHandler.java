/*
 * Connects the language list screen's views. It builds the list handler, shows the "no language"
 * view exactly when a new list is empty, and routes the confirm button to the callback's cancel.
 */
package com.pelvovik.fragment.subtitle.tts.language;

import android.view.View;

import com.pelvovik.R;

import java.util.List;

public class LanguageMoreHandler {
    public MoreCallback callback;
    public View emptyView;
    public RVDataHandler rvDataHandler;

    public LanguageMoreHandler(View rootView, List data, MoreCallback callback) {
        this.callback = callback;
        emptyView = rootView.findViewById(R.id.ll_none_language);
        rvDataHandler = new RVDataHandler(rootView.findViewById(R.id.rv_language), data, this.callback);
        rvDataHandler.attachAdapter();
        rootView.findViewById(R.id.ivLanguageSure).setOnClickListener(v -> callback.cancel());
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    public void setData(List data) {
        rvDataHandler.setData(data);
        // An empty list, such as a search with no matches, shows the empty view; any other list
        // hides it.
        emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
