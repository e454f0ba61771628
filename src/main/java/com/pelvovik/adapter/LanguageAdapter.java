/*
 * Shows ISortApi entries as single-choice text rows: setItems replaces the list and the selected
 * index, each row shows the entry's name, and the selected row uses the orange color while the
 * rest use the normal text color. A tap reports the position and entry to the inherited
 * itemClickListener, then moves the selection to that row and rebinds every row so that both the
 * old and the new rows recolor.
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
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseRVAdapter<LanguageAdapter.ImageHolder> {

    public final Context context;
    public List items = new ArrayList();

    public int textColor,selectedColor;
    public LanguageAdapter(Context context) {
        this.context = context;
        textColor= ContextCompat.getColor(context, R.color.pad_btn_text_color);
        selectedColor=ContextCompat.getColor(context, R.color.main_orange);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Copies the entries into the adapter's own list. The position is kept as given, so a value
     * that matches no row leaves every row in the normal color.
     */
    public void setItems(List items, int position) {
        this.items.clear();
        this.items.addAll(items);
        this.selectedPosition=position;
        notifyDataSetChanged();
    }

    public ISortApi getItem(int pos) {
        return (ISortApi) items.get(pos);
    }

    @Override
    public void onBindViewHolder(final LanguageAdapter.ImageHolder holder, final int position) {
        final ISortApi api = getItem(position);
        holder.nameView.setText(api.getName());
        // The listener runs before selectedPosition changes, so during onItemClick the old
        // selection is still current.
        holder.itemView.setOnClickListener(v->{
            if (itemClickListener!=null){
                itemClickListener.onItemClick(position,api);
            }
            selectedPosition=position;
            notifyDataSetChanged();
        });
        holder.nameView.setTextColor(selectedPosition == position ?selectedColor :textColor);
    }

    @NonNull
    @Override
    public LanguageAdapter.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new LanguageAdapter.ImageHolder(view);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ImageHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.language);

        }

    }
}
