/*
 * Base screen for placing media clips ("collages") over a video: it builds a timeline strip inside
 * a horizontal scroll view, a horizontal list of the collages under the playhead, a gallery panel
 * for picking new media, and a draggable view on the preview that moves, scales, rotates and flips
 * the selected clip. Player position callbacks, timeline scrolling and thumb dragging all lead
 * into seekPreview, seekTimelineTo and refreshCollageAt, which pick the collage under the playhead
 * and update the selection, the menu and the drag view. Edits are written into the clip's
 * MediaObject, then stored through CollageManager and the EditUndoHandler cache, and the editor is
 * refreshed. Subclasses supply selection, playback, gallery callbacks, deletion and exit
 * behaviour. The lifecycle sets things up in order: onAttach casts the host, onCreateView builds
 * the model and views, onViewCreated configures the timeline and binds listeners, and
 * onDestroyView removes those registrations.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.IPlayer;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TempVideoParams;
import com.dalrivio.publik.adapter.CollageAdapter;
import com.dalrivio.publik.fragment.helper.CollageMenuHandler;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.listener.VideoHandleListener;
import com.dalrivio.publik.listener.collage.BaseMenuListener;
import com.dalrivio.publik.listener.collage.ICollageMenuListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ImageItem;
import com.dalrivio.publik.mvp.model.CollageFragmentModel;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.IThumbLineListener;
import com.dalrivio.publik.ui.ScrollLayout;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.undo.handler.EditUndoHandler;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.utils.CollageManager;
import com.pelvovik.utils.DateTimeUtils;
import com.dalrivio.publik.utils.ScrollHandler;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.widgets.IViewTouchListener;
import com.pelvovik.listener.ScrollViewListener;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its UI and selection state in public fields, so subclasses and helpers can read and change
 * them directly; most methods expect onCreateView to have run first.
 */
public abstract class CollageBaseFragment extends RBaseFragment {
    /**
     * Set in onAttach by casting the host context, so the host must implement IVideoEditorHandler;
     * every player and editor call in this class goes through it.
     */
    public IVideoEditorHandler editorHandler;

    /**
     * Built in onCreateView over the model's list; it also owns the empty view (titleText) and
     * reports how many collages overlap a position.
     */
    public CollageAdapter adapter;
    public CollageMenuHandler menuHandler;
    public GalleryFragment galleryFragment;
    public ICollageMenuListener menuListener;
    public TextView titleText; //底部标题
    public ScrollLayout scrollLayout;
    public DragMediaView dragMediaView;
    //结合界面和数据的CollageInfo对象
    public CollageInfo currentInfo;
    /**
     * Set when a list item is clicked, and cleared by resetSelection and when the add button
     * starts a new collage.
     */
    public CollageInfo selectedInfo = null;
    //底部选择 0:视频 1:照片
    public int mediaType = 0;
    //当前添加的矢量图对象
    public MediaObject mediaObject;
    /**
     * Recomputed only by refreshTimeline while previewing; true when the position lies strictly
     * inside at least one collage's start and end.
     */
    public boolean outOfRange = false;
    public FrameLayout previewLayout;
    public CollageFragment.CallBack callBack;
    public TextView addedText;
    public RadioGroup formatGroup;
    public ViewGroup addLayout;
    public ViewGroup editPanel;
    public RadioButton videoRadio;
    public RadioButton photoRadio;
    public CollageFragmentModel model;
    public View tmpBarView;
    public View mediaTypeLayout;
    public ScrollHandler scrollHandler;
    public DragBorderLineView dragBorderLine;
    /**
     * Holds the drag view's rotation with its sign flipped, the value that is written into the
     * media object.
     */
    public int showAngle;

    /**
     * 中间vector位置信息
     */
    public RectF srcRectF;
    public TextView progressText;
    public RecyclerView recyclerView;
    public LinearLayout timeLayout;
    /**
     * Any true value makes refreshCollageAt do nothing, which freezes the current selection.
     */
    public boolean locked = false;
    public View recycleParent;
    /**
     * Set when the add button starts a new collage; while true, refreshCollageAt skips
     * reselection, so the blank add state is not replaced by a collage under the playhead.
     */
    public boolean addingNew = false;
    public boolean adding = false;
    /**
     * Blocks refreshCollageAt while true and is cleared at every scroll end.
     */
    public boolean scrolling = false;
    /**
     * Filled in onCreateView with copies of every collage in the model, taken before any editing
     * on this screen.
     */
    public List originalCollages = new ArrayList<>();

    /**
     * Called with the clicked item's id when a row of the collage list is tapped.
     */
    public abstract void onCollageSelected(int collageId);

    /**
     * IPlayer事件
     */
    public IVideoEditorHandler.EditorPreviewPositionListener positionListener = new IVideoEditorHandler.EditorPreviewPositionListener() {
        @Override
        public void onEditorGetPosition(int i, int seekComplete) {
            seekPreview(i);
            if (!previewing && currentInfo != null && collagePlaying &&
                    editorHandler.isPlaying()) {
                updateEmptyState();
                startCollagePlayback(true, editorHandler.getCurrentPosition());
                playerStateButton.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        }

        @Override
        public void onEditorPreviewComplete() {
            if (subtitleMode) {
                collagePlaying = true;
                startCollagePlayback(true, duration);
            }
            resetPlayback();
        }

        @Override
        public void onEditorPrepared() {
            duration = editorHandler.getDuration();
            if (!loaded) {
                loaded = true;
                return;
            }
            if (currentInfo != null)
                seekPreview(currentInfo.getSubInfo().getTimelinefrom());
            else
                seekPreview(defaultPosition);
        }
    };

    /**
     * Moves both the scroll position and the timeline UI to zero and shows the play icon; the
     * player is not seeked here.
     */
    private void resetPlayback() {
        scrollTimelineTo(0);
        seekTimelineTo(0);
        playerStateButton.setImageResource(R.drawable.vepub_edit_music_play);
    }

    //选中的CollageInfo的ID
    public int selectedId = -1;

    /**
     * Opens the media picker in place of the add panel, but only when the playhead is at a
     * position that checkAddAllowed accepts; a rejected position shows a toast and changes
     * nothing.
     */
    private void showGalleryPanel() {
        int currentPosition = editorHandler.getCurrentPosition();
        if (!checkAddAllowed(currentPosition, true)) {
            return;
        }

        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(false);
        addLayout.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);

        // The radio listeners are set again each time the panel opens; they only change mediaType
        // and switch the gallery's tab when the gallery exists.
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaType = 0;
                if (galleryFragment != null) {
                    galleryFragment.showVideo();
                }
            }
        });
        photoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaType = 1;
                if (galleryFragment != null) {
                    galleryFragment.showPhoto();
                }
            }
        });
        // The gallery fragment is created once and reused until onDestroy or onDestroyView drops
        // it.
        if (galleryFragment == null)
            galleryFragment = GalleryFragment.newInstance();

        // The radio group and the gallery's starting tab both come from mediaType, so the picker
        // reopens on the type chosen last time.
        formatGroup.check(mediaType == 0 ? R.id.rbVideo : R.id.rbPhoto);
        galleryFragment.setStartOnVideo(mediaType == 0);
        //选择界面状态改变的监听
        galleryFragment.setSizeListener(new GalleryFragment.IGallerySizeListener() {
            @Override
            public void onSizeChanged() {
                // Each size change from the gallery toggles whether the scroll layout fills its
                // parent.
                scrollLayout.setEnableFullParent(!scrollLayout.isFullParent());
            }
        });
        //选择属性的监听
        galleryFragment.setCallBack(new GalleryFragment.IGalleryCallBack() {
            @Override
            public void onMediaTypeChanged(boolean b) {
                //true 视频 false 照片
                mediaType = !b ? 1 : 0;
                formatGroup.check(mediaType == 0 ? R.id.rbVideo : R.id.rbPhoto);
            }

            @Override
            public void onVideoSelected(ImageItem item) {
                //视频
                getVideoCallBack().onItemSelected(item);
            }

            @Override
            public void onPhotoSelected(ImageItem item) {
                //照片
                getPhotoCallBack().onItemSelected(item);
            }
        });
        // 8 is the value of View.GONE, so the undo controls are hidden while the gallery is open.
        if (undoListener != null)
            undoListener.onVisibilityChange(8);
        replaceChildFragment(R.id.fragmentParent, galleryFragment);
        recycleParent.setVisibility(View.GONE);
        mediaTypeLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        // The gallery is placed into fragmentParent, and the collage list and title are hidden so
        // the picker takes the bottom area.
        getChildView(R.id.tmpBar).setVisibility(View.VISIBLE);
    }

    public abstract GalleryFragment.ICallBack getVideoCallBack();

    public abstract GalleryFragment.ICallBack getPhotoCallBack();

    /**
     * Rejects positions too close to the head or tail. Example with head 2000, tail 3000 and
     * duration 60000: choose = 60000 - 10 - 3000 - 2000 = 54990, so 1000 fails the head check and
     * 55000 fails the tail check. With head and tail both 0 and duration 60000, choose is 59990
     * and the third limit is 59990 + 0 - 500 = 59490, so 59700 fails only the third check.
     */
    private boolean checkAddAllowed(int currentPosition, boolean addToast) {
        /*
         * 判断片头
         */
        currentPosition = Math.max(currentPosition, 0);
        int head = TempVideoParams.getInstance().getHeadDuration();
        if (currentPosition < head) {
            if (addToast) showToastRes(R.string.addecollage_video_head_failed);
            return false;
        }
        /*
         * 判断片尾
         */
        int end = TempVideoParams.getInstance().getTailDuration();
        // Integer maths throughout; choose / 20 is truncated before it is compared with 500.
        int choose = editorHandler.getDuration() - 10 - end - head;
        if (currentPosition > choose) {
            if (addToast) showToastRes(R.string.addcollage_video_end_failed);
            return false;
        }
        /*
         * 判断片头与片尾之间
         */
        if (currentPosition > choose + head - Math.min(choose / 20, 500)) {
            if (addToast) showToastRes(R.string.addcollage_video_between_failed);
            return false;
        }
        return true;
    }

    /**
     * The host activity must implement both IVideoEditorHandler and VideoHandleListener, or these
     * casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHandler = (IVideoEditorHandler) context;
        videoHandleListener = (VideoHandleListener) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        galleryFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scrollHandler.detach();
        editorHandler.unregisterPositionListener(positionListener);
        subtitleScrollView.removeScrollListener(scrollListener);
        timelineLines.setSubtitleThumbNailListener(null);
        galleryFragment = null;
        if (previewLayout != null)
            previewLayout.removeAllViewsInLayout();
        if (dragMediaView != null) {
            dragMediaView.recycle();
            dragMediaView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerStateButton != null) {
            playerStateButton.setImageResource(R.drawable.vepub_edit_music_play);
        }
    }

    /**
     * Maps a player position onto the timeline by scaling it by the thumb width per unit of
     * duration; it returns 0 before the timeline view is bound. Example: thumb width 6000 and
     * duration 3000 give a ratio of 2, so position 1500 maps to 3000 pixels.
     */
    public int timeToPixel(long us) {
        if (timelineLines == null) return 0;
        return (int) (us * (timelineLines.getThumbWidth() / duration));
    }

    /**
     * Must be called before onCreateView, where this height is divided by the parent's visible
     * height to get the scroll layout's default height.
     */
    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    /**
     * Resumes collage playback from the current position if it was playing; otherwise hands over
     * to the subclass's exitEditing.
     */
    public final void completeEditing() {
        if (collagePlaying) {
            updateEmptyState();
            startCollagePlayback(true, editorHandler.getCurrentPosition());
        } else {
            exitEditing();
        }
    }

    /**
     * Shows the edit menu for the new collage and puts the add button back to its add label and
     * visible state.
     */
    public void onCollageAdded(CollageInfo collageInfo) {
        updateMenu(true, collageInfo);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.add_collage);
        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);
    }

    public CollageInfo getCurrentInfo() {
        return currentInfo;
    }

    /**
     * Rebuilds the drag view for the current mediaObject, replacing any earlier one; mediaObject
     * must be set and the preview laid out. The media object's show rect holds fractions of the
     * preview size, so with a preview 800 wide, a left of 0.25 becomes 200 pixels.
     */
    public void showDragView(CollageInfo collageInfo) {
        if (dragMediaView != null) {
            previewLayout.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        int[] size = new int[2];
        size[0] = previewLayout.getWidth();
        size[1] = previewLayout.getHeight();
        RectF rectF = mediaObject.getShowRectF();
        Rect rect = new Rect();
        rect.left = (int) (rectF.left * size[0]);
        rect.top = (int) (rectF.top * size[1]);
        rect.right = (int) (rectF.right * size[0]);
        rect.bottom = (int) (rectF.bottom * size[1]);
        // The angle is negated here and negated again when read back in onRectChange, so the drag
        // view and the media object keep opposite signs.
        dragMediaView = new DragMediaView(previewLayout.getContext(),
                -mediaObject.getShowAngle(), size, rect, FlipType.FLIP_TYPE_NONE);
        dragMediaView.setShowControl(true);
        dragMediaView.setControl(true);
        dragMediaView.setDelListener(new DragMediaView.onDelListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDelete(DragMediaView view) {
                removeDragMedia(view);
            }

            @Override
            public void onCopy() {

            }
        });
        dragMediaView.setTouchListener(new DragMediaView.OnTouchListener() {
            // Snap tolerance of 10 dp around the preview's centre lines, used both to show the
            // guide lines and as the minimum move before another vibration.
            final int offset = CoreUtils.dpToPixel(10.0F);
            // Holds the time and centre of the last vibration, so the vibration fires at most once
            // per second and only after the centre has moved by more than the tolerance.
            long lastClickTime = 0;
            int lastX = 0;
            int lastY;

            @Override
            public void onRectChange() {
                if (dragMediaView != null) {
                    RectF rectF = dragMediaView.getSrcRectF();
                    if (dragBorderLine != null) {
                        int width = previewLayout.getWidth();
                        Point point = dragMediaView.getCenter();
                        // A centre near the vertical middle line shows the vertical guide; a
                        // centre near the horizontal middle line shows the horizontal guide.
                        boolean isHorizontal = Math.abs(point.x - width / 2) < offset;
                        dragBorderLine.showVerticalLine(isHorizontal);
                        int height = previewLayout.getHeight();
                        boolean isVertical = Math.abs(point.y - height / 2) < offset;
                        dragBorderLine.showHorizontalLine(isVertical);

                        if (isHorizontal || isVertical) {
                            if (System.currentTimeMillis() - lastClickTime > 1000) {
                                int offsetX = lastX - point.x;
                                int offsetY = lastY - point.y;
                                if (Math.abs(offsetX) > offset || Math.abs(offsetY) > offset) {
                                    lastClickTime = System.currentTimeMillis();
                                    lastX = point.x;
                                    lastY = point.y;
                                    Utils.vibrate(getActivity());
                                }
                            }
                        }
                    }
                    srcRectF = rectF;
                    showAngle = -dragMediaView.getRotateAngle();
                    mediaObject.setShowAngle(showAngle);
                    mediaObject.setShowRectF(srcRectF);
                    if (editorHandler.isPlaying()) {
                        pausePlayback();
                    }
                    mediaObject.refresh();
                    editorHandler.getEditor().refresh();
                }
            }

            @Override
            public void onTouchUp() {
                if (dragBorderLine != null) {
                    dragBorderLine.showVerticalLine(false);
                    dragBorderLine.showHorizontalLine(false);
                }
            }
        });
        previewLayout.addView(dragMediaView);
        // The view id is set to the SubInfo id, tying the drag view to its collage.
        dragMediaView.setId(collageInfo.getSubInfo().getId());
    }

    /**
     * Returns from the gallery to the add panel: the full-parent mode is turned off first, the
     * gallery child fragment is removed, and the list and title visibility is recomputed.
     */
    public void showAddPanel() {
        scrollLayout.setEnableFullParent(false);
        removeChildFragment(galleryFragment);
        updateEmptyState();
        mediaTypeLayout.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
    }

    public void removeDragView() {
        if (dragMediaView != null) {
            previewLayout.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
    }

    public abstract boolean removeDragMedia(DragMediaView cur);

    public ExtButton deleteButton;


    public View clipPartMenuLayout;
    public boolean collagePlaying = false;
    /**
     * Builds the model from the undo handler's collage list, inflates the layout, binds every view
     * field, and registers the position listener that onDestroyView removes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While isPending is false, the scroll listener reads the player's position; it switches
        // to the scroll view's progress after the first scroll end.
        isPending = false;
        model = new CollageFragmentModel(EditUndoHandler.getInstance(getContext()).getCollageInfos());
        rootView = inflater.inflate(R.layout.vepub_fragment_collage_layout, container, false);
        menuHandler = new CollageMenuHandler(getContext(), rootView);
        // Each menu action first goes through canHandleMenuAction, which can move the playhead
        // into the clip's range and tells the listener which clip is being acted on; without a
        // media object or listener, the action is dropped.
        menuHandler.setMenuListener(new BaseMenuListener() {
            @Override
            public void onMask() {
                if (canHandleMenuAction())
                    menuListener.onMask();
            }

            @Override
            public void onDelete() {
                if (canHandleMenuAction())
                    menuListener.onDelete();
            }

            @Override
            public void onCrop() {
                if (canHandleMenuAction())
                    menuListener.onCrop();
            }

            @Override
            public void onSplit() {
                if (canHandleMenuAction())
                    menuListener.onSplit();
            }

            @Override
            public void onEdit() {
                if (canHandleMenuAction())
                    menuListener.onEdit();
            }

            @Override
            public void onCopy() {
                if (canHandleMenuAction())
                    menuListener.onCopy();
            }

            @Override
            public void onVolume() {
                if (canHandleMenuAction())
                    menuListener.onVolume();
            }

            @Override
            public void onMix() {
                if (canHandleMenuAction())
                    menuListener.onMix();
            }

            @Override
            public void onReplace() {
                if (canHandleMenuAction())
                    menuListener.onReplace();
            }

            @Override
            public void onSpeed() {
                if (canHandleMenuAction())
                    menuListener.onSpeed();
            }

            @Override
            public void onMirror() {
                if (canHandleMenuAction())
                    menuListener.onMirror();
            }

            @Override
            public void onBeauty() {
                if (canHandleMenuAction())
                    menuListener.onBeauty();
            }

            @Override
            public void onOpacity() {
                if (canHandleMenuAction())
                    menuListener.onOpacity();
            }

            @Override
            public void onReverse() {
                if (canHandleMenuAction())
                    menuListener.onReverse();
            }

            @Override
            public void onFilter() {
                if (canHandleMenuAction())
                    menuListener.onFilter();
            }

            @Override
            public void onFlip() {
                if (canHandleMenuAction())
                    menuListener.onFlip();
            }

            @Override
            public void onRotate() {
                if (canHandleMenuAction())
                    menuListener.onRotate();
            }
        });
        clipPartMenuLayout = getChildView(R.id.clip_part_menu_layout);
        selectedId = -1;
        scrollLayout = (ScrollLayout) getChildView(R.id.collageScrollLayout);
        container.getGlobalVisibleRect(new Rect());
        Rect parentRect = new Rect();
        ((ViewGroup) container.getParent()).getGlobalVisibleRect(parentRect);
        // The default height is a fraction of the parent's visible height; with previewHeight 500
        // and a parent 1500 high, it is about 0.333. Adding 0.0f forces float division.
        scrollLayout.setDefaultHeight(previewHeight / (parentRect.height() + 0.0f));
        addedText = (TextView) getChildView(R.id.tvAdded);
        addedText.setVisibility(View.GONE);
        adding = false;
        addLayout = (ViewGroup) getChildView(R.id.add_layout);
        editPanel = (ViewGroup) getChildView(R.id.fragmentParents);
        editPanel.setVisibility(View.GONE);
        // Reset so the first onEditorPrepared after this view is created only marks the player as
        // loaded.
        loaded = false;
        wordHintView = getChildView(R.id.word_hint_view);
        progressText = (TextView) getChildView(R.id.tvAddProgress);
        timeLayout = (LinearLayout) getChildView(R.id.llTime);
        fastStartButton = (ImageView) getChildView(R.id.btn_fast_start);
        fastEndButton = (ImageView) getChildView(R.id.btn_fast_end);
        totalDurationText = (TextView) getChildView(R.id.tv_total_duration);
        playerStateButton = (ImageView) getChildView(R.id.ivPlayerState);
        subtitleScrollView = (TimelineHorizontalScrollView) getChildView(R.id.priview_subtitle_line);
        subtitleMediaLayout = (LinearLayout) getChildView(R.id.subtitleline_media);
        timelineLines = (ThumbNailLines) getChildView(R.id.subline_view);
        timelineLines.setEnableAnim(false);
        timelineLines.setEnableRepeat(true);
        timelineLines.setScrollView(subtitleScrollView);

        addButton = (Button) getChildView(R.id.btn_add_item);
        deleteButton = (ExtButton) getChildView(R.id.btn_del_item);
        titleText = (TextView) getChildView(R.id.tvTitle);
        editorHandler.registerPositionListener(positionListener);
        recyclerView = (RecyclerView) getChildView(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CollageAdapter(Glide.with(this), addedText, model.getList());
        adapter.setEmptyView(titleText);
        recyclerView.setAdapter(adapter);
        // List scrolling seeks the player and then the preview with drag set to true, so
        // refreshTimeline does not scroll the list again while the user is moving it.
        scrollHandler = new ScrollHandler(recyclerView, linearLayoutManager, adapter, i -> {
            IPlayer player = editorHandler;
            if (player != null)
                player.seekTo(i);

            seekPreview(i, true);
        });
        scrollHandler.attach();

        mediaTypeLayout = getChildView(R.id.mediaTypeLayout);
        recycleParent = getChildView(R.id.recycleParent);
        formatGroup = (RadioGroup) getChildView(R.id.rgFormat);
        videoRadio = (RadioButton) getChildView(R.id.rbVideo);
        photoRadio = (RadioButton) getChildView(R.id.rbPhoto);
        tmpBarView = getChildView(R.id.tmpBar);
        updateViewVisibility();
        // Cleared first so a recreated view does not add a second set of copies.
        originalCollages.clear();
        for (CollageInfo collageInfo : (List<CollageInfo>) model.getList()) {
            originalCollages.add(new CollageInfo(collageInfo));
        }
        totalDurationText.setText(DateTimeUtils.formatTime(editorHandler.getDuration(), true, true));
        // Jumps to position 50 rather than 0, after pausing playback if it is running.
        fastStartButton.setOnClickListener(v -> {
            if (editorHandler.isPlaying()) {
                editorHandler.pause();
            }
            scrollTimelineTo(timeToPixel(50L));
            seekTimelineTo(50);
        });
        // Scrolls to the pixel for the full duration but moves the timeline UI to 50 before the
        // end.
        fastEndButton.setOnClickListener(v -> {
            if (editorHandler.isPlaying()) {
                editorHandler.pause();
            }
            scrollTimelineTo(timeToPixel(duration));
            seekTimelineTo(duration - 50);
        });
        getChildView(R.id.btnCancel).setOnClickListener(v -> onCancelClick());
        getChildView(R.id.btnSure).setOnClickListener(v -> onSureClick());
        // Selects whichever collage lies under the playhead when the screen opens.
        refreshCollageAt(editorHandler.getCurrentPosition());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuHandler.initMenu();
        duration = editorHandler.getDuration();
        subtitleScrollView.setCanTouch(true);
        timelineLines.setCantouch(true);
        timelineLines.setMoveItem(true);
        timelineLines.setNeedOverall(true);
        timelineLines.setSceneList(videoHandleListener.getSceneList());
        if (showPlayState) {
            playerStateButton.setVisibility(View.VISIBLE);
            timelineLines.setPlayMode();
        }
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("");
        // Offsets the timeline by half the screen width so the playhead sits at the screen centre.
        initTimelineOffset();
        int currentPosition = editorHandler.getCurrentPosition();
        subtitleScrollView.setPreScrollX(timeToPixel(currentPosition));
        refreshTimeline(currentPosition, false);
        subtitleScrollView.post(() -> wordHintView.setVisibility(View.GONE));
        // Posted so the timeline items and list are rebuilt after the first layout pass.
        subtitleScrollView.post(resetRunnable);
        bindListeners();
    }

    /**
     * 检查当前媒体是否可被菜单操作，必要时把进度移到它的区间内
     */
    public final boolean canHandleMenuAction() {
        if (mediaObject != null) {
            previewing = true;
            if (dragMediaView != null && dragMediaView.getVisibility() == View.GONE) {
                int currentPosition = editorHandler.getCurrentPosition();
                if (currentPosition < Utils.s2ms(mediaObject.getTimelineFrom())
                        || currentPosition > Utils.s2ms(mediaObject.getTimelineTo())) {
                    int position = Utils.s2ms(mediaObject.getTimelineFrom()) + 10;
                    editorHandler.seekTo(position);
                    seekPreview(position, false);
                }
            }
            if (menuListener != null) {
                menuListener.onPrepare(mediaObject, currentInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Wires the add button, timeline thumbs, list clicks, play button, delete button and timeline
     * touch; it is called once from onViewCreated.
     */
    private void bindListeners() {
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label is the only state: the add and add-collage labels start a
                    // new collage, and the complete label finishes editing.
                    String text = addButton.getText().toString();
                    pausePlayback();
                    if (text.equals(getString(R.string.add_collage)) || text.equals(getString(R.string.add))) {
                        // Collage playback is started from 0, then the selection and drag view are
                        // cleared before the gallery opens.
                        startCollagePlayback(true, 0);
                        selectedInfo = null;
                        currentInfo = null;
                        mediaObject = null;
                        selectedId = -1;
                        removeDragView();
                        addingNew = true;
                        showGalleryPanel();
                    } else if (text.equals(getString(R.string.complete))) {
                        completeEditing();
                    }
                }
            });
        }
        // These fields keep state across the updateThumb calls of one drag; the trim flags are set
        // on the first update of a trim drag and cleared on touch up.
        timelineLines.setSubtitleThumbNailListener(new IThumbLineListener() {
            int collageId;
            int lastStartTime;
            int startTime, endTime;
            boolean seekOnly;
            boolean trimEndDragged = false;
            boolean trimStartDragged = false;
            float origTimelineFrom, origTimelineTo;
            float origTrimStart, origTrimEnd;

            @Override
            public void updateThumb(int collageId, int startTime, int endTime) {
                timeLayout.setVisibility(View.GONE);
                pausePlayback();
                int displayTime;
                lastStartTime = this.startTime;
                this.collageId = collageId;
                this.startTime = startTime;
                this.endTime = endTime;
                seekOnly = false;
                displayTime = subtitleScrollView.getProgress();

                int finalTime = displayTime;
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    SubInfo info = model.getInfoById(collageId).getSubInfo();
                    switch (timelineLines.getPressedThumb()) {
                        case 2: {
                            // On the first update of an end drag, the original range is saved, the
                            // trim end is opened up to the intrinsic duration, and the timeline
                            // end is stretched to match, capped at the project length. Example:
                            // trimStart 2, intrinsic 10, speed 2, timelineFrom 5, project 30 gives
                            // timelineTo = min((10 - 2) / 2 + 5, 30) = 9.
                            if (!trimEndDragged) {
                                trimEndDragged = true;
                                origTimelineFrom = mediaObject.getTimelineFrom();
                                origTimelineTo = mediaObject.getTimelineTo();
                                origTrimStart = mediaObject.getTrimStart();
                                origTrimEnd = mediaObject.getTrimEnd();
                                mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getIntrinsicDuration());
                                float timelineFrom = mediaObject.getTimelineFrom();
                                float timelineTo = Math.min((mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed() + timelineFrom, Utils.ms2s(editorHandler.getDuration()));
                                mediaObject.setTimelineRange(timelineFrom, timelineTo);
                                editorHandler.getEditorVideo().updatePIPMediaObject(mediaObject);
                            }

                            float to = mediaObject.getTimelineTo();
                            // Past the stretched limit the end is pinned there and fast moving is
                            // turned off, so the handle cannot pass the end of the source.
                            if (Utils.ms2s(endTime) >= to) {
                                this.endTime = Utils.s2ms(to);
                                timelineLines.setCanFastMove(false);
                                timelineLines.updateItem(info.getId(), info.getTimelinefrom(), this.endTime);
                            } else {
                                timelineLines.setCanFastMove(true);
                            }
                            editorHandler.seekTo(finalTime);
                            break;
                        }
                        case 1: {
                            // On the first update of a start drag, the source start moves back by
                            // the clip's timeline offset (not below 0) and the timeline start is
                            // recomputed from the fixed end. Example: trim 3 to 8, speed 1,
                            // timeline 1 to 6 gives trimStart 2 and timelineFrom 6 - 6 = 0.
                            if (!trimStartDragged) {
                                trimStartDragged = true;
                                origTimelineFrom = mediaObject.getTimelineFrom();
                                origTimelineTo = mediaObject.getTimelineTo();
                                origTrimStart = mediaObject.getTrimStart();
                                origTrimEnd = mediaObject.getTrimEnd();
                                float trimStart = mediaObject.getTrimStart() - mediaObject.getTimelineFrom();
                                mediaObject.setTimeRange(Math.max(0, trimStart), mediaObject.getTrimEnd());
                                float timelineTo = mediaObject.getTimelineTo();
                                float timelineFrom = timelineTo - (mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed();
                                timelineFrom = Math.max(0, timelineFrom);
                                mediaObject.setTimelineRange(timelineFrom, timelineTo);
                                editorHandler.getEditorVideo().updatePIPMediaObject(mediaObject);
                            }

                            float from = mediaObject.getTimelineFrom();
                            // Before the stretched limit, the start is pinned there and fast
                            // moving is turned off.
                            if (Utils.ms2s(startTime) <= from) {
                                this.startTime = Utils.s2ms(from);
                                timelineLines.setCanFastMove(false);
                                timelineLines.updateItem(info.getId(), this.startTime, info.getTimelineTo());
                            } else {
                                timelineLines.setCanFastMove(true);
                            }
                            editorHandler.seekTo(finalTime);
                            break;
                        }
                        default: {
                            // draggingThumb stops refreshCollageAt from changing the selection
                            // while the whole item is moved.
                            draggingThumb = true;
                            editorHandler.seekTo(finalTime);
                            seekTimelineTo(finalTime);
                            seekOnly = true;
                            timelineLines.setCanFastMove(true);
                        }
                    }
                } else {
                    if (timelineLines.getPressedThumb() == 2) {
                        editorHandler.seekTo(finalTime);
                    } else if (timelineLines.getPressedThumb() == 1) {
                        editorHandler.seekTo(finalTime);
                    } else {
                        draggingThumb = true;
                        editorHandler.seekTo(finalTime);
                        seekTimelineTo(finalTime);
                        seekOnly = true;
                    }
                }
                // The arrows show the move direction by comparing the new start with the start
                // from the previous update; equal starts leave them as they are.
                if (seekOnly) {
                    if (startTime > lastStartTime) {
                        getChildView(R.id.arrow_left).setVisibility(View.GONE);
                        getChildView(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (startTime < lastStartTime) {
                        getChildView(R.id.arrow_left).setVisibility(View.VISIBLE);
                        getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onDown() {
                pausePlayback();
            }

            // Commits the drag to the collage found by id: a whole move sets the new start and
            // end; a trim works out the new source trim from how far the handle moved; the result
            // is then stored in the timeline, CollageManager and the undo cache.
            @Override
            public void onTouchUp() {
                timeLayout.setVisibility(View.VISIBLE);
                draggingThumb = false;
                pausePlayback();
                currentInfo = model.getInfoById(collageId);
                mediaObject = currentInfo.getMediaObject();
                if (seekOnly) {
                    // The start is snapped with getCorrectTimeStamp and then saved with the
                    // unsnapped end.
                    startTime = editorHandler.getEditor().getCorrectTimeStamp(startTime);
                    editorHandler.seekTo(subtitleScrollView.getProgress());
                    getChildView(R.id.arrow_left).setVisibility(View.GONE);
                    getChildView(R.id.arrow_right).setVisibility(View.GONE);
                    currentInfo.getSubInfo().setTimeLine(startTime, endTime);
                    currentInfo.getMediaObject().setTimelineRange(Utils.ms2s(startTime), Utils.ms2s(endTime));
                } else {
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        if (trimEndDragged) {
                            // The handle's move from the original end, scaled by speed, is added
                            // to the original trim end, kept between the trim start and the
                            // intrinsic duration. Example at speed 1 with trim 3 to 8, timeline 1
                            // to 6 and intrinsic 10: ending two units past 6 gives trim end 10 and
                            // timeline end 1 + 7 = 8.
                            endTime = Math.min(Utils.s2ms(mediaObject.getTimelineTo()), endTime);
                            int deltaTime = endTime - Utils.s2ms(origTimelineTo);
                            float trimEnd = origTrimEnd + Utils.ms2s(deltaTime) * mediaObject.getSpeed();
                            mediaObject.setTimeRange(origTrimStart, Math.min(mediaObject.getIntrinsicDuration(), Math.max(origTrimStart, trimEnd)));
                            float timelineTo = origTimelineFrom + (mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed();
                            timelineTo = Math.min(timelineTo, mediaObject.getTimelineTo());
                            mediaObject.setTimelineRange(origTimelineFrom, timelineTo);
                            endTime = Utils.s2ms(timelineTo);
                        }
                        if (trimStartDragged) {
                            // The mirror of the end case: the move from the original start, scaled
                            // by speed, is added to the original trim start (not below 0); the new
                            // start is kept at or after the stretched timeline start and at or
                            // above 0.
                            startTime = Math.max(startTime, Utils.s2ms(mediaObject.getTimelineFrom()));
                            int deltaTime = startTime - Utils.s2ms(origTimelineFrom);
                            float trimStart = origTrimStart + Utils.ms2s(deltaTime) * mediaObject.getSpeed();
                            mediaObject.setTimeRange(Math.max(0, trimStart), origTrimEnd);
                            float timelineFrom = origTimelineTo - (mediaObject.getTrimEnd() - mediaObject.getTrimStart()) / mediaObject.getSpeed();
                            timelineFrom = Math.max(0, Math.max(timelineFrom, mediaObject.getTimelineFrom()));
                            mediaObject.setTimelineRange(timelineFrom, origTimelineTo);
                            startTime = Utils.s2ms(timelineFrom);
                        }
                        // Clearing both flags makes the next trim drag save fresh originals.
                        trimEndDragged = false;
                        trimStartDragged = false;
                    }
                    startTime = editorHandler.getEditor().getCorrectTimeStamp(startTime);
                    currentInfo.updateMixInfo(startTime, endTime);
                }
                SubInfo info = currentInfo.getSubInfo();
                timelineLines.updateItem(info.getId(), info.getTimelinefrom(), info.getTimelineTo());
                CollageManager.update(currentInfo);
                EditUndoHandler.getInstance(getContext()).updateCollageCache(currentInfo);
                int position = editorHandler.getCurrentPosition();
                // The drag view is shown only while the playhead is inside the clip's timeline
                // range.
                if (mediaObject != null && dragMediaView != null) {
                    float usDurationPosition = Utils.ms2s(position);
                    if (usDurationPosition < mediaObject.getTimelineFrom() || usDurationPosition > mediaObject.getTimelineTo()) {
                        dragMediaView.setVisibility(View.GONE);
                    } else {
                        dragMediaView.setVisibility(View.VISIBLE);
                    }
                }
                seekPreview(position);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<CollageInfo>() {
            @Override
            public void onItemClick(int position, CollageInfo item) {
                selectedInfo = item;
                onCollageSelected(item.getId());
            }
        });
        playerStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClicked();
            }
        });

        // After the subclass removes the media, the list stays visible only if more than one
        // collage still overlaps the playhead.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDragMedia(dragMediaView);
                    int i = editorHandler.getCurrentPosition();
                    int collageSize = adapter.countItemsAt(i);
                    if (collageSize > 1) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }
        subtitleScrollView.addScrollListener(scrollListener);
        // Moving or lifting on the timeline clamps the scroll progress to the project duration,
        // then updates the timeline UI and the selection without seeking the player here.
        subtitleScrollView.setViewTouchListener(new IViewTouchListener() {
            @Override
            public void onActionDown() {
            }

            @Override
            public void onActionMove() {
                //左右平移场景
                int scrollX = subtitleScrollView.getProgress();
                scrollX = Math.max(0, Math.min(editorHandler.getDuration(), scrollX));
                seekTimelineTo(scrollX);
                refreshCollageAt(scrollX);
            }

            @Override
            public void onActionUp() {
                subtitleScrollView.resetTouch();
                //左右平移场景
                int scrollX = subtitleScrollView.getProgress();
                scrollX = Math.max(0, Math.min(editorHandler.getDuration(), scrollX));
                seekTimelineTo(scrollX);
                refreshCollageAt(scrollX);
            }
        });
    }

    public ImageView fastStartButton, fastEndButton;
    public TextView totalDurationText;
    public ImageView playerStateButton;
    public boolean subtitleMode = false;

    public TimelineHorizontalScrollView subtitleScrollView;
    public LinearLayout subtitleMediaLayout;
    public ThumbNailLines timelineLines;
    public Button addButton;

    /**
     * Posted after the first layout; it rebuilds the timeline and list from the model and clears
     * selectedId so the next refreshCollageAt treats the collage under the playhead as new.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            refreshSubtitleList();
            seeking = false;
            selectedId = -1;
        }
    };
    private void initTimelineOffset() {
        DisplayMetrics metrics = CoreUtils.getMetrics();
        int offset = metrics.widthPixels / 2;
        setupThumbNailLines(offset, timelineLines, duration, subtitleScrollView);
    }

    public View wordHintView;

    public void dismissMenu() {
        menuHandler.clearSelection();
    }
    public void setAdding(boolean adding) {
        this.adding = adding;
    }
    /**
     * The edit panel is only made visible by showGalleryPanel, so its visibility tells whether the
     * picker is open.
     */
    public boolean isGalleryShowing() {
        return editPanel != null && editPanel.getVisibility() == View.VISIBLE;
    }
    public void pausePlayback() {
        editorHandler.pause();
        playerStateButton.setImageResource(R.drawable.vepub_edit_music_play);
    }
    public void startPlayback() {
        editorHandler.start();
        playerStateButton.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Shows the collage list when the adapter has items, otherwise the title text acting as the
     * empty view.
     */
    public void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            recycleParent.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            recycleParent.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Updates only the timeline UI (progress label, list and track); it never seeks the player.
     */
    private void seekTimelineTo(int mediaPosition) {
        refreshTimeline(mediaPosition, false);
    }



    /**
     * Skipped entirely while dragging, locked, adding or scrolling. Otherwise it enables the add
     * button by position, then finds the collage at the position, using selectedIndex for
     * overlaps. A new id selects it everywhere and rebuilds the drag view; the same id only
     * toggles the drag view by the inclusive start and end range. With no collage there, the
     * selection is reset.
     */
    public void refreshCollageAt(int position, int selectedIndex) {
        if (!draggingThumb && !locked && !addingNew && !scrolling) {
            addButton.setEnabled(!isAddDisabled(position));
            CollageInfo info = (CollageInfo) Utils.findCollageAt(model.getList(), position, selectedIndex);
            if (info != null) {
                if (info.getId() != selectedId) {
                    adapter.selectItem(info);
                    timelineLines.selectItem(info.getId());
                    selectedId = info.getId();
                    currentInfo = info;
                    mediaObject = info.getMediaObject();
                    showDragView(info);
                } else if (dragMediaView != null) {
                    int visibility = dragMediaView.getVisibility();
                    if (position >= info.getStart() && position <= info.getEnd()) {
                        if (visibility != View.VISIBLE) {
                            dragMediaView.setVisibility(View.VISIBLE);
                        }
                    } else if (visibility == View.VISIBLE) {
                        dragMediaView.setVisibility(View.GONE);
                    }
                }
                updateMenu(true, info);
                return;
            }
            selectedId = -1;
            resetSelection();
        }
    }
    /**
     * Passes the list index of the currently selected id, so the lookup can weigh the current
     * selection.
     */
    public void refreshCollageAt(int position) {
        refreshCollageAt(position, indexOfCollage(selectedId));
    }

    private int indexOfCollage(int collageId) {
        return Utils.indexOfId(model.getList(), collageId);
    }

    /**
     * 当前是否处于添加状态且该位置不允许添加
     */
    private boolean isAddDisabled(int position) {
        return getString(R.string.add_collage).equals(addButton.getText().toString().trim())
                && !checkAddAllowed(position, false);
    }

    public int getMenuLevel() {
        return menuHandler.getSelectionFlag();
    }

    /**
     * Registers the collage through removeCollage, which records an undo copy and adds it to the
     * model and manager, then seeks 5 past its start so the next reselection lands on it.
     */
    public void addCollage(CollageInfo collageInfo) {
        removeCollage(collageInfo);
        seekPreview(MiscUtils.s2ms(collageInfo.getMediaObject().getTimelineFrom()) + 5);
    }

    /**
     * Switches the add button to its complete label, so its next click runs completeEditing, and
     * hides the main bar.
     */
    public void enterCompleteMode(CollageInfo collageInfo, int collagePosition) {
        timelineLines.setCurrentItem(collagePosition);
        timelineLines.refreshCurrent();
        updateMenu(true, collageInfo);
        addButton.setText(R.string.complete);
        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(false);
    }

    public abstract void startCollagePlayback(boolean fromStart, int seekTime);

    public VideoHandleListener videoHandleListener;
    public IUndoProcessChangeListener undoListener;

    /**
     * Only valid with isEdit false, since the edit branch reads the media type from the collage.
     */
    public final void updateMenu(boolean isEdit) {
        updateMenu(isEdit, null);
    }

    /**
     * collageInfo must be non-null when isEdit is true; image collages lock the menu handler.
     */
    public final void updateMenu(boolean isEdit, CollageInfo collageInfo) {
        ViewGroup view = (ViewGroup) getChildView(R.id.mMenuGroup);
        if (isEdit) {
            menuHandler.setLocked(collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            view.setVisibility(View.VISIBLE);
            addButton.setText(getResources().getText(R.string.add));
        } else {
            view.setVisibility(View.GONE);
            addButton.setText(getResources().getText(R.string.add_collage));
        }
    }

    /**
     * Toggles the horizontal flip; when the clip is turned a quarter, the screen axes are swapped,
     * so the vertical component is toggled instead. Example: unrotated NONE becomes HORIZONTAL,
     * but at 90 degrees NONE becomes VERTICAL.
     */
    public void flipHorizontal() {
        if (dragMediaView == null || mediaObject == null) {
            return;
        }
        boolean rotate90 = isQuarterTurn();
        FlipType type = dragMediaView.getFlipType();
        if (rotate90) {
            if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == type) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        } else {
            if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else {
                if (type == FlipType.FLIP_TYPE_VERTICAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                }
            }
        }
        mediaObject.setFlipType(dragMediaView.getFlipType());
        mediaObject.refresh();
        editorHandler.getEditor().refresh();
    }

    /**
     * The mirror of flipHorizontal: unrotated, it toggles the vertical component; at a quarter
     * turn, it toggles the horizontal one, so the flip follows the screen's vertical axis.
     */
    public void flipVertical() {
        if (dragMediaView == null || mediaObject == null) {
            return;
        }
        boolean rotate90 = isQuarterTurn();
        FlipType type = dragMediaView.getFlipType();
        if (rotate90) {
            if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == type) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragMediaView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else {
                if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_NONE);
                } else {
                    dragMediaView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                }
            }
        }
        mediaObject.setFlipType(dragMediaView.getFlipType());
        mediaObject.refresh();
        editorHandler.getEditor().refresh();
    }

    /**
     * True when the normalized show angle is within 45 of 90 or 270, inclusive. Example: 135 gives
     * |135 - 90| = 45, so true; 136 is 46 from 90 and 134 from 270, so false.
     */
    public final boolean isQuarterTurn() {
        int angle = Utils.normalizeAngle(mediaObject.getShowAngle());
        boolean rotate90 = Math.abs(angle - 90) <= 45 ||
                Math.abs(angle - 270) <= 45;
        return rotate90;
    }

    /**
     * Unlike exitEditMode, this also recomputes the list, title and bottom button visibility.
     */
    public void resetToAddMode() {
        updateMenu(false);
        addButton.setText(R.string.add_collage);
        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);
        updateViewVisibility();
    }

    public void exitEditMode() {
        addButton.setText(R.string.add_collage);
        updateMenu(false);
        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);
    }

    /**
     * With refresh false, the collage leaves only the model and timeline, and CollageManager, the
     * undo cache and the editor are left as they were. In every case the screen goes back to add
     * mode and, after layout, rescrolls to the playhead.
     */
    public void deleteCollage(boolean refresh) {
        removeDragView();
        if (currentInfo != null) {
            model.remove(currentInfo);
            timelineLines.removeItem(currentInfo.getSubInfo().getId());
            if (refresh) {
                CollageManager.remove(currentInfo);
                EditUndoHandler.getInstance(getContext()).removeCollageCache(currentInfo);
                editorHandler.getEditor().refresh();
            }
            currentInfo = null;
        }
        timelineLines.clearCurrent();
        defaultPosition = 0;
        setAdding(false);
        resetToAddMode();
        showAddPanel();
        adding = false;
        subtitleScrollView.post(new Runnable() {
            @Override
            public void run() {
                subtitleScrollView.appScrollTo(timeToPixel(editorHandler.getCurrentPosition()), false);
            }
        });
    }
    public void setControlEnabled(boolean enabled) {
        if (this.dragMediaView != null) {
            dragMediaView.setControl(enabled);
        }
    }

    /**
     * Despite its name, it adds the collage: an undo copy is recorded first, then it is added to
     * the model and manager, and the timeline and list are rebuilt.
     */
    public final void removeCollage(CollageInfo collageInfo) {
        EditUndoHandler.getInstance(getContext()).addCollageCopy(collageInfo);
        model.add(collageInfo);
        CollageManager.add(collageInfo);
        refreshSubtitleList();
    }

    public void pausePreview() {
        pausePlayback();
    }

    /**
     * Clears the previewing flag set by canHandleMenuAction, and re-seeks so the selection and
     * drag view match the playhead.
     */
    public void restoreAfterEdit() {
        if (mainBarCallBack != null)
            mainBarCallBack.onMainBarVisibilityChanged(true);
        pausePlayback();
        previewing = false;
        tmpBarView.setVisibility(View.VISIBLE);
        if (adapter.countItemsAt(editorHandler.getCurrentPosition()) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        seekPreview(editorHandler.getCurrentPosition());
    }

    /**
     * hideBottomMenu hides the side buttons and title; otherwise the play row is hidden.
     */
    public void updateViewVisibility() {
        updateEmptyState();
        if (hideBottomMenu) {
            getChildView(R.id.btnLeft).setVisibility(View.GONE);
            getChildView(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            getChildView(R.id.llPlay).setVisibility(View.GONE);
        }
    }

    public abstract void exitEditing();

    /**
     * Adds 90 degrees in the drag view's sign convention and stores the drag view's angle back
     * negated. Example: if the drag view keeps the angle as set, a show angle of 30 gives a drag
     * angle of 60 and a stored show angle of -60.
     */
    public void rotateMedia() {
        if (dragMediaView != null && mediaObject != null) {
            dragMediaView.setAngle(-mediaObject.getShowAngle() + 90);
            mediaObject.setShowAngle(-dragMediaView.getRotateAngle());
            mediaObject.refresh();
            editorHandler.getEditor().refresh();
        }
    }

    /**
     * The default stands until the player reports its duration; it is the divisor in timeToPixel.
     */
    public int duration = 1000;
    public boolean loaded = false;
    public boolean seeking = false;
    public boolean previewing = false;
    /**
     * Also reselects the collage at the new time, unlike the two-argument form.
     */
    public void seekPreview(int seekTime) {
        seekPreview(seekTime, false);
        refreshCollageAt(seekTime);
    }

    public void seekPreview(int seekTime, boolean drag) {
        // In subtitle mode the current item's end is stretched to the seek time, so the item grows
        // as playback goes on.
        if (subtitleMode && currentInfo != null) {
            SubInfo info = currentInfo.getSubInfo();
            timelineLines.updateItem(info.getId(), info.getTimelinefrom(), seekTime);
        }
        int position = timeToPixel(seekTime);
        scrollTimelineTo(position);
        refreshTimeline(seekTime, drag);
    }

    private void scrollTimelineTo(int position) {
        subtitleScrollView.appScrollTo(position, true);
    }

    public abstract void onPlayPauseClicked();
    /**
     * Fallback when setPreviewHeight is not called before onCreateView.
     */
    public int previewHeight = 500;

    /**
     * Stores the updated collage, redraws its timeline item from the media object's range, then
     * adds backupInfo as a collage through removeCollage.
     */
    public void commitCollageUpdate(CollageInfo collageInfo, CollageInfo backupInfo) {
        CollageManager.update(collageInfo);
        EditUndoHandler.getInstance(getContext()).updateCollageCache(collageInfo);
        int sourceStartTime = Utils.s2ms(collageInfo.getMediaObject().getTimelineFrom());
        int sourceEndTime = Utils.s2ms(collageInfo.getMediaObject().getTimelineTo());
        timelineLines.updateItem(collageInfo.getId(), sourceStartTime, sourceEndTime);
        removeCollage(backupInfo);
    }

    public void setMenuListener(ICollageMenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * Tracks the last track index returned by the adapter, so the list recentres only when the
     * track changes.
     */
    public int lastTrackIndex = 0;

    /**
     * While previewing, the callback's onFinish runs whenever the position is strictly inside no
     * collage; the position is clamped to zero only after that check. The list recentres when a
     * new track appears, unless noAutoScroll is set, and is shown only when more than one collage
     * overlaps.
     */
    private void refreshTimeline(int position, boolean noAutoScroll) {
        if (previewing) {
            outOfRange = false;
            for (int i = 0; i < model.getList().size(); i++) {
                if (position < ((CollageInfo) model.getList().get(i)).getEnd()
                        && position > ((CollageInfo) model.getList().get(i)).getStart()) {
                    outOfRange = true;
                }
            }
            if (!outOfRange && callBack != null) {
                callBack.onFinish();
            }
        }
        if (position < 0) {
            position = 0;
        }
        progressText.setText(DateTimeUtils.formatTime(position, true, true));
        timelineLines.setDuration(position);
        int trackIndex = adapter.updateTime(position);
        if(trackIndex != lastTrackIndex) { //新track出现时滚动到中间
            if (!noAutoScroll) {
                BaseFragment.scrollToCenter(trackIndex, recyclerView);
            }
            lastTrackIndex = trackIndex;
        }
        int laneCount = adapter.countItemsAt(position);
        if (laneCount > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the timeline items and the list in model order; -1 leaves the list with no
     * selection.
     */
    public void refreshSubtitleList() {
        if (model != null) {
            ArrayList<SubInfo> infos = new ArrayList<>();
            int size = model.getList().size();
            for (int i = 0; i < size; i++) {
                infos.add(((CollageInfo) model.getList().get(i)).getSubInfo());
            }
            timelineLines.setItems(infos);
            adapter.setData(model.getList(), -1);
        }
    }

    /**
     * Clears every kind of selection (id, info, timeline, list, menu) and removes the drag view.
     */
    private void resetSelection() {
        selectedInfo = null;
        selectedId = -1;
        timelineLines.clearCurrent();
        adapter.setSelectedPosition(-1);
        updateMenu(false, null);
        removeDragView();
    }

    /**
     * Scroll events seek the player only when the scroll came from code or, for user scrolls, when
     * the timeline is idle and the player is stopped, so a user drag during playback does not
     * fight the player.
     */
    public ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollProgress(View scrollView, int x, int y, boolean fromUser) {
            int position = getPosition();

            int scrollX = Math.max(0, Math.min(editorHandler.getDuration(), position));
            if (!fromUser || timelineLines.isIdle() && !editorHandler.isPlaying()) {
                editorHandler.seekTo(scrollX);
                refreshCollageAt(scrollX);
            }
            seekTimelineTo(scrollX);
            if (mediaObject != null && dragMediaView != null) {
                if (Utils.ms2s(scrollX) < mediaObject.getTimelineFrom() ||
                        Utils.ms2s(scrollX) > mediaObject.getTimelineTo()) {
                    dragMediaView.setVisibility(View.GONE);
                } else {
                    dragMediaView.setVisibility(View.VISIBLE);
                }
            }


        }

        @Override
        public void onScrollEnd(View scrollView, int x, int y, boolean fromUser) {
            int position = getPosition();

            int scrollX = Math.max(0, Math.min(editorHandler.getDuration(), position));
            // Programmatic scrolls always seek; user scrolls seek only when no thumb is pressed
            // and the player is stopped.
            if (!fromUser || timelineLines.getPressedThumb() == 0 && !editorHandler.isPlaying()) {
                editorHandler.seekTo(scrollX);
                refreshCollageAt(scrollX);
            }
            seekTimelineTo(scrollX);

            if (mediaObject != null && dragMediaView != null) {
                if (Utils.ms2s(scrollX) < mediaObject.getTimelineFrom() ||
                        Utils.ms2s(scrollX) > mediaObject.getTimelineTo()) {
                    dragMediaView.setVisibility(View.GONE);
                } else {
                    dragMediaView.setVisibility(View.VISIBLE);
                }
            }
            // After the first scroll end, positions come from the scroll view instead of the
            // player.
            if (!isPending)
                isPending = true;
            scrolling = false;
        }

        // Chooses between the scroll view's progress and the player position according to
        // isPending.
        private int getPosition() {
            int position = 0;
            if (isPending) {
                position = subtitleScrollView.getProgress();
            } else {
                position = editorHandler.getCurrentPosition();

            }
            return position;
        }

        @Override
        public void onScrollBegin(View scrollView, int scrollX, int y, boolean fromUser) {
            int position = getPosition();
            // Pauses playback as well when it seeks, so a new scroll starts from a still frame.
            if (!fromUser || timelineLines.getPressedThumb() == 0 && !editorHandler.isPlaying()) {
                editorHandler.seekTo(position);
                refreshCollageAt(position);
                pausePlayback();
            }
            seekTimelineTo(position);
        }
    };
    /**
     * Seek target on player prepare when no collage is selected; deleteCollage resets it to 0.
     */
    public int defaultPosition = 0;

    /**
     * True only while a whole timeline item is being dragged; it blocks refreshCollageAt and is
     * cleared on touch up.
     */
    public boolean draggingThumb = false;

    public int getMenuMode() {
        return menuHandler.getSelectedId();
    }
}
