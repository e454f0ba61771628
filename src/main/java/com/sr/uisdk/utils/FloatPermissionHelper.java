/*
 * Checks and requests the permission to draw overlay windows. Below API 23 it detects the ROM in a
 * fixed order (MIUI, Meizu, Huawei, Qiku, Oppo, Vivo) and hands off to that vendor's helper; from
 * API 23 on it uses the standard overlay settings flow, with Meizu, Vivo and MIUI handled
 * separately. The request code is passed through to the settings screen that is opened, so the
 * calling Activity can match the result.
 */
package com.sr.uisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.sr.uisdk.utils.rom.HuaweiUtils;
import com.sr.uisdk.utils.rom.MeizuUtils;
import com.sr.uisdk.utils.rom.MiuiUtils;
import com.sr.uisdk.utils.rom.OppoUtils;
import com.sr.uisdk.utils.rom.QikuUtils;
import com.sr.uisdk.utils.rom.Rom;
import com.sr.uisdk.utils.rom.RomUtils;
import com.sr.uisdk.utils.rom.VivoUtils;

public class FloatPermissionHelper   {
    public static FloatPermissionHelper instance = new FloatPermissionHelper();

    public static FloatPermissionHelper getInstance() {
        return instance;
    }

    /**
     * Below API 23 on a ROM outside the listed ones nothing is opened and nothing is reported
     * back.
     */
    public void requestOverlayPermission(Context context,int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.checkIsMiuiRom()) {
                requestMiuiPermission(context,code);
            } else if (RomUtils.checkIsMeizuRom()) {
                requestMeizuPermission(context,code);
            } else if (RomUtils.checkIsHuaweiRom()) {
                requestHuaweiPermission(context,code);
            } else if (RomUtils.checkIsQikuRom()) {
                requestQikuPermission(context,code);
            } else if (RomUtils.checkIsOppoRom()) {
                requestOppoPermission(context,code);
            } else if (Rom.isVivo()) {
                requestVivoOverlay(context,code);
            }
        } else {
            requestStandardPermission(context, code);
        }
    }
    /**
     * The ROM order matches requestOverlayPermission, so a check and a request take the same
     * vendor path; a Vivo status of 0 counts as granted, and an unlisted ROM below API 23 falls
     * through to checkStandardPermission.
     */
    public boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomUtils.checkIsMiuiRom()) {
                return checkMiuiPermission(context);
            } else if (RomUtils.checkIsMeizuRom()) {
                return checkMeizuPermission(context);
            } else if (RomUtils.checkIsHuaweiRom()) {
                return checkHuaweiPermission(context);
            } else if (RomUtils.checkIsQikuRom()) {
                return checkQikuPermission(context);
            } else if (RomUtils.checkIsOppoRom()) {
                return checkOppoPermission(context);
            } else if (Rom.isVivo()) {
                return VivoUtils.getFloatPermissionStatus(context) == 0;
            }
        }
        return checkStandardPermission(context);
    }

    /**
     * context must be an Activity, because screens are started with startActivityForResult on a
     * cast. Meizu and Vivo go to their vendor screens at any API level; on MIUI at API 23+ where
     * MiuiUtils.canManageOverlay returns false, the app details page opens. Otherwise API 23+
     * opens the overlay permission screen for this package, switching to the app details page if
     * starting it throws, and below API 23 this branch does nothing.
     */
    public final void requestStandardPermission(Context context, int code) {
        if (RomUtils.checkIsMeizuRom()) {
            requestMeizuPermission(context,code);
        } else if (Rom.isVivo()) {
            requestVivoLegacy(context,code);
        } else if (Rom.isMiui() && !MiuiUtils.canManageOverlay(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri uri = Uri.parse("package:" + context.getPackageName());
            final Intent appLocalIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            ((Activity)context).startActivityForResult(appLocalIntent,code);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri uri = Uri.parse("package:" + context.getPackageName());
                try {
                    final Intent res = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                    ((Activity)context).startActivityForResult(res,code);
                } catch (Exception e) {
                    e.printStackTrace();
                    final Intent appLocalIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    ((Activity)context).startActivityForResult(appLocalIntent,code);
                }
            }
        }
    }
    /**
     * Meizu and Vivo use their own checks first; otherwise, below API 23 or whenever
     * canDrawOverlays throws, the permission is reported as granted.
     */
    public final boolean checkStandardPermission(Context context) {
        if (RomUtils.checkIsMeizuRom()) {
            return checkMeizuPermission(context);
        } else if (Rom.isVivo()) {
            return VivoUtils.getFloatPermissionStatus(context) == 0;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }
    /**
     * This wrapper and the vendor wrappers after it pass their arguments straight to the matching
     * ROM utility.
     */
    public final boolean checkHuaweiPermission(Context context) {
        return HuaweiUtils.checkFloatWindowPermission(context);
    }
    public final void requestHuaweiPermission(Context context, int requestCode) {
        HuaweiUtils.applyPermission(context,requestCode);
    }
    public final boolean checkMeizuPermission(Context context) {
        return MeizuUtils.checkFloatWindowPermission(context);
    }
    public final void requestMeizuPermission(Context context, int requestCode) {
        MeizuUtils.applyPermission(context,requestCode);
    }
    public final boolean checkMiuiPermission(Context context)  {
        return MiuiUtils.checkFloatWindowPermission(context);
    }
    public final void requestMiuiPermission(Context context, int requestCode)  {
        MiuiUtils.applyPermission(context,requestCode);
    }
    public final boolean checkOppoPermission(Context context) {
        return OppoUtils.checkFloatWindowPermission(context);
    }
    public final void requestOppoPermission(Context context, int requestCode) {
        OppoUtils.applyPermission(context,requestCode);
    }
    public final boolean checkQikuPermission(Context context) {
        return QikuUtils.checkFloatWindowPermission(context);
    }

    public final void requestQikuPermission(Context context, int requestCode) {
        QikuUtils.applyPermission(context,requestCode);
    }
    /**
     * This is the Vivo request used below API 23, while requestVivoLegacy, which opens the Vivo
     * permission manager, is the one requestStandardPermission uses.
     */
    public final void requestVivoOverlay(Context context, int requestCode)  {
        VivoUtils.applyPermission(context,requestCode);
    }
    public final void requestVivoLegacy(Context context,int requestCode) {
        VivoUtils.openPermissionManager(context,requestCode);
    }
}
