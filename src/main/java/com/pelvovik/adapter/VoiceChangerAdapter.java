/*
 * Shows a list of music effects where tapping a row selects it and reports it to the listener.
 * setData replaces both the list and the selection. onBindViewHolder fills each row and attaches
 * the tap handler, which redraws all rows when the selection changes.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class VoiceChangerAdapter extends BaseRVAdapter<VoiceChangerAdapter.VoiceHolder> {
    public final List<MusicEffectInfo> effects;
    /**
     * Created lazily from the first parent's context and reused for all later rows.
     */
    public LayoutInflater inflater;
    public final Context context;

    public VoiceChangerAdapter(Context context) {
        this.context = context;
        this.effects = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @NonNull
    @Override
    public VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.item_music_effect_layout, parent, false);
        return new VoiceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceHolder holder, int position) {
        // The tap handler sits on the border view. Tapping the selected row does nothing unless
        // allowReselect is set. Otherwise the selection moves, every row redraws, and then the
        // listener receives the effect at the bound position.
        holder.borderStyle.setOnClickListener(view -> {
            if (selectedPosition != position || allowReselect) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, effects.get(position));
                }
            }
        });

        MusicEffectInfo item = effects.get(position);
        holder.nameText.setText(item.getText());
        holder.borderStyle.setSelected(selectedPosition == position);
        // The background colour is set again on every bind.
        holder.borderStyle.setBackColor(ContextCompat.getColor(context, R.color.vemultitrack_recorder_new_272727));
    }

    /**
     * Null data gives an empty list. The position becomes the selection as given, so -1 selects no
     * row.
     */
    public void setData(ArrayList<MusicEffectInfo> data, int position) {
        effects.clear();
        if (data != null) {
            effects.addAll(data);
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public class VoiceHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ExtListItemStyle borderStyle;

        public VoiceHolder(View itemView) {
            super(itemView);
            nameText = findView(itemView, R.id.tv_name);
            borderStyle = findView(itemView, R.id.item_border);
        }
    }
}
