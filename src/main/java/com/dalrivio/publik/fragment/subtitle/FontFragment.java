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
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.subtitle.adapter.FontAdapter;
import com.pelvovik.model.TtfInfo;
import com.dalrivio.publik.vm.TTFViewModel;

import java.util.ArrayList;

public class FontFragment extends BaseFragment {
    public OnFontListener listener;

    public RecyclerView recyclerView;
    public FontAdapter adapter;
    public TTFViewModel viewModel;

    private void initViews() {
        recyclerView = (RecyclerView) getChildView(R.id.rvData);
        // Four columns in a vertical grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FontAdapter(getContext(), Glide.with(this));
        adapter.setOnItemClickListener((position, data) -> {
            // The item is marked checked even when it only starts a download.
            adapter.setChecked(position);
            TtfInfo ttfInfo = (TtfInfo) data;
            // "-1" marks the "no font" item
            if ("-1".equals(ttfInfo.id)) {
                if (listener != null) {
                    listener.onFontSelected(null);
                }
                return;
            }
            // A font that is not downloaded yet starts its download and does not notify the
            // listener.
            if (!ttfInfo.isDownloaded()) {
                adapter.download(position);
                return;
            }

            if (listener != null) {
                listener.onFontSelected(ttfInfo.path);
            }
        });
        recyclerView.setAdapter(adapter);
        UIConfiguration configuration = BaseSdkEntry.getSdkService().getUIConfig();
        // Needs viewModel, so onCreateView must create it before calling initViews.
        viewModel.load(configuration.fontUrl);
    }

    public static FontFragment newInstance() {
        FontFragment fragment = new FontFragment();
        return fragment;
    }

    public void setListener(OnFontListener l) {
        this.listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_subtitle_font, container, false);
        viewModel = new ViewModelProvider(getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(TTFViewModel.class);

        // Scoped to the view lifecycle, so no updates arrive after the view is destroyed.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), pathInfos -> {
            updateFontList(pathInfos);
        });
        initViews();
        return rootView;
    }

    /**
     * Rebuilds the list with the "-1" none item at index 0, so it is never empty even for null or
     * empty input.
     */
    public final void updateFontList(ArrayList<TtfInfo> pathInfos) {
        ArrayList<TtfInfo> ttfInfos = new ArrayList<>();
        if (pathInfos != null && pathInfos.size() > 0) {
            ttfInfos.addAll(pathInfos);
        }
        TtfInfo none = new TtfInfo();
        none.id = "-1";
        ttfInfos.add(0, none);
        adapter.addAll(ttfInfos);
        // Falls back to "none" when the listener has no path or no item matches it.
        adapter.setChecked(0);

        if (listener != null) {
            String path = listener.getFontPath();
            if (!TextUtils.isEmpty(path)) {
                for (int i = 0; i < ttfInfos.size(); i++) {
                    // Matches on the full path and stops at the first hit; the none item has no
                    // path set here.
                    if (path.equals(ttfInfos.get(i).path)) {
                        adapter.setChecked(i);
                        recyclerView.scrollToPosition(adapter.getChecked());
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
