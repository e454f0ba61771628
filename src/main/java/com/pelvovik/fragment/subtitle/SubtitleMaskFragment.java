/*
 * Offers a grid of mask colors and an opacity slider for subtitles, reporting each choice to
 * OnMaskListener as a color int and an alpha from 0 to 1. restoreState keeps the last color and
 * progress in fields and applies them to the views whenever they exist, including when initViews
 * first creates them.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorGlobalAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class SubtitleMaskFragment extends BaseFragment {
    private RecyclerView maskRecyclerView;
    private ColorGlobalAdapter colorAdapter;

    private ExtSeekBar2 seekBar;
    private OnMaskListener maskListener;

    private int selectedIndex;
    private float progress;

    private void initViews() {
        maskRecyclerView = (RecyclerView) findView(R.id.rv_font);
        maskRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false));
        colorAdapter = new ColorGlobalAdapter(false, true);
        maskRecyclerView.setAdapter(colorAdapter);
        // Position 0 reports color 0; other cells report the adapter's color, so selectedIndex
        // holds a color value, not a position, and changes only while a listener is set.
        colorAdapter.setOnItemClickListener(((position, item) -> {
            if (maskListener != null) {
                selectedIndex = 0;
                if (position != 0) {
                    selectedIndex = colorAdapter.getColor(position);
                }
                maskListener.onColorSelected(selectedIndex);
            }
        }));

        seekBar = (ExtSeekBar2) findView(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags report, so setProgress in restoreState does not echo back;
                // progress 50 on a max of 100 gives alpha 0.5.
                if (fromUser) {
                    if (maskListener != null) {
                        float alpha = progress * 1.0f / SubtitleMaskFragment.this.seekBar.getMax();
                        maskListener.onAlphaChanged(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Applies any color and progress that restoreState stored before the views existed.
        restoreState(selectedIndex,progress);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_mask, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With views and listener cleared, a later restoreState only stores its values and no
        // callbacks reach the old listener.
        maskRecyclerView = null;
        colorAdapter = null;
        maskListener = null;
        seekBar = null;
    }

    public static SubtitleMaskFragment newInstance() {
        return new SubtitleMaskFragment();
    }

    @Override
    public int onBackPressed() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setListener(OnMaskListener listener) {
        this.maskListener = listener;
    }

    // 用于从外部更新状态
    public void restoreState(int selectedIndex, float progress) {
        this.selectedIndex = selectedIndex;
        this.progress = progress;

        // Before onCreateView the values are only stored for initViews to apply; progress 0.5 with
        // a max of 100 sets the bar to 50.
        if (colorAdapter != null && maskRecyclerView != null) {
            colorAdapter.setSelectedColor(selectedIndex);
            maskRecyclerView.scrollToPosition(colorAdapter.getSelectedPosition());
            seekBar.setProgress((int)(progress * seekBar.getMax()));
        }
    }

    public interface OnMaskListener {
        void onColorSelected(int color);
        void onAlphaChanged(float alpha);
    }
}
