/*
 * Binds a list of scenes to thumbnail rows with a number, duration, media-type icon, remove
 * control and a transition label between neighbouring scenes; a null entry is drawn as an
 * add-video button. Thumbnails are rendered off the UI thread. onBindViewHolder computes a key
 * with getSceneKey, and on a cache miss renderSnapshot runs on a two-thread pool, stores the
 * bitmap in bitmapCache under cacheLock and posts a delayed refresh through handler, which rebinds
 * all rows so the bitmap is found. Thumbnail clicks move selectedPosition, and transition, remove
 * and icon decisions go to a listener that must implement RVItemClickListener.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName DragRVAdapter
 */
public class DragRVAdapter extends BaseRVAdapter<DragRVAdapter.VH> {
    /**
     * May contain null entries, which onBindViewHolder renders as the add-video button.
     */
    public List scenes = new ArrayList();
    public Context context;

    /**
     * Rebinds every row so the highlight stroke, duration alignment and remove control move to the
     * new position.
     */
    public void setSelectedItem(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * When true, renderSnapshot redraws a thumbnail even if its key is already in the cache.
     */
    public boolean forceRender = false;
    /**
     * Side length in pixels of the square thumbnail bitmaps, taken from 40 dp.
     */
    public int thumbSize;
    /**
     * Label shown instead of a transition title when the scene has no transition or its title
     * equals the none string.
     */
    public String emptyText;
    public boolean transitionHidden = false;

    /**
     * Does not refresh any rows, so the new value only takes effect at the next bind.
     */
    public void setTransitionHidden(boolean hide) {
        transitionHidden = hide;
    }

    /**
     * Maps keys from getSceneKey to rendered thumbnails. The UI thread reads it and executor
     * threads write it, so every access goes through cacheLock.
     */
    public SparseArray bitmapCache = new SparseArray<>();
    private final Object cacheLock = new Object();
    public ExecutorService executor = null;
    public LayoutInflater inflater;

    public DragRVAdapter(Context context, List scenes) {
        this.context = context;
        this.scenes = scenes;
        emptyText = context.getString(R.string.veliteuisdk_nothing);
        thumbSize = CoreUtils.dpToPixel(40);
        selectedPosition = 0;
    }

    public final int refreshMessage = 6;
    /**
     * Created with the looper of the thread that builds the adapter. Worker threads post
     * refreshMessage here, and notifyDataSetChanged then runs on that thread rather than on the
     * pool.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessage:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Builds an int key that changes whenever the first media's flip, angle or trim changes, or
     * the preview time, media count or scene identity changes, so an edited scene gets a new
     * thumbnail instead of a stale cached one. The joined text is hashed with MD5, and the
     * hashCode of the digest string is the key. The scene must hold at least one media object.
     */
    public final int getSceneKey(Scene scene) {
        MediaObject mediaObject = (MediaObject)
                scene.getAllMedia().get(0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mediaObject.hashCode())
                .append("flip:")
                .append(mediaObject.getFlipType())
                .append("angle: ")
                .append(mediaObject.getAngle())
                .append(" trim:")
                .append(mediaObject.getTrimStart())
                .append("<>")
                .append(mediaObject.getTrimEnd())
                .append(getPreviewDuration(scene))
                .append("scene:")
                .append(scene.getAllMedia().size())
                .append(" _")
                .append(scene.hashCode());

        return MD5.getMD5(stringBuilder.toString()).hashCode();
    }

    /**
     * Gives the snapshot time in seconds: 0.2 for any longer scene, otherwise the scene's own
     * duration. For example, a 0.1 s scene gives 0.1 and a 5 s scene gives 0.2.
     */
    public final float getPreviewDuration(Scene scene) {
        return Math.min(0.2F, scene.getDuration());
    }

    /**
     * Runs on an executor thread. A cache hit without forceRender only schedules a refresh.
     * Otherwise a copy of the scene goes into a new VirtualVideo, and a snapshot is drawn into a
     * new thumbSize square bitmap; the last argument is true when the scene holds more than one
     * media object.
     */
    public final void renderSnapshot(Scene scene) {
        int key = getSceneKey(scene);
        boolean cached;
        synchronized (cacheLock) {
            cached = bitmapCache.get(key) != null;
        }
        if (cached && !forceRender) {
            // The delayed refresh lets rows that were bound before the bitmap existed pick it up.
            handler.sendEmptyMessageDelayed(refreshMessage, 100);
            return;
        }
        Bitmap thumb = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene.copy());
        // On success the cache owns the bitmap, and only clearCache recycles it. On failure it is
        // recycled here, since nothing else holds it.
        if (video.getSnapshot(context, getPreviewDuration(scene), thumb, scene.getAllMedia().size() > 1)) {
            if (bitmapCache != null) {
                synchronized (cacheLock) {
                    bitmapCache.put(key, thumb);
                }
                handler.sendEmptyMessageDelayed(refreshMessage, 100);
            } else {
                thumb.recycle();
            }
        } else {
            thumb.recycle();
        }
        // Reached on both success and failure of the snapshot, so the VirtualVideo is released
        // either way.
        video.release();
    }

    /**
     * Creates the two-thread pool on first use. The second null check inside the lock keeps two
     * concurrent callers from each creating a pool.
     */
    public final ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    /**
     * Sets the image even when the lookup misses, so a reused holder stops showing another scene's
     * bitmap while the new one renders. Returns whether a usable bitmap was found.
     */
    public final boolean bindCachedBitmap(ShapeableImageView shapeableImageView, int key) {
        Bitmap tempBimap = getCachedBitmap(key);
        shapeableImageView.setImageBitmap(tempBimap);
        return tempBimap != null;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // 设置item对应的position
        ((ItemClickListener) holder.thumbView.getTag())
                .setPosition(position);
        // For a null scene, numbering and the remove control are hidden and the add button is
        // shown. setTransitionVisible(true) hides the transition layout, because that method shows
        // it only for false.
        final Scene scene = (Scene) scenes.get(position);
        if (scene == null) {
            holder.thumbView.setBackgroundResource(R.drawable.veliteuisdk_edit_add_video_button);
            holder.thumbView.setImageBitmap(null);
            holder.durationView.setText("");
            holder.typeIcon.setImageDrawable(null);
            holder.numberView.setVisibility(View.INVISIBLE);
            holder.removeLayout.setVisibility(View.INVISIBLE);
            holder.setTransitionVisible(true);
        } else {
            // A transition label appears only on rows that have a following item, so the last row
            // never gets one, and no row gets one while transitionHidden is set.
            if ((!transitionHidden) && position < getItemCount() - 1) {
                holder.setTransitionVisible(false);
                Transition transition = scene.getTransition();
                if (transition != null && !transition.getTitle().equals(context.getResources().getString(R.string.veliteuisdk_none))) {
                    holder.transitionTitleView.setText(transition.getTitle());
                } else {
                    holder.transitionTitleView.setText(emptyText);
                }
                holder.transitionTitleView.setOnClickListener((view) -> ((RVItemClickListener) listener).onTransition(position));
            } else {
                holder.setTransitionVisible(true);
            }
            int key = getSceneKey(scene);
            // On a miss, the snapshot renders in the background. The 200 ms sleep after each
            // render spaces out the tasks each of the two pool threads takes on.
            if (!bindCachedBitmap(holder.thumbView, key)) {
                getExecutor().execute(() -> {
                    try {
                        renderSnapshot(scene);
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                });
            }
            // Only the selected row gets the highlight stroke; every other row gets a transparent
            // one.
            holder.thumbView.setStrokeColor(
                    AppCompatResources.getColorStateList(context,
                            selectedPosition == position ? com.dalrivio.publik.R.color.vepub_main_hl_color
                                    : com.dalrivio.common.R.color.transparent));
            // The remove control sends clicks to onThumbClick. It is visible only on the selected
            // row, which also centres its duration text.
            holder.removeLayout.setOnClickListener((view) -> ((RVItemClickListener) listener).onThumbClick(position));
            // Row numbers are shown 1-based, so position 0 displays as 1.
            holder.numberView.setText(Integer.toString(position + 1));
            // 显示时长
            holder.durationView.setText(DateTimeUtils.stringForMillisecondTime(MiscUtils.s2ms(scene.getDuration()),
                    true, true));
            if (selectedPosition == position) {
                holder.durationView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.removeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.removeLayout.setVisibility(View.INVISIBLE);
                holder.durationView.setGravity(Gravity.LEFT);
            }
            // The type icon is set only when the scene holds exactly one media object. Video gets
            // the video icon; other media gets the text icon when the listener reports
            // isTransitionEnabled for this position, and the image icon otherwise.
            if (scene.getAllMedia().size() == 1) {
                // 只有一个媒体对象，显示图片或者视频图标
                MediaObject object = (MediaObject) scene.getAllMedia()
                        .get(0);
                if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon
                            .setImageResource(R.drawable.veliteuisdk_edit_item_video);
                } else {
                    if (((RVItemClickListener) listener).isTransitionEnabled(
                            position)) {
                        holder.typeIcon
                                .setImageResource(R.drawable.veliteuisdk_edit_item_text);
                    } else {
                        holder.typeIcon
                                .setImageResource(R.drawable.veliteuisdk_edit_item_image);
                    }
                }
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created from the first parent and reused for every later row.
        if (null == inflater)
            inflater = LayoutInflater.from(parent.getContext());
        // 创建ViewHolder
        VH dragViewHolder = new VH(inflater
                .inflate(R.layout.veliteuisdk_item_edit_priview, null));
        // 创建点击事件，并绑定到预览图中
        ItemClickListener itemClickListener = new ItemClickListener();
        // One listener per holder, kept as the thumbnail's tag so each bind only updates its
        // position instead of allocating a new listener.
        dragViewHolder.thumbView.setOnClickListener(itemClickListener);
        dragViewHolder.thumbView.setTag(itemClickListener);
        return dragViewHolder;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    public class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // A click on the row that is already selected is ignored unless reselectable is set.
            // Otherwise the selection moves and the listener receives the scene, which is null for
            // the add-button row.
            if (!reselectable && selectedPosition == position) {
                return;
            }
            // 设置被选中的item的position
            setSelectedItem(position);
            // 处理点击事件
            listener.onItemClick(position, scenes.get(position));
        }
    }

    /**
     * Returns null for missing or already recycled bitmaps. After clearCache, onBindViewHolder
     * therefore schedules a new render instead of binding a recycled bitmap.
     */
    public final Bitmap getCachedBitmap(int key) {
        Bitmap bitmap;
        synchronized (cacheLock) {
            bitmap = (Bitmap) bitmapCache.get(key);
        }
        if (null != bitmap && !bitmap.isRecycled())
            return bitmap;
        return null;
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    public Scene getScene(int postion) {
        if (postion < scenes.size()) {
            return (Scene) scenes.get(postion);
        }
        return null;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up at
     * the next bind.
     */
    public void setScenes(List scenes) {
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    /**
     * Recycles every cached bitmap and empties the cache under the lock, then drops queued refresh
     * messages. Renders already running can still add entries afterwards.
     */
    public void clearCache() {
        synchronized (cacheLock) {
            if (null != bitmapCache && bitmapCache.size() > 0) {
                for (int i = 0; i < bitmapCache.size(); i++) {
                    Bitmap bitmap = (Bitmap) bitmapCache.valueAt(i);
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
                bitmapCache.clear();
            }
        }
        handler.removeMessages(refreshMessage);
    }

    /**
     * 自定义viewholder
     */
    public static class VH extends RecyclerView.ViewHolder {
        public ShapeableImageView thumbView;
        public TextView numberView;
        public ImageView typeIcon;
        public TextView durationView;
        public RelativeLayout removeLayout;
        public TextView transitionTitleView;
        public View transitionLayout;

        public VH(View itemView) {
            super(itemView);
            thumbView = (ShapeableImageView) Utils.findView(itemView, R.id.ivItemExt);
            numberView = (TextView) Utils.findView(itemView, R.id.tvItemNum1);
            typeIcon = (ImageView) Utils.findView(itemView,
                    R.id.ivItemType);
            durationView = (TextView) Utils.findView(itemView,
                    R.id.tvDuration);
            removeLayout = (RelativeLayout) Utils.findView(itemView,
                    R.id.rlRemove);
            transitionTitleView = (TextView) Utils.findView(itemView,
                    R.id.tvTransitionTitle);
            transitionLayout = Utils.findView(itemView,
                    R.id.transitionLayout);
        }

        /**
         * The sense is inverted: false makes the transition layout VISIBLE and true makes it GONE.
         */
        public void setTransitionVisible(boolean visible) {
            transitionLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The adapter casts its listener to this interface during bind and on clicks, so any listener
     * used with this adapter must implement it.
     */
    public interface RVItemClickListener<E> extends OnItemClickListener<E> {
        void onTransition(int position);

        boolean isTransitionEnabled(int position);

        void onThumbClick(int position);

    }
}
