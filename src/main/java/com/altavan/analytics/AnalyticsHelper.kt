/*
 * Stores login and work-time events in a local database, queues their upload, and sends the
 * signed-in user's profile to the Zhuge SDK. init must run first: it fills the lateinit DAOs and
 * context from a Hilt entry point, then subscribes to the stored user so that each emission is
 * reported through identify and a super property. The record methods insert on a new thread and
 * then enqueue one unique WorkManager job. The page methods hand off to lifecycle observer
 * objects, and logEvent only writes to the local log.
 */
package com.altavan.analytics

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.GsonUtils
import com.altavan.analytics.bean.LoginEvent
import com.altavan.analytics.bean.WorkTimeEvent
import com.altavan.analytics.db.LoginEventDAO
import com.altavan.analytics.db.PageEventDAO
import com.altavan.analytics.db.WorkTimeDAO
import com.altavan.analytics.di.Module
import com.altavan.analytics.worker.UploadAnalyticsEventWorker
import com.altavan.commlib.LogUtil
import com.altavan.commlib.utils.AccountUtil
import com.altavan.user.bean.UserInfo
import com.altavan.user.db.UserInfoDAO
import com.zhuge.analysis.stat.ZhugeSDK
import dagger.hilt.android.EntryPointAccessors
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object AnalyticsHelper {

    /**
     * Gives Java callers the same singleton as a plain static field.
     */
    @JvmField
    val instance: AnalyticsHelper = this

    /**
     * This field and the three DAOs below are assigned only in init, so reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    open lateinit var pageEventDAO: PageEventDAO

    open lateinit var loginEventDAO: LoginEventDAO

    open lateinit var workTimeDAO: WorkTimeDAO

    open lateinit var userInfoDAO: UserInfoDAO

    /**
     * Holds the Application passed to init, which is used by flushPending and the Zhuge calls.
     */
    open lateinit var context: Context

    /**
     * Makes a repeated init return at once, so lifecycle callbacks are not registered twice and
     * the user observer is not subscribed twice.
     */
    private var initialized = false

    /**
     * The row is inserted before flushPending runs, so it already exists when the upload is
     * queued.
     */
    fun saveLoginEvent(type: Int, success: Int, userName: String?, remarks: String?) {
        val loginEvent = LoginEvent(type, success, userName, remarks)
        loginEventDAO.insert(loginEvent)
        flushPending()
    }

    fun saveWorkTimeEvent(workEvent: WorkTimeEvent) {
        workTimeDAO.insert(workEvent)
        flushPending()
    }

    fun init(context: Application, channel: String, appKey: String) {
        if (initialized) return
        initialized = true

        this.context = context

        // 注册 Lifecycle 统计
        context.registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksImpl())

        // The database and the user DAO come from the Hilt graph, so Hilt must be set up on the
        // Application before init runs.
        val entry = EntryPointAccessors.fromApplication(context, Module.ApiServiceEntryPoint::class.java)

        var database = entry.getAnalyticsDatabase()

        userInfoDAO = entry.getUserInfoDAO()

        pageEventDAO = database.getPageEventDAO()
        loginEventDAO = database.getLoginEventDAO()
        workTimeDAO = database.getWorkTimeDAO()

        // This call comes last because it needs userInfoDAO and context, and both are assigned
        // above.
        subscribeUserInfo()
    }

    /**
     * Hands the stored events to UploadAnalyticsEventWorker, which runs once the network is up;
     * events saved while an upload runs go with the one queued after it.
     */
    fun flushPending() {
        val request = OneTimeWorkRequest.Builder(UploadAnalyticsEventWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // Under APPEND_OR_REPLACE, a new request is chained after an existing unfinished
        // "upload_analytics_event" job. It replaces that chain if the chain failed or was
        // cancelled.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("upload_analytics_event", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }

    /**
     * 上传完整用户信息
     */
    fun reportUserInfo(pro: UserInfo) {
        val profileData = HashMap<String, Any?>()                      // 创建一个保存用户属性的map
        profileData["name"] = pro.firstName
        // sex 1 maps to the male label and 2 to the female label; any other value gets the unknown
        // label.
        profileData["gender"] = when(pro.sex) {
            1 -> "男"
            2 -> "女"
            else -> "未知"
        }
        profileData["birthday"] = pro.birthday
        profileData["avatar"] = pro.avatar
        profileData["email"] = pro.email
        profileData["location"] = pro.location
        ZhugeSDK.getInstance().identify(context, pro.userId, profileData)

        // Setting the user ID as a super property attaches it to the SDK events that follow.
        val agMap = HashMap<String, Any?>().apply {
            put("用户ID", pro.userId)
        }
        sendZhugeEvent(JSONObject(agMap))
    }

    /**
     * 上传用户信息
     */
    fun subscribeUserInfo() {
        // The Disposable is not kept, so nothing here ever stops this subscription.
        userInfoDAO.observeUserInfo()
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<UserInfo>{
                override fun onSubscribe(d: Disposable) {
                }

                // Every emission of the stored user is reported again, so changes to the profile
                // re-identify the user.
                override fun onNext(t: UserInfo) {
                    // 如果是登录用户则更新
                    LogUtil.logVerbose("获取到登录用户缓存")
                    reportUserInfo(t)
                }

                override fun onError(e: Throwable) {
                    // Under Rx rules, onError ends the stream, so no user updates are reported
                    // after a failure.
                    LogUtil.logDebug("获取失败：${e.localizedMessage}")
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * 自定义上报事件
     * @param eventName : 事件名
     * @param proMap : 参数Map
     */
    fun logEvent(eventName: String, proMap: HashMap<String, Any>? = null) {
        // When proMap is null, an empty string is serialized in its place.
        LogUtil.logVerbose("当前上报事件：$eventName   map:${GsonUtils.toJson(proMap?:"")}")
    }


    /**
     * 用于观察 Lifecycle 自动上报时长的统计事件，开始计时，并在生命周期结束后自动统计一次时长
     * @param lifecycle : 生命周期
     * @param event : 事件名
     */
    fun observePage(lifecycle: Lifecycle, event: String) {
        PageLifecycleObserver.initPageAnalytics(lifecycle, event)
    }

    /**
     * 用于观察 Lifecycle 自动上报时长的统计事件，需提供事件名与参数，开始计时，并在生命周期结束后自动统计一次时长
     * @param lifecycle : 生命周期
     * @param event : 事件名
     * @param map : 参数
     */
    fun observePageWithParams(
        lifecycle: Lifecycle,
        event: String,
        map: HashMap<String, Any>
    ) {
        PageLifecycleObserver.initPageAnalytics(lifecycle, event, map)
    }

    /**
     * 用于观察 Lifecycle 自动上报时长的视频播放页
     * @param lifecycle : 生命周期
     */
    fun observeVideoPage(lifecycle: Lifecycle, worksId: String, uid: String) {
        VideoPageLifecycleObserver.initPageAnalytics(lifecycle, worksId, uid)
    }

    /**
     * 上报登录事件
     * [type] 上报事件类型 1:新用户强制登录 2:新用户不强制登录 3:新用户启动APP
     * [success] 是否登录成功 0:不成功 1：成功
     * [userName] 用户名
     * [remarks] 备注
     */
    fun recordLoginEvent(type: Int, success: Int, userName: String?, remarks: String?) {
        // Each call starts a new thread, so the inserts of concurrent calls keep no ordering.
        Thread {
            saveLoginEvent(type, success, userName, remarks)
        }.start()
    }

    /**
     * 记录观看页面累计时间
     */
    fun recordWorkTimeEvent(workEvent: WorkTimeEvent) {
        // The event is dropped when no user is logged in.
        if (AccountUtil.isLoggedIn()) {
            Thread {
                saveWorkTimeEvent(workEvent)
            }.start()
        }
    }

    /**
     * 上报通用事件
     * [eventName] 事件名
     * [event] 参数名
     * [value] 参数值
     */
    fun reportEvent(eventName: String, event: String, value: Any) {
        // Wraps the single key and value into a one-entry map.
        logEvent(eventName, HashMap<String, Any>().apply {
            put(event, value)
        })
    }

    /**
     * 上报无参数事件
     * [eventName] 事件名
     */
    fun reportEvent(eventName: String) {
        logEvent(eventName)
    }

    /**
     * 上报自定义事件
     * @param pro : 用户数据
     */
    fun sendZhugeEvent(pro: JSONObject) {
        // This sets a super property and does not track an event, so the properties attach to the
        // SDK's later events.
        ZhugeSDK.getInstance().setSuperProperty(pro)
    }
}
