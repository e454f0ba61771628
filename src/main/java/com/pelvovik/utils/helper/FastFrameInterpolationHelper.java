/*
 * Swaps a timeline MediaObject for one built on another file, such as an interpolated output, and
 * back again, and runs the frame-interpolation export behind a progress dialog. cloneWithMediaPath
 * saves the original path, speed, curve and trim in a SrcMedia on the VideoOb tag.
 * restoreSourceMedia rebuilds the original from that SrcMedia and clears it. Both copy rects,
 * properties and timeline range, and reapply animations, with a group animation taking precedence
 * over in/out ones. runFastFrameInterpolation reports the output path, or null on failure, through
 * Callback.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.ExportUtils;

import java.util.List;

/** 补帧helper：复制、还原补帧特效
 *
 */
public class FastFrameInterpolationHelper {

    /** 复制新媒体
     */
    public static MediaObject cloneWithMediaPath(Context context, MediaObject last,
                                                 String mediaPath) {
        // The same VideoOb instance moves over as the new object's tag at the end, so the snapshot
        // stored in it travels with the replacement.
        VideoOb ob = VideoObHelper.getVideoOb(last);
        try {
            MediaObject newMediaObject = new MediaObject(context, mediaPath);
            newMediaObject.setShowRectF(last.getShowRectF());
            newMediaObject.setClipRect(last.getClipRect());
            CopyHelper.copyProperties(newMediaObject, last);
            // Snapshot of the source media's playback settings, which restoreSourceMedia needs to
            // rebuild the original.
            SrcMedia srcMedia = new SrcMedia(last.getMediaPath(), last.getSpeed(),
                    last.getSpeedHoldPitch(), last.getSpeedCurvePoints(),
                    last.getTrimStart(), last.getTrimEnd());
            srcMedia.setTrimInfo(ob);
            ob.setSrcMedia(srcMedia);
            ob.resetTrim(newMediaObject);
            newMediaObject.setTimelineRange(last.getTimelineFrom(), last.getTimelineTo());
            ob.setVideoObjectPack(null);

            AnimInfo groupAnimInfo = ob.getGroupAnimInfo();
            if(groupAnimInfo!=null){
                // Animation slot 1 takes the group or in animation and slot 2 the out animation. A
                // group animation suppresses both in and out.
                newMediaObject.setAnimation(1,groupAnimInfo.getAnimId(),groupAnimInfo.getAnimDuration());
            }else{
                AnimInfo inAnimInfo = ob.getInAnimInfo();
                if(inAnimInfo != null){
                    newMediaObject.setAnimation(1,inAnimInfo.getAnimId(),inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = ob.getOutAnimInfo();
                if(outAnimInfo != null){
                    newMediaObject.setAnimation(2,outAnimInfo.getAnimId(),outAnimInfo.getAnimDuration());
                }
            }
            newMediaObject.setTag(ob);
            return newMediaObject;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 还原媒体
     */
    public static MediaObject restoreSourceMedia(Context context, MediaObject mediaObject) {
        // Requires a VideoOb whose SrcMedia was set by cloneWithMediaPath; both are dereferenced
        // without checks.
        VideoOb oldVideoOb = VideoObHelper.getVideoOb(mediaObject);
        SrcMedia srcMedia = oldVideoOb.getSrcMedia();
        try {
            MediaObject newMediaObject = new MediaObject(context, srcMedia.getSrc());
            newMediaObject.setShowRectF(mediaObject.getShowRectF());
            newMediaObject.setClipRect(mediaObject.getClipRect());
            CopyHelper.copyProperties(newMediaObject, mediaObject);
            // The snapshot is cleared after being read into a local, so the VideoOb no longer
            // carries it once restored.
            oldVideoOb.setSrcMedia(null);
            oldVideoOb.resetTrim(srcMedia);
            // Speed with its pitch flag, the curve points and the trim all come from the snapshot,
            // not from the interpolated media.
            newMediaObject.setSpeed(srcMedia.getSpeed(), srcMedia.isSpeedHoldPitch());
            newMediaObject.setSpeed(srcMedia.getCurvePoints());
            newMediaObject.setTimeRange(srcMedia.getTrimStart(), srcMedia.getTrimEnd());
            newMediaObject.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());

            AnimInfo groupAnimInfo = oldVideoOb.getGroupAnimInfo();
            if(groupAnimInfo!=null){
                newMediaObject.setAnimation(1,groupAnimInfo.getAnimId(),groupAnimInfo.getAnimDuration());
            }else{
                AnimInfo inAnimInfo = oldVideoOb.getInAnimInfo();
                if(inAnimInfo != null){
                    newMediaObject.setAnimation(1,inAnimInfo.getAnimId(),inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = oldVideoOb.getOutAnimInfo();
                if(outAnimInfo != null){
                    newMediaObject.setAnimation(2,outAnimInfo.getAnimId(),outAnimInfo.getAnimDuration());
                }
            }
            newMediaObject.setTag(oldVideoOb);
            return newMediaObject;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface Callback {
        void result(String path);
    }

    /**执行补帧功能
     *
     * @param activity   界面
     * @param media      输入媒体对象
     * @param callback    输出结果回调
     */
    public void runFastFrameInterpolation(final Activity activity, final MediaObject media,
                                          final Callback callback) {
        // The temporary output path is fixed before export starts and is what the callback
        // receives on success.
        String outputPath=PathUtils.createTempPath("VIDEO", "mp4");
        try {
            MediaObject object = new MediaObject(activity.getApplicationContext(), media.getMediaPath());
            object.setTimeRange(media.getTrimStart(), media.getTrimEnd());
            List<SpeedCurvePoint> points = media.getSpeedCurvePoints();
            if (points.size() > 0) {
                object.setSpeed(points);
            } else {
                object.setSpeed(media.getSpeed());
            }
            object.toString();
            final long bt = System.currentTimeMillis();
            ExportUtils.fastFrameInterpolation(activity, media,outputPath,//新媒体，
                    new ExportListener() {

                        // One dialog per export, created lazily on start. cancelled is set by the
                        // dialog's cancel action and read in onExporting.
                        LoadingDialog dialog;
                        boolean cancelled = false;

                        @Override
                        public void onExportStart() {
                            if (dialog == null) {
                                dialog = new LoadingDialog.Builder(activity)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false).setListener(() -> {
                                    Utils.showAlertResId(activity, R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                                    if (dialog != null) dialog.dismiss();
                                    cancelled = true;
                                }).create();
                            }
                            dialog.show();
                            // The screen is kept on only while exporting; onExportEnd clears the
                            // flag.
                            activity.getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                        @Override
                        public boolean onExporting(int progress, int max) {
                            LogUtil.i("InterpolationHelper", "onExporting: " + progress + "/" + max);
                            if(dialog!=null) {
                                // Percentage example: progress 45 of max 90 shows 50.0%. The
                                // division is in float, so max 0 gives Infinity or NaN rather than
                                // an exception.
                                dialog.setProgress(activity.getString(R.string.vemultitrack_fast_frame_interpolation_msg)
                                        + "\n" + (progress * 100.0f / max) + "%");
                            }
                            return !cancelled;
                        }

                        @Override
                        public void onExportEnd(int resultCode, int extra, String info) {
                            media.getDuration();
                            BaseVirtual.getMediaInfo(outputPath, null);
                            System.currentTimeMillis();
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            activity.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            // Any result code at or above RESULT_SUCCESS counts as success and
                            // passes the path; anything lower passes null.
                            if (resultCode >= BaseVirtual.RESULT_SUCCESS){
                                callback.result(outputPath);
                            }else{
                                callback.result(null);
                            }

                        }
                    });
        } catch (InvalidArgumentException e) {
            // When building the MediaObject throws, the callback is never invoked.
            e.printStackTrace();
        }
    }

}
