/*
 * Lays out one equal-width TextView per label in a horizontal row and keeps the index of the
 * selected one. setItems rebuilds the row and applies the given selection without notifying; a tap
 * selects and then notifies the listener. refresh restyles every item from the selected index and
 * the userPoint flag.
 */
package com.sr.uisdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of choices with one selected (the audio source); a tap selects and reports the position.
 */
public class CustomMenuView extends LinearLayout {

    public interface OnItemSelectedListener {
        void onSelected(int position);
    }

    private OnItemSelectedListener listener;
    private boolean userPoint = true;
    /**
     * Stays -1 until setItems is called; an index outside the items leaves none shown as selected
     * but is still returned by getSelected.
     */
    private int selected = -1;

    public CustomMenuView(Context context) {
        this(context, null);
    }

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Whether the selected item is marked with a point before its label. */
    public void setUserPoint(boolean userPoint) {
        this.userPoint = userPoint;
        refresh();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items, int selected) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 12, 24, 12);
            item.setText(items.get(i));
            // The tag keeps the plain label, so refresh can add or drop the point prefix without
            // stacking it.
            item.setTag(items.get(i));
            item.setOnClickListener(v -> select(position, true));
            // Width 0 with weight 1 splits the row equally; e.g. three items each get a third.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selected, false);
    }

    public int getSelected() {
        return selected;
    }

    private void select(int position, boolean fromUser) {
        selected = position;
        refresh();
        if (fromUser && listener != null) {
            listener.onSelected(position);
        }
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            boolean checked = i == selected;
            String label = (String) item.getTag();
            // E.g. a selected label "Mic" with userPoint on shows "• Mic" in white; the other
            // items show their bare labels in grey.
            item.setText(checked && userPoint ? "\u2022 " + label : label);
            item.setTextColor(checked ? Color.WHITE : Color.GRAY);
            item.setSelected(checked);
        }
    }
}
