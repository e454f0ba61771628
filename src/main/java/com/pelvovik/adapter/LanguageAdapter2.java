/*
 * Lists ISortApi entries as single-choice rows, each with a name and a CheckBox that is checked
 * only on the selected row. setItems finds the selection by the entry itself rather than by an
 * index. A tap on either the row layout or the CheckBox moves the selection, rebinds all rows and
 * then notifies the inherited itemClickListener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter2 extends BaseRVAdapter<LanguageAdapter2.ImageHolder> {

    public final Context context;
    public List items = new ArrayList();

    public LanguageAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * indexOf matches by equals, so a select that is not in the list, or is null, gives -1 and no
     * row is checked. A null or empty list also resets the selection to -1. For example, entries
     * [A, B, C] with select B give selectedPosition 1.
     */
    public void setItems(List items, ISortApi select) {
        this.items.clear();
        if (items!=null&& items.size()>0){
            this.items.addAll(items);
            selectedPosition = this.items.indexOf(select);
        }else{
            selectedPosition=-1;
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final LanguageAdapter2.ImageHolder holder, final int position) {
        final ISortApi api= (ISortApi) items.get(position);
        holder.itemText.setText(api.getName());
        // The selection is updated and the rows are rebound before the listener runs, so during
        // onItemClick the new row is already the selected one.
        holder.tickLayout.setOnClickListener(v->{
            selectedPosition = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, api);
            }
        });

        // Tapping the CheckBox toggles it on its own. The full rebind then resets every box from
        // selectedPosition, so tapping a box that is already checked leaves it checked.
        holder.tick.setOnClickListener(v->{
            selectedPosition = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, api);
            }
        });
        holder.tick.setChecked(selectedPosition == position);
    }

    @NonNull
    @Override
    public LanguageAdapter2.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_tts_language_layout, parent, false);
        return new LanguageAdapter2.ImageHolder(view);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public TextView itemText;
        public CheckBox tick;
        public LinearLayout tickLayout;

        public ImageHolder(View itemView) {
            super(itemView);
            tickLayout=itemView.findViewById(R.id.ll_tick);
            itemText=itemView.findViewById(R.id.cbItem);
            tick=itemView.findViewById(R.id.tick);
        }

    }
}
