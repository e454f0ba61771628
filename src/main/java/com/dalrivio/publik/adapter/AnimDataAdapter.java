/*
 * Backs a RecyclerView of animation choices in which item 0 is a built-in entry and every other
 * item must be downloaded and unzipped before use. Binding goes through onBindViewHolder into
 * bindItem, which picks caption color, check state and a download icon or progress ring from the
 * item's downloaded flag, the shared downloading flag, selectedPosition and progress.
 * ItemDownloadListener carries download callbacks back into updateProgress, finishDownload and
 * removePending. Those methods keep position keys as strings in pendingPositions and
 * failedPositions and refresh the list. Clicks on a pending position are ignored.
 */
package com.dalrivio.publik.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.AnimInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.pelvovik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.ViewHolder> {

    /**
     * Fill color given to each caption background; it is read when a ViewHolder is built, so
     * changing it later affects only newly created holders.
     */
    public int captionColor;
    public int normalTextColor;
    public int selectedTextColor;
    public List items;
    /**
     * Positions with a download in progress, stored as String.valueOf(position); the click
     * listener and removePending look them up in the same string form.
     */
    public ArrayList pendingPositions;
    public ArrayList failedPositions;

    public int progress;
    public RequestManager requestManager;
    public LayoutInflater inflater;
    public boolean downloading;//是否正在下载


    /**
     * Runs once an archive is at outPath: the position leaves failedPositions, the archive is
     * unzipped into the item's file path and deleted, and the item is marked downloaded. If it is
     * still selected, onItemClick fires again so the listener can apply it. An IOException records
     * the position as failed and still deletes the archive; an out-of-range position only clears
     * the pending mark, and every path ends in removePending.
     */
    void finishDownload(int position, String outPath) {
        failedPositions.remove(String.valueOf(position));
        if (position < 0 || position >= items.size()) {
            removePending(position);
            return;
        }
        AnimInfo info = getItem(position);
        try {
            String destPath = info.getFilePath();
            FileUtils.unzip(outPath, destPath);
            FileUtils.deleteAll(outPath);
            info.setDownloaded(true);
            if (selectedPosition == position) {
                listener.onItemClick(position, info);
            }
        } catch (IOException e) {
            e.printStackTrace();
            failedPositions.add(String.valueOf(position));
            FileUtils.deleteAll(outPath);
        }

        removePending(position);
    }

    void removePending(int position) {
        pendingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView captionView;
        public ExtRoundRectSimpleDraweeView imageView;
        public ExtListItemStyle styleView;
        public RoundProgressBar progressBar;
        public View progressLayout;
        public View downView;

        public ViewHolder(View view) {
            super(view);

            captionView = view.findViewById(R.id.tvItemCaption);
            ((GradientDrawable) captionView.getBackground()).setColor(captionColor);
            imageView = view.findViewById(R.id.ivItemImage2);
            progressLayout = view.findViewById(R.id.progressLayout);
            progressBar = (RoundProgressBar) Utils.findView(view, R.id.progressBar);
            downView = view.findViewById(R.id.ivDown);
            styleView = view.findViewById(R.id.extList);
        }
    }

    public class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // A click on an item still being downloaded is swallowed, so neither the selection nor
            // the listener is touched.
            if (pendingPositions.contains(String.valueOf(position))) {
                return;
            }
            // setSelectedPosition does nothing for the current selection, but the listener below
            // is still called, so re-clicking an item reports it again.
            setSelectedPosition(position);

            if (listener != null) {
                listener.onItemClick(position, getItem(position));
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // Empty payloads mean a full bind, which RecyclerView routes to the two-argument overload
        // so the click listener's position is updated; a payload such as the one from
        // updateProgress only re-runs bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.vepub_fresco_list_item, parent, false);

        final ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);

        return new ViewHolder(view);
    }

    /**
     * Progress also moves the selection to the downloading position so bindItem draws the ring
     * there; the position string is a payload that takes the partial-bind path, e.g.
     * updateProgress(4, 60) rebinds only item 4 with its ring at 60.
     */
    public void updateProgress(int position, int progress) {
        selectedPosition = position;
        this.progress = progress;
        notifyItemRangeChanged(position, 1, position + "");
    }

    public final void bindItem(@NonNull ViewHolder holder, int position) {
        AnimInfo info = getItem(position);
        if (info == null) return;

        holder.captionView.setText(info.getName());
        // Item 0 has no download state; its cover holds an integer resource id as text, and a
        // parse failure only logs and leaves the image unloaded.
        if (position == 0) {
            holder.downView.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            try {
                int res = Integer.parseInt(info.getCover());
                GlideUtils.loadResourceWithRadius(requestManager, holder.imageView, res, 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position == selectedPosition) {
                holder.imageView.setChecked(true);
                holder.captionView.setTextColor(selectedTextColor);
                holder.styleView.setSelected(true);
            } else {
                holder.imageView.setChecked(false);
                holder.captionView.setTextColor(normalTextColor);
                holder.styleView.setSelected(false);
            }
        } else {
            GlideUtils.loadRoundedImage(requestManager, holder.imageView, info.getCover(), 5);
            // An item not yet downloaded is never drawn checked; it gets the progress ring only
            // while downloading is true and it is the selected one, e.g. with selectedPosition 3,
            // item 3 shows the ring and item 4 the download icon.
            if (!info.isDownloaded()) {
                if (downloading) {
                    if (position == selectedPosition) {
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(progress);
                        holder.downView.setVisibility(View.GONE);
                    } else {
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downView.setVisibility(View.VISIBLE);
                }
                holder.imageView.setChecked(false);
                holder.styleView.setSelected(false);
                holder.captionView.setTextColor(normalTextColor);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downView.setVisibility(View.GONE);
                if (position == selectedPosition) {
                    holder.imageView.setChecked(true);
                    holder.captionView.setTextColor(selectedTextColor);
                    holder.styleView.setSelected(true);
                } else {
                    holder.imageView.setChecked(false);
                    holder.captionView.setTextColor(normalTextColor);
                    holder.styleView.setSelected(false);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for any position below 0 or at or past getItemCount, which bindItem treats as
     * nothing to draw.
     */
    public AnimInfo getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1)
            return (AnimInfo) items.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        bindItem(holder, position);
    }

    /**
     * Routes one download's callbacks to the adapter; each callback's cid is used as the item
     * position, except onProgress, which uses the position captured at construction.
     */
    static class ItemDownloadListener implements IDownListener {
        public int position;
        public AnimDataAdapter adapter;

        ItemDownloadListener(AnimDataAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void Canceled(long cid) {
            this.adapter.removePending((int)cid);
        }

        @Override
        public void Finished(long cid, String local) {
            this.adapter.finishDownload((int)cid, local);
        }

        /**
         * Failure records the position once, drops the selection back to item 0 if the failed item
         * was selected, and clears its pending mark.
         */
        @Override
        public void onFailed(long cid, int error) {
            String key = String.valueOf(cid);
            if (!this.adapter.failedPositions.contains(key)) {
                this.adapter.failedPositions.add(key);
            }

            if (this.adapter.selectedPosition == cid) {
                this.adapter.selectedPosition = 0;
            }

            this.adapter.removePending((int)cid);
        }

        @Override
        public void onProgress(long cid, int progress) {
            this.adapter.updateProgress(this.position, progress);
        }
    }
}
