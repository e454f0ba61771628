package com.dalrivio.publik.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.model.MVWebInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The MV panel's list: one row an MV by its name (a null entry is "no MV"); a tapped row is handed
 * to the panel, and once the panel has applied it the screen's apply listener runs.
 */
public class MVAEAdapter extends RecyclerView.Adapter<MVAEAdapter.Holder> {

    public interface OnApplyListener {
        void onApply();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MVWebInfo info);
    }

    /** Static: the MV screen sets it for its panel and clears it when it is destroyed. */
    private static OnApplyListener applyListener;

    public static void setOnApplyListener(OnApplyListener listener) {
        applyListener = listener;
    }

    /** Runs the screen's apply listener, if one is set. */
    public static void notifyApplied() {
        if (applyListener != null) {
            applyListener.onApply();
        }
    }

    private final List<MVWebInfo> items = new ArrayList<>();
    private final String noneName;
    private final OnItemClickListener listener;
    private int checked = -1;

    public MVAEAdapter(String noneName, OnItemClickListener listener) {
        this.noneName = noneName;
        this.listener = listener;
    }

    public void setItems(List<MVWebInfo> list, int checkedPosition) {
        items.clear();
        items.addAll(list);
        checked = checkedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 24, 24, 24);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MVWebInfo info = items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(info == null ? noneName : info.getName());
        view.setSelected(position == checked);
        view.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            checked = index;
            notifyDataSetChanged();
            listener.onItemClick(index, items.get(index));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
