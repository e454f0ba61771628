/*
 * Adapter for a single-selection list of MusicEffectInfo names, each shown in an ExtListItemStyle
 * border whose selected state marks the chosen row. updateItems replaces the list and the
 * selection together. A tap moves the selection, redraws every row, then reports the position and
 * item to itemClickListener.
 */
package com.pelvovik.activity.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class ExtVoiceAdapter extends BaseRVAdapter<ExtVoiceAdapter.VoiceHolder> {
    /**
     * Raw list; onBindViewHolder casts each element to MusicEffectInfo, so an element of any other
     * type fails with ClassCastException at bind time.
     */
    public final List items = new ArrayList<>();
    public LayoutInflater inflater;
    public final Context context;
    public ExtVoiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ExtVoiceAdapter.VoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later row.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_ext_effect_layout, parent, false);
        return new VoiceHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen here; null just empties it. selectedPosition is stored without a range check.
     */
    public void updateItems(ArrayList items, int selectedPosition) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ExtVoiceAdapter.VoiceHolder holder, int position) {
        // The listener captures the bind-time position, and notifyDataSetChanged rebinds every
        // row, so captured positions stay current. Example: with row 2 selected, tapping 2 does
        // nothing unless allowReselect is set; tapping 4 selects 4, redraws all rows and reports
        // item 4.
        holder. borderView.setOnClickListener(v -> {
            if (selectedPosition != position || allowReselect) {
                selectedPosition = position;
                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        });
        MusicEffectInfo info = (MusicEffectInfo) items.get(position);
        holder.nameView.setText(info.getText());
        holder.borderView.setSelected(selectedPosition == position);
        holder.borderView.setBackColor(ContextCompat.getColor(context,R.color.vemultitrack_recorder_new_272727));

    }

    public class VoiceHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ExtListItemStyle borderView;
        public VoiceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.tv_name);
            borderView = (ExtListItemStyle) findView(itemView, R.id.item_border);
        }
    }
}
