/*
 * Lists MOInfo entries as thumbnail rows, checks the selected row, and sets an OSD flag on each
 * row whose start-end range contains currentTime. Thumbnails come from thumbProvider, which maps
 * an entry's style id to a drawable resource, so setThumbProvider must be called before rows bind.
 * Clicking an unselected row moves selectedPosition, rebinds all rows and notifies the listener.
 * items, currentTime and previousIndices come from the BaseScrollAdapter base.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.ExtTextView;
import com.dalrivio.lite.R;
import com.dalrivio.lite.ui.OSDCheckSimpleView;
import com.dalrivio.publik.adapter.BaseScrollAdapter;
import com.dalrivio.publik.model.MOInfo;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class OSDMOAdapter extends BaseScrollAdapter<MOInfo, OSDMOAdapter.ViewHolder> {
    public String TAG = "MOAdapter";
    public final RequestManager glide;

    public OSDMOAdapter(Context context, RequestManager glide) {
        // The list created here is refilled in place by setItems.
        items = new ArrayList();
        this.glide = glide;
    }

    /**
     * Clears previousIndices together with the items. items0 must not be null, because it is
     * copied directly.
     */
    public void setItems(ArrayList items0, int index) {
        this.items.clear();
        previousIndices.clear();
        this.items.addAll(items0);
        selectedPosition = index;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // 设置当前的position
        final ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        // onCreateViewHolder gives every holder its listener as the tag, so the tag is never null
        // here.
        clickListener.setPosition(position);
        final MOInfo info = getItem(position);
        GlideUtils.loadRoundedResource(glide, holder.checkView, thumbProvider.getThumbResId(info.getStyleId()));
        holder.checkView.setChecked(position == selectedPosition);

        // The range test includes both ends: with start 1000, end 3000 and currentTime 3000, the
        // OSD flag is set. Rows outside the range only have the flag cleared; their visibility is
        // not changed here.
        if (info.getStart() <= currentTime && info.getEnd() >= currentTime) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setOsd(true);
        } else {
            holder.checkView.setOsd(false);
        }

    }

    public LayoutInflater inflater;

    @Override
    public OSDMOAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == inflater)
            inflater = LayoutInflater.from(parent.getContext());

        final View view = inflater.inflate(
                R.layout.veliteuisdk_item_mo_tool_layout, parent, false);
        // The listener is kept as the row tag, so each bind only updates its position.
        final ViewClickListener itemClickListener = new ViewClickListener();
        view.setOnClickListener(itemClickListener);
        view.setTag(itemClickListener);
        return new ViewHolder(view);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public OSDCheckSimpleView checkView;
        public ExtTextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkView = itemView
                    .findViewById(R.id.ivItemImage);
            textView=itemView.findViewById(R.id.edText);
            // The text view in this layout is hidden, so rows show only the thumbnail.
            textView.setVisibility(View.GONE);

        }
    }

    public class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Clicking the row that is already selected does nothing.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, getItem(position));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public interface IThumb {
        /**
         * Returns the drawable resource id used as the thumbnail for a given style id.
         */
        int getThumbResId(int styleId);
    }

    public IThumb thumbProvider;

    public void setThumbProvider(IThumb iThumb) {
        thumbProvider = iThumb;
    }
}
