/*
 * Lets the user cover faces found in the current scene with shelter stickers, either by creating
 * one sticker per uncovered face or by restyling stickers that already exist. A face scan through
 * ThumbnailUtils fills the shared face state (keys, oldInfo, stickers). Categories loaded by
 * SortModel drive a sort list and a ViewPager2 of style pages. Picking a style, by click or after
 * a download broadcast, runs prepareStyleSticker, which builds a StyleInfo off the main flow and
 * then calls applyStyle, or applyStyleToInfo when an existing sticker is being edited. The host
 * must implement VideoHandlerListener, and setDragHandler must be called before styles are applied
 * or stickers deleted.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.database.LocalStickerData;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.face.FaceInfo;
import com.pelvovik.utils.face.ThumbnailUtils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.ui.dialog.AlertDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Works in two modes: face mode, where isSticker is false and every uncovered face in the scene is
 * targeted, and edit mode, entered through setSticker, where only the given sticker is restyled.
 * onBackPressed returns the fragment to face mode.
 */
public class ShelterFromFragment extends BaseFragment {
    /**
     * Host Activity, cast in onAttach; source of the param handler, preview container, editor
     * video, scene range and playback state used throughout.
     */
    private VideoHandlerListener editListener;
    private String typeUrl;
    private String dataUrl;
    /**
     * Minimum version passed to every SortModel.getApiSort call, including reloads from the
     * loading view.
     */
    private int minVersion;
    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;
    private SortAdapter sortAdapter;
    private final ArrayList<ISortApi> sortApis = new ArrayList<>();
    private SortModel sortModel;
    /**
     * Index of the visible category page; kept equal to the sort list selection and the ViewPager2
     * item, and passed as the "from" page to movePage before it is overwritten.
     */
    private int pageIndex = 0;
    /**
     * Passed to EditDataPageAdapter as its page limit.
     */
    private int maxPages = 4;
    private EditDataPageAdapter pageAdapter;
    /**
     * Category id and item position used with pageAdapter.findIndexOf to highlight the chosen
     * style; a position of -1 clears the highlight.
     */
    private String currntCatecotry;
    private String selectid;
    private int stickerPosition;
    /**
     * Sticker opened for editing through setSticker; null in face mode.
     */
    private StickerInfo sticker;
    private EditDragHandler dragHandler;
    private boolean isSticker = false;
    /**
     * Becomes true once prepareStyleSticker has restyled the edited sticker; onBackPressed reads
     * it to decide whether to drop the undo step.
     */
    private boolean uninit = false;
    /**
     * Shelter stickers created or matched in this session. applyStyle creates new stickers only
     * while this list is empty, and the imNone button removes every sticker in it.
     */
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private ImageView imNone;
    private FrameLayout container;
    private ThumbnailUtils thumbnailUtils;
    /**
     * Faces from the latest scan; its size sets how many stickers applyStyle creates.
     */
    private ArrayList<FaceInfo.FaceKey> keys = new ArrayList<FaceInfo.FaceKey>();
    /**
     * Latest scan result. While null, a style pick shows the face-not-found dialog instead of
     * applying.
     */
    private FaceInfo oldInfo;
    /**
     * Receives each scan result. Every existing sticker in the current scene whose stored face
     * bitmap is recognised is added to stickers, and its face is removed from oldInfo, so oldInfo
     * lists only uncovered faces.
     */
    private ThumbnailUtils.Callback callback = new ThumbnailUtils.Callback() {
        @Override
        public void onFacesReady(ArrayList faceKeys, FaceInfo faceInfo) {
            keys.clear();
            if (!faceKeys.isEmpty()) {
                keys.addAll(faceKeys);
                oldInfo = faceInfo;
                ArrayList<StickerInfo> allStickers = editListener.getParamHandler().getStickersInRange(editListener.getCurrentSceneRange());
                for (int i = 0; i < allStickers.size(); i++) {
                    StickerInfo sticker = allStickers.get(i);
                    Bitmap bitmap = BitmapFactory.decodeFile(sticker.getFaceBitmapPath());
                    String s = thumbnailUtils.recognizeFace(bitmap);
                    // A recognition result of "false" means the sticker matches no scanned face,
                    // so it is skipped.
                    if (bitmap == null || s.equals("false")) {
                        continue;
                    }
                    keys.remove(s);
                    stickers.add(sticker);
                    // The loop stops right after the removal because changing the list while the
                    // for-each iterator is still running would throw
                    // ConcurrentModificationException.
                    for (FaceInfo.FaceKey k : (ArrayList<FaceInfo.FaceKey>) oldInfo.getFaceKeys()) {
                        if (k.getFaceKey().equals(s)) {
                            oldInfo.getFaceKeys().remove(k);
                            break;
                        }
                    }
                }
            }
            else {
                /** 弹出提示设置人脸， 继续等待用户后续操作*/
                showToast2(getString(R.string.vemultitrack_face_not_found));
            }
        }
    };

    /**
     * Closes the panel and resets the session. It is shared by the confirm button, the loading
     * view's cancel action and the drag handler's delete listener. It always returns -1.
     */
    @Override
    public int onBackPressed() {
        if (editListener.isPlaying())
            editListener.onVideoPause();

        stickers.clear();
        editListener.onSure(false);
        // The undo step (mode 31) recorded when an existing sticker was opened for edit is dropped
        // when no style was applied to it. Once prepareStyleSticker has restyled it, uninit is true
        // and the step is kept.
        if (isSticker && !uninit) {
            editListener.getParamHandler().checkpointUndo();
        }
        // Clears edit mode so the next opening starts in face mode with a fresh scan.
        sticker = null;
        isSticker = false;
        visible = false;
        uninit = false;
        oldInfo = null;
        keys.clear();
        thumbnailUtils.reset();
        return -1;
    }

    /**
     * Must run before refreshFaces and initSortList, which read container, sortRecycler, viewPager
     * and loadingView assigned here.
     */
    private void initLoadingView() {
        container = editListener.getContainer();
        sortRecycler = (RecyclerView) findView(R.id.sticker_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Returns false when no SortModel was ever created, which happens when either URL
                // was empty.
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reselects the chosen category, then takes the style at (pageIndex, stickerPosition) from the
     * pages. That item must be a StyleInfo, or the cast fails.
     */
    private void applySelectedStyle() {
        sortAdapter.selectById(selectid);
        prepareStyleSticker((StyleInfo) pageAdapter.getValueAt(pageIndex, stickerPosition));
    }

    /**
     * Registers the download receiver, wires the category list to the pager, and starts loading
     * categories. setupPager runs only after a non-empty result.
     */
    private void initSortList() {

        IntentFilter pFilter = new IntentFilter();
        pFilter.addAction("Sticker_download_success");
        //注册广播监听下载
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                downReceiver, pFilter);

        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.enableBadge();

        // Tapping category n scrolls the list and pager to n, moves the page selection from the
        // old pageIndex and resets page n to its first item. pageIndex is updated last because
        // movePage still needs the old index.
        sortAdapter.setOnItemClickListener((position, sortEffectId) -> {
            sortRecycler.smoothScrollToPosition(position);
            selectid = (String) sortEffectId;
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            if (pageAdapter != null) {
                pageAdapter.movePage(pageIndex, position);
                pageAdapter.setPageIndex(position, 0);
            }
            pageIndex = position;
        });


        // With a missing URL the error is shown and no model is created, so retry from the loading
        // view does nothing.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModel(getContext(), typeUrl, dataUrl,
                "effect_faceblock", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList sortList) {
                // The adapter receives its own copy of the list. An empty result is routed to
                // onFailed, so the pager is never built without categories.
                sortApis.clear();
                ArrayList<ISortApi> sorts = new ArrayList<>();
                sorts.addAll(sortList);
                sortAdapter.setData(sorts, 0);
                sortAdapter.selectById(currntCatecotry);
                loadingView.setVisibility(View.GONE);

                sortApis.addAll(sortList);
                if (sortApis.isEmpty()) {
                    onFailed(getString(R.string.data_null));
                    return;
                }

                setupPager();
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort(minVersion);
    }

    /**
     * Rebuilds the pages for the loaded categories. In edit mode it opens on the edited sticker's
     * category, and a negative selected position falls back to page 0.
     */
    private void setupPager() {
        sortRecycler.setVisibility(sortApis.isEmpty() ? View.GONE : View.VISIBLE);

        if (pageAdapter != null) {
            pageAdapter.clearPages();
        }

        StickerInfo param = sticker;
        if (param != null) {
            sortAdapter.selectById(param.getCategory());
            pageIndex = sortAdapter.getSelectedPosition();
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }

        pageAdapter = new EditDataPageAdapter(this, sortApis, dataUrl, "effect_faceblock", false, maxPages, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object item, ISortApi sort) {
                // Records the picked item. If there is no scan result, or there are no uncovered
                // faces, no session stickers and no sticker being edited, the dialog is shown and
                // nothing is applied.
                currntCatecotry = selectid = sort.getId();
                stickerPosition = position;
                pageAdapter.findIndexOf(selectid, stickerPosition);
                // 没有可遮挡的人脸和贴纸时提示未检测到人脸
                if (oldInfo == null || (oldInfo.getFaceKeys().isEmpty() && stickers.isEmpty() && !isSticker)) {
                    showFaceNotFound();
                    return;
                }

                applySelectedStyle();
            }

            @Override
            public void onItemsChanged(int pageIndex, ArrayList convertItems) {
                // The parameter pageIndex shadows the field, hence the qualified
                // ShelterFromFragment.this.pageIndex. Pages other than the visible one are
                // ignored.
                if (pageIndex != ShelterFromFragment.this.pageIndex) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                selectid = sortApis.get(pageIndex).getId();

                final StickerInfo targetSticker = sticker;
                // Only in edit mode, and only when the loaded page is the edited sticker's
                // category, is that sticker's item located and highlighted.
                if (targetSticker == null || !targetSticker.getCategory().equals(selectid)) {
                    return;
                }

                currntCatecotry = targetSticker.getCategory();
                sortAdapter.selectById(currntCatecotry);

                int sortPos = sortAdapter.getSelectedPosition();
                if (sortPos >= 0) {
                    // The selection moves from the current page to the category's position before
                    // pageIndex is updated.
                    pageAdapter.movePage(ShelterFromFragment.this.pageIndex, sortPos);
                    ShelterFromFragment.this.pageIndex = sortPos;
                    sortRecycler.smoothScrollToPosition(sortPos);
                }

                viewPager.setCurrentItem(ShelterFromFragment.this.pageIndex, false);
                pageAdapter.setTextAt(ShelterFromFragment.this.pageIndex, targetSticker.getResourceId());
                stickerPosition = pageAdapter.indexOfAt(ShelterFromFragment.this.pageIndex, targetSticker.getResourceId());

            }

        });
        viewPager.setAdapter(pageAdapter);

        viewPager.setCurrentItem(pageIndex, false);
        // Keeps pageIndex, selectid and the sort list selection in step when the user swipes
        // between pages.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                selectid = sortApis.get(pageIndex).getId();
                sortAdapter.selectById(selectid);
                sortRecycler.smoothScrollToPosition(pageIndex);
            }
        });
    }

    /**
     * Takes one of three paths. If there are no session stickers and faces were found, it records
     * one undo step and creates a sticker per face. If there are no session stickers and no faces,
     * it adopts the scene's existing stickers and asks the user to pick one to replace. Otherwise
     * it restyles the sticker selected in the drag handler, or all session stickers when none is
     * selected.
     */
    public final void applyStyle(final StyleInfo data) {
        if (data == null)
            return;
        if (stickers.isEmpty()) {
            if (!keys.isEmpty()) {
                editListener.getParamHandler().recordUndoWithMode(getResources().getString(R.string.prompt_add), 31);
                // Template copied once per face, so all new stickers share the style and the
                // current scene's time range.
                StickerInfo info = new StickerInfo();
                int[] range = editListener.getCurrentSceneRange();
                info.setStickerType(1);
                info.setTimelineRange(range[0], range[1]);
                info.setStyleId(data.pid);
                info.setCategory(data.category, data.icon);
                info.setResourceId(data.resourceId);
                info.setShelterId(data.shelterId);

                // One sticker per entry in keys; each takes the face at the same index in
                // oldInfo's face list.
                int len = keys.size();
                for (int i = 0; i < len; i++) {
                    StickerInfo sticker = info.copy();
                    // The id is the copy's hashCode, so each copy gets its own id before it is
                    // registered.
                    sticker.setId(sticker.hashCode());
                    FaceInfo.FaceKey key = (FaceInfo.FaceKey) oldInfo.getFaceKeys().get(i);
                    sticker.setFaceKey(key.getFaceKey());
                    sticker.setFaceBitmapPath(key.getTag());
                    editListener.updateIcon(sticker.getId(), data.icon);

                    editListener.getParamHandler().addSticker(sticker);
                    RectF faceRect = key.getRect();
                    // The centre stays in the face rect's fractional coordinates, while the rect
                    // given to adjustRectAspect is scaled to container pixels. For example, left
                    // 0.25 in a 1080-wide container gives 270.
                    sticker.setCenterxy(new float[]{faceRect.centerX(), faceRect.centerY()});
                    RectF rectF = new RectF(faceRect.left * container.getWidth(), faceRect.top * container.getHeight(),
                            faceRect.right * container.getWidth(), faceRect.bottom * container.getHeight());
                    FaceHandler.adjustRectAspect(sticker, data.srcWidth, data.srcHeight, rectF);

                    exportSticker(sticker);
                    stickers.add(sticker);
                }

                dragHandler.editFaceStickers(stickers);
            } else {
                ArrayList<StickerInfo> allStickers = editListener.getParamHandler().getStickersInRange(editListener.getCurrentSceneRange());
                dragHandler.editFaceStickers(allStickers);
                stickers.clear();
                stickers.addAll(allStickers);

                // -1 clears the item highlight, so the user must pick again after choosing which
                // sticker to replace.
                stickerPosition = -1;
                currntCatecotry = selectid = sortAdapter.getSelectedItem().getId();
                pageAdapter.findIndexOf(selectid, stickerPosition);
                showToast2(getString(R.string.vemultitrack_select_replace));
            }
            // Enables the remove-all button now that the session has stickers.
            imNone.setEnabled(true);
        }
        else {
            StickerInfo sticker;
            // An index of -1 means no single sticker is selected in the drag handler, so every
            // session sticker is restyled.
            int index = dragHandler.getFaceIndex();
            if (index != -1) {
                sticker = stickers.get(index);
                sticker.setStyleId(data.pid);
                sticker.setCategory(data.category, data.icon);
                sticker.setResourceId(data.resourceId);
                sticker.setShelterId(data.shelterId);
                sticker.setDisf(1);
                FaceHandler.adjustRectAspect(sticker, data.srcWidth, data.srcHeight, sticker.getRectOriginal());
                exportSticker(sticker);
                dragHandler.addFaceSticker(sticker);
            }
            else {
                for (int i = 0; i < stickers.size(); i++) {
                    sticker = stickers.get(i);
                    sticker.setStyleId(data.pid);
                    sticker.setCategory(data.category, data.icon);
                    sticker.setResourceId(data.resourceId);
                    sticker.setShelterId(data.shelterId);
                    sticker.setDisf(1);
                    FaceHandler.adjustRectAspect(sticker, data.srcWidth, data.srcHeight, sticker.getRectOriginal());
                    exportSticker(sticker);
                    dragHandler.addFaceSticker(sticker);
                }
            }
        }
    }

    /**
     * In the background, builds a StyleInfo from the media at info.mlocalpath using the sticker
     * temp path. Its shelterId is set to the picked item's resourceId, and it is registered with
     * StickerUtils and stored in LocalStickerData. If InvalidArgumentException is thrown, style
     * stays null and onEnd applies nothing.
     */
    public void prepareStyleSticker(StyleInfo info) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Result handed from onBackground to onEnd of the same task.
            private StyleInfo style;

            @Override
            public void onBackground() {
                try {
                    MediaObject object = new MediaObject(getContext(), info.mlocalpath);
                    File file = new File(PathUtils.stickerTempPath);
                    style = StickerUtils.getInstance().createStyleInfo(getContext(), object, file);
                    style.shelterId = info.resourceId;
                    StickerUtils.getInstance().getStyleInfos().add(style);
                    LocalStickerData.getInstance().insert(style);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (style == null)
                    return;
                if (!isSticker) {
                    applyStyle(style);
                    return;
                }
                // Marks that the edited sticker was restyled, so onBackPressed keeps its undo step.
                uninit = true;
                applyStyleToInfo(sticker, style);
            }
        });
    }

    /**
     * Records the container's aspect ratio and size on the sticker, for example 1080x1920 gives
     * 0.5625, then renders it into the editor video through StickerExportHandler.
     */
    public final void exportSticker(StickerInfo info) {
        if (info == null) {
            return;
        }

        View container = editListener.getContainer();
        int width = container.getWidth();
        int height = container.getHeight();

        info.setPreviewAsp(width * 1.0f / height);
        info.setParent(width, height);

        final VirtualVideo virtualVideo = editListener.getEditorVideo();
        info.removeListLiteObject(virtualVideo);//先移除 避免和编辑区不一样
        // 套用贴纸
        final StickerExportHandler exportStickerHandler = new StickerExportHandler(getContext(), info, width, height);
        exportStickerHandler.applyToVideo(virtualVideo);
    }

    /**
     * Restyles a single sticker in place, refits its rect to the style's source size, re-exports
     * it and shows it in the drag handler. It is used for the sticker opened in edit mode.
     */
    public final void applyStyleToInfo(StickerInfo sticker, StyleInfo style) {
        sticker.setStyleId(style.pid);
        sticker.setCategory(style.category, style.icon);
        sticker.setResourceId(style.resourceId);
        sticker.setShelterId(style.shelterId);
        FaceHandler.adjustRectAspect(sticker, style.srcWidth, style.srcHeight, sticker.getRectOriginal());
        exportSticker(sticker);
        dragHandler.addFaceSticker(sticker);
    }

    /**
     * Re-initialises face detection with the current proportion, container size and scenes, then
     * scans at the playback position converted to seconds. Results arrive through callback, which
     * replaces keys and oldInfo.
     */
    public final void refreshFaces() {
        thumbnailUtils.init(getContext().getApplicationContext(), editListener.getParamHandler().getProportion(),
                container.getWidth(), container.getHeight(), editListener.getSceneList(), callback);
        thumbnailUtils.extractFaces(Utils.intMillisToSeconds(editListener.getCurrentPosition()));
    }

    /**
     * Besides the dialog, whose button only closes it, clears the item highlight in the selected
     * category so a rejected pick does not stay selected.
     */
    public final void showFaceNotFound() {
        AlertDialog.showAlert(getContext(), "", getString(R.string.vemultitrack_face_not_found_msg),
                        getString(R.string.sure))
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        stickerPosition = -1;
        currntCatecotry = selectid = sortAdapter.getSelectedItem().getId();
        pageAdapter.findIndexOf(selectid, stickerPosition);
    }

    /**
     * In edit mode, moves the list and pager to the sticker's category and highlights its item.
     * Otherwise, resets to the first category with no item highlighted and pageIndex 0.
     */
    private void syncSelection() {
        if (sticker != null) {
            currntCatecotry = sticker.getCategory();
            sortAdapter.selectById(sticker.getCategory());
            int selectedPos = sortAdapter.getSelectedPosition();
            if (selectedPos >= 0) {
                pageAdapter.movePage(pageIndex, selectedPos);
                pageIndex = selectedPos;
                sortRecycler.smoothScrollToPosition(selectedPos);
            }
            viewPager.setCurrentItem(pageIndex, false);

            pageAdapter.setTextAt(pageIndex, sticker.getShelterId());
            stickerPosition = pageAdapter.indexOfAt(pageIndex, sticker.getResourceId());

        } else {
            sortAdapter.setSelected(0);
            sortRecycler.smoothScrollToPosition(0);
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
            pageAdapter.movePage(pageIndex, 0);

            selectid = sortAdapter.getSelectedId();
            pageAdapter.findIndexOf(selectid, -1);
            pageAdapter.setPageIndex(0, 0);
            pageIndex = 0;
        }
    }

    /**
     * Treats a finished download like an item click. The broadcast's item position (default -1)
     * becomes stickerPosition in the selected category. Broadcasts are ignored while the panel is
     * not visible.
     */
    private final BroadcastReceiver downReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!visible)
                return;
            if (TextUtils.equals("Sticker_download_success", action)) {
                stickerPosition = intent.getIntExtra("downloaded_item_position", -1);
                currntCatecotry = selectid = sortAdapter.getSelectedItem().getId();
                pageAdapter.findIndexOf(selectid, stickerPosition);
                if (oldInfo == null || (oldInfo.getFaceKeys().isEmpty() && stickers.isEmpty() && !isSticker)) {
                    showFaceNotFound();
                    return;
                }

                applySelectedStyle();
            }
        }
    };

    /**
     * Stores the URLs and minimum version under the keys that onAttach reads back.
     */
    public static ShelterFromFragment newInstance(String typeUrl, String dataUrl, int minVer) {
        ShelterFromFragment fragment = new ShelterFromFragment();

        Bundle bundle = new Bundle();
        bundle.putString("param_type_url", typeUrl);
        bundle.putString("param_data_url", dataUrl);
        bundle.putInt("param_min_ver", minVer);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString("param_type_url");
            dataUrl = bundle.getString("param_data_url");
            minVersion = bundle.getInt("param_min_ver");
        }

        // The host must implement VideoHandlerListener, otherwise this cast throws
        // ClassCastException.
        editListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // thumbnailUtils is created before any scan. initLoadingView runs before refreshFaces
        // because the scan reads container.
        rootView = inflater.inflate(R.layout.fragment_edit_shelter_from, container, false);
        thumbnailUtils = new ThumbnailUtils();
        applyTopMenuHeight();
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        imNone = (ImageView) findView(R.id.sort_none);
        imNone.setEnabled(false);
        // Removes every shelter from both the param handler and the editor video, notifies and
        // saves the change, then scans faces again so all faces count as uncovered. The button is enabled only after applyStyle has
        // run.
        imNone.setOnClickListener(v -> {
            for (StickerInfo s : stickers) {
                /**从新的框架移除item*/
                editListener.getParamHandler().removeSticker(s);
                /**从原始框架移除item*/
                s.removeListLiteObject(editListener.getEditorVideo());
                /**从原始框架移除item对象*/
                editListener.getEditorVideo().deletePIP(s.getPip(), true);
            }
            imNone.setEnabled(false);
            editListener.getEditor().refresh();
            pageAdapter.findIndexOf(selectid, -1);
            editListener.getParamHandler().onDataChanged(31, true);
            stickers.clear();

            refreshFaces();
        });
        initLoadingView();
        // An undo step is recorded here only if a sticker was set before the view was created.
        // onBackPressed later drops it if no style was applied.
        refreshFaces();
        initSortList();
        if (editListener != null && sticker != null) {
            editListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), 31);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
        }
        thumbnailUtils = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in initSortList.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //刷新人脸
            refreshFaces();
            syncSelection();
            if (sticker != null) {
                dragHandler.editFaceSticker(sticker);
            }

            visible = true;
            if (isSticker) {
                if (editListener != null && sticker != null) {
                    editListener.getParamHandler().recordUndoWithMode(getString(R.string.prompt_cover), 31);
                }
            }
        }
    }


    /**
     * Enters edit mode even when info is null, although syncing is skipped then. Before the views
     * exist, setupPager and onItemsChanged pick up the sticker instead.
     */
    public void setSticker(StickerInfo info) {
        this.sticker = info;

        isSticker = true;
        uninit = false;

        if (sticker == null) {
            return;
        }

        if (this.sortAdapter != null) { // 如果已初始化
            syncSelection();
            visible = true;
        }
    }

    /**
     * Deleting a sticker in edit mode closes the panel. In face mode it drops the sticker from the
     * session and closes the panel when the last one is gone. The item highlight is cleared first
     * in both cases.
     */
    public void setDragHandler(EditDragHandler dragHandler) {
        this.dragHandler = dragHandler;
        dragHandler.setOnDeleteListener((sticker1) -> {
            pageAdapter.findIndexOf(selectid, -1);
            if (isSticker) {
                onBackPressed();
            } else {
                stickers.remove((StickerInfo) sticker1);
                if (stickers.isEmpty()) {
                    onBackPressed();
                }
            }
        });
    }
}
