/*
 * Builds its icon, title and value views in code and keeps the row's option list and chosen Item.
 * setItems fills the row and sets the starting choice; showOptions builds a popup from that same
 * list each time it opens, and a pick replaces the choice and the value text, which getCurrentItem
 * then returns. No listener is told of a pick, so callers read getCurrentItem when they need it.
 */
package com.altavan.sportdv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One live-stream parameter row: an icon, the parameter's title and the chosen value. showOptions
 * opens the list of values under the row; picking one makes it the current item.
 */
public class LiveParamsLayout extends LinearLayout {

    /** One value: the id sent to the platform and the name shown. */
    public static class Item {
        public final int id;
        public final String name;

        public Item(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView valueView;
    private List<Item> items = new ArrayList<>();
    private Item currentItem;

    public LiveParamsLayout(Context context) {
        this(context, null);
    }

    public LiveParamsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels, truncated; used as the outer padding and as the gap on both sides of the
        // title.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setPadding(pad, 0, pad, 0);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.END);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 makes the title take all the space left, pushing the value to
        // the row's end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(int iconRes, String title, Item current, List<Item> items) {
        iconView.setImageResource(iconRes);
        titleView.setText(title);
        // The given list is kept as is, not copied; null becomes an empty list, so showOptions
        // then opens an empty menu.
        this.items = items == null ? new ArrayList<>() : items;
        // current may be null, which leaves the value text blank.
        setCurrentItem(current);
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    private void setCurrentItem(Item item) {
        currentItem = item;
        valueView.setText(item == null ? "" : item.name);
    }

    public void showOptions() {
        PopupMenu menu = new PopupMenu(getContext(), this, Gravity.END);
        for (int i = 0; i < items.size(); i++) {
            // Each menu item's id is its list index, which the click handler uses to look the Item
            // back up.
            menu.getMenu().add(0, i, i, items.get(i).name);
        }
        menu.setOnMenuItemClickListener(menuItem -> {
            setCurrentItem(items.get(menuItem.getItemId()));
            return true;
        });
        menu.show();
    }
}
