/*
 * Shows a list of animation paints loaded through a view model, puts a blank entry in front, and
 * reports the user's choice through a Callback. onCreateView sets up the loading view, adapter and
 * LiveData observer, then starts loading from the configured subUrl. Each LiveData update goes
 * through showPaints, which preselects the entry whose id matches the parent's custom paint
 * resource id. onViewCreated must run after onCreateView because it attaches the click listener to
 * the adapter created there.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.vm.AnimPaintViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画界面
 */
public class AnimPaintFragment extends BaseFragment {
    public CustomLoadingView loadingView;
    public RecyclerView recyclerView;
    public AnimPaintAdapter paintAdapter;
    public AnimPaintViewModel paintViewModel;
    public Callback callback;

    public static AnimPaintFragment newInstance() {
        Bundle args = new Bundle();

        AnimPaintFragment fragment = new AnimPaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty list only shows the loading view and leaves the adapter as it was. Example:
     * paints [A, B] and a custom paint whose resource id equals B's id give [blank, A, B] with
     * position 2 selected. When the id matches nothing, -1 is passed.
     */
    public final void showPaints(List<AnimPaint> paints) {
        if (paints == null || paints.size() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.GONE);
        List<AnimPaint> paintsTemp = new ArrayList<>();
        // Index 0 is the blank "no paint" item, which the click handler treats as clearing the
        // pick. Adapter positions are therefore one higher than indices in the paints list.
        paintsTemp.add(new AnimPaint("", "", ""));
        paintsTemp.addAll(paints);
        // Stays 0, the blank entry, when there is no callback, parent or custom paint.
        int selectedPosition = 0;
        if (callback != null) {
            AnimInfo info = callback.getParent();
            if (info != null) {
                AnimInfo customInfo = info.getCustomPaint();
                if (customInfo != null) {
                    selectedPosition = indexOfPaint(customInfo.getResourceId(), paintsTemp);
                }
            }
        }
        paintAdapter.setPaints(paintsTemp, selectedPosition);
    }

    /**
     * Returns -1 for an empty or null id or when nothing matches. With duplicate ids, the first
     * match wins.
     */
    public final int indexOfPaint(String id, List<AnimPaint> paints) {
        if (!TextUtils.isEmpty(id)) {
            int size = paints.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(id, paints.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void onSure() {
        if (callback != null) {
            callback.onSure();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_paint_layout, container, false);
        loadingView = findView(R.id.loading);
        paintViewModel = new ViewModelProvider(this).get(AnimPaintViewModel.class);
        // The cast assumes the LiveData always carries a List of AnimPaint.
        paintViewModel.getPaintLiveData().observe(getViewLifecycleOwner(), paints -> showPaints((List<AnimPaint>) paints));
        recyclerView = findView(R.id.rvPaint);
        paintAdapter = new AnimPaintAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(paintAdapter);
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        paintViewModel.loadPaints(configuration.subUrl);

        findView(R.id.paint_sure).setOnClickListener(v->{
            onSure();
        });
        return rootView;
    }

    @Override
    public int onBackPressed() {
        // Back acts the same as the confirm button.
        onSure();
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        paintAdapter.setOnItemClickListener((position, v) -> {

            // Clicks are ignored while the fragment is not visible or no callback is set.
            if (callback != null && visible) {
                if (position == 0) {
                    callback.onPaintPicked(null);
                } else {
                    AnimPaint paint = paintAdapter.getItem(position);
                    if (paint.isDownload()) {
                        callback.onPaintPicked(paint);
                    } else {
                        // An item that has not been downloaded is not reported. The adapter starts
                        // its download at that position instead.
                        paintAdapter.startDownload(position);
                    }
                }
            }
        });
    }

    public interface Callback {
        void onPaintPicked(@Nullable AnimPaint paint);

        AnimInfo getParent();

        void onSure();
    }
}
