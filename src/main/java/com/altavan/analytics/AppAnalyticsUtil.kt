/*
 * Picks where to go after the splash screen and records analytics for new users. Every branch of
 * routeAfterSplash calls startMain, and startLogin is never invoked. The "new_user" flag written
 * here is read later by onLoginSuccess, which chooses between login event types 1 and 2.
 */
package com.altavan.analytics

import android.content.Context
import com.altavan.commlib.LogUtil
import com.altavan.commlib.keeper.AppConfigKeeper
import com.altavan.commlib.utils.AccountUtil
import com.altavan.thirdplatform.PushHelper

/**
 * 应用启动分析
 */
object AppAnalyticsUtil {

    /**
     * 在启动页结束后根据用户是否登录跳转到相应页面，（逻辑流程为）
     * 1. 如果用户已经登录，则进入首页
     * 2. 如果没有登录且尚未分配强制登录状态：老用户直接进入首页；新用户记录新用户标记并上报事件后进入首页
     * 3. 已分配强制登录状态的未登录用户不需要强制登录，直接进入首页
     * @param startLogin : 跳转至登录页
     * @param startMain : 跳转至首页
     */
    fun routeAfterSplash(context: Context, startMain: () -> Unit, startLogin: () -> Unit) {
        // A logged-in user gets their userId bound as the push alias before the main screen opens.
        if (AccountUtil.isLoggedIn()) {
            LogUtil.logVerbose("用户已经登录直接进入首页")
            PushHelper.bindAlias(AccountUtil.userId)
            startMain()
        } else {
            // 是否是新用户
            if(AccountUtil.newUserForceLogin == null) {
                // 不是新用户是否有包来源
                if (AccountUtil.hasAppFlavor()) {
                    // 老用户，不走用户分配流程
                    LogUtil.logVerbose("该用户是老用户，不需要去分配是否需要强制登录")
                    // 不需要强制登录
                    startMain()
                    return
                }else {
                    // 新用户

                    AppConfigKeeper.instance.putBoolean("new_user", true)
                    // 记录
                    AnalyticsHelper.recordLoginEvent(3, 0, null, null)
                    // 启动APP事件
                    AnalyticsHelper.logEvent("启动APP")

                    AppConfigKeeper.instance.putBoolean("new_user_force_login", false)
                    startMain()
                }
            } else {
                // Users with an assigned status are stored as not forced to log in.
                AppConfigKeeper.instance.putBoolean("new_user_force_login", false)
                // 不需要强制登录的用户
                LogUtil.logVerbose("该用户没有登录，被分配到不需要强制登录")
                startMain()
            }
        }
    }

    fun onLoginSuccess(userId: String, email: String, context: Context) {
        // 登录成功事件
        AnalyticsHelper.logEvent("登录成功")
        // 上报是否是新用户并且是新用户并且是需要登录的用户才能上报
        val keeper = AppConfigKeeper.instance
        // Only users flagged as new in routeAfterSplash get a login event recorded.
        if (keeper.getBoolean("new_user", false)) {
            // If shouldForceLogin is true, type 1 is recorded with the email. If it is false and
            // isForceLoginDisabled is true, type 2 is recorded. If both are false, nothing is
            // recorded.
            when (AccountUtil.shouldForceLogin()) {
                true -> {
                    // 强制登录
                    AnalyticsHelper.recordLoginEvent(1, 1, email, null)
                    keeper.putBoolean("USER_FORCE_LOGIN", true)
                }
                false -> {
                    // 不强制登录
                    if (AccountUtil.isForceLoginDisabled()) {
                        AnalyticsHelper.recordLoginEvent(2, 1, email, null)
                        keeper.putBoolean("USER_FORCE_LOGIN", true)
                    }
                }
            }
        }
    }
}
