/*
 * Keeps its own list of picked media and the index of the selected one; each row shows a
 * Glide-loaded cover, the formatted length and a border when selected. Deleting a row removes it
 * from the list, keeps selectedIndex on a valid item and reports the removed position. As the drag
 * callback target, onItemMove swaps rows and carries the selection along. onItemCleared tells the
 * listener once the drag ends. Swiping is off, and dragging needs at least two items.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.RecyclerMoveListener;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The GIF tool's row of picked images: cover, length, delete; the selected one framed; long-press
 * drag reorders them (RecycItemTouchHelperCallback), and the listener hears of the new order when
 * the drag ends.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.ViewHolder> implements RecyclerMoveListener {

    public interface OnItemClickListener {
        void onDelete(int position);

        void onItemClick(int position);

        void onMove();
    }

    private final LayoutInflater inflater;
    private final RequestManager glideManager;
    /**
     * getData hands out this list itself, so callers see deletions and moves as they happen.
     */
    private final ArrayList<MediaObject> data = new ArrayList<>();
    /**
     * Always 0 when the list is empty; delete and move keep it on the same media where they can.
     */
    private int selectedIndex = 0;
    private OnItemClickListener listener;

    public GifAdapter(Context context, RequestManager glideManager) {
        this.inflater = LayoutInflater.from(context);
        this.glideManager = glideManager;
    }

    /**
     * The list is copied; selectedIndex is left as it is.
     */
    public void setData(ArrayList<MediaObject> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<MediaObject> getData() {
        return data;
    }

    /**
     * No bounds check here; a full refresh clears the old border and draws the new one.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Positions outside the list are ignored.
     */
    public void updateItem(int position, MediaObject object) {
        if (position >= 0 && position < data.size()) {
            data.set(position, object);
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.vepub_item_media_gif_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaObject media = data.get(position);
        glideManager.load(media.getMediaPath()).into(holder.cover);
        holder.duration.setText(DateTimeUtils.formatTime(media.getDuration()));
        holder.border.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        // getAdapterPosition is read at click time because the bound position goes stale after
        // deletes and moves; NO_POSITION while a layout is pending is skipped.
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (listener != null && p != RecyclerView.NO_POSITION) {
                listener.onItemClick(p);
            }
        });
        holder.delete.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p == RecyclerView.NO_POSITION) {
                return;
            }
            data.remove(p);
            // A removed row above the selection shifts it up by one, so the same media stays
            // selected. For example, with 5 rows, selected 3 and row 1 deleted, the selection
            // becomes 2.
            if (p < selectedIndex) {
                selectedIndex--;
            }
            // Deleting the selected last row moves the selection to the new last row. For example,
            // with 5 rows, selected 4 and row 4 deleted, it becomes 3; emptying the list gives 0.
            if (selectedIndex >= data.size()) {
                selectedIndex = Math.max(0, data.size() - 1);
            }
            // A full refresh, because the border may have moved as well as the rows.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onDelete(p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than shifts the list; notifyItemMoved below tells the view the same from/to
        // pair.
        Collections.swap(data, fromPosition, toPosition);
        // The selection follows the media: with selected 0, moving 0 to 1 makes it 1, and with
        // selected 1, the same move makes it 0.
        if (selectedIndex == fromPosition) {
            selectedIndex = toPosition;
        } else if (selectedIndex == toPosition) {
            selectedIndex = fromPosition;
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean onItemSwiped(int adapterPosition) {
        return false;
    }

    @Override
    public void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    /**
     * Swipe is off, so onItemSwiped is never reached and returns false.
     */
    @Override
    public boolean canSwipe() {
        return false;
    }

    /**
     * A single item has nothing to reorder.
     */
    @Override
    public boolean canLongPressDrag() {
        return data.size() > 1;
    }

    /**
     * Runs once the dragged row is released, so the listener hears of the new order after the
     * drag, not on every swap.
     */
    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {
        if (listener != null) {
            listener.onMove();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView duration;
        final ImageView delete;
        final View border;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            duration = itemView.findViewById(R.id.tv_duration);
            delete = itemView.findViewById(R.id.ivDelete);
            border = itemView.findViewById(R.id.item_border);
        }
    }
}
