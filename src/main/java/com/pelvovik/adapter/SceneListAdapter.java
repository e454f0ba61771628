/*
 * Backs a reorderable list of video-editing scenes. Each row shows the scene's first media item as
 * a cover, with its 1-based number, duration and media-type icon, plus the title of the transition
 * to the next scene. The adapter owns the scenes list, and setData, replaceScene, delete taps,
 * swipes and drags each change it and then send a notify call. Deletions and drags that set
 * pendingRefresh also hand the list to onDataChanged. A drag arrives through the
 * RecyclerMoveListener methods in order: onItemSelected, any number of onItemMove swaps, then
 * onItemClear, which runs the deferred full refresh.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.RecyclerMoveListener;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("NotifyDataSetChanged")
public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder> implements RecyclerMoveListener {

    public final RequestManager requestManager;
    /**
     * Raw list whose elements are cast to Scene when read; a scene's index here is its displayed
     * number minus one.
     */
    public ArrayList scenes = new ArrayList<>();
    /**
     * -1 means no row is selected, so every bound row hides its drag layout.
     */
    public int selectedPosition = -1;
    public OnItemClickListener listener;
    /**
     * Minimum scene count kept by removeScene: a deletion only happens while more than this many
     * scenes remain, and 0 or less lifts the limit.
     */
    public int limit = 2;
    /**
     * Set by onItemSelected and cleared by onItemClear, which then rebinds every row and reports
     * the new order once per gesture.
     */
    public boolean pendingRefresh = false;

    public SceneListAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * A negative index or null scene is ignored; an index at or past the end makes set throw,
     * which is caught and printed before notifyDataSetChanged runs, so nothing changes.
     */
    public void replaceScene(int index, Scene scene) {
        if (index < 0 || scene == null) {
            return;
        }
        try {
            scenes.set(index, scene);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedPosition(int index) {
        if (index == selectedPosition) {
            return;
        }
        selectedPosition = index;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scene_checked, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen; null or empty input leaves the adapter empty but still refreshes.
     */
    public void setData(List data) {
        scenes.clear();
        if (null != data && data.size() > 0) {
            scenes.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    public Scene getScene(int position) {
        return position >= 0 && position <= getItemCount() - 1 ? (Scene) scenes.get(position) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // These listeners capture the position of this bind, so they act on that index until the
        // row is bound again.
        holder.coverImage.setOnClickListener(v -> {
            if (null != listener) {
                listener.onItemClick(holder.coverImage, position, getScene(position));
            }
        });
        // Only the first media object of the scene drives the duration, type icon and cover.
        Scene scene = getScene(position);
        List mediaObjects = scene.getAllMedia();
        MediaObject mediaObject = (MediaObject) mediaObjects.get(0);
        holder.deleteView.setOnClickListener((v) -> removeScene(position));
        // The displayed number is 1-based: position 0 shows "1".
        holder.numberText.setText(String.format(Locale.CHINA, "%d", position + 1));
        if (position == selectedPosition) {
            holder.dragLayout.setVisibility(View.VISIBLE);
        } else {
            holder.dragLayout.setVisibility(View.GONE);
        }

        holder.durationText.setText(DateTimeUtils.formatDuration(Utils.floatToMillis(mediaObject.getDuration()), true));
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            holder.typeIcon.setImageResource(R.drawable.edit_item_video);

        } else {
            // Non-video media are labelled as text only when the tag is a VideoOb with isExtPic
            // equal to 1; any other tag, or none, gets the image icon.
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                if (((VideoOb) tag).isExtPic == 1) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                }
            } else {
                holder.typeIcon.setImageResource(R.drawable.edit_item_image);
            }
        }
        //防止使用默认图片的时候背景干扰
        holder.coverImage.setBackground(null);
        loadCover(holder.coverImage, mediaObject.getMediaPath());
        // The transition label belongs between a row and the next one, so the last row hides it;
        // with 3 scenes, positions 0 and 1 show it and 2 does not.
        if (position >= scenes.size() - 1) {
            holder.transitionText.setVisibility(View.GONE);
        } else {
            holder.transitionText.setVisibility(View.VISIBLE);
        }
        // A scene without a transition clears the text so a recycled view does not keep an earlier
        // scene's title.
        Transition transition = getScene(position).getTransition();
        if (transition == null) {
            holder.transitionText.setText(null);
        } else {
            holder.transitionText.setText(transition.getTitle());
        }
        holder.transitionText.setOnClickListener(v -> onTransitionClick(position));
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int position) {
        // Only a call with position 2 marks the adapter for a full refresh at gesture end; the
        // held row shows its drag layout either way.
        if (position == 2) {
            pendingRefresh = true;
        }
        if (null != viewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.dragLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemSwiped(int position) {
        // Goes through removeScene, so a swipe that would go below limit leaves the list as it is;
        // true is returned in both cases.
        removeScene(position);
        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the backing list and sends only a move notification, so the
        // moved rows keep their bound numbers and click positions until a full rebind such as the
        // one in onItemClear.
        Collections.swap(scenes, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        // The full rebind and onDataChanged happen only when pendingRefresh was set during this
        // gesture.
        if (pendingRefresh) {
            notifyDataSetChanged();
            pendingRefresh = false;
            if (listener != null) {
                listener.onDataChanged(scenes);
            }
        }
        if (null != viewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.dragLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's child views once at creation so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout typeLayout;
        public ImageView typeIcon;
        public View deleteView;
        public TextView durationText;
        public TextView numberText;
        public ImageView coverImage;
        public FrameLayout dragLayout;
        public ExtTextView transitionText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            typeLayout = itemView.findViewById(R.id.rl_type);
            typeIcon = itemView.findViewById(R.id.ivItemType);
            deleteView = itemView.findViewById(R.id.part_delete);
            durationText = itemView.findViewById(R.id.item_duration);
            numberText = itemView.findViewById(R.id.tv_media_num);
            coverImage = itemView.findViewById(R.id.cover);
            dragLayout = itemView.findViewById(R.id.fl_drag);
            transitionText = itemView.findViewById(R.id.tvTransition);
        }
    }

    private void loadCover(ImageView view, String path) {
        // Requests a 150 by 150 image, passing ve_default as the default drawable.
        GlideUtils.loadImageFull(requestManager, view, path, true, 150, 150, 2, R.drawable.ve_default);
    }


    /**
     * With limit 2, a list of 3 scenes drops to 2, while a list of 2 stays unchanged with no
     * refresh or callback. A failed remove is printed, yet the refresh and onDataChanged still
     * run.
     */
    private void removeScene(int position) {
        if (limit <= 0 || scenes.size() > limit) {
            try {
                scenes.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onDataChanged(scenes);
            }
        }
    }

    /**
     * scene is null when position is out of range, and the listener is still called with it.
     */
    public final void onTransitionClick(int position) {
        Scene scene = getScene(position);
        if (listener != null) {
            listener.onTransitionRequested(position, scene);
        }
    }

    /**
     * Host callbacks for a cover tap, a change to the list or its order (passing the adapter's own
     * list), and a tap on the transition label after a scene.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Scene scene);

        void onDataChanged(ArrayList data);

        void onTransitionRequested(int position, Scene scene);
    }

}
