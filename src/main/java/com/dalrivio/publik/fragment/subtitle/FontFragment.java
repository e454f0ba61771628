/*
 * Shows a four-column grid of fonts and reports choices to an OnFontListener. onCreateView gets a
 * TextFragmentViewModel, observes its font list, and then builds the adapter and starts the load.
 * Each list update goes through updateFontList. That method makes the first entry the "none" row
 * and selects the font whose local path the listener reports. A click marks the row, then sends
 * null for the none row, nothing for a font that is not downloaded, or the font's local path.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.adapter.FontAdapter;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.activity.lite.fragment.TextFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

public class FontFragment extends BaseFragment {
    public OnFontListener listener;

    public RecyclerView recyclerView;
    public FontAdapter adapter;
    /**
     * Taken from this fragment's own ViewModelStore, so the view model is not shared with the
     * activity or with sibling fragments.
     */
    public TextFragmentViewModel viewModel;

    private void initViews() {
        recyclerView = (RecyclerView) getChildView(R.id.rvData);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FontAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener((position, data) -> {
            // The row is marked before the checks below, so the selection moves even when the
            // listener is not told.
            adapter.setSelectedPosition(position);
            TtfInfo ttfInfo = (TtfInfo) data;
            // "-1" marks the "no font" item
            if (ttfInfo.id == -1) {
                if (listener != null) {
                    listener.onFontSelected(null);
                }
                return;
            }
            // A font that is not downloaded yet does not notify the listener (the adapter downloads
            // it and reports it once it has arrived).
            if (!ttfInfo.isdownloaded()) {
                return;
            }

            if (listener != null) {
                listener.onFontSelected(ttfInfo.local_path);
            }
        });
        recyclerView.setAdapter(adapter);
        // Needs viewModel, so onCreateView must create it before calling initViews. It loads the
        // list from the UI configuration's font address.
        viewModel.loadFonts(getContext());
    }

    public static FontFragment newInstance() {
        return new FontFragment();
    }

    public void setListener(OnFontListener l) {
        this.listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_font, container, false);
        // The factory needs the activity's Application, so the fragment must be attached when this
        // line runs.
        viewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(TextFragmentViewModel.class);

        // The observer is added before initViews, so the results of loadFonts reach
        // updateFontList. LiveData delivers values only once the view lifecycle has started, after
        // onCreateView returns, so the adapter already exists by then.
        viewModel.getFontList().observe(getViewLifecycleOwner(), pathInfos -> {
            updateFontList(pathInfos);
        });
        initViews();
        return rootView;
    }

    public final void updateFontList(List<TtfInfo> pathInfos) {
        ArrayList<TtfInfo> ttfInfos = new ArrayList<>();
        // A null or empty list becomes a single default TtfInfo, so a none row always exists.
        if (pathInfos != null && pathInfos.size() > 0) {
            ttfInfos.addAll(pathInfos);
        }
        // The loaded list starts with the default-font entry, which stands for "no font".
        if (ttfInfos.isEmpty()) {
            ttfInfos.add(new TtfInfo());
        }
        // Overwrites the first entry's id with -1, which the click handler reads as "no font". For
        // example, a loaded list [A, B] turns A into the none row.
        ttfInfos.get(0).id = -1;
        adapter.updateItems(ttfInfos, 0);

        if (listener != null) {
            String path = listener.getFontPath();
            // Only a non-empty path is matched. The first entry whose local_path equals it is
            // selected and scrolled to. With no match, the selection is left as updateItems set
            // it.
            if (!TextUtils.isEmpty(path)) {
                for (int i = 0; i < ttfInfos.size(); i++) {
                    if (path.equals(ttfInfos.get(i).local_path)) {
                        adapter.setSelectedPosition(i);
                        recyclerView.scrollToPosition(adapter.getSelectedPosition());
                        break;
                    }
                }
            }
        }
    }

    public interface OnFontListener {
        void onFontSelected(String path);

        String getFontPath();
    }
}
