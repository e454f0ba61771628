/*
 * Static facade that starts AlvaZa and its managers, opens the recording, media-picking and
 * preview screens, sends the export broadcast and tears everything down on exit. initialize must
 * succeed first: it stores the application context in mContext and raises mIsInitialized. Until
 * then, every screen-opening method except the deprecated record overload returns early through
 * appKeyIsInvalid. Settings live in a lazily built SdkService and callbacks in the SdkEntryHandler
 * singleton. onExitApp closes the data stores, recycles AlvaZa, resets and drops the service, and
 * deletes temp files in the background only when the draft list is empty.
 */
package com.dalrivio.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.api.callback.IExportCallBack;
import com.pelvovik.api.TokenCallback;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.database.DraftData;
import com.pelvovik.database.EffectData;
import com.pelvovik.database.StickerData;
import com.pelvovik.database.SubData;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.listener.PaymentCallBack;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.dalrivio.publik.mvp.model.VoiceTextModel;
import com.pelvovik.utils.net.SubUtils;
import com.dalrivio.publik.tts.TtsBasic;
import com.dalrivio.publik.utils.AppConfiguration;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.MaskManager;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.manager.TransitionManager;
import com.dalrivio.publik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@Keep
public class BaseSdkEntry {
    public static final String TAG = "BaseSdkEntry";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExportType {
    }

    public static final int EXPORT_VIDEO = 0;           //视频导出
    public static final int EXPORT_COMPRESS = 1;        //视频压缩导出
    public static final int EXPORT_GIF = 2;             //动图导出
    public static final int EXPORT_V2A = 3;             //V2A导出

    public static final int RESULT_TYPE_VIDEO = 0;//视频结果类型,进行编辑的入口.
    public static final int RESULT_TYPE_VIDEO_EDIT = 1;//视频编辑结果.
    //
    public static final String INTENT_KEY_USE_MV_EDIT = "intent_key_use_mv_edit";
    public static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path";
    public static final String INTENT_KEY_VIDEO_LIST_PATH = "intent_key_video_list_path";
    public static final String INTENT_KEY_PICTURE_PATH = "intent_key_picture_path";
    public static final String INTENT_KEY_ACTION = "intent_key_action";                 //广播action
    /**
     * Also used as the Intent action that onContinueExport broadcasts, so receivers must register
     * for this exact string.
     */
    public static final String MSG_EXPORT = "msg_export";                               //广播导出命令
    /**
     * Boolean extra on that broadcast; the one-argument onContinueExport always sends true.
     */
    public static final String EXPORT_WITH_WATERMARK = "export_with_watermark";         //广播带水印导出
    public static final String LOW_API_LEVEL_18 = "Low API level, need 18+.";           //sdk要求android最低版本
    public static final String LOW_API_LEVEL_16 = "Low API level, need 16+.";           //sdk要求android最低版本

    public static final String ALBUM_RESULT = "album_result";               //专辑回传消息
    //
    public static final int RESULT_CAMERA_TO_ALBUM = 10;                  //拍摄到专辑,退出界面
    public static final int RESULT_ALBUM_TO_CAMERA = 11;                  //专辑到拍摄,退出界面

    public static final String EDIT_RESULT = "edit_result";               // 编辑界面导出完成----通知录制界面退出.
    //
    public static final String TRIM_RETURN = "trim_return";                 //trim to return Object.
    public static final String TRIM_RETURN_TYPE = "trim_return_type";       //裁剪导出的类型,来源选择.
    public static final String TRIM_START_TIME = "trim_start_time";         //裁剪开始时间
    public static final String TRIM_END_TIME = "trim_end_time";             //裁剪结束时间
    public static final String TRIM_MEDIA_PATH = "trim_media_path";         //裁剪导出URL
    public static final String TRIM_CROP_RECT = "trim_crop_rect";           //裁剪导出区域

    public static final String MEDIA_PATH_LIST = "media_path_list";                     //导出文件列表

    public static final String INTENT_KEY_MEDIA_MIME = "mime_type";//导出文件的类型,image/video,即选择了哪种
    /**
     * Ends up true only when initialize runs to the end without throwing; appKeyIsInvalid and
     * isInitialized read it.
     */
    private static boolean mIsInitialized = false;
    private static boolean mIsAutoDebugEnabled = false;
    private static final String NOT_SUPPORTED_CPU_ARCH = "Not supported CPU architecture!";
    private static final String SDK_NOT_INITIALIZED_INFO = "VEUISdk not initialized!";
    /**
     * Application context captured by initialize; onExitApp, clearCache and getCacheSize use it,
     * so they depend on initialize having run.
     */
    public static Context mContext;
    /**
     * Created lazily by getSdkService and set back to null by onExitApp.
     */
    public static SdkService sdkService;

    public static boolean initialize(Context context, String appKey, String appSecret,IExportCallBack exportCallBack) {

        // A null directory takes the default-folder fallback in the full overload, and no
        // watermark is used.
        return initialize(context, null, appKey, appSecret, null,exportCallBack);
    }

    /**
     * {@link #initialize(Context, String, String, String, String, IExportCallBack)}
     */
    public static boolean initialize(Context context, String videoEditorDirectory, String appKey, String appSecret) {
        // No watermark and no export callback.
        return initialize(context, videoEditorDirectory, appKey, appSecret, null,null);
    }
    public static boolean initialize(Context context, String videoEditorDirectory, String appKey, String appSecret,IExportCallBack exportCallBack) {
        // Same as the full overload with no watermark.
        return initialize(context, videoEditorDirectory, appKey, appSecret, null,exportCallBack);
    }

    /**
     * {@link #initialize(Context, String, String, String, String, IExportCallBack)}
     */
    public static boolean initialize(Context context, String videoEditorDirectory, String appKey, String appSecret, String watermarkPath) {
        // Same as the full overload with no export callback.
        return initialize(context, videoEditorDirectory, appKey, appSecret, watermarkPath,null);
    }

    /**
     * 初始化
     *
     * @param context               context
     * @param videoEditorDirectory  VEUISdk SDK指定目录
     * @param appKey                Appkey
     * @param appSecret             Appsecret
     * @param watermarkPath         图片水印路径
     * @param exportCallBack        导出页回调
     * @return 是否初始化成功
     */
    public static boolean initialize(Context context
            , String videoEditorDirectory
            , String appKey
            , String appSecret
            , String watermarkPath
            ,IExportCallBack exportCallBack) {
        // Once initialized, calls return true at once, so arguments passed later, including a
        // different export callback, are ignored.
        if (isInitialized())
            return true;
        // Any Exception from the steps below, such as a NullPointerException when a directory
        // getter returns null because storage is unavailable, ends in a catch and a false result.
        try {
            // Keeps the application context rather than the caller's, so the static field does not
            // hold on to an Activity.
            mContext = context.getApplicationContext();
            //保存为全局变量
            AppConfiguration.initContext(mContext);
            // A null or empty directory falls back to the app-specific external "ve" folder.
            if (TextUtils.isEmpty(videoEditorDirectory)) {
                videoEditorDirectory = mContext.getExternalFilesDir("ve").getPath();
            } else {
                // From Android 10 a custom directory is kept only if it starts with one of the
                // app's own roots, the parent of the external or of the internal cache dir; for
                // example /storage/emulated/0/Movies/edit is replaced by the app's files/ve
                // folder, since scoped storage can deny direct file access elsewhere.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    String externalPath = mContext.getExternalCacheDir().getParent();
                    String internalPath = mContext.getCacheDir().getParent();
                    if(!(videoEditorDirectory.startsWith(externalPath) ||
                            videoEditorDirectory.startsWith(internalPath))) {
                        videoEditorDirectory = mContext.getExternalFilesDir("ve").getPath();
                    }
                }
            }
            /*
             * videoEditorDirectory SDK执行时需要指定一个文件读写目录
             */
            AlvaZa.initialize(mContext, videoEditorDirectory, appKey, appSecret, watermarkPath, mIsAutoDebugEnabled);
            AlvaZa.setMediaPlaceHolderPath("asset://placeholder.png");//设置占位图

            // Receives the same path that was passed to AlvaZa.initialize, after the fallback
            // rules above.
            Utils.initDirectory(mContext, videoEditorDirectory);

            // Stores the callback even when it is null, replacing any earlier one; SdkEntryHandler
            // later delivers export clicks to it on the main thread.
            SdkEntryHandler.getInstance().setIExportCallBack(exportCallBack);

            ModeDataUtils.init(appKey, mContext);//资源路径初始化

            // The flag is raised before the manager and data setup below; if any of those throw,
            // both catch blocks lower it again, so a partial start-up still reports false.
            mIsInitialized = true;
            EffectManager.getInstance().init();
            TransitionManager.getInstance().initialize(mContext);
            MaskManager.getInstance().init(mContext);

            SubData.getInstance().init(mContext);
            SubUtils.getInstance();
        } catch (IllegalAccessError e) {
            e.printStackTrace();
            mIsInitialized = false;
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            mIsInitialized = false;
            return false;
        }
        return mIsInitialized;
    }

    /**
     * 相机界面
     * @param context       context
     * @param isFrontCamera isFrontCamera 是否前置(true)
     * @param requestCode   请求码
     * @see SdkEntry#startRecorder(Context, int)
     */
    @Deprecated
    public static void record(Context context, boolean isFrontCamera, int requestCode) {
        // isFrontCamera is not used, and unlike the two-argument overload this one does not call
        // appKeyIsInvalid.
        SdkEntry.startRecorder(context, requestCode);
    }

    /**
     * 录制
     * @param context       context
     * @param requestCode   请求码
     * @see SdkEntry#startRecorder(Context, int)
     */
    public static void record(Context context
            , int requestCode) {
        // Returns silently when the SDK cannot run; only the unsupported-CPU case shows a toast.
        if (appKeyIsInvalid(context))
            return;
        SdkEntry.startRecorder(context, requestCode);
    }


    /**
     * 录制界面中添加媒体
     *
     * @param context     context
     * @param requestCode 请求码
     * @deprecated use {@link #selectMedia(Context, int)}
     */
    @Deprecated
    public static void recorderSelectMedia(Context context, int requestCode) {
        if(appKeyIsInvalid(context)){
            return;
        }
        // When CoreUtils.hasJellyBean() is false nothing opens and the caller gets no result.
        if (CoreUtils.hasJellyBean()) {// 录制界面中添加媒体
            // context must be an Activity because of the cast below; any other Context throws
            // ClassCastException.
            Intent intent = SelectMediaActivity.createIntent(context);
            // Always sets append here, while selectMedia(Context, boolean, int) lets the caller
            // choose.
            intent.putExtra("action_append", true);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 专辑界面,单选
     * @param context       context
     * @param requestCode   请求码
     */
    public static void selectMedia(Context context, int requestCode) {
        if (appKeyIsInvalid(context))
            return;
        if (CoreUtils.hasJellyBean()) {
            Intent intent = SelectMediaActivity.createIntent(context);
            // getSdkService() may build the service from stored preferences on first use; when the
            // UI config has openEditbyPicture set, the picker gets the add-image flag and
            // show_first_all false.
            if (BaseSdkEntry.getSdkService().getUIConfig().openEditbyPicture) {
                intent.putExtra("edit.addmenu.addimage", true);
                intent.putExtra("show_first_all", false);
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 专辑界面,多选
     * @param context       context
     * @param append        true： 多选
     * @param requestCode   请求码
     */
    public static void selectMedia(Context context, boolean append, int requestCode) {
        if (appKeyIsInvalid(context))
            return;
        if (CoreUtils.hasJellyBean()) {
            // Same Activity requirement and picture flags as the two-argument overload.
            Intent intent = SelectMediaActivity.createIntent(context);
            if (BaseSdkEntry.getSdkService().getUIConfig().openEditbyPicture) {
                intent.putExtra("edit.addmenu.addimage", true);
                intent.putExtra("show_first_all", false);
            }
            // The caller's choice is sent as action_append, which the two-argument overload leaves
            // unset.
            intent.putExtra("action_append",append);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }

    }

    /**
     * 专辑界面,单选,不返回结果码
     * @param context       context
     */
    public static void selectMedia(Context context) {
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result is delivered.
        selectMedia(context,-1);

    }

    /**
     * 专辑界面 播放多个媒体
     *
     * @param context context
     * @param list    本地list
     */
    public static void playVideo(Context context, ArrayList<String> list) {
        if (appKeyIsInvalid(context))
            return;
        if (CoreUtils.hasJellyBean()) {// 专辑界面 播放多个媒体
            // The list is handed on as given; nothing here checks it for null or emptiness.
            VideoPreviewActivity.playVideos(context,list);
        }
    }

    /**
     * 专辑界面 播放单个媒体
     *
     * @param context context
     * @param uri     视频/音频路径
     */
    public static void playVideo(Context context, String uri) {
        if (appKeyIsInvalid(context))
            return;
        if (CoreUtils.hasJellyBean()) {// 专辑界面 播放单个媒体
            VideoPreviewActivity.playVideo(context,uri, -1);
        }
    }

    /**
     * 释放SDK资源，没有草稿时删除临时文件
     *
     * @param context context
     */
    public static void onExitApp(Context context) {
        // DraftData is initialized with mContext before it is queried, so initialize must have run
        // first.
        DraftData.getInstance().init(mContext);
        boolean have = false;
        // Drafts of type 0 decide the cleanup: with any saved, AlvaZa.recycle gets false and the
        // temp folder is kept.
        List list = DraftData.getInstance().getAll();
        // A null list counts the same as an empty one: no drafts.
        if (list != null && list.size() > 0) {
            have = true;
        }

        // Closes the five data singletons; DraftData is closed only after its list was read above.
        TTFData.getInstance().close();
        SubData.getInstance().close();
        StickerData.getInstance().close();
        DraftData.getInstance().close();//销毁草稿列表
        EffectData.getInstance().close();

        RecorderCore.onDestory();

        AlvaZa.recycle(!have);

        // The service is fetched before the field is cleared; if none existed, getSdkService
        // creates one here only for reset to run on it.
        SdkService service = getSdkService();
        HttpClient.ShutDown();

        if (service != null) {
            // reset removes the four stored configurations from preferences, so the next
            // getSdkService() builds a new SdkService that finds none of them.
            service.reset();
        }
        sdkService = null;

        MaskManager.getInstance().recycle();

        // Glide requires clearMemory on the main thread, so onExitApp has to be called there.
        Glide.get(mContext).clearMemory();

        //删除temp
        if (!have) {
            // Temp files are deleted on a pool thread so exit does not wait for the disk work.
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    PathUtils.clearTemp();
                }
            });
        }
    }

    public static void setALIKey(String accessKeyId, String accessKeySecret, String securityToken) {
        // Forwards the three values unchanged to TtsBasic.setKey.
        TtsBasic.setKey(accessKeyId,accessKeySecret,securityToken);
    }

    /**
     * 继续导出
     * @param context context
     * @param exportWithWatermark 是否带水印导出
     * @param mute 导出视频最小边,大于10时生效
     */
    public static void onContinueExport(Context context, boolean exportWithWatermark, int mute) {
        // The size applies only above 10; for example 720 sets the minimum side to 720 before the
        // broadcast, while the shorter overloads pass 0 and leave the export configuration as it
        // is.
        if (mute > 10) {
            getSdkService().getExportConfig().setVideoMinSide(mute);
        }
        // Export goes on indirectly: whoever registered a LocalBroadcastManager receiver for
        // MSG_EXPORT reads the watermark extra, and the broadcast never leaves the process.
        Intent intent = new Intent(MSG_EXPORT);
        intent.putExtra(EXPORT_WITH_WATERMARK, exportWithWatermark);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void onContinueExport(Context context, boolean exportWithWatermark) {
        // 0 never passes the greater-than-10 test, so no export setting changes.
        onContinueExport(context, exportWithWatermark, 0);
    }

    public static void onContinueExport(Context context) {
        // Defaults to exporting with the watermark.
        onContinueExport(context,true);
    }

    /**
     * @param context context
     * @param exportWithWatermark 是否带水印导出
     * @param mute 导出视频最小边,大于10时生效
     * @param frame 保存帧率
     * @param kbit 保存码率
     */
    public static void onContinueExport(Context context, boolean exportWithWatermark, int mute,int frame,float kbit) {
        // Frame rate and bit rate are written only together with the minimum side, so a mute of 10
        // or less also drops frame and kbit.
        if (mute > 10) {
            getSdkService().getExportConfig().setVideoMinSide(mute);
            getSdkService().getExportConfig().setExportVideoFrameRate(frame);
            getSdkService().getExportConfig().setExportVideoBitRate(kbit);
        }
        Intent intent = new Intent(MSG_EXPORT);
        intent.putExtra(EXPORT_WITH_WATERMARK, exportWithWatermark);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 设置时长限制
     *
     * @param time 时长限制
     */
    public static void setEditDuration(float time) {
        // Forwards the time unchanged to SdkEntry.setZoom.
        SdkEntry.setZoom(time);
    }

    /**
     * 获取可操作配置service
     * @return SdkService
     */
    public static SdkService getSdkService() {
        // On first use the constructor restores all four configurations from the stored
        // preferences.
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /*
     * 清理缓存
     */
    public static void clearCache() {

        // The single ThumbNailCache instance is pointed at each folder in turn: init, clear, then
        // release before the next init.
        ThumbNailCache.getInstance().init(PathUtils.getThumbNail());
        ThumbNailCache.getInstance().clear();//清理
        ThumbNailCache.getInstance().release();

        ThumbNailCache.getInstance().init(PathUtils.getRdThumbNail());
        ThumbNailCache.getInstance().clear();//清理
        ThumbNailCache.getInstance().release();

        // Glide allows clearMemory only on the main thread and clearDiskCache only off it, which
        // is why the disk clear runs on the pool.
        Glide.get(mContext).clearMemory();
        ThreadPoolUtils.executeEx(() -> Glide.get(mContext).clearDiskCache());
    }

    public static long getCacheSize() {
        // Counts only the com.dalrivio.publik.utils.cache thumbnail cache, not the editNew one that
        // clearCache also empties.
        ThumbNailCache.getInstance().init(PathUtils.getThumbNail());
        // init must come before getSize, and release runs after the size is read.
        long len = ThumbNailCache.getInstance().getSize();
        ThumbNailCache.getInstance().release();
        return len;
    }

    /**
     * 设置支付监听{@link PaymentCallBack}
     * @param callBack 支付回调
     */
    public static void setPaymentCallBack(PaymentCallBack callBack) {
        // The callback lives in SdkEntryHandler, which answers isVip, isLogin and the two contract
        // queries from it.
        SdkEntryHandler.getInstance().setPaymentCallBack(callBack);
    }

    /**
     * 腾讯云key .接口/文字转语音/语音转文字
     * @param appId ,已经没有这参数了
     * @param secretId
     * @param secretKey
     *
     * @deprecated <br/>
     *  {@link #setTencentKey(String, String)}
     */
    @Deprecated
    public static void setTencentKey(String appId, String secretId,String secretKey) {
        // appId is dropped; only secretId and secretKey are forwarded.
        setTencentKey(secretId, secretKey);
    }

    public static void setTencentKey(String secretId,String secretKey) {
        // The subtitle model gets null as its first argument, and the voice model gets null in the
        // slot that setTencentCallback fills with the callback.
        SubtitleFragmentModel.setCredentials(null, secretId, secretKey);
        VoiceTextModel.setKey(secretId, secretKey,null);

    }

    /**
     * 腾讯云token
     * @param callback 回调{@link TokenCallback}
     */
    public static void setTencentCallback(TokenCallback callback) {
        // Counterpart of setTencentKey: the voice model receives only the callback, with null in
        // both key slots.
        SubtitleFragmentModel.setTokenCallback(callback);
        VoiceTextModel.setKey(null, null,callback);
    }

    /**
     * 配置录制资源
     *
     * @param soPath  本地so配置文件夹
     */
    public static void setPluginKit(File soPath) {
        // Forwards the folder unchanged to AlvaZa.setPluginKit.
        AlvaZa.setPluginKit(soPath);
    }


    /**
     * 设置so库加载模式{@link  AlvaZa.LoadLibraryMode}
     * @param mode 加载模式
     */
    public static void setLoadLibraryMode(AlvaZa.LoadLibraryMode mode) {
        AlvaZa.setLoadLibraryMode(mode);
    }

    /**
     * 获得SDK版本
     * @return sdk版本
     */
    public static String getVersion() {
        return AlvaZa.getVersion();
    }

    /**
     * @param context context
     * @return true: CPU架构不支持、未初始化或AppKey无效
     */
    public static boolean appKeyIsInvalid(Context context) {
        // Checked in order: an unsupported CPU shows a toast and returns true, while an
        // uninitialized SDK or a failed checkAppKey returns true with no message, so the key is
        // never checked before initialize has succeeded.
        if (!AlvaZa.isSupportCPUArch()) {
            Utils.showToast(context, context.getString(R.string.not_support_cup_arch));
            return true;
        } else if (!mIsInitialized) {
            return true;
        } else if (!AlvaZa.checkAppKey(context)) {
            return true;
        }
        return false;
    }

    /**
     * 设置开启SDK日志
     * @param enabled 是否开启
     */
    public static void enableDebugLog(boolean enabled) {
        // Takes effect only if called before initialize, which passes the flag to
        // AlvaZa.initialize once.
        mIsAutoDebugEnabled = enabled;
    }
    /**
     *
     * @return true 已初始化
     */
    public static boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * 是否支持当前CPU架构
     * @return 结果
     */
    public static boolean isSupportCPUArch() {
        return AlvaZa.isSupportCPUArch();
    }
}
