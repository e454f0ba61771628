/*
 * Shows a list of filters that may have to be downloaded before use, with one item selected and at
 * most one download in progress. The caller drives the download state through updateProgressAt,
 * setPendingSelection, clearDownloading and resetSelection. Those methods set downloadingPosition,
 * downloadProgress and selectedPosition, then ask for a partial or full rebind. Every bind ends in
 * bindItem, which builds each row from those three fields and the item's local path. Taps are
 * ignored while downloadingPosition is not -1.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.ViewHolder>
{

    public List<WebFilterInfo> items = new ArrayList<>();
    public String logTag = "FilterLookupAdapter";
    public final RequestManager requestManager;

    public LayoutInflater inflater;

    /**
     * -1 means no download; any other value is the row that shows the progress ring.
     */
    public int downloadingPosition = -1;

    public int downloadProgress = 0;
    public int normalTextColor, selectedTextColor;

    public final int largeCoverSize;
    public final int smallCoverSize;

    public FilterLookupAdapter(Context context, RequestManager requestManager)
    {
        // Without a text color, selected and normal titles are both white.
        this(context, ContextCompat.getColor(context, R.color.white), requestManager);
    }

    public FilterLookupAdapter(Context context, int textColor, RequestManager requestManager)
    {
        this.requestManager = requestManager;
        normalTextColor = ContextCompat.getColor(context, R.color.white);
        selectedTextColor = textColor;

        // Half the pixel size of 56dp and 35dp, passed to the cover loader for resource covers.
        largeCoverSize = CoreUtils.dpToPixel(56) / 2;
        smallCoverSize = CoreUtils.dpToPixel(35) / 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Always 0, so bindItem always uses largeCoverSize.
        return 0;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setItems(List<WebFilterInfo> items, int selectPosition)
    {
        this.items.clear();
        if (items != null && items.size() > 0)
        {
            this.items.addAll(items);
        }
        selectedPosition = selectPosition;
        // Progress is reset but downloadingPosition is kept, so a running download keeps blocking
        // taps.
        downloadProgress = 0;
        notifyDataSetChanged();
    }

    public WebFilterInfo getItemAt(int index)
    {
        if (index < 0 || index > getItemCount() - 1)
        {
            return null;
        }

        return items.get(index);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflater comes from the first parent and is reused for all later rows.
        if (inflater == null)
        {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.vepub_fresco_list_item, parent, false);
        return new ViewHolder(view);
    }

    public final void bindItem(ViewHolder holder, int position)
    {
        final WebFilterInfo info = items.get(position);
        if (info == null)
        {
            return;
        }

        // The title background must be a GradientDrawable, or this cast throws; its fill takes the
        // item's color.
        GradientDrawable gd = (GradientDrawable) holder.titleView.getBackground();
        gd.setColor(info.color);
        holder.titleView.setText(info.getName());

        if (TextUtils.isEmpty(info.getCover()))
        {
            int width = getItemViewType(position) == 0 ? largeCoverSize : smallCoverSize;
            GlideUtils.loadResourceWithRadius(requestManager, holder.coverView, info.getCoverResId(), width);
        }
        else
        {
            GlideUtils.loadRoundedImage(requestManager, holder.coverView, info.getCover(), 4);
        }

        // Items without a local file are never drawn as selected, even at selectedPosition; they
        // show either the progress ring or the download icon.
        if (TextUtils.isEmpty(info.getLocalPath()))
        {
            if (downloadingPosition == position)
            {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(downloadProgress);
                holder.downView.setVisibility(View.GONE);
            }
            else
            {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downView.setVisibility(View.VISIBLE);
            }
            holder.coverView.setChecked(false);
            holder.styleView.setSelected(false);
            holder.titleView.setTextColor(normalTextColor);

        }
        else
        {
            holder.progressLayout.setVisibility(View.GONE);
            holder.downView.setVisibility(View.GONE);
            // Downloaded items show selection through styleView and the title color; coverView is
            // left unchecked in every branch.
            if (position == selectedPosition)
            {
                holder.coverView.setChecked(false);
                holder.styleView.setSelected(true);
                holder.titleView.setTextColor(selectedTextColor);
            }
            else
            {
                holder.coverView.setChecked(false);
                holder.titleView.setTextColor(normalTextColor);
                holder.styleView.setSelected(false);
            }

        }
    }

    public void updateProgressAt(int position, int progress)
    {
        // Marks the row as both downloading and selected; only that row is rebound, through the
        // payload path.
        downloadingPosition = position;
        selectedPosition = position;
        downloadProgress = progress;
        notifyItemRangeChanged(position, 1, "" + position);
    }

    public void setPendingSelection(int position)
    {
        downloadingPosition = position;
        // Progress starts at 1 rather than 0, so the ring shows the download has begun.
        downloadProgress = 1;
        // Moving the selection to another row needs a full refresh, because the old selected row
        // must be redrawn as well.
        if (selectedPosition == position)
        {
            notifyItemRangeChanged(position, 1, "" + position);
        }
        else
        {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // A fresh listener per full bind captures this bind's position; payload binds skip this
        // step and keep the listener from the last full bind.
        holder.itemView.setOnClickListener((view) -> {

            if (downloadingPosition != -1)
            {
                return;
            }
            if (selectedPosition != position || reselectable)
            {

                // The old row and the new row are rebound with a payload, so only bindItem runs
                // for them.
                if (selectedPosition >= 0)
                {
                    notifyItemChanged(selectedPosition, "1");
                }
                selectedPosition = position;
                notifyItemChanged(position, "1");
                if (listener != null)
                {
                    listener.onItemClick(position, getItemAt(position));
                }

            }
        });

        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads)
    {

        // An empty payload list means a full bind, handed to the superclass; non-empty payloads
        // only redraw content through bindItem.
        if (payloads.isEmpty())
        {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        bindItem(holder, position);
    }

    public void updateSelection(int position)
    {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleView;
        public ExtRoundRectSimpleDraweeView coverView;
        public RoundProgressBar progressBar;
        public View progressLayout, downView;
        public ExtListItemStyle styleView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvItemCaption);
            coverView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.ivItemImage2);
            progressBar = (RoundProgressBar) Utils.findView(itemView, R.id.progressBar);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            downView = itemView.findViewById(R.id.ivDown);
            styleView = itemView.findViewById(R.id.extList);

        }
    }

    public void clearDownloading(int lastSelectPosition)
    {
        // Ends the download state and puts the selection back to the given row, which lets taps
        // through again.
        downloadingPosition = -1;
        selectedPosition = lastSelectPosition;
        notifyDataSetChanged();
    }

    /**
     * Clears the download state like clearDownloading, but rebinds only one row when the selection
     * does not move.
     */
    public void resetSelection(int position)
    {
        downloadingPosition = -1;
        downloadProgress = 0;
        if (selectedPosition == position)
        {
            notifyItemRangeChanged(position, 1, "" + position);
        }
        else
        {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
