/*
 * Builds a white vertical list inside a popup window and adds one text row per addMenuItem call,
 * in call order. Each row keeps the MenuItem and position it was added with and looks up the
 * listener only when tapped, so the listener may be set before or after items are added. Showing
 * and dismissing go through the inherited PopupWindow methods.
 */
package com.altavan.sportdv.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small drop-down menu: one row per added item (icon and text); tapping a row tells the
 * listener which item at which position.
 */
public class PopMenuList extends PopupWindow {

    /** One entry: its text, icon and the id the listener receives. */
    public static class MenuItem {
        private final String text;
        private final int iconRes;
        private final int id;

        public MenuItem(String text, int iconRes, int id) {
            this.text = text;
            this.iconRes = iconRes;
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public int getId() {
            return id;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem menuItem, int pos);
    }

    private final Context context;
    private final LinearLayout list;
    /**
     * Number of rows added so far, which is also the position the next row gets.
     */
    private int count;
    private OnItemClickListener listener;

    public PopMenuList(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside the list or the back key closes the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addMenuItem(String text, int iconRes, int id) {
        MenuItem item = new MenuItem(text, iconRes, id);
        // Positions start at 0 and only grow; rows are never removed here.
        int pos = count++;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        row.setCompoundDrawablePadding(pad);
        // Twice the padding at the sides as above and below: 12dp at density 2 gives 48px at the
        // sides and 24px above and below.
        row.setPadding(pad * 2, pad, pad * 2, pad);
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item, pos);
            }
        });
        list.addView(row);
    }

    public void setOnItemCLickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
