/*
 * Shows a list of AE templates as stickers, each with an icon, a caption and a download badge, and
 * a round progress ring on the selected entry. An entry at index 0 with neither a name nor an icon
 * path acts as a "none" choice with its own artwork and caption. Tapping a ready entry selects it
 * and reports it through onItemClickListener at once. A tapped entry without a data path goes
 * through selectTemplate, which throttles taps and skips entries already downloading.
 * downloadProgress and selectedPosition are shared with updateItemState, which payload binds call
 * alone to redraw just the stroke, the ring and the marquee.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.helper.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * templates and requestManager are public fields with no constructor here, so templates must be
 * assigned before the list is shown, or getItemCount throws.
 */
public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.ImageHolder> {

    public RequestManager requestManager;
    public ArrayList<AETemplateInfo> templates;
    public LayoutInflater inflater = null;
    /**
     * Progress drawn on the selected entry's ring; the value 100 lets a selected entry without a
     * data path show its download badge again.
     */
    public int downloadProgress;
    /**
     * Time of the last selection that selectTemplate accepted, used for its 200 ms throttle.
     */
    public long lastSelectTime;

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public AETemplateInfo getTemplate(int position) {
        // No bounds check: position must lie within templates.
        return templates.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        final AETemplateInfo data = getTemplate(position);
        // A null entry leaves the recycled views as they were and attaches no click handler.
        if (data == null) {
            return;
        }
        // Example: an entry at index 0 whose name and icon path are both null is the "none" entry,
        // while an index-0 template with a name is drawn like any other.
        if (position == 0 && data.getName() == null && data.getIconPath() == null) {
            holder.iconImage.setBackgroundResource(R.drawable.vecamera_none_bg);
            GlideUtils.loadImage(requestManager, holder.iconImage, null, true, 200, 200,
                    1, R.drawable.vecamera_none_gray);
            holder.captionText.setText(R.string.vecamera_new_none);
        } else {
            holder.iconImage.setBackgroundColor(Color.TRANSPARENT);
            GlideUtils.loadImage(requestManager, holder.iconImage, data.getIconPath(), true, 200, 200,
                    1, R.drawable.vecamera_loading_template);
            holder.captionText.setText(data.getName());
        }
        if (TextUtils.isEmpty(data.getDataPath())) {
            // The selected row hides the download icon while downloadProgress is below 100. Other rows
            // without a data path show it.
            if (selectedPosition == position && downloadProgress != 100) {
                holder.downIcon.setVisibility(View.GONE);
            } else if (position == 0 && data.getName() == null && data.getIconPath() == null) {
                holder.downIcon.setVisibility(View.GONE);
            } else {
                holder.downIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.downIcon.setVisibility(View.GONE);
        }
        // Re-tapping the selected row does nothing. A row without a data path goes through selectTemplate and
        // its throttle. Ready rows and the "none" entry are selected at once.
        holder.iconImage.setOnClickListener(v -> {
            if (selectedPosition != position) {
                AETemplateInfo templateInfo = getTemplate(position);
                //选不为原始数据&为正在下载数据时
                if (TextUtils.isEmpty(templateInfo.getDataPath())
                        && (position != 0 || data.getName() != null)) {
                    selectTemplate(position);
                } else {
                    // Requires onItemClickListener to be set, unlike selectTemplate, which checks
                    // it; the full refresh moves the stroke and badge to the new row.
                    onItemClickListener.onItemClick(position, templateInfo);
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        // Selection visuals are applied last, so the marquee check sees the caption text just set.
        updateItemState(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, whatever its value, redraws only the selection state.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItemState(holder, position);
        }
    }

    public final void updateItemState(ImageHolder holder, int position) {
        final Context context = holder.iconImage.getContext();
        ColorStateList csl;
        // The selected entry gets the progress-between color as its stroke, and every other entry
        // a transparent one, which clears a stroke left on a recycled holder.
        if (selectedPosition == position) {
            csl = AppCompatResources.getColorStateList(context, com.dalrivio.music.R.color.vemusic_progress_between);
        } else {
            csl = AppCompatResources.getColorStateList(context, com.dalrivio.common.R.color.transparent);
        }
        holder.iconImage.setStrokeColor(csl);
        if (position == selectedPosition) {
            // The progress ring appears only on the selected row, and only once downloadProgress is above 0.
            if (downloadProgress > 0) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.roundProgressBar.setProgress(downloadProgress);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
            }
            // Captions of 7 or more characters scroll as a marquee, but only on the selected row.
            if (holder.captionText.getText().length() >= 7) {
                holder.captionText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.captionText.setEllipsize(null);
            }
        } else {
            holder.captionText.setEllipsize(null);
            holder.progressLayout.setVisibility(View.GONE);
            // Resetting to 0 keeps a recycled holder from showing an earlier row's progress when
            // it becomes selected.
            holder.roundProgressBar.setProgress(0);
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and then reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.vecamera_item_sticker, parent, false);
        return new ImageHolder(view);
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public TextView captionText;
        public ImageView downIcon;
        public ShapeableImageView iconImage;
        public ViewGroup progressLayout;
        public RoundProgressBar roundProgressBar;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            captionText = itemView.findViewById(R.id.tvItemCaption);
            downIcon = itemView.findViewById(R.id.iv_down);
            iconImage = itemView.findViewById(R.id.icon);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            roundProgressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Accepts the tap only when the listener exists, the entry is not already selected, more than
     * 200 ms have passed since the last accepted selection, and the template is not downloading.
     * Example: taps on two downloadable entries 150 ms apart accept only the first. No refresh is
     * issued here.
     */
    private void selectTemplate(int position) {
        if (onItemClickListener != null) {
            AETemplateInfo templateInfo = getTemplate(position);
            if (position != selectedPosition && System.currentTimeMillis() - lastSelectTime > 200L
                    && !templateInfo.isDownLoading()) {
                selectedPosition = position;
                onItemClickListener.onItemClick(position, templateInfo);
                lastSelectTime = System.currentTimeMillis();
            }
        }
    }
}
