/*
 * Binds a list of IShortVideoInfo drafts to RecyclerView rows in one of two modes fixed at
 * construction. One mode shows local drafts with edit-mode multi-selection; the other shows cloud
 * backups that can be downloaded before opening. Row clicks go out through
 * OnDraftRecyclerListener. Backup downloads run through DownLoadUtils and report back into three
 * key lists: loadingKeys, failedKeys and queuedKeys. Every key in those lists and in selectedItems
 * is a row index turned into a string, so state follows positions rather than items. Each state
 * change calls notifyDataSetChanged, which rebinds every visible row from these lists.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftHolder> {
    public static final int RECYCLER_TYPE_DRAFT = 1;
    public static final int RECYCLER_TYPE_BACKUP = 2;

    /**
     * Adapter-owned copy of the rows, replaced wholesale by setDrafts.
     */
    final ArrayList<IShortVideoInfo> drafts = new ArrayList<>();
    /**
     * Selected row indexes as strings. getSelectedItems hands out this same list, not a copy.
     */
    final List<String> selectedItems = new ArrayList<>();
    /**
     * Rows with a download in progress. startDownload allows at most 10 entries here at once.
     */
    private final ArrayList<String> loadingKeys = new ArrayList<>();
    /**
     * Rows whose last download failed. A row's entry is removed when a later download for that row
     * finishes.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();
    /**
     * Rows queued from the more menu. When their download finishes, the row opens with forceOpen
     * true.
     */
    private final ArrayList<String> queuedKeys = new ArrayList<>();
    private OnDraftRecyclerListener listener;
    private final Context context;
    /**
     * Chooses bindDraftItem or bindBackupItem for every row; onCreateViewHolder ignores its own
     * view-type argument.
     */
    private final int viewType;
    private final int coverRadius;
    private RequestManager requestManager;
    public boolean editMode = false;
    private int layoutStyle = 0; //0: 全区域大图点击预览; 1:全区域大图点击选中，右边有个预览按钮

    public DraftAdapter(Context context, int viewType, RequestManager requestManager, int layoutStyle) {
        this.context = context;
        this.viewType = viewType;
        // 6dp converted to pixels, used as the corner radius of the retry icon in each holder.
        coverRadius = CoreUtils.dip2px(context, 6.0f);
        this.requestManager = requestManager;
        this.layoutStyle = layoutStyle;
    }

    @NonNull
    @Override
    public DraftHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        // Large or extra-large screens use the pad row layout whatever layoutStyle says.
        if( isPadLayout(context) ){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_draft_pad, viewGroup, false);
        } else {
            if( layoutStyle == 0 ) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_draft, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_draft_new, viewGroup, false);
            }
        }
        return new DraftHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DraftHolder holder, int position) {
        // Any other viewType leaves the row unbound.
        if (viewType == RECYCLER_TYPE_DRAFT) {
            bindDraftItem(holder, position);
        } else if (viewType == RECYCLER_TYPE_BACKUP) {
            bindBackupItem(holder, position);
        }
    }

    private void bindDraftItem(DraftHolder holder, int position) {
        // Holders are recycled between rows, so each bind first resets the visibility of every
        // state view.
        holder.numText.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.loadingLayout.setVisibility(View.GONE);
        holder.failAgainIcon.setVisibility(View.GONE);

        IShortVideoInfo info = drafts.get(position);
        GlideUtils.loadImageWithSignature(requestManager, holder.cover, info.getCover(), String.valueOf(info.getUpdateTime()));
        holder.nameText.setText(info.getName());
        holder.updateTimeText.setText(formatUpdateTime(info.getUpdateTime()));
        String duTexString = context.getString(R.string.vemultitrack_duration_text, info.getDuration());
        // Converts bytes to whole MiB, truncated. For example, 5,500,000 bytes gives 5, and
        // anything under 1,048,576 gives 0, which drops the size text.
        int size = (int) (info.getDraftSize() / 1048576f);
        if( size > 0 ) {
            String sizeText = context.getString(R.string.vemultitrack_draft_size, size);
            holder.durationText.setText(String.format(Locale.CHINA, "%s  %s", duTexString, sizeText));
        } else {
            holder.durationText.setText(duTexString);
        }

        String sceneText = context.getString(R.string.vemultitrack_short_num, info.getSceneNum(), info.getMusicNum());
        holder.numText.setText(sceneText);

        // Click lambdas capture the position at bind time; the notifyDataSetChanged after each
        // state change rebinds them.
        holder.cover.setOnClickListener(v -> {
            if( !editMode ) {
                if (listener != null) {
                    listener.onItemSelect(position);
                }
            } else {
                toggleSelection(position);
            }
        });
        holder.moreButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick(position);
            }
        });
        // Outside edit mode, style 0 opens the draft directly while style 1 only selects it.
        holder.itemView.setOnClickListener(v -> {
            if (editMode) {
                toggleSelection(position);
            } else {
                if (listener != null) {
                    if (layoutStyle == 0) {
                        listener.onItemOpen(position, false);
                    } else {
                        listener.onItemSelect(position);
                    }
                }
            }
        });

        // In edit mode the more button gives way to the selection icon, whose image reflects
        // selectedItems.
        if( editMode ) {
            holder.choiceIcon.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            if (selectedItems.contains(String.valueOf(position))) {
                holder.choiceIcon.setImageResource(R.drawable.ic_select_p);
            } else {
                holder.choiceIcon.setImageResource(R.drawable.ic_select_n);
            }
        } else {
            holder.choiceIcon.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        if( info.isBackup() ){
            if( info.isUpload() ){
                holder.backupIcon.setImageResource(R.drawable.ic_draft_backup_upload);
            } else {
                holder.backupIcon.setImageResource(R.drawable.ic_draft_backup_cloud);
            }
            holder.backupIcon.setVisibility(View.VISIBLE);
        } else {
            holder.backupIcon.setVisibility(View.GONE);
        }
    }

    private void bindBackupItem(DraftHolder holder, int position) {
        // INVISIBLE hides the count text but keeps its space in the layout.
        holder.numText.setVisibility(View.INVISIBLE);
        holder.choiceIcon.setVisibility(View.GONE);
        holder.backupIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);

        IShortVideoInfo info = drafts.get(position);
        GlideUtils.loadImageWithSignature(requestManager, holder.cover, info.getCover(), String.valueOf(info.getUpdateTime()));
        holder.nameText.setText(info.getName());
        // Backup rows show the creation time instead of the relative update time used for drafts.
        holder.updateTimeText.setText(context.getString(R.string.vemultitrack_create_time, DateTimeUtils.formatDate(info.getCreateTime())));
        holder.durationText.setText(context.getString(R.string.vemultitrack_duration_text, info.getDuration()));

        String key = String.valueOf(position);
        // A running download shows only the spinner. Otherwise the download icon shows whether the
        // zip is already on disk, and the retry icon shows whether the last attempt failed.
        if (loadingKeys.contains(key)) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.failAgainIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.backupIcon.setVisibility(View.GONE);
        } else {
            boolean isExist = FileUtils.isExist(PathUtils.getZipPath(info.getBackupFile()));
            if (isExist) {
                holder.downloadIcon.setImageResource(R.drawable.ic_draft_backup_down_success);
            } else {
                holder.downloadIcon.setImageResource(R.drawable.ic_draft_backup_download);
            }
            holder.loadingLayout.setVisibility(View.GONE);
            if (failedKeys.contains(key)) {
                holder.failAgainIcon.setVisibility(View.VISIBLE);
            } else {
                holder.failAgainIcon.setVisibility(View.GONE);
            }
        }

        holder.moreButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick(position);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // A row flagged as uploaded, or not marked as downloaded, needs its zip locally. If
            // the zip is missing, the click starts a download instead of opening, and finishBackup
            // opens the row once the download ends.
            if (info.isUpload() || !info.isBackupDownload()) {
                boolean isExist = FileUtils.isExist(PathUtils.getZipPath(info.getBackupFile()));
                if (!isExist) {
                    startDownload(position);
                    return;
                }
            }

            if (listener != null) {
                listener.onItemOpen(position, false);
            }
        });
    }

    /**
     * Adds or removes the row's key, tells the listener, then rebinds all rows so their selection
     * icons match.
     */
    private void toggleSelection(int position) {
        String key = String.valueOf(position);
        if (selectedItems.contains(key)) {
            selectedItems.remove(key);
        } else {
            selectedItems.add(key);
        }
        if (listener != null) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    public void setListener(OnDraftRecyclerListener listener) {
        this.listener = listener;
    }

    public void setDrafts(List<IShortVideoInfo> items) {
        drafts.clear();
        // Null or empty input simply leaves the list cleared.
        if (items != null && items.size() > 0) {
            drafts.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Note: 设置选中项目
     */
    public void setSelectedItems(ArrayList<String> selectList) {
        selectedItems.clear();
        if(selectList != null && selectList.size() > 0) {
            selectedItems.addAll(selectList);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering edit mode starts with an empty selection; leaving it keeps selectedItems as
        // they were.
        if( editMode ){
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Timestamps within the last 5 hours (18,000,000 ms) get a relative text; older ones, or 0,
     * get a formatted date. second holds the minute part: 2 h 30 min ago gives hour 2 and the hour
     * text, 10 min ago gives 10, and under a minute gives the now text.
     */
    private String formatUpdateTime(long timestamp) {
        long durTimestamp = System.currentTimeMillis() - timestamp;
        if (durTimestamp <= 18000000 && timestamp != 0) {
            int second = (int) (durTimestamp / 1000 / 60 % 60);
            int hour = (int) (durTimestamp / 1000 / 60 / 60);
            if (hour > 0) {
                return context.getString(R.string.vemultitrack_update_time_hour, hour);
            } else if (second >= 1) {
                return context.getString(R.string.vemultitrack_update_time_seconds, second);
            } else {
                return context.getString(R.string.vemultitrack_update_time_now);
            }
        } else {
            return context.getString(R.string.vemultitrack_update_time, DateTimeUtils.formatDate(timestamp));
        }
    }

    public static boolean isPadLayout(Context context) {
        // Masks the screen size class and compares it against SCREENLAYOUT_SIZE_LARGE, so large
        // and xlarge screens count as pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Note: 开始加载备份草稿
     */
    public void startDownload(int position) {
        // Checks run in order: network, already loading, index range, then the 10-download cap. A
        // failing check returns without changing any key list; only the no-network case shows a
        // toast.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getString(R.string.please_check_network), Toast.LENGTH_LONG).show();
            return;
        }

        if (loadingKeys.contains(String.valueOf(position))) {
            return;
        }

        if (position < 0 || position >= drafts.size()) {
            return;
        }

        if (loadingKeys.size() >= 10) {
            return;
        }

        IShortVideoInfo item = drafts.get(position);
        if (item != null) {
            // The key is added and rows are rebound before the download starts, so the row shows
            // its spinner at once.
            loadingKeys.add(String.valueOf(position));
            notifyDataSetChanged();
            startBackupDownload(position, item.getBackupFile(), PathUtils.getZipPath(item.getBackupFile()));
        }
    }

    public void queueBackup(int position) {
        // A row already queued is neither queued nor started again.
        String key = String.valueOf(position);
        if (queuedKeys.contains(key)) {
            return;
        }
        queuedKeys.add(key);
        startDownload(position);
    }

    private void startBackupDownload(int position, String srcUrl, String zipPath) {
        // Any previous zip is deleted first. The callbacks treat id as the row position passed to
        // the DownLoadUtils constructor.
        FileUtils.deleteAll(zipPath);
        DownLoadUtils util = new DownLoadUtils(context, position, srcUrl, zipPath);
        util.setConfig(0, 50, 100);
        util.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int bao) {
            }

            @Override
            public void Finished(long id, String path) {
                finishBackup((int)id);
            }

            @Override
            public void onFailed(long id, int code) {
                // A failure records the row for the retry icon, then drops its loading and queued
                // marks.
                String key = String.valueOf(id);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                clearLoadingAt((int)id);
            }

            @Override
            public void Canceled(long id) {
                clearLoadingAt((int)id);
            }
        });
    }

    private void finishBackup(int position) {
        // forceOpen must be read before clearLoadingAt removes the queued key. The row is opened
        // only while its index is still inside drafts, and its loading mark is cleared either way.
        boolean forceOpen = queuedKeys.contains(String.valueOf(position));
        failedKeys.remove(String.valueOf(position));
        if (position >= 0 && position < drafts.size()) {
            if (listener != null) {
                listener.onItemOpen(position, forceOpen);
            }
            clearLoadingAt(position);
        } else {
            clearLoadingAt(position);
        }
    }

    private void clearLoadingAt(int position) {
        // Clears both loading and queued state for the row and rebinds, so a later click can start
        // a new download.
        loadingKeys.remove(String.valueOf(position));
        queuedKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void release() {
        // Clears the spinner state and calls DownLoadUtils.forceCancelAll; failedKeys and
        // queuedKeys are left as they are.
        loadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }


    /**
     * Non-static inner class, so the constructor can use the adapter's requestManager and
     * coverRadius. The retry icon is loaded once per holder, not on every bind.
     */
    class DraftHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView nameText;
        final TextView durationText;
        final TextView updateTimeText;
        final ImageView moreButton;
        final TextView numText;
        final ImageView choiceIcon;
        final ImageView downloadIcon;
        final ImageView backupIcon;
        final RelativeLayout loadingLayout;
        final ImageView failAgainIcon;

        public DraftHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivCover);
            nameText = itemView.findViewById(R.id.tvName);
            durationText = itemView.findViewById(R.id.tvDuration);
            updateTimeText = itemView.findViewById(R.id.tvUpdateTime);
            moreButton = itemView.findViewById(R.id.ivMore);
            numText = itemView.findViewById(R.id.tvNum);
            choiceIcon = itemView.findViewById(R.id.holdChoice);
            downloadIcon = itemView.findViewById(R.id.ivDownload);
            backupIcon = itemView.findViewById(R.id.ivBackup);
            loadingLayout = itemView.findViewById(R.id.loading);
            failAgainIcon = itemView.findViewById(R.id.ivFailAgain);
            GlideUtils.loadRoundedResource(requestManager,failAgainIcon,R.drawable.ic_fail_again,coverRadius);
        }
    }

    /**
     * onItemOpen gets forceOpen true only from finishBackup for a queued row; every click path
     * passes false.
     */
    public interface OnDraftRecyclerListener {
        void onItemSelect(int position);

        void onItemOpen(int position, boolean forceOpen);

        void onMoreClick(int position);

        void onSelectionChanged();
    }
}
