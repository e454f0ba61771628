/*
 * Shows a list of strings as single-character buttons and keeps one of them selected. Each row's
 * click listener is made once in onCreateViewHolder, stored as the view's tag and given the
 * current position in onBindViewHolder. A click on a different row updates selectedPosition,
 * reports the string to itemClickListener and redraws all rows.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;

import java.util.ArrayList;

public class SubtitleListAdapter extends BaseRVAdapter<SubtitleListAdapter.SubtitleHolder> {

    public final ArrayList<String> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<String> data) {
        items.clear();
        if (data != null && data.size() > 0)
            items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no row is selected, that is when selectedPosition is outside 0 to size-1.
     */
    public void replaceSelectedItem(String replacement) {
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            items.set(selectedPosition, replacement);
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(SubtitleHolder holder, int position) {
        // The listener was stored as the tag in onCreateViewHolder; rebinding only moves its
        // position, so a recycled row reports the right item.
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        // A null or empty string shows the 1-based position; otherwise the row shows the first
        // UTF-16 char. For ["Hello", ""] the rows read "H" and "2".
        String item = items.get(position);
        if (TextUtils.isEmpty(item)) {
            SubtitleHolder.getTitleView(holder).setText(String.valueOf(position + 1));
        } else {
            String firstChar = item.substring(0, 1);
            SubtitleHolder.getTitleView(holder).setText(firstChar);
        }

        TextView titleView = SubtitleHolder.getTitleView(holder);
        titleView.setSelected(position == selectedPosition);
    }

    @Override
    public SubtitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_list, parent, false);
        SubtitleHolder holder = new SubtitleHolder(itemView);
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A click on the row that is already selected is ignored, so the callback does not
                // fire twice for the same choice.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    itemClickListener.onItemClick(position, items.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);

        return holder;
    }


    public static class SubtitleHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public SubtitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
        }

        public static TextView getTitleView(SubtitleHolder holder) {
            return holder.titleView;
        }
    }
}
