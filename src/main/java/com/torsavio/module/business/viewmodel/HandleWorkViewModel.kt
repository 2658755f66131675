/*
 * Drives a driver going on and off duty by chaining RxJava Singles and running them through
 * LxHttpUtil.exec, with the given context cast to a LifecycleOwner. Starting work checks the
 * driver protocol unless the shared flag says it was already checked. It then checks for a current
 * order and sends the start-work request only when there is none. An unsigned protocol or an
 * existing order ends the chain with a Single that never emits, and the outcome goes to the UI
 * through the LiveData fields instead. Stopping work sends the current coordinates, and both paths
 * toggle UserSession's ready flag around the request.
 */
package com.torsavio.module.business.viewmodel

import android.app.Dialog
import android.content.Context
import androidx.core.app.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenrano.api.DialogManager
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.extens.coordinateType
import com.torsavio.module.basecommon.request.CoordinateRequest
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.business.R
import com.torsavio.module.business.model.entity.ResultEntity
import com.dorrenor.widget.dialog.loading.LoadingDialog
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.baselibrary.event.TokenExpiredEvent
import com.venus.library.baselibrary.http.HttpResult
import com.venus.library.baselibrary.http.LxHttpUtil
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.covid.gotoReportEdit
import com.venus.library.covid.gotoReportResult
import com.venus.library.http.entity.VenusApiException
import com.venus.library.http.extens.async
import com.venus.library.tts.SpeechManager
import com.venus.library.tts.config.Scene
import com.venus.library.util.app.ActivityLifecycleManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

class HandleWorkViewModel(var api: LxApi) : ViewModel() {

    var orderLiveData: MutableLiveData<OrderEntity> = MutableLiveData()

    var ttsLiveData: MutableLiveData<Boolean> = MutableLiveData()

    var resultLiveData: MutableLiveData<ResultEntity> = MutableLiveData()

    var stopWorkLiveData: MutableLiveData<Any> = MutableLiveData()

    var messageLiveData: MutableLiveData<String> = MutableLiveData()

    var protocolLiveData: MutableLiveData<DriverProtocolResponse> = MutableLiveData()

    companion object {
        // Lives in the companion, so it is shared by every instance. It is set true only when the
        // protocol entry is absent or granted, and nothing in this class sets it back to false.
        var protocolChecked: Boolean = false
    }

    /**
     * 上班
     */
    private fun requestStartWork(): Single<HttpResult<Any>> {
        // The ready flag is cleared before the request; the callbacks in handleStartWork set it
        // back to true.
        UserSession.instance.ready = false
        val coordinateRequest = CoordinateRequest(
            UserSession.instance.location?.longitude,
            UserSession.instance.location?.latitude,
            UserSession.instance.location?.coordinateType()
        )
        return api.startWork(coordinateRequest).async()
    }

    /**
     * 下班
     */
    fun handleStopWork(ctx: Context?, showLoading: Boolean = false) {
        val location = UserSession.instance.location
        val coordinateRequest = CoordinateRequest(
            location?.longitude,
            location?.latitude,
            location?.coordinateType()
        )
        UserSession.instance.ready = false
        // ctx must be a non-null LifecycleOwner or this cast throws. A loading dialog is used only
        // when showLoading is set and ctx is a ComponentActivity.
        LxHttpUtil.exec(api.stopWork(coordinateRequest), ctx as LifecycleOwner, if (showLoading && ctx is ComponentActivity) {
            LoadingDialog.create(ctx, null)
        } else {
            null
        },
            {
                // All three callbacks restore ready, so a failed request does not leave the
                // session stuck not ready. The spoken prompt plays only when showLoading is set.
                UserSession.instance.ready = true
                if (showLoading) {
                    val str = BaseApplication.appContext.getString(R.string.str_stop_order)
                    SpeechManager.speak(str, Scene.Application)
                }
                UserSession.instance.setOffline()
                stopWorkLiveData.postValue(it)
            }, {
                UserSession.instance.ready = true
                messageLiveData.postValue(it.msg)
            }, {
                UserSession.instance.ready = true
                messageLiveData.postValue(it.msg)
            })
    }

    fun loadDriverInfo(ctx: Context?) {
        LxHttpUtil.exec(api.getDriverInfo(), ctx as LifecycleOwner,
            {
                it?.let { userEntity ->
                    val status = userEntity.auditStatus  // 司机认证审核状态
                    val processing = UserEntity.AuthStatus.AUTH_PROCESSING.state
                    val fail = UserEntity.AuthStatus.AUTH_FAIL.state
                    val noAuth = UserEntity.AuthStatus.NO_AUTH.state
                    // The user is saved only when the audit status is none of processing, fail or
                    // no-auth. Any of those three posts TokenExpiredEvent(false) instead. Both
                    // failure callbacks are empty, so errors here are ignored.
                    if (status != processing && status != fail && status != noAuth) {
                        UserSession.instance.saveUser(userEntity, false)
                    } else {
                        EventBus.getDefault().post(TokenExpiredEvent(false))
                    }
                }
            },
            {

            },
            {

            })
    }

    /**
     * 上班
     */
    fun handleStartWork(context: Context?, hasLocationPermission: Boolean = true, needCheckHR: Boolean = false, useTts: Boolean = false) {
        val user = UserSession.instance.cachedUser
        val carNo = user.carNo

        if (carNo.isNullOrEmpty()) { // 车牌号为空时需要重新从后台拉取新的用户信息
            // This fetch is not awaited; the start-work chain below runs at the same time,
            // whatever this request returns.
            loadDriverInfo(context)
        }

        // 获取最新的司机协议，需要看司机是否已经签过司机协议
        val single = if (!protocolChecked) {
            queryDriverProtocol(hasLocationPermission, context)
        } else {
            // 获取司机当前订单
            queryCurrentOrders(hasLocationPermission, context)
        }

        LxHttpUtil.exec(single,
            context as LifecycleOwner,
            {
                // Runs only when requestStartWork succeeds. The protocol and order branches that
                // end in Single.never never reach this callback.
                UserSession.instance.ready = true
                UserSession.instance.setOnline()
                if (useTts) {

                    // fetch HR rule
                    UserSession.instance.fetchHealthReportRule(api, context, {
                        val str = context.getString(R.string.prompt_protect_covid_19_when_start_work)
                        SpeechManager.speak(str, Scene.Application, 5)
                    }, {
                        SpeechManager.speak("系统正在为您加速派单", Scene.Application)
                    })

                }

                ttsLiveData.postValue(useTts)

            }, {
                UserSession.instance.ready = true
                resultLiveData.postValue(ResultEntity(it.errorCode, it.msg))
            },
            { apiException ->
                UserSession.instance.ready = true
                // 102006 shows the first-time report prompt and 102007 the repeat prompt. In every
                // case, including codes not listed, the error is still posted to resultLiveData.
                when (apiException.code) {
                    102006 -> {
                        showReportPromptDialog()
                    }
                    102007 -> {
                        showReportPromptDialog(true)
                    }
                    102008 -> {
                        // 已上报成功- 需跳转上报结果页
                        JumpUtil.gotoReportResult()
                    }
                }
                resultLiveData.postValue(ResultEntity(apiException.code, apiException.msg))
            })
    }

    /**
     * 弹出健康上报
     */
    private fun showReportPromptDialog(again: Boolean = false) {
        // With no foreground activity the prompt is skipped silently.
        val activity = ActivityLifecycleManager.foregroundActivity
        if (activity != null) {
            val prompt = if (!again) activity.getString(R.string.prompt_daily_health_report) else activity.getString(R.string.prompt_daily_health_report_repeat)
            val push = if (!again) activity.getString(R.string.str_goto_report) else activity.getString(R.string.str_goto_upload)
            DialogManager.instance.showCustomInfoNonCancelable(activity, prompt, push, {
                // Falls back to a single space when the common config has no brandName.
                JumpUtil.gotoReportEdit(again, CommonCacheModel.getInstance().getCommonConfig().brandName ?: " ")
            })
        }
    }

    private fun queryCurrentOrders(hasLocationPermission: Boolean, ctx: Context?): Single<HttpResult<Any>> {
        // A loading dialog is created only when location permission was granted and ctx is a
        // ComponentActivity.
        val dialog = if (hasLocationPermission && ctx is ComponentActivity) {
            LoadingDialog.create(ctx, null)
        } else {
            null
        }
        return subscribeWithDialog(api.currentOrders().async(), dialog).flatMap {
            // There are three outcomes. Success with an order starts the service for it, posts it
            // and ends with never. Success with no order goes on to the start-work request. A
            // failure becomes a VenusApiException, with code -1 when the response code is null.
            if (it.data != null && it.isSuccess) {
                val order = it.data
                UserSession.instance.startService(order!!)
                orderLiveData.postValue(order)
                // never() emits nothing, so no exec callback in handleStartWork runs for this
                // call; the order reaches the UI only through orderLiveData.
                Single.never<HttpResult<Any>>()
            } else if (it.isSuccess) {
                requestStartWork()
            } else {
                Single.error<HttpResult<Any>>(VenusApiException(it.code ?: -1, it.msg))
            }
        }
    }

    private fun queryDriverProtocol(hasLocationPermission: Boolean, ctx: Context?): Single<HttpResult<Any>> {
        return api.getDriverProtocol().async().flatMap {
            if (it.isSuccess && it.data != null) {
                // The protocol is looked up under key 101 of the returned data.
                val protocol = it.data!![101]
                if (protocol != null && !protocol.hasGranted()) { // 未签司机协议显示司机协议
                    protocolLiveData.postValue(protocol)
                    // Like the order branch, this stops the chain so start-work is never requested
                    // until the protocol is granted.
                    Single.never<HttpResult<Any>>()
                } else {
                    protocolChecked = true
                    queryCurrentOrders(hasLocationPermission, ctx)
                }
            } else {
                // On a failed or empty protocol response the check is bypassed, and
                // protocolChecked stays false, so the next call checks again.
                queryCurrentOrders(hasLocationPermission, ctx)
            }
        }
    }

    private fun <T> subscribeWithDialog(single: Single<T>, dialog: Dialog?): Single<T> {
        // The outer subscribeOn makes doOnSubscribe, and with it dialog.show(), run on the main
        // thread. doFinally dismisses the dialog on success, error or disposal.
        return single.subscribeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialog?.show()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .doFinally {
                dialog?.dismiss()
            }
    }
}
