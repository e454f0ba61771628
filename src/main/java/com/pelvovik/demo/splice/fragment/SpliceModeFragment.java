/*
 * Shows one of three editing panels for a splice screen: a grid-style list, a row of aspect-ratio
 * buttons, or a blend slider. Each choice is passed to the hosting activity through
 * ISpliceHandler. The host must implement that interface, because onAttach casts it and both
 * onCreateView and onViewCreated read the handler at once. The mode field decides which panel
 * shows. setMode can be called before or after the view exists, and refreshLayoutVisibility
 * applies it once the view is built. Items given through setItems before the view is created are
 * handed to the adapter.
 */
package com.pelvovik.demo.splice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.splice.ISpliceHandler;
import com.pelvovik.demo.splice.bean.SpliceModeInfo;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.List;

public class SpliceModeFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; it is null until then, so view setup must run after
     * attachment.
     */
    public ISpliceHandler handler;
    public RecyclerView recyclerView;
    public View blendLayout;
    public SeekBar blendSeekBar;
    /**
     * Raw list passed unchanged to the adapter in onCreateView; it is null if setItems was not
     * called first.
     */
    public List items;
    /**
     * Width-to-height ratios offered by the proportion buttons, e.g. ratio169 is 16/9 ≈ 1.778;
     * onViewCreated also compares the handler's scale against them to pick the checked button.
     */
    public final float ratio34 =  3 / 4f;
    public final float ratio43 = 4 / 3f;
    public final float ratio169 = 16 / 9f;
    public final float ratio916 = 9 / 16f;
    public final float ratio67 = 6 / 7f;
    public final float ratio45 = 4 / 5f;
    public final float ratio21 = 2 / 1f;
    public final float ratio58 = 5 / 8f;

    public final float ratio23 = 2 / 3f;
    public final float ratio2351 = 2.35f;
    public final float ratio1851 = 1.85f;
    /**
     * 0 shows the grid list, 1 the proportion buttons and 2 the blend slider; any other value
     * leaves visibility as it was.
     */
    public int mode = 0;

    public int getMode() {
        return mode;
    }
    public SpliceModeAdapter adapter;

    public final int maxProgress = 100;

    /**
     * These static accessors let the anonymous seek bar listener reach the fragment's fields
     * through SpliceModeFragment.this.
     */
    public static ISpliceHandler getHandler(SpliceModeFragment fragment) {
        return fragment.handler;
    }

    public static SeekBar getBlendSeekBar(SpliceModeFragment fragment) {
        return fragment.blendSeekBar;
    }

    public static SpliceModeFragment newInstance() {
        Bundle args = new Bundle();

        SpliceModeFragment fragment = new SpliceModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement ISpliceHandler.
        handler = (ISpliceHandler) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splice_style_layout, container, false);
        blendLayout = findView(R.id.blendLayout);
        blendSeekBar = (SeekBar) findView(R.id.sbarBlend);
        // Maps the handler's offset fraction onto the bar, e.g. max 100 and offset 0.35 give
        // progress 35; the int cast truncates toward zero.
        blendSeekBar.setProgress((int) (blendSeekBar.getMax() * handler.getOffset()));
        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        adapter = new SpliceModeAdapter(items, handler.getCount(), Glide.with(this), getContext());
        // The selection goes straight to the handler with its position; the fragment keeps no
        // selection state of its own.
        adapter.setOnItemClickListener((position, selectedInfo) -> handler.setMode(position, (SpliceModeInfo) selectedInfo));
        recyclerView.setAdapter(adapter);
        // Needed here because setMode skips the refresh while recyclerView is still null.
        refreshLayoutVisibility();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        blendSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at 0, so the first user change always passes the 100 ms gate.
            long lastUpdateTime;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long currentTimeMillis = SystemClock.uptimeMillis();

                    long gap = currentTimeMillis - lastUpdateTime;
                    // Throttles live updates to at most one setScale per 100 ms of uptime;
                    // progress 40 on a max of 100 sends 0.4.
                    if (gap >= 100) {
                        lastUpdateTime = currentTimeMillis;
                        getHandler(SpliceModeFragment.this).setScale(progress * 1f / seekBar.getMax());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final position 50 ms after release, so a value dropped by the throttle
                // is still applied.
                getBlendSeekBar(SpliceModeFragment.this).postDelayed(() -> getHandler(SpliceModeFragment.this).setScale(seekBar.getProgress() * 1f / seekBar.getMax()), 50);
            }
        });

        RadioGroup rgb = (RadioGroup) findView(R.id.rgCropProportionLine);
        // Original and free cropping are not offered in this panel.
        findView(R.id.rbCropOriginal).setVisibility(View.GONE);
        findView(R.id.rbCropFree).setVisibility(View.GONE);
        // Each button sends its fixed ratio to handler.setOffset.
        findView(R.id.rbProportion34).setOnClickListener(v -> handler.setOffset(ratio34));

        findView(R.id.rbProportion1x1).setOnClickListener(v -> handler.setOffset(1f));
        findView(R.id.rbProportion43).setOnClickListener(v -> handler.setOffset(ratio43));
        findView(R.id.rbProportion169).setOnClickListener(v -> handler.setOffset(ratio169));
        findView(R.id.rbProportion916).setOnClickListener(v -> handler.setOffset(ratio916));
        findView(R.id.rbProportion67).setOnClickListener(v -> handler.setOffset(ratio67));
        findView(R.id.rbProportion45).setOnClickListener(v -> handler.setOffset(ratio45));
        findView(R.id.rbProportion21).setOnClickListener(v -> handler.setOffset(ratio21));
        findView(R.id.rbProportion58).setOnClickListener(v -> handler.setOffset(ratio58));
        findView(R.id.rbProportion23).setOnClickListener(v -> handler.setOffset(ratio23));
        findView(R.id.rbProportion2351).setOnClickListener(v -> handler.setOffset(ratio2351));
        findView(R.id.rbProportion1851).setOnClickListener(v -> handler.setOffset(ratio1851));

        // Picks the button by exact float equality with handler.getScale(); a scale that matches
        // no ratio leaves nothing checked in the group.
        if (handler.getScale() == ratio34) {
            rgb.check(R.id.rbProportion34);
        } else if (handler.getScale() == 1f) {
            rgb.check(R.id.rbProportion1x1);
        } else if (handler.getScale() == ratio43) {
            rgb.check(R.id.rbProportion43);
        } else if (handler.getScale() == ratio169) {
            rgb.check(R.id.rbProportion169);
        } else if (handler.getScale() == ratio916) {
            rgb.check(R.id.rbProportion916);
        } else if (handler.getScale() == ratio67) {
            rgb.check(R.id.rbProportion67);
        } else if (handler.getScale() == ratio45) {
            rgb.check(R.id.rbProportion45);
        } else if (handler.getScale() == ratio21) {
            rgb.check(R.id.rbProportion21);
        } else if (handler.getScale() == ratio58) {
            rgb.check(R.id.rbProportion58);
        } else if (handler.getScale() == ratio23) {
            rgb.check(R.id.rbProportion23);
        } else if (handler.getScale() == ratio2351) {
            rgb.check(R.id.rbProportion2351);
        } else if (handler.getScale() == ratio1851) {
            rgb.check(R.id.rbProportion1851);
        }
    }

    /**
     * Looks up the list and the proportion layout with findView but uses the cached blendLayout,
     * so it must run after onCreateView has set that field.
     */
    public final void refreshLayoutVisibility() {
        if (mode == 0) {
            findView(R.id.recyclerView).setVisibility(View.VISIBLE);
            findView(R.id.proportionLayout).setVisibility(View.GONE);
            blendLayout.setVisibility(View.GONE);
        } else if (mode == 1) {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.proportionLayout).setVisibility(View.VISIBLE);
            blendLayout.setVisibility(View.GONE);
        } else if (mode == 2) {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.proportionLayout).setVisibility(View.GONE);
            blendLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the list object itself, not just this field, and then drops the reference; a later
     * onCreateView would hand the adapter null.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Before the view exists only the field is stored, and onCreateView applies it later.
        if (null != recyclerView) {
            refreshLayoutVisibility();
        }
    }

    public void setItems(List items) {
        this.items = items;
    }
}
