/*
 * Shows the imported scenes as a draggable grid where the user can reorder scenes, delete them and
 * add more from the media picker, then returns the edited list. The list comes from the intent or
 * from WeakDataHolder and is given a trailing null placeholder, which is removed before the result
 * is sent. The reordered list goes back through WeakDataHolder under "intent_extra_scene", and the
 * intent carries sortOp: 1 after an add, 2 after a delete, 0 if neither happened. Adding opens
 * SelectMediaActivity with request code defaultMode, and onActivityResult inserts the picked media
 * before the placeholder.
 */
package com.dalrivio.publik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.publik.adapter.SortMediaAdapter;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.model.ExtPicInfo;
import com.dalrivio.publik.model.VideoOb;
import com.dalrivio.publik.utils.WeakDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入视频排序（拖拽）界面
 */
public class SortMediaActivity extends BaseActivity {

    /**
     * Holds the real scenes followed by one null. Drag reordering happens in the adapter, so every
     * reader first copies sortAdapter.getScenes() back into this list.
     */
    private List sortList;
    private RecyclerView sortRecycler;
    private SortMediaAdapter sortAdapter;
    /**
     * Serves both as the request code checked in onActivityResult and as a mode argument passed to
     * the picker.
     */
    private final int defaultMode = 1;
    /**
     * Read from the "only_album" extra. Values 0, 1 and 2 choose how the picker is launched; any
     * other value launches nothing.
     */
    private int onlyAlbumMode = 0;
    /**
     * Records only the most recent kind of edit, so an add followed by a delete reports 2.
     */
    private byte sortOp = 0;

    /**
     * The title shows logTag, so this must run after onCreate assigns it.
     */
    private void setupBottomBar() {
        TextView tv = findViewById(R.id.tvBottomTitle);
        tv.setText(logTag);
        View ivCancel = getViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        View ivSure = getViewById(R.id.ivSure);
        ivSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The list is refreshed from the adapter before it is returned, so the user's drag
                // order is kept.
                sortList.clear();
                sortList.addAll(sortAdapter.getScenes());
                // 移除最后一个null
                sortList.remove(sortList.size() - 1);
                WeakDataHolder.getInstance().putScenes("intent_extra_scene", sortList);
                // The index extra is always 0 here.
                intent.putExtra("extra_ext_index", 0);
                intent.putExtra("extra_sort_op", sortOp);
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
        getViewById(R.id.sort_prompt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewById(R.id.sort_prompt).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a VideoOb that repeats the media's trim start and end three times, with the picture
     * type, optional extra picture info and a trailing 0.
     */
    private void tagMediaObject(MediaObject mediaObject, int pictureType, ExtPicInfo extPicInfo) {
        mediaObject.setTag(new VideoOb(mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                mediaObject.getTrimEnd(), pictureType, extPicInfo, 0));
    }

    private void setupSortList() {
        sortRecycler.setItemAnimator(new DefaultItemAnimator());
        sortAdapter = new SortMediaAdapter(Glide.with(this));
        sortAdapter.setScenes(sortList);
        sortAdapter.setOnItemClickListener(new SortMediaAdapter.OnItemClickListener() {
            @Override
            public void onDragStart() {
                getViewById(R.id.sort_prompt).setVisibility(View.GONE);
            }

            @Override
            public void onMove() {

            }

            @Override
            public void onDelete(int position) {
                // At least two real scenes must remain before one can go: a size of 3 (two scenes
                // plus the null) allows deleting down to one. The position must also be a real
                // scene, not the trailing null slot. The list and the adapter are both updated so
                // they stay in step.
                if (sortList.size() > 2) {
                    if (position >= 0 && position < sortList.size() - 1) {
                        sortList.remove(position);
                        sortAdapter.removeItem(position);
                        sortOp = 2;
                    } else {
                        showAlertDialog(getString(R.string.just_only_one_scene));
                    }
                } else {
                    showAlertDialog(getString(R.string.just_only_one_scene));
                }
                getViewById(R.id.sort_prompt).setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int position) {
                int mediaLimit = SdkEntry.getSdkService().getUIConfig().mediaCountLimit;
                // The number of items that may still be picked, with -1 meaning no limit. The null
                // slot does not count toward the size: with a limit of 10, 6 scenes plus the null
                // give 10 - 6 = 4.
                int mMaxCount = mediaLimit > 0 ? mediaLimit - (sortList.size() - 1) : -1;
                // A result of 0 means the limit is reached and blocks the picker. With no limit,
                // -1 is passed on.
                if (mMaxCount == 0) {
                    showAlertDialog(getString(R.string.media_un_exceed_num, mediaLimit));
                } else {
                    if(onlyAlbumMode == 0) {
                        // Every branch uses defaultMode as the request code, so onActivityResult
                        // handles results from each of them.
                        SelectMediaActivity.startForResult(SortMediaActivity.this, false, mMaxCount, defaultMode);
                    } else if(onlyAlbumMode == 1) {
                        SelectMediaActivity.startAlbumForResult(SortMediaActivity.this, false, false, defaultMode, mMaxCount, defaultMode);
                    } else if(onlyAlbumMode == 2) {
                        SelectMediaActivity.startAlbumForResult(SortMediaActivity.this, true, false, 2, mMaxCount, defaultMode);
                    }
                }
                getViewById(R.id.sort_prompt).setVisibility(View.GONE);
            }
        });
        sortRecycler.setAdapter(sortAdapter);
        ItemTouchHelper.Callback callback = new RecycItemTouchHelperCallback(sortAdapter, false);
        ((RecycItemTouchHelperCallback) callback).setDragEnabled(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(sortRecycler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker launched with defaultMode are merged. A cancelled pick
        // leaves the list and sortOp unchanged.
        if (resultCode == RESULT_OK && requestCode == defaultMode) {
            ArrayList<MediaObject> photoLists = data.getParcelableArrayListExtra("extra_media_list");
            int picType = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            int extChooseCount = photoLists.size();
            sortList.clear();
            // The list is resynced with the adapter first, so scenes dragged before the pick keep
            // their new order.
            sortList.addAll(sortAdapter.getScenes());
            for (int i = 0; i < extChooseCount; i++) {
                MediaObject mediaObj = photoLists.get(i);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObj);
                // Each new scene is inserted just before the trailing null. For example, [A, B,
                // null] plus C inserts at index 2 and gives [A, B, C, null].
                sortList.add(sortList.size() - 1, scene);
                if (picType == 1) {
                    // Extra picture info is read only when the picker reported type 1; every other
                    // type is tagged with null.
                    ExtPicInfo extPicInfo = data.getParcelableExtra("extra_ext_pic_info");
                    tagMediaObject(mediaObj, picType, extPicInfo);
                } else {
                    tagMediaObject(mediaObj, picType, null);
                }
            }
            sortAdapter.setScenes(sortList);
            sortOp = 1;
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit, including the cancel and confirm buttons, goes through here and closes with
        // a fade transition.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = getString(R.string.preview_sort);
        setContentView(R.layout.vepub_activity_sort_media);
        onlyAlbumMode = getIntent().getIntExtra("only_album", 0);

        // The intent extra is tried first, and WeakDataHolder is used only when that extra is
        // absent.
        sortList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        if (sortList == null)
            sortList = WeakDataHolder.getInstance().getScenes("intent_extra_scene");
        // The placeholder is appended once here, and every later index check and the removal on
        // confirm depend on it being last.
        sortList.add(null);
        sortRecycler = (RecyclerView) getViewById(R.id.rvDrag);
        setupBottomBar();
        setupSortList();
    }

    @Override
    public void onDestroy() {
        // The adapter's executor is purged before the superclass teardown.
        sortAdapter.purgeExecutor();
        super.onDestroy();
    }
}
