/*
 * Shows aspect ratio options from two parallel lists of icon and label resource ids, both indexed
 * by row position. The row count comes from iconIds, so labelIds needs at least as many entries.
 * The selected row gets the selected icon state and selectedColor text. A tap stores the
 * selection, notifies itemClickListener2 with a null item and redraws every row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.OnItemClickListener;

import java.util.ArrayList;

/**
 * 比例适配器
 */

public class ProportionAdapter extends BaseRVAdapter<ProportionAdapter.ViewHolder> {
    /**
     * The constructor replaces both lists with the caller's lists, so the adapter and the caller
     * share them.
     */
    public ArrayList<Integer> iconIds = new ArrayList<>();
    public ArrayList<Integer> labelIds = new ArrayList<>();
    public int normalColor, selectedColor;
    public OnItemClickListener itemClickListener2;

    public ProportionAdapter(Context context, ArrayList<Integer> iconIds,
                             ArrayList<Integer> labelIds) {
        this.iconIds.clear();
        this.labelIds.clear();
        this.iconIds = iconIds;
        this.labelIds = labelIds;
        // Both colors are resolved once from the construction context.
        normalColor = ContextCompat.getColor(context, R.color.pad_btn_text_color);
        selectedColor = ContextCompat.getColor(context, R.color.main_orange);
    }

    @Override
    public int getItemCount() {
        return iconIds.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //主要是设置icon
        holder.iconView.setBackgroundResource(iconIds.get(position));
        // The label value is passed as a string resource id.
        holder.nameView.setText(labelIds.get(position));
        holder.iconView.setSelected(selectedPosition == position);
        holder.nameView.setTextColor(selectedPosition == position ? selectedColor : normalColor);
        holder.iconView.setOnClickListener(v -> {
            // The selection changes on every tap, even when no listener is set.
            selectedPosition = position;
            if (null != this.itemClickListener2) {
                // The item argument is always null; receivers get only the position.
                this.itemClickListener2.onItemClick(position, null);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener2 = itemClickListener;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proportion,
                parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
