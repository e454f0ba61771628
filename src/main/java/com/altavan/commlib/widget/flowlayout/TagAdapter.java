/*
 * Holds the tag data and the set of positions to show as selected, and tells the attached
 * TagFlowLayout to rebuild through a Runnable that the layout registers. Replacing the selected
 * list or calling notifyDataChanged reruns that rebuild. Subclasses make each tag's view and can
 * react to selection changes through onSelected and onUnselected.
 */
package com.altavan.commlib.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gives a TagFlowLayout its tag views and the tags that start selected.
 */
public abstract class TagAdapter<T> {

    /**
     * The given list is kept rather than copied, so later changes to it show on the next
     * notifyDataChanged. A null list becomes an empty one.
     */
    private final List<T> datas;
    /**
     * Positions the layout marks as selected whenever it rebuilds. setSelectedList replaces them
     * as a whole.
     */
    private final Set<Integer> preCheckedList = new HashSet<>();
    private Runnable onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(Set<Integer> set) {
        preCheckedList.clear();
        if (set != null) {
            preCheckedList.addAll(set);
        }
        notifyDataChanged();
    }

    /**
     * Duplicate positions collapse in the set, so setSelectedList(1, 1, 3) marks positions 1 and
     * 3.
     */
    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int position : positions) {
            set.add(position);
        }
        setSelectedList(set);
    }

    Set<Integer> getPreCheckedList() {
        return preCheckedList;
    }

    /**
     * Returning true also makes that tag start selected when the layout rebuilds, alongside the
     * pre-checked positions.
     */
    public boolean setSelected(int position, T t) {
        return false;
    }

    public void onSelected(int position, View view) {
    }

    public void onUnselected(int position, View view) {
    }

    public void notifyDataChanged() {
        // Does nothing until the adapter has been given to a TagFlowLayout.
        if (onDataChangedListener != null) {
            onDataChangedListener.run();
        }
    }

    void setOnDataChangedListener(Runnable listener) {
        onDataChangedListener = listener;
    }
}
