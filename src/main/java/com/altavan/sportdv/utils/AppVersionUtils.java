/*
 * Decides whether to prompt for an app update from a version record, either fetched from the
 * server or cached under the key "app_version" in AppConfigKeeper. The launch check runs the
 * record through checkVersionPolicy. That method rewrites the cache and shows the dialog only
 * after the push date: on every fourth such check for type "2", on each one for type "3". When the
 * request fails or returns no record, the cached record goes through the same policy. The manual
 * check skips the policy and shows the dialog or a toast. Every path first compares the server
 * version code with the installed one.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.base.BaseActivity;
import com.altavan.commlib.dialog.OnCommDialogInterface;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.commlib.utils.LanguageUtils;
import com.altavan.commlib.utils.ToastUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.AppVersionBean;
import com.altavan.sportdv.bean.ResultEntity;
import com.altavan.sportdv.net.HttpMethods;
import com.altavan.sportdv.rxjava.HttpObserver;
import com.altavan.sportdv.rxjava.RxUtils;
import com.altavan.sportdv.widgets.AppVersionDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class AppVersionUtils {

    private static final String TAG = "AppVersionUtils";

    /**
     * Applies the prompting rule to one record and saves it, with its updated check count, as the
     * new cache. A type other than "2" or "3" shows nothing and leaves the cache untouched.
     */
    public static void checkVersionPolicy(BaseActivity context, AppVersionBean appVersionBean) {

        if (appVersionBean == null)
            return;

        // When the installed build is already at least as new, the count is reset and saved, so a
        // later newer release starts counting from zero.
        if (!isNewerThanInstalled(context, appVersionBean.getVersionCode())) {
            appVersionBean.setCount(0);
            AppConfigKeeper.INSTANCE.putSerializable("app_version", appVersionBean);
            return;
        }

        switch (appVersionBean.getType()) {
            case "2":
                // Before the push date nothing is counted or saved. Example from a stored count of
                // 0: the first three checks after that date store 1, 2 and 3 with no dialog. The
                // fourth finds 3, stores 0 and shows the dialog, so the prompt repeats every
                // fourth check.
                if (isPushTimeReached(appVersionBean.getPushDate())) {
                    LogUtil.logDebugWithTag(TAG, "检查次数 " + appVersionBean.getCount());
                    if (appVersionBean.getCount() >= 3) {
                        // The reset is saved before the dialog opens, so the next round of
                        // counting begins whatever the user then does.
                        appVersionBean.setCount(0);
                        AppConfigKeeper.INSTANCE.putSerializable("app_version", appVersionBean);
                        showVersionDialog(context, appVersionBean);
                        break;
                    } else {
                        appVersionBean.setCount(appVersionBean.getCount() + 1);
                        AppConfigKeeper.INSTANCE.putSerializable("app_version", appVersionBean);
                    }
                }
                break;
            case "3":
                // The record is saved whether or not the push date has passed.
                if (isPushTimeReached(appVersionBean.getPushDate())) {
                    showVersionDialog(context, appVersionBean);
                }
                AppConfigKeeper.INSTANCE.putSerializable("app_version", appVersionBean);
                break;
            default:
                break;

        }
    }

    /**
     * True only when pushDate, read as yyyy-MM-dd HH:mm:ss in the default time zone, lies strictly
     * before now; a string that fails to parse counts as not reached.
     */
    public static boolean isPushTimeReached(String pushDate) {

        DateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (dateFormatTime.parse(pushDate).getTime() < System.currentTimeMillis())
                return true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        LogUtil.logDebugWithTag(TAG, "还没到更新时机,不弹出");
        return false;
    }

    /**
     * Rechecks the version, so the prompt never appears for a build that is not newer than the
     * installed one.
     */
    public static void showVersionDialog(BaseActivity context, AppVersionBean appVersionBean) {

        if (!isNewerThanInstalled(context, appVersionBean.getVersionCode()))
            return;

        DialogFragment notifyDlg = new AppVersionDialog()
                .setVersionBean(appVersionBean)
                .setUpdateListener(new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment fragment, View view) {
                        try {

                            String str = "market://details?id=" + context.getPackageName();

                            Intent localIntent = new Intent(Intent.ACTION_VIEW);

                            localIntent.setData(Uri.parse(str));

                            localIntent.setData(Uri.parse("samsungapps://ProductDetail/" + context.getPackageName()));

                            localIntent.setPackage("com.sec.android.app.samsungapps");

                            context.startActivity(localIntent);

                        } catch (Exception e) {

                            Intent localIntent = new Intent(Intent.ACTION_VIEW);

                            String url = "https://apps.samsung.com/appquery/appDetail.as?appId=com.altavan.sportdv";

                            Uri uri = Uri.parse(url);

                            localIntent.setData(uri);

                            context.startActivity(localIntent);
                        }
                    }
                })
                .setCloseListener(new OnCommDialogInterface() {
                    @Override
                    public void onClick(DialogFragment fragment, View view) {
                        // For type "3", closing finishes every activity, so the app cannot be used
                        // without updating.
                        if ("3".equals(appVersionBean.getType())) {
                            ActivityUtils.finishAllActivities();
                        } else {
                            fragment.dismiss();
                        }
                    }
                });

        // Type "3" ignores Back and outside taps, leaving update and close as its only exits.
        if ("3".equals(appVersionBean.getType())) {

            notifyDlg.setCancelable(false);

        } else {

            notifyDlg.setCancelable(true);
        }

        notifyDlg.show(context.getSupportFragmentManager(), "appVersionTips");
    }

    /**
     * Example: server "105" against installed 104 gives true, "104" gives false. A null or
     * non-numeric code becomes 0, which never exceeds a non-negative installed code.
     */
    public static boolean isNewerThanInstalled(Context context, String serviceVersion) {
        long serverVersion;
        try {
            serverVersion = Long.parseLong(serviceVersion);
        } catch (Exception e) {
            serverVersion = 0L;
        }
        return serverVersion > PackageUtils.getVersionCode(context);
    }

    /**
     * Keeps prompting and counting going from the last cached record when the server gives nothing
     * usable; with no cache it does nothing.
     */
    public static void checkCachedVersion(BaseActivity fragmentActivity) {
        AppVersionBean appVersionBean = (AppVersionBean) AppConfigKeeper.INSTANCE.getSerializable("app_version");
        if (appVersionBean != null) {
            LogUtil.logDebugWithTag(TAG, "静默检查服务器版本失败  用之前缓存的数据");
            checkVersionPolicy(fragmentActivity, appVersionBean);
        }
    }

    /**
     * app启动检查版本,自带连续提醒或者按自定义推送执行
     */
    public static void checkVersionOnLaunch(BaseActivity fragmentActivity) {
        String language = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale());
        HttpMethods.getInstance().getCnestApi()
                .checkAppVersion(language)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(fragmentActivity))
                .subscribe(new HttpObserver<ResultEntity<AppVersionBean>>() {

                    @Override
                    public void onNext(ResultEntity<AppVersionBean> appVersionBeanResultEntity) {
                        AppVersionBean retEntity = appVersionBeanResultEntity.getRetEntity();
                        if (retEntity != null) {
                            if ("2".equals(retEntity.getType())) {
                                // For a newer type "2" release the cached count replaces the
                                // server's, so the every-fourth-check rule spans app launches;
                                // with no cache the server's count stays.
                                if (isNewerVersion(fragmentActivity, retEntity.getVersionCode())) {
                                    //版本更新且为自动更新了,那么检查次数同步过来
                                    AppVersionBean appverion_tmp = (AppVersionBean) AppConfigKeeper.INSTANCE.getSerializable("app_version");
                                    if (appverion_tmp != null)
                                        retEntity.setCount(appverion_tmp.getCount());
                                } else {
                                    //版本号没变化,那么检查次数清掉
                                    retEntity.setCount(0);
                                }
                            }

                            handleVersionUpdate(fragmentActivity, appVersionBeanResultEntity.getRetEntity());
                        } else {
                            checkCachedVersion(fragmentActivity);
                        }
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        // This path shows no message of its own; the cached record is used
                        // instead.
                        checkCachedVersion(fragmentActivity);
                    }
                });
    }

    /**
     * 手动触发异步检查版本
     */
    public static void checkVersionManually(BaseActivity fragmentActivity) {
        String language = LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLocale());
        HttpMethods.getInstance().getCnestApi().checkAppVersion(language)
                .compose(RxUtils.composeIoScheduler())
                .as(RxUtils.autoDispose(fragmentActivity))
                .subscribe(new HttpObserver<ResultEntity<AppVersionBean>>(fragmentActivity) {

                    @Override
                    public void onNext(ResultEntity<AppVersionBean> appVersionBeanResultEntity) {
                        AppVersionBean retEntity = appVersionBeanResultEntity.getRetEntity();
                        if (retEntity != null) {
                            // A manual check restarts the type "2" counter and caches the fresh
                            // record before comparing.
                            retEntity.setCount(0);
                            AppConfigKeeper.INSTANCE.putSerializable("app_version", retEntity);

                            // Type and push date are ignored here; only the version comparison
                            // picks dialog or toast.
                            if (isNewerVersion(fragmentActivity, retEntity.getVersionCode())) {
                                showUpdateDialog(fragmentActivity, retEntity);
                            } else {
                                ToastUtil.showToast(fragmentActivity, fragmentActivity.getString(R.string.app_is_newest_version));
                            }
                        }
                    }

                    @Override
                    public void onErrorMsg(int code, String msg) {
                        // Unlike the launch check, a failure is reported and the cache is not
                        // consulted.
                        ToastUtil.showToast(fragmentActivity, fragmentActivity.getString(R.string.network_error_retry_tips));
                    }
                });
    }

    /**
     * Same result as isNewerThanInstalled; showUpdateDialog and handleVersionUpdate likewise just
     * forward.
     */
    public static boolean isNewerVersion(Context context, String serviceVersion) {
        return isNewerThanInstalled(context, serviceVersion);
    }

    public static void showUpdateDialog(BaseActivity fragmentActivity, AppVersionBean appVersionBean) {
        showVersionDialog(fragmentActivity, appVersionBean);
    }

    public static void handleVersionUpdate(BaseActivity context, AppVersionBean appVersionBean) {
        checkVersionPolicy(context, appVersionBean);
    }
}
