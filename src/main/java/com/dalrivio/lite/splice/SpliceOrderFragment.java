/*
 * Lets the user reorder the items of a splice layout and choose how they are previewed. The host
 * activity, reached through ISpliceHandler, owns the item list, playback and looping. The fragment
 * reads that list to fill a frame view with each item's bitmap and a horizontal, numbered list of
 * covers. Long-pressing a cover starts a drag, and each move reorders the handler's list in place;
 * when the drag ends, every row is rebound and looping is re-synced to the playing state. Radio
 * buttons and a play toggle switch between the still frame view and the reorderable list, turning
 * looping off or on as they do.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.lite.utils.ISpliceHandler;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.MultipleBitmapFrameView;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 拼图排序界面. */
public class SpliceOrderFragment extends BaseFragment {
    /**
     * Set from the host activity in onAttach, so that activity must implement ISpliceHandler or
     * the cast throws ClassCastException; every callback below reads items and playback state
     * through it.
     */
    public ISpliceHandler spliceHandler;
    public TextView playToggleText;
    public RadioButton orderRadio1;
    public RadioButton orderRadio2;
    public RecyclerView orderRecyclerView;
    public OrderAdapter orderAdapter;
    /**
     * Starts true and is replaced by the "modebyorder" argument when arguments exist; the play
     * toggle flips it, and the posted icon update reads it to pick the stop or open icon.
     */
    public boolean playAtSameTime = true;
    public MultipleBitmapFrameView bitmapFrameView;
    /**
     * Drives drag-reordering of the cover list; it is attached to orderRecyclerView at the end of
     * onViewCreated.
     */
    public ItemTouchHelper dragTouchHelper =
            new ItemTouchHelper(
                    new ItemTouchHelper.Callback() {

                        @Override
                        public boolean onMove(
                                RecyclerView recyclerView,
                                final RecyclerView.ViewHolder viewHolder,
                                final RecyclerView.ViewHolder target) {
                            final int fromPos = viewHolder.getAdapterPosition();

                            final int toPos = target.getAdapterPosition();
                            List<SpliceGridMediaInfo> list = spliceHandler.getSpliceItems();
                            // Moves the dragged item by a chain of adjacent swaps so the items in
                            // between shift by one, e.g. dragging from 0 to 2 on [A,B,C] swaps 0
                            // and 1, then 1 and 2, giving [B,C,A]; dragging back from 2 to 0 swaps
                            // 2 and 1, then 1 and 0.
                            if (fromPos < toPos) {
                                for (int i = fromPos; i < toPos; i++) {
                                    Collections.swap(list, i, i + 1);
                                }
                            } else {
                                for (int i = fromPos; i > toPos; i--) {
                                    Collections.swap(list, i, i - 1);
                                }
                            }

                            ((OrderAdapter)orderAdapter).notifyItemMoved(fromPos, toPos);

                            // Returning true reports the holder as moved to the target position,
                            // so the helper continues the drag from there.
                            return true;
                        }
                        // Swipe flags are 0 in getMovementFlags, so no swipe is ever reported
                        // here.
                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        }

                        @Override
                        public boolean isLongPressDragEnabled() {
                            // The helper's own long-press drag is off; drags start only from the
                            // cover's long-click listener set in onBindViewHolder, which calls
                            // startDrag.
                            return false;
                        }

                        @Override
                        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                            super.onSelectedChanged(viewHolder, actionState);
                            // Runs both when a drag starts and when it ends (the state returns to
                            // idle with a null holder), so the handler refreshes at each change.
                            spliceHandler.refresh();
                        }

                        @Override
                        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                            super.clearView(recyclerView, viewHolder);
                            // Once the dragged item settles, its background is reset to color 0,
                            // which is fully transparent.
                            viewHolder.itemView.setBackgroundColor(0);
                            // Rebinding every row renews each number label, which is position plus
                            // one; notifyItemMoved alone leaves the old labels on moved rows.
                            orderAdapter.notifyDataSetChanged();
                            // Looping is re-synced to whether playback is currently running.
                            spliceHandler.setLooping(spliceHandler.isPlaying());
                        }

                        @Override
                        public int getMovementFlags(RecyclerView recyclerView,
                                                    RecyclerView.ViewHolder viewHolder) {
                            // Both branches allow all four drag directions and no swipe; the list
                            // here uses a horizontal LinearLayoutManager, so the else branch is
                            // the one taken.
                            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                                return makeMovementFlags( ItemTouchHelper.LEFT
                                        | ItemTouchHelper.UP
                                        | ItemTouchHelper.RIGHT
                                        |ItemTouchHelper.DOWN, 0);
                            } else {
                                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT| ItemTouchHelper.RIGHT, 0);
                            }
                        }
                    });

    /**
     * Stores the mode flag in the arguments Bundle, which onAttach copies into playAtSameTime;
     * arguments are kept when the system recreates the fragment.
     */
    public static SpliceOrderFragment newInstance(boolean modebyorder) {

        Bundle args = new Bundle();
        SpliceOrderFragment fragment = new SpliceOrderFragment();
        args.putBoolean("modebyorder", modebyorder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        spliceHandler = (ISpliceHandler)getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            playAtSameTime = bundle.getBoolean("modebyorder");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_order_layout, container, false);
        orderRecyclerView = (RecyclerView) getChildView(R.id.recyclerView);
        bitmapFrameView = (MultipleBitmapFrameView) getChildView(R.id.mMultipleBmpFrameView);
        //初始化列表
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        orderRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Bitmaps are gathered in list order, so the frame view shows the order at view creation;
        // this fragment does not pass it a new list after drags.
        ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
        List<SpliceGridMediaInfo> list = spliceHandler.getSpliceItems();
        for (int i = 0, size = list.size(); i < size; i++) {
            SpliceGridMediaInfo gridMediaInfo = list.get(i);
            frameBitmaps.add(gridMediaInfo.getBitmap());
        }
        bitmapFrameView.setList(frameBitmaps);
        // -1 means no row starts selected, since positions start at 0; Glide.with(this) ties cover
        // loading to this fragment's lifecycle.
        orderAdapter = new OrderAdapter(list, -1, dragTouchHelper, Glide.with(this));
        orderRecyclerView.setAdapter(orderAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmapFrameView != null) {
            // Frees the frame view's resources when the view is destroyed; the null check covers a
            // view that was never created.
            bitmapFrameView.release();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderRadio1 = (RadioButton) getChildView(R.id.rbSpliceOrder1);
        playToggleText = (TextView) getChildView(R.id.tvSpliceOrder1);
        orderRadio2 = (RadioButton) getChildView(R.id.rbSpliceOrder2);

        // 没有视频时隐藏第二种预览模式
        int size = spliceHandler.getSpliceItems().size();
        // Set when any item has a non-null media object of video type; items without a media
        // object are skipped, and the loop stops at the first match.
        boolean hasGif = false;
        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo gridMediaInfo = spliceHandler.getSpliceItems().get(i);
            MediaObject mediaObject = gridMediaInfo.getMediaObject();
            if (mediaObject != null)
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    hasGif = true;
                    break;
                }
        }

        // With no video item, the second preview option is hidden and only the frame view can be
        // chosen.
        if (!hasGif) {
            getChildView(R.id.rbSpliceOrder2).setVisibility(View.GONE);
        }

        RadioGroup radioGroup = (RadioGroup) getChildView(R.id.rgSpliceOrder);
        // The starting mode follows playback: if playing, the second option is checked and the
        // reorderable list is shown; otherwise, the first option is checked and the frame view is
        // shown.
        if (spliceHandler.isPlaying()){
            radioGroup.check(R.id.rbSpliceOrder2);
            showOrderView();
        }else {
            radioGroup.check(R.id.rbSpliceOrder1);
            showFrameView();
        }

        orderRadio1.setOnClickListener(new View.OnClickListener() { //预览模式切换
            @Override
            public void onClick(View v) {
                // Choosing the first option stops looping before showing the still frame view.
                spliceHandler.setLooping(false);
                showFrameView();
            }
        });
        playToggleText.setOnClickListener(new View.OnClickListener() { //按钮图标切换
            @Override
            public void onClick(View v) {
                // When on, it turns looping off, shows the open icon and the frame view; when off,
                // it turns looping on, shows the stop icon and the list. setBounds is required
                // because setCompoundDrawables draws with the bounds it is given.
                if (playAtSameTime) {
                    playAtSameTime = false;
                    spliceHandler.setLooping(false);

                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_open, null);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    playToggleText.setCompoundDrawables(null, drawable, null, null);
                    showFrameView();

                } else {
                    playAtSameTime = true;
                    spliceHandler.setLooping(true);

                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_stop, null);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    playToggleText.setCompoundDrawables(null, drawable, null, null);
                    showOrderView();
                }
            }
        });
        orderRadio2.setOnClickListener(new View.OnClickListener() { //预览模式切换
            @Override
            public void onClick(View v) {
                // Choosing the second option starts looping and shows the reorderable list.
                spliceHandler.setLooping(true);
                showOrderView();
            }
        });

        dragTouchHelper.attachToRecyclerView(orderRecyclerView);
        // Posted to the view's queue so it runs after onViewCreated returns, setting the icon that
        // matches the value playAtSameTime holds at that moment.
        playToggleText.post(() -> {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), playAtSameTime ? R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_stop : R.drawable.veliteuisdk_btn_splice_play_at_the_same_time_open, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            playToggleText.setCompoundDrawables(null, drawable, null, null);
        });

    }

    /**
     * The list and frame view are shown one at a time; each method hides the other view.
     */
    public final void showOrderView() {
        getChildView(R.id.recyclerView).setVisibility(View.VISIBLE);
        bitmapFrameView.setVisibility(View.GONE);
    }

    public final void showFrameView() {
        bitmapFrameView.setVisibility(View.VISIBLE);
        getChildView(R.id.recyclerView).setVisibility(View.GONE);
    }

    public class OrderAdapter extends BaseRVAdapter<OrderAdapter.ViewHolder> {
        /**
         * Holds the list it was given rather than a copy, so in-place reordering of that same list
         * shows up on the next bind.
         */
        public List<SpliceGridMediaInfo> items;

        public ItemTouchHelper dragHelper = null;
        public final RequestManager glideManager;

        public OrderAdapter(List<SpliceGridMediaInfo> mlist, int mSelectedPosition, ItemTouchHelper dragTouchHelper, RequestManager requestManager) {
            items = mlist;
            // A negative value means nothing is selected; ViewClickListener replaces it on the
            // first click.
            selectedPosition = mSelectedPosition;
            dragHelper = dragTouchHelper;
            glideManager = requestManager;
        }

        public LayoutInflater inflater;

        @NonNull
        @Override
        public OrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Created once from the first parent's context and reused for every later row.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }

            View view = inflater.inflate(R.layout.veliteuisdk_item_media_checked_layout, parent, false);
            // One listener per item view, kept in its tag so onBindViewHolder can give it the new
            // position whenever the view is recycled for another row.
            ViewClickListener listener = new ViewClickListener();
            view.setOnClickListener(listener);
            view.setTag(listener);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderAdapter.ViewHolder holder, int position) {
            ViewClickListener mListener = (ViewClickListener) holder.itemView.getTag();
            mListener.setPosition(position);
            SpliceGridMediaInfo item = getMediaInfo(position);
            GlideUtils.loadImage(glideManager,
                    holder.coverImage, item.getCover());


            // Each bind sets a new long-click listener, replacing the old one, which hands this
            // holder to the touch helper to start a drag.
            holder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dragHelper.startDrag(holder);
                    return true;
                }
            });

            // Labels are 1-based, so the row at position 0 shows "1".
            holder.numberText.setText(Integer.toString(position + 1));
        }


        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so there is a single view type.
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final SpliceGridMediaInfo getMediaInfo(int index) {
            return items.get(index);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView numberText;
            public ShapeableImageView coverImage;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.tv_media_num);
                coverImage = itemView.findViewById(R.id.cover);
            }
        }


        public class ViewClickListener extends BaseRVAdapter<OrderAdapter.ViewHolder>.BaseItemClickListener {

            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected does nothing; otherwise the selection
                // moves, all rows rebind, and the item listener, if set, receives the position and
                // its item.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (null != listener)
                        listener.onItemClick(position, getMediaInfo(position));
                }
            }
        }


    }
}
