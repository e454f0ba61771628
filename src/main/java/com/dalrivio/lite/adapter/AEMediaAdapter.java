/*
 * Lists the media slots of a template in a RecyclerView, one numbered cell each, showing a
 * thumbnail, a duration and a selection highlight. setItems loads the list without text entries,
 * and bindItem draws each cell against the inherited selectedPosition. getIndexAtTime and image
 * taps both move that selection and redraw every row, so the edit overlay follows the current
 * slot.
 */
package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AEMediaAdapter extends BaseRVAdapter<AEMediaAdapter.ViewHolder> {
    public LayoutInflater inflater;
    public String tag = "AEModeAdapter";
    public List items = new ArrayList();
    public RequestManager glideManager;

    public AEMediaAdapter(RequestManager glidehManager) {
        this.glideManager = glidehManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Yields the ordinal of the item's media type, but onCreateViewHolder ignores viewType, so
        // every type gets the same layout.
        return getItem(position).getMediaType().ordinal();
    }

    /**
     * Returns the item at the given position.
     *
     * @param position Position of the item within the adapter's data set.
     * @return The item at that position, or null if the position is out of range.
     */
    public AEMediaInfo getItem(int position) {
        // Indices outside 0..size-1 give null instead of throwing.
        if (position >= 0 && position <= getItemCount() - 1) {
            return (AEMediaInfo) items.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind and is left to the superclass; any payload at
        // all redraws the whole cell through bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.veliteuisdk_item_ae_media_image_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Selects the media item shown at the given time and returns its index.
     */
    public int getIndexAtTime(int clipIndex) {
        // The argument is handled as a time: it goes through Utils.ms2s and is compared with item
        // start times and durations.
        int itemCount = items.size();
        int findIndex = 0;
        AEMediaInfo findMedia = null;
        float showTime = Utils.ms2s(clipIndex);
        for (int i = 0; i < itemCount; i++) {
            AEMediaInfo info = (AEMediaInfo) items.get(i);
            if (info.getMediaObject() != null) {
                // A slot matches when the time is in [start, start + duration). Among overlapping
                // matches the latest start wins, and on equal starts the later one in the list
                // wins. Example: slots (start 0, 3s) and (start 2, 3s) at 2.5s both match, and the
                // second is kept.
                if (info.getStartTime() <= showTime && showTime < info.getStartTime() + info.getDuration()
                        && (findMedia == null || info.getStartTime() >= findMedia.getStartTime())) {
                    findMedia = info;
                }
            }
        }
        // With no match, for example a time past every slot, the selection falls back to index 0.
        if (findMedia != null)
            findIndex = items.indexOf(findMedia);
        // The list is only redrawn when the selection really moves, so repeated calls at the same
        // time cost nothing.
        if (selectedPosition != findIndex) {
            selectedPosition = findIndex;
            notifyDataSetChanged();
        }
        return selectedPosition;
    }

    public void setItem(int index, AEMediaInfo info) {
        // A negative index or a null info leaves the list as it is, yet observers are still
        // notified. An index past the end makes List.set throw.
        if (index >= 0 && info != null) {
            items.set(index, info);
        }
        notifyDataSetChanged();
    }

    public final void bindItem(final ViewHolder holder, final int position) {
        AEMediaInfo info = (AEMediaInfo) items.get(position);
        // Cell numbers are 1-based: position 0 shows "1".
        holder.numberText.setText(position + 1 + "");
        if (info.getMediaObject() != null) {
            holder.itemImage.setVisibility(View.VISIBLE);
            String path;
            // A thumbnail file is used only if it exists on disk; otherwise the media's own path
            // is handed to Glide.
            if (FileUtils.isExist(info.getThumbnailPath())) {
                path = info.getThumbnailPath();
            } else {
                path = info.getMediaObject().getMediaPath();
            }
            GlideUtils.loadImageWithDefaultOptions(glideManager, holder.itemImage, path);
            holder.selectView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            // Durations show one decimal and an "s" suffix, e.g. 2.34 becomes "2.3s". A filled
            // slot shows the media's duration, an empty one the slot's own duration.
            holder.durationText.setText(String.format(Locale.CHINA, "%.1fs", info.getMediaObject().getDuration()));
        } else {
            holder.durationText.setText(String.format(Locale.CHINA, "%.1fs", info.getDuration()));
            holder.selectView.setVisibility(View.GONE);
            holder.itemImage.setVisibility(View.GONE);
        }
        // On the selected cell the edit layout takes the place of the duration label.
        if (selectedPosition == position) {
            holder.durationText.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.editLayout.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.VISIBLE);
        }

        // The lambda captures the position from bind time. Selection is set before the listener
        // runs, so the listener already sees the new selectedPosition.
        holder.itemImage.setOnClickListener(view -> {
            selectedPosition = position;
            listener.onItemClick(position, holder.itemImage);
            notifyDataSetChanged();
        });
    }

    /**
     * Replaces the items with the given list, skipping text media.
     */
    public void setItems(List infoList) {
        // The caller's list is copied and not kept. Text entries are dropped, so adapter positions
        // can differ from indices in infoList.
        items.clear();
        int size = infoList.size();
        for (int i = 0; i < size; i++) {
            AEMediaInfo info = (AEMediaInfo) infoList.get(i);
            if (info.getMediaType() == AEMediaInfo.MediaType.TEXT) {
                continue;
            }
            items.add(info);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout editLayout;
        public TextView numberText;
        public ImageView editIcon;
        public TextView durationText;
        public ImageView itemImage;
        public View selectView;

        public ViewHolder(View itemView) {
            super(itemView);
            editLayout = itemView.findViewById(R.id.rl_edit);
            numberText = itemView.findViewById(R.id.tv_number);
            editIcon = itemView.findViewById(R.id.iv_edit);
            durationText = itemView.findViewById(R.id.tvDuration);
            itemImage = itemView.findViewById(R.id.ivItemImage);
            selectView = itemView.findViewById(R.id.v_ae_select);
        }
    }
}
