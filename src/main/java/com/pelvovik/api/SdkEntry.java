package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.alvaza.listener.ExportListener;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.activity.PadEditActivity;
import com.pelvovik.activity.PreviewActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.callback.IExportCallBack;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Way into the video editor: set-up, picking media to edit, the drafts (list, open, rename, delete,
 * export) and the export guide. Screens open only while the app key is valid
 * ({@link #appKeyIsInvalid}).
 */
public class SdkEntry {

    /** Extra under which an edited draft comes back to the caller. */
    public static final String EDIT_DRAFT_RESULT = "SdkEntry.EDIT_DRAFT_RESULT";
    public static final String MSG_EXPORT = "msg_export";

    public static Context mContext;
    public static SdkService sdkService;
    private static boolean mIsInitialized = false;

    /**
     * Sets the editor up: the engine (with the app key), the work folders, the resource requests and
     * the drafts. A second call returns at once.
     */
    public static boolean initialize(Context context, String appKey, String appSecret, IExportCallBack exportCallBack) {
        if (mIsInitialized) {
            return true;
        }
        try {
            mContext = context.getApplicationContext();
            // The engine's first string is its storage root (CoreHelper hands it to initDirs), then key and secret.
            String root = mContext.getExternalFilesDir("ve").getPath();
            AlvaZa.initialize(mContext, root, appKey, appSecret, true);
            Utils.initialize(mContext, root);
            // The editor's face and matting set-up reads the camera's stored settings.
            com.dalrivio.camera.ui.AppConfiguration.initPreferences(mContext);
            SdkEntryHandler.getInstance().setIExportCallBack(exportCallBack);
            ModeDataUtils.init(appKey);
            DraftManager.getInstance().init(mContext);
            mIsInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }

    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /**
     * @return true: CPU architecture not supported, editor not set up, or the app key refused
     */
    public static boolean appKeyIsInvalid(Context context) {
        if (!AlvaZa.isSupportCPUArch()) {
            Toast.makeText(context, context.getString(R.string.not_support_cup_arch), Toast.LENGTH_SHORT).show();
            return true;
        } else if (!mIsInitialized) {
            return true;
        } else if (!AlvaZa.checkAppKey(context)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the album to pick media; the picked media open in the editor, whose result (the
     * draft id under "edit_result_draft_id") comes back to the caller.
     *
     * @param mediaType 0 videos and pictures, 1 videos, 2 pictures
     */
    public static void selectMediaNew(Activity activity, int requestCode, int mediaType) {
        if (appKeyIsInvalid(activity)) {
            return;
        }
        activity.startActivityForResult(SelectMediaActivity.createEditIntent(activity, mediaType), requestCode);
    }

    /**
     * Opens the album to pick a video whose sound is taken out as music.
     */
    public static void extractMusic(Activity activity, int requestCode) {
        if (appKeyIsInvalid(activity)) {
            return;
        }
        activity.startActivityForResult(SelectMediaActivity.createExtractMusicIntent(activity), requestCode);
    }

    /**
     * Opens the editor on given scenes laid out as a grid (collage cells as picture-in-picture).
     */
    public static Intent editTypesetting(Context context, ArrayList<? extends Parcelable> scenes,
                                         ArrayList<? extends Parcelable> collages, ArrayList<? extends Parcelable> effects,
                                         float proportion) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("typesetting", true);
        intent.putParcelableArrayListExtra("intent_extra_scene", scenes);
        intent.putParcelableArrayListExtra("intent_extra_collections", collages);
        intent.putParcelableArrayListExtra("intent_extra__effect", effects);
        intent.putExtra("extra_media_proportion", proportion);
        return intent;
    }

    /**
     * Opens the recorder screen: not part of the editor, so nothing opens here when the key is
     * refused; otherwise the album opens to add media.
     */
    public static void record(Activity activity, int requestCode) {
        if (appKeyIsInvalid(activity)) {
            return;
        }
        activity.startActivityForResult(SelectMediaActivity.createSelectIntent(activity, true, 0, 0), requestCode);
    }

    public static void playVideo(Activity activity, String path) {
        if (appKeyIsInvalid(activity) || TextUtils.isEmpty(path)) {
            return;
        }
        VideoPreviewActivity.startActivityForPreview(activity, path, true);
    }

    /**
     * Plays a draft as it will be exported.
     */
    public static void draftPreview(Activity activity, int draftId) {
        if (appKeyIsInvalid(activity)) {
            return;
        }
        PreviewActivity.launch(activity, draftId);
    }

    // ------------------------------------------------------------------ drafts

    private static DraftManager drafts(Context context) {
        DraftManager manager = DraftManager.getInstance();
        if (manager.context == null) {
            manager.init(context);
        }
        return manager;
    }

    /**
     * All drafts, newest first; an empty list when there are none.
     */
    public static List<IShortVideoInfo> getDraftList(Context context) {
        List<IShortVideoInfo> list = drafts(context).getAll();
        return list == null ? new ArrayList<>() : list;
    }

    public static ShortVideoInfoImp getDraftById(Context context, int id) {
        if (id == -1) {
            return null;
        }
        return drafts(context).queryOne(id);
    }

    public static ShortVideoInfoImp queryOne(Context context, int id) {
        return getDraftById(context, id);
    }

    public static boolean updateNameDraft(String name, IShortVideoInfo info) {
        if (!(info instanceof ShortVideoInfoImp) || mContext == null) {
            return false;
        }
        ShortVideoInfoImp draft = (ShortVideoInfoImp) info;
        draft.setName(name);
        return drafts(mContext).update(draft) > 0;
    }

    /**
     * Deletes a draft and its files.
     */
    public static boolean deleteDraft(Context context, IShortVideoInfo info) {
        if (info == null) {
            return false;
        }
        if (drafts(context).delete(info.getId()) > 0) {
            if (info instanceof ShortVideoInfoImp) {
                ((ShortVideoInfoImp) info).deleteData();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the editor (the tablet editor on a pad layout) on a stored draft.
     *
     * @return false when the key is refused or no such draft exists
     */
    public static boolean onEditDraft(Context context, int draftId, int requestCode) {
        return onEditDraft(context, getDraftById(context, draftId), requestCode);
    }

    public static boolean onEditDraft(Context context, IShortVideoInfo info, int requestCode) {
        if (info == null || appKeyIsInvalid(context)) {
            return false;
        }
        Class<?> editor = getSdkService().getUIConfig().isPad() ? PadEditActivity.class : EditActivity.class;
        Intent intent = new Intent(context, editor);
        intent.putExtra("intent_extra_short_id", info.getId());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * Exports a draft without opening the editor.
     *
     * @return the output (a file path, or a content uri when saved to the album); null when the
     * draft is missing, empty when the key is refused
     */
    public static String onExportDraft(Context context, IShortVideoInfo info, ExportListener listener, boolean showDialog) {
        if (appKeyIsInvalid(context)) {
            return "";
        }
        return new ExportHandler().exportShortVideo(context, info, listener, showDialog);
    }

    // ------------------------------------------------------------------ export guide

    /**
     * Goes on with the export that the editor handed to the export callback.
     */
    public static void onContinueExport(Context context, boolean exportWithWatermark) {
        Intent intent = new Intent(MSG_EXPORT);
        intent.putExtra("msg_export_watermark", exportWithWatermark);
        intent.putExtra("msg_export_gif", SdkEntryHandler.getInstance().gifExport);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void onContinueExportTemplate(Context context) {
        Intent intent = new Intent(MSG_EXPORT);
        intent.putExtra("msg_export_template", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
