/*
 * Lists categories as plain text rows and tracks one selected row, which is marked through the
 * name view's selected state. Each holder gets one click listener when it is created, and that
 * listener is stored as the row view's tag. Every bind pushes the current position into the
 * listener, so a tap reports the row shown at that moment. Selection changes from a tap, from
 * setItems or from selectBySortId, and each of these redraws the whole list.
 */
package com.dalrivio.camera.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.R;
import com.dalrivio.bean.ISortApi;

import java.util.ArrayList;
import java.util.List;

public  class RVSortAdapter extends BaseRVAdapter<RVSortAdapter.SortHolder> {
    public final ArrayList<ISortApi> items = new ArrayList<>();

    /**
     * Selects the first item whose id equals sortId and redraws; a null or empty id returns with
     * no redraw, and an id with no match keeps the old selection but still redraws.
     */
    public void selectBySortId(String sortId) {
        if (!TextUtils.isEmpty(sortId)) {
            for (int i = 0; i < items.size(); i++) {
                if (sortId.equals(items.get(i).getId())) {
                    selectedPosition = i;
                    break;
                }
            }
        } else {
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Bounds-checked lookup: with 3 items, positions 0 to 2 return the item, and -1 or 3 return
     * null.
     */
    public ISortApi getItemOrNull(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Unchecked lookup used by binding; an index outside the list throws from ArrayList.
     */
    public ISortApi getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final SortHolder holder, final int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        ISortApi item = getItemAt(position);
        holder.nameView.setText(item.getName());
        // Setting false on unselected rows clears the selected state from a recycled view that was
        // selected before.
        holder.nameView.setSelected(selectedPosition == position);
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        SortHolder data = new SortHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.vecamera_item_sort_layout_2, viewGroup, false));
        // Tapping the selected row does nothing; tapping another, e.g. row 2 while row 0 is
        // selected, sets selectedPosition to 2, redraws all rows, then reports position 2 and
        // items.get(2).
        BaseItemClickListener l = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, items.get(selectedPosition));
                    }
                }
            }
        };
        data.itemView.setOnClickListener(l);
        // The tag lets onBindViewHolder reach this same listener and update its position on each
        // bind.
        data.itemView.setTag(l);
        return data;
    }

    public static class SortHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public SortHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Replaces all rows; a null or empty list leaves none, and index becomes the selection without
     * a range check.
     */
    public void setItems(List<? extends ISortApi> datas, int index) {
        items.clear();
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        selectedPosition = index;
        notifyDataSetChanged();
    }
}
