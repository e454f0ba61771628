/*
 * Shows a list of scenes as numbered, sortable thumbnails in which the last entry of scenes is a
 * trailing slot rather than a data row: it shows no data layout or number, cannot be dragged,
 * moved onto or removed. Drag and swipe events arrive through the RecyclerMoveListener callbacks.
 * A move reorders scenes by adjacent swaps, and once the gesture is cleared the whole list is
 * refreshed and the listener's onMove is called. Each holder gets its click listeners once in
 * onCreateViewHolder, stored as view tags, and onBindViewHolder only updates their position, so
 * binding depends on those tags being set. Missing thumbnails are generated on a shared
 * single-thread executor and then loaded with Glide.
 */
package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.lite.model.LayerInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.RecyclerMoveListener;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 排序适配器
 */
public class AESortMediaAdapter extends RecyclerView.Adapter<AESortMediaAdapter.ViewHolder>
        implements RecyclerMoveListener {
    /**
     * Static, so every adapter instance shares this 100-slot queue and its worker. The rejection
     * handler does nothing, so a task offered while the queue is full is dropped without an error.
     */
    public final static BlockingQueue workQueue = new ArrayBlockingQueue<Runnable>(100);
    /**
     * With one core thread and one maximum thread, thumbnail tasks run one at a time in the order
     * they were queued.
     */
    public static final ThreadPoolExecutor executor
            = new ThreadPoolExecutor(1, 1,
            2, TimeUnit.SECONDS,
            workQueue, (r, executor1) -> {
            });
    public LayoutInflater inflater;

    public final RequestManager requestManager;

    /**
     * Overwritten by updateItemState whenever the checked row is bound, and passed as the third
     * argument of onSelect when a cover is tapped.
     */
    public boolean editable;

    public AESortMediaAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    private void loadThumbnail(ImageView imageView, String path) {
        // Used both for a generated thumbnail file and, as a fallback, for the media's own path.
        GlideUtils.loadImageWithStyle(requestManager, imageView, path, true, 150, 150, 2, R.drawable.vepub_ve_default);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View bottomLayout;
        public ImageView deleteButton;
        public ImageView addButton;
        public ExtRoundRectSimpleDraweeView coverImage;
        public ImageView editOrThumbImage;
        public TextView editText;
        public TextView durationText;
        // 召唤拖动的条
        public FrameLayout dragLayout;
        //编号
        public TextView mediaNumText;
        public RelativeLayout dataLayout, previewFrame;
        public ImageView itemTypeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            bottomLayout = itemView.findViewById(com.dalrivio.lite.R.id.buttomLayout);
            itemTypeIcon = (ImageView) itemView.findViewById(com.dalrivio.lite.R.id.ivItemType);
            editOrThumbImage = (ImageView) itemView.findViewById(com.dalrivio.lite.R.id.edit_or_th_img);
            previewFrame = itemView.findViewById(com.dalrivio.lite.R.id.previewFrame);

            deleteButton = (ImageView) itemView.findViewById(com.dalrivio.lite.R.id.part_delete);
            durationText = (TextView) itemView.findViewById(com.dalrivio.lite.R.id.item_duration);
            mediaNumText = (TextView) itemView.findViewById(com.dalrivio.lite.R.id.tv_media_num);
            editText = (TextView) itemView.findViewById(com.dalrivio.lite.R.id.edit_or_th);
            coverImage = (ExtRoundRectSimpleDraweeView) itemView.findViewById(com.dalrivio.lite.R.id.cover);
            dragLayout = (FrameLayout) itemView.findViewById(com.dalrivio.lite.R.id.fl_drag);
            dataLayout = (RelativeLayout) itemView.findViewById(com.dalrivio.lite.R.id.rl_data);
            addButton = (ImageView) itemView.findViewById(com.dalrivio.lite.R.id.btn_add);
        }
    }

    // 选中位置
    public int checkedPosition = -1;

    /**
     * A full refresh is used so that both the previously checked row and the newly checked row
     * rebind.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLayerInfos(List<LayerInfo> layerInfos) {
        this.layerInfos = layerInfos;
    }

    /**
     * The checked row shows the drag handle and a hint whose text depends on the first fragment
     * info. For example, width 720 and height 0 gives the replace hint and editable false, while
     * width 720 and height 1280 gives the edit hint. An empty fragmentInfos list counts as
     * editable.
     */
    public void updateItemState(ViewHolder holder, final int position) {

        //选中状态
        if (position == checkedPosition) {
            holder.coverImage.setChecked(true);
            holder.dragLayout.setVisibility(View.VISIBLE);

            if (fragmentInfos.size() > 0) {
                int width = fragmentInfos.get(0).getWidth();
                int height = fragmentInfos.get(0).getHeight();
                if (width > 0 && height > 0) {
                    editable = true;
                    holder.editText.setText(R.string.veliteuisdk_click_edit);
                } else {
                    editable = false;
                    holder.editText.setText(R.string.veliteuisdk_click_replace);
                }
            } else {
                editable = true;
                holder.editText.setText(R.string.veliteuisdk_click_edit);
            }
            holder.editOrThumbImage.setVisibility(View.VISIBLE);
        } else {
            holder.dragLayout.setVisibility(View.GONE);
            holder.coverImage.setChecked(false);
            holder.editOrThumbImage.setVisibility(View.GONE);
        }
    }

    /**
     * Controls only canSwipe; long-press dragging is decided by canLongPressDrag.
     */
    public boolean draggable = false;
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public void onDragStateChanged(RecyclerView.ViewHolder holder, int state) {
        // Only a drag sets moved, so a swipe does not lead onItemCleared to refresh or report a
        // move.
        if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
            moved = true;
        }
        // This runs for any non-null holder whatever the state, so the handle is shown and the
        // device vibrates on each such call.
        if (holder != null) {
            ((ViewHolder) holder).dragLayout.setVisibility(View.VISIBLE);
            com.pelvovik.utils.Utils.vibrate(holder.itemView.getContext());
        }
        // onDataChanged is reported on every state change, not only when a drag starts.
        if (itemClickListener != null) {
            itemClickListener.onDataChanged();
        }
    }

    @Override
    public boolean onItemSwiped(int position) {
        // The adapter does not remove the scene itself; deletion is left to the listener, and the
        // swipe is always reported as handled.
        if (itemClickListener != null) {
            itemClickListener.onDelete(position);
        }
        return true;
    }

    @Override
    public boolean canLongPressDrag() {
        // longPressPosition is recorded by the long-click listeners set in onBindViewHolder. A
        // long press on the trailing slot cannot start a drag.
        return longPressPosition != scenes.size() - 1;
    }

    @Override
    public boolean canSwipe() {
        return draggable;
    }

    public boolean moved = false;
    public List<LayerInfo> layerInfos = new ArrayList<>();

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves out of or into the trailing slot are refused. For example, moving from 1 to 3
        // swaps (1,2) and then (2,3), so the item ends at 3 and the two items that were after it
        // each shift up by one.
        if (fromPosition != scenes.size() - 1 && toPosition != scenes.size() - 1) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(scenes, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(scenes, i, i - 1);
                }
            }

            // notifyItemMoved does not rebind, so number labels and the positions held by click
            // listeners stay stale until onItemCleared refreshes.
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder holder, RecyclerView view) {
        if (moved) {
            // RecyclerView throws if notifyDataSetChanged is called while it is computing layout,
            // so in that case the refresh is posted to run afterwards.
            if (view.isComputingLayout()) {
                view.post(() -> notifyDataSetChanged());
            } else {
                notifyDataSetChanged();
            }
            // Reset here so that a later clear with no drag does not trigger another refresh or
            // onMove.
            moved = false;
            if (null != itemClickListener) {
                itemClickListener.onMove();
            }
        }
        if (holder != null) {
            ((ViewHolder) holder).dragLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the trailing slot.
        return scenes.size();
    }

    /**
     * The list is only mutated in place, and getScenes returns this same instance, so callers see
     * every reorder and removal.
     */
    public final List<Scene> scenes = new ArrayList<>();
    public List<BelveZaInfo> fragmentInfos = new ArrayList<>();

    /**
     * 替换场景列表
     *
     * @param scene 场景列表
     */
    public void replaceScenes(List<Scene> scene) {
        // A null or empty argument leaves the list empty.
        this.scenes.clear();
        if (scene != null && scene.size() > 0) {
            this.scenes.addAll(scene);
        }
        notifyDataSetChanged();
    }

    public void setFragmentInfos(List<BelveZaInfo> fragmentInfos) {
        this.fragmentInfos = fragmentInfos;
    }

    public interface OnItemClickListener {

        void onDelete(int pos);

        void onClick2(int pos);

        void onSelect(int position, boolean isPic, boolean isEdit);

        void onMove();

        void onDataChanged();
    }

    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public MediaObject getMedia(int pos) {
        // Returns the first media of the scene, or null for a position outside 0 to
        // getItemCount()-1.
        if (pos < 0 || pos > getItemCount() - 1) {
            return null;
        }
        return scenes.get(pos).getAllMedia().get(0);
    }

    public int longPressPosition = -1;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // updateItemState must run before the rows below are bound, because it sets editable,
        // which the cover click then reads.
        updateItemState(holder, position);
        // 将position传到添加、封面、删除按钮的点击回调中
        ((ViewClickListener) holder.addButton.getTag()).setPosition(position);
        ((ViewImgClickListener) holder.coverImage.getTag()).setPosition(position);
        ((ViewDeleteClickListener) holder.deleteButton.getTag()).setPosition(position);

        // The trailing slot hides its data layout and number. The add button is hidden in both
        // branches.
        if (position >= scenes.size() - 1) {
            holder.addButton.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.GONE);
            holder.mediaNumText.setVisibility(View.GONE);
        } else {
            holder.mediaNumText.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            // Numbers are 1-based: position 0 shows "1".
            holder.mediaNumText.setText(Integer.toString(position + 1));
            final MediaObject media = getMedia(position);
            if (null != media) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                // layerInfos is read by position, so it must hold at least one entry per data row.
                holder.durationText.setText(DateTimeUtils.formatTime(layerInfos.get(position).getDuration()));
                holder.itemTypeIcon.setVisibility(View.VISIBLE);
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.itemTypeIcon.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_edit_item_video);
                } else {
                    // For non-video media, a VideoOb tag with isExtPic equal to 1 gets the text
                    // icon, and anything else gets the image icon.
                    Object tag = media.getTag();
                    if (tag instanceof VideoOb && ((VideoOb) tag).isExtPic == 1) {
                        holder.itemTypeIcon.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_edit_item_text);
                    } else {
                        holder.itemTypeIcon.setImageResource(com.dalrivio.lite.R.drawable.veliteuisdk_edit_item_image);
                    }
                }
                final String thumbPath = Utils.getThumbnailPath(media);
                // Only a missing thumbnail file is generated in the background; an existing one is
                // loaded at once.
                if (!FileUtils.isExist(thumbPath)) {
                    executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                        @Override
                        public void onBackground() {
                            Utils.createThumbnail(media.copy(), thumbPath);
                        }

                        @Override
                        public void onEnd() {
                            // The trailing slot holds a null scene, so getMedia is only asked
                            // for data rows.
                            int current = holder.getAdapterPosition();
                            // While the task waited, the holder may have been recycled or its row
                            // removed. The thumbnail is applied only if the holder still sits on a
                            // data row holding the same media instance, compared by reference.
                            if (current < 0 || current >= scenes.size() - 1 || getMedia(current) != media) {
                                return;
                            }
                            // If generation produced no file, the cover falls back to the media's
                            // own path.
                            if (!FileUtils.isExist(thumbPath)) {
                                loadThumbnail(holder.coverImage, media.getMediaPath());
                            } else {
                                loadThumbnail(holder.coverImage, thumbPath);
                            }
                        }


                    });
                } else {
                    loadThumbnail(holder.coverImage, thumbPath);
                }

            }
        }
        // 长按时记录位置
        holder.itemView.setOnLongClickListener(v -> {
            // position is captured at bind time, so after a move without a rebind this records the
            // old index until the next refresh.
            longPressPosition = position;
            return false;
        });
        holder.addButton.setOnLongClickListener(v -> {
            longPressPosition = position;
            return false;
        });
    }

    public long lastClickTime = 0;

    public void selectItem(int position, boolean isAdd, boolean isF) {
        // Taps within 500 ms of the previous call are ignored. lastClickTime is updated even for
        // an ignored tap, so with taps at 0, 300 and 600 ms only the first passes. The checked
        // position changes only when a listener is set.
        if (System.currentTimeMillis() - lastClickTime > 500) {

            if (itemClickListener != null) {
                itemClickListener.onSelect(position, isAdd, isF);
                checkedPosition = position;
                notifyDataSetChanged();
            }
        }

        lastClickTime = System.currentTimeMillis();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is cached from the first parent's context and reused for every later
        // holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(com.dalrivio.lite.R.layout.veliteuisdk_item_sort_media,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
//        删除
        ViewDeleteClickListener click2 = new ViewDeleteClickListener();
        // Each listener is created once per holder and kept in the view's tag so that
        // onBindViewHolder can retarget it by position.
        viewHolder.deleteButton.setOnClickListener(click2);
        viewHolder.deleteButton.setTag(click2);
//        添加
        ViewClickListener click = new ViewClickListener();
        viewHolder.addButton.setOnClickListener(click);
        viewHolder.addButton.setTag(click);
//        跳转编辑
        ViewImgClickListener click3 = new ViewImgClickListener();
        viewHolder.coverImage.setOnClickListener(click3);
        viewHolder.coverImage.setTag(click3);
        return viewHolder;
    }

    public void removeScene(int position) {
        // Out-of-range positions and the trailing slot are ignored.
        if (position < 0 || position >= scenes.size() - 1) {
            return;
        }
        scenes.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Its position is rewritten on each bind through setPosition.
     */
    public class ViewDeleteClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onDelete(position);
            }
        }
    }

    public class ViewClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick2(position);
            }
        }
    }

    public class ViewImgClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Always reports isAdd as false and passes editable as the third argument of onSelect.
         */
        @Override
        public void onClick(View v) {
//            editable  默认不允许编辑
            selectItem(position, false, editable);
        }
    }

    /**
     * Resets to the first row, not to -1 (the initial value, which leaves no row checked).
     */
    public void resetCheckedPosition() {
        checkedPosition=0;
        notifyDataSetChanged();
    }
}
