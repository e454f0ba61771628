/*
 * Shows music categories from ISortApi entries as rows with a name and a rounded icon loaded
 * through Glide, and reports icon taps to the listener with the row's position and entry. setSorts
 * replaces the content and the selection together, then rebinds every row, which also refreshes
 * the positions captured by the click handlers.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.SortHolder> {

    /**
     * Owned list that setSorts clears and refills, so a null or empty argument leaves it empty.
     */
    public final ArrayList sorts = new ArrayList();
    public final RequestManager glide;
    public Context context;

    public MusicSortAdapter(RequestManager glide, Context context) {
        this.context = context;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return sorts.size();
    }

    /**
     * The selected index is stored as given and takes effect through the full rebind that follows.
     */
    public void setSorts(ArrayList newSorts, int selected) {
		sorts.clear();
		if (newSorts != null && newSorts.size() > 0) {
            sorts.addAll(newSorts);
        }
        selectedPosition = selected;
		notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside the list.
     */
    public ISortApi getSort(int pos) {
        return (ISortApi) (pos >= 0 && pos < sorts.size() ? sorts.get(pos) : null);
    }

    @Override
    public void onBindViewHolder(SortHolder sortHolder, final int position) {
        // Name and icon are read from the entry at this position on every bind, so reused holders
        // always show the current entry.
        SortHolder.getNameView(sortHolder).setText(((ISortApi) (this.sorts.get(position))).getName());
        GlideUtils.loadRoundedImage(glide,  SortHolder.getIconView(sortHolder), ((ISortApi) (this.sorts.get(position))).getIcon(), 0);
        // Only the icon is clickable; the captured position is refreshed on every bind, which
        // setSorts triggers for all rows.
        SortHolder.getIconView(sortHolder).setOnClickListener((view) -> {
			if (listener != null) {
                listener.onItemClick(position,  sorts.get(position));
            }
        });
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.velite_item_music_sort_layout, viewGroup, false);
        return new SortHolder(view);
    }

    /**
     * The static accessors return the views found in the constructor.
     */
    public static class SortHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ShapeableImageView iconView;

        public SortHolder(View itemView) {
            super(itemView);
            this.iconView = (ShapeableImageView)itemView.findViewById(R.id.icon);
			this.nameView = (TextView)itemView.findViewById(R.id.tv_name);
        }

        public static TextView getNameView(SortHolder sortHolder) {
            return sortHolder.nameView;
        }
        public static ShapeableImageView getIconView(SortHolder sortHolder) {
            return sortHolder.iconView;
        }
    }
}
