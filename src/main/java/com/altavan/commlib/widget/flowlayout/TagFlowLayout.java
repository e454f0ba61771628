/*
 * Fills itself from a TagAdapter and keeps the selected positions in selectedView. setAdapter
 * registers changeAdapter with the adapter, so every notifyDataChanged or setSelectedList rebuilds
 * all tag views. Each rebuild resets the selection from the pre-checked positions and setSelected.
 * Taps go through doSelect, which toggles a tag within the max_select limit, and then to the
 * OnTagClickListener.
 */
package com.altavan.commlib.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.altavan.commlib.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter. A tap selects or unselects a tag, up to max_select
 * selected at once (-1: no limit, 0: none), and is reported to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    @SuppressWarnings("rawtypes")
    private TagAdapter adapter;
    private int maxSelectCount;
    /**
     * Positions here match child indexes, because changeAdapter adds exactly one child per adapter
     * item, in order.
     */
    private final Set<Integer> selectedView = new LinkedHashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Defaults to -1, which places no limit on selected tags.
        maxSelectCount = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // Registered before the first build so that later adapter changes rebuild this layout. The
        // selection from any earlier adapter is dropped.
        adapter.setOnDataChangedListener(this::changeAdapter);
        selectedView.clear();
        changeAdapter();
    }

    @SuppressWarnings("rawtypes")
    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setMaxSelectCount(int count) {
        // Lowering the limit below the current count unselects every tag rather than trimming the
        // set. For example, with 3 selected, setMaxSelectCount(2) leaves none selected. A negative
        // count only removes the limit.
        if (count >= 0 && selectedView.size() > count) {
            for (Integer p : selectedView) {
                setChildUnChecked(p, getChildAt(p));
            }
            selectedView.clear();
        }
        maxSelectCount = count;
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the layout's selection through it.
        return new HashSet<>(selectedView);
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Each rebuild discards all old views and any earlier taps. Only the pre-checked positions
        // and setSelected decide the new selection.
        removeAllViews();
        selectedView.clear();
        Set<Integer> preChecked = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            addView(tagView);
            final int position = i;
            if (preChecked.contains(i) || adapter.setSelected(i, adapter.getItem(i))) {
                setChildChecked(position, tagView);
                selectedView.add(position);
            }
            // The tag is toggled before the listener runs, so the listener sees the new selected
            // state. The listener's return value is not used.
            tagView.setOnClickListener(v -> {
                doSelect(v, position);
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
        }
        selectedView.addAll(preChecked);
    }

    private void setChildChecked(int position, View view) {
        view.setSelected(true);
        adapter.onSelected(position, view);
    }

    private void setChildUnChecked(int position, View view) {
        view.setSelected(false);
        adapter.onUnselected(position, view);
    }

    private void doSelect(View view, int position) {
        if (!view.isSelected()) {
            // With max_select 1, picking a new tag moves the selection by unselecting the one
            // earlier tag first. Otherwise a full selection ignores the tap: with max_select 0
            // that is every tap, and with -1 never. For example, with a limit of 2 and tags 0 and
            // 4 selected, tapping tag 2 does nothing.
            if (maxSelectCount == 1 && selectedView.size() == 1) {
                Integer previous = selectedView.iterator().next();
                setChildUnChecked(previous, getChildAt(previous));
                selectedView.remove(previous);
            } else if (maxSelectCount >= 0 && selectedView.size() >= maxSelectCount) {
                return;
            }
            setChildChecked(position, view);
            selectedView.add(position);
        } else {
            // Unselecting is always allowed, whatever the limit.
            setChildUnChecked(position, view);
            selectedView.remove(position);
        }
    }
}
