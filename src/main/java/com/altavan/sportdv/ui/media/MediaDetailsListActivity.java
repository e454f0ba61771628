/*
 * Shows the album items one page at a time in a ViewPager2 and offers delete, share or download
 * for the page on screen. start() packs the device model and starting index into the intent.
 * setListeners reads them back and takes the model's AlbumViewModel from MediaModelProvider, then
 * adopts its media list as mediaList. The inner adapter builds a video or image fragment per item
 * from that list. The page callback keeps currentPosition and the title in step, and the menu
 * actions all act on mediaList.get(currentPosition). SD-card removal and device disconnect events
 * close the screen.
 */
package com.altavan.sportdv.ui.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.jzvd.Jzvd;

import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.CommonTipsDialog;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.commlib.utils.RxBus;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.commlib.utils.UMengUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DisconnectDeviceEvent;
import com.altavan.sportdv.event.SdCardRemoveEvent;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.media.dialog.SuperSteadyDialogUtils;
import com.altavan.sportdv.utils.NetworkUtils;
import com.altavan.sportdv.utils.ShareUtils;
import com.altavan.sportdv.widgets.PopMenuList;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaDetailsListActivity extends BaseActivity {

    public ImageButton backButton;
    public TextView titleView;
    public ImageView menuButton;
    public ViewPager2 viewPager;

    /**
     * Index into mediaList of the page on screen. It starts from the intent, is updated by
     * pageChangeCallback, and is read by delete, share, download and finish().
     */
    public int currentPosition;
    public String deviceMode;
    public List<MediaBean> mediaList;
    public boolean closing = false;
    public MediaDetialAdapter adapter;
    public PopMenuList popMenu;
    public CommonTipsDialog deleteDialog;
    public AlbumViewModel viewModel;

    @Override
    public void initView() {
        initViews();
        // The adapter is attached before any data arrives; getItemCount reports 0 while mediaList
        // is still null.
        adapter = new MediaDetialAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_browser_back);
        titleView = findViewById(R.id.image_title);
        menuButton = findViewById(R.id.file_operation_menu);
        viewPager = findViewById(R.id.browser_viewPager);

        backButton.setOnClickListener(this::onViewClicked);
        menuButton.setOnClickListener(this::onViewClicked);
    }

    @Override
    public void setListeners() {

        // These keys must match the ones written by start().
        deviceMode = getIntent().getStringExtra("DEVICE_MODE");
        currentPosition = getIntent().getIntExtra("CURRENT_POSITION", 0);

        // The same instance the album screen got for this model, so both screens work on one media
        // list.
        viewModel = MediaModelProvider.getInstance().getViewModel(deviceMode);

        // 监听文件列表数据变化，获取相册列表数据
        viewModel.observeMediaList()
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(this))
                .subscribe(new HttpObserver<List<MediaBean>>() {

                    @Override
                    public void onNext(List<MediaBean> mediaBean) {
                        //当前图片数据
                        mediaList = mediaBean;
                        // Jumps straight to the page taken from the intent, without a scroll
                        // animation.
                        viewPager.setCurrentItem(currentPosition, false);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorMsg(int resultId, String msg) {

                    }
                });

        // 监听SD卡拔出事件
        ((Flowable<SdCardRemoveEvent>) RxBus.getInstance().toFlowable(SdCardRemoveEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(this::onSdCardRemoved, Throwable::printStackTrace);

        ((Flowable<DisconnectDeviceEvent>) RxBus.getInstance().toFlowable(DisconnectDeviceEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(this::onDeviceDisconnected, Throwable::printStackTrace);
    }

    /**
     * Calls super.finish(), so this path skips this class's finish() override and its video
     * release.
     */
    private void onDeviceDisconnected(DisconnectDeviceEvent event) {
        super.finish();
        closing = true;
    }

    public final void onSdCardRemoved(SdCardRemoveEvent event) {
        super.finish();
        closing = true;
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. Confirming runs the delete and then dismisses the
        // dialog.
        if (deleteDialog == null) {
            deleteDialog = new CommonTipsDialog(asContext(),
                    Gravity.BOTTOM)
                    .setTitle(getString(R.string.action_delete))
                    .setMessage(getString(R.string.deletefile_msg))
                    .setConfirmButton(getString(R.string.action_delete), new OnCommDialogInterface() {
                        @Override
                        public void onClick(DialogFragment fragment, View view) {
                            doDeleteCurrent();
                            deleteDialog.dismiss();
                        }
                    })
                    .setCancelButton(getString(R.string.cancel), new OnCommDialogInterface() {
                        @Override
                        public void onClick(DialogFragment fragment, View view) {
                            fragment.dismiss();
                        }
                    });
        }
        deleteDialog.show(getSupportFragmentManager(), "delete");
    }

    /**
     * For example, start(ctx, model, 3) opens on item index 3. A null or empty model selects the
     * "local" view model and gives the share menu entry instead of download.
     */
    public static void start(Context context, String model, int position) {
        Intent intent = new Intent(context, MediaDetailsListActivity.class);
        intent.putExtra("DEVICE_MODE", model);
        intent.putExtra("CURRENT_POSITION", position);
        context.startActivity(intent);
    }

    /**
     * Each callback reads the outer mediaList, so the pages follow the shared list as removeMedia
     * shrinks it.
     */
    public class MediaDetialAdapter extends FragmentStateAdapter {

        public MediaDetialAdapter(FragmentActivity activity) {
            super(activity);
        }

        /**
         * 返回每个item唯一的ID，列表有删除或移位时用于区分item
         */

        @Override
        public long getItemId(int position) {

            // Item ids are bean hashCodes, so after a deletion the remaining items keep their ids
            // and their fragments can be matched again. -1 is returned only when the list is empty
            // or null.
            if (mediaList == null || mediaList.size() == 0) {
                return -1;
            }

            return mediaList.get(position).hashCode();
        }

        /**
         * Linear scan over the current list comparing hashCodes with the id; it is false for a
         * null or empty list.
         */
        @Override
        public boolean containsItem(long itemId) {

            if (mediaList == null || mediaList.size() == 0) {
                return false;
            }

            for (MediaBean media : mediaList) {
                if (media.hashCode() == itemId) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public Fragment createFragment(int position) {

            MediaBean bean = mediaList.get(position);
            // Video items get a VideoDetailFragment, which also receives the device model; all
            // others get an ImageDetailFragment.
            if (bean.isVideo()) {
                return VideoDetailFragment.newInstance(deviceMode, position, bean);
            } else {
                return ImageDetailFragment.newInstance(position, bean);
            }
        }

        @Override
        public int getItemCount() {
            if (mediaList == null) {
                return 0;
            }
            return mediaList.size();
        }
    }

    public final void doDeleteCurrent() {
        //删除前先停止视频播放
        Jzvd.releaseAllVideos();
        //删除文件
        final MediaBean target = mediaList.get(currentPosition);
        // The delete request starts only after a 1111 ms timer fires.
        Observable<MediaBean> source = Observable
                .timer(1111,
                        TimeUnit.MILLISECONDS)
                .<MediaBean>flatMap(aLong -> viewModel.removeMedia(Collections.singletonList(target)));
        source.compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(MediaDetailsListActivity.this))
                .subscribe(new HttpObserver<MediaBean>(MediaDetailsListActivity.this) {
                    @Override
                    public void onNext(MediaBean fileDeleteResult) {
                        // By this point the doOnNext in removeMedia has already removed the bean
                        // from the shared list, so the size is the count after deletion. Deleting
                        // the only item leaves 0 and closes the screen.
                        if (mediaList.size() <= 0) {
                            MediaDetailsListActivity.this.finish();
                        } else {
                            adapter.notifyItemRemoved(currentPosition);
                            adapter.notifyDataSetChanged();
                            // The same index now shows the following item. For example, deleting
                            // index 2 of 5 items redraws the title as "(3/4)".
                            updateTitleAt(currentPosition);
                        }
                        ToastUtil.showToast(MediaDetailsListActivity.this, getString(R.string.deletefile_success));
                    }

                    @Override
                    public void onErrorMsg(int resultId, String msg) {
                        ToastUtil.showToast(MediaDetailsListActivity.this, getString(R.string.preview_set_fail));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    public final ObservableSource<? extends MediaBean> requestDeleteMedia(Long aLong) {
        // Builds the same request as doDeleteCurrent, but reads currentPosition when it is called
        // rather than capturing the bean ahead of time.
        return viewModel.removeMedia(Collections.singletonList(mediaList.get(currentPosition)));
    }

    public final void updateTitleAt(int position) {
        // update activity title
        if (mediaList == null || mediaList.size() == 0) {
            titleView.setText("");
        } else {
            String imageIndexMessage = getString(R.string.current_album_index);
            int total = mediaList.size();
            titleView.setText(imageIndexMessage + "(" + (position + 1) + "/" + total + ")");
        }
    }

    public final void showPopMenu() {
        // The menu is built once. deviceMode never changes during the activity, so the cached
        // choice between download (id 996) and share (id 49) stays valid; delete is always id 65.
        if (popMenu == null) {
            popMenu = new PopMenuList(asContext());
            popMenu.addMenuItem(getString(R.string.action_delete), R.drawable.menu_icon_trash, 65);
            if (!TextUtils.isEmpty(deviceMode)) {
                popMenu.addMenuItem(getString(R.string.action_download), R.drawable.menu_icon_download, 996);
            } else {
                popMenu.addMenuItem(getString(R.string.action_share), R.drawable.menu_icon_share, 49);
            }
            popMenu.setOnItemCLickListener((menuItem, pos) -> onMenuItemSelected(menuItem, pos));
        }
        popMenu.showAsDropDown(menuButton);
    }

    public final void onMenuItemSelected(PopMenuList.MenuItem menuItem, int pos) {
        // 点击弹出列表菜单item时关闭弹窗
        popMenu.dismiss();
        // These cases use the ids given to the menu items in showPopMenu.
        switch (menuItem.getId()) {
            case 65:
                // 删除
                showDeleteDialog();
                UMengUtils.reportEvent(this, UMengUtils.albumMgmtButtonClickEvent, UMengUtils.buttonNameKey, UMengUtils.deleteAction);
                break;
            case 49:
                //分享
                NetworkUtils.checkInternetConnection(asContext())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(RxUtils.autoDispose(this))
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                showLoading();
                            }

                            @Override
                            public void onComplete() {
                                hideLoading();
                                ShareUtils.shareMedia(asContext(), mediaList.get(currentPosition));
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();
                                showToast(getString(R.string.album_share_need_internet));
                            }
                        });
                break;
            case 996:
                //下载
                if (mediaList != null && currentPosition >= 0 && currentPosition < mediaList.size()) {
                    UMengUtils.reportEvent(this, UMengUtils.albumMgmtButtonClickEvent, UMengUtils.buttonNameKey, UMengUtils.downloadAction);
                    shareMedia(mediaList.get(currentPosition));
                } else {
                    ToastUtil.showResourceToast(this, R.string.brvah_load_failed);
                }
                break;
            default:
                break;
        }
    }

    public void shareMedia(MediaBean media) {
        ((Observable<Boolean>) requestPermission(AppUtil.getMediaPermissions()))
                .as(RxUtils.autoDispose(this))
                .subscribe(granted -> {
                    handleMediaAction(media, granted);
                }, Throwable::printStackTrace);
    }

    public final void handleMediaAction(MediaBean media, Boolean granted) {

        if (granted) {

            List<MediaBean> mediaBeans = new ArrayList<>();
            mediaBeans.add(media);

            // A super-steady item goes through a choice dialog first; any other item opens the
            // download manager directly, with a one-item task list.
            if (media.isSuperSteady()) {
                // 超级防抖视频先弹窗选择
                SuperSteadyDialogUtils.showSuperSteadyDialog(
                        asContext(), getSupportFragmentManager(), deviceMode, mediaBeans
                );
            } else {
                // 直接进入下载管理
                DownloadManagerActivity.launchWithTasks(
                        asContext(), mediaBeans, deviceMode
                );
            }

        } else {
            // When permission is refused, a prompt is shown whose button opens the app's
            // permission settings.
            showLoginTipsWithListener(
                    com.altavan.commlib.R.string.app_prompt,
                    getString(R.string.permission_strorage_not),
                    R.string.to_set,
                    view -> AppUtil.openPermissionSettings()
            );
        }
    }

    public int getPosition() {
        return currentPosition;
    }

    public void onViewClicked(View view) {

        int id = view.getId();
        if (id == R.id.btn_browser_back) {
            finish();
        } else if (id == R.id.file_operation_menu) {
            showPopMenu();
        }
    }

    @Override
    public void finish() {
        // The screen is finished first. The try then releases the player only if the current item
        // is a video. It catches a null list or a stale index, for example after the last item was
        // deleted.
        super.finish();

        try {
            //退出时释放详情页正在播放的视频
            MediaBean mediaBean = mediaList.get(getPosition());
            if (mediaBean != null && mediaBean.isVideo()) {
                // The release is posted to the UI thread.
                runOnUiThread(() -> {
                    Jzvd.releaseAllVideos();
                    LogUtil.logVerbose("VideoDetailFragment释放IJKPLAYER");
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本界面的布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_media_details_list;
    }

    @Override
    public boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // The activity handles back only when the player does not consume the press.
            if (!Jzvd.backPress()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            LogUtil.logDebugException("MediaDetails onBackPressed  " + e.getMessage(), e);
            // If the player throws, back falls through to the default handling.
            super.onBackPressed();
        }
    }

    /**
     * 标识是否可以退出
     */
    public boolean backEnabled = true;

    @Override
    public void onDestroy() {

        // Unregisters the callback registered in initView, so the pager does not keep calling into
        // a destroyed activity.
        if (viewPager != null && pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 不允许退出时拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0 && !backEnabled) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            // 滑动到其他页面的时候，自动释放前一个页面视频
            if (position != currentPosition) {
                Jzvd.releaseAllVideos();
            }

            updateTitleAt(position);
            currentPosition = position;
        }
    };
}
