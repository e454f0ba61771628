/*
 * Asks for runtime permissions and guides the user through denial. checkAndRequest records the
 * pending list, overlays a tips banner on the activity's content view, and starts the system
 * request through a launcher registered in the constructor. permissionResultCallback either
 * reports success or shows a fail dialog. The dialog's confirm button opens app settings or
 * reports success, and its exit button reports cancel. On return from settings,
 * settingResultCallback re-checks the pending list. Because the mode flags, pendingPermissions,
 * tipsView and failDialog are shared across these steps, one request should finish before another
 * starts.
 */
package com.dalrivio.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.permission.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * @功能描述 权限申请工具类
 */

public class PermissionHandler {
    /**
     * The activity is used for permission checks, strings, preferences and the tips banner. The
     * fragment may be null; when present, it owns the launchers instead.
     */
    public FragmentActivity activity;
    public Fragment fragment;
    public Callback callback;
    /**
     * Raw types: settingLauncher is launched with an Intent and permissionLauncher with a String
     * array.
     */
    public ActivityResultLauncher settingLauncher;
    public ActivityResultLauncher permissionLauncher;
    public PermissionFailDialog failDialog;

    /**
     * Each checkAndRequest clears and refills this list, and settingResultCallback re-checks
     * exactly these entries after settings.
     */
    public ArrayList<String> pendingPermissions = new ArrayList<>();

    /**
     * Non-null only while a banner is attached. checkAndRequest inflates a new banner only when
     * none exists, so a repeated request keeps the first banner and its text.
     */
    public View tipsView;

    /**
     * Runs when the user comes back from the settings screen, whatever result code settings
     * returns.
     */
    public ActivityResultCallback settingResultCallback = new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object result) {
            List<String> unhandledPermissions = new ArrayList<>();
            // Below API 23 the list stays empty, so returning from settings counts as success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String pendingPermission : pendingPermissions) {
                    if (checkSelfPermission(pendingPermission) != PackageManager.PERMISSION_GRANTED) {
                        unhandledPermissions.add(pendingPermission);
                    }
                }
            }

            if (unhandledPermissions.isEmpty()) {
                notifySuccess();
            } else {
                LogUtil.w("PermissionHelper", "mSettingLauncher: " + finishOnSettingReturn + " " + unhandledPermissions);
                removeTipsView();
                // When finishing is off, neither callback method fires, so the caller hears
                // nothing about the remaining denial.
                if (finishOnSettingReturn) {
                    activity.finish();
                }
            }
        }
    };

    public interface Callback {
        /**
         * 权限获取成功
         */
        void onSuccess();

        /**
         * 权限申请失败/用户取消了请求
         */
        void onCancel();
    }

    public interface PermissionDescriptionCallback {
    }

    /**
     * Registration happens here, so the handler must be built before its owner reaches the STARTED
     * state, as androidx requires for registerForActivityResult.
     */
    public PermissionHandler(FragmentActivity activity, Fragment fragment, Callback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
        // The callback fields passed to registerLaunchers are declared further down. They are
        // still set here, because Java runs all field initializers before the constructor body.
        registerLaunchers();
    }

    // 在手机设置中开启权限，完成后是否关闭当前页面
    public boolean finishOnSettingReturn = true;

    /**
     * When true, the fail dialog's confirm button opens settings; when false, it reports success
     * even though the permission is still denied.
     */
    public boolean openSettingOnSure = true;

    /**
     * Always asks for a non-empty, version-dependent storage or media list. It opens settings on
     * confirm and finishes the activity if permissions are still missing after settings.
     */
    public void requestRequiredPermissions() {
        ArrayList<String> permissions = getRequiredPermissions();
        requestPermissions(permissions);
    }

    public void requestPermissions(List<String> permissions) {
        checkAndRequest(permissions, true, true);
    }

    /**
     * The flags and pendingPermissions are reset before any early return, so a later settings
     * return uses this call's values. Below API 23, or with a null list, it succeeds without
     * asking. An empty list finds nothing to reject and also succeeds.
     */
    public void checkAndRequest(List<String> permissions, boolean openSettingOnSure, boolean finishOnSettingReturn) {
        LogUtil.i("PermissionHelper", "checkPermission: " + permissions);
        this.finishOnSettingReturn = finishOnSettingReturn;
        this.openSettingOnSure = openSettingOnSure;
        pendingPermissions.clear();
        //当前系统为6.0以下，直接回调成功
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notifySuccess();
            return;
        }
        if (permissions == null) {
            notifySuccess();
            return;
        }
        pendingPermissions.addAll(permissions);
        ArrayList<String> rejected = new ArrayList<>();
        for (String permission : permissions) {
            // Only denied entries are requested. For example, with [CAMERA, RECORD_AUDIO] and the
            // camera already granted, only RECORD_AUDIO is requested.
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                rejected.add(permission);
            }
        }
        if (rejected.isEmpty()) {
            notifySuccess();
        } else {
            String[] permissionArray = toStringArray(rejected);
            // The banner text follows the first match in this order: camera, microphone, media
            // audio, images or video, storage; anything else falls back to the storage text.
            if (tipsView == null) {
                ViewGroup content = activity.findViewById(android.R.id.content);
                tipsView = LayoutInflater.from(activity).inflate(R.layout.permission_tips_layout, content, false);
                content.addView(tipsView);
                TextView titleView = tipsView.findViewById(R.id.tvTitle);
                TextView msgView = tipsView.findViewById(R.id.tvMsg);
                if (arrayContains(permissionArray, Manifest.permission.CAMERA)) {
                    titleView.setText(R.string.permission_camera_permission_title);
                    msgView.setText(R.string.permission_camera_permission_msg);
                } else if (arrayContains(permissionArray, Manifest.permission.RECORD_AUDIO)) {
                    titleView.setText(R.string.permission_record_audio_permission_title);
                    msgView.setText(R.string.permission_record_audio_permission_msg);
                } else if (arrayContains(permissionArray, Manifest.permission.READ_MEDIA_AUDIO)) {
                    titleView.setText(R.string.permission_media_audio_permission_title);
                    msgView.setText(R.string.permission_media_audio_permission_msg);
                } else if (arrayContains(permissionArray, Manifest.permission.READ_MEDIA_IMAGES) || arrayContains(permissionArray, Manifest.permission.READ_MEDIA_VIDEO)) {
                    titleView.setText(R.string.permission_sd_permission_title);
                    // Images without video get the image-only message; any set that includes video
                    // gets the general storage message.
                    if (!arrayContains(permissionArray, Manifest.permission.READ_MEDIA_VIDEO)) {
                        msgView.setText(R.string.permission_sd_image_permission_msg);
                    } else {
                        msgView.setText(R.string.permission_sd_permission_msg);
                    }

                } else if (arrayContains(permissionArray, Manifest.permission.READ_EXTERNAL_STORAGE) || arrayContains(permissionArray, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    titleView.setText(R.string.permission_sd_permission_title);
                    msgView.setText(R.string.permission_sd_permission_msg);
                } else {
                    titleView.setText(R.string.permission_sd_permission_title);
                    msgView.setText(R.string.permission_sd_permission_msg);
                }
            }
            // The grant map from this launch is delivered to permissionResultCallback.
            permissionLauncher.launch(permissionArray);
        }
    }

    public final boolean arrayContains(String[] permissionArray, String readMediaImages) {
        for (int i = 0; i < permissionArray.length; i++) {
            if (permissionArray[i].equals(readMediaImages)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing when no banner exists. The field is cleared even when the view has no ViewGroup
     * parent, so the next request inflates a fresh banner.
     */
    public final void removeTipsView() {
        if (tipsView != null) {
            ViewParent parent = tipsView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup content = (ViewGroup) parent;
                content.removeView(tipsView);
            }
            tipsView = null;
        }
    }

    public final String[] toStringArray(List<String> rejected) {
        String[] permissionArray = new String[rejected.size()];
        for (int i = 0; i < rejected.size(); i++) {
            permissionArray[i] = rejected.get(i);
        }
        return permissionArray;
    }

    /**
     * True until a denial result writes false under the same key. The preference file is per app,
     * so every handler instance shares this flag.
     */
    public boolean isFirstRequest() {
        SharedPreferences sp = activity.getSharedPreferences("sp_permission", Context.MODE_PRIVATE);
        return sp.getBoolean("isFirst", true);
    }

    /**
     * Each launcher is registered on the fragment when one was given, otherwise on the activity,
     * so results follow that owner's lifecycle.
     */
    public final void registerLaunchers() {
        if (fragment != null) {
            settingLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), settingResultCallback);
        } else {
            settingLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), settingResultCallback);
        }
        if (fragment != null) {
            permissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionResultCallback);
        } else {
            permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionResultCallback);
        }
    }

    /**
     * The map pairs each requested permission with whether it was granted.
     */
    public ActivityResultCallback permissionResultCallback = new ActivityResultCallback<Map>() {
        @Override
        public void onActivityResult(Map map) {
            Set deniedPermissions = null;
            // On API 34 and above, if the user granted partial access to selected photos, the
            // image and video entries are dropped so they do not count as denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Map unwrapMap = new HashMap();
                map.forEach(new BiConsumer<String, Boolean>() {
                    @Override
                    public void accept(String key, Boolean value) {
                        unwrapMap.put(key, value);
                    }
                });
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                    unwrapMap.remove(Manifest.permission.READ_MEDIA_IMAGES);
                    unwrapMap.remove(Manifest.permission.READ_MEDIA_VIDEO);
                }
                // Only the key set comes from the copy; value lookups below still read the
                // original map.
                deniedPermissions = unwrapMap.keySet();
            } else {
                deniedPermissions = map.keySet();
            }
            // Keeps only keys whose value is FALSE. For example, {CAMERA=false, RECORD_AUDIO=true}
            // leaves {CAMERA}.
            Set<String> rejectedPermissions = new HashSet<>();
            for (Object key : deniedPermissions) {
                if (Boolean.FALSE.equals(map.get(key))) {
                    rejectedPermissions.add((String) key);
                }
            }
            deniedPermissions = rejectedPermissions;

            // Every entry in the set is already false, so the first pass shows one dialog and
            // returns. An empty set falls through to success.
            for (Object deniedPermission : deniedPermissions) {
                if (Boolean.FALSE.equals(map.get(deniedPermission))) {
                    String message = activity.getString(R.string.permission_dialog_message_permission);
                    SharedPreferences sp = activity.getSharedPreferences("sp_permission", Context.MODE_PRIVATE);
                    // Read before false is written below, so the very first denial always keeps
                    // retry true.
                    boolean isFirst = isFirstRequest();
                    boolean retry = true;
                    // The message is picked by checking the set of denied entries only.
                    if (containsPermission(deniedPermissions, Manifest.permission.CAMERA)) {
                        message = activity.getString(R.string.permission_camera_permission_failed_alert);
                        // After the first denial, if the system would no longer show its prompt
                        // for this permission, retry becomes false, which switches the confirm
                        // label.
                        if (!isFirst && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                            // 在系统设置中开启权限继续
                            retry = false;
                        }
                    } else if (containsPermission(deniedPermissions, Manifest.permission.RECORD_AUDIO)) {
                        message = activity.getString(R.string.permission_record_audio_permission_failed_alert);

                        if (!isFirst && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                            // 在系统设置中开启权限继续
                            retry = false;
                        }
                    } else if (containsPermission(deniedPermissions, Manifest.permission.READ_MEDIA_AUDIO)) {
                        message = activity.getString(R.string.permission_media_audio_permission_failed_alert);
                        if (!isFirst && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO)) {
                            // 在系统设置中开启权限继续
                            retry = false;
                        }
                    } else if (!deniedPermissions.isEmpty()) {
                        String[] deniedPermissionArray = new String[deniedPermissions.size()];
                        deniedPermissions.toArray(deniedPermissionArray);
                        message = activity.getString(R.string.permission_album_permission_failed_alert);

                        if (!isFirst && !ActivityCompat.shouldShowRequestPermissionRationale(activity, deniedPermissionArray[0])) {
                            retry = false;    // 在系统设置中开启权限继续
                            message = message + activity.getString(R.string.permission_album_permission_failed_alert_setting);
                        }
                    }
                    sp.edit().putBoolean("isFirst", false).apply();
                    // retry only chooses the confirm label; whether confirm opens settings depends
                    // on openSettingOnSure.
                    showFailDialog(message, retry, openSettingOnSure);
                    return;
                }
            }
            notifySuccess();
        }
    };


    /**
     * 显示申请权限/调整设置的对话框
     */
    public final void showFailDialog(String message, boolean isRequest, boolean setting) {
        // A call made while a dialog is showing is ignored, so the first dialog's message stays on
        // screen.
        if (failDialog != null && failDialog.isShowing()) {
            return;
        }

        // When a retry is allowed, the label is the plain confirm string; otherwise it is the
        // authorization string.
        String positiveText = activity.getString(isRequest ? R.string.permission_sure : R.string.permission_authorization);

        failDialog = new PermissionFailDialog.Builder(activity, message, positiveText).
                setListener(new PermissionFailDialog.OnClickItemListener() {
                    @Override
                    public void onCancel() {
                        // Cancel removes the banner and reports cancel. On confirm, the banner
                        // stays until settingResultCallback or notifySuccess removes it.
                        failDialog.dismiss();
                        removeTipsView();
                        notifyCancel();
                    }

                    @Override
                    public void onSure() {
                        failDialog.dismiss();
                        if (setting) {
                            openSettings();
                        } else {
                            // Reached when settings mode is off: success is reported without
                            // re-checking the permission.
                            notifySuccess();
                        }
                    }
                })
                .create();
        failDialog.show();
    }

    /**
     * Removes the banner before calling onSuccess, so the callback sees the content view without
     * it.
     */
    public void notifySuccess() {
        removeTipsView();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public final void openSettings() {
        // The result goes to settingResultCallback, which re-checks pendingPermissions.
        Intent intent = SettingHelper.getSettingIntent(activity);
        settingLauncher.launch(intent);
    }

    public final void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @TargetApi(34)
    public void requestMediaPermissions(int menuId) {
        // menuId 0 covers video and images, 1 covers video only, and 2 covers images only. On the
        // first request, or if the system would still show its prompt for a covered permission,
        // the request goes out directly. Otherwise a dialog offers settings, or a plain request
        // again on the negative button.
        if (isFirstRequest() || (menuId == 0 || menuId == 1) && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)
                ||
                (menuId == 0 || menuId == 2) && ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.READ_MEDIA_IMAGES)) {
            ArrayList<String> permissions = new ArrayList<>();
            addMediaPermissions(menuId, permissions);
            // Settings opens on confirm, but finishOnSettingReturn is false, so returning from
            // settings without a grant leaves the activity open.
            checkAndRequest(permissions, true, false);
        } else {
            AlertDialog.createDialogWithCancel(activity, "", getStringById(R.string.permission_media_alert), getStringById(R.string.permission_media_pos), getStringById(R.string.permission_media_nes))
                    .setPositiveListener((dialog, which) -> this.onSettingDialogPositive(dialog, which))
                    .setNegativeListener((dialog, which) -> this.onSettingDialogNegative(menuId, dialog, which));
        }
    }

    public final String getStringById(@StringRes int resId) {
        return activity.getString(resId);
    }

    private void onSettingDialogPositive(DialogInterface dialog, int which) {
        openSettings();
    }

    /**
     * Sends the same request as the direct path in requestMediaPermissions, with the same flags.
     */
    private void onSettingDialogNegative(int menuId, DialogInterface dialog, int which) {
        ArrayList<String> permissions = new ArrayList<>();
        addMediaPermissions(menuId, permissions);
        checkAndRequest(permissions, true, false);
    }

    /**
     * For example, menuId 0 on API 34 appends [READ_MEDIA_VIDEO, READ_MEDIA_IMAGES,
     * READ_MEDIA_VISUAL_USER_SELECTED]. Any other menuId appends only the last entry on 34+, and
     * nothing below 34.
     */
    public final void addMediaPermissions(int menuId, List<String> permissions) {
        if (menuId == 0
                || menuId == 1) {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        if (menuId == 0
                || menuId == 2) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        }
    }


    /**
     * 返回true表示仍未获得对应的媒体权限
     */
    public boolean hasMediaAccess(int menuId) {
        // Below API 34 this always returns false. For example, menuId 0 with images granted and
        // video denied returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (menuId == 2) {
                return checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
            } else if (menuId == 1) {
                return checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
            } else {
                return checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * 需要申请的权限列表
     *
     * @return 权限列表
     */
    public ArrayList<String> getRequiredPermissions() {
        // Below API 29 it asks for write storage. On API 33+ devices with target 33+, it asks for
        // the image and video set as in menuId 0. In all other cases it asks for read storage.
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            addMediaPermissions(0, permissions);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions;
    }


    @RequiresApi(api = 23)
    public final int checkSelfPermission(String permission) {
        // Calls the platform method directly, which exists only from API 23, so callers guard on
        // the SDK level.
        return activity.checkSelfPermission(permission);
    }


    public final boolean containsPermission(Set<String> deniedPermissions, String permission) {
        return deniedPermissions.contains(permission);
    }

    /**
     * Lists only permissions not yet granted: media audio on 33+ with target 33+, otherwise read
     * storage from API 23. Below 23 the list is empty.
     */
    public List<String> getMissingMediaPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return permissions;
    }

    /**
     * Permissions for reading audio files: the audio media permission on API 33 and above with
     * target 33 or above, otherwise the storage permissions as in getRequiredPermissions.
     */
    public ArrayList<String> getMediaAudioPermissions() {
        // Unlike getMissingMediaPermissions, this returns the entry whether or not it is granted;
        // checkAndRequest later filters out granted ones.
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions;
    }
}
