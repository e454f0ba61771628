/*
 * Shows a list of Inscription entries in a RecyclerView, one row per item, with its text and its
 * parts joined into one detail line. onCreateViewHolder inflates a row and ViewHolder looks up its
 * four views, then onBindViewHolder fills them and routes clicks on two of them to the shared
 * itemClickListener with a fixed code. setItems swaps the whole backing list and redraws every
 * row.
 */
package com.pelvovik.demo.text.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.text.bean.Inscription;
import com.pelvovik.listener.OnItemClickListener;

import java.util.ArrayList;

public class InscriptionAdapter extends BaseRVAdapter<InscriptionAdapter.ViewHolder> {

    /**
     * Raw list whose elements must be Inscription objects, since onBindViewHolder casts each one
     * and any other type fails there with a ClassCastException.
     */
    public ArrayList items = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView anchorName;
        public TextView anchorDetails;
        public View use;
        public View dropdown;

        public ViewHolder(View itemView) {
            super(itemView);
            anchorName = itemView.findViewById(R.id.tv_anchor_name);
            anchorDetails = itemView.findViewById(R.id.tv_anchor_details);
            dropdown = itemView.findViewById(R.id.iv_dropdown);
            use = itemView.findViewById(R.id.tv_use);
        }
    }

    public InscriptionAdapter(Context mContext) {
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Inscription item = (Inscription) this.items.get(position);

        holder.anchorName.setText(item.getText());
        holder.anchorDetails.setText(item.getJoinedText());

        // The listener is read when the click happens, not when the row is bound, so a listener
        // set or cleared later still applies to rows already on screen.
        holder.use.setOnClickListener(v -> {
            OnItemClickListener listener = itemClickListener;
            if (null != listener) {
                // Code -1 marks a click on the use view, so a listener can tell it apart from the
                // dropdown's -3.
                listener.onItemClick(-1, item);
            }
        });

        holder.dropdown.setOnClickListener(v -> {
            OnItemClickListener listener = itemClickListener;
            if (null != listener) {
                listener.onItemClick(-3, item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_text_layout, parent, false));
    }

    public void setItems(ArrayList items) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // only after another notify call.
        this.items = items;
        notifyDataSetChanged();
    }
}
