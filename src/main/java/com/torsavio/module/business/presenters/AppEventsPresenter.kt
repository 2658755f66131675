/*
 * Reacts to three EventBus events on the main thread: forced app updates, URL reports and expired
 * login tokens. A forced update starts an update check only when the app is in the foreground and
 * the top activity is a SkioActivity that is not finishing. A URL report sends the event's URL for
 * its order to the report API and only logs the outcome. An expired token ends the session, then
 * either shows a blocking dialog on a still-alive activity before opening the login page, or opens
 * it directly.
 */
package com.torsavio.module.business.presenters

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.ArrayMap
import com.fenrano.api.DialogManager
import com.fenrano.api.LocationPermissionHelper
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.event.ForceUpdateEvent
import com.venus.library.appupdate.AppUpdate
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.baselibrary.base.SkioActivity
import com.venus.library.baselibrary.event.TokenExpiredEvent
import com.venus.library.baselibrary.http.RequestUtil
import com.venus.library.baselibrary.http.exec
import com.venus.library.baselibrary.log.ErrorCheckUtil
import com.venus.library.baselibrary.utils.BuglyUtil
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.log.LogUtil
import com.venus.library.pushservice.AppPushManager
import com.venus.library.recoder.event.URLReportEvent
import com.venus.library.recoder.http.ApiManager
import com.venus.library.util.app.ActivityLifecycleManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object AppEventsPresenter {
    private var TAG = "EventsHandler"

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun onForceUpdateEvent(event: ForceUpdateEvent?) {
        var foreground = ActivityLifecycleManager.isForeground
        var topActivity: Activity? = ActivityLifecycleManager.foregroundActivity
        // Records the foreground flag, the top activity's simple class name and its finishing
        // state, for example "onForceUpdateEvent-true-MainActivity-false"; the last two print as
        // null when there is no top activity.
        var tip = "onForceUpdateEvent-" + foreground + "-" + topActivity?.javaClass?.simpleName + "-" + topActivity?.isFinishing
        LogUtil.i(TAG, tip)
        ErrorCheckUtil.check(TAG, tip)

        // An event that arrives while the app is in the background is dropped, and nothing in this
        // handler repeats the check later.
        if (!foreground) return
        // Other activity types in the foreground also ignore the event.
        if (topActivity is SkioActivity) {
            if (!topActivity.isFinishing) {
                AppUpdate.instance().checkUpdate(topActivity, false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun onReportEvent(event: URLReportEvent) {
        LogUtil.i(TAG, "onReportEvent,url =" + event.url + ",orderId=" + event.orderId + " ")

        ApiManager.createReportApi().let { reportApi ->
            val map: ArrayMap<String, String?> = ArrayMap()
            // The URL is sent under the key "tape", and the map accepts a null value.
            map["tape"] = event.url
            val body = RequestUtil.create(map, null)
            // Success and both error paths only log, so a failed report is not retried.
            reportApi!!.reportUrl(event.orderId, body).exec(null,
                onSuccess = {
                    LogUtil.i(TAG, "onReportEvent$it")
                },
                onError = {
                    LogUtil.i(TAG, "httpError:" + it.msg)
                },
                onApiError = {
                    LogUtil.i(TAG, "apiError:${it.msg}")
                }
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun tokenExpired(event: TokenExpiredEvent){
        // Returns early when no session is logged in, so the cleanup below runs only while a user
        // is logged in.
        if (!UserSession.getInstance().isLoggedIn) {
            return
        }
        // Notifications, the session and push are cleared before any UI is shown, so the dialog or
        // login page appears with the session already ended.
        cancelAllNotifications()
        UserSession.getInstance().logout()
        AppPushManager.turnOffPush(BaseApplication.appContext)
        if (event.needTips){
            val lastActivity = ActivityLifecycleManager.getLastAliveActivity(
                LocationPermissionHelper.getPermissionActivityNames().toList()
            )
            // When no alive activity can host the dialog, the error is recorded and the user goes
            // straight to login.
            if (lastActivity == null){
                BuglyUtil.e(TAG, "tokenExpired getLastAliveActivity is null")
                gotoLoginPage()
            }else {
                // The dialog cannot be cancelled, so login opens only through its button; a null
                // event message falls back to the built-in text.
                DialogManager.instance.showInfoNonCancelable(
                    lastActivity, event.msg ?: "您的账号在其他设备登录，如有疑问，请联系客服。",
                    "知道了"
                ) {
                    gotoLoginPage()
                }
            }
        }else{
            gotoLoginPage()
        }
    }

    // Opens the login page in a fresh task, clearing the existing back stack
    private fun gotoLoginPage(){
        JumpUtil.gotoPath(
            "/login/mobile",
            Intent.FLAG_ACTIVITY_CLEAR_TASK,
            listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Uses the application context, so it works even when no activity is alive.
     */
    private fun cancelAllNotifications() {
        val notificationManager = BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }
}
