/*
 * Shows a list of template items, each with an icon, a name, a download badge and a round progress
 * bar. It tracks one selected item and the download progress of that item only. Clicks select a
 * row and pass its template to the item click listener. Download callers then drive startDownload,
 * updateProgress and onDownloadFinished or onDownloadReset, which change selectedPosition and
 * downloadProgress. bindItemView reads both fields on every bind, so each change to them must be
 * followed by a notify call before it shows.
 */
package com.dalrivio.camera.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.base.BaseRVAdapter;
import com.dalrivio.camera.R;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.helper.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class TempRecorderAdapter extends BaseRVAdapter<TempRecorderAdapter.ImageHolder> {
    public final RequestManager requestManager;
    /**
     * Holds AETemplateInfo objects only, because getTemplate casts each entry and anything else
     * fails with a ClassCastException when it is bound.
     */
    public ArrayList items = new ArrayList();
    /**
     * This is the image checked by the last click, kept so the next click can uncheck it directly.
     * It is null until the first click.
     */
    public ExtRoundRectSimpleDraweeView checkedView;

    public TempRecorderAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.vecamera_item_recorder_temp, parent, false);
        final ImageHolder holder = new ImageHolder(view);
        // Each holder gets one listener, stored as the view's tag so that onBindViewHolder can
        // update the position it acts on after recycling.
        final BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedView != null && checkedView != holder.imageView) {//取消上次的状态
                    checkedView.setChecked(false);
                }
                // The tapped view is checked at once, even when the guard below ignores the click.
                // After an accepted click, the full rebind sets every row's check state from
                // selectedPosition.
                holder.imageView.setChecked(true);
                checkedView = holder.imageView;

                if (onItemClickListener != null) {
                    AETemplateInfo template = getTemplate(position);
                    // 忽略重复点击、200ms 内的连击以及正在下载的模板
                    if (position != selectedPosition && System.currentTimeMillis() - lastClickTime > 200 && !template.isDownLoading()) {
                        selectedPosition = position;
                        onItemClickListener.onItemClick(position, template);
                        // lastClickTime moves only on accepted clicks. For taps at 0 ms
                        // (accepted), 150 ms (ignored) and 250 ms, the last two are compared with
                        // 0.
                        lastClickTime = System.currentTimeMillis();
                        notifyDataSetChanged();
                    }
                }
            }
        };
        holder.imageView.setOnClickListener(clickListener);
        holder.imageView.setTag(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ((BaseItemClickListener) holder.imageView.getTag()).setPosition(position);
        bindItemView(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List payloads) {
        // With payloads only the visible state is refreshed, and the listener's position stays as
        // it was.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        bindItemView(holder, position);
    }

    /**
     * The given list is copied, and null or empty leaves the adapter empty. selectPosition is
     * taken without a range check.
     */
    public void setData(List templateInfos, int selectPosition) {
        items.clear();
        if (templateInfos != null && templateInfos.size() > 0) {
            items.addAll(templateInfos);
        }
        selectedPosition = selectPosition;
        notifyDataSetChanged();
    }

    public final void bindItemView(ImageHolder holder, int position) {
        AETemplateInfo infoStrImpl = getTemplate(position);
        int width = 200;
        int height = 200;
        GlideUtils.loadImage(this.requestManager, holder.imageView, infoStrImpl.getIconPath(),
                true, width, height, 1,
                R.drawable.vecamera_loading_template);

        holder.captionView.setText(infoStrImpl.getName());
        // The badge shows for items with no data path, except on the selected row while its
        // progress is not 100. For example, selected at progress 40 hides it, and progress 100
        // shows it again.
        if (TextUtils.isEmpty(infoStrImpl.getDataPath()))// 数据包为空 需要下载
        {
            if (selectedPosition == position && downloadProgress != 100) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else
            holder.downloadIcon.setVisibility(View.GONE);

        // Progress shows only on the selected row and only above 0, so 0 after a finish and -1
        // after selectTemplate both hide it.
        if (position == selectedPosition) {
            holder.imageView.setChecked(true);
            if (downloadProgress > 0) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(downloadProgress);
            } else
                holder.progressLayout.setVisibility(View.GONE);

            // A name of 7 or more characters scrolls as a marquee on the selected row, so a
            // 12-character name scrolls.
            if (holder.captionView.getText().length() >= 7) {
                holder.captionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.captionView.setEllipsize(null);
            }
        } else {
            // Recycled holders may still carry selected-row state, so every other bind resets the
            // ellipsis, the check, the progress view and the progress value.
            holder.captionView.setEllipsize(null);
            holder.imageView.setChecked(false);
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AETemplateInfo getTemplate(int index) {
        return (AETemplateInfo) items.get(index);
    }

    public void clearSelection() {
        if (selectedPosition != -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Selects the first item whose name equals the template's name and resets the progress. If
     * nothing matches, the selection is unchanged. Null clears both, and a full refresh always
     * follows.
     */
    public void selectTemplate(AETemplateInfo template) {
        if (template != null) {
            final int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                if (template.getName().equals(getTemplate(i).getName())) {
                    selectedPosition = i;
                    downloadProgress = -1;
                    break;
                }
            }
        } else {
            selectedPosition = -1;
            downloadProgress = -1;
        }
        notifyDataSetChanged();
    }

    public void replaceItem(AETemplateInfo templateInfo, int position) {
        items.set(position, templateInfo);
        notifyItemRangeChanged(position, 1);
    }

    /**
     * Marking the template as downloading makes clicks on it ignored. Progress 1 shows the
     * progress view at once. Moving the selection from row 2 to row 5 refreshes rows 2 and 5.
     */
    public void startDownload(int position) {
        int lastPosition = selectedPosition;//上次选中位置
        final AETemplateInfo template = getTemplate(position);
        template.setDownLoading(true);
        selectedPosition = position;
        downloadProgress = 1;
        if (lastPosition != -1 && lastPosition != position) //刷新上一个之前选中位置
            notifyItemRangeChanged(lastPosition, 1);
        notifyItemRangeChanged(position, 1);
    }

    /**
     * Moves the selection without rebinding the previously selected row.
     */
    public void updateProgress(int position, int currentProgress) {
        selectedPosition = position;
        downloadProgress = currentProgress;
        notifyItemRangeChanged(position, 1);
    }

    /**
     * Clicks on the template are accepted again, and progress 0 hides the progress view.
     * onDownloadReset has the same effect.
     */
    public void onDownloadFinished(int position) {
        AETemplateInfo template = getTemplate(position);
        template.setDownLoading(false);
        selectedPosition = position;
        downloadProgress = 0;
        notifyDataSetChanged();
    }

    public void onDownloadReset(int position) {
        AETemplateInfo template = getTemplate(position);
        template.setDownLoading(false);
        selectedPosition = position;
        downloadProgress = 0;
        notifyDataSetChanged();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        public TextView captionView;
        public ExtRoundRectSimpleDraweeView imageView;
        public ImageView downloadIcon;
        public ViewGroup progressLayout;
        public RoundProgressBar progressBar;

        public ImageHolder(View view) {
            super(view);
            this.captionView = (TextView) view.findViewById(R.id.tvItemCaption);
            this.downloadIcon = (ImageView) view.findViewById(R.id.iv_down);
            this.imageView = (ExtRoundRectSimpleDraweeView) view.findViewById(R.id.ivItemImage2);
            progressLayout = (ViewGroup) view.findViewById(R.id.progressLayout);
            progressBar = (RoundProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    public long lastClickTime = 0;
    /**
     * Progress of the selected item, where -1 means none is tracked.
     */
    public int downloadProgress = -1;
}
