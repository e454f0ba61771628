/*
 * Exports a VirtualVideo assembled by the caller's IExport as an MP4 or GIF, picks where the
 * output goes, and reacts to the outcome. Every export method creates a fresh VirtualVideo, lets
 * the initializer fill it, adds the watermark and trailer through configureVideo, sets outputPath,
 * and starts the export with an ExportImpl listener. The handler's fields (tempMode,
 * saveToGallery, outputPath, contentValues, virtualVideo) are shared with that listener and read
 * again in onExportEnd, so starting a second export before the first ends overwrites them. In temp
 * mode the result is played back; otherwise it is published to the gallery and handed to the
 * initializer or returned to the activity.
 */
package com.dalrivio.lite;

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
import android.view.WindowManager;
import android.widget.Toast;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.ui.ExtProgressDialog;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.dalrivio.publik.utils.ExportUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.helper.Utils;

public class ExportHandler {

    public Activity activity;
    /**
     * tempMode switches the listener to the compress-and-preview flow. saveToGallery tells
     * onExportEnd to finish the output as a pending MediaStore entry addressed by outputPath.
     */
    public boolean tempMode, saveToGallery;
    public IExport initializer;
    public Callback callback;
    public Bitmap coverBitmap;
    public boolean landscape = true;
    public ExportConfiguration exportConfig;
    public VirtualVideo virtualVideo;
    /**
     * Holds either a filesystem path or the string form of a MediaStore content URI. onExportEnd
     * reads it and may replace it with the path returned by the gallery insert.
     */
    public String outputPath;
    public String logTag = ExportHandler.class.getSimpleName();
    /**
     * MediaStore row values kept until onExportEnd, which adds the duration and clears IS_PENDING
     * before updating the row.
     */
    public ContentValues contentValues;

    public interface Callback {

        void onResult(boolean result);
    }

    public ExportHandler(Activity act, IExport init) {
        activity = act;
        initializer = init;
    }

    /**
     * Runs the export in temp mode, and the callback later receives whether the result code
     * reached RESULT_SUCCESS. tempMode stays set until one of the export methods that clears it
     * runs.
     */
    public void exportWithCallback(boolean isLandScape, VideoConfig config, String outpath, Callback cb) {
        tempMode = true;
        callback = cb;
        exportVideoInternal(isLandScape, config, outpath, null);
    }

    /**
     * Reads the shared SDK export settings (minimum side, bitrate in bps, frame rate) and applies
     * the requested aspect ratio.
     */
    public static VideoConfig createVideoConfig(float ratio) {
        ExportConfiguration configuration = BaseSdkEntry.getSdkService().getExportConfig();
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAspectRatio(configuration.getVideoMinSide(), ratio);
        videoConfig.setVideoEncodingBitRate(configuration.getVideoBitRateBps());
        videoConfig.setVideoFrameRate(configuration.getVideoFrameRate());
        return videoConfig;
    }

    public void exportVideoDefault(float outRatio, boolean isLandScape) {
        exportVideoWithColor(outRatio, isLandScape, Color.BLACK);
    }

    public void exportVideoWithColor(float outRatio, boolean isLandScape, int bgColor) {
        exportVideoWithColorDialog(outRatio, isLandScape, bgColor, null);
    }

    public void exportVideoWithColorDialog(float outRatio, boolean isLandScape, int bgColor, HorizontalProgressDialog dialog) {
        VideoConfig videoConfig = createVideoConfig(outRatio);
        videoConfig.setBackgroundColor(bgColor);
        exportVideo(isLandScape, videoConfig, dialog);
    }

    /**
     * Passing true for exportGIF sends the output through createGifOutputPath instead of the video
     * destinations.
     */
    public void exportVideoWithFlag(float outRatio, boolean isLandScape, boolean exportGIF) {
        VideoConfig videoConfig = createVideoConfig(outRatio);
        videoConfig.setBackgroundColor(Color.BLACK);
        tempMode = false;
        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        exportVideoWithConfig(isLandScape, videoConfig, exportConfig.saveDir, null, exportGIF);
    }

    public void exportVideoNoDialog(boolean isLandScape, VideoConfig config) {
        exportVideo(isLandScape, config, null);
    }

    /**
     * Clears tempMode so a handler that was used with exportWithCallback returns to the normal
     * save flow.
     */
    public void exportVideo(boolean isLandScape, VideoConfig config, HorizontalProgressDialog dialog) {
        tempMode = false;
        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        exportVideoInternal(isLandScape, config, exportConfig.saveDir, dialog);
    }

    public void exportVideoInternal(boolean isLandScape, VideoConfig config, String outPath, HorizontalProgressDialog dialog) {
        landscape = isLandScape;
        virtualVideo = new VirtualVideo();
        // The initializer must populate the video before configureVideo appends the watermark and
        // trailer.
        initializer.initVideo(virtualVideo);
        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        // Takes the longer side of the frame. For example, a 1280x720 config gives 1280.
        final int videoWH = Math.max(config.getVideoWidth(), config.getVideoHeight());
        final float videoRatio = config.getAspectRatio();
        configureVideo(virtualVideo, videoWH, videoRatio);
        if (tempMode) {
            saveToGallery = false;
            outputPath = PathUtils.getTempFileNameForSdcard("Temp", "mp4");
        } else {
            // RELATIVE_PATH and IS_PENDING are MediaStore columns from Android Q (API 29) on, so
            // older devices fall through to a plain file path.
            saveToGallery = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && exportConfig.saveToAlbum);
        }
        // Reset so that onExportEnd never sees values left over from an earlier export.
        contentValues = null;
        if (saveToGallery) {
            contentValues = ExportUtils.buildMediaValues(config.getVideoWidth(), config.getVideoHeight(), 0, exportConfig.getArtist(),
                    PathUtils.createVideoDisplayName(), 0);
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, exportConfig.getRelative_path());
            // IS_PENDING 1 keeps the new entry hidden from other apps while it is being written.
            // onExportEnd sets it back to 0 on success or deletes the row on failure.
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            // The encoder writes to the string form of the inserted content URI, and onExportEnd
            // parses it back with Uri.parse.
            outputPath = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        } else {
            outputPath = PathUtils.getDstFilePath(outPath);
        }
        ExportImpl exp = new ExportImpl();
        exp.setup(dialog, coverBitmap);
        virtualVideo.export(activity, outputPath, config, exp);
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    /**
     * Relies on the landscape and exportConfig fields, so callers set both before calling it.
     */
    public final void configureVideo(VirtualVideo virtualVideo, int videoWH, float videoRatio) {
        com.dalrivio.publik.utils.ExportHandler.applyWatermarkAndTrailer(activity, landscape, exportConfig, videoWH, virtualVideo, videoRatio);
    }

    /**
     * Leaves tempMode untouched, so the listener follows whatever mode the last call set. The
     * cover given here, not coverBitmap, is shown in the progress dialog. The destination is a
     * MediaStore entry on Q+ with saveToAlbum, an album file path named after name without the Q+
     * condition, and otherwise a temp file.
     */
    public void exportVideoWithBitmap(boolean isLandScape, VideoConfig config, String name, int type, Bitmap cover) {
        landscape = isLandScape;
        virtualVideo = new VirtualVideo();
        initializer.initVideo(virtualVideo);
        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        final int videoWH = Math.max(config.getVideoWidth(), config.getVideoHeight());
        configureVideo(virtualVideo, videoWH, config.getAspectRatio());
        saveToGallery = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && exportConfig.saveToAlbum);
        contentValues = null;
        ExportImpl exp = new ExportImpl();
        exp.setup(null, cover);
        if (saveToGallery) {
            contentValues = ExportUtils.buildMediaValues(config.getVideoWidth(), config.getVideoHeight(), type, exportConfig.getArtist(),
                    PathUtils.createVideoDisplayName(name), 0);
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, exportConfig.getRelative_path());
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            outputPath = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
            virtualVideo.export(activity, outputPath, config, exp);
        } else {
            // Here saveToGallery is false, so saveToAlbum being true means the device is below Q.
            // The file is then written to a destination path and copied into the gallery in
            // onExportEnd.
            if (exportConfig.saveToAlbum) {
                outputPath = PathUtils.getDstFilePath(null, name);
                virtualVideo.export(activity, outputPath, config, exp);
            } else {
                final String tempPath = PathUtils.getTempPath();
                outputPath = PathUtils.getTempFileNameForSdcard(tempPath, "VIDEO", name, true);
                virtualVideo.export(activity, outputPath, config, exp);
            }
        }
    }

    /**
     * Works like exportVideoInternal, except that exportGif routes the destination through
     * createGifOutputPath.
     */
    public void exportVideoWithConfig(boolean isLandScape, VideoConfig config, String outPath, HorizontalProgressDialog dialog, boolean exportGif) {
        landscape = isLandScape;
        virtualVideo = new VirtualVideo();
        initializer.initVideo(virtualVideo);

        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        final int videoWH = Math.max(config.getVideoWidth(), config.getVideoHeight());
        final float videoRatio = config.getAspectRatio();
        configureVideo(virtualVideo, videoWH, videoRatio);
        if (tempMode) {
            saveToGallery = false;
            outputPath = PathUtils.getTempFileNameForSdcard("Temp", "mp4");
        } else {
            saveToGallery = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && exportConfig.saveToAlbum);
        }
        contentValues = null;
        if (exportGif) {
            // createGifOutputPath sets the contentValues field itself when it inserts a MediaStore
            // image row.
            outputPath = createGifOutputPath(activity, config.getVideoWidth(), config.getVideoHeight(), exportConfig);
        } else if (saveToGallery) {
            contentValues = ExportUtils.buildMediaValues(config.getVideoWidth(), config.getVideoHeight(), 0, exportConfig.getArtist(),
                    PathUtils.createVideoDisplayName(), 0);
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, exportConfig.getRelative_path());
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            outputPath = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        } else {
            outputPath = PathUtils.getDstFilePath(outPath);
        }
        ExportImpl exp = new ExportImpl();
        exp.setup(dialog, coverBitmap);
        virtualVideo.export(activity, outputPath, config, exp);
    }

    /**
     * Builds its own config instead of taking one. The frame rate comes from videofps, the aspect
     * ratio from maxSide and videoRatio, and hardware decoding is turned off. Like
     * exportVideoWithBitmap, it leaves tempMode as it is.
     */
    public void exportGif(int maxSide, float videoRatio, int videofps, boolean landscape) {
        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        VideoConfig config = new VideoConfig();
        config.setBackgroundColor(Color.BLACK);
        config.setVideoFrameRate(videofps);
        config.enableHWDecoder(false);
        config.enableHWDecoder(false);
        config.setAspectRatio(maxSide, videoRatio);
        this.landscape = landscape;
        virtualVideo = new VirtualVideo();
        initializer.initVideo(virtualVideo);
        configureVideo(virtualVideo, maxSide, videoRatio);
        saveToGallery = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && exportConfig.saveToAlbum);
        contentValues = null;
        if (saveToGallery) {
            contentValues = ExportUtils.buildMediaValues(config.getVideoWidth(), config.getVideoHeight(), 2, exportConfig.getArtist(),
                    PathUtils.createGifDisplayName(), 0);
            // GIFs are registered under MediaStore.Images rather than Video, and onExportEnd later
            // updates that same row through the URI.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, exportConfig.getRelative_path());
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            outputPath = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        } else {
            outputPath = PathUtils.getGIF(exportConfig.saveDir);
        }

        ExportImpl exp = new ExportImpl();
        exp.setup(null, coverBitmap);
        virtualVideo.export(activity, outputPath, config, exp);
    }

    /**
     * Chooses from three destinations: a pending MediaStore image on Q+ with saveToAlbum, a GIF
     * path under saveDir when saving to the album below Q, and otherwise a temp file. As a side
     * effect it replaces the handler's contentValues field.
     */
    public final String createGifOutputPath(Context context, int videoWidth, int videoHeight, ExportConfiguration exportConfig) {
        String outPath;
        boolean mediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && exportConfig.saveToAlbum;
        contentValues = null;
        if (mediaStore) {
            contentValues = ExportUtils.buildMediaValues(videoWidth, videoHeight, 2, exportConfig.getArtist(),
                    PathUtils.createGifDisplayName(), 0);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, exportConfig.getRelative_path());
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            outPath = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).toString();
        } else if (exportConfig.saveToAlbum) {
            outPath = PathUtils.getGIFDstFilePath(exportConfig.saveDir);
        } else {
            outPath = PathUtils.getTempFileNameForSdcard(PathUtils.getTempPath(), "GIF", "gif", true);
        }
        return outPath;
    }

    /**
     * Receives the progress and completion events for one export. It reads and clears the outer
     * handler's state, so each export gets a new instance, which only the handler can build.
     */
    public class ExportImpl implements ExportListener {
        public boolean hasDialog = false;
        public boolean userCancelled = false;
        public ExtProgressDialog progressDialog;
        public HorizontalProgressDialog horizontalDialog = null;
        public Dialog cancelDialog = null;
        public Bitmap coverImage;

        private ExportImpl() {
        }

        /**
         * A supplied dialog means an outer progress bar is already showing. onExporting then maps
         * export progress into the upper half of that bar.
         */
        public void setup(HorizontalProgressDialog dialog, Bitmap bmp) {
            horizontalDialog = dialog;
            hasDialog = horizontalDialog != null;
            coverImage = bmp;
        }

        @Override
        public void onExportStart() {
            userCancelled = false;
            progressDialog = null;
            cancelDialog = null;
            if (tempMode) {
                // In temp mode a loading dialog with a button is shown. Pressing the button marks
                // the export as cancelled, and the next onExporting call stops it.
                progressDialog = SysAlertDialog.showProgressWithButton(activity, com.dalrivio.publik.R.string.import_compressed, view -> {
                    userCancelled = true;
                    SysAlertDialog.cancelLoadingDialog();
                });
            } else {
                if (!hasDialog) {
                    // Creates the dialog only when none was supplied. Its cancel listener sets
                    // userCancelled.
                    horizontalDialog = SysAlertDialog.showHorizontalProgressDialog(activity, getActivityString(com.dalrivio.publik.R.string.exporting),
                            false, true, dialog -> userCancelled = true);
                }
                horizontalDialog.setSnapshot(coverImage);
                horizontalDialog.setCanceledOnTouchOutside(false);
                // The cancel button asks for confirmation first. Confirming cancels the horizontal
                // dialog, and when that dialog was created here its cancel listener flags the
                // export to stop.
                horizontalDialog.setOnCancelClickListener(() -> {
                    cancelDialog = SysAlertDialog.showAlertDialog(activity, getActivityString(com.dalrivio.publik.R.string.dialog_tips), getActivityString(com.dalrivio.publik.R.string.cancel_export),
                            getActivityString(R.string.veliteuisdk_no), (dialog, which) -> {

                            }, getActivityString(R.string.veliteuisdk_yes), (dialog, which) -> {
                                if (horizontalDialog != null)
                                    horizontalDialog.cancel();

                            });
                });
            }
            // Keeps the screen awake for the whole export. onExportEnd clears the flag.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public boolean onExporting(int current, int max) {
            if (tempMode) {
                if (progressDialog != null) {
                    progressDialog.setProgress(current);
                    progressDialog.setMax(max);
                    // Shows current / 10 as the percentage. For example, current 500 displays
                    // "50%".
                    progressDialog.setProgressText(getActivityString(com.dalrivio.publik.R.string.import_compressed) + (current / 10) + "%");
                }
            } else {
                if (horizontalDialog != null) {
                    // For a supplied dialog with max 1000, startProgress is 500, so current 250 of
                    // max 1000 gives 500 + 500 * 250 / 1000 = 625. After that, setMax replaces the
                    // dialog's max with the export's max.
                    int startProgress = (int) (horizontalDialog.getMax() * 0.5f);
                    int value;
                    if (hasDialog) {
                        value = (int) (startProgress + 1.f * startProgress * current / max);
                    } else {
                        value = current;
                    }
                    horizontalDialog.setProgress(value);
                    horizontalDialog.setMax(max);

                }
            }

            // Returning false tells the export to stop, which is how user cancellation takes
            // effect.
            return !userCancelled;
        }

        @Override
        public void onExportEnd(int result, int exportErrorCode, String info) {
            // The callback fires only in temp mode and before any cleanup, so it sees the result
            // before the preview starts.
            if (callback != null && tempMode) {
                callback.onResult(result >= BaseVirtual.RESULT_SUCCESS);
            }
            // Releases the engine before the result is handled. The video must not be used after
            // this point.
            if (null != virtualVideo) {
                virtualVideo.release();
                virtualVideo = null;
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (horizontalDialog != null) {
                if (horizontalDialog.isShowing()) {
                    horizontalDialog.dismiss();
                }
                horizontalDialog = null;
            }
            if (cancelDialog != null) {
                if (cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
                cancelDialog = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Also clears any loading dialog shown through SysAlertDialog, including the temp-mode
            // one that might otherwise stay on screen.
            SysAlertDialog.cancelLoadingDialog();
            if (result >= BaseVirtual.RESULT_SUCCESS) {
                if (tempMode) {
                    VideoPreviewActivity.setFromEditor(true);
                    BaseSdkEntry.playVideo(activity, outputPath);
                } else {
                    if (saveToGallery) {
                        try {
                            // Reads the finished media to store its duration, converted by
                            // Utils.s2ms. A failed read only logs the error, and the row is still
                            // made visible.
                            MediaObject mediaObject = new MediaObject(activity, outputPath);
                            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                                contentValues.put(MediaStore.Video.Media.DURATION, Utils.s2ms(mediaObject.getDuration()));
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                        // Writing IS_PENDING 0 together with the collected values publishes the
                        // finished entry in the gallery.
                        activity.getContentResolver().update(Uri.parse(outputPath), contentValues, null, null);
                    } else {
                        // On devices without the MediaStore path, the finished file is copied into
                        // the gallery as a video or an image, depending on its detected type.
                        // outputPath then becomes the value the insert returns.
                        if (exportConfig.saveToAlbum) {
                            try {
                                MediaObject mediaObject = new MediaObject(activity, outputPath);
                                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                                    outputPath = InsertToGalleryUtils.insertVideo2Gallery(activity, outputPath, exportConfig.getArtist(), exportConfig.getRelative_path());
                                } else {
                                    outputPath = InsertToGalleryUtils.insertImage2Gallery(activity, outputPath, exportConfig.getArtist(), exportConfig.getRelative_path());
                                }
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An ExportStatueCallBack initializer receives the final path. Otherwise the
                    // host activity returns it as its result and finishes.
                    if (initializer instanceof ExportStatueCallBack) {
                        ((ExportStatueCallBack) initializer).onSuccess(outputPath);
                    } else {
                        finishWithResult(activity, outputPath);
                    }
                }
            } else {
                // On failure or cancel, the partial output is removed, either the file or the
                // pending MediaStore row.
                if (tempMode) {
                    FileUtils.deleteAll(outputPath);
                } else {
                    if (saveToGallery) {
                        activity.getContentResolver().delete(Uri.parse(outputPath), null, null);
                    } else {
                        FileUtils.deleteAll(outputPath);
                    }
                }
                // A cancel shows no error and only notifies an ExportCallBack. Result -401 selects
                // the export_failed_by_appverify message, and exportErrorCode -281 selects the
                // no-free-space message.
                if (result != BaseVirtual.WHAT_EXPORT_CANCEL) {
                    String failMessage = getActivityString(com.dalrivio.publik.R.string.export_failed);
                    if (result == -401) {
                        failMessage = getActivityString(com.dalrivio.publik.R.string.export_failed_by_appverify);
                        SysAlertDialog.showMessage(activity, "", failMessage, Toast.LENGTH_SHORT);
                    } else {
                        // -281: no free space left on the storage
                        if (-281 == exportErrorCode) {
                            failMessage = getActivityString(com.dalrivio.publik.R.string.export_failed_no_free_space);
                        }
                        SysAlertDialog.showMessage(activity, "", failMessage, Toast.LENGTH_SHORT);
                    }
                } else {
                    if (initializer instanceof ExportCallBack) {
                        ((ExportCallBack) initializer).onCancel();
                    }
                }
            }
        }
    }

    /**
     * Supplies the clips and content for each fresh VirtualVideo before the watermark and trailer
     * are applied.
     */
    public interface IExport {
        void initVideo(VirtualVideo virtualVideo);
    }

    /**
     * Adds notification when the user cancels an export.
     */
    public interface ExportCallBack extends ExportHandler.IExport {
        void onCancel();

    }

    /**
     * Adds delivery of the final output path on success, instead of the activity finishing with
     * that path as its result.
     */
    public interface ExportStatueCallBack extends ExportCallBack {
        void onSuccess(String output);
    }


    public final String getActivityString(int id) {
        return activity.getString(id);
    }

    /**
     * Returns result under the "edit_result" extra with RESULT_OK and finishes the handler's
     * activity.
     */
    public final void finishWithResult(Activity act, String result) {
        Intent data = new Intent();
        data.putExtra("edit_result", result);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
