package com.altavan.thirdplatform

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils

import com.google.android.gms.common.GoogleApiAvailability
import com.altavan.commlib.LogUtil

/**
 * Every check here is a synchronous lookup and keeps no state between calls.
 */
object CheckApkExistUtils {
        /**
         * 判断指定包名的应用是否已安装
         *
         * @param context     上下文
         * @param packageName 要检查的包名
         * @return true 表示已安装，false 表示未安装
         */
        fun isPackageInstalled(context: Context, packageName: String?): Boolean {
            // A null or empty package name returns false without querying PackageManager.
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            try {
                // Without flags only installed apps match; apps that were uninstalled but kept
                // their data are not found, so those count as not installed.
                val applicationInfo: ApplicationInfo? = context.packageManager
                    .getApplicationInfo(packageName.toString(), 0)
                LogUtil.logVerboseWithTag(
                    "CheckApkExist.class",
                    applicationInfo.toString() + ""
                )
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtil.logVerboseWithTag("CheckApkExist.class", e.toString() + "")
                return false
            }
        }

        /**
         * 判断 Facebook 是否已安装
         *
         * @param context 上下文
         * @return true 表示 Facebook 已安装，false 表示未安装
         */
        fun isFacebookInstalled(context: Context): Boolean {
            return isPackageInstalled(context, "com.facebook.katana")
        }

        /**
         * Returns a ConnectionResult code; ConnectionResult.SUCCESS (0) means Play services is
         * usable on this device.
         */
        fun getGooglePlayServicesAvailability(activity: Activity): Int{
            val googleApiAvailability: GoogleApiAvailability? = GoogleApiAvailability.getInstance()
            return googleApiAvailability!!.isGooglePlayServicesAvailable(activity)
        }

}
