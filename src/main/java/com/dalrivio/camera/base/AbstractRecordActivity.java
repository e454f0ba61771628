/*
 * Base screen for camera recording that handles runtime permissions, starts the camera, exports
 * clips and takes pictures, leaving camera start-up and mode switching to subclasses. After the
 * screen is built, onPostCreate asks for the camera only, and a grant with no pending callback
 * reaches notifyPermissionGranted, which calls startCamera. requestPermission also asks for the
 * microphone and hands a grant to a one-shot callback instead, while a denial in that case shows
 * an error and closes the screen. onStart restarts the camera only once permission was granted,
 * and every requested orientation is forced to portrait.
 */
package com.dalrivio.camera.base;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.ExportUtils;
import com.dalrivio.base.BaseActivity;
import com.dalrivio.camera.R;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.helper.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄功能的基础抽象类
 */
public abstract class AbstractRecordActivity extends BaseActivity {
    /**
     * Set only by notifyPermissionGranted and cleared at the start of every permission request, so
     * onStart never starts the camera while a request is still open.
     */
    public boolean permissionGranted = false;

    public boolean needReload = false;

    public boolean paused = false;
    /**
     * Created in the constructor on the main looper, so it exists before any lifecycle callback
     * runs.
     */
    public Handler mainHandler;

    /**
     * Non-null only while a request made through requestPermission is open; it is cleared after
     * the answer so it fires at most once.
     */
    public IPermissionCallBack permissionCallBack;

    public AbstractRecordActivity() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPermissionDenied() {
        // A denial while a callback is pending comes from a request that included the microphone,
        // so the screen shows the audio error and finishes instead of using the base handling.
        if (permissionCallBack != null){
            permissionCallBack = null;
            showToast(R.string.permission_audio_error);
            finish();
        }else{
            super.onPermissionDenied();
        }
    }

    @Override
    public void onPermissionGranted() {
        // On this path the camera is not started here and permissionGranted stays false; the
        // callback decides what follows.
        if(permissionCallBack != null){
            permissionCallBack.onGranted();
            permissionCallBack = null;
        }else {
            notifyPermissionGranted();
        }
    }

    public final void notifyPermissionGranted() {
        permissionGranted = true;
        startCamera();
    }

    public void requestPermission(IPermissionCallBack permissionCallBack ){
        // Below API 23 nothing is requested and the callback is neither stored nor called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionCallBack = permissionCallBack;
            requestRuntimePermissions(true);
        }
    }

    public void requestRuntimePermissions(boolean audio) {
        // Cleared first so that an onStart arriving before the answer does not start the camera.
        permissionGranted = false;
        ArrayList<String> permissions = new ArrayList<>();
        if (audio) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        // The camera is always requested; the microphone is only added in front of it when audio
        // is true.
        permissions.add(Manifest.permission.CAMERA);
        permissionHelper.requestPermissions(permissions);
    }

    /**
     * 路径转换
     */
    public String resolvePath(String path) {
        // A null or empty path is returned unchanged, and if either conversion throws, the
        // original path is returned as well.
        if (!TextUtils.isEmpty(path)) {
            try {
                String absPath = Utils.getAbsolutePath(this, path);
                path = Utils.convertPath(this, absPath);
            } catch (Exception e) {
                // 转换失败时保留原路径
            }
        }
        return path;
    }

    public void exportVideo(final ArrayList<MediaObject> itemList, List<Music> recordedList, final String pathName, final ExportEndListener endListener) {
        // Progress and start events are ignored; only the end code what reaches endListener, while
        // extra and info are dropped.
        ExportUtils.fastExport(this, itemList, recordedList, pathName,  new ExportListener() {
            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int what, int extra, String info) {
                if (endListener != null) {
                    endListener.onExportFinished(what);
                }

            }
        });
    }

    public void takePicture(int videoSizeType) {
        // The picture takes the width and height of the configured video size for videoSizeType
        // and is saved at a new image path.
        EnhanceVideoEditor.Size size = AppConfiguration.getVideoSize(videoSizeType);
        String imagePath = PathUtils.getImagePath(false);
        RecorderCore.shotPicture(true, imagePath,
                size.width, size.height, 100);
    }




    /**
     * The camera (without the microphone, which recording asks for) is asked for once the screen
     * is built; the answer starts the camera through onPermissionGranted.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        requestRuntimePermissions(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the answer has usually not arrived yet, so this mostly restarts the
        // camera when the screen comes back.
        if (permissionGranted) {
            needReload = false;
            startCamera();
        }
    }

    /**
     * 需要子类重写来启动相机
     */
    public abstract void startCamera();

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The argument is ignored, so the screen stays portrait whatever a caller asks for.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public interface ExportEndListener {
        void onExportFinished(int what);
    }
    public interface IPermissionCallBack {
        void onGranted();
    }

    /**
     * 需要子类重写 来切换效果
     */
    public abstract void applyCameraMode(int position);


}
