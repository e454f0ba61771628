/*
 * Shows subtitle animation entries with rounded cover images, tracks the selected row, and
 * downloads and unzips an animation package when asked. startDownload records the position in
 * downloadingIds and hands that position to the downloader as the download id. The callbacks turn
 * the id back into a position: a failure marks it in failedIds and moves selection to row 0 if
 * that row was selected, and a finished download goes through installAnim, which unzips and marks
 * the item downloaded. Every cancel, failure and finish ends in removeDownloadingId, which redraws
 * the whole list, and taps on a row that is still downloading are ignored.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.AnimInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class SubtitleAnimAdapter extends BaseRVAdapter<SubtitleAnimAdapter.ViewHolder> {
    public final List<AnimInfo> items = new ArrayList<>();
    public final int selectedTextColor;
    public final int normalTextColor;
    /**
     * Static, so it is shared by every instance and set again by each constructor; it is used as
     * the cover corner radius.
     */
    public static int spacing;
    /**
     * Positions stored as strings, so List.remove(Object) drops the value and not an index;
     * startDownload allows at most 10 entries.
     */
    public final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions whose last download failed; installAnim clears an entry once that position
     * finishes.
     */
    public final ArrayList<String> failedIds = new ArrayList<>();
    public final Context context;
    public LayoutInflater inflater;
    public RequestManager glide;

    public SubtitleAnimAdapter(Context context, RequestManager glide) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.glide = glide;
        // 4dp converted to pixels for the cover corner radius.
        spacing = CoreUtils.dip2px(context, 4);
        normalTextColor = ContextCompat.getColor(context, R.color.transparent_white);
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
    }

    // 开始下载
    private void downloadAnim(final int position, String path, String dstPath) {
        DownLoadUtils task = new DownLoadUtils(context, position, path, dstPath);
        task.setConfig(0, 50, 100);
        task.DownFile(new IDownListener() {
            @Override
            public void Canceled(long downLoadId) {
                // The id is the position passed to DownLoadUtils above, cast back to int.
                removeDownloadingId((int) downLoadId);
            }

            @Override
            public void onFailed(long downLoadId, int what) {
                String idstr = String.valueOf(downLoadId);
                if (!failedIds.contains(idstr)) {
                    failedIds.add(idstr);
                }
                // A failed selected row gives up the selection to the first row.
                if (selectedPosition == downLoadId) {
                    selectedPosition = 0;
                }
                removeDownloadingId((int) downLoadId);
            }

            @Override
            public void Finished(long downLoadId, String saveName) {
                installAnim((int) downLoadId, saveName);
            }

            @Override
            public void onProgress(long downLoadId, int size) {

            }
        });
    }

    private void installAnim(int position, String zipName) {
        // Cleared before the range check, so a position that finishes is no longer counted as
        // failed even when it is out of range.
        failedIds.remove(String.valueOf(position));
        // The list can be replaced by setItems while a download runs; an out-of-range position
        // only clears its downloading state.
        if (position >= 0 && position < items.size()) {
            AnimInfo item = items.get(position);
            try {
                FileUtils.unzip(zipName, item.getFilePath());
                // The zip is deleted only after unzip succeeds; on IOException the zip stays, the
                // item stays not downloaded, and the downloading mark is still removed.
                FileUtils.deleteAll(zipName);
                item.setDownloaded(true);
                // If the user still has this row selected, the click is fired again so the
                // selection takes effect now that the files exist.
                if (selectedPosition == position) {
                    listener.onItemClick(position, item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            removeDownloadingId(position);
        } else {
            removeDownloadingId(position);
        }
    }

    private void removeDownloadingId(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final ExtListItemStyle border;
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            border = view.findViewById(R.id.border);
            name = view.findViewById(R.id.tvName);
        }
    }

    public SubtitleAnimAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.vepub_item_subtitle_anim, parent, false);
        // One listener per created view, kept in the view tag; onBindViewHolder updates its
        // position whenever the view is bound to another row.
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                // A row being downloaded cannot be selected until its download ends.
                if (downloadingIds.contains(String.valueOf(position))) {
                    return;
                }
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(SubtitleAnimAdapter.ViewHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        // A negative selection is treated as row 0, so the first row is highlighted.
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        if (selectedPosition == position) {
            holder.border.setSelected(true);
            holder.name.setTextColor(selectedTextColor);
        } else {
            holder.border.setSelected(false);
            holder.name.setTextColor(normalTextColor);
        }
        AnimInfo info = items.get(position);
        holder.name.setText(info.getName());
        if (!TextUtils.isEmpty(info.getCover())) {
            // Row 0's cover holds a drawable resource id written as text; if it does not parse,
            // the error is printed and no image is loaded.
            if (position == 0) {
                try {
                    int drawableId = Integer.parseInt(info.getCover());
                    GlideUtils.loadResourceWithRadius(glide, holder.icon, drawableId, spacing);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                GlideUtils.loadImageWithRadius(glide, holder.icon, info.getCover(), spacing);
            }
        }
        String idstr = String.valueOf(position);
        if (downloadingIds.contains(idstr)) {

        } else if (failedIds.contains(idstr)) {

        } else {

        }
    }

    public void startDownload(int position) {
        // Only warns; the checks below decide whether the download starts.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Utils.showAlertResId(context, R.string.please_check_network);
        }
        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }
        // Out-of-range positions are ignored, and no new download starts while 10 are running.
        if (position < 0 || position >= items.size()
                || downloadingIds.size() >= 10) {
            return;
        }
        AnimInfo info = getItem(position);
        if (info == null || info.isDownloaded()) {
            return;
        }
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        // The destination is named from the MD5 of the item name, so items with the same name
        // share one folder.
        String dstPath = PathUtils.getAnimPath(MD5.getMD5(info.getName()));
        downloadAnim(position, info.getInternetPath(), dstPath);
    }


    public AnimInfo getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Linear scan that returns the first row whose resource id matches, or -1 for an empty id or
     * no match.
     */
    public int indexOfItem(String resourceId) {
        int index = -1;
        if (TextUtils.isEmpty(resourceId)) {
            return index;
        }
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            AnimInfo info = getItem(i);
            if (resourceId.equals(info.getResourceId())) {
                return i;
            }
        }
        return index;
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's own list; null or empty input leaves it empty, while
     * downloadingIds and failedIds keep their positions.
     */
    public void setItems(List<AnimInfo> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
