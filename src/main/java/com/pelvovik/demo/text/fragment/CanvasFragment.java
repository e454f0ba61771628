package com.pelvovik.demo.text.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.demo.text.bean.CanvasInfo;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ColorDragView;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

/**
 * The text-to-video screen's canvas panel (TextAnimActivity), written from its callers: a colour
 * row and the background pictures of CanvasFragmentViewModel. A colour or a picture is handed to
 * the host as onCanvasChanged(picture path or null, colour); the swatch asks for a custom colour,
 * the straw for one picked from the preview, and the sure button closes the panel.
 */
public class CanvasFragment extends BaseFragment {

    public interface OnCanvasListener {
        void onCustomColor(int color);

        void onPickColor();

        void onClose();

        void onCanvasChanged(String name, int color);

        CanvasInfo getCanvasInfo();
    }

    public OnCanvasListener listener;
    public ColorDragView colorView;
    public ImageAdapter styleAdapter;
    public CanvasFragmentViewModel viewModel;
    public int color = Color.BLACK;

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    public void setListener(OnCanvasListener listener) {
        this.listener = listener;
    }

    /**
     * A colour chosen outside the panel (the colour screen or the straw): a preset one is selected
     * in the row, a custom one leaves the row unselected.
     */
    public void updateCustomColor(boolean isPreset, int color) {
        this.color = color;
        if (colorView != null) {
            colorView.setSelectColor(isPreset ? color : Color.TRANSPARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_canvas, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);
        CanvasInfo info = listener != null ? listener.getCanvasInfo() : null;
        if (info != null) {
            color = info.getType();
        }
        colorView = findView(R.id.color);
        colorView.setSelectColor(color);
        colorView.setColorChangedListener((color, position) -> {
            this.color = color;
            if (listener != null) {
                listener.onCanvasChanged(null, color);
            }
        });
        findView(R.id.color_swatches).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCustomColor(color);
            }
        });
        findView(R.id.color_straw).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPickColor();
            }
        });
        findView(R.id.btnSure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        RecyclerView styleList = findView(R.id.rv_style);
        styleList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        styleAdapter = new ImageAdapter(getContext(), Glide.with(this));
        styleAdapter.setOnItemClickListener((position, item) -> {
            if (position == 0) {
                // The first entry takes the picture away: the colour alone fills the canvas.
                if (listener != null) {
                    listener.onCanvasChanged(null, color);
                }
                return;
            }
            String path = ((ImageBean) item).getLocalPath();
            if (!FileUtils.isExist(path)) {
                styleAdapter.downloadImage(position);
                return;
            }
            if (listener != null) {
                listener.onCanvasChanged(path, color);
            }
        });
        styleList.setAdapter(styleAdapter);
        viewModel.getBackgroundLiveData().observe(getViewLifecycleOwner(), list -> {
            String path = info != null ? info.getPath() : null;
            styleAdapter.setImages(new ArrayList<ImageBean>(list), path != null ? viewModel.indexOfImage(path) : 0);
        });
        viewModel.loadBackgrounds(getContext());
        return rootView;
    }

    @Override
    public int onBackPressed() {
        if (listener != null) {
            listener.onClose();
            return -1;
        }
        return super.onBackPressed();
    }
}
