/*
 * Shows a list of Scene objects as a reorderable grid of media thumbnails for editing. The last
 * element of scenes is never drawn as data: its position shows the add button, and long-press
 * drag, moves, swipes from the touch helper and removeItem each refuse to move or remove it.
 * Binding takes each scene's first MediaObject and shows a 1-based number, duration, type icon and
 * a cover image cached as a JPEG in the temp directory. A missing cover is rendered by a static
 * single-thread executor through a VirtualVideo snapshot, then loaded once the task ends.
 * ItemTouchHelper events arrive through RecyclerMoveListener: a drag sets dragging, onItemMove
 * reorders scenes, and onItemCleared refreshes and calls the listener's onMove.
 */
package com.dalrivio.publik.adapter;

import android.graphics.Bitmap;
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
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.RecyclerMoveListener;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.utils.BitmapUtils;
import com.sr.core.DateTimeUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SortMediaAdapter extends RecyclerView.Adapter<SortMediaAdapter.ViewHolder>
        implements RecyclerMoveListener {
    public final RequestManager glideManager;
    /**
     * Raw list of Scene. The final element is the add-button slot, and each other element is read
     * through its first media.
     */
    public List scenes = new ArrayList<Scene>();
    public OnItemClickListener itemClickListener;
    public LayoutInflater inflater;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDelete(int position);

        void onDragStart();

        void onMove();
    }

    public SortMediaAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    /**
     * Shared by all adapter instances: one worker thread and a queue of at most 100 tasks. The
     * rejection handler does nothing, so a cover task arriving while the queue is full is dropped,
     * and that cover is only tried again on a later bind.
     */
    public static final BlockingQueue workQueue = new ArrayBlockingQueue(100);
    public static ThreadPoolExecutor coverExecutor = new ThreadPoolExecutor(1, 1, 2,
            TimeUnit.SECONDS, workQueue, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    });

    /**
     * Position of the item or add button last long-pressed; canLongPressDrag reads it to refuse a
     * drag that starts on the add slot. -1 until the first long press.
     */
    public int longPressPosition = -1;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ((ViewClickListener) holder.addButton.getTag()).setPosition(position);
        holder.previewFrame.setAspectRatio(1.0);
        // Cleared before any new cover is chosen, so a background task still running for this
        // holder's previous media sees a mismatch in onEnd and leaves the image alone.
        holder.boundCoverPath = null;
        // The last position, and any past it, shows only the add button; all earlier positions
        // show the media data.
        if (position >= scenes.size() - 1) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            ((ViewDeleteClickListener) holder.deleteView.getTag()).setPosition(position);
            holder.numberText.setText(Integer.toString(position + 1));

            final MediaObject media = getMediaAt(position);
            if (media != null) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                // The media duration is in seconds; s2ms turns it into milliseconds before it is
                // formatted as text.
                String time = DateTimeUtils.formatDuration(MiscUtils.s2ms(media.getDuration()));
                holder.durationText.setText(time);
                holder.typeImage.setVisibility(View.VISIBLE);
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeImage.setImageResource(R.drawable.vepub_edit_item_video);
                } else {
                    // Non-video media use the text icon only when the tag is a VideoOb with
                    // isExtPic equal to 1; a missing or different tag falls back to the image
                    // icon.
                    Object tag = media.getTag();
                    VideoOb ob = tag instanceof VideoOb ? (VideoOb) tag : null;
                    if (ob != null) {
                        if (ob.isExtPic == 1) {
                            holder.typeImage.setImageResource(R.drawable.vepub_edit_item_text);
                        } else {
                            holder.typeImage.setImageResource(R.drawable.vepub_edit_item_image);
                        }
                    } else {
                        holder.typeImage.setImageResource(R.drawable.vepub_edit_item_image);
                    }
                }
                // The cache name hashes the media's hashCode together with its angle and clip
                // rectangle, so a rotated or re-cropped clip gets a new cover file, while
                // unchanged settings reuse the cached one.
                final String coverName = "temp_cover_" + MD5.getMD5(media.hashCode() + "_"
                        + media.getAngle() + "_" + media.getClipRectF()) + ".jpg";
                File coverFile = new File(new File(PathUtils.getTempPath()), coverName);
                final String coverPath = coverFile.getAbsolutePath();
                holder.boundCoverPath = coverPath;
                // A cached file is loaded at once; otherwise a snapshot task is queued and the
                // image is set only after it ends.
                if (!FileUtils.isExist(coverPath)) {
                    coverExecutor.execute(
                            new ThreadPoolUtils.ThreadPoolRunnable() {

                                @Override
                                public void onBackground() {
                                    VirtualVideo virtualVideo = new VirtualVideo();
                                    Scene scene = VirtualVideo.createScene();
                                    scene.addMedia(media);
                                    virtualVideo.addScene(scene);
                                    // Width is fixed at 200 and height follows the media's aspect
                                    // ratio. Example: 1920x1080 gives 200 / 1.777… = 112.5, which
                                    // the int cast truncates to 112.
                                    int w = 200, h = (int) (w
                                            / ((media.getWidth() + 0f) / media.getHeight()));
                                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                    boolean result = virtualVideo.getSnapshot(
                                            holder.coverImage.getContext(), 0.2f,
                                            bitmap);
                                    // The JPEG is written only when the snapshot succeeded; the
                                    // bitmap is recycled in both cases.
                                    if (result) {
                                        BitmapUtils.saveBitmap(bitmap, coverPath, false);
                                    }
                                    bitmap.recycle();
                                }

                                @Override
                                public void onEnd() {
                                    // A holder rebound to another media since this task started
                                    // is left alone.
                                    if (!coverPath.equals(holder.boundCoverPath)) {
                                        return;
                                    }
                                    // No file was written, so the cover falls back to the media's
                                    // own path.
                                    if (!FileUtils.isExist(coverPath)) {
                                        setCoverImage(SortMediaAdapter.this, holder.coverImage, media.getMediaPath());
                                    } else {
                                        setCoverImage(SortMediaAdapter.this, holder.coverImage, coverPath);
                                    }
                                }
                            });
                } else {
                    loadCover(holder.coverImage, coverPath);
                }

            }
        }
        // New long-click listeners are set on every bind so they capture the current position.
        // Returning false leaves the long press unconsumed so the drag helper can still act on it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressPosition = position;
                return false;
            }
        });
        holder.addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressPosition = position;
                return false;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for later
        // holders.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.vepub_item_sort_media, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The delete and add click listeners are created once per holder and kept in the view tags
        // so that onBindViewHolder can update their positions.
        ViewDeleteClickListener deleteClickListener = new ViewDeleteClickListener();
        viewHolder.deleteView.setOnClickListener(deleteClickListener);
        viewHolder.deleteView.setTag(deleteClickListener);
        ViewClickListener clickListener = new ViewClickListener();
        viewHolder.addButton.setOnClickListener(clickListener);
        viewHolder.addButton.setTag(clickListener);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View bottomLayout;
        public ImageView typeImage, coverImage, addButton;
        public PreviewFrameLayout previewFrame;
        public View deleteView;
        public TextView durationText, numberText;
        public FrameLayout dragLayout;
        public RelativeLayout dataLayout;
        public String boundCoverPath;

        public ViewHolder(View itemView) {
            super(itemView);
            this.bottomLayout = itemView.findViewById(R.id.buttomLayout);
            this.typeImage = itemView.findViewById(R.id.ivItemType);
            this.previewFrame = itemView.findViewById(R.id.previewFrame);
            this.deleteView = itemView.findViewById(R.id.part_delete);
            this.durationText = itemView.findViewById(R.id.item_duration);
            this.numberText = itemView.findViewById(R.id.tv_media_num);
            this.coverImage = itemView.findViewById(R.id.cover);
            this.dragLayout = itemView.findViewById(R.id.fl_drag);
            this.dataLayout = itemView.findViewById(R.id.rl_data);
            this.addButton = itemView.findViewById(R.id.btn_add);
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
                itemClickListener.onItemClick(position);
            }
        }
    }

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

    @Override
    public void onDragStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a real drag sets dragging, so onItemCleared refreshes and calls onMove after drags
        // but not after swipes. The drag overlay and vibration apply to any non-null holder.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
        }
        if (viewHolder != null) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.dragLayout.setVisibility(View.VISIBLE);
            Utils.vibrate(viewHolder.itemView.getContext());

        }
        if (itemClickListener != null) {
            itemClickListener.onDragStart();
        }
    }

    @Override
    public boolean onItemSwiped(int position) {
        if (itemClickListener != null) {
            itemClickListener.onDelete(position);
        }
        return true;
    }

    @Override
    public boolean canLongPressDrag() {
        // Refuses a drag when the last long press was on the add slot. With the initial -1,
        // dragging is refused only when scenes is empty, since size - 1 is then also -1.
        return longPressPosition != (scenes.size() - 1);
    }

    @Override
    public boolean canSwipe() {
        // Swiping is allowed only while draggable is true, and draggable is false until a caller
        // sets it.
        return draggable;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move into or out of the add slot is refused. Otherwise neighbours are swapped one step
        // at a time; moving 1 to 4 swaps (1,2), (2,3), (3,4), so items 2 to 4 shift up by one.
        if (fromPosition == scenes.size() - 1 || toPosition == scenes.size() - 1) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(scenes, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(scenes, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {
        if (dragging) {
            // A full refresh after the drop rebinds the numbers and the listener positions, which
            // notifyItemMoved alone leaves stale.
            notifyDataSetChanged();
            dragging = false;
            if (itemClickListener != null) {
                itemClickListener.onMove();
            }
        }
        if (viewHolder != null) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.dragLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    /**
     * Returns the first media of the scene, or null when the position is out of range or the scene
     * is null.
     */
    private MediaObject getMediaAt(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            Scene scene = (Scene) scenes.get(position);
            if (scene != null) {
                return (MediaObject) scene.getAllMedia().get(0);
            }
        }
        return null;
    }

    private void loadCover(ImageView imageView, String path) {
        GlideUtils.loadImageWithStyle(glideManager, imageView, path, true, 150, 150, 2, R.drawable.vepub_ve_default);
    }

    private static void setCoverImage(SortMediaAdapter adapter, ImageView imageView,
                                      String path) {
        adapter.loadCover(imageView, path);
    }

    /**
     * Copies the given scenes into the adapter's own list; a null or empty argument leaves it
     * empty. The caller must include the add-slot element at the end.
     */
    public void setScenes(List scenes) {
        this.scenes.clear();
        if (scenes != null && scenes.size() > 0) {
            this.scenes.addAll(scenes);
        }
        notifyDataSetChanged();
    }

    public List getScenes() {
        return scenes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * draggable only gates swiping; dragging is true from the start of a drag until onItemCleared.
     */
    public boolean draggable = false;
    public boolean dragging = false;

    /**
     * ThreadPoolExecutor.purge removes cancelled Future tasks from the queue; the executor is
     * static, so this affects every instance.
     */
    public void purgeExecutor() {
        coverExecutor.purge();
    }

    public void removeItem(int position) {
        // Ignores out-of-range positions and the last position, so the add slot is never removed
        // here.
        if (position >= 0 && position < scenes.size() - 1) {
            scenes.remove(position);
            notifyDataSetChanged();
        }
    }

    private static int setLongPressPosition(SortMediaAdapter adapter, int position) {
        return adapter.longPressPosition = position;
    }

    private static OnItemClickListener getItemClickListener(SortMediaAdapter adapter) {
        return adapter.itemClickListener;
    }
}
