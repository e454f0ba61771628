/*
 * Displays preset styles as rounded icons and marks the selected one as checked. Each row view
 * carries one BaseItemClickListener, created in onCreateViewHolder and kept as the view tag, and
 * onBindViewHolder updates its position on every bind. A click stores the selection, reports the
 * position and style, then redraws. setStyles and selectById set the selection from outside.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class PresetAdapter extends BaseRVAdapter<PresetAdapter.PresetHolder> {
    public final ArrayList<PresetStyle> styles = new ArrayList<>();
    public RequestManager requestManager;

    public PresetAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    /**
     * A null or empty argument clears the list. position is not validated; getStyle returns null
     * for an index out of range.
     */
    public void setStyles(ArrayList<PresetStyle> styles, int position) {
        this.styles.clear();
        if (styles != null && styles.size() > 0) {
            this.styles.addAll(styles);
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup: with 3 styles, -1 or 3 gives null instead of throwing.
     */
    public PresetStyle getStyle(int position) {
        if (position >= 0 && position < styles.size()) {
            return styles.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(PresetHolder holder, int position) {
        //主要是设置icon
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        PresetStyle style = getStyle(position);
        if (style != null) {
            GlideUtils.loadRoundedResource(requestManager, holder.previewView, style.getIcon(),
                    1);
        }

        // When selectedPosition is -1 no row is checked.
        holder.previewView.setChecked(selectedPosition == position);
    }

    @NonNull
    @Override
    public PresetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset,
                parent, false);
        BaseItemClickListener itemClickListener = new BaseItemClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Selection changes only when a listener is set; with no listener a click does
                // nothing.
                if (PresetAdapter.this.itemClickListener != null) {
                    selectedPosition = position;
                    PresetAdapter.this.itemClickListener.onItemClick(
                            selectedPosition, getStyle(selectedPosition));
                    notifyDataSetChanged();
                }
            }
        };
        itemView.setOnClickListener(itemClickListener);
        // Kept as the tag so onBindViewHolder can reach this listener later.
        itemView.setTag(itemClickListener);
        return new PresetHolder(itemView);
    }

    //根据id选中
    public void selectById(int id) {
        // Reset before the scan, so an unknown id leaves nothing selected without a redraw; when
        // ids repeat, the first match wins.
        selectedPosition = -1;
        int i = 0;
        for (PresetStyle style : styles) {
            if (style.getId() == id) {
                selectedPosition = i;
                notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    public static class PresetHolder extends RecyclerView.ViewHolder {
        public ExtRoundRectSimpleDraweeView previewView;

        public PresetHolder(View itemView) {
            super(itemView);
            previewView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.sdv_src);
        }
    }
}
