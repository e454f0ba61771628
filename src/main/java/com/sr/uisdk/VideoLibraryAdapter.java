/*
 * RecyclerView adapter that lists recorded videos, one row per RecordVideoInfo. setData replaces
 * the adapter's own copy of the list and rebinds every row. Each bound row shows name, creation
 * time, codec name and formatted duration, with a thumbnail loaded by Glide from the video path
 * into the play icon. Taps on the play icon and the more icon are reported to the
 * OnVideoLibraryListener with the row position, so the host decides what playing or the more menu
 * does.
 */
package com.sr.uisdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sr.core.DateTimeUtils;
import com.sr.uisdk.bean.RecordVideoInfo;
import com.sr.uisdk.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoLibraryAdapter extends RecyclerView.Adapter<VideoLibraryAdapter.ViewHolder> {
    public Context context;
    /**
     * The adapter's own list; setData copies the caller's items in, so later changes to the
     * caller's list do not show until setData is called again.
     */
    public ArrayList<RecordVideoInfo> items = new ArrayList<>();
    /**
     * Must be set through setVideoLibraryListener before the user taps a row, because the click
     * handlers call it without a check.
     */
    public OnVideoLibraryListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public ImageView playIcon;
        public ImageView moreIcon;
        public TextView nameView;
        public TextView sizeView;
        public TextView durationView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_shijian);
            playIcon = itemView.findViewById(R.id.iv_play);
            moreIcon = itemView.findViewById(R.id.iv_more);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_daxiao);
            durationView = itemView.findViewById(R.id.tv_shichang);
        }

        public TextView getTimeView() {
            return timeView;
        }

        public ImageView getPlayIcon() {
            return playIcon;
        }

        public ImageView getMoreIcon() {
            return moreIcon;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getSizeView() {
            return sizeView;
        }

        public TextView getDurationView() {
            return durationView;
        }
    }

    /**
     * Both callbacks receive the adapter position of the tapped row, which getItem turns back into
     * a RecordVideoInfo.
     */
    public interface OnVideoLibraryListener {
        void onItemClick(int position);

        void onMoreClick(int position);
    }

    public VideoLibraryAdapter(Context context) {
        this.context = context;
    }

    public void setData(@NonNull List<RecordVideoInfo> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RecordVideoInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoLibraryAdapter.ViewHolder holder, int position) {
        RecordVideoInfo videoInfo = (RecordVideoInfo) items.get(position);
        holder.getNameView().setText(videoInfo.getVideoName());
        holder.getTimeView().setText(DateTimeUtils.formatDateTime(videoInfo.getCreateTime()));
        // The size column shows the codec name taken from the video info.
        holder.getSizeView().setText(videoInfo.getCodecName());
        holder.getDurationView().setText(DateTimeUtils.formatDuration(videoInfo.getDuration(),
                false, true));

        GlideUtils.loadImage(Glide.with(context),
                holder.getPlayIcon(), videoInfo.getPath());

        // The position is the one captured at bind time; after a play tap every row is rebound.
        holder.getPlayIcon().setOnClickListener(v -> {
            listener.onItemClick(position);
            notifyDataSetChanged();
        });

        holder.getMoreIcon().setOnClickListener(v -> listener.onMoreClick(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, since RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sr_item_video_library, parent, false);
        return new ViewHolder(itemView);
    }

    public void setVideoLibraryListener(OnVideoLibraryListener listener) {
        this.listener = listener;
    }
}
