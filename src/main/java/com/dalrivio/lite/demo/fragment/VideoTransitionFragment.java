/*
 * Shows the host's scenes as a horizontal, drag-to-reorder strip where the user can select,
 * reorder, remove and add scenes and request transitions. onAttach casts the host context to
 * IData, IPlayer and IVideoTransition, and user actions are reported back through those
 * interfaces. The fragment changes the list returned by getSceneList directly (swap, add, remove),
 * and the adapter is given that list. When a drag ends, a delayed Handler message selects the
 * scene and asks the host to rebuild. selectedIndex is the shared cursor read by removal,
 * applyTransition and seekToTime.
 */
package com.dalrivio.lite.demo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.lite.adapter.DragRVAdapter;
import com.dalrivio.publik.ExtPhotoActivity;
import com.dalrivio.publik.IPlayer;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.listener.dragrv.CustomItemTouchHelper;
import com.dalrivio.publik.listener.dragrv.OnItemTouchCallbackListener;
import com.dalrivio.publik.model.ExtPicInfo;
import com.dalrivio.publik.model.VideoOb;
import com.dalrivio.publik.utils.SysAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoTransitionFragment extends BaseFragment {

    private RecyclerView sceneRecycler;
    private DragRVAdapter sceneAdapter;
    private IData sceneData;
    private IPlayer player;
    private IVideoTransition videoTransition;
    private View addTransitionButton;
    /**
     * Index of the current scene. removeCurrentScene and applyTransition act on it, and seekToTime
     * compares against it.
     */
    private int selectedIndex;

    /**
     * Sentinel meaning no item is being dragged.
     */
    private final int unsetIndex = -1;

    /**
     * Adapter position where the current drag started, or unsetIndex. A completed move leaves it
     * set until the handler message clears it.
     */
    private int dragPosition = -1;
    private OnItemClickListener itemClickListener = new DragRVAdapter.RVItemClickListener<Scene>() {
        @Override
        public void onItemClick(int vItemPos, Scene data) {
            selectScene(vItemPos);
        }

        @Override
        public void onTransition(int vItemPos) {
            selectedIndex = vItemPos;
            sceneData.onTransition(vItemPos);

        }

        @Override
        public void onThumbClick(final int vItemPos) {
            if (sceneAdapter.getItemCount() > 1) {//只有一个元素时不允许移除
                // Stored before the dialog opens because the dialog's confirm button calls
                // removeCurrentScene, which removes the scene at selectedIndex.
                selectedIndex = vItemPos;
                confirmRemove(removeRequestCode);
            } else {
                // With a single scene the message depends on the first media's type: video or
                // image get their own string. Any other type, a null scene or an empty media list
                // keeps the generic string.
                int resString = R.string.just_only_one_scene;
                Scene scene = sceneAdapter.getScene(vItemPos);
                if (scene != null) {
                    List<MediaObject> list = scene.getAllMedia();
                    if (list != null && list.size() >= 1) {
                        MediaType temp = list.get(0).getMediaType();
                        if (temp == MediaType.MEDIA_VIDEO_TYPE) {
                            resString = R.string.just_only_one_video;
                        } else if (temp == MediaType.MEDIA_IMAGE_TYPE) {
                            resString = R.string.just_only_one_image;
                        }
                    }
                }
                showToast(getString(resString));
            }

        }

        @Override
        public boolean isTransitionEnabled(int position) {
            // True only when the scene exists and its first media carries a VideoOb tag with
            // isExtPic equal to 1. A position past the end or an untagged media gives false.
            if (position < sceneData.getSceneList().size()) {
                MediaObject mediaObject = sceneData.getSceneList().get(position).getAllMedia().get(0);
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                if (videoOb != null) {
                    return videoOb.isExtPic == 1;
                }
            }


            return false;


        }
    };

    public static VideoTransitionFragment newInstance() {
        Bundle args = new Bundle();
        VideoTransitionFragment fragment = new VideoTransitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement all three interfaces, or attaching throws ClassCastException.
        this.sceneData = (IData) context;
        this.player = (IPlayer) context;
        this.videoTransition = (IVideoTransition) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dalrivio.lite.R.layout.veliteuisdk_fragment_video_transition_layout, container, false);
        // Must run before setupRecycler, which uses the sceneRecycler found here.
        initViews();
        setupRecycler();
        return rootView;
    }

    /**
     * Only media without a tag get a new VideoOb, with all three start/end pairs taken from the
     * trim range. An existing tag is kept, so isExtPic and extPicInfo are ignored for media that
     * already have one.
     */
    private void ensureVideoTag(MediaObject mediaObject, int isExtPic,
                                ExtPicInfo extPicInfo) {
        if (mediaObject.getTag() == null) {
            mediaObject.setTag(new VideoOb(mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), isExtPic, extPicInfo, 0));
        }
    }

    private void initViews() {
        sceneRecycler = (RecyclerView) getChildView(com.dalrivio.lite.R.id.rvDrag);

        // Gives each existing scene's first media a default tag (isExtPic 0), so the VideoOb cast
        // in isTransitionEnabled has something to read.
        for (Scene scene : sceneData.getSceneList()) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            ensureVideoTag(mediaObject, 0, null);
        }


        // All three launchers pass 800, the same value onActivityResult checks as the request
        // code.
        getChildView(com.dalrivio.lite.R.id.tvAddImage).setOnClickListener(v -> openMediaPicker(false));
        getChildView(com.dalrivio.lite.R.id.tvAddVideo).setOnClickListener(v -> openMediaPicker(true));
        getChildView(com.dalrivio.lite.R.id.tvAddText).setOnClickListener(v -> openExtPhoto());

        addTransitionButton = getChildView(com.dalrivio.lite.R.id.tvAddTransition);
        addTransitionButton.setOnClickListener(v -> applyTransition());


    }

    private void setupRecycler() {
        sceneRecycler.setItemAnimator(new DefaultItemAnimator());
        sceneRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sceneAdapter = new DragRVAdapter(getContext(), sceneData.getSceneList());
        sceneAdapter.setOnItemClickListener(itemClickListener);

        // onItemMove swaps entries while the finger moves. onItemSelected sees both the drag start
        // (non-null holder) and the release (null holder, action state 0).
        CustomItemTouchHelper itemTouchHelper = new CustomItemTouchHelper(new OnItemTouchCallbackListener() {
            // mItemMove records that a swap happened in this gesture. originalIndex holds the
            // target of the latest swap, which is where the dragged item now sits.
            boolean mItemMove = false;
            int originalIndex = -1;


            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionstate) {
                // A new drag start or release cancels any update message that has not run yet.
                handler.removeMessages(updateMessage);
                // Release after a net move. For example, dragging from 1 to 3 sets dragPosition to
                // 1 and originalIndex to 3, so arg1 is 3. Dragging back to the start makes the two
                // equal, and the reset path below runs instead, with no rebuild.
                if (dragPosition != unsetIndex && dragPosition != originalIndex && mItemMove && viewHolder == null && actionstate == 0) {
                    mItemMove = false;

                    sceneAdapter.setTransitionHidden(false);
                    Message message = new Message();
                    message.what = updateMessage;
                    message.arg1 = originalIndex;
                    handler.sendMessageDelayed(message, 100);
                    return;
                }
                // Drag start, or release without a net move: tracking is reset, and transitions
                // are hidden only while an item is held.
                mItemMove = false;
                originalIndex = -1;
                boolean dragging = false;
                if (viewHolder != null) {
                    dragPosition = viewHolder.getAdapterPosition();
                    dragging = true;
                } else {
                    dragPosition = unsetIndex;
                }
                sceneAdapter.setTransitionHidden(dragging);
                // findViewHolderForAdapterPosition returns null for items with no laid-out holder,
                // and the instanceof check skips those.
                for (int i = 0; i < sceneAdapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder vh = sceneRecycler.findViewHolderForAdapterPosition(i);
                    if (vh instanceof DragRVAdapter.VH) {
                        ((DragRVAdapter.VH) vh).setTransitionVisible(dragging);

                    }
                }


            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                if (player.isPlaying())
                    player.pause();
                mItemMove = true;
                // Positions are read before the swap, and the same pair is used for the list and
                // for the adapter notification.
                originalIndex = target.getAdapterPosition();
                Collections.swap(sceneData.getSceneList(), source.getAdapterPosition(), target.getAdapterPosition());
                sceneAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

        });
        itemTouchHelper.attachToRecyclerView(sceneRecycler);


        sceneRecycler.setAdapter(sceneAdapter);


    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * fragment. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == updateMessage) {
                dragPosition = unsetIndex;
                int pos = msg.arg1;
                // A negative arg1 redraws everything instead of selecting a scene. Either way the
                // host rebuilds afterwards.
                if (pos >= 0) {
                    sceneAdapter.setSelectedPosition3(pos);
                    selectScene(pos);
                } else {
                    sceneAdapter.notifyDataSetChanged();

                }
                videoTransition.build();
            }
            return false;
        }
    });
    private final int updateMessage = 301;

    /**
     * Pauses, tells the host, and refreshes the transition button. It does not move the adapter
     * highlight; the handler path sets that first.
     */
    private void selectScene(int position) {
        selectedIndex = position;
        player.pause();
        sceneData.onSceneSelected(position);
        updateAddTransitionEnabled(position);


    }

    /**
     * confirmRemove shows its dialog only for this code.
     */
    private final int removeRequestCode = 455;

    public final void openMediaPicker(boolean selectVideo) {
        if (selectVideo) {
            SelectMediaActivity.appendVideo(getContext(), false, 0, 800);
        } else {
            SelectMediaActivity.appendImage(getContext(), true,
                    false, 0, 800);
        }
    }

    private void openExtPhoto() {
        ExtPhotoActivity.start(getContext(), 800);
    }

    public final void applyTransition() {
        player.pause();
        // The button that calls this is disabled on the last scene by updateAddTransitionEnabled.
        sceneData.onTransition(selectedIndex);

    }

    public final void removeCurrentScene() {
        player.pause();
        // The cursor is clamped after removal: with 3 scenes and selectedIndex 2, the list drops
        // to 2 and selectedIndex becomes 1. The host is told after the local list has changed.
        Scene scene = sceneData.getSceneList().remove(selectedIndex);
        int total = sceneData.getSceneList().size();
        if (selectedIndex >= total) {
            selectedIndex = total - 1;
        }
        sceneAdapter.setSelectedPosition3(selectedIndex);
        videoTransition.removeScene(scene);
        updateAddTransitionEnabled(selectedIndex);


    }

    public final void confirmRemove(int requestCode) {
        if (requestCode == removeRequestCode) {
            String rmTips = getString(com.dalrivio.lite.R.string.veliteuisdk_remove_item);
            // "No" only closes the dialog. "Yes" removes the selected scene.
            SysAlertDialog.showDialog(getContext(), "", rmTips, getString(com.dalrivio.lite.R.string.veliteuisdk_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                    getString(com.dalrivio.lite.R.string.veliteuisdk_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            removeCurrentScene();
                        }
                    }
            ).show();
        }
    }


    /**
     * Inserts into the host list and redraws everything. extPicInfo is kept only when isExtPic is
     * 1, and only if mediaObject has no tag yet.
     */
    public void addScene(MediaObject mediaObject, int position, Scene scene,
                         int isExtPic, ExtPicInfo extPicInfo) {
        sceneData.getSceneList().add(position, scene);
        sceneAdapter.notifyDataSetChanged();
        if (isExtPic == 1) {
            ensureVideoTag(mediaObject, isExtPic,
                    extPicInfo);
        } else {
            ensureVideoTag(mediaObject, isExtPic,
                    null);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private int lastScrolledIndex = 0;

    /**
     * Adds up each scene's first-media duration and picks the first scene whose running end is
     * greater than time. With durations 2, 3, 4 and time 4, the sums are 2 and then 5, so position
     * is 1. A time at or past the total keeps selectedIndex, so nothing changes.
     */
    public void seekToTime(float time) {
        int position = selectedIndex;
        int size = sceneData.getSceneList().size();
        float start = 0;
        for (int i = 0; i < size; i++) {
            float tempTime = sceneData.getSceneList().get(i).getAllMedia().get(0).getDuration();
            start += tempTime;
            if (time < start) {
                position = i;
                break;
            }
        }
        if (position != selectedIndex) {
            selectIndex(position);
            if (lastScrolledIndex != position) {
                // Scrolls only when the scene changed and differs from the last scrolled one.
                // Moving backwards scrolls to position minus 2.
                if (position < lastScrolledIndex) {
                    scrollToCenter(position - 2, sceneRecycler);
                } else {
                    scrollToCenter(position, sceneRecycler);
                }
                lastScrolledIndex = position;
            }
        }
    }

    /**
     * Unlike selectScene, this neither pauses nor notifies the host.
     */
    public final void selectIndex(int index) {
        selectedIndex = index;
        sceneAdapter.setSelectedPosition3(index);
        updateAddTransitionEnabled(index);


    }

    public final void updateAddTransitionEnabled(int position) {
        // Disabled exactly when position is the last adapter item.
        addTransitionButton.setEnabled(position != sceneAdapter.getItemCount() - 1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reapplies the host list when the fragment is shown again. The null check covers
            // calls made before onCreateView has built the adapter.
            if (sceneAdapter != null) {
                sceneAdapter.setScenes(sceneData.getSceneList());
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 800) {
                // Any OK result with code 800 only refreshes the button, because an added scene
                // can change which index is last.
                updateAddTransitionEnabled(selectedIndex);
            }


        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sceneAdapter.clearCache();
    }

    /**
     * The host owns the scene list, and this fragment swaps, inserts and removes entries in it.
     */
    public interface IData {
        void onSceneSelected(int pos);

        void onTransition(int pos);

        ArrayList<Scene> getSceneList();
    }

    /**
     * build runs after a completed drag, and removeScene runs after a scene is removed from the
     * local list.
     */
    public interface IVideoTransition {
        void build();

        void removeScene(Scene scene);
    }
}
