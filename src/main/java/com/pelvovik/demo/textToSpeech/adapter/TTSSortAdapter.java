/*
 * Feeds a horizontal RecyclerView with one row per ISortApi entry and keeps a single row
 * highlighted. The highlighted index is selectedPosition from BaseRVAdapter. setData sets it when
 * data arrives. A row tap moves it, tells itemClickListener and rebinds every row so the old
 * highlight clears.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class TTSSortAdapter extends BaseRVAdapter<TTSSortAdapter.SortHolder> {
    public ArrayList<ISortApi> mData = new ArrayList<>();

    public TTSSortAdapter(Context context) {
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * defPostion becomes the highlighted row, and notifyDataSetChanged rebinds all rows so the
     * list and the highlight show together.
     */
    public void setData(ArrayList<ISortApi> sorts, int defPostion) {
        mData.addAll(sorts);
        this.selectedPosition = defPostion;
        notifyDataSetChanged();
    }


    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class SortHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView nameText;
        public ImageView iconImage;

        public SortHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_sort);
            nameText = itemView.findViewById(R.id.tv_name);
            iconImage = itemView.findViewById(R.id.iv_icon);
        }
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        ISortApi sortItem = mData.get(position);
        holder.nameText.setText(sortItem.getName());

        // INVISIBLE, not GONE, keeps the icon's space, so a row's width does not change with its
        // selection.
        if (selectedPosition == position) {
            holder.nameText.setSelected(true);
            holder.iconImage.setSelected(true);
            holder.iconImage.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setSelected(false);
            holder.iconImage.setSelected(false);
            holder.iconImage.setVisibility(View.INVISIBLE);
        }


        // position is captured at bind time, which holds because every tap rebinds all rows.
        // Example: row 0 is highlighted and row 2 is tapped, so selectedPosition becomes 2, the
        // listener gets onItemClick(2, null), and the rebind hides row 0's icon and shows row 2's.
        holder.container.setOnClickListener(v -> {
            selectedPosition = position;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, null);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_sort_layout, parent, false);
        return new SortHolder(view);
    }


}
