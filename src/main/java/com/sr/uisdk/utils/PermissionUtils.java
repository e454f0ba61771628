/*
 * Checks which of the given runtime permissions are not yet granted and asks an Activity to
 * request them, otherwise reporting straight back through the listener.
 */
package com.sr.uisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * @Description：权限申请
 */
public class PermissionUtils {

    /**
     * Receives a result code; every call made in this file passes 0.
     */
    public interface IPermissionListener {

        void onResult(int code);

    }

    /***
     * @Description 动态申请权限方法
     * @param context   上下文
     * @param requestCode   权限请求码
     * @param listener  权限监听回调（权限已全部授予或 context 不是 Activity 时回调）
     * @param permissions  （传入的权限，支持多个权限一起请求）
     */

     public static void requestPermissions2(Context context,
                                            int requestCode,
                                            IPermissionListener listener, String... permissions) {

        // Collects only the permissions that are still denied; a null or empty array leaves it
        // empty, and the listener is then called with 0.
        ArrayList<String> applyLists = new ArrayList<>();

        if (permissions != null && permissions.length > 0) {

            // 遍历检查是否授予过该权限

            for (int i = 0; i < permissions.length; i++) {

                if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {

                    applyLists.add(permissions[i]);

                }

            }

        }

        // 请求权限

        if (applyLists.size() > 0) {

            // On this path the listener is not called; the outcome arrives in that Activity's
            // onRequestPermissionsResult with requestCode.
            if (context instanceof Activity) {

                ((Activity) context).requestPermissions(applyLists.toArray(new String[applyLists.size()]), requestCode);

            } else {

                // Without an Activity nothing is requested, and the listener still gets 0, the
                // same code as when every permission is granted.
                if (listener != null) {

                    listener.onResult(0);

                }

            }

        } else {

            // 用户之前就授予了所有权限，可以直接做自己的事情了

            if (listener != null) {

                listener.onResult(0);

            }

        }

    }

}
