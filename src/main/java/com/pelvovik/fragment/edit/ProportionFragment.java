/*
 * Shows a grid of aspect-ratio choices and applies the chosen one to the preview. onCreateView
 * fills two parallel lists of icon and title resources, then builds the adapter from them. A tap
 * maps the item position to a ratio, records an undo step, sets the preview ratio and reloads. The
 * confirm button only tells the host, which must be a VideoHandlerListener, via onSure.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ProportionAdapter;
import com.pelvovik.listener.VideoHandlerListener;

import java.util.ArrayList;

public class ProportionFragment extends BaseFragment {

    /**
     * Resource ids at the same index describe one grid item; both lists must stay in the order
     * applyProportion expects.
     */
    public ArrayList iconIds = new ArrayList();
    public ArrayList titleIds = new ArrayList();
    public RecyclerView recyclerView;
    public ProportionAdapter adapter;
    public VideoHandlerListener handlerListener;

    private void initView() {
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_proportion);
        findView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });
        recyclerView = findView(R.id.data);
        // Four columns, so the eight items fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        adapter = new ProportionAdapter(getContext(), iconIds, titleIds);
        recyclerView.setAdapter(adapter);
        // The boolean from applyProportion is ignored here.
        adapter.setOnItemClickListener((position, item) -> applyProportion(position));
    }

    public static ProportionFragment newInstance() {
        return new ProportionFragment();
    }

    private boolean applyProportion(int position) {
        // Positions follow loadItems order. 0 gives 0, the free or original item; any position
        // outside 0..7 keeps -1 and changes nothing.
        float radio = -1;
        if (position == 0) {
            radio = 0f;
        } else if (position == 1) {
            radio = 9f / 16f;
        } else if (position == 2) {
            radio = 3f / 4f;
        } else if (position == 3) {
            radio = 1f;
        } else if (position == 4) {
            radio = 4f / 3f;
        } else if (position == 5) {
            radio = 16f / 9f;
        }else if (position == 6) {
            radio = 6f / 7f;
        }else if (position == 7) {
            radio = 4f / 5f;
        }
        if (radio >= 0) {
            // The undo step is recorded before the ratio changes, so undo can return to the
            // previous one.
            handlerListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_adjust), 2);
            handlerListener.setPreviewAspectRatio(radio);
            handlerListener.reload(true);
            return true;
        } else {
            return false;
        }
    }

    private void onSure() {
        handlerListener.onSure(false);
    }

    private void loadItems() {
        // Cleared first so that recreating the view does not add the items twice.
        iconIds.clear();
        titleIds.clear();
        iconIds.add(R.drawable.vemultitrack_crop_free);
        iconIds.add(R.drawable.proportion_916);
        iconIds.add(R.drawable.proportion_34);
        iconIds.add(R.drawable.proportion_1x1);
        iconIds.add(R.drawable.proportion_43);
        iconIds.add(R.drawable.proportion_169);
        iconIds.add(R.drawable.proportion_67);
        iconIds.add(R.drawable.proportion_45);

        titleIds.add(R.string.proportion_ori);
        titleIds.add(R.string.proportion_9x16);
        titleIds.add(R.string.proportion_3x4);
        titleIds.add(R.string.proportion_1x1);
        titleIds.add(R.string.proportion_4x3);
        titleIds.add(R.string.proportion_16x9);
        titleIds.add(R.string.proportion_6x7);
        titleIds.add(R.string.proportion_4x5);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handlerListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_pad_proportion, container, false);
        // Must come before initView, which passes these lists to the adapter.
        loadItems();
        initView();
        return rootView;
    }
}
