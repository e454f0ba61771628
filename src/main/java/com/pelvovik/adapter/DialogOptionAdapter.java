/*
 * Shows a list of SelectDialog.SelectOption entries, each as a text row with a leading drawable,
 * and reports taps on rows that are not already selected. setOptions replaces the list. Each row's
 * click listener is made once per holder and is given its current position at bind time through
 * the view's tag.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.ui.SelectDialog;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;

/**
 * 选择弹窗内容
 * Select pop-up window content
 */
public class DialogOptionAdapter extends BaseRVAdapter<DialogOptionAdapter.OptionHolder> {

    /**
     * Raw list. Each element is cast to SelectDialog.SelectOption in onBindViewHolder, so an
     * element of any other type fails there with ClassCastException.
     */
    public final ArrayList options = new ArrayList<>();

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setOptions(ArrayList options) {
        this.options.clear();
        // A null or empty argument leaves the list empty after the clear above.
        if (options != null && options.size() > 0)
            this.options.addAll(options);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        SelectDialog.SelectOption selectOption = (SelectDialog.SelectOption) options.get(position);
        holder.tvSelect.setText(selectOption.name);
        // setCompoundDrawables draws with the drawable's existing bounds, so a drawable whose
        // bounds were never set will not appear.
        holder.tvSelect.setCompoundDrawables(selectOption.drawable, null, null, null);
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
        OptionHolder holder = new OptionHolder(itemView);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Repeated taps on the selected row do nothing. A tap on a different row stores it
                // as selectedPosition, reports its position with null data, then rebinds every
                // row.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    itemClickListener.onItemClick(position, null);
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }


    public static class OptionHolder extends RecyclerView.ViewHolder {

        public TextView tvSelect;

        public OptionHolder(View itemView) {
            super(itemView);
            tvSelect = itemView.findViewById(R.id.tv_select);
        }

    }
}
