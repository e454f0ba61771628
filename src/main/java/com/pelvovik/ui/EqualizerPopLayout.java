/*
 * Keeps a copy of the preset list and the selected index, and shows the selected preset's name in
 * a single white label. The label is centred, ellipsized and fills the frame. Tapping the frame
 * builds a fresh ListView of the preset names inside a focusable PopupWindow anchored below it. A
 * pick dismisses the popup, applies the selection and only then calls the listener. setItemsData
 * should come before setSelected or setSelectedId, since both resolve indices against the current
 * copy.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvovik.model.equalizer.EqualizerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer's preset selector: shows the selected preset's name; a tap drops down the list
 * of presets, and picking one selects it and tells the listener.
 */
public class EqualizerPopLayout extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(EqualizerResponse item, int index);
    }

    private final ArrayList<EqualizerResponse> items = new ArrayList<>();
    private final TextView nameView;
    private OnItemSelectedListener listener;
    private PopupWindow popupWindow;
    /**
     * -1 until the first setItemsData or setSelected; setItemsData then turns -1 into 0 because it
     * is out of range.
     */
    private int selected = -1;

    public EqualizerPopLayout(Context context) {
        this(context, null);
    }

    public EqualizerPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> showPopup());
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The presets to choose from; the selection is kept when its index still exists.
     */
    public void setItemsData(List<EqualizerResponse> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // A previous index survives when the new list is long enough. Selected 3 with a new list
        // of 5 keeps 3, and with a list of 2 resets to 0. An empty or null list also gives 0,
        // which shows an empty name.
        setSelected(selected >= 0 && selected < items.size() ? selected : 0);
    }

    /**
     * Selects the preset at index without telling the listener.
     */
    public void setSelected(int index) {
        selected = index;
        // An out-of-range index is still stored but shows an empty label.
        nameView.setText(index >= 0 && index < items.size() ? items.get(index).getName() : "");
    }

    /**
     * Selects the preset with this resource id; the first entry when none has it.
     */
    public void setSelectedId(String resourceId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getResourceId(), resourceId)) {
                setSelected(i);
                return;
            }
        }
        // With no match, including a null id against entries that all have ids, the first entry is
        // chosen; on an empty list this shows an empty name.
        setSelected(0);
    }

    private void showPopup() {
        // Nothing to pick, or a popup still open from an earlier tap; a second tap never stacks
        // another window.
        if (items.isEmpty() || (popupWindow != null && popupWindow.isShowing())) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (EqualizerResponse item : items) {
            names.add(item.getName());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setBackgroundColor(0xFF2A2A2A);
        // Matches this view's width, but at least 1 px so a view not yet measured still gets a
        // valid window. Passing true makes the window focusable, so it takes the touches.
        popupWindow = new PopupWindow(listView, Math.max(getWidth(), 1), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window gets a background so the outside-touch setting can dismiss it on a tap
        // outside.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes items directly because the adapter was built from the same list
            // in the same order. The listener therefore sees the new selection already applied.
            popupWindow.dismiss();
            setSelected(position);
            if (listener != null) {
                listener.onItemSelected(items.get(position), position);
            }
        });
        popupWindow.showAsDropDown(this);
    }
}
