/*
 * Shows draft uploads in a RecyclerView, one row per DraftUpload: cover, name, size in megabytes,
 * a time or error prompt, and a status icon chosen from the status code. The upload list lives
 * here and callers read it through getUploads and getUpload. Tapping a failed row's icon marks it
 * for retry (4). Tapping a waiting row's icon removes the row and calls the nested
 * OnUploadListener. Both taps then redraw the whole list.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Locale;

public
class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadHolder> {
    public final Context context;
    public OnUploadListener listener;
    public RequestManager requestManager;
    /**
     * Backing list for every row; getUploads hands out this same instance, so a caller that
     * changes it changes the rows.
     */
    public final ArrayList<DraftUpload> uploads = new ArrayList<>();

    public static class UploadHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView size;
        public ImageView statusIcon;
        public TextView prompt;

        /**
         * @param itemView The view in the list.
         */
        public UploadHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            size = itemView.findViewById(R.id.tv_size);
            statusIcon = itemView.findViewById(R.id.iv_statue);
            prompt = itemView.findViewById(R.id.tv_prompt);
        }
    }

    public UploadAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    public void setListener(OnUploadListener listener) {
        this.listener = listener;
    }

    public ArrayList getUploads() {
        return uploads;
    }

    /**
     * Bounds-checked lookup that returns null for a negative or out-of-range position, e.g.
     * position 0 on an empty list.
     */
    public DraftUpload getUpload(int position) {
        if (position >= 0 && position < uploads.size())
            return uploads.get(position);
        return null;
    }

    public final String formatUpdateTime(long time) {
        long intervalMilli = System.currentTimeMillis() - time;
        long hour = 5 * 60 * 60 * 1000L;
        // A time of 0, or one more than five hours old, shows the formatted date instead of a
        // relative prompt.
        if (intervalMilli > hour || time == 0)
            return context.getString(R.string.vemultitrack_update_time, DateTimeUtils.formatDateTime(time));

        // interval is whole elapsed minutes: 90 minutes gives hours 1 and the hour string, 30
        // minutes gives second 30 and the seconds string, under a minute gives second 0 and the
        // now string.
        long interval = intervalMilli / 1000 / 60;
        int second = (int) (interval % 60);
        int hours = (int) (interval / 60);
        if (hours > 0)
            return context.getString(R.string.vemultitrack_update_time_hour, hours);
        if (second < 1)
            return context.getString(R.string.vemultitrack_update_time_now);
        return context.getString(R.string.vemultitrack_update_time_seconds, second);
    }

    @Override
    public void onBindViewHolder(UploadHolder holder, int position) {
        // videoInfo is dereferenced without a check, so every upload must carry video info; all
        // row content is set on each bind because holders are recycled.
        DraftUpload upload = uploads.get(position);
        ShortVideoInfoImp videoInfo = upload.getVideoInfo();
        GlideUtils.loadImage(requestManager, holder.cover, videoInfo.getCover());
        holder.name.setText(videoInfo.getName());

        // 显示Size
        int size = (int) (videoInfo.getDraftSize() / 1024.0f / 1024.0f);
        // size is the draft size divided by 1024 twice and truncated, e.g. 3,500,000 gives 3;
        // anything below 1024*1024 gives 0 and hides the label while keeping its space.
        if (size > 0) {
            String err_dim = context.getString(R.string.vemultitrack_draft_size, size);
            holder.size.setText(err_dim);
            holder.size.setVisibility(View.VISIBLE);
        } else {
            holder.size.setVisibility(View.INVISIBLE);
        }

        // 状态文本
        int status = upload.getStatus();
        // Unmodified drafts (5) get a fixed label; every other status shows the relative update
        // time, which a failed row may overwrite below.
        String promptText;
        if (status == 5) // 未修改
            promptText = context.getString(R.string.vemultitrack_unmodifieds);
        else
            promptText = formatUpdateTime(videoInfo.getUpdateTime());
        holder.prompt.setText(promptText);
        // Clears a click handler left on a recycled holder, so only failed and waiting rows end up
        // clickable.
        holder.statusIcon.setOnClickListener(null);

        if (status == 1) {// 上传中
            GlideUtils.loadRoundedResourceFromLocal(requestManager, holder.statusIcon, com.dalrivio.common.R.drawable.animated, 0);
        } else if (status == 2
                || status == 5) {// 上传成功

            GlideUtils.loadRoundedResource(requestManager, holder.statusIcon, R.drawable.ic_draft_success, 0);
        } else if (status == 4) {// 重新
            GlideUtils.loadRoundedResource(requestManager, holder.statusIcon, R.drawable.ic_draft_again, 0);
        } else if (status == 3) {// 上传失败
            // A failed row replaces the time prompt with its stored message, prefixed with error:,
            // only when a message is present.
            if (upload.getMessage() != null) {
                String str = String.format(Locale.CHINA, "error:%s", upload.getMessage());
                holder.prompt.setText(str);
            }
            GlideUtils.loadRoundedResource(requestManager, holder.statusIcon, R.drawable.ic_draft_fail, 0);
            // Marking the row for retry (4) makes it a candidate when the fragment's
            // refreshUploadState next picks a row.
            holder.statusIcon.setOnClickListener(view -> {
                upload.setStatus(4);
                notifyDataSetChanged();
            });
        } else if (status == 0) { // 等待
            GlideUtils.loadRoundedResource(requestManager, holder.statusIcon, R.drawable.ic_draft_cancel, 0);
            holder.statusIcon.setOnClickListener(view -> {
                // Removes the row at the position captured at bind time, then lets the listener
                // recount totals before the full redraw.
                uploads.remove(position);
                if (listener != null)
                    listener.onRefresh();
                notifyDataSetChanged();
            });
        } else {
            // Any other status passes resource id 0 through a request manager made from the
            // context, not the one given to the constructor.
            GlideUtils.loadRoundedResource(Glide.with(context), holder.statusIcon, 0, 0);
        }
    }

    @Override
    public UploadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_backup, parent, false);
        return new UploadHolder(inflate);
    }

    /**
     * Called after a waiting row is removed, so the owner can recount success and failure totals.
     */
    public interface OnUploadListener {
        void onRefresh();
    }
}
