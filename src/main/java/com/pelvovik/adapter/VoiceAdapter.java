/*
 * Lists voices in a RecyclerView and marks one as selected, either by matching its short name or
 * by a tap. setData replaces the items and looks up the selection. onBindViewHolder draws each row
 * from selectedPosition and routes taps to onItemClick, which informs the listener and redraws all
 * rows.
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
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends BaseRVAdapter<VoiceAdapter.VoiceHolder> {

    public final Context context;
    /**
     * Read once from resources and applied to each holder when it is created.
     */
    public int backgroundColor;
    public List<ItemVoice> items = new ArrayList<>();

    public VoiceAdapter(Context context) {
        this.context = context;
        this.backgroundColor = ContextCompat.getColor(context,R.color.bg_gray);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Selects the first item whose short name equals voiceType. If voiceType is null or nothing
     * matches, selectedPosition is -1, so no row is highlighted. For example, voiceType "b" over
     * the short names a, b, b gives 1.
     */
    public void setData(List<ItemVoice> items,String voiceType) {
        this.items.clear();
        this.items.addAll(items);
        if (voiceType != null){
            selectedPosition = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getShortName() != null && items.get(i).getShortName().equals(voiceType)){
                    selectedPosition = i;
                    break;
                }
            }
        }else {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * There is no bounds check, so callers must pass a position below getItemCount.
     */
    public ItemVoice getItem(int position) {
        return this.items.get(position);
    }

    @NonNull
    @Override
    public VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_voice_layout, parent, false);
        VoiceHolder holder = new VoiceHolder(view);
        // The background colour is applied once per holder, not on each bind.
        holder.backgroundStyle.setBackColor(backgroundColor);
        return holder;
    }

    /**
     * The listener runs before selectedPosition changes, so during the callback it still holds the
     * previous selection.
     */
    public final void onItemClick(int position, ItemVoice item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, item);
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceHolder holder, int position) {
        ItemVoice item = getItem(position);
        // Row 0 shows only its drawable when it has one, meaning the value is not -1. Any other
        // row, or row 0 without a drawable, shows its title, in white when selected, and shows the
        // adjust layout only for the selected row.
        if (item.getDrawableCover() != -1 && position == 0) {
            holder.iconView.setBackgroundResource(item.getDrawableCover());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            VoiceHolder.getAdjustLayout(holder).setVisibility(View.GONE);
        } else {
            holder.nameText.setText(item.getTitle());
            holder.nameText.setTextColor(selectedPosition == position
                    ? context.getResources().getColor(R.color.white)
                    : context.getResources().getColor(R.color.pad_btn_text_color));
            VoiceHolder.getAdjustLayout(holder).setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            onItemClick(position, item, v);
        });
        // Border selection is set for every row, including an icon-only first row.
        holder.borderStyle.setSelected(selectedPosition == position);
    }

    public static class VoiceHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ExtListItemStyle backgroundStyle;
        public ExtListItemStyle borderStyle;
        public View adjustLayout;
        public ImageView iconView;

        public VoiceHolder(View itemView) {
            super(itemView);
            backgroundStyle = itemView.findViewById(R.id.bg_style);
            borderStyle = itemView.findViewById(R.id.ivBorder);
            nameText = itemView.findViewById(R.id.tv_name);
            adjustLayout = itemView.findViewById(R.id.llAdjust);
            iconView = itemView.findViewById(R.id.icon);
        }

        public static View getAdjustLayout(@NonNull VoiceHolder holder) {
            return holder.adjustLayout;
        }
    }

}
