/*
 * Shows an ordered, numbered list of MediaObject thumbnails that the user can tap, delete, drag to
 * reorder and swipe away, while maxCount sets a floor below which removals are ignored. Drag and
 * swipe callbacks from RecyclerMoveListener change the list through onItemMove and removeItem.
 * onItemSelected and onItemClear show and hide the drag handle, and they can defer a full redraw
 * until the gesture ends. Each bind looks for a cached cover file keyed by path, angle and clip.
 * When that file is missing, a task on a single worker thread renders a snapshot into it and then
 * loads it. After shutdown no more cover tasks are queued.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.RecyclerMoveListener;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NotifyDataSetChanged")
public class MediaCheckedAdapter extends RecyclerView.Adapter<MediaCheckedAdapter.ViewHolder> implements RecyclerMoveListener {
    /**
     * Raw list whose elements are MediaObject; getItem casts each one back, so only MediaObject
     * instances may be put here.
     */
    public List items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public final RequestManager requestManager;
    public boolean hideEditIcon = false;
    public boolean hideDuration = false;
    public boolean hideDelete = false;
    /**
     * Row whose drag handle is shown on bind; -1 matches no row.
     */
    public int selectedPosition = -1;


    public boolean clickEnabled = true;

    //下面是异步队列
    public ThreadPoolExecutor executor;
    /**
     * Bounded to 100 pending cover tasks; once it is full, the executor rejects new tasks and the
     * empty handler drops them, so those rows keep the default image until they are bound again.
     */
    public BlockingQueue workQueue = new ArrayBlockingQueue<Runnable>(100);
    /**
     * A value of 0 or less disables the floor; with maxCount 3, a list of 3 ignores removals while
     * a list of 4 drops to 3.
     */
    public int maxCount = -1;//最少保留的个数  个数不大于它时  不再删除
    /**
     * Set during a gesture and consumed once by onItemClear, which then redraws every row.
     */
    public boolean needsRefresh = false;

    public MediaCheckedAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            }
        };

        // One core and one maximum thread, so covers are rendered one at a time in submission
        // order; the 2-second keep-alive applies only to threads above the core size, of which
        // there are none here.
        executor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, workQueue, handler);
    }

    /**
     * An index past the end makes List.set throw; the exception is logged and nothing is redrawn.
     */
    public void setItem(int pos, MediaObject object) {
        if (pos >= 0 && object != null) {
            try {
                items.set(pos, object);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        return true;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The flag only takes effect later, in onItemClear, so the list is not rebuilt while the
        // row is still being dragged.
        if (position == 2)  //为2时在onItemClear中整体刷新
            needsRefresh = true;

        if (holder != null)
            holder.dragHandle.setVisibility(View.VISIBLE);
    }

    /**
     * notifyItemMoved moves rows without rebinding them, so their number labels and stored click
     * positions keep the old values until the next full redraw.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean onItemSwiped(int position) {
        // Size before removal; comparing it afterwards tells whether maxCount blocked the removal.
        int count = items.size();
        removeItem(position);
        // At maxCount the item is kept, so the swiped row is rebound to bring it back.
        if (items.size() == count)
            notifyDataSetChanged();
        return items.size() < count;
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        if (needsRefresh) {
            notifyDataSetChanged();
            needsRefresh = false;
        }
        ViewHolder holder = (ViewHolder) viewHolder;
        if (holder != null)
            holder.dragHandle.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(MediaObject o) {
        if (o != null) {
            items.add(o);
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions, such as the -1 that getAdapterPosition returns for a detached row,
     * give null instead of throwing.
     */
    public MediaObject getItem(int pos) {
        if (pos >= 0 && pos <= getItemCount() - 1)
            return (MediaObject) items.get(pos);
        return null;
    }

    /**
     * The live list, not a copy; changes made through it need a notify call by the caller.
     */
    public List getItems() {
        return items;
    }

    public void clear() {
        if (items != null)
            items.clear();
        else
            items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Updates the listeners stored at creation with this position, then sets the number, the
     * handle, the type badge and the cover.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.previewFrame.setAspectRatio(1);
        // The click listener only exists in the holder tag if clickEnabled was true when
        // onCreateViewHolder made this holder.
        if (clickEnabled)
            ((ViewClickListener) holder.getTag()).setPosition(position);
        if (hideDelete) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            ((ViewDeleteClickListener) holder.deleteView.getTag()).setPosition(position);
        }

        // One-based label: position 0 shows "1".
        holder.numberText.setText(String.format(Locale.CHINA, "%d", position + 1));
        if (position == selectedPosition) {
            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.dragHandle.setVisibility(View.GONE);
        }

        MediaObject media = getItem(position);
        // The whole badge is hidden only when both flags are set; otherwise each of its two
        // children is toggled on its own.
        if (hideDuration && hideEditIcon) {
            holder.typeLayout.setVisibility(View.GONE);
        } else {
            holder.typeLayout.setVisibility(View.VISIBLE);
            if (hideDuration)
                holder.durationText.setVisibility(View.GONE);
            else if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(DateTimeUtils.formatTime(media.getDuration()));
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            if (hideEditIcon)
                holder.typeIcon.setVisibility(View.GONE);
            else {
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                    holder.typeIcon.setImageResource(R.drawable.edit_item_video);
                else {
                    // A still image whose tag is a VideoOb with isExtPic equal to 1 gets the text
                    // icon; any other still image gets the image icon.
                    Object obj = media.getTag();
                    if (obj instanceof VideoOb) {
                        if (((VideoOb) obj).isExtPic == 1)
                            holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                        else
                            holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                    } else
                        holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                }

            }
        }

        holder.coverImage.setBackground(null);
        // The key joins path, angle and clip rectangle, so rotating or cropping the same file
        // gives a different cover file name; hashing it with MD5 keeps the file name short.
        String path = media.getMediaPath() + "_" +
                media.getShowAngle() + "_" + media.getClipRectF();
        final String tmpName = "temp_cover_" + MD5.getMD5(path) + ".jpg";
        final String output = PathUtils.resolvePath(PathUtils.getTempDir(), tmpName);
        // While the cover is missing the default image shows, and the row is filled in once the
        // task finishes.
        if (!FileUtils.isExist(output)) {
            holder.coverImage.setImageResource(R.drawable.ve_default);
            // Both are null after shutdown, so from then on a missing cover is never rendered.
            if (executor == null || workQueue == null)
                return;
            executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    final VirtualVideo virtualVideo = new VirtualVideo();
                    Scene scene = VirtualVideo.createScene();
                    // The scene gets a copy, so the render cannot change the list's own
                    // MediaObject.
                    scene.addMedia(media.copy());
                    virtualVideo.addScene(scene);
                    // The height keeps the source aspect at a width of 200: a 1920×1080 source
                    // gives a ratio of about 1.78 and h = 112. A height of 0 makes the ratio
                    // infinite and h 0, so no bitmap is made.
                    float ratio = (0.0f + media.getWidth()) / (0.0f + media.getHeight());
                    int w = 200;
                    int h = (int) (w / ratio);
                    if (h > 0) {
                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        if (virtualVideo.getSnapshot(holder.coverImage.getContext(), 0.2F, bitmap, true)) {
                            // The file is written only when the snapshot succeeds; otherwise onEnd
                            // finds no file and falls back to the source path.
                            BitmapUtils.saveBitmap(bitmap, output, false);
                        }
                        // Freed whether or not the snapshot succeeded, since only the saved file
                        // is used afterwards.
                        bitmap.recycle();
                    }
                    virtualVideo.release();
                }

                // Falls back to the source file path when no cover file was written. A row that
                // now shows another item keeps that item's cover.
                @Override
                public void onEnd() {
                    if (getItem(holder.getAdapterPosition()) != media) {
                        return;
                    }
                    if (!FileUtils.isExist(output)) {
                        loadImage(holder.coverImage, media.getMediaPath());
                        return;
                    }
                    loadImage(holder.coverImage, output);
                }
            });
        } else {
            loadImage(holder.coverImage, output);
        }
    }

    /**
     * Loads into a 150×150 target with ve_default as the placeholder; MediaCheckedTemplateAdapter
     * uses the same call.
     */
    private void loadImage(ImageView mediaCover, String path) {
        GlideUtils.loadImageFull(requestManager, mediaCover, path, true, 150, 150, 2, R.drawable.ve_default);
    }

    /**
     * Listeners are made once per holder and kept as tags, so each bind only updates their
     * position instead of creating new ones.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_checked_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        ViewDeleteClickListener listener = new ViewDeleteClickListener();
        holder.deleteView.setOnClickListener(listener);
        holder.deleteView.setTag(listener);

        if (clickEnabled) {
            ViewClickListener l = new ViewClickListener();
            holder.coverImage.setOnClickListener(l);
            holder.setTag(l);
        }
        return holder;
    }

    /**
     * The floor check comes first, so a blocked removal changes nothing and notifies no one. An
     * index error from remove is logged, but the redraw and the onItemRemoved callback still run.
     */
    public final void removeItem(int position) {
        if (maxCount <= 0 || items.size() > maxCount) {
            try {
                items.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();

            if (itemClickListener != null)
                itemClickListener.onItemRemoved(position);
        }
    }

    /**
     * Holds the position of the row it was last bound to, which onBindViewHolder updates.
     */
    public class ViewDeleteClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            removeItem(position);
        }
    }

    /**
     * Kept in ViewHolder.tag, not on the view, and sends the bound position to the outer listener.
     */
    public class ViewClickListener implements View.OnClickListener {
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PreviewFrameLayout previewFrame;
        public RelativeLayout typeLayout;
        public ImageView typeIcon;
        public TextView durationText;
        public ImageView coverImage;
        public View deleteView;
        public TextView numberText;
        public FrameLayout dragHandle;
        /**
         * Separate from the item view's own tag; onBindViewHolder reads the ViewClickListener
         * stored here.
         */
        public Object tag;

        public ViewHolder(View itemView) {
            super(itemView);
            previewFrame = itemView.findViewById(R.id.previewFrame);
            typeLayout = itemView.findViewById(R.id.rl_type);
            typeIcon = itemView.findViewById(R.id.ivItemType);
            deleteView = itemView.findViewById(R.id.part_delete);
            durationText = itemView.findViewById(R.id.item_duration);
            numberText = itemView.findViewById(R.id.tv_media_num);
            coverImage = itemView.findViewById(R.id.cover);
            dragHandle = itemView.findViewById(R.id.fl_drag);
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * onItemRemoved runs after the list has already changed, with the index that was removed.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemRemoved(int position);
    }

    /**
     * Clears the pending tasks, interrupts the running one and nulls both fields, which makes
     * onBindViewHolder stop queueing covers.
     */
    public void shutdown() {
        if (workQueue != null) {
            workQueue.clear();
            workQueue = null;
        }
        executor.purge();
        executor.shutdownNow();
        executor = null;
    }

    /**
     * Takes effect on the next bind; no redraw is requested here.
     */
    public void setHideDuration(boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setHideEditIcon(boolean hideEditIcon) {
        this.hideEditIcon = hideEditIcon;
    }
}
