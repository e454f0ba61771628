/*
 * Wires a RecyclerView to a PresetAdapter filled from PresetHandler.createPresetList, and passes
 * item clicks on to Callback.onPresetSelected. setupAdapter must run before selectPreset or
 * refreshPreset, because both use the adapter it creates.
 */
package com.pelvovik.fragment.subtitle.helper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.adapter.PresetAdapter;
import com.pelvovik.model.PresetStyle;

import java.util.ArrayList;

public class PresetRVHandler {

    public PresetAdapter adapter;
    public ArrayList presets;
    public RecyclerView recyclerView;
    public Callback callback;

    public PresetRVHandler(RecyclerView recyclerView, Callback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    public void setupAdapter(Fragment fragment, boolean needNone, int index) {
        adapter = new PresetAdapter(Glide.with(fragment));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item) -> callback.onPresetSelected((PresetStyle) item));
        presets = PresetHandler.createPresetList(needNone);
        // Sets the first selection: with the "none" entry the index is used as given, clamped at
        // 0; without it the list starts at preset 1, so index 3 selects position 2.
        adapter.setStyles(presets, needNone ? Math.max(0, index) : index - 1);

    }

    public void selectPreset(int index) {
        adapter.setSelectedPosition(index);
    }

    public void refreshPreset(int id) {
        adapter.selectById(id);
    }

    public interface Callback {
        void onPresetSelected(PresetStyle item);
    }
}
