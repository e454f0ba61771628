/*
 * Keying stroke picker: a list of two fixed entries ("none" and a temp entry), followed by matting
 * effects loaded through SortModel. Selecting an item calls undo on the handler and builds a
 * MattingStrokeObject from the item's downloaded package. The package is unzipped and registered
 * only once, and the resulting effect id is cached on the item. For effect items the colour row is
 * shown, and the stroke is then passed to handler.select. The colour controls call undo and then
 * set the stroke colour through the handler. Views are wired in onViewCreated.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MattingStrokeObject;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.MattingHandler;
import com.dalrivio.lite.demo.matting.adapter.KeyingAdapter;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.lite.ui.color.StrawColorView;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.VideoMattingInfo;
import com.dalrivio.publik.mvp.model.SortModel;
import com.dalrivio.publik.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyingFragment extends BaseFragment {
    public ArrayList styles = new ArrayList<>();
    public KeyingAdapter keyingAdapter;
    public RecyclerView recyclerView;

    public LinearLayout colorLayout;
    public ImageView colorStrawButton;
    public ImageView colorSwatchesButton;
    public LinearLayout colorSelectLayout;
    public StrawColorView strawColorView;
    public ColorDragView colorDragView;

    /**
     * Static, so the last built stroke is shared by every instance; it is null when the chosen
     * item has no local path or unpacking failed.
     */
    public static MattingStrokeObject stroke;
    public SortModel sortModel;
    public MattingHandler mattingHandler;

    private void initViews() {
        initData();
        recyclerView = getChildView(R.id.rv_keying);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        keyingAdapter = new KeyingAdapter(context, Glide.with(this));
        recyclerView.setAdapter(keyingAdapter);
        keyingAdapter.setOnItemClickListener((position, iStyle) -> {
            // Clicks are ignored while the fragment is hidden or after onDestroyView has cleared
            // isActive.
            if (isActive && !isHidden()) {
                selectItem(position, (VideoMattingInfo) iStyle);
            }
        });

        colorLayout = getChildView(R.id.ll_keying_color);
        colorStrawButton = getChildView(R.id.keying_color_straw);
        colorSwatchesButton = getChildView(R.id.keying_color_swatches);
        colorSelectLayout = getChildView(R.id.keying_ll_color_select);

        // 自定义取色
        strawColorView = getChildView(R.id.keying_staraw_color);
        colorDragView = getChildView(R.id.keying_color);

        colorStrawButton.setOnClickListener(v -> {
            // Each colour action first calls undo on the handler, the same first step that
            // selectItem takes.
            mattingHandler.undo();
            mattingHandler.startColorPick(true);
            colorSelectLayout.setVisibility(View.VISIBLE);
            colorDragView.setShowSelect(false);
        });
        colorSwatchesButton.setOnClickListener(v -> {
            mattingHandler.undo();
            mattingHandler.showColorPicker(true);
            colorSelectLayout.setVisibility(View.VISIBLE);
            colorDragView.setShowSelect(false);
        });

        strawColorView.setOnClickListener(v -> {
            mattingHandler.undo();
            strawColorView.setShowSelect(true);
            mattingHandler.setStrokeColor(strawColorView.getColor());
            colorDragView.setShowSelect(false);
        });
        colorDragView.setColorChangedListener((color, downRect) -> {
            mattingHandler.undo();
            mattingHandler.setStrokeColor(color);
            strawColorView.setShowSelect(false);
        });
    }

    public final void initData() {
        // Resets the list to the two fixed entries; onData appends the loaded list to them, so 3
        // loaded effects give 5 items.
        styles.clear();
        VideoMattingInfo none = new VideoMattingInfo();
        none.setResId(R.drawable.velite_matting_none_gray);
        VideoMattingInfo temp = new VideoMattingInfo();
        temp.setResId(R.drawable.ic_keying_temp);
        styles.add(none);
        styles.add(temp);
        sortModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(@NonNull List list) {
            }

            @Override
            public void onSortResult(@NonNull ArrayList list) {

            }

            @Override
            public void onData(@NonNull List list, String type) {
                styles.addAll(list);
                // Shows the list with position 0 ("none") selected.
                keyingAdapter.setItems(styles, 0);
            }

            @Override
            public void onFailed() {
            }
        }, null, BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "video_matting");
        // Requests the "video_matting" list from the configured endpoint.
        sortModel.loadMattingList("0");
    }

    public static KeyingFragment newInstance() {

        Bundle args = new Bundle();

        KeyingFragment fragment = new KeyingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mattingHandler = (MattingHandler) context;

    }

    /**
     * Highlights and applies the fixed entry at position 1; does nothing before the adapter has
     * been built in initViews.
     */
    public void selectDefaultItem() {
        if (keyingAdapter != null) {
            keyingAdapter.setSelectedPosition(1);
            selectItem(1, (VideoMattingInfo) styles.get(1));
        }
    }


    public final void selectItem(int position, VideoMattingInfo mattingInfo) {
        mattingHandler.undo();
        applyMatting(mattingInfo);
        // A stroke item whose effect could not be loaded is not applied: the handler's stroke
        // controls need a stroke.
        if (position > 1 && stroke == null) {
            return;
        }
        // Positions 0 and 1 are the fixed entries and hide the colour row; effect items at 2 and
        // above show it.
        if (position < 2) {
            colorLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.VISIBLE);
        }
        // The final flag is true for every item except "none" at position 0; at position 1 the
        // stroke may still be null, because the guard above only covers effect items.
        mattingHandler.select(position, stroke, position > 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_layout, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isActive makes later adapter clicks no-ops.
        isActive = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here because it looks up child views in the rootView inflated by
        // onCreateView.
        initViews();
    }

    /**
     * Reflects a picked colour in the UI only; the handler is not called.
     */
    public void showColor(int value) {
        strawColorView.setShowSelect(true);
        strawColorView.setColor(value);
        colorDragView.setShowSelect(false);
    }

    public final void applyMatting(VideoMattingInfo mattingInfo) {
        // A null or empty local path means there is no package to load, so no stroke is produced.
        if (TextUtils.isEmpty(mattingInfo.getLocalPath())) {
            stroke = null;
        } else {
            try {
                int id = mattingInfo.getId();
                // An id of 0 means the effect is not yet registered; after registration the id is
                // stored on the item, so later selections skip the unzip.
                if (id == 0) {
                    // The unzip directory is named after the URL's hash, so the same URL always
                    // reuses the same directory under the temp path.
                    final File dir = new File(PathUtils.getTempPath(),
                            String.valueOf(mattingInfo.getUrl().hashCode()));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    id = AlvaZaHelper.registerEffect(FileUtils.unzip(new File(mattingInfo.getLocalPath()),
                            dir)).getId();
                    mattingInfo.setId(id);
                }
                stroke = new MattingStrokeObject(id);
                stroke.setColor(Color.WHITE);
                // -1 is the int value of Color.WHITE, so the drag view's selection matches the
                // stroke colour set just above.
                colorDragView.setSelectColor(-1);
                // Default width 0.1 and alpha 1 appear in AdjustFragment as progress 10 and 100.
                stroke.setLine(0.1f);
                stroke.setAlpha(1);
                stroke.setLocalPath(mattingInfo.getLocalPath());
            } catch (IOException e) {
                // A failed unzip leaves stroke null, so selectItem returns early for effect
                // positions.
                stroke = null;
                e.printStackTrace();
            }
        }
    }
}
