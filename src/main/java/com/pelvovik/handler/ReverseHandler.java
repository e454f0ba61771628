/*
 * Makes reversed copies of video clips and hands them back as a replacement MediaObject for
 * picture-in-picture or a Scene for the main track. showReverseMenu asks for a reverse mode.
 * exportPipReverse or exportSceneReverse then looks for a cached result keyed by the MD5 of the
 * source path plus the mode, or else runs ExportUtils.reverseExport into a temp mp4 behind a
 * cancellable progress dialog. applyReversedPip or applyReversedScene copies the original clip's
 * attributes onto the result and links it to the original through a VideoObjectPack. The static
 * cache is shared by every instance.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.ExportUtils;

import java.util.HashMap;

public class ReverseHandler {
    /**
     * Static map from MD5 of the source path plus mode to the exported reversed file path; the
     * shown code only adds entries, and a hit is used only while FileUtils.isExist reports the
     * file present.
     */
    public static final HashMap reverseCache = new HashMap();

    /**
     * Hosts the dialogs and the keep-screen-on flag during export; its application context is what
     * the exporter receives.
     */
    public final Activity activity;

    public ReverseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the mode dialog reports null to the callback, the same as a failed export.
     */
    public void reversePip(final MediaObject media, final IReversePIPCallback callback) {
        showReverseMenu(activity, new IReverseDialogCallback() {
            @Override
            public void onModeSelected(int which) {
                exportPipReverse(media, which, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onReversed(null);
            }
        });
    }

    public final void exportPipReverse(final MediaObject media, final int reverseMode, final IReversePIPCallback callback) {
        String path = media.getMediaPath();
        // The mode is appended as text, so reversing one file in two modes gives two keys, such as
        // the hash followed by 1 and the hash followed by 2.
        final String key = MD5.getMD5(path) + reverseMode;
        final String saved = (String) reverseCache.get(key);
        if (FileUtils.isExist(saved)) {
            applyReversedPip(saved, reverseMode, media, callback);
            return;
        }

        final String export = PathUtils.createTempPath("reverse", "mp4");
        VideoConfig config = new VideoConfig();
        // Reads the source's media info into config so the reversed export uses the source's
        // settings.
        BaseVirtual.getMediaInfo(path, config, true);
        ExportUtils.reverseExport(activity.getApplicationContext(), media, export, config, reverseMode, new ExportListener() {
            private LoadingDialog loadingDialog;
            // Set only after the user confirms the cancel alert; onExporting then returns false.
            private boolean cancelled = false;

            @Override
            public void onExportStart() {
                // The dialog is built once per export. Its cancel action does not stop anything by
                // itself; it opens a yes/no alert, and only the yes button dismisses the dialog
                // and sets cancelled.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setListener(new LoadingDialog.OnLoadingListener() {
                        @Override
                        public void onCancel() {
                            SysAlertDialog.showAlertDialog(activity, "", activity.getString(R.string.reverse_cancel), activity.getString(R.string.no), null, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (loadingDialog != null) loadingDialog.dismiss();
                                    cancelled = true;
                                }
                            });
                        }
                    }).create();
                }
                loadingDialog.show();
                // The screen stays on for the export, and onExportEnd clears the flag again.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onExportEnd(int result, int flag, String path) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Only a successful result is cached and applied; any other result, including a
                // user cancel, reports null.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    getReverseCache().put(key, export);
                    applyReversedPip(export, reverseMode, media, callback);
                    return;
                }

                if (callback != null) callback.onReversed(null);
            }

            @Override
            public boolean onExporting(int progress, int total) {
                if (loadingDialog != null) {
                    // Progress is shown as a percentage; for example, progress 30 of 120 shows
                    // 25.0%.
                    loadingDialog.setProgress(activity.getString(R.string.template_reverse) + 100f * progress / total + "%");
                }
                return !cancelled;
            }
        });
    }

    /**
     * Wraps the reversed file as a clip matching the original and links it back through a
     * VideoObjectPack. If the file cannot be opened, the error is logged and null is reported to
     * the callback.
     */
    public final void applyReversedPip(String reversedPath, int reverseMode, MediaObject originMedia, IReversePIPCallback callback) {
        try {
            MediaObject media = new MediaObject(reversedPath);

            /*设置倒序视频的基础属性和原视频一致*/
            copyMediaAttributes(media, originMedia);

            // The origin's tag may be null here, and each use below checks for that.
            VideoOb videoOb = (VideoOb) originMedia.getTag();
            //判断是否已经是倒序存在的,设为null后会丢弃这个值
            if (null != videoOb)
                videoOb.setVideoObjectPack(null);

             /*构建倒序视频的属性值*/
            float reverseDuration = media.getTrimEnd();
            // The reversed clip's own VideoOb spans 0 to its trim end in every range, and keeps
            // the origin's crop mode, or 1 when the origin has no VideoOb.
            VideoOb reverseVideoOb = new VideoOb(0, reverseDuration, 0, reverseDuration, 0, reverseDuration, 0, null, videoOb != null ? videoOb.getCropMode() : 1);
            originMedia.setTag(videoOb);
            //原视频的起始点，以及终止点，用于区分原视频和倒序视频
            float originRStart = videoOb == null ? 0f : videoOb.rStart;
            // The pack records where the original sat: from the origin's rStart to rStart plus the
            // reversed clip's length, both 0 without a VideoOb; for example, rStart 2 and a
            // 5-second reversed clip give 2 to 7.
            float originREnd = videoOb == null ? 0f : videoOb.rStart + media.getTrimEnd();
            VideoObjectPack videoObjectPack = new VideoObjectPack(originMedia, true, originRStart, originREnd);
            videoObjectPack.setType(reverseMode);//设置倒序的类型为循环、正反放、反向
            // Putting the pack in the reversed clip's tag lets later code reach the original media
            // and the reverse mode from the reversed clip.
            reverseVideoOb.setVideoObjectPack(videoObjectPack);
            media.setTag(reverseVideoOb);
            if (callback != null) callback.onReversed(media);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (callback != null) callback.onReversed(null);
        }
    }

    public void reverseScene(final Scene scene, final IReverseCallback callback) {
        showReverseMenu(activity, new IReverseDialogCallback() {
            @Override
            public void onModeSelected(int which) {
                exportSceneReverse(scene, which, callback);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onReversed(null);
            }
        });
    }

    public final void exportSceneReverse(final Scene scene, final int reverseMode, final IReverseCallback callback) {
        // The scene must hold at least one media; only the first one is reversed.
        final MediaObject media = scene.getAllMedia().get(0);
        String path = media.getMediaPath();
        final String key = MD5.getMD5(path) + reverseMode;
        final String saved = (String) reverseCache.get(key);
        if (FileUtils.isExist(saved)) {
            applyReversedScene(saved, reverseMode, media, scene, callback);
            return;
        }

        final String export = PathUtils.createTempPath("reverse", "mp4");
        VideoConfig config = new VideoConfig();
        BaseVirtual.getMediaInfo(path, config, true);
        // Same progress, cancel and cache handling as the picture-in-picture export, ending in
        // applyReversedScene instead.
        ExportUtils.reverseExport(activity.getApplicationContext(), media, export, config, reverseMode, new ExportListener() {
            private LoadingDialog loadingDialog;
            private boolean cancelled = false;

            @Override
            public void onExportStart() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setListener(new LoadingDialog.OnLoadingListener() {
                        @Override
                        public void onCancel() {
                            SysAlertDialog.showAlertDialog(activity, "", activity.getString(R.string.reverse_cancel), activity.getString(R.string.no), null, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (loadingDialog != null) loadingDialog.dismiss();
                                    cancelled = true;
                                }
                            });
                        }
                    }).create();
                }
                loadingDialog.show();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onExportEnd(int result, int flag, String path) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    getReverseCache().put(key, export);
                    applyReversedScene(export, reverseMode, media, scene, callback);
                    return;
                }

                if (callback != null) callback.onReversed(null);
            }

            @Override
            public boolean onExporting(int progress, int total) {
                if (loadingDialog != null) {
                    loadingDialog.setProgress(activity.getString(R.string.template_reverse) + 100f * progress / total + "%");
                }
                return !cancelled;
            }
        });
    }

    /**
     * Builds a new scene that holds only the reversed clip, with the original clip's attributes
     * and the original scene's transition; if the file cannot be opened, null is reported.
     */
    public final void applyReversedScene(String reversedPath, int reverseMode, MediaObject originMedia, Scene originScene, IReverseCallback callback) {
        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject media = scene.addMedia(reversedPath);

            /*设置倒序视频的基础属性和原视频一致*/
            copyMediaAttributes(media, originMedia);

            VideoOb videoOb = (VideoOb) originMedia.getTag();
            // The origin's tag is used here without a null check, so the origin media must carry a
            // VideoOb.
            videoOb.setVideoObjectPack(null);//判断是否已经是倒序存在的,设为null后会丢弃这个值

             /*构建倒序视频的属性值*/
            VideoOb reverseVideoOb = new VideoOb(0, media.getTrimEnd(), 0, media.getTrimEnd(), 0, media.getTrimEnd(), 0, null, videoOb.getCropMode());
            originMedia.setTag(videoOb);
            //原视频的起始点，以及终止点，用于区分原视频和倒序视频
            VideoObjectPack videoObjectPack = new VideoObjectPack(originMedia, true, videoOb.rStart, videoOb.rStart + media.getTrimEnd());
            videoObjectPack.setType(reverseMode);//设置倒序的类型为循环、正反放、反向
            reverseVideoOb.setVideoObjectPack(videoObjectPack);

            media.setTag(reverseVideoOb);
            scene.setTransition(originScene.getTransition());
            if (callback != null) callback.onReversed(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            if (callback != null) callback.onReversed(null);
        }
    }

    /**
     * Copies angle, show angle, mute, mix factor, speed, flip type and show rect from originMedia
     * onto media, and rescales the clip rect from originMedia's pixel size to media's.
     */
    public static void copyMediaAttributes(MediaObject media, MediaObject originMedia) {
        int originWidth = media.getWidth();
        int originHeight = media.getHeight();

        int newWidth = originMedia.getWidth();
        int newHeight = originMedia.getHeight();
        int newAngle = originMedia.getAngle();

        RectF oldRect = originMedia.getClipRectF();
        RectF showRectF = originMedia.getShowRectF();
        // An all-zero clip rect stands for no crop and is first widened to the origin's full width
        // and height.
        if (oldRect.left == 0 & oldRect.right == 0 & oldRect.top == 0 & oldRect.bottom == 0) {
            oldRect.right = newWidth;
            oldRect.bottom = newHeight;
        }

        RectF newRect = new RectF();
        // Each edge is scaled by media size over origin size and rounded up; with an origin 1920
        // wide and media 960 wide, left 100 gives 50 and left 101 gives ceil(50.5) = 51.
        newRect.left = (int) Math.ceil(oldRect.left * originWidth / newWidth);
        newRect.right = (int) Math.ceil(oldRect.right * originWidth / newWidth);
        newRect.top = (int) Math.ceil(oldRect.top * originHeight / newHeight);
        newRect.bottom = (int) Math.ceil(oldRect.bottom * originHeight / newHeight);

        media.setAngle(newAngle);
        media.setShowAngle(originMedia.getShowAngle());
        media.setAudioMute(originMedia.isAudioMute());
        media.setMixFactor(originMedia.getMixFactor());
        media.setSpeed(originMedia.getSpeed());
        media.setFlipType(originMedia.getFlipType());
        media.setShowRectF(showRectF);
        media.setClipRectF(newRect);
    }

    /**
     * On pad UIs no dialog is shown and mode 2 is chosen at once.
     */
    public static void showReverseMenu(Context context, final IReverseDialogCallback callback) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (callback != null) callback.onModeSelected(2);

            return;
        }

        Dialog dialog = SysAlertDialog.showListDialog(context, "", context.getResources().getStringArray(R.array.reverse_menu), (dialogInterface, which) -> {
            // 菜单位置转换为倒序类型
            int type = 0;
            // The list from R.array.reverse_menu maps position 0 to mode 1, position 2 to mode 2,
            // and any other position, such as 1, to mode 0.
            switch (which) {
                case 0:
                    type = 1;
                    break;

                case 2:
                    type = 2;
                    break;
            }

            if (callback != null) callback.onModeSelected(type);
        });
        dialog.setCancelable(true);
        // Cancelling the list dialog reaches onCancel, which both callers turn into a null result.
        dialog.setOnCancelListener(dialogInterface -> {
            if (callback != null) callback.onCancel();
        });
    }

    /**
     * Returns the same static map as reverseCache, for the nested listener.
     */
    public static HashMap getReverseCache() {
        return reverseCache;
    }

    /**
     * No-op for a null callback. If the file cannot be opened, the error is logged and onFailed
     * runs.
     */
    public final void deliverReversedMedia(String exportedPath, IReverseFailedCallback callback) {
        if (callback != null) {
            try {
                callback.onReversed(new MediaObject(exportedPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                callback.onFailed();
            }
        }
    }

    /**
     * Result for a reversed main-track scene; null means the user cancelled or the reverse failed.
     */
    public interface IReverseCallback {
        void onReversed(Scene scene);
    }

    /**
     * Result for a reversed picture-in-picture clip; null means the user cancelled or the reverse
     * failed.
     */
    public interface IReversePIPCallback {
        void onReversed(MediaObject media);
    }

    /**
     * Reports failure through onFailed instead of a null media.
     */
    public interface IReverseFailedCallback {
        void onReversed(MediaObject media);

        void onFailed();
    }

    /**
     * The value passed as which is the chosen reverse mode, not the list position.
     */
    public interface IReverseDialogCallback {
        void onModeSelected(int which);

        void onCancel();
    }

    /**
     * Export listener whose public fields are filled in by its creator. On success it caches
     * reversedPath under cacheKey and hands a plain MediaObject to the callback through
     * deliverReversedMedia. On any other result it calls onFailed.
     */
    static class ReverseExportListener implements ExportListener {
        public LoadingDialog loadingDialog;
        public String cacheKey;
        public String reversedPath;
        public ReverseHandler.IReverseFailedCallback callback;
        public ReverseHandler handler;

        @Override
        public void onExportStart() {
            if (loadingDialog == null) {
                // This dialog has no cancel listener, and onExporting always returns true, so
                // there is no way to cancel this export from the UI.
                loadingDialog = new LoadingDialog.Builder(handler.activity).setCancelable(false).setCanceledOnTouchOutside(false).create();
            }
            loadingDialog.show();
            handler.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onExportEnd(int result, int flag, String path) {
            handler.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (result >= BaseVirtual.RESULT_SUCCESS) {
                ReverseHandler.getReverseCache().put(cacheKey, reversedPath);
                handler.deliverReversedMedia(reversedPath, callback);
                return;
            }

            if (callback != null) callback.onFailed();
        }

        @Override
        public boolean onExporting(int progress, int total) {
            if (loadingDialog != null) {
                loadingDialog.setProgress(handler.activity.getString(R.string.template_reverse) + 100f * progress / total + "%");
            }
            return true;
        }
    }
}
