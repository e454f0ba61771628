/*
 * Binds each DownloadTask to one row of item_download_device_media: the file name, a rounded
 * thumbnail loaded with Glide, and a status area driven by the task's status code and progress.
 * convert does the full bind and ends by calling bindProgress. convertPayloads reruns only
 * bindProgress when the "PLYLOAD_STATUS" payload is sent, so a progress refresh does not reload
 * the thumbnail or reset the name. bindProgress is public, so code that holds a view holder can
 * also call it directly.
 */
package com.altavan.sportdv.ui.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DownloadTask;
import com.altavan.sportdv.utils.UICommonUtils;
import com.altavan.sportdv.utils.glide.transform.CenterCropRoundCornerTransform;
import com.altavan.sportdv.widgets.BallProgress;

import java.util.List;

public class DownloadTaskAdapter extends BaseQuickAdapter<DownloadTask, BaseViewHolder> {

    /**
     * Created from the constructor's context with Glide.with, so image loads follow that context's
     * lifecycle and every row reuses this one manager.
     */
    public final RequestManager glideRequestManager;

    public DownloadTaskAdapter(Context context) {
        super(R.layout.item_download_device_media);
        glideRequestManager = Glide.with(context);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, DownloadTask downloadTask) {
        // Registers iv_status with the adapter's item-child click listener. This happens only in
        // the full bind, which is enough because a payload bind reuses the same view.
        baseViewHolder.setText(R.id.tv_file_name, downloadTask.getMediaBean().getFileName()).addOnClickListener(R.id.iv_status);
        // The memory cache is skipped and the signature is the thumb URL's hashCode, so a new URL
        // gets its own cache key. The URL must be non-null, or hashCode throws before the load
        // starts. The 6dp corner radius is converted to pixels for the crop transform.
        glideRequestManager
                .load(downloadTask.getMediaBean().getThumbUrl())
                .skipMemoryCache(true)
                .placeholder(R.drawable.pic_default_img)
                .error(R.drawable.pic_default_img)
                .signature(new ObjectKey(downloadTask.getMediaBean().getThumbUrl().hashCode()))
                .transform(new CenterCropRoundCornerTransform(UICommonUtils.dp2px(mContext, 6f)))
                .into((ImageView) baseViewHolder.getView(R.id.iv_thumb));
        // Shares the status logic with the payload path, so a full bind and a progress-only bind
        // give the same status area.
        bindProgress(baseViewHolder, downloadTask);
    }

    @Override
    public void convertPayloads(@NonNull BaseViewHolder helper, DownloadTask downloadTask, @NonNull List<Object> payloads) {
        // The super call runs first, then each matching payload rebinds progress. Payloads that
        // are not that exact string are ignored.
        super.convertPayloads(helper, downloadTask, payloads);
        for (Object payload : payloads) {
            if ("PLYLOAD_STATUS".equals(payload)) {
                bindProgress(helper, downloadTask);
            }
        }
    }

    /**
     * Two progress views are driven in different units: BallProgress takes a fraction from 0 to 1,
     * while pb_transcode takes the integer percent. Status codes with no case below only get the
     * visibility change. Their icon, texts and progress keep whatever the row last showed.
     */
    public final void bindProgress(BaseViewHolder baseViewHolder, DownloadTask downloadTask) {
        BallProgress pbTranscode = baseViewHolder.getView(R.id.ball_progress);
        // Status 2 is the only one that shows the percent text and hides the status icon. Every
        // other code does the reverse.
        baseViewHolder.setVisible(R.id.tv_progress_text, downloadTask.getStatus() == 2);
        baseViewHolder.setVisible(R.id.iv_status, downloadTask.getStatus() != 2);
        // Status icon, status text and progress for each download state code
        switch (downloadTask.getStatus()) {
            case 2 -> {
                // For example, progress 45 gives the text "45%", the ball 0.45 and pb_transcode
                // 45.
                baseViewHolder.setText(R.id.tv_progress_text, String.valueOf(downloadTask.getProgress()).concat("%"));
                pbTranscode.setProgress(downloadTask.getProgress() / 100f);
                baseViewHolder.setProgress(R.id.pb_transcode, downloadTask.getProgress()).setText(R.id.tv_status, R.string.download_manager_tanscode);
            }
            case 1 -> {
                // TextUtils.isEmpty covers both null and "", and either falls back to "00:00:00".
                String progressTime = TextUtils.isEmpty(downloadTask.getProgressTime()) ? "00:00:00" : downloadTask.getProgressTime();
                // With no context, the method returns after the visibility change, leaving the
                // icon, text and ball untouched.
                if (mContext == null) return;
                baseViewHolder
                        .setImageResource(R.id.iv_status, R.drawable.download_stop)
                        .setProgress(R.id.pb_transcode, 0)
                        .setText(R.id.tv_status, mContext.getString(R.string.download_manager_remaining_time) + " " + progressTime);
                // In this state the ball shows the real progress while pb_transcode is held at 0.
                pbTranscode.setProgress(downloadTask.getProgress() / 100f);
            }
            // Statuses 3 and 4 set the same icon and zero progress and differ only in their status
            // text.
            case 3 -> {
                baseViewHolder
                        .setImageResource(R.id.iv_status, R.drawable.download_waite)
                        .setProgress(R.id.pb_transcode, 0)
                        .setText(R.id.tv_status, R.string.download_manager_waiting);
                pbTranscode.setProgress(0f);
            }
            case 4 -> {
                baseViewHolder
                        .setImageResource(R.id.iv_status, R.drawable.download_waite)
                        .setProgress(R.id.pb_transcode, 0)
                        .setText(R.id.tv_status, R.string.download_manager_tanscode);
                pbTranscode.setProgress(0f);
            }
            case 7 -> {
                baseViewHolder
                        .setImageResource(R.id.iv_status, R.drawable.download_refresh)
                        .setProgress(R.id.pb_transcode, 0);
                pbTranscode.setProgress(0f);
                baseViewHolder.setText(R.id.tv_status, R.string.download_media_failed);
            }
            case 6 -> {
                baseViewHolder
                        .setImageResource(R.id.iv_status, R.drawable.download_start)
                        .setProgress(R.id.pb_transcode, 0);
                pbTranscode.setProgress(0f);
                baseViewHolder.setText(R.id.tv_status, R.string.canceled);
            }
            // The ball is forced to full (1f) whatever the stored progress is, while pb_transcode
            // is reset to 0.
            case 9 -> {
                pbTranscode.setProgress(1f);
                baseViewHolder
                        .setProgress(R.id.pb_transcode, 0)
                        .setImageResource(R.id.iv_status, R.drawable.download_compelete)
                        .setText(R.id.tv_status, R.string.complete);
            }
        }
    }

}
