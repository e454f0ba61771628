/*
 * Lists adjustment entries, each with a title and a seek bar. Binding shows the entry's value as a
 * fraction of the bar's maximum. It also installs a listener that writes user drags back into the
 * AdjustMenu and reports them through AdjustListener. Each user change is reported with upActive
 * false, followed by a final call with true when the finger lifts. setItems replaces the whole
 * list and redraws it.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.AdjustMenu;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.ItemHolder> {

    /**
     * Untyped list holding AdjustMenu objects; onBindViewHolder casts each entry back.
     */
    private final ArrayList items = new ArrayList();
    private final AdjustListener listener2;

    public AdjustAdapter(AdjustAdapter.AdjustListener listener2) {
        this.listener2 = listener2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        AdjustMenu menu = (AdjustMenu) items.get(position);
        holder.nameView.setText(capitalize(menu.getTitle()));
        // Example: value 0.3 on a bar whose maximum is 100 gives progress 30. This call runs
        // before the new listener is set, and any earlier listener ignores it because fromUser is
        // false.
        holder.seekBar.setProgress((int) (menu.getValue() * holder.seekBar.getMax()));
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Stores the position as a fraction from 0 to 1, so 45 of 100 becomes 0.45.
                    menu.setValue(progress * 1f / seekBar.getMax());
                    listener2.onAdjust(menu, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent on release even if the bar did not move, so listeners can get a final call
                // with an unchanged value.
                listener2.onAdjust(menu, true);
            }
        });
    }

    public void setItems(ArrayList menus) {
        items.clear();
        items.addAll(menus);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_adjust,
                parent, false);
        return new ItemHolder(view);
    }

    /**
     * Upper-cases only the first character, so 'blur' becomes 'Blur'; null or empty names come
     * back unchanged.
     */
    private String capitalize(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.length() <= 1) {
                name = name.toUpperCase();
            } else {
                String item = name.substring(0, 1);
                String other = name.substring(1);
                name = item.toUpperCase() + other;
            }
        }
        return name;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ExtSeekBar2 seekBar;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            seekBar = itemView.findViewById(R.id.seekBar);
            seekBar.setProportion(100);
        }
    }

    public interface AdjustListener {
        void onAdjust(AdjustMenu menu, boolean upActive);
    }
}
