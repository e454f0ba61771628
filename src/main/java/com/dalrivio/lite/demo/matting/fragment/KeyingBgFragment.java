/*
 * Background picker for matting, offering the original background, a colour from the straw or drag
 * colour views, or a style image from a list loaded through SortModel. Each choice clears the
 * selection marks of the other sources (the yellow stroke on the original thumbnail, the
 * show-select flags, and adapter position -1), so that one source appears selected, and then calls
 * MattingHandler. The style list starts with two fixed entries, "none" and "local", followed by
 * the loaded styles. A custom image chosen by the user is placed at index 2. The host activity
 * must implement MattingHandler and calls showStrawColor after a straw pick.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.MattingHandler;
import com.dalrivio.lite.demo.matting.adapter.MattingBgAdapter;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.lite.ui.color.StrawColorView;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.IStyle;
import com.dalrivio.publik.mvp.model.SortModel;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyingBgFragment extends BaseFragment {

    public MattingHandler mattingHandler;

    public RecyclerView recyclerView;

    public ShapeableImageView originalBgView;
    public ColorDragView colorDragView;
    public ImageView colorStrawButton;
    public ImageView colorSwatchesButton;
    public StrawColorView strawColorView;
    public LinearLayout colorSelectLayout;

    public MattingBgAdapter bgAdapter;
    public ArrayList styles = new ArrayList<>();
    public SortModel sortModel;

    private void initViews() {
        // 自定义取色
        strawColorView = getChildView(R.id.staraw_color);
        colorSelectLayout = getChildView(R.id.ll_color_select);
        recyclerView = getChildView(R.id.recyclerView);
        colorDragView = getChildView(R.id.color);
        originalBgView = getChildView(R.id.original_bg);
        colorStrawButton = getChildView(R.id.color_straw);
        colorSwatchesButton = getChildView(R.id.color_swatches);

        // The original background thumbnail shows the image at the handler's current path.
        GlideUtils.loadCoverImage(Glide.with(this), originalBgView, mattingHandler.getPath());

        originalBgView.setOnClickListener(v -> {
            // A yellow stroke marks the original background as chosen; every other choice resets
            // it to transparent.
            originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.velite_ffd500));

            colorDragView.setShowSelect(false);
            strawColorView.setShowSelect(false);
            bgAdapter.selectPosition(-1);
            // Choosing the original background clears the colour and style selections before
            // calling redo on the handler.
            mattingHandler.redo();
        });
        colorStrawButton.setOnClickListener(v -> {
            // Passes false here, whereas KeyingFragment passes true to the same startColorPick and
            // showColorPicker calls.
            mattingHandler.startColorPick(false);
            colorDragView.setShowSelect(false);
            originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, com.dalrivio.publik.R.color.transparent));
        });
        colorSwatchesButton.setOnClickListener(v -> {
            originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, com.dalrivio.publik.R.color.transparent));
            mattingHandler.showColorPicker(false);
            colorDragView.setShowSelect(false);
        });

        strawColorView.setOnClickListener(v -> {
            originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, com.dalrivio.publik.R.color.transparent));
            strawColorView.setShowSelect(true);
            colorDragView.setShowSelect(false);
            bgAdapter.selectPosition(-1);
            // Applies the colour currently held by the straw view; the straw view gets that colour
            // from showStrawColor.
            mattingHandler.settingBackgroundColor(strawColorView.getColor());
        });
        colorDragView.setColorChangedListener((color, downRect) -> {
            originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, com.dalrivio.publik.R.color.transparent));
            colorDragView.setShowSelect(true);
            strawColorView.setShowSelect(false);
            bgAdapter.selectPosition(-1);
            mattingHandler.settingBackgroundColor(color);
        });

        bgAdapter = new MattingBgAdapter(context, Glide.with(this));
        // Positions are full adapter positions, so index 0 is "none", index 1 is "local" and
        // loaded styles start at 2.
        bgAdapter.setOnItemClickListener((position, iStyle) -> {
            originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, com.dalrivio.publik.R.color.transparent));
            colorDragView.setShowSelect(false);
            strawColorView.setShowSelect(false);
            mattingHandler.select(position, ((IStyle) iStyle).getLocalPath());
        });
        recyclerView.setAdapter(bgAdapter);

        loadSortModel();
    }

    private void loadSortModel() {
        // Requests the "bg_matting" style list from the configured endpoint; onData is the only
        // callback that does any work.
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(@NonNull List list) {
            }

            @Override
            public void onSortResult(@NonNull ArrayList list) {

            }

            @Override
            public void onData(@NonNull List list, String type) {
                // Rebuilds the list on each delivery: for example 5 loaded styles give a list of 7
                // with those styles at indices 2 to 6.
                if (styles == null) {
                    styles = new ArrayList<>();
                } else {
                    styles.clear();
                }
                IStyle none = new IStyle();
                none.setResId(R.drawable.velite_matting_none_gray);
                IStyle local = new IStyle();
                local.setResId(R.drawable.velite_matting_style_local);
                styles.add(none);//无背景
                styles.add(local);//本地背景
                styles.addAll(list);
                // The second argument is the position to select; -1 selects nothing, matching
                // selectPosition(-1) elsewhere.
                bgAdapter.setData(styles, -1);
                // If only the two fixed entries are present, nothing was loaded and the list is
                // treated as a failure.
                if (styles.size() <= 2) {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
            }
        }, null, BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "bg_matting");
        sortModel.loadStyles("0");
    }

    public static KeyingBgFragment newInstance() {

        Bundle args = new Bundle();

        KeyingBgFragment fragment = new KeyingBgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The path is ignored unless the fragment is visible and the adapter exists.
     */
    public void addCustomStyle(String path) {
        if (isVisible() && bgAdapter != null) {
            IStyle style = new IStyle();
            style.setUrl(path);
            style.setLocalPath(path);
            // If index 2 holds a remote style (its URL starts with "http"), the custom entry is
            // inserted in front of it; otherwise index 2 holds an earlier custom entry and is
            // replaced. For example, [none, local, http-A] becomes [none, local, custom, http-A],
            // and a second custom pick replaces that entry in place.
            if (styles.size() > 2) {
                IStyle iStyle = (IStyle) styles.get(2);
                if (!TextUtils.isEmpty(iStyle.getUrl()) && iStyle.getUrl().startsWith("http")) {
                    styles.add(2, style);
                } else {
                    styles.set(2, style);
                }
            } else {
                // When only the two fixed entries exist, the custom entry becomes the first item
                // after them.
                styles.add(2, style);
            }
            // Selects the new custom entry at index 2.
            bgAdapter.setData(styles, 2);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mattingHandler = (MattingHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_bg_layout, container, false);
        initViews();
        return rootView;
    }

    /**
     * Only updates the UI with the picked colour; the handler receives the colour only when the
     * straw view is tapped.
     */
    public void showStrawColor(int color) {
        colorSelectLayout.setVisibility(View.VISIBLE);
        bgAdapter.selectPosition(-1);
        strawColorView.setColor(color);
        strawColorView.setShowSelect(true);
        colorDragView.setShowSelect(false);
        originalBgView.setStrokeColor(AppCompatResources.getColorStateList(context, com.dalrivio.publik.R.color.transparent));
        bgAdapter.selectPosition(-1);
    }
}
