/*
 * Shows the media files stored on a connected camera as a three-column grid, with paged-in
 * thumbnails, video durations and stabilization badges, plus a select mode for batch delete and
 * download. The grid's data comes from a per-device view model looked up by the device mode string
 * in setListeners, and loadMedia fills the adapter from it. Later updates, such as resolved
 * durations, stabilization results and selection changes, refresh single rows through
 * reference-compared payload strings instead of rebinding whole items. One device protocol gets
 * extra handling: a load-progress dialog, an intercepted back press and a delayed finish from the
 * left button. Teardown in onDestroy restores the global CommonConstant flag and releases the view
 * model.
 */
package com.altavan.sportdv.ui.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.CommonTipsDialog;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.commlib.utils.RxBus;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.utils.UMengUtils;
import com.altavan.commlib.widget.StatusBarHolderView;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DeviceMediaLoadProgress;
import com.altavan.sportdv.event.NovatekEvent;
import com.altavan.sportdv.event.SupportSuperSteadyEvent;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.hyt.HytHisi2Protocol;
import com.altavan.sportdv.net.protocol.icatchV77.IcatchV77Protocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekProtocol;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.media.dialog.SuperSteadyDialogUtils;
import com.altavan.sportdv.utils.glide.transform.RoundRadiusTransform;
import com.altavan.sportdv.widgets.MediaDecoration;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceAlbumActivity extends BaseActivity {

    public RecyclerView mediaRecycler;
    public SwipeRefreshLayout refreshLayout;
    public StatusBarHolderView statusBarHolder;
    public ImageView leftButton;
    public TextView cancelText;
    public TextView titleText;
    public ImageView selectMenu;
    public TextView selectAllText;
    /**
     * True while the grid is in batch-select mode; read by bind code and click handling to decide
     * between toggling a selection and opening details.
     */
    public boolean inSelectMode;
    public Group bottomMenuGroup;
    public Barrier barrier;
    public TextView selectedCountText;
    public ImageView deleteButton, downloadButton;
    public BaseQuickAdapter<MediaBean, BaseViewHolder> adapter;
    public AlbumViewModel viewModel;
    public Disposable dataDisposable;

    /**
     * The three payload strings are matched in convertPayloads with ==, so callers must pass these
     * exact field instances; an equal but different String would match no branch and refresh
     * nothing.
     */
    public String selectPayload = "PLALOAD_SELECT";
    public String superSteadyPayload = "PLALOAD_SUPER_STEADY";
    public String durationPayload = "PAYLOAD_DURATION";
    public CommonTipsDialog deleteTipsDialog;
    public CommonTipsDialog batchSelectTipsDialog;
    /**
     * Becomes true after the first load succeeds or fails, so the empty view only appears once a
     * load has finished, not while the first request is still running.
     */
    public boolean dataLoaded;
    public GridLayoutManager layoutManager;
    public String deviceMode;
    /**
     * Running count of selected items, kept in step by toggleSelection, toggleSelectAll and
     * setSelectMode rather than recounted from the list.
     */
    public int selectedCount;

    /**
     * Looks up the views and routes every clickable one to onViewClicked, which dispatches on the
     * view id.
     */
    private void initViews() {
        mediaRecycler = findViewById(R.id.rv_media);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusBarHolder = findViewById(R.id.statebar);
        leftButton = findViewById(R.id.iv_left_button);
        cancelText = findViewById(R.id.tv_cancel);
        titleText = findViewById(R.id.tv_title);
        selectMenu = findViewById(R.id.iv_select_menu);
        selectAllText = findViewById(R.id.tv_select_all);
        barrier = findViewById(R.id.barrier);
        bottomMenuGroup = findViewById(R.id.group_bottom_menu);
        selectedCountText = findViewById(R.id.tv_selected_count);
        deleteButton = findViewById(R.id.iv_delete);
        downloadButton = findViewById(R.id.iv_download);

        // 统一绑定点击事件
        selectAllText.setOnClickListener(this::onViewClicked);
        deleteButton.setOnClickListener(this::onViewClicked);
        downloadButton.setOnClickListener(this::onViewClicked);
        cancelText.setOnClickListener(this::onViewClicked);
        titleText.setOnClickListener(this::onViewClicked);
        selectMenu.setOnClickListener(this::onViewClicked);
        leftButton.setOnClickListener(this::onViewClicked);
    }

    /**
     * Opens the album for one device; the mode string travels under the "DEVICE_MODE" extra and is
     * read back in both initView and setListeners.
     */
    public static void startDeviceAlbum(Context context, String deviceMode) {
        AnalyticsHelper.INSTANCE.logEvent("进入回放页面", null);
        Intent intent = new Intent(context, DeviceAlbumActivity.class);
        intent.putExtra("DEVICE_MODE", deviceMode);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Builds the grid, its adapter, the scroll and click handlers and, for two device models,
        // the stabilization-result subscription; it does not load data, which happens in
        // setListeners.
        setImmersiveStatusBar();
        initViews();
        //根据导航栏高度设置内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_album), (v, insets) -> {
            final Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // Turned off for the lifetime of this screen and set back to true in onDestroy.
        CommonConstant.enabled = false;
        deviceMode = getIntent().getStringExtra("DEVICE_MODE");
        titleText.setText(R.string.device_album);
        RoundRadiusTransform roundRadiusTransform = new RoundRadiusTransform(10);
        roundRadiusTransform.setCorners(true, true, false, false);
        layoutManager = new GridLayoutManager(asContext(), 3, GridLayoutManager.VERTICAL, false);
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.addItemDecoration(new MediaDecoration(asContext()));
        adapter = new BaseQuickAdapter<MediaBean, BaseViewHolder>(R.layout.layout_media_item) {

            @Override
            public void convert(@NonNull BaseViewHolder helper, MediaBean item) {
                try {
                    ImageView itemImg = helper.getView(R.id.item_media_img);
                    // For the IcatchV77 protocol, files the device cannot play get the default
                    // image instead of a thumbnail request.
                    if (viewModel != null && viewModel.protocol != null
                            && viewModel.protocol instanceof IcatchV77Protocol) {
                        if (item.isSupportPlay()) {
                            Glide.with(DeviceAlbumActivity.this)
                                    .load(item.getThumbUrl())
                                    .signature(new ObjectKey(item.getThumbUrl().hashCode()))
                                    .placeholder(com.altavan.icon.R.drawable.pic_default_img)
                                    .error(com.altavan.icon.R.drawable.pic_default_img)
                                    .centerCrop()
                                    .into(itemImg);


                        } else {
                            Glide.with(DeviceAlbumActivity.this)
                                    .load(com.altavan.icon.R.drawable.pic_default_img)
                                    .centerCrop()
                                    .into(itemImg);

                        }
                    } else {
                        Glide.with(DeviceAlbumActivity.this)
                                .load(item.getThumbUrl())
                                .signature(new ObjectKey(item.getThumbUrl().hashCode()))
                                .placeholder(com.altavan.icon.R.drawable.pic_default_img)
                                .error(com.altavan.icon.R.drawable.pic_default_img)
                                .centerCrop()
                                .into(itemImg);
                    }
                    //视频，计算时长
                    helper.setGone(R.id.item_media_duration, item.isVideo() && item.getDuration() != 0)
                            .setGone(R.id.iv_super_steady_symbol, item.isSuperSteady())
                            .setGone(R.id.item_selected_status, inSelectMode)
                            .setGone(R.id.iv_video_symbol, item.isVideo())
                            .getView(R.id.item_selected_status).setSelected(item.isSelected());
                    if (item.isVideo()) {
                        helper.setText(R.id.item_media_duration, formatDuration(item.getDuration()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void convertPayloads(@NonNull BaseViewHolder holder, MediaBean item, @NonNull List<Object> payloads) {
                super.convertPayloads(holder, item, payloads);

                for (Object object : payloads) {
                    if (object == selectPayload) {
                        holder.setVisible(R.id.item_selected_status, inSelectMode)
                                .getView(R.id.item_selected_status).setSelected(item.isSelected());
                    } else if (object == superSteadyPayload) {
                        holder.setGone(R.id.iv_super_steady_symbol, item.isSuperSteady());
                    } else if (object == durationPayload) {
                        if (item.isVideo()) {
                            // A duration payload arrives once resolveUrls has filled in the
                            // duration, so the label appears only when the value is non-zero.
                            holder.setGone(R.id.item_media_duration, item.getDuration() != 0)
                                    .setText(R.id.item_media_duration, formatDuration(item.getDuration()));
                        }
                    }
                }
            }
        };
        mediaRecycler.setAdapter(adapter);
        mediaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (isFinishing()) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(DeviceAlbumActivity.this).resumeRequests();
                } else {
                    Glide.with(DeviceAlbumActivity.this).pauseRequests();
                }
            }
        });
        refreshLayout.setOnRefreshListener(this::onRefresh);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                MediaBean mediaFile = DeviceAlbumActivity.this.adapter.getItem(position);
                if (viewModel != null && viewModel.protocol != null
                        && viewModel.protocol instanceof IcatchV77Protocol) {
                    if (mediaFile != null && mediaFile.isSupportPlay()) {
                        if (inSelectMode) {
                            toggleSelection(mediaFile, position);
                        } else {
                            openDetails(mediaFile, position);
                        }
                    } else {
                        ToastUtil.showToast(DeviceAlbumActivity.this, getString(com.altavan.picture.R.string.picture_video_toast));
                        return;
                    }
                } else {
                    if (inSelectMode) {
                        toggleSelection(mediaFile, position);
                    } else {
                        openDetails(mediaFile, position);
                    }
                }


            }
        });

        // Only these two device models listen for stabilization results, which arrive on the event
        // bus as the device finishes processing a file.
        if (DevicePlatform.KEYCHAIN_ICATCH.getDevicelModel().equals(deviceMode) || DevicePlatform.SNX91.getDevicelModel().equals(deviceMode)) {
            //超级防抖生成消息
            ((Flowable<SupportSuperSteadyEvent>) RxBus.getInstance().toFlowable(SupportSuperSteadyEvent.class))
                    .subscribeOn(Schedulers.computation())
                    .map(this::findUpdatedMedia)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new Consumer<MediaBean>() {
                        @Override
                        public void accept(MediaBean superSteadyBean) {
                            // The refresh needs the adapter's own instance, which findUpdatedMedia
                            // returns when a file name matches; the index check skips the row
                            // refresh when the list does not contain the returned bean.
                            int index = adapter.getData()
                                    .indexOf(superSteadyBean);
                            if (index >= 0) {
                                adapter.notifyItemChanged(index, superSteadyPayload);
                            }
                        }
                    }, e -> LogUtil.logDebugWithTagAndException("AlbumFragment", e.getMessage(), e));
        }

    }

    /**
     * Finds the list entry whose file name equals the event's file, copies the new stabilization
     * flag onto it and returns that entry; with no match the event's own bean is returned
     * unchanged.
     */
    public final MediaBean findUpdatedMedia(SupportSuperSteadyEvent supportSuperSteadyEvent) {
        MediaBean superSteadyBean = supportSuperSteadyEvent.getMediaBean();
        for (int i = 0; i < adapter.getData().size(); i++) {
            MediaBean mediaBean = adapter.getItem(i);
            if (mediaBean.getFileName().equals(supportSuperSteadyEvent.getMediaBean().getFileName())) {
                mediaBean.setSuperSteady(supportSuperSteadyEvent.getMediaBean().isSuperSteady());
                superSteadyBean = mediaBean;
                break;
            }
        }
        return superSteadyBean;
    }

    /**
     * Installed only for the HytHisi2 protocol; while the load-progress dialog is up, back asks
     * for confirmation instead of leaving.
     */
    public final void registerBackPressCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                    if (loadingDialog.isShowing()) {
                        new CommonTipsDialog(asContext(), Gravity.CENTER, false)
                                .setTitle(getString(R.string.tips_title))
                                .setMessage(getString(R.string.loading_file_to_cancel))
                                .setCancelButton(getString(com.pelvovik.R.string.yes), (dialogFragment, view) -> confirmExit(dialogFragment, view))
                                .setConfirmButton(getString(com.pelvovik.R.string.no), (dialogFragment, view) -> cancelExit(dialogFragment, view))
                                .show(getSupportFragmentManager(), "Not enough ");
                    } else {
                        // Disabling this callback before re-dispatching lets the press reach the
                        // next handler instead of looping back here.
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
            }

            // Bound to the "yes" button. After the loading dialog is dismissed the press is
            // dispatched again, and this callback, still enabled, now finds the dialog hidden and
            // takes the disable-and-forward branch.
            public final void confirmExit(DialogFragment dialogFragment, View view) {
                loadingDialog.dismiss();
                dialogFragment.dismiss();
                getOnBackPressedDispatcher().onBackPressed();
            }

            // Bound to the "no" button; only the prompt closes and loading continues.
            public final void cancelExit(DialogFragment dialogFragment, View view) {
                dialogFragment.dismiss();
            }
        });
    }

    /**
     * Enters or leaves select mode. Either way every item is unselected, the count is reset to 0
     * and only the selection markers are refreshed through the select payload.
     */
    public final void setSelectMode(boolean isSelectMode) {
        boolean canScrollVertically = mediaRecycler.canScrollVertically(1);
        LogUtil.logVerboseWithTag("AlbumFragment", "是否能向上滚动" + canScrollVertically);
        bottomMenuGroup.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        // Direction 1 checks whether the list can still scroll toward its end; when it cannot, the
        // grid jumps to the last item once the bottom menu is made visible.
        if (isSelectMode && !canScrollVertically) {
            mediaRecycler.scrollToPosition(adapter.getItemCount() - 1);
        }
        refreshLayout.setEnabled(!isSelectMode);
        inSelectMode = isSelectMode;
        selectAllText.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        cancelText.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        leftButton.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        selectMenu.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        for (MediaBean data : adapter.getData()) {
            data.setSelected(false);
        }
        selectedCount = 0;
        selectAllText.setText(R.string.action_selectAll);
        selectedCountText.setText(getString(R.string.album_selected_count, selectedCount));
        notifyPayloadChanged(selectPayload);
    }

    /**
     * Shows the empty layout and hides the select menu only when a finished load left the list
     * empty; otherwise the select menu follows select mode.
     */
    public final void updateEmptyView() {
        if (adapter != null && adapter.getData().size() == 0 && dataLoaded) {
            adapter.setEmptyView(R.layout.empty_media_view, mediaRecycler);
            selectMenu.setVisibility(View.GONE);
        } else {
            selectMenu.setVisibility(inSelectMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Deletes the given files on the device. Each confirmed deletion removes that bean from the
     * list, and the grid is redrawn once at the end.
     */
    public final void deleteMedia(final List<MediaBean> selectedMediaList) {
        viewModel.removeMedia(selectedMediaList)
                .compose(RxUtils.composeIoScheduler())
                .subscribe(new HttpObserver<MediaBean>(this) {
                    @Override
                    public void onNext(MediaBean bean) {
                        LogUtil.logVerboseWithTag("AlbumFragment", "deleted: " + bean.getFileName());
                        adapter.getData().remove(bean);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        adapter.notifyDataSetChanged();
                        setSelectMode(false);
                        updateEmptyView();
                        boolean mediafail = false;
                        // Any selected bean still in the list after completion was not deleted, so
                        // one such bean is enough to show the failure toast instead of the success
                        // toast.
                        if (selectedMediaList != null && selectedMediaList.size() > 0) {
                            for (MediaBean fail : selectedMediaList) {
                                if (adapter.getData().contains(fail)) {
                                    mediafail = true;
                                    showToast(getString(R.string.preview_set_fail));
                                    break;
                                }

                            }
                        }
                        if (!mediafail) {
                            showToast(getString(R.string.deletefile_success));
                        }
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String errorMsg) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Asks for media storage permission first; the grant result and the selection captured at
     * click time go to handleDownloadCheck.
     */
    public final void downloadMedia(final List<MediaBean> selectedMedia) {
        ((Observable<Boolean>) requestPermission(AppUtil.getMediaPermissions()))
                .as(RxUtils.autoDispose(this))
                .subscribe(isGrant -> handleDownloadCheck(selectedMedia, isGrant), Throwable::printStackTrace);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album;
    }

    /**
     * Builds a new list of the currently selected beans in grid order; it is empty when nothing is
     * selected.
     */
    public final List<MediaBean> getSelectedMedia() {

        List<MediaBean> selectedMedia = new ArrayList<>();
        for (MediaBean data : adapter.getData()) {
            if (data.isSelected()) {
                selectedMedia.add(data);
            }
        }
        return selectedMedia;
    }


    /**
     * Decides what a download request does. Without permission it offers the settings page; with
     * an empty selection it shows a toast.
     */
    public final void handleDownloadCheck(List<MediaBean> selectedMedia, Boolean aBoolean) {
        if (aBoolean) {
            if (selectedMedia != null && selectedMedia.size() != 0) {
                //  有超级防抖文件与其他文件一起下载时，阻止下载
                int superSteadyCount = 0;
                for (MediaBean mediaBean : selectedMedia) {
                    if (mediaBean.isSuperSteady()) {
                        superSteadyCount++;
                    }
                }
                // Stabilized files cannot be mixed with ordinary ones: with 3 selected and 1
                // stabilized the batch tip is shown, with 3 of 3 the stabilization dialog handles
                // them, and in neither case does the normal download start.
                if (superSteadyCount > 0) {
                    //全部为超级防抖，才能下载
                    if (selectedMedia.size() == superSteadyCount) {
                        SuperSteadyDialogUtils.showSuperSteadyDialog(asContext(), getSupportFragmentManager(), deviceMode, selectedMedia);
                    } else {
                        // 有部分不是超级防抖
                        showNotSupportBatchTips();
                    }
                    return;
                }
                // Only selections with no stabilized files reach the download manager, after which
                // select mode is left.
                DownloadManagerActivity.launchWithTasks(asContext(), selectedMedia, deviceMode);
                setSelectMode(false);
            } else {
                showToast(getString(R.string.album_media_select_empty_tips));
            }
        } else {
            showLoginTipsWithListener(com.altavan.commlib.R.string.app_prompt, getString(R.string.permission_strorage_not), R.string.to_set, v -> AppUtil.openPermissionSettings());
        }
    }

    /**
     * Timer callback for the left button; the emitted value is ignored.
     */
    public final void finishAfterDelay(Long aLong) {
        finish();
    }

    /**
     * Updates the loading dialog with text such as "12/40" (count/total) until an event marks
     * loading finished, which hides it.
     */
    public final void onLoadProgress(DeviceMediaLoadProgress loadProgress) {
        if (loadProgress.loadFinish) {
            hideLoading();
        } else {
            loadingDialog.setTipText(loadProgress.count + "/" + loadProgress.total);
        }
    }

    public final void onLoadError(Throwable throwable) {
        hideLoading();
        ToastUtil.showResourceToast(this, com.pelvovik.R.string.load_http_failed);
        LogUtil.logVerbose("跳转到更多任务异常 " + throwable.getLocalizedMessage());

    }

    /**
     * Shows the refresh spinner and disables the left button until a list or an error arrives;
     * viewModel must already be set, which setListeners does before calling this.
     */
    public void loadMedia() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        ImageView leftButton = findViewById(R.id.iv_left_button);
        leftButton.setEnabled(false);
        viewModel.loadMediaList()
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<List<MediaBean>>() {
                    @Override
                    public void onNext(List<MediaBean> picture) {
                        // The returned list replaces the adapter data, so the beans the adapter
                        // holds are the instances that later duration and stabilization updates
                        // look up.
                        adapter.setNewData(picture);
                        LogUtil.logVerboseWithTag("AlbumFragment", "获取媒体文件成功     " + picture.size());
                        refreshLayout.setRefreshing(false);
                        leftButton.setEnabled(true);
                        dataLoaded = true;
                        updateEmptyView();
                        // Duration resolution is skipped for this one device model string.
                        if (!deviceMode.equals("EK7000 V316")) {
                            loadMediaDurations(picture);
                        }


                    }


                    @Override
                    public void onComplete() {
                        super.onComplete();
                        leftButton.setEnabled(true);
                    }

                    @Override
                    public void onErrorMsg(int errorCode, String errorMsg) {
                        LogUtil.logVerboseWithTag("AlbumFragment", "获取媒体文件失败: " + errorMsg + "\n设备型号:" + deviceMode);
                        refreshLayout.setRefreshing(false);
                        leftButton.setEnabled(true);
                        // A failed load also counts as finished, so an empty list then shows the
                        // empty view rather than a blank grid.
                        dataLoaded = true;
                        updateEmptyView();
                        // For this protocol the load-progress dialog is closed here, since a
                        // failed load sends no finish event.
                        if (viewModel.protocol instanceof HytHisi2Protocol) {
                            loadingDialog.hide();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (inSelectMode) {
            setSelectMode(false);
        } else {
            showLoading();
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(RxUtils.autoDispose(this))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            hideLoading();
                            DeviceAlbumActivity.super.onBackPressed();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {

                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // A protocol is created for the mode only to test its type; Novatek devices get an event
        // announcing that this screen is closing.
        if (DeviceProtocolProvider.getInstance().createProtocol(deviceMode) instanceof NovatekProtocol) {
            RxBus.getInstance().post(new NovatekEvent());
        }
        super.onDestroy();
        CommonConstant.enabled = true;
        // Releases the view model kept for this device mode, then starts a stabilization check
        // whose results and errors are ignored here.
        MediaModelProvider.getInstance().removeViewModel(deviceMode);
        viewModel.checkSuperSteady().subscribe(new HttpObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {

            }

            @Override
            public void onErrorMsg(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail loads stop while the screen is not in front and resume in onResume only if
        // they are paused.
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Glide.with(this).isPaused()) {
            Glide.with(this).resumeRequests();
        }
    }

    @Override
    public void onStart() {
        // Redraws the whole grid on every return to the foreground; adapter is null until initView
        // has run.
        super.onStart();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Single click dispatcher for the toolbar and bottom menu, keyed on view id.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_delete) {
            UMengUtils.reportEvent(this, UMengUtils.albumMgmtButtonClickEvent, UMengUtils.buttonNameKey, UMengUtils.deleteAction);
            if (getSelectedMedia().size() > 0) {
                showDeleteDialog();
            } else {
                showToast(getString(R.string.album_media_select_empty_tips));
            }
        } else if (id == R.id.iv_download) {
            UMengUtils.reportEvent(this, UMengUtils.albumMgmtButtonClickEvent, UMengUtils.buttonNameKey, UMengUtils.downloadAction);
            downloadMedia(getSelectedMedia());
        } else if (id == R.id.iv_left_button) {
            // For HytHisi2 the left button finishes the screen directly after 200 ms, bypassing
            // onBackPressed and its loading step; other protocols go through onBackPressed.
            if (viewModel.protocol instanceof HytHisi2Protocol) {
                if (inSelectMode) {
                    setSelectMode(false);
                } else {
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(RxUtils.autoDispose(this))
                            .subscribe(this::finishAfterDelay, Throwable::printStackTrace);
                }
            } else {
                onBackPressed();
            }
        } else if (id == R.id.tv_title) {
        } else if (id == R.id.tv_select_all) {
            toggleSelectAll();
        } else if (id == R.id.iv_select_menu) {
            setSelectMode(true);
        } else if (id == R.id.tv_cancel) {
            UMengUtils.reportEvent(this, UMengUtils.albumMgmtButtonClickEvent, UMengUtils.buttonNameKey, UMengUtils.cancelAction);
            setSelectMode(false);
        }
    }

    /**
     * Rebinds every row with the given payload, so only the part named by the payload is redrawn.
     */
    public final void notifyPayloadChanged(String selectPayload) {
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), selectPayload);
    }

    /**
     * Empties the grid before reloading so stale items are not shown while the device is queried
     * again.
     */
    public void onRefresh() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        loadMedia();
    }

    /**
     * Opens the detail pager at the tapped position; only the mode and the position are passed.
     */
    public final void openDetails(MediaBean mediaFile, int position) {
        MediaDetailsListActivity.start(asContext(), deviceMode, position);
    }

    /**
     * Formats seconds as zero-padded hours, minutes and seconds with two spaces after each colon;
     * for example 3725 gives 01:  02:  05. Hours of 100 or more are printed with all their digits.
     */
    public String formatDuration(int duration) {
        StringBuilder sb = new StringBuilder();
        sb.append(duration / 3600 < 10 ? "0" : "").append(duration / 3600).append(":  ");
        int second = duration % 3600;
        sb.append(second / 60 < 10 ? "0" : "").append(second / 60).append(":  ");
        sb.append(second % 60 < 10 ? "0" : "").append(second % 60);
        return sb.toString();
    }

    public final void toggleSelectAll() {
        // Selects all unless the count already equals the item count, in which case all are
        // cleared; the label flips between select all and unselect all to match.
        boolean selected = selectedCount != adapter.getItemCount();
        for (MediaBean data : adapter.getData()) data.setSelected(selected);
        if (selected) {
            selectedCount = adapter.getItemCount();
            selectAllText.setText(R.string.action_un_select_all);
        } else {
            selectedCount = 0;
            selectAllText.setText(R.string.action_selectAll);
        }
        selectedCountText.setText(getString(R.string.album_selected_count, selectedCount));
        notifyPayloadChanged(selectPayload);
    }

    /**
     * Flips one item and keeps the count in step; with 5 items and 4 selected, selecting the fifth
     * makes the count 5 and switches the label to unselect all.
     */
    public final void toggleSelection(MediaBean mediaFile, int position) {
        mediaFile.setSelected(!mediaFile.isSelected());
        if (mediaFile.isSelected()) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        LogUtil.logVerboseWithTag("AlbumFragment", "mSelectedCount " + selectedCount);
        selectAllText.setText(selectedCount == adapter.getItemCount() ? R.string.action_un_select_all : R.string.action_selectAll);
        selectedCountText.setText(getString(R.string.album_selected_count, selectedCount));
        adapter.notifyItemChanged(position, selectPayload);
    }

    /**
     * The dialog is built on first use and reused afterwards. Its confirm button reads the
     * selection when it is pressed, so selection changes made while it is open are included.
     */
    public final void showDeleteDialog() {
        if (deleteTipsDialog == null) {
            deleteTipsDialog = new CommonTipsDialog(asContext(), Gravity.BOTTOM)
                    .setTitle(getString(R.string.action_delete))
                    .setMessage(getString(R.string.deletefile_msg))
                    .setConfirmButton(getString(R.string.ok), new OnCommDialogInterface() {
                        @Override
                        public void onClick(@Nullable DialogFragment dialogFragment, @Nullable View v) {
                            dialogFragment.dismiss();
                            deleteMedia(getSelectedMedia());
                        }
                    })
                    .setCancelButton(getString(R.string.cancel), new OnCommDialogInterface() {
                        @Override
                        public void onClick(@Nullable DialogFragment dialogFragment, @Nullable View v) {
                            dialogFragment.dismiss();
                        }
                    });
        }
        deleteTipsDialog.show(getSupportFragmentManager(), "deleteTips");
    }

    /**
     * Shows the loading dialog and follows progress events from the bus until the activity is
     * destroyed; a stream error hides the dialog and shows a load-failed toast.
     */
    public final void observeLoadProgress() {
        loadingDialog.show();
        ((Flowable<DeviceMediaLoadProgress>) RxBus.getInstance().toFlowable(DeviceMediaLoadProgress.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(this::onLoadProgress, e -> onLoadError(e));
    }


    @Override
    public void setListeners() {
        // Reads the device mode again, gets its shared view model and starts the first load; the
        // two HytHisi2 extras need viewModel, so they are set up after it.
        setImmersiveStatusBar();
        deviceMode = getIntent().getStringExtra("DEVICE_MODE");
        viewModel = MediaModelProvider.getInstance().getViewModel(deviceMode);
        loadMedia();

        if (viewModel.protocol instanceof HytHisi2Protocol) {
            registerBackPressCallback();
            observeLoadProgress();
        }
    }

    /**
     * The dialog object is reused, but its title, message and button are set again on every call
     * before it is shown.
     */
    public final void showNotSupportBatchTips() {
        if (batchSelectTipsDialog == null) {
            batchSelectTipsDialog = new CommonTipsDialog(asContext(), Gravity.BOTTOM);

        }
        batchSelectTipsDialog.setTitle(getString(R.string.tips_title))
                .setMessage(getString(R.string.device_playback_down_video_error_message))
                .setConfirmButton(getString(com.pelvovik.R.string.album_dialog_ok), new OnCommDialogInterface() {
                    @Override
                    public void onClick(@Nullable DialogFragment dialogFragment, @Nullable View v) {
                        dialogFragment.dismiss();
                    }
                })
                .show(getSupportFragmentManager(), "notSupportBatchSelect");
    }

    /**
     * Resolves durations for the loaded files and refreshes each row as its bean is emitted.
     * Stream errors are ignored, leaving those rows without a duration.
     */
    public final void loadMediaDurations(List<MediaBean> mediaBeans) {
        if ((mediaBeans == null && mediaBeans.size() == 0) || TextUtils.isEmpty(deviceMode)) {
            return;
        }
        // A previous resolution still running is disposed first, so after a refresh only one
        // stream updates the grid.
        if (dataDisposable != null && !dataDisposable.isDisposed()) {
            dataDisposable.dispose();
        }
        dataDisposable = viewModel.resolveUrls(mediaBeans)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new Consumer<MediaBean>() {
                    @Override
                    public void accept(MediaBean streamData) {
                        int index = adapter.getData()
                                .indexOf(streamData);
                        if (index >= 0) {
                            adapter.notifyItemChanged(index, durationPayload);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }
}
