/*
 * Shows a list of TypeBean names as a single-choice list in which the selected row is drawn bold
 * and marked selected. setData replaces the rows and the selected index together. Each row's click
 * listener is created once per view and stored as the view's tag, so binding only has to update
 * the position it reports. A click on a row other than the selected one moves the selection,
 * redraws every row and passes the row and its item to the listener.
 */
package com.dalrivio.lite.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.bean.TypeBean;

import java.util.ArrayList;

/**
 *@描述: 排序适配器
 */
public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {

    public final ArrayList<TypeBean> items = new ArrayList<>();

    /**
     * Copies the given rows rather than keeping the list, and null or empty input leaves no rows.
     * The selected index is not checked against the size, so an index outside the rows highlights
     * nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<TypeBean> datas, int selected) {
        items.clear();
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        this.selectedPosition = selected;
        notifyDataSetChanged();
    }

    public TypeBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        // Typeface and selected state are set on every bind because a recycled view still carries
        // the look of the row it showed before.
        holder.getNameView().setText(getItem(position).getName() );
        holder.getNameView().setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            holder.getNameView().setTypeface(Typeface.DEFAULT_BOLD);
            holder.getNameView().setTextSize(14);
        } else {
            holder.getNameView().setTypeface(null);
            holder.getNameView().setTextSize(14);
        }
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_sort_layout, parent, false);
        BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing, so the listener fires
                // only when the selection changes.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick(position, getItem(position));
                    }
                }
            }
        };
        view.setOnClickListener(itemClickListener);
        // The tag lets onBindViewHolder reach this listener and set the position it reports for
        // the row the view now shows.
        view.setTag(itemClickListener);
        return new SortHolder(view);
    }

    public static class SortHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public SortHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public TextView getNameView() {
            return nameView;
        }
    }
}
