/*
 * Drives the export of an edited project. It builds a VideoConfig from an ExportConfiguration,
 * chooses an output target, loads or creates a VirtualVideo and starts its export. startExport
 * goes through the shared exportListener, which shows a progress dialog, keeps the screen on and
 * reports to exportCallback. exportShortVideo loads a draft, can first measure template captions
 * on a pool thread, and goes through export(), which wraps a caller-supplied listener. The fields
 * virtualVideo, outputPath, contentValues, exportConfig and aspectRatio are shared: the path
 * generators set outputPath and contentValues, initInternalExport reads exportConfig and
 * aspectRatio, and the end callbacks read outputPath and contentValues and release virtualVideo.
 * exportTemplate separately packs a draft's replaceable media into a TemplateInfo and writes it in
 * the background.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.database.DraftData;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ExportUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.RUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.MeasureLabelCallback;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频导出处理类
 * 负责处理视频编辑的导出功能，包括视频导出、GIF导出、模板导出等功能
 */
public class ExportHandler {
    // 导出回调接口，用于通知导出过程中的状态
    public IExport exportCallback;
    // 关联的Activity
    public Activity activity;
    // VirtualVideo实例，用于视频处理
    public VirtualVideo virtualVideo;
    // 视频宽高比
    public float aspectRatio = 1.0f;
    // 导出配置信息
    public ExportConfiguration exportConfig;
    // 导出路径
    public String outputPath;
    // ContentResolver需要的ContentValues
    public ContentValues contentValues = null;
    // 是否显示进度对话框
    public boolean progressDialogEnabled = true;
    // 横向进度对话框
    public HorizontalProgressDialog progressDialog = null;
    // 导出是否被取消
    public boolean exportCancelled = false;
    // 是否使用硬件编解码
    public boolean hardwareCodecEnabled;
    // 取消对话框
    public Dialog cancelDialog = null;
    // 内部处理类
    public ExportHandlerInternal internalHandler;

    // 进度对话框关联的Bitmap
    public Bitmap bitmap;

    /**
     * 导出回调接口
     * 用于接收导出创建VirtualVideo实例的回调
     */
    public interface IExport {
        /**
         * VirtualVideo实例创建完成回调
         * @param virtualVideo 创建的VirtualVideo实例
         */
        void onVideoCreated(VirtualVideo virtualVideo);
    }

    /**
     * 扩展的导出监听器接口
     * 继承自ExportStatueCallBack，增加进度监听功能
     */
    public interface ExtExportListener extends  ExportStatueCallBack {
        /**
         * 导出进度回调
         * @param currentIndex 当前进度
         * @param totalCount 进度最大值
         * @return 返回true则取消导出
         */
        boolean onExporting(int currentIndex, int totalCount);
    }

    /**
     * 导出回调接口
     * 增加取消相关的回调
     */
    public interface ExportCallBack  extends IExport{
        /**
         * 用户在进度对话框中请求取消导出
         */
        void onCancelRequested();

        /**
         * 导出取消或失败通知
         */
        void onCancel();
    }

    /**
     * 导出状态回调接口
     * 扩展自ExportCallBack，增加成功回调
     */
    public interface ExportStatueCallBack  extends ExportCallBack{
        /**
         * 导出成功回调
         * @param outputPath 导出的文件路径
         */
        void onSuccess(String outputPath);


    }

    public ExportHandler() {
        // Only this constructor sets hardwareCodecEnabled. The other two leave it false, so
        // buildVideoConfig then turns off both the hardware encoder and the hardware decoder.
        hardwareCodecEnabled = CoreUtils.hasJELLY_BEAN_MR2();
    }

    /**
     * 构造函数
     * @param activity 关联的Activity
     * @param exportCallback 导出回调接口
     */
    public ExportHandler(Activity activity, IExport exportCallback) {
        // Keeps the activity for dialogs, resources, window flags and the content resolver, and
        // keeps the callback that exportListener reports to.
        this.exportCallback = exportCallback;
        this.activity = activity;
    }

    public ExportHandler(Activity activity) {
        // exportCallback stays null, so this form suits exportShortVideo and exportTemplate, which
        // report through listeners passed in by the caller.
        this.activity = activity;
    }

    /**
     * 完成编辑并返回结果
     * 通知SDK编辑结果并关闭当前Activity
     * @param editResult 编辑结果数据
     */
    public static void finishEdit(Activity activity, String editResult) {
        // -1 is the "no draft" marker, so finishEditWithDraft leaves out the draft id extra.
        finishEditWithDraft(activity, editResult, -1);
    }


    /**
     * 完成编辑并返回结果（带草稿ID）
     * 通知SDK编辑结果并关闭当前Activity，同时传递草稿ID
     * @param editResult 编辑结果数据
     * @param draftId 草稿ID
     */
    public static void finishEditWithDraft(Activity activity, String editResult, int draftId) {
        // The SDK handler is told first. The result intent then carries "edit_result", plus
        // "edit_result_draft_id" unless the id is -1, and finish() returns it to the caller with
        // RESULT_OK.
        SdkEntryHandler.getInstance().onExport(activity, editResult);
        Intent intent = new Intent();
        intent.putExtra("edit_result", editResult);
        if (draftId != -1) {
            intent.putExtra("edit_result_draft_id", draftId);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * 模板导出监听器接口
     */
    public interface ExportTemplateListener {
        /**
         * 导出成功回调
         * @param mInfo 模板信息
         */
        void onSuccess(TemplateInfo mInfo);

        /**
         * 导出失败回调
         * @param error 错误信息
         */
        void onFailure(String error);
    }



    /**
     * 导出模板
     * 将当前编辑内容导出为模板
     * @param sourceInfo 用户草稿信息
     * @param listener 导出监听器
     */
    public void exportTemplate(final ShortVideoInfoImp sourceInfo, final ExportTemplateListener listener) {
        // With any of these null it returns without calling the listener, so the caller gets
        // neither success nor failure.
        if (sourceInfo == null || listener == null || activity == null) {
            return;
        }

        final TemplateInfo templateInfo = new TemplateInfo(1);
        templateInfo.setShortVideo(sourceInfo);
        final TemplateBase base = templateInfo.getBase();
        base.mName = "Android Json Example";
        // The description is the draft's creation time as formatted text, and the name is a fixed
        // string. setDraft(true) marks the template as built from a draft.
        base.mDescription = DateTimeUtils.formatDateTime(sourceInfo.getCreateTime());
        templateInfo.setDraft(true);

        // 创建可替换媒体列表
        final ArrayList<ReplaceMedia> replaceMedias = new ArrayList<>();
        List<Scene> sceneList = sourceInfo.getSceneList();
        
        // 添加场景媒体
        if (sceneList != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                // Only the first media of each scene becomes replaceable. get(0) requires every
                // scene to hold at least one media, otherwise it throws IndexOutOfBoundsException.
                MediaObject mediaObject = scene.getAllMedia().get(0);
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeScene);
                replaceMedia.setCover(mediaObject.getMediaPath());
                replaceMedia.setMediaObject(mediaObject.copy());
                // Durations are stored through Utils.floatToMillis, the same conversion used for
                // each replaceable entry below.
                replaceMedia.setDuration(Utils.floatToMillis(mediaObject.getDuration()));
                replaceMedia.setBackgroundMedia(scene.getBackground());
                replaceMedia.setBackgroundColor(scene.getBackgroundColor());
                replaceMedia.setTransitionInfo(scene.getTransition());

                // Media that is neither image nor video keeps whatever locking type ReplaceMedia
                // starts with.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingImage);
                } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingVideo);
                }
                replaceMedias.add(replaceMedia);
            }
        }

        // 添加画中画媒体
        ArrayList<CollageInfo> collageList = sourceInfo.getPipList().getChildList(CollageInfo.class);
        if (!collageList.isEmpty()) {
            for (int i = 0; i < collageList.size(); i++) {
                CollageInfo photoAlbum = collageList.get(i);
                MediaObject mediaObject = photoAlbum.getMediaObject();
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypePip);
                // Picture-in-picture entries also record the collage id as mid, which scene
                // entries do not.
                replaceMedia.setMid(photoAlbum.getId());
                replaceMedia.setCover(mediaObject.getMediaPath());
                replaceMedia.setMediaObject(mediaObject.copy());
                replaceMedia.setDuration(Utils.floatToMillis(mediaObject.getDuration()));

                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingImage);
                } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingVideo);
                }
                replaceMedias.add(replaceMedia);
            }
        }

        // 添加水印
        CollageInfo watermark = sourceInfo.getWatermark();
        if (watermark != null) {
            ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWater);
            // The watermark spans the whole draft's duration rather than a single media's
            // duration, and it is locked as an image.
            replaceMedia.setDuration(Utils.floatToMillis(sourceInfo.getDuration()));
            replaceMedia.setMediaObject(watermark.getMediaObject().copy());
            replaceMedia.setLockingType(LockingType.LockingImage);
            replaceMedia.setCover(watermark.getMediaObject().getMediaPath());
            replaceMedias.add(replaceMedia);
        }

        // 添加封面
        CaptionLiteObject cover = sourceInfo.getCoverInfo().getCover();
        if (cover != null) {
            String path = cover.getPath();
            // A path that MediaObject rejects is only logged, and the cover is left out of the
            // list. The same applies to the ending clip below.
            try {
                MediaObject mediaObject = new MediaObject(activity, path);
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeCover);
                replaceMedia.setDuration(Utils.floatToMillis(EditValueUtils.scaleStep));
                replaceMedia.setMediaObject(mediaObject);
                replaceMedia.setLockingType(LockingType.Locking);
                replaceMedia.setCover(path);
                replaceMedias.add(replaceMedia);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        // 添加片尾
        if (sourceInfo.isEnding()) {
            // The ending is the bundled "ending.mp4" asset, and it is added only when the draft
            // has the ending flag set.
            String filePath = PathUtils.getAssetFile("ending" + ".mp4");
            try {
                MediaObject mediaObject = new MediaObject(activity, filePath);
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeEnding);
                replaceMedia.setDuration(Utils.floatToMillis(mediaObject.getDuration()));
                replaceMedia.setMediaObject(mediaObject);
                replaceMedia.setLockingType(LockingType.Locking);
                replaceMedia.setCover(filePath);
                replaceMedias.add(replaceMedia);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        // List order is scenes, picture-in-picture entries, watermark, cover, then ending.
        templateInfo.setReplaceList(replaceMedias);

        // 异步写入模板信息
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String errorString;

            @Override
            public void onBackground() {
                // writeInfo runs in onBackground, and its returned error text is kept for onEnd.
                errorString = templateInfo.writeInfo();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // TextUtils.isEmpty treats both null and "" as no error, so either counts as
                // success.
                if (TextUtils.isEmpty(errorString)) {
                    listener.onSuccess(templateInfo);
                } else {
                    listener.onFailure(errorString);
                }
            }
        });
    }


    /**
     * 创建视频配置
     * 构建VideoConfig对象并应用导出配置
     * @param ratio 视频宽高比
     * @return 配置好的VideoConfig对象
     */

    public final VideoConfig createVideoConfig(float ratio) {
        // Uses the SDK-wide export configuration, not one stored with a draft.
        return buildVideoConfig(ratio, SdkEntry.getSdkService().getExportConfig());
    }

    public final VideoConfig buildVideoConfig(float ratio, ExportConfiguration config) {
        VideoConfig videoConfig = new VideoConfig();
        // With a null config, a default VideoConfig comes back untouched and ratio is ignored.
        if (config != null) {
            videoConfig.setVideoEncodingBitRate(config.getVideoBitRateBps());
            videoConfig.setVideoFrameRate(config.getVideoFrameRate());
            videoConfig.enableHWEncoder(hardwareCodecEnabled);
            videoConfig.enableHWDecoder(hardwareCodecEnabled);
            videoConfig.setBackgroundColor(Color.BLACK);
            // The frame size comes from the configured minimum side combined with the requested
            // width-to-height ratio.
            videoConfig.setAspectRatio(config.getVideoMinSide(), ratio);
            // The trailer is added in export(), to the instance that loadShortVideo creates.
        }
        return videoConfig;
    }

    public final String generateGifPath(Context context, int width, int height, ExportConfiguration config) {
        // There are three outcomes. On Android Q or later with saveToAlbum, a pending MediaStore
        // row is inserted and its content URI string is returned. Below Q with saveToAlbum, the
        // GIF goes into config.saveDir. Otherwise it becomes a timestamped file in the temp
        // directory.
        final boolean insertMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && config.saveToAlbum;
        // Reset on every call so a previous run's values are not reused. The end handlers touch
        // contentValues only when RUtils.isContentOrFileUri(outputPath) holds.
        contentValues = null;
        if (insertMediaStore) {
            contentValues = ExportUtils.buildImageValues(width, height, 2, config.getArtist(), PathUtils.createGifFile());
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, config.getRelativePath());
            // IS_PENDING 1 keeps the row pending. The success paths later set it to 0 and update
            // the row.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        }
        if (config.saveToAlbum) {
            return PathUtils.getGifPath(config.saveDir);
        }
        return PathUtils.createTimestampedFile(PathUtils.getTempDir(), "GIF", "gif", true);
    }

    public final String generateVideoPath(Context context, int width, int height, ExportConfiguration config, int videoType) {
        // Follows the same three outcomes as generateGifPath, using the video collection.
        // videoType chooses the file name and extension.
        final boolean insertMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && config.saveToAlbum;
        contentValues = null;
        if (insertMediaStore) {
            contentValues = ExportUtils.buildImageValues(width, height, 0, config.getArtist(), PathUtils.createVideoFile(videoType));
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, config.getRelativePath());
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        }
        if (config.saveToAlbum) {
            return PathUtils.getVideoPath(config.saveDir);
        }
        return PathUtils.createTimestampedFile(PathUtils.getTempDir(), "VIDEO", PathUtils.getVideoPostfix(videoType), true);
    }

    /**
     * 获取字符串资源
     * @param resId 字符串资源ID
     * @return 字符串内容
     */
    public final String getString(int resId) {
        // Requires a non-null activity. Every error and dialog message goes through here.
        return activity.getString(resId);
    }

    /**
     * 加载短视频
     * @param sourceInfo 短视频信息
     * @param showDialog 是否显示对话框
     */
    public final void loadShortVideo(final ShortVideoInfoImp sourceInfo, boolean showDialog) {
        // Replaces the shared instance. If loadShort throws InvalidArgumentException, it is only
        // logged and setup continues with whatever was loaded.
        virtualVideo = new VirtualVideo();
        try {
            DataManager.loadShort(virtualVideo, sourceInfo, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // initInternalExport reads exportConfig and aspectRatio, so callers must set both before
        // this call.
        initInternalExport(virtualVideo, showDialog);
    }

    /**
     * 开始导出视频
     * @param showDialog 是否显示进度对话框
     * @param config 视频配置
     * @param isGif 是否为GIF导出
     * @param videoType 视频类型
     */
    public void startExport(boolean showDialog, VideoConfig config, boolean isGif, int videoType) {
        // aspectRatio and exportConfig are assigned before initInternalExport because it reads
        // both. The callback receives the new, still empty instance before that setup and before
        // export starts.
        aspectRatio = config.getAspectRatio();
        virtualVideo = new VirtualVideo();

        //通知 已经创建了VirtualVideo 实例
        exportCallback.onVideoCreated(virtualVideo);

        exportConfig = SdkEntry.getSdkService().getExportConfig();
        initInternalExport(virtualVideo,showDialog);

        // The output target is created only after watermark setup. The frame size passed in comes
        // from the already built config.
        if (isGif) {
            outputPath = generateGifPath(activity, config.getVideoWidth(), config.getVideoHeight(), exportConfig);
        } else {
            outputPath = generateVideoPath(activity, config.getVideoWidth(), config.getVideoHeight(), exportConfig, videoType);
        }
        config.enablePreprocess(false);
        // Progress, the end result and cancellation all flow through the shared exportListener
        // below.
        virtualVideo.export(activity, outputPath, config, exportListener);
    }


    /**
     * 导出监听器实现
     * 处理导出过程中的各种回调
     */
    public final ExportListener exportListener = new ExportListener() {

        // Clears the cancel flag for the new run. A dialog is created only if none exists, an
        // activity is present and progressDialogEnabled is set, and it uses the bitmap last given
        // to updateCoverBitmap. The screen stays on until onExportEnd clears the flag.
        @Override
        public void onExportStart() {
            //准备开始设置
            exportCancelled = false;
            if (progressDialog == null
                    && activity != null && progressDialogEnabled) {

                showProgressDialog(bitmap);
            }

            if (activity != null) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public boolean onExporting(int amount, int total) {
            if (exportCallback instanceof ExtExportListener) {
                // When the callback is an ExtExportListener, its answer is added to the cancel
                // flag on every progress tick; true means cancel, and it cannot clear a cancel.
                exportCancelled |= ( (ExtExportListener)exportCallback).onExporting(amount, total);
            }

            // The dialog mirrors the raw counts. For example, amount 30 of total 120 gives
            // progress 30 and max 120.
            if (progressDialog != null) {
                progressDialog.setProgress(amount);
                progressDialog.setMax(total);
            }
            // Returns false from the first tick after the dialog's cancel callback or the
            // ExtExportListener has set the flag.
            return !exportCancelled;
        }

        @Override
        public void onExportEnd(int result, int type, String error) {
            LogUtil.i("ExportHandler", "onExportEnd: " + result + " " + type + " " + error);
            // The instance is released and nulled first. A cancel tapped afterwards then finds
            // virtualVideo null and sends onCancel directly.
            if (virtualVideo != null) {
                virtualVideo.release();
                virtualVideo = null;
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (result >= BaseVirtual.RESULT_SUCCESS) {
                // Handle successful export
                if (RUtils.isContentOrFileUri(outputPath)) {
                    try {
                        MediaObject mediaObject = new MediaObject(activity, outputPath);
                        contentValues.put(MediaStore.Video.Media.DURATION, Utils.floatToMillis(mediaObject.getDuration()));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    try {
                        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                        activity.getContentResolver().update(Uri.parse(outputPath), contentValues, null, null);
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    }
                } else if (SdkEntry.getSdkService().getExportConfig().saveToAlbum) {
                    try {
                        MediaObject mediaObject = new MediaObject(activity, outputPath);
                        ExportUtils.insertMediaToStore(activity, outputPath, mediaObject.getWidth(), mediaObject.getHeight(), 0, exportConfig.getArtist());
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }

                // Dialogs close before onSuccess so the callback sees no export UI left open.
                dismissDialogs();
                //是否继承了成功的回调函数  用于通知文件保存的路径
                if (exportCallback instanceof ExportStatueCallBack) {
                    ((ExportStatueCallBack) exportCallback).onSuccess(outputPath);
                }
            } else {
                // Delete the incomplete output
                ThreadPoolUtils.executeEx(() -> {
                    // On failure or cancel, the partial output is removed on a pool thread: a URI
                    // target through the resolver, a file path with FileUtils.deleteAll.
                    if (RUtils.isContentOrFileUri(outputPath)) {
                        try {
                            activity.getContentResolver().delete(Uri.parse(outputPath), null, null);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    } else {
                        FileUtils.deleteAll(outputPath);
                    }
                });

                dismissDialogs();

                // A user cancel shows no message. Result -281 selects the no-free-space text,
                // while -401 and every other code show the generic failure text. onCancel is sent
                // for both cancel and failure.
                if (result != BaseVirtual.WHAT_EXPORT_CANCEL) {
                    // Export failed
                    String error_name;
                    if (result == -401) {
                        error_name = getString(R.string.export_failed);
                    } else if (result == -281) {
                        error_name = getString(R.string.export_failed_no_free_space);
                    } else {
                        error_name = getString(R.string.export_failed);
                    }
                    SysAlertDialog.showMessageDialog(activity, "", error_name, 0);
                }
                if (exportCallback instanceof ExportCallBack) {
                    ((ExportCallBack) exportCallback).onCancel();
                }
            }
        }
    };

    // Show progress dialog during export
    public void showProgressDialog(Bitmap bitmap) {
        // Without an activity no dialog is made, and progressDialog stays null.
        if (activity == null) {
            return;
        }

        progressDialog = SysAlertDialog.showHorizontalProgressDialog(activity, getString(R.string.exporting), false, true, (dialog) -> {
            // This runs when the dialog is cancelled. It sets the flag that onExporting reports on
            // its next tick and tells the callback a cancel was requested. If virtualVideo is
            // already null, onCancel is sent right here.
            exportCancelled = true;
            if (exportCallback instanceof ExportCallBack) {
                ((ExportCallBack)exportCallback).onCancelRequested();
            }
            if (virtualVideo == null) {
                if (exportCallback instanceof ExportCallBack) {
                    ((ExportCallBack)exportCallback).onCancel();
                }
            }
        });
        progressDialog.setBitmap(bitmap);
        progressDialog.setCanceledOnTouchOutside(false);

        // The cancel button only asks for confirmation. "No" does nothing, and "yes" cancels the
        // progress dialog, which runs the callback above. cancelDialog is kept so dismissDialogs
        // can close it.
        progressDialog.setOnCancelClickListener(() -> cancelDialog = SysAlertDialog.showAlertDialog(activity, "", 
            getString(R.string.cancel_export), getString(R.string.no), (dlg, w) -> {
                }, getString(R.string.yes), (dlg, w) -> {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
            }));

    }

    /**
     * 更新封面图片
     * @param bitmap 新的封面图片
     */
    public void updateCoverBitmap(Bitmap bitmap) {
        // The bitmap is stored for a dialog created later and pushed at once only to a dialog that
        // is showing.
        this.bitmap = bitmap;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setBitmap(bitmap);
        }
    }

    /**
     * 恢复时间线
     * 将临时时间线数据恢复到原始时间线
     * @param infoList 文字信息列表
     * @param tempMid 原始hashCode与副本hashCode的映射
     * @param wordInfo 要处理的文字信息
     */

    public final void restoreTimeline(List<WordInfoExt> infoList, Map<Integer, Integer> tempMid, WordInfoExt wordInfo) {
        // tempMid maps an original caption's hashCode to the hashCode of its copy. For example,
        // with entry 17→42, a wordInfo with hash 17 takes start and end from the infoList item
        // with hash 42. A key of 0 is treated as not found, so captions missing from the map keep
        // their timeline.
        final Set<Map.Entry<Integer, Integer>> entries = tempMid.entrySet();
        int curHashCode = wordInfo.hashCode();
        int key = 0;
        for (Map.Entry<Integer, Integer> entry : entries) {
            if (curHashCode == entry.getKey()) {
                key = entry.getValue();
                break;
            }
        }
        if (key != 0) {
            for (WordInfoExt info : infoList) {
                if (info.hashCode() == key) {
                    wordInfo.setTimeline(info.getStart(), info.getEnd());
                    break;
                }
            }
        }
    }

    /**
     * 初始化内部导出配置
     * @param virtualVideo VirtualVideo实例
     * @param showDialog 是否显示对话框
     */
    public final void initInternalExport(VirtualVideo virtualVideo, boolean showDialog){
        // 创建内部处理类实例
        internalHandler = new ExportHandlerInternal();

        internalHandler.applyWatermark(
                virtualVideo,
                showDialog,
                exportConfig,
                activity,
                aspectRatio
        );
    }

    /**
     * 导出短视频
     * @param context 上下文
     * @param iver 短视频信息
     * @param listener 导出监听器
     * @param showDialog 是否显示对话框
     * @return 导出路径
     */
    public String exportShortVideo(Context context, IShortVideoInfo iver, final ExportListener listener,  boolean showDialog) {
        // A null info returns null with nothing started. Any other IShortVideoInfo must be a
        // ShortVideoInfoImp, or the cast throws ClassCastException.
        if (iver == null) {
            return null;
        }

        ShortVideoInfoImp receivedInfo = (ShortVideoInfoImp) iver;
        final int previewWidth = receivedInfo.getPreviewWidth();
        final int previewHeight = receivedInfo.getPreviewHeight();

        final VideoConfig videoConfig;

        final ShortVideoInfoImp finalImp;

        int count = 0;
        // count grows only in this backup branch. It counts template captions after the draft
        // stored under the same id is reloaded and its project is rebuilt without video at preview
        // size. Non-backup drafts therefore always take the direct export path.
        if (receivedInfo.isBackupRecover()) {

            // 从备份项目中复原
            ShortVideoInfoImp backup = DraftData.getInstance().queryById(receivedInfo.getId());
            backup.restoreData(context);

            CommonStyleUtils.setPreviewSize(previewWidth, previewHeight);
            RestoreShortVideoHelper helper = new RestoreShortVideoHelper();
            helper.restoreProjectWithoutVideo(context, backup.getPipList(),backup.getSceneList(),
                    previewWidth, previewHeight, previewWidth, previewHeight, false);
            ArrayList<WordInfoExt> infos = backup.getPipList().getChildList(WordInfoExt.class);
            if (infos != null && !infos.isEmpty()) {
                for (WordInfoExt info : infos) {
                    if (!info.isTemplate()) {
                        continue;
                    }
                    count++;
                }
            }

            finalImp = backup;
        } else {
            finalImp = receivedInfo;
        }
        // Set before loadShortVideo, whose initInternalExport reads it.
        aspectRatio = finalImp.getProportionAsp();


        // 配置导出 ExportConfiguration
        if (finalImp.getExportConfiguration() != null) {
            exportConfig = finalImp.getExportConfiguration();
        } else {
            exportConfig = SdkEntry.getSdkService().getExportConfig();
        }

        videoConfig = buildVideoConfig(finalImp.getCurProportion(), exportConfig);
        // The target is chosen with videoType 0 before anything loads. This same path or URI
        // string is what the method returns.
        outputPath = generateVideoPath(context, videoConfig.getVideoWidth(), videoConfig.getVideoHeight(), exportConfig, 0);


        // 如果有模板字幕,先测量文字再导出

        if (count > 0) {
            // onExportStart is sent immediately because caption measurement delays the real start.
            // export is then called with execStart false so the listener does not get a second
            // start.
            listener.onExportStart();
            final int templateCount = count;
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

                @Override
                public void onBackground() {
                    final ArrayList<WordInfoExt> infos = finalImp.getPipList().getChildList(WordInfoExt.class);
                    Map<Integer, Integer> tempMids = new HashMap<>();
                    if(infos != null && infos.size() > 0){
                        List<WordInfoExt> tempInfos = new ArrayList<>();
                        for (WordInfoExt info : infos) {
                            if (!info.isTemplate()) {
                                continue;
                            }
                            // Each template caption is copied with its original times, and then
                            // the original's start is set to 0. The pair of hashCodes is recorded
                            // so restoreTimeline can copy the saved start and end back after
                            // measuring.
                            WordInfoExt copy = info.copy();
                            info.setTimeline(0, info.getEnd());
                            tempMids.put(info.hashCode(), copy.hashCode());
                            tempInfos.add(copy);
                        }

                        // A temporary PIP-mode VirtualVideo holds the scenes and every caption's
                        // pip only so measureLabel can run. It is released at the end of this
                        // block.
                        final VirtualVideo virtualVideo = new VirtualVideo();
                        virtualVideo.enablePIPMode(true);
                        List<Scene> scenes = finalImp.getSceneList();
                        int size = scenes.size();
                        for (int i = 0; i < size; i++) {
                            virtualVideo.addScene(scenes.get(i));
                        }

                        size = infos.size();
                        for (int i = 0; i < size; i++) {
                            virtualVideo.addPip(infos.get(i).getPip());
                        }

                        virtualVideo.measureLabel(context, finalImp.getPreviewWidth(), finalImp.getPreviewHeight(), new MeasureLabelCallback() {
                            // This count shadows the outer one. It only triggers a log line when
                            // the number of status updates equals templateCount, and nothing waits
                            // on it.
                            private int count = 0;
                            @Override
                            public void onStatusUpdated() {
                                count++;
                                if (templateCount == count) {
                                    LogUtil.i("ExportHandler", "onStatusUpdated: measureLabel all------" + templateCount);
                                }
                            }
                        });
                        // Every caption refreshes its font size, but restoreTimeline changes only
                        // those recorded in tempMids.
                        for (WordInfoExt info : infos) {
                            info.refreshFontSize(false);
                            restoreTimeline(tempInfos, tempMids, info);
                        }
                        virtualVideo.release();
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    toString();
                    // Loading and exporting happen only after measurement has finished in
                    // onBackground.
                    loadShortVideo(finalImp, showDialog);
                    export(context, videoConfig, listener, false);
                }

            });

        } else {
            loadShortVideo(finalImp, showDialog);
            // execStart true lets the listener's onExportStart come from the wrapped export
            // instead.
            export(context, videoConfig, listener, true);
        }

        // Returns while the export may still be running, so the file or row can be incomplete or
        // deleted later.
        return outputPath;
    }

    /**
     * virtualVideo must already hold a loaded project, normally from loadShortVideo. A trailer is
     * attached only when exportConfig is set and its trailerPath exists.
     */
    public final void export(final Context context, VideoConfig videoConfig, final ExportListener listener, final boolean execStart) {
        videoConfig.enablePreprocess(false);
        if (exportConfig != null && FileUtils.isExist(exportConfig.trailerPath)) {
            virtualVideo.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
        }
        virtualVideo.export(context, outputPath, videoConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                if (execStart) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onExportEnd(int result, int type, String error) {
                // Unlike exportListener, a success here does no UI work. A URI target gets its
                // duration added and IS_PENDING cleared, and a plain file is registered only when
                // exportConfig.saveToAlbum is set.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    if (RUtils.isContentOrFileUri(outputPath)) {
                        try {
                            MediaObject mediaObject = new MediaObject(context, outputPath);
                            contentValues.put(MediaStore.Video.Media.DURATION, Utils.floatToMillis(mediaObject.getDuration()));
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                        context.getContentResolver().update(Uri.parse(outputPath), contentValues, null, null);
                    } else {
                        if (exportConfig.saveToAlbum) {
                            try {
                                MediaObject mediaObject = new MediaObject(context, outputPath);
                                ExportUtils.insertMediaToStore(context, outputPath, mediaObject.getWidth(), mediaObject.getHeight(), 0, exportConfig.getArtist());
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The partial output is deleted on the calling thread here, not on the pool.
                    if (RUtils.isContentOrFileUri(outputPath)) {
                        context.getContentResolver().delete(Uri.parse(outputPath), null, null);
                    } else {
                        FileUtils.deleteAll(outputPath);
                    }
                }
                // Released before forwarding, so the listener sees virtualVideo already null.
                if (virtualVideo != null) {
                    virtualVideo.release();
                    virtualVideo = null;
                }
                listener.onExportEnd(result, type, error);
            }

            @Override
            public boolean onExporting(int amount, int total) {
                // The caller's return value is passed straight back, so it alone decides whether
                // export continues.
                return listener.onExporting(amount, total);
            }
        });
    }

    // Dismiss progress and cancel dialogs
    private void dismissDialogs() {
        // Does nothing while the activity is finishing. Nulling progressDialog lets the next
        // onExportStart create a fresh dialog.
        if (!activity.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (cancelDialog != null) {
                cancelDialog.dismiss();
                cancelDialog.cancel();
                cancelDialog = null;
            }
        }
    }
}
