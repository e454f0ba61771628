/*
 * Renders the current edit to a video and reports where it was saved through a callback. export
 * fills a new VirtualVideo from the view model, builds encoding settings from the SDK's export
 * configuration, and asks createOutputUri for a target: a pending MediaStore entry, an album path
 * or a temporary file. It then shows a progress dialog that cannot be dismissed and starts the
 * export. The end listener closes the dialog, finishes or deletes the output depending on the
 * result, calls the callback, and releases the video. contentValues is shared between
 * createOutputUri and the end listener.
 */
package com.pelvovik.activity.lite.handler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelvovik.R;
import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.ui.ExtProgressDialog;
import com.pelvovik.utils.ExportUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.RUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;

public class EditLiteExportHandler {

    /**
     * Receives the output path or content URI string on success, or null on failure.
     */
    public interface Callback {
        void result(String path);
    }

    public Activity activity;
    public ExtProgressDialog progressDialog;
    public VirtualVideo exportVideo;
    /**
     * Set by createOutputUri only on the MediaStore route; the end listener later updates those
     * same values to finish the entry.
     */
    public ContentValues contentValues = null;
    public Callback callback;

    public EditLiteExportHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * mi is passed as the second argument to setAspectRatio, together with the configured minimum
     * side. If the SDK returns no configuration, videoConfig keeps its defaults.
     */
    public void export(float mi, EditLiteActivityViewModel editLiteActivityViewModel, Callback callback) {
        this.callback = callback;

        exportVideo = new VirtualVideo();
        editLiteActivityViewModel.fillVideo(exportVideo);
        VideoConfig videoConfig = new VideoConfig();
        ExportConfiguration config;
        config = SdkEntry.getSdkService().getExportConfig();
        if (config != null) {
            videoConfig.setAspectRatio(config.getVideoMinSide(), mi);
            videoConfig.setVideoEncodingBitRate(config.getVideoBitRateBps());
            videoConfig.setVideoFrameRate(config.getVideoFrameRate());
            videoConfig.setBackgroundColor(Color.BLACK);
        }
        // Codec id 0 is used to choose the output file's name and extension.
        String outputPath = createOutputUri(activity, videoConfig.getVideoWidth(), videoConfig.getVideoHeight(), config, 0);
        progressDialog = SysAlertDialog.showProgressDialog(activity, activity.getString(R.string.exporting));
        // The dialog ignores outside touches and back presses, so it stays up until onExportEnd
        // closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);


        exportVideo.export(activity, outputPath, videoConfig, new ExportListener() {
            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int progress, int max) {
                if (progressDialog != null) {
                    progressDialog.setMax(max);
                    progressDialog.setProgress(progress);
                }
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String msg) {
                LogUtil.i("EditLiteExportHandler", "onExportEnd: " + result + " " + extra);
                if (progressDialog != null) {
                    // The dialog is closed only while the activity is not finishing and the dialog
                    // is showing; any exception from dismiss is printed and ignored. The field is
                    // then set to null so later progress reports skip it.
                    try {
                        if (!activity.isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog = null;
                }
                // Any result equal to or above BaseVirtual.RESULT_SUCCESS counts as success.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    // On the content-URI route, the duration is read from the finished file and
                    // IS_PENDING is set to 0, which makes the entry visible in MediaStore. If
                    // reading the file fails, only the duration is left out; the entry is still
                    // published.
                    if (RUtils.isContentUri(outputPath)) {
                        try {
                            MediaObject mediaObject = new MediaObject(activity, outputPath);
                            contentValues.put(MediaStore.Video.VideoColumns.DURATION, Utils.floatToMillis(mediaObject.getDuration()));
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                        activity.getContentResolver().update(Uri.parse(outputPath), contentValues, null, null);
                    } else if (config.saveToAlbum) {
                        try {
                            MediaObject mediaObject = new MediaObject(activity, outputPath);
                            ExportUtils.insertMediaToStore(activity, outputPath, mediaObject.getWidth(), mediaObject.getHeight(), 0, config.getArtist());
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    EditLiteExportHandler.this.callback.result(outputPath);
                } else {
                    // On failure the partial output is removed, through the content resolver or by
                    // file deletion, and the callback receives null.
                    if (RUtils.isContentUri(outputPath)) {
                        activity.getContentResolver().delete(Uri.parse(outputPath), null, null);
                    } else {
                        FileUtils.deleteAll(outputPath);
                    }
                    EditLiteExportHandler.this.callback.result(null);
                }
                // The VirtualVideo is released only after the callback has run.
                if (exportVideo != null) {
                    exportVideo.release();
                    exportVideo = null;
                }
            }
        });
    }

    public final String createOutputUri(Context context,
                                        int width,
                                        int height,
                                        ExportConfiguration util, int videoCodecId) {
        // The MediaStore route is used only on Android 10 (API 29) and later when saveToAlbum is
        // set. The new entry is inserted with IS_PENDING set to 1 so it stays hidden until the
        // export finishes.
        final boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && util.saveToAlbum;
        // Reset on every call, so values from an earlier export are not reused when the file-path
        // route is taken.
        contentValues = null;
        if (useMediaStore) {
            contentValues = ExportUtils.buildImageValues(width, height, 0, util.getArtist(), PathUtils.createVideoFile(videoCodecId));
            contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, util.getRelativePath());
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri videoUri = context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            return videoUri.toString();
        }
        // Without the MediaStore route, album exports go into saveDir, and all other exports go
        // into a timestamped file in the temp directory.
        if (util.saveToAlbum) {
            return PathUtils.getVideoPath(util.saveDir);
        }
        return PathUtils.createTimestampedFile(PathUtils.getTempDir(), "VIDEO", PathUtils.getVideoPostfix(videoCodecId), true);
    }
}
