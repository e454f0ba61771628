/*
 * Owns the language list adapter: it fills the adapter with the items plus the callback's current
 * selection and forwards item clicks to onItemSelected. attachAdapter must be called to put the
 * adapter on the RecyclerView.
 */
package com.pelvovik.fragment.subtitle.tts.language;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.adapter.LanguageAdapter2;
import com.pelvovik.model.ISortApi;

import java.util.List;

public class RVDataHandler {
    public List data;
    public MoreCallback callback;
    public RecyclerView recyclerView;
    public LanguageAdapter2 adapter;

    public RVDataHandler(final RecyclerView recyclerView, List data, MoreCallback callback) {
        this.data = data;
        this.callback = callback;
        this.recyclerView = recyclerView;
        adapter = new LanguageAdapter2(recyclerView.getContext());
        adapter.setItems(this.data, this.callback.getCurrent());
        adapter.setOnItemClickListener((position, item) -> {
            callback.onItemSelected(position, (ISortApi) item);
        });

    }

    public void attachAdapter() {
        recyclerView.setAdapter(adapter);
    }

    public void setData(List data) {
        // The current selection is read again on every update, and the new list goes straight to
        // the adapter without replacing the data field.
        adapter.setItems(data, this.callback.getCurrent());
    }
}
