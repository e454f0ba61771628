/*
 * Runs a queue of media files copied from a connected camera to phone storage, one at a time, and
 * may then stabilize or transcode each finished video. The queue arrives as a serialized task list
 * written by the static launchers and read back in initData. startNextDownload copies files one at
 * a time, then hands videos needing work to startSuperSteadyConvert or startFfmpegTranscode. Those
 * two share the convertTask slot, so only one conversion runs at once. Integer statuses drive
 * everything: 3 waiting, 1 downloading, 4 awaiting conversion, 2 converting, 6 stopped by the
 * user, 7 failed, 9 finished. Each status change goes through updateTaskStatus.
 */
package com.altavan.sportdv.ui.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;
import com.altavan.analytics.AnalyticsHelper;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.CommonTipsDialog;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.commlib.utils.MediaStoreUtils;
import com.altavan.commlib.utils.RxBus;
import com.altavan.commlib.utils.UMengUtils;
import com.altavan.ijkplayer.IjkFFmpegInvoke;
import com.altavan.ijkplayer.bean.VideoInfo;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.bean.device.DownloadTask;
import com.altavan.sportdv.db.entity.MediaBean;
import com.altavan.sportdv.event.DisconnectDeviceEvent;
import com.altavan.sportdv.net.protocol.DeviceProtocolProvider;
import com.altavan.sportdv.net.protocol.IDeviceProtocol;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.ui.MainActivity;
import com.altavan.sportdv.ui.device.DevicePreviewActivity;
import com.altavan.sportdv.ui.media.adapter.DownloadTaskAdapter;
import com.altavan.sportdv.utils.FileUtils;
import com.altavan.sportdv.utils.MediaFileUtils;
import com.altavan.sportdv.utils.TimeUtils;
import com.altavan.sportdv.utils.UICommonUtils;
import com.altavan.supersteady.ConfigManagerUtils;
import com.altavan.supersteady.codec.NoAvailableCodecException;
import com.altavan.supersteady.codec.VideoConverter;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that owns the task list and drives the download and conversion chain; finish is
 * overridden so every normal exit passes through a confirmation.
 */
public class DownloadManagerActivity extends BaseActivity {

    public ImageView backButton;
    public TextView titleView;
    public TextView tipsView;
    public RecyclerView taskListView;
    public ImageView clipButton;


    /**
     * Shared formatters that stamp saved file names with the current day and time, giving names
     * such as VID_<yyyyMMdd>_<HHmmss>_<name>.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    public IDeviceProtocol deviceProtocol;

    /**
     * The task being downloaded; while it is non-null, startNextDownload returns at once, which
     * keeps downloads strictly one at a time.
     */
    public DownloadTask currentTask;

    /**
     * Same list object handed to the adapter in initData, so status changes made on these tasks
     * show up after a notify call.
     */
    public List<DownloadTask> taskList;
    public BaseQuickAdapter taskAdapter;

    /**
     * Subscription of the running download; the cancel dialog disposes it to stop the transfer.
     */
    public DisposableObserver downloadObserver;

    public String logTag = "DownloadManager";

    /**
     * Stabilizer for the task in convertTask; cleared whenever that conversion ends, and cancelled
     * in onDestroy if still set.
     */
    public VideoConverter converter;

    public CountDownTimer countDownTimer;

    public String deviceModel;

    public String describeFile(File file) {
        return "";
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        tipsView = findViewById(R.id.tv_tips);
        taskListView = findViewById(R.id.rv_taskList);
        clipButton = findViewById(R.id.iv_video_clip);

        // Both views route through onViewClicked, which switches on the view id.
        backButton.setOnClickListener(this::onViewClicked);
        clipButton.setOnClickListener(this::onViewClicked);
    }

    /**
     * Judges both identity and content by the media file name alone, so two tasks for the same
     * file count as equal even if their status or progress differ.
     */
    public class DownloadTaskDiffCallback extends BaseQuickDiffCallback<DownloadTask> {

        @Override
        protected boolean areItemsTheSame(DownloadTask oldItem, DownloadTask newItem) {
            return oldItem.getMediaBean().getFileName().equals(newItem.getMediaBean().getFileName());
        }

        @Override
        protected boolean areContentsTheSame(DownloadTask oldItem, DownloadTask newItem) {
            return oldItem.getMediaBean().getFileName().equals(newItem.getMediaBean().getFileName());
        }

    }

    /**
     * Serializes the tasks to a file under the key DOWNLOAD_TASK instead of putting them in the
     * intent; initData reads that key back, so the write must come before startActivity. The
     * device model travels as the DEVICE_MODE extra.
     */
    public static void launchWithTasks(Context context, List<MediaBean> beans, String deviceModel) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        List<DownloadTask> taskList = buildDownloadTasks(beans, deviceModel);
        AppUtil.writeObjectToFile((Serializable) taskList, context, "DOWNLOAD_TASK");
        intent.putExtra("DEVICE_MODE", deviceModel);

        context.startActivity(intent);
    }

    /**
     * Same hand-off as launchWithTasks, but every task is flagged for stabilization after its
     * download.
     */
    public static void launchWithSuperSteadyTasks(Context context, List<MediaBean> beans, String deviceModel) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        List<DownloadTask> taskList = buildSuperSteadyTasks(beans);
        AppUtil.writeObjectToFile((Serializable) taskList, context, "DOWNLOAD_TASK");
        intent.putExtra("DEVICE_MODE", deviceModel);
        context.startActivity(intent);
    }


    /**
     * Each task starts at status 3 with zero progress and is saved under the source's download
     * file name; the super-steady flag makes onComplete send it on to startSuperSteadyConvert.
     */
    public static List<DownloadTask> buildSuperSteadyTasks(List<MediaBean> beans) {
        List<DownloadTask> list = new ArrayList<>();
        for (MediaBean bean : beans) {
            DownloadTask task = new DownloadTask();
            task.setMediaBean(bean);
            File saveFile = MediaFileUtils.getAkasoGoFile(bean.getDownloadFileName());
            task.setSavePath(saveFile.getAbsolutePath());
            task.setStatus(3);
            task.setProgress(0);
            task.setSuperSteady(true);
            list.add(task);
        }
        return list;
    }

    /**
     * Builds one waiting task per bean; videos are saved to the movies folder with a VID_ prefix
     * and photos to the camera folder with an IMG_ prefix, each stamped with the current date and
     * time.
     */
    public static List<DownloadTask> buildDownloadTasks(List<MediaBean> beans, String deviceModel) {
        List<DownloadTask> list = new ArrayList<>();
        for (MediaBean bean : beans) {
            DownloadTask task = new DownloadTask();
            task.setMediaBean(bean);
            String newFileName = "";
            // For this one model the camera name carries a folder prefix, which is stripped:
            // "VIDEO/A001.MP4" becomes "A001.MP4" before the prefix is added.
            if (deviceModel.equals("EK7000_V53")) {
                if (bean.isVideo()) {
                    newFileName = bean.getFileName().replace("VIDEO/", "");
                } else
                    newFileName = bean.getFileName().replace("JPG/", "");
            } else newFileName = bean.getFileName();
            // For a video named A001.MP4 the saved name is VID_<yyyyMMdd>_<HHmmss>_A001.MP4; the
            // two stamps come from separate clock reads.
            File saveFile = bean.isVideo() ? MediaFileUtils.getMoviesFile("VID_" + dateFormat.format(System.currentTimeMillis()) + "_" + timeFormat.format(System.currentTimeMillis()) + "_" + newFileName ) : MediaFileUtils.getAkasoGoDcimFile("IMG_" + dateFormat.format(System.currentTimeMillis()) + "_" + timeFormat.format(System.currentTimeMillis()) + "_" + newFileName );
            task.setSavePath(saveFile.getAbsolutePath());
            task.setStatus(3);
            task.setProgress(0);

            list.add(task);
        }
        return list;
    }

    @Override
    public void initView() {
        this.setImmersiveStatusBar();
        initViews();
        // Pads the root layout by the navigation bar insets so the last rows are not hidden behind
        // the system bar in immersive mode.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_download), (view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
        });

        taskAdapter = new DownloadTaskAdapter(this);
        taskListView.setLayoutManager(new LinearLayoutManager(this));
        taskListView.setAdapter(taskAdapter);
        taskListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Gives every row a 6 dp bottom gap except the last one when there are at least
                // two rows; a single row keeps its gap.
                int count = parent.getAdapter().getItemCount();
                int position = parent.getChildAdapterPosition(view);
                if (count >= 2 && position == (count - 1)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, UICommonUtils.dp2px(DownloadManagerActivity.this.asContext(), 6.0F));
                }
            }
        });
        // Only the status icon reacts; what a tap does depends on the task's current status.
        taskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                DownloadTask task = (DownloadTask) taskAdapter.getItem(position);
                if (view.getId() == R.id.iv_status) {
                    switch (task.getStatus()) {
                        case 1:
                            // running download: ask before cancelling it
                            CommonTipsDialog tipsDialog = new CommonTipsDialog(asContext(), Gravity.BOTTOM);
                            tipsDialog.setTitle(getString(R.string.tips_title))
                                    .setMessage(getString(R.string.download_manager_calcel_tips))
                                    .setCancelButton(getString(R.string.cancel), new OnCommDialogInterface() {
                                        @Override
                                        public void onClick(DialogFragment fragment, View v) {
                                            // After dispose the observer gets no onError, so the
                                            // task is set to 6 and the slot freed here; otherwise
                                            // the queue would stay blocked on currentTask.
                                            if (task.equals(currentTask)) {
                                                downloadObserver.dispose();
                                                updateTaskStatus(task, 6);
                                                currentTask = null;
                                            }
                                            fragment.dismiss();
                                            // Runs even when the tapped task was not the current
                                            // one, so the next waiting task can start once the
                                            // slot is free.
                                            startNextDownload();
                                        }
                                    })
                                    .setConfirmButton(getString(R.string.continue_download), new OnCommDialogInterface() {
                                        @Override
                                        public void onClick(DialogFragment fragment, View v) {
                                            fragment.dismiss();
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "stopTips");
                            break;
                        // A stopped task is put back in the queue as waiting; it starts at once
                        // only if nothing else is downloading.
                        case 6:
                            updateTaskStatus(task, 3);
                            startNextDownload();
                            break;
                        // A waiting task is stopped before it starts, so startNextDownload skips
                        // it.
                        case 3:
                            updateTaskStatus(task, 6);
                            startNextDownload();
                            break;
                        case 7:
                            // The error code records which stage failed: -1 comes from the
                            // download and retries it, -2 comes from super-steady conversion and
                            // retries that, downloading again first if the source file is gone.
                            // A retried conversion is reset to 4, the status both
                            // conversion paths look for.
                            switch (task.getErrorCode()) {
                                case -1:
                                    updateTaskStatus(task, 3);
                                    startNextDownload();
                                    break;
                                case -2:
                                    // 重试超级防抖
                                    if (!new File(task.getSavePath()).exists()) {
                                        updateTaskStatus(task, 3);
                                        startNextDownload();
                                        break;
                                    }
                                    updateTaskStatus(task, 4);
                                    startSuperSteadyConvert();
                                    break;
                                case -3:
                                    //     重新转码
                                    updateTaskStatus(task, 4);
                                    startFfmpegTranscode();
                                    break;
                                default:
                                    updateTaskStatus(task, 3);
                                    startNextDownload();
                                    break;
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Exit that skips the confirmation, since finish itself is routed to confirmExit.
     */
    public final void superFinish() {
        super.finish();
    }


    /**
     * Holds the screen awake while any task is waiting, downloading or converting, and releases it
     * once none is; called at the end of each start method.
     */
    public final void keepScreenOn(){
        if (hasActiveTasks()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Takes the first task with status 3 in list order and downloads it; each completion or
     * failure clears currentTask and calls back here, so the queue drains one file at a time.
     */
    public void startNextDownload() {
        if (currentTask != null)
            return;
        for (DownloadTask task : taskList) {
            if (task.getStatus() == 3) {
                currentTask = task;
                break;
            }
        }
        if (currentTask != null) {

                LogUtil.logVerboseWithTag(logTag, "开始下载" + currentTask.getMediaBean().getSourceUrl());
                LogUtil.logVerboseWithTag(logTag, "保存路径" + currentTask.getSavePath());
                // The space check runs only when both sizes are known: a size of 0 or less, or a
                // negative free-space reading, skips it. For example, a 2,000-byte file with 1,500
                // bytes free stops the queue with the storage dialog.
                long availableSpace = FileUtils.getAvailableStorageSize(this);

                LogUtil.logDebugWithTag("alexk","开始下载文件大小 " + currentTask.getMediaBean().getSize()+ "--------手机剩余大小："+availableSpace);
                if (currentTask.getMediaBean().getSize() > 0 && availableSpace >= 0 && currentTask.getMediaBean().getSize() >= availableSpace ) {
                    showStorageFullDialog();
                    // The chosen task stays in currentTask with status 3, so later calls return
                    // early; the dialog's OK button then leaves the screen.
                    return;
                }

                // Marked 1 before the request starts, so hasActiveTasks and the row both show it
                // as running.
                updateTaskStatus(currentTask, 1);
                taskAdapter.notifyItemChanged(taskList.indexOf(currentTask), "PLYLOAD_STATUS");
                File saveFile = new File(currentTask.getSavePath());
                // Despite the method name, the observable streams the camera file into saveFile
                // and emits the share done as a float from 0 to 1.
                Observable<Float> uploadObservable = deviceProtocol.uploadFileToDevice(currentTask.getMediaBean().getSourceUrl(), saveFile);
                // Work runs on the io scheduler and results come back on the main thread, and the
                // subscription is dropped automatically with the activity lifecycle.
                downloadObserver = uploadObservable
                        .compose(RxUtils.composeIoScheduler())
                        .as(RxUtils.autoDispose(this))
                        .subscribeWith(new DisposableObserver<Float>() {

                            private long startTime = 0;
                            private long lastUpdate = 0;

                            @Override
                            public void onStart() {
                                super.onStart();
                                startTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onNext(Float value) {
                                // Progress is kept as a whole percentage: 0.374 becomes 37.
                                currentTask.setProgress((int) (value * 100));
                                long now = System.currentTimeMillis();
                                // The time estimate is refreshed at most once a second; since
                                // lastUpdate starts at 0, the first emission always updates it.
                                if (now - lastUpdate >= 1000) {
                                    lastUpdate = now;
                                    long elapsedTime = now - startTime;
                                    // Projects the total from the share done so far: 10,000 ms
                                    // elapsed at 0.25 gives 40,000 ms total and 30,000 ms left,
                                    // shown as 30 seconds. At 0.0 the float division yields
                                    // infinity, which the cap below turns into 0.
                                    long estimatedTotalTime = (long) (elapsedTime / value);
                                    long remainingMillis = estimatedTotalTime - elapsedTime;
                                    // 如果剩余时间超过99小时，则认为剩余时间过大，设为0
                                    if (remainingMillis >= 99 * 60 * 60 * 1000) {
                                        remainingMillis = 0;
                                    }

                                    String remainingTimeText = TimeUtils.formatDurationReadable((int) (remainingMillis / 1000));
                                    currentTask.setProgressTime(remainingTimeText);
                                }
                                taskAdapter.notifyItemChanged(taskList.indexOf(currentTask), "PLYLOAD_STATUS");
                            }

                            @Override
                            public void onError(Throwable t) {
                                // Logs the failure with its message and device model, resets the
                                // row's time and progress, and removes the partial file.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("失败原因", "下载失败 " + t.getMessage());
                                map.put("来源", deviceModel);
                                AnalyticsHelper.INSTANCE.logEvent("下载失败", map);
                                LogUtil.logDebugWithTagAndException(logTag, "下载失败", t);
                                currentTask.setProgressTime("");
                                currentTask.setProgress(0);

                                // Free space is read before the partial file is deleted; exactly 0
                                // bytes counts as full.
                                boolean storageFull = FileUtils.getAvailableStorageSize(DownloadManagerActivity.this) == 0;
                                saveFile.delete();
                                // A task the user already stopped stays at 6; any other failure
                                // becomes 7 with error code -1, which the retry button maps back
                                // to a fresh download.
                                if (currentTask.getStatus() == 6) {
                                    updateTaskStatus(currentTask, 6);
                                } else {
                                    currentTask.setErrorCode(-1);
                                    updateTaskStatus(currentTask, 7);
                                }
                                currentTask = null;

                                // With storage full the queue stops and shows the dialog;
                                // otherwise the next waiting file starts.
                                if (!storageFull)
                                    startNextDownload();
                                else {
                                    showStorageFullDialog();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // A finished download goes one of three ways: stabilization,
                                // MJPEG-to-H.264 transcoding, or straight to done.
                                currentTask.setProgressTime("");
                                currentTask.setProgress(0);
                                if (currentTask.isSuperSteady()) {

                                    LogUtil.logVerboseWithTag(logTag, "下载完成 需要进行Supersteady处理");
                                    updateTaskStatus(currentTask, 4);
                                    startSuperSteadyConvert();
                                } else {

                                    // needsTranscode probes the saved file, so this check only
                                    // runs after the whole file is on disk.
                                    if (currentTask.getMediaBean().isVideo() && needsTranscode(currentTask)) {
                                        LogUtil.logVerboseWithTag(logTag, "下载完成 需要转码");
                                        updateTaskStatus(currentTask, 4);
                                        startFfmpegTranscode();
                                    } else {
                                        LogUtil.logVerboseWithTag(logTag, "下载完成 不需要处理" + currentTask.getSavePath());
                                        updateTaskStatus(currentTask, 9);
                                        // Stamps the saved file with the camera's capture time. A
                                        // value of up to ten digits is taken as seconds and gets
                                        // three zeros appended to make milliseconds; longer values
                                        // are used as milliseconds. A date of 0 leaves the file's
                                        // own time.
                                        if (currentTask.getMediaBean().getDate()!=0){
                                            String createTime= currentTask.getMediaBean().getDate()+"";
                                            if (createTime.length() <= 10){
                                                createTime += "000";
                                                saveFile.setLastModified(Long.parseLong(createTime));
                                            }else saveFile.setLastModified(currentTask.getMediaBean().getDate());
                                        }

                                        AnalyticsHelper.INSTANCE.reportEvent("下载成功", "来源", deviceModel);
                                        // Only files that need no further work are added to the
                                        // gallery here; converted files are added by the
                                        // conversion callbacks once output exists.
                                        MediaStoreUtils.insertToGalleryAsync(asContext(), saveFile, currentTask.getMediaBean().isVideo());
                                        UMengUtils.reportMediaInfo(asContext(), currentTask.getMediaBean().isVideo(), saveFile.getAbsolutePath());
                                    }
                                }
                                // The slot is freed even when a conversion was just queued, so
                                // downloading and converting overlap.
                                currentTask = null;
                                startNextDownload();
                            }
                        });
            }
        // Runs on every call, including the early exit when nothing is waiting, so the screen flag
        // tracks the queue.
        keepScreenOn();
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_title) {
        } else if (id == R.id.iv_video_clip) {
            MainActivity.startWithPage(this, 1);
        }
    }

    /**
     * With work still pending, asks before leaving; the cancel button leaves and the confirm
     * button stays. Without pending work it exits at once.
     */
    public final void confirmExit() {
        if (hasActiveTasks()) {

            try {
                CommonTipsDialog tipsDialog = new CommonTipsDialog(asContext(), Gravity.BOTTOM);
                tipsDialog.setTitle(getString(R.string.tips_title))
                        .setMessage(getString(R.string.download_manager_exit_tips))
                        .setCancelButton(getString(R.string.download_manager_leave), new OnCommDialogInterface() {
                            @Override
                            public void onClick(DialogFragment fragment, View v) {
                                fragment.dismiss();
                                superFinish();
                            }
                        })
                        .setConfirmButton(getString(R.string.download_manager_continue), new OnCommDialogInterface() {
                            @Override
                            public void onClick(DialogFragment fragment, View v) {
                                fragment.dismiss();
                            }
                        })
                        .show(getSupportFragmentManager(), "exitTips");
            } catch (Exception e) {
                // If the dialog cannot be shown, the screen closes anyway rather than staying
                // open.
                e.printStackTrace();
                superFinish();
            }
        } else {
            superFinish();
        }
    }

    /**
     * Counts statuses 1, 2, 3 and 4 as active; stopped (6), failed (7) and finished (9) tasks do
     * not keep the screen busy.
     */
    public final boolean hasActiveTasks() {
        int count = 0;
        for (DownloadTask task : taskList) {
            if (task.getStatus() == 3 || task.getStatus() == 1 || task.getStatus() == 4 || task.getStatus() == 2) {
                count++;
            }
        }
        return count > 0;
    }

    /**
     * A camera disconnect closes the screen at once without the exit prompt.
     */
    public final void onDisconnect(DisconnectDeviceEvent event) {
        superFinish();
    }

    /**
     * Only an MJPEG stream triggers transcoding; a file that cannot be probed, or has no codec id,
     * is kept as it is.
     */
    public final boolean needsTranscode(DownloadTask task) {
        VideoInfo videoInfo = IjkFFmpegInvoke.INSTANCE.getVideoInfo(task.getSavePath());
        if (videoInfo != null && videoInfo.getCodecId() != null) {
            LogUtil.logVerboseWithTag(logTag, "needTranscode codec id " + videoInfo.getCodecId());
            if (videoInfo.getCodecId().equals("mjpeg")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every status change repaints the whole list and shows the clip button only when no task is
     * active.
     */
    public final void updateTaskStatus(DownloadTask task, int status) {
        task.setStatus(status);
        taskAdapter.getData();
        taskAdapter.notifyDataSetChanged();
        if (clipButton == null) {
            clipButton = findViewById(R.id.iv_video_clip);
        }
        clipButton.setVisibility(hasActiveTasks() ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog uses a single OK button whose handler calls finish, which goes through
     * confirmExit, so with tasks still pending the exit prompt follows.
     */
    public final void showStorageFullDialog() {
        CommonTipsDialog tipsDialog = new CommonTipsDialog(asContext(), Gravity.CENTER, false);
        tipsDialog.setTitle(getString(R.string.tips_title))
                .setMessage(getString(R.string.down_sd_card_file_not_storage))
                .setCancelButton(getString(R.string.ok), new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment fragment, View v) {
                        fragment.dismiss();
                        finish();
                    }
                }).show(getSupportFragmentManager(), "Not enough ");

    }

    /**
     * Routes every normal close, including the back button, through the pending-work check.
     */
    @Override
    public void finish() {
        confirmExit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager;
    }

    /**
     * Task being stabilized or transcoded; shared by both conversion paths, so while one of them
     * holds it the other waits.
     */
    public DownloadTask convertTask;

    /**
     * Stabilizes one status-4 task at a time; each end path clears convertTask and calls itself
     * again, so the rest of the waiting tasks follow in turn.
     */
    public final void startSuperSteadyConvert() {
        if (convertTask != null)
            return;
        // The loop does not stop at a match, so the last task with status 4 in the list is the one
        // taken.
        for (DownloadTask task : taskList) {
            if (task.getStatus() == 4) {
                convertTask = task;
            }
        }

        if (convertTask != null) {
            // Local copy for the listener callbacks, because convertTask is cleared and may be
            // reassigned before a late callback runs.
            DownloadTask convertingTask = convertTask;
            VideoInfo videoInfo = IjkFFmpegInvoke.INSTANCE.getVideoInfo(convertTask.getSavePath());

            // An unreadable file fails at once; being at 7 it is not picked again, so the
            // recursive call moves on to the next task.
            if (videoInfo == null) {
                updateTaskStatus(convertTask, 7);
                convertTask = null;
                converter = null;
                startSuperSteadyConvert();
                return;
            }
            VideoConverter.EncodeSetting encodeSetting = new VideoConverter.EncodeSetting();
            // HEVC sources are encoded back to HEVC; every other codec, including a missing one
            // (read as the string "null"), is encoded as AVC.
            switch (String.valueOf(videoInfo.getCodecId())) {
                case "hevc":
                    encodeSetting.mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    break;
                default:
                    encodeSetting.mime = MediaFormat.MIMETYPE_VIDEO_AVC;
                    break;
            }
            // The output keeps the source's size, bitrate and frame rate; a rate of 29.97 fps
            // rounds to 30.
            encodeSetting.width = videoInfo.getWidth();
            encodeSetting.height = videoInfo.getHeight();
            encodeSetting.bitrate = (int) videoInfo.getBitRate();
            encodeSetting.frameRate = (int) Math.round(videoInfo.getFps());
            String inputPath = convertTask.getSavePath();
            File sourceFile = new File(inputPath);
            // The name is the source name without its extension plus _St.mp4, so A001.MP4 gives
            // VID_<date>_<time>_A001_St.mp4; the source name must contain a dot.
            File outputFile = MediaFileUtils.getAkasoGoFile("VID_" + dateFormat.format(System.currentTimeMillis()) + "_" + timeFormat.format(System.currentTimeMillis()) + "_" + sourceFile.getName().substring(0, sourceFile.getName().lastIndexOf(".")).concat("_St.mp4"));
            LogUtil.logVerboseWithTag(logTag, "source " + sourceFile.getAbsolutePath() + " transcode output " + outputFile.getAbsolutePath() + "   " + videoInfo.toString());
            long startTime = System.currentTimeMillis();
            // Marked converting before the config load, so a failed load goes straight from 2 to
            // 7.
            updateTaskStatus(convertTask, 2);

            // Picks the stabilizer profile id from the device model; the same id goes to both the
            // config load and the converter.
            String pid = "";
            if (DevicePlatform.BRAVE8_AMBA.getDevicelModel().equals(deviceModel)) {
                pid = "B8";
            } else if (DevicePlatform.KEYCHAIN_ICATCH.getDevicelModel().equals(deviceModel)) {
                pid = "keychain";
            } else if (DevicePlatform.BRAVE8LITE_AMBA.getDevicelModel().equals(deviceModel)) {
                pid = "B8 lite";
            } else if (DevicePlatform.BRAVE8LITE_AMBA_IMX386.getDevicelModel().equals(deviceModel)) {
                pid = "B8 lite_386";
            } else if (DevicePlatform.SNX91.getDevicelModel().equals(deviceModel)) {
                pid = "SPANX";
            }
            // A failed config load fails this task with status 7 and moves on, without setting an
            // error code.
            final boolean loadConfig = ConfigManagerUtils.loadConfig(pid, this);
            if (!loadConfig) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("失败原因", "超级防抖 ConfigManager 初始化失败");
                map.put("来源", deviceModel);
                AnalyticsHelper.INSTANCE.logEvent("下载失败", map);
                updateTaskStatus(convertTask, 7);
                convertTask = null;
                converter = null;
                startSuperSteadyConvert();
                return;
            }
            converter = new VideoConverter(pid, sourceFile.getAbsolutePath(), outputFile.getAbsolutePath(), encodeSetting, new VideoConverter.VideoConverterListener() {
                @Override
                public void onProgress(float progress) {
                    // Progress arrives off the main thread, so row updates are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int value = (int) (progress * 100);
                            convertingTask.setProgress(value);
                            taskAdapter.notifyItemChanged(taskList.indexOf(convertingTask), "PLYLOAD_STATUS");

                        }
                    });

                }

                @Override
                public void onError(int vc, String msg) {
                    LogUtil.logDebugWithTag(logTag, "supersteady Code " + vc + " Conversion error" + msg);
                    // Any conversion error deletes both the downloaded source and the partial
                    // output, so a retry with -2 finds no source and downloads again.
                    if (sourceFile.exists())
                        sourceFile.delete();
                    outputFile.delete();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This one error code also shows the converter's message to the user.
                            if (vc == 902) {
                                showMessageTips(msg, R.string.ok, view -> {});
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("失败原因", "超级防抖 code " + vc + " msg " +msg);
                            map.put("来源", deviceModel);
                            AnalyticsHelper.INSTANCE.logEvent("下载失败", map);
                            // Error code -2 makes the retry button go back to stabilization, or to
                            // a new download when the source is gone.
                            convertingTask.setErrorCode(-2);
                            updateTaskStatus(convertingTask, 7);
                            convertTask = null;
                            converter = null;
                            startSuperSteadyConvert();
                        }
                    });

                }

                @Override
                public void onComplete() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsHelper.INSTANCE.reportEvent("下载成功", "来源", deviceModel);
                            LogUtil.logDebugWithTag(logTag, "onFinish " + (System.currentTimeMillis() - startTime) / 1000);
                            LogUtil.logDebugWithTag(logTag, describeFile(outputFile));
                            LogUtil.logDebugWithTag(logTag, "file Size " + outputFile.length());

                            // The stabilized output goes to the gallery and the camera original is
                            // then removed, leaving only the converted copy.
                            updateTaskStatus(convertingTask, 9);
                            MediaStoreUtils.insertToGalleryAsync(asContext(), outputFile, true);

                            if (sourceFile.exists()) {
                                sourceFile.delete();
                            }

                            convertTask = null;
                            converter = null;
                            startSuperSteadyConvert();

                        }
                    });

                }
            });
            // A start-up failure, such as no usable codec, gets the same -2 failure handling as a
            // conversion error and moves on to the next task.
            try {
                converter.convert();
            } catch (Exception e) {
                LogUtil.logDebugWithTagAndException(logTag, " supersteady init err : " + e.getMessage(), e);
                if (e instanceof NoAvailableCodecException) {
                    showMessageTips(e.getMessage(), R.string.ok, view -> {});
                }
                convertTask.setErrorCode(-2);
                updateTaskStatus(convertTask, 7);
                convertTask = null;
                converter = null;
                startSuperSteadyConvert();
            }
        }
        keepScreenOn();
    }

    /**
     * Transcodes one status-4 task to H.264 with ffmpeg; like stabilization, it shares convertTask
     * and calls itself after each end to take the next waiting task.
     */
    public final void startFfmpegTranscode() {
        if (convertTask != null)
            return;
        // As in startSuperSteadyConvert, the last status-4 task in the list wins.
        for (DownloadTask task : taskList) {
            if (task.getStatus() == 4) {
                convertTask = task;
            }
        }
        if (convertTask != null) {
            DownloadTask task = convertTask;
            updateTaskStatus(task, 2);
            RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
            String inputPath = task.getSavePath();
            File sourceFile = new File(inputPath);
            // The output keeps the input path with its extension swapped, so ".../VID_x_A001.AVI"
            // becomes ".../VID_x_A001.mp4". -y lets ffmpeg overwrite an existing file at that
            // path. If that would be the input itself, "_x264" is added before the extension.
            String outputPath = inputPath.substring(0, inputPath.lastIndexOf(".")).concat(".mp4");
            if (outputPath.equalsIgnoreCase(inputPath)) {
                outputPath = inputPath.substring(0, inputPath.lastIndexOf(".")).concat("_x264.mp4");
            }
            LogUtil.logVerboseWithTag(logTag, " transcode output " + outputPath);
            File outputFile = new File(outputPath);
            // Runs ffmpeg with four threads and the fastest x264 preset, trading file size for
            // speed; no audio option is given, so ffmpeg picks its default for audio.
            cmdlist
                    .append("-threads")
                    .append("4")
                    .append("-y")
                    .append("-i")
                    .append(task.getSavePath())
                    .append("-vcodec")
                    .append("libx264")
                    .append("-preset")
                    .append("ultrafast")
                    .append(outputPath);

            LogUtil.logWarningWithTag(logTag, cmdlist.toString());
            LogUtil.logVerboseWithTag(logTag, "开始转码" + task.getMediaBean().getFileName());
            // The run is tied to the activity lifecycle, so leaving the screen drops the
            // subscription.
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmdlist.build()).as(RxUtils.autoDispose(this)).subscribe(new RxFFmpegSubscriber() {

                private long startTime = 0;

                @Override
                public void onStart() {
                    super.onStart();
                    startTime = System.currentTimeMillis();
                }

                // On success the new file goes to the gallery and the original MJPEG file is
                // deleted.
                @Override
                public void onFinish() {
                    describeFile(outputFile);
                    AnalyticsHelper.INSTANCE.reportEvent("下载成功", "来源", deviceModel);
                    updateTaskStatus(task, 9);
                    MediaStoreUtils.insertToGalleryAsync(asContext(), outputFile, true);

                    if (sourceFile.exists()) {
                        sourceFile.delete();
                    }

                    convertTask = null;
                    startFfmpegTranscode();
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    // Negative progress values are clamped to 0 before display.
                    task.setProgress(Math.max(progress, 0));
                    taskAdapter.notifyItemChanged(taskList.indexOf(task), "PLYLOAD_STATUS");
                }


                // Cancel and error delete both files and mark the task failed without setting an
                // error code, so a retry follows the error code the task already carries.
                @Override
                public void onCancel() {
                    sourceFile.delete();
                    outputFile.delete();
                    LogUtil.logDebugWithTag(logTag, "onCancel");
                    updateTaskStatus(task, 7);
                    convertTask = null;
                    startFfmpegTranscode();
                }

                @Override
                public void onError(String message) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("失败原因", "转码失败 " + message);
                    map.put("来源", deviceModel);
                    AnalyticsHelper.INSTANCE.logEvent("下载失败", map);
                    LogUtil.logDebugWithTag(logTag, "onError" + message);
                    sourceFile.delete();
                    outputFile.delete();
                    updateTaskStatus(task, 7);
                    convertTask = null;
                    startFfmpegTranscode();
                }
            });
        }
        keepScreenOn();
    }

    /**
     * Cancels a running stabilization and deletes the file of an unfinished download so no partial
     * copy is left behind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logVerbose("结束退出了: ");


        if (this.converter != null) {
            this.converter.cancel();
        }

        if (currentTask != null && currentTask.getStatus() != 9)
            FileUtils.deleteFile(currentTask.getSavePath());

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }


    /**
     * Stops the countdown timer, if one is set, whenever the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * For one device model, sending the app to the background closes the preview, album, media
     * detail and download screens together.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ("EK7000 Pro".equals(deviceModel)) {
            if (AppUtil.isAppSentToBackground(this)) {
                ActivityUtils.finishActivity(DevicePreviewActivity.class);
                ActivityUtils.finishActivity(DeviceAlbumActivity.class);
                ActivityUtils.finishActivity(DownloadManagerActivity.class);
                ActivityUtils.finishActivity(MediaDetailsListActivity.class);
            }
        }
    }

    /**
     * Reads the device model before creating the protocol, since deviceProtocol must exist before
     * startNextDownload uses it.
     */
    @Override
    public void initData() {
        deviceModel = getIntent().getStringExtra("DEVICE_MODE");
        deviceProtocol = DeviceProtocolProvider.getInstance().createProtocol(deviceModel);
        // Reads back the list written by the launchers; a missing or unreadable file gives an
        // empty queue.
        List list = (List) AppUtil.readObjectFromFile(this, "DOWNLOAD_TASK");
        if (list == null) {
            list = new ArrayList<>();
        }
        taskList = list;
        taskAdapter.notifyDataSetChanged();
        // The adapter takes this same list object, so status changes made on taskList show up on
        // the next notify.
        taskAdapter.setNewData(list);
        // Starts the queue at once, then listens for disconnect events on the main thread until
        // the activity is destroyed.
        startNextDownload();
        ((Flowable<DisconnectDeviceEvent>) RxBus.getInstance().toFlowable(DisconnectDeviceEvent.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxUtils.autoDispose(this))
                .subscribe(event -> onDisconnect(event), Throwable::getMessage);
    }


    /**
     * Static bridges that let any code holding an instance read the fields or run the methods
     * above; they add no logic of their own.
     */
    public static String getLogTag(DownloadManagerActivity activity) {
        return activity.logTag;
    }

    public static BaseQuickAdapter getTaskAdapter(DownloadManagerActivity activity) {
        return activity.taskAdapter;
    }


    public static DisposableObserver getDownloadObserver(DownloadManagerActivity activity) {
        return activity.downloadObserver;
    }

    public static String getDeviceModel(DownloadManagerActivity activity) {
        return activity.deviceModel;
    }

    public static DownloadTask getCurrentTask(DownloadManagerActivity activity) {
        return activity.currentTask;
    }

    public static List<DownloadTask> getTaskList(DownloadManagerActivity activity) {
        return activity.taskList;
    }

    public static void setConverter(DownloadManagerActivity activity, VideoConverter converter) {
        activity.converter = converter;
    }

    public static void setCurrentTask(DownloadManagerActivity activity, DownloadTask task) {
        activity.currentTask = task;
    }

    public static void setConvertTask(DownloadManagerActivity activity, DownloadTask task) {
        activity.convertTask = task;
    }

    public static void leaveActivity(DownloadManagerActivity activity) {
        activity.superFinish();
    }

    public static boolean checkNeedsTranscode(DownloadManagerActivity activity, DownloadTask task) {
        return activity.needsTranscode(task);
    }

    public static void updateTaskStatusFor(DownloadManagerActivity activity, DownloadTask task, int status) {
        activity.updateTaskStatus(task, status);
    }

    public static void showStorageFull(DownloadManagerActivity activity) {
        activity.showStorageFullDialog();
    }

    public static void runSuperSteadyConvert(DownloadManagerActivity activity) {
        activity.startSuperSteadyConvert();
    }

    public static void runFfmpegTranscode(DownloadManagerActivity activity) {
        activity.startFfmpegTranscode();
    }
    public static void showErrorDialog(DownloadManagerActivity activity,String error,int stringId, View.OnClickListener listener) {
        activity.showMessageTips(error, stringId, listener);
    }
}
