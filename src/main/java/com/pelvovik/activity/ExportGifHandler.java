/*
 * Exports a chosen time span of a saved draft as a GIF. export rebuilds a VirtualVideo from the
 * draft through buildExportTimeline: it keeps the scenes that overlap the span, retrims their
 * media, shifts overlays, watermark and trailer into the new timeline, then picks an output target
 * and starts the engine. The exportListener shows and updates a progress dialog with a
 * confirm-to-cancel flow, keeps the screen on, and at the end releases the VirtualVideo, publishes
 * or deletes the output and notifies the caller. virtualVideo, cancelled, progressDialog,
 * outputPath and contentValues are shared between export and the listener callbacks.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.ExportHandlerInternal;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.utils.ExportUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.RUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fields hold the state of one export at a time; calling export again replaces virtualVideo,
 * outputPath and contentValues, which the listener reads when that export ends.
 */
class ExportGifHandler {
    /**
     * Checked with instanceof against several ExportHandler interfaces, and only the ones it
     * implements receive notifications.
     */
    private ExportHandler.IExport exportCallback;
    private HorizontalProgressDialog progressDialog = null;
    private Activity activity;
    /**
     * Set by the dialog's cancel or by an ExtExportListener, and cleared in onExportStart;
     * onExporting returns its negation to the export engine.
     */
    private boolean cancelled = false;
    private Dialog cancelDialog = null;
    /**
     * Gates whether onExportStart creates the progress dialog when none exists yet.
     */
    private boolean showProgress = true;
    /**
     * Thumbnail for the progress dialog, kept so a dialog created later in onExportStart can show
     * it.
     */
    private Bitmap bitmap;
    /**
     * Built by buildExportTimeline, then released and set to null in onExportEnd; the cancel
     * listener uses null to mean no export is running.
     */
    VirtualVideo virtualVideo;
    /**
     * Non-null only when the output goes to MediaStore; onExportEnd adds the duration to it and
     * clears IS_PENDING with it.
     */
    private ContentValues contentValues = null;
    private String outputPath;
    ExportConfiguration exportConfig;
    private ExportHandlerInternal internalExporter;
    private float aspectRatio; // 保存宽高比，供导出时使用
    private EditDataHandler editDataHandler;
    public ExportGifHandler(Activity activity, ExportHandler.IExport exportCallback) {
        this.activity=activity;
        this.exportCallback=exportCallback;
    }

    /**
     * Does nothing without an activity. The dialog's cancel listener marks the export cancelled
     * and tells the caller a cancel was requested.
     */
    public void showProgressDialog(Bitmap bitmap) {
        if (activity == null)
            return;
        progressDialog = SysAlertDialog.showHorizontalProgressDialog(activity,
                activity.getString(R.string.exporting),
                false, true,
                dialog -> {
                    cancelled = true;
                    if (exportCallback instanceof ExportHandler.ExportCallBack) {
                        ((ExportHandler.ExportCallBack) exportCallback).onCancelRequested();
                    }
                    // With no VirtualVideo there is no running export whose onExportEnd would
                    // report the cancel, so onCancel is sent here instead.
                    if (virtualVideo == null && exportCallback instanceof ExportHandler.ExportCallBack) {
                        ((ExportHandler.ExportCallBack) exportCallback).onCancel();
                    }
                });
        progressDialog.setBitmap(bitmap);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog's cancel button only opens a yes/no confirmation; "no" leaves the export
        // running.
        progressDialog.setOnCancelClickListener(() -> cancelDialog = SysAlertDialog.showAlertDialog(
                activity,
                "",
                activity.getString(R.string.cancel_export),
                activity.getString(R.string.no),
                (dialog, which) -> {

                },
                activity.getString(R.string.yes),
                (dialog, which) -> {
                    // Cancelling the progress dialog triggers the cancel listener set up above, so
                    // "yes" goes through the same path as any other cancel.
                    if (progressDialog != null)
                        progressDialog.cancel();
                }));
    }

    /**
     * Stores the thumbnail for a dialog not yet created and updates the one already showing.
     */
    public void setBitmap2(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setBitmap(bitmap);
        }
    }



    /**
     * 启动内部导出的参数配置
     */
    private void startInternalExport(VirtualVideo virtualVideo, boolean iswatermark) {
        // A new internal exporter is made for each export; applyWatermark reads exportConfig and
        // aspectRatio, so export sets both before calling this.
        internalExporter = new ExportHandlerInternal();
        internalExporter.applyWatermark(virtualVideo,
                iswatermark,
                exportConfig,
                activity,
                aspectRatio);
    }



    /**
     * Returns either a content URI string or a file path; onExportEnd tells the two apart when it
     * publishes or deletes the result.
     */
    private String prepareOutputPath(Context context,
                                     int width,
                                     int height,
                                     ExportConfiguration exportConfig) {
        String outputPath;
        // The MediaStore route is used only on Android Q and later and only when the export should
        // be saved to the album.
        boolean saveExport_withMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && exportConfig.saveToAlbum;
        // Reset first so values from an earlier MediaStore export are not reused for a file-path
        // export.
        contentValues = null;
        if (saveExport_withMediaStore) {
            contentValues = ExportUtils.buildImageValues(width,
                    height,
                    2, exportConfig.getArtist(),
                    PathUtils.createGifFile());
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, exportConfig.getRelativePath());
            // IS_PENDING 1 keeps the new entry hidden while it is written; onExportEnd sets it
            // back to 0 on success.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

            // On Android Q and later with saveToAlbum set, the output is the string form of a
            // content URI, not a file path. RUtils.isContentOrFileUri later tells the two cases apart.
            outputPath = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        } else {
            // Before Q, album exports go to a GIF path under the configured save directory; other
            // exports go to a timestamped temporary file.
            if (exportConfig.saveToAlbum) {
                outputPath = PathUtils.getGifPath(exportConfig.saveDir);
            } else {
                outputPath = PathUtils.createTimestampedFile(PathUtils.getTempDir(), "GIF", "gif", true);
            }
        }
        return outputPath;
    }
    private String getString(int resourceId) {
        return activity.getString(resourceId);
    }

    /**
     * 计算裁剪区间与固定段区间的交集（本地时间，毫秒）
     */
    private int[] intersectRange(int start, int end, int from, int to) {
        // The intervals are treated as half-open, so ones that only touch give null. Example:
        // start 1000, end 4000, from 3000, to 8000 gives {0, 1000}, which is relative to from.
        if (start >= to || end <= from) {
            return null;
        }
        int s = Math.max(start, from) - from;
        int e = Math.min(end, to) - from;
        return new int[]{s, e};
    }

    private void buildExportTimeline(int id, int localStart, int localEnd, boolean isWatermark) {
        // 从草稿拿到完整工程
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().queryOne(id);
        // The draft's saved project is restored and loaded into a new EditDataHandler, which
        // supplies the overlay list and the watermark used below.
        shortVideoInfo.restoreData(activity);
        // 创建数据处理器
        editDataHandler = new EditDataHandler(activity, null, null);
        editDataHandler.loadFromShortVideoInfo(shortVideoInfo);
        // 截取时长（毫秒）
        int localLength = localEnd - localStart;

        // 创建虚拟视频
        virtualVideo = new VirtualVideo();
        int sceneCount = shortVideoInfo.getSceneList().size();
        List<Scene> localSceneList = new ArrayList<>();
        // localOffset sums the played milliseconds of the scenes kept so far; timelineStart is the
        // current scene's start in the draft's timeline.
        int localOffset = 0;
        // timeline → local offset
        int timelineStart = 0;
        // 1：遍历原工程
        for (int i = 0; i < sceneCount; i++) {
            // Scenes are copied, so retrimming below leaves the draft's own scenes unchanged.
            Scene scene = shortVideoInfo.getSceneList().get(i).copy();
            // 获取每个scene时长
            int sceneDuration = Utils.floatToMillis(scene.getDuration());
            // 达到目标时长完成截取
            if (localOffset >= localLength) {
                break;
            }
            // Only the first media object of each scene is retrimmed.
            MediaObject mo = scene.getAllMedia().get(0);
            int sceneEnd = timelineStart + sceneDuration;
            // 有交集再截取
            int[] range = intersectRange(timelineStart, sceneEnd, localStart, localEnd);
            if (range != null) {
                float trimEnd = mo.getTrimEnd();
                // A trimEnd of 0 is taken to mean the media is untrimmed, so its full intrinsic
                // duration is the end.
                if (trimEnd == 0.0f) {
                    trimEnd = mo.getIntrinsicDuration();
                }
                float speed = mo.getSpeed();
                if (sceneEnd > localStart) {
                    // 交集时长换算成素材时长
                    float playDuration = Utils.intMillisToSeconds(range[1] - range[0]) * speed;
                    if (playDuration != mo.getIntrinsicDuration()) {
                        // 新截取起点
                        float newTrimStart = mo.getTrimStart()
                                + Utils.intMillisToSeconds(Math.max(0, localStart - timelineStart)) * speed;
                        float newTrimEnd = Math.min(trimEnd, newTrimStart + playDuration);
                        // Images have no source time range, so only their shown length changes.
                        if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            mo.setIntrinsicDuration(newTrimEnd - newTrimStart);
                        } else {
                            mo.setTimeRange(newTrimStart, newTrimEnd);
                        }
                    }
                }
                // localOffset 用实际播放时长
                int scenePlayDuration = Utils.floatToMillis(mo.getDuration());
                localOffset += scenePlayDuration;
                virtualVideo.addScene(scene);
                localSceneList.add(scene);

            }
            // timelineStart 永远用原始 sceneDuration
            timelineStart += sceneDuration;
        }

        AnalyzerManager.getInstance().extraMedia(localSceneList, true);
        // PIP mode is enabled before any overlay is added to the VirtualVideo.
        virtualVideo.enablePIPMode(true);
        FaceHandler.getInstance().setVirtualVideo(virtualVideo);
        List<CollageInfo> collageInfoList = new ArrayList<>();
        List<IPip> iPipList = editDataHandler.getPipList();
        // Each overlay that overlaps the window is shifted so its start and end are relative to
        // localStart, and overlays with no overlap are left out. Some types take seconds and
        // others milliseconds, as each branch shows.
        for (int i = 0; i < iPipList.size(); i++) {
            IPip iPip = iPipList.get(i);

            if (iPip instanceof CollageInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    CollageInfo collage = (CollageInfo) iPip;
                    collageInfoList.add(collage);
                    // Collages take seconds; only collages that overlap the window are collected
                    // for extraCollage below.
                    collage.fixMediaLine(Utils.intMillisToSeconds(r[0]),
                            Utils.intMillisToSeconds(r[1]));
                    virtualVideo.addPip(collage.getPip());
                }
            } else if (iPip instanceof WordInfoExt) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    WordInfoExt w = (WordInfoExt) iPip;
                    // Text overlays take the shifted range in milliseconds without conversion.
                    w.setTimeline(r[0],
                            r[1]); // 单位为毫秒
                    virtualVideo.addPip(w.getPip());

                }
            } else if (iPip instanceof StickerInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    StickerInfo s = (StickerInfo) iPip;
                    // Stickers take milliseconds, and updateTimeLine is called after setting both
                    // ends.
                    s.setStart(r[0]);
                    s.setEnd(r[1]);
                    s.updateTimeLine();
                    virtualVideo.addPip(s.getPip());

                }
            } else if (iPip instanceof GraffitiInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    GraffitiInfo g = (GraffitiInfo) iPip;
                    // Graffiti takes its shifted range in milliseconds.
                    g.setTimelineFrom(r[0]);
                    g.setTimelineTo(r[1]);
                    virtualVideo.addPip(g.getPip());
                }
            } else if (iPip instanceof DoodleInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    DoodleInfo d = (DoodleInfo) iPip;
                    // Doodles, particles, magnifiers and extended effects all take seconds.
                    d.setTimeLine(Utils.intMillisToSeconds(r[0]),
                            Utils.intMillisToSeconds(r[1]));
                    virtualVideo.addPip(d.getPip());
                }
            } else if (iPip instanceof ParticleInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    ParticleInfo p = (ParticleInfo) iPip;
                    p.setTimeline(Utils.intMillisToSeconds(r[0]),
                            Utils.intMillisToSeconds(r[1]));
                    virtualVideo.addPip(p.getPip());
                }
            } else if (iPip instanceof MagnifierEffectInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    MagnifierEffectInfo m = (MagnifierEffectInfo) iPip;
                    m.setTimelineRange(Utils.intMillisToSeconds(r[0]),
                            Utils.intMillisToSeconds(r[1]));
                    virtualVideo.addPip(m.getPip());
                }
            } else if (iPip instanceof ExtEffectInfo) {
                int[] r = intersectRange(iPip.getStart(), iPip.getEnd(), localStart, localEnd);
                if (r != null) {
                    ExtEffectInfo e = (ExtEffectInfo) iPip;
                    e.setTimelineRange(Utils.intMillisToSeconds(r[0]),
                            Utils.intMillisToSeconds(r[1]));
                    virtualVideo.addPip(e.getPip());
                }
            } else {
                // 未知类型，不处理
                Objects.toString(iPip);
            }
        }
        AnalyzerManager.getInstance().extraCollage(collageInfoList, true);

        // The watermark spans the whole output, from 0 to the requested length in seconds.
        if (isWatermark) {
            CollageInfo watermarkInfo = editDataHandler.getWatermark();
            if (watermarkInfo != null) {
                watermarkInfo.fixMediaLine(0,
                        Utils.intMillisToSeconds(localLength));
                MediaObject hyperMediaObject = watermarkInfo.getMediaObject();
                virtualVideo.setWatermark(hyperMediaObject);
            }
        }

        // A local config read from the SDK shadows the field; the trailer is added only if a file
        // exists at trailerPath.
        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
        if (FileUtils.isExist(exportConfig.trailerPath)) {
            Trailer trailer = new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration,
                    exportConfig.trailerFadeDuration);
            virtualVideo.setTrailer(trailer);
        }
    }


    /**
     * localStart and localEnd are milliseconds on the draft's timeline and id selects the draft.
     * The timeline must be built first because startInternalExport and the final export both use
     * virtualVideo.
     */
    public void export(boolean iswatermark, VideoConfig videoConfig, int id, int localStart, int localEnd) {
        buildExportTimeline(id, localStart, localEnd, iswatermark);
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        aspectRatio = videoConfig.getAspectRatio();
        // 使用ExportHandlerInternal来封装导出逻辑
        startInternalExport(virtualVideo, iswatermark);
        outputPath = prepareOutputPath(activity,
                videoConfig.getVideoWidth(),
                videoConfig.getVideoHeight(),
                exportConfig);
        // Progress, cancel and the result all come back through exportListener.
        virtualVideo.export(activity, outputPath, videoConfig, exportListener);
    }

    private final ExportListener exportListener = new ExportListener() {

        @Override
        public void onExportStart() {
            // Clears the cancel flag left by an earlier export and shows the dialog if none exists
            // yet.
            cancelled = false;
            if (progressDialog == null && activity != null && showProgress) {
                showProgressDialog(bitmap);
            }
            if (null != activity) {
                // The screen stays on until onExportEnd clears the flag.
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public boolean onExporting(int current, int total) {
            if (exportCallback instanceof ExportHandler.ExtExportListener) {
                // An ExtExportListener's return value is added to the cancel flag, so true from it
                // stops the export. It cannot clear a cancel set by the dialog.
                cancelled |= ((ExportHandler.ExtExportListener) exportCallback).onExporting(current, total);
            }
            // Both the progress and the maximum are updated on each callback, so a changing total
            // is followed.
            if (null != progressDialog) {
                progressDialog.setProgress(current);
                progressDialog.setMax(total);
            }
            // Returning false asks the engine to stop the export.
            return !cancelled;
        }

        @Override
        public void onExportEnd(int result, final int errorIdx, String exportPath) {
            LogUtil.i("GifExportHandler", "onExportEnd: "+result+" "+errorIdx+" "+exportPath);
            // Released and nulled before anything else, so a later cancel from the dialog sees no
            // running export.
            if (null != virtualVideo) {
                virtualVideo.release();
                virtualVideo = null;
            }
            // The activity is used here without a null check.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 当Activity正在销毁时，不操作弹窗
            if (!activity.isFinishing()) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A cancel confirmation still open is closed too, since there is nothing left to
                // cancel.
                if (null != cancelDialog) {
                    cancelDialog.dismiss();
                    cancelDialog.cancel();
                    cancelDialog = null;
                }
            }
            // Results at or above RESULT_SUCCESS count as success.
            if (result >= BaseVirtual.RESULT_SUCCESS) {
                if (RUtils.isContentOrFileUri(outputPath)) {
                    try {
                        // The GIF's duration is read back from the finished output; if that fails
                        // it is logged and the entry is still published.
                        MediaObject mediaObject=new MediaObject(activity,outputPath);
                       contentValues.put(MediaStore.Images.Media.DURATION, Utils.floatToMillis(mediaObject.getDuration()));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Clearing IS_PENDING makes the MediaStore entry visible; an update
                        // failure is only logged.
                        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                        activity.getContentResolver().update(Uri.parse(outputPath), contentValues, null, null);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The file-path case reads saveToAlbum again from the SDK config, and only
                    // album exports are added to the gallery; temporary files are not.
                    if (SdkEntry.getSdkService().getExportConfig().saveToAlbum) {
                        InsertToGalleryUtils.insertImageToGallery(activity, outputPath, exportConfig.getArtist(), null);
                    }
                }
                // The callback receives outputPath, which is either a content URI string or a file
                // path.
                if (exportCallback instanceof ExportHandler.ExportStatueCallBack) {
                    ((ExportHandler.ExportStatueCallBack) exportCallback).onSuccess(outputPath);
                }

            } else {
                // On any failure or cancel the partial output is removed: the pending MediaStore
                // entry or the file on disk.
                if (RUtils.isContentOrFileUri(outputPath)) {
                    try {
                        activity.getContentResolver().delete(Uri.parse(outputPath), null, null);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    FileUtils.deleteAll(outputPath);
                }
                // A cancel result shows no message and only calls onCancel.
                if (result == BaseVirtual.WHAT_EXPORT_CANCEL) {
                    if (exportCallback instanceof ExportHandler.ExportCallBack) {
                        ((ExportHandler.ExportCallBack) exportCallback).onCancel();
                    }
                } else {
                    // Result -401 and every other result except -281 show the generic failure
                    // message; -281 selects the no-free-space message.
                    int errCoder = -401;
                    if (errCoder == result) {
                        SysAlertDialog.showMessageDialog(activity,
                                "", getString(R.string.export_failed), 0);
                    } else {
                        int messageId = R.string.export_failed;
                        // 存储空间不足
                        if (result == -281) {
                            messageId = R.string.export_failed_no_free_space;
                        }
                        SysAlertDialog.showMessageDialog(activity,
                                "", getString(messageId), 0);
                    }

                }
            }
        }
    };


}
