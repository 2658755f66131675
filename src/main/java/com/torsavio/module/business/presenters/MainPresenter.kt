/*
 * Runs the driver home screen for MainActivity. initialize starts location, TCP binding and the
 * tools, ads and config queries, then registers EventBus subscribers and speech setup on a
 * background executor. refreshState asks for either the work status or the current orders. Both
 * paths update UserSession, may raise one restore-order dialog, and release the lock that
 * checkAppUpdate's thread waits on. The subscribers handle cancellations, foreground and
 * background switches, messages and start/stop actions, and release tears the same services down.
 */
package com.torsavio.module.business.presenters

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.GuardedBy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenrano.api.BackgroundTipManager
import com.fenrano.api.DriverStatusConverter
import com.fenrano.api.KeepAliveManager
import com.fenrano.api.LocationPermissionHelper
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.constant.Constant
import com.torsavio.module.basecommon.config.NavSettingConfig
import com.torsavio.module.basecommon.config.NavType
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.event.HomePageDataEvent
import com.torsavio.module.basecommon.event.SystemMessageEvent
import com.torsavio.module.basecommon.event.TcpBindSuccessEvent
import com.torsavio.module.basecommon.event.GetuiClientIdEvent
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import com.torsavio.module.basecommon.event.UnreadMessageEvent
import com.torsavio.module.basecommon.extens.orEmptyString
import com.torsavio.module.basecommon.extens.toSpeakableText
import com.torsavio.module.basecommon.request.UpdateDriverClientRequest
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.service.ServiceEventReceiver
import com.torsavio.module.basecommon.tasks.AudioRecorderMonitor
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.basecommon.utils.location.LocationHelper
import com.torsavio.module.business.R
import com.torsavio.module.business.service.CheckOrderStatusIntentService
import com.torsavio.module.business.service.ForegroundService
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import com.torsavio.module.business.toptip.TopTipManager
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.window.SuspendWindowManager
import com.torsavio.module.business.viewmodel.HandleWorkViewModel
import com.dorrenor.widget.toast.ToastUtils
import com.venus.library.appupdate.AppUpdate
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.baselibrary.cache.BuildInfoCacheModel
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.baselibrary.event.NoticeDriveEvent
import com.venus.library.baselibrary.http.LxHttpUtil
import com.venus.library.baselibrary.log.ErrorCheckUtil
import com.venus.library.baselibrary.utils.GlobalTool
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.baselibrary.utils.UmengUtil
import com.venus.library.log.LogUtil
import com.venus.library.recoder.AudioRecorderManager
import com.venus.library.tts.SpeechManager
import com.venus.library.tts.config.Scene
import com.venus.library.tts.config.TtsConfig
import com.venus.library.util.app.ActivityLifecycleManager
import com.venus.library.util.concurrent.GlobalExecutor
import com.venus.library.util.storage.SPUtil
import java.util.ArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * initialize must run first: viewModel stays null until observeViewModel sets it, and every
 * viewModel?. call before then does nothing.
 */
class MainPresenter(var activity: MainActivity, val api: LxApi) {

    /**
     * Monitor shared by the thread started in checkAppUpdate and by notifyLock, which the query
     * callbacks call.
     */
    private val lock = Object()
    /**
     * notifyLock sets this to true and the waiter sets it back to false after waking, so each
     * wake-up uses up one notify.
     */
    private var lockNotified = false
    /**
     * Stays true until the first full checkUpdate call; after that, checkAppUpdate only runs
     * checkForceUpdate.
     */
    private var updateCheckPending = true

    /**
     * The single restore dialog. While it is non-null, the query callbacks skip their own location
     * permission request.
     */
    private var orderDialog: AlertDialog? = null
    private var viewModel: HandleWorkViewModel? = null
    /**
     * Set to true when the app moves to the background and to false when it returns.
     */
    private var inBackground = false
    /**
     * Turns true on the first uploadAllAudio call; after that, query results only refresh the STS
     * config.
     */
    private var audioUploaded = false

    companion object {
        /**
         * Used as the prefix of the ErrorCheckUtil keys and as the name of the executor.
         */
        private var TAG = "MainPresenter"
    }

    /**
     * Exactly one status query runs: the work-status query when the state is UNKNOWN_PASSIVE,
     * otherwise the current-orders query. Every callback of both queries calls notifyLock.
     */
    fun refreshState() {
        if (UserEntity.WorkStatus.UNKNOWN_PASSIVE == UserSession.getInstance().workStatus){
            queryDriverWorkStatus(activity)
        } else {
            queryCurrentOrders(activity)
        }
        loadMessageList(activity)
        activity.refreshMessageEntry()
        // Removes every activity from the stack except MainActivity.
        ActivityLifecycleManager.clearStackExcept(listOf(MainActivity::class.java))
    }

    fun initialize(activity: MainActivity, viewModel: HandleWorkViewModel) {
        LocationHelper.getInstance().startLocation()
        // This sets this.viewModel, so it must come before the loadDriverInfo call below. If the
        // order were swapped, driver info would never load.
        observeViewModel(viewModel)
        this.viewModel?.loadDriverInfo(activity)
        queryTools(activity)
        queryAds()
        checkNavigationEnabled()
        checkHealthReportRule()
        TcpUtil.getInstance().bind(activity)
        AudioRecorderMonitor.getInstance(api, activity)
        // Registration happens later on an executor. Non-sticky events posted before it runs never
        // reach this presenter; the sticky GetuiClientIdEvent is still delivered on registration.
        GlobalTool.getExecutor(TAG).submit(Runnable {
            registerEvents(activity)
        })
    }

    private fun checkHealthReportRule() {
        // The flag becomes true only when a response arrives with enable == true; errors leave the
        // flag unchanged.
        LxHttpUtil.exec(api.queryHealthReportRule(), activity, onNext = {
            UserSession.getInstance().healthReportEnabled = it?.enable == true
        }, onHttpError = {}, onApiError = {})
    }

    /**
     * Starts the foreground service and keep-alive, registers the subscribers, then sets up
     * speech.
     */
    private fun registerEvents(activity: MainActivity) {
        ForegroundService.startService(activity)
        KeepAliveManager.start()
        EventBus.getDefault().register(this)
        // The check avoids registering ServiceEventReceiver twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(ServiceEventReceiver)) {
            EventBus.getDefault().register(ServiceEventReceiver)
        }
        initTts(activity)
    }

    private fun checkNavigationEnabled() {
        // lifecycleScope cancels the delayed request if the activity is destroyed. When the
        // session has no city code after 3 s, no request is sent.
        activity.lifecycleScope.launch {
            delay(3000)
            UserSession.getInstance().location?.cityCode?.let { cityCode ->
                LxHttpUtil.exec(api.queryNavigationEnableState(cityCode), activity, onNext = {
                    it?.let {
                        // Only an explicit false forces in-app navigation; a null or true switch
                        // leaves the saved setting alone.
                        if (it.otherNevigationSwitchEnable == false) {
                            val navSettingConfig = SPUtil.getObject(Constant.ConfigKeys.navSettingConfigKey, NavSettingConfig::class.java)
                            navSettingConfig?.navType = NavType.INSIDE
                            SPUtil.saveObject(Constant.ConfigKeys.navSettingConfigKey, navSettingConfig ?: NavSettingConfig())
                        }
                    }
                }, onHttpError = {

                }, onApiError = {

                })
            }

        }
    }

    private fun initTts(activity: MainActivity) {
        // The four credentials come from build info, and TtsConfig also gets a false flag.
        val ttsConfig = TtsConfig(BuildInfoCacheModel.getInstance().getBuildInfo("TTS_APP_ID"),
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_APP_KEY"),
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_APP_SECRET"),
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_SN"), false)
        // The lambda passed to init shows a toast saying speech playback is not working.
        SpeechManager.init(activity, ttsConfig) {
            ToastUtils.show("语音播放功能异常，请重启APP重试")
        }
    }

    fun queryTodaySummary() {
        // A null summary leaves the view as it is; errors are ignored.
        LxHttpUtil.exec(api.getTodaySummary(), activity, onNext = {
            it?.let {
                activity.showTodaySummary(it)
            }
        }, onHttpError = {

        }, onApiError = {

        })
    }

    private fun queryTools(activity: MainActivity) {
        LxHttpUtil.exec(api.queryTools(), activity, onNext = {
            val tools = it ?: ArrayList()
            val etcTool = buildEtcTool()
            if (etcTool != null) {
                // The ETC tool replaces the last item once more than three tools exist, and is
                // appended otherwise. Example: 5 tools stay 5 with the last one swapped; 3 tools
                // become 4. A null response gives an empty list, so only the ETC tool is shown.
                val toolsList = tools.toMutableList()
                if (toolsList.size > 3) {
                    toolsList[toolsList.size - 1] = etcTool
                } else {
                    toolsList.add(etcTool)
                }
                activity.showTools(toolsList)
            } else {
                activity.showTools(tools)
            }
        }, onHttpError = {

        }, onApiError = {

        })
    }

    private fun buildEtcTool(): QueryToolsResponse? {
        // Returns a tool only for one specific application package; everywhere else queryTools
        // shows the server list unchanged.
        return if ("com.quantum.trip.lx.driver" == BaseApplication.appContext.packageName) {
            QueryToolsResponse().apply {
                title = "0元领ETC"
                icon =
                    "https://static.cdn.example/images/etc_icon.png"
                skipId =
                    "https://h5.partner.example/esa-h5/#/description?channelKey=CHANNEL_KEY_PLACEHOLDER&type=online&lx_exb=1"
                appCode = 100
            }
        } else {
            null
        }
    }

    private fun queryAds() {
        // The request for kind 3 fills the banner and records a stat only when the response is
        // non-null.
        LxHttpUtil.exec(api.getAds(3), activity, onNext = {
            it?.let {
                UmengUtil.stat(R.string.umeng_get_banner)
                activity.showBanner(it)
            }
        }, onHttpError = {

        }, onApiError = {

        })
        // The request for kind 2 follows 1.5 s later and is dropped if the activity's lifecycle
        // ends first.
        activity.lifecycleScope.launch {
            delay(1500)
            LxHttpUtil.exec(api.getAds(2), activity, onNext = {
                it?.let {
                    activity.showSecondaryAds(it)
                }
            }, onHttpError = {

            }, onApiError = {

            })
        }
    }

    /**
     * Sticky, so the last client id posted before the delayed registration is still delivered. A
     * null clientId sends nothing, and the result is ignored.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    fun getuiClientId(event: GetuiClientIdEvent) {
        event.clientId?.let {
            LxHttpUtil.exec(api.updateDriverClientId(UpdateDriverClientRequest(it)), activity, onNext = {

            }, onHttpError = {

            }, onApiError = {

            })
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun homePageDataReceiver(event: HomePageDataEvent) {
        queryTodaySummary()
    }


    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun noticeDrive(event: NoticeDriveEvent) {
        startDriving(activity)
    }

    /**
     * Runs when the work state is not UNKNOWN_PASSIVE. It restores an active order if there is
     * one, and otherwise reapplies the session's state.
     */
    private fun queryCurrentOrders(activity: MainActivity) {
        ErrorCheckUtil.check("$TAG-getCurrentOrders", "start")
        LxHttpUtil.exec(api.currentOrders(), activity, onNext = {
            val list: List<String> = if (it?.orderNo.isNullOrEmpty()) {
                emptyList()
            } else {
                listOf(it?.orderNo.orEmptyString())
            }
            uploadAudioRecords(list)
            if (it != null) {
                // A response with an empty orderNo still releases the lock but applies no work
                // status.
                if (!it.orderNo.isNullOrEmpty()) {
                    UserSession.getInstance().startService(it)
                    showRestoreDialog(activity, it)
                }
                notifyLock("getCurrentOrders success")
            } else {
                notifyLock("getCurrentOrders empty")
                // The entity passed is null, so an ON_SERVICE state changes nothing on this path.
                applyWorkStatus(UserSession.getInstance().workStatus, null)
            }
            if (null == orderDialog) {
                LocationPermissionHelper.requestLocationPermission(activity)
            }
        }, onHttpError = {
            notifyLock("getCurrentOrders httpError")
            LocationPermissionHelper.requestLocationPermission(activity)
            ConfigHelper.updateSts()
            applyWorkStatus(UserSession.getInstance().workStatus, null)
        }, onApiError = {
            LocationPermissionHelper.requestLocationPermission(activity)
            notifyLock("getCurrentOrders apiError")
            ConfigHelper.updateSts()
            applyWorkStatus(UserSession.getInstance().workStatus, null)
        })
    }

    /**
     * ON_SERVICE needs an order to start service with; every other state, including the unknown
     * ones, is left untouched.
     */
    private fun applyWorkStatus(status: UserEntity.WorkStatus, entity: OrderEntity?) {
        when (status) {
            UserEntity.WorkStatus.ONLINE -> UserSession.getInstance().setOnline()
            UserEntity.WorkStatus.OFFLINE -> UserSession.getInstance().setOffline()
            UserEntity.WorkStatus.ON_SERVICE -> entity?.let {
                UserSession.getInstance().startService(it)
            }
            else -> {
            }
        }
    }

    private fun queryDriverWorkStatus(activity: MainActivity) {
        ErrorCheckUtil.check("$TAG-getDriverWorkStatus", "start")
        LxHttpUtil.exec(api.queryDriverWorkStatus(), activity, onNext = { response ->
            uploadAudioRecords(listOf(response?.orderNo.orEmptyString()))
            if (response != null) {
                // A status of 2 with orderStatus 1..4 restores the order. Any other orderStatus is
                // posted as a cancellation, using 9 when it is null. Example: orderStatus 6 posts
                // an OrderCancelledEvent with 6, and orderCancelled then acts only if the session
                // holds that order.
                if (response.status != null && 2 == response.status) {
                    if (isCancelStatus(response.orderStatus)) {
                        val order = DriverStatusConverter.toOrderEntity(response)
                        UserSession.getInstance().startService(order)
                        showRestoreDialog(activity, order)
                    } else {
                        val cancelledEvent = OrderCancelledEvent(response.orderNo, null, response.orderStatus ?: 9)
                        EventBus.getDefault().post(cancelledEvent)
                    }
                    notifyLock("getDriverWorkStatus on service")
                } else {
                    notifyLock("getDriverWorkStatus success")
                }
                // A status of 2 falls into the else branch, so the session state set above stays
                // as it is.
                when (response.status) {
                    1 -> UserSession.getInstance().setOnline()
                    0 -> UserSession.getInstance().setOffline()
                    else -> {
                    }
                }
            } else {
                notifyLock("getDriverWorkStatus empty")
                // A null response or an error resets the session to UNKNOWN_PASSIVE, and every
                // branch refreshes the displayed status.
                UserSession.getInstance().setUnknownPassive()
            }
            if (null == orderDialog) {
                LocationPermissionHelper.requestLocationPermission(activity)
            }
            activity.refreshWorkStatus()
        }, onHttpError = {
            LocationPermissionHelper.requestLocationPermission(activity)
            notifyLock("getDriverWorkStatus httpError")
            ConfigHelper.updateSts()
            UserSession.getInstance().setUnknownPassive()
            activity.refreshWorkStatus()
        }, onApiError = {
            LocationPermissionHelper.requestLocationPermission(activity)
            notifyLock("getDriverWorkStatus apiError")
            ConfigHelper.updateSts()
            UserSession.getInstance().setUnknownPassive()
            activity.refreshWorkStatus()
        })
    }

    private fun isCancelStatus(orderStatus: Int?): Boolean {
        // True only for 1 to 4. For example, 3 gives true, while 0, 5 and null give false.
        // Work-status results in this range are restored, and cancellation events in this range
        // are ignored.
        return orderStatus != null && orderStatus in 1..4
    }

    /**
     * The dialog is skipped for a finishing activity and never stacked; orderDialog stays set
     * until the restore goes on or the order is cancelled, and holds back the permission prompts.
     */
    private fun showRestoreDialog(activity: MainActivity, order: OrderEntity) {
        // Showing a dialog on a destroyed or finishing activity would fail, so the call just
        // returns.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        // A dialog that was created but never shown, or was dismissed, is replaced here by a new
        // one.
        if (orderDialog?.isShowing == true) {
            return
        }
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(activity.getString(R.string.str_restore_on_service))
        // The listener is attached after show(), because getButton returns a button only once the
        // dialog is shown. Attaching it there also keeps the dialog from closing on its own when
        // tapped.
        builder.setPositiveButton(activity.getString(R.string.btn_confirm), null)
        // Back presses and outside touches cannot close the dialog; only the button path or
        // orderCancelled removes it.
        builder.setCancelable(false)
        orderDialog = builder.create()
        orderDialog?.show()
        orderDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener(OrderRestoreClickListener {
            // Dismissal and navigation happen only inside the callback given to the permission
            // helper; if that callback does not run, the dialog stays up.
            LocationPermissionHelper.requestLocationPermission(activity) {
                orderDialog?.dismiss()
                val bundle = Bundle()
                // The order operation screen reads the order number from this key.
                bundle.putString("ORDER_NO_EXTRA", order.orderNo)
                JumpUtil.gotoPath("/order/operation", bundle = bundle)
                orderDialog = null
            }
        })
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun systemMsgReceiver(event: SystemMessageEvent) {
        // Reloads the message list and refreshes the message entry.
        loadMessageList(activity)
        activity.refreshMessageEntry()
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onReceiveMainAction(mMainAction: MainAction) {
        when (mMainAction.action) {
            // Runs the start flow with useTts left at its default of false.
            MainAction.Action.ACTION_START -> {
                startWorkWithTts(activity)
            }
            MainAction.Action.ACTION_STOP -> {
                // Resets the activity, then calls startWork with loading false, which goes to
                // handleStopWork.
                resetActivity()
                startWork(activity, false)
            }
            MainAction.Action.ACTION_START_DIRECTLY -> {
                // Resets the activity, then starts driving through the same permission-gated call
                // that noticeDrive uses.
                resetActivity()
                startDriving(activity)
            }
            else -> {
            }
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onMessageReceived(messageEntity: MessageEntity) {
        // Marks a new message in the session and shows the tip banner.
        activity.refreshMessageEntry()
        UserSession.getInstance().newMessage.setNewMessageType(true)
        activity.showNewMessageTip()
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onUnReadMsgUpdate(event: UnreadMessageEvent) = activity.refreshUnreadCount()

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun onReceiveFront(mFrontBackstage: AppLifecycleMonitor.FrontBackstageEvent) {
        // When the app goes to the background, a spoken tip plays only for ONLINE or ON_SERVICE,
        // but the floating window starts in every work state.
        if (!mFrontBackstage.isFront) {
            LogUtil.i(TAG, "app从前台切到后台")
            inBackground = true
            when (UserSession.getInstance().workStatus) {
                UserEntity.WorkStatus.ONLINE -> SpeechManager.speak(BaseApplication.appContext.getString(R.string.str_switch_to_background_online_tips), Scene.Application)
                UserEntity.WorkStatus.ON_SERVICE -> SpeechManager.speak(
                    BaseApplication.appContext.getString(R.string.str_switch_to_background_on_service_tips),
                    Scene.Application
                )
                else -> {
                }
            }
            SuspendWindowManager.startService(activity)
        } else {
            LogUtil.i(TAG, "app从后台切到前台")
            // On return, the background tip and floating window stop and the Navigation scene's
            // barrier is cleared.
            inBackground = false
            BackgroundTipManager.stop()
            SuspendWindowManager.stopService(activity)
            SpeechManager.clearBarrierForScene(Scene.Navigation)
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun orderCancelled(event: OrderCancelledEvent) {
        // Events whose status is in 1..4 are skipped, as are events for any order other than the
        // session's current one.
        if (isCancelStatus(event.orderStatus)) {
            return
        }

        val order = UserSession.getInstance().order
        if (order == null || order.orderNo != event.orderNo) {
            return
        }

        // The state is set to UNKNOWN_INITIATIVE, and the processing event is posted before the
        // order is cleared.
        UserSession.getInstance().setUnknownInitiative()
        val processingEvent = OrderCancelledProcessingEvent(event.orderNo, event.content, event.orderStatus)
        EventBus.getDefault().post(processingEvent)
        orderDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        // Clearing the dialog lets the query callbacks ask for location permission again.
        orderDialog = null
        UserSession.getInstance().clearOrder()

        event.content?.apply {
            // A message that is exactly 尾号 plus four digits followed by any text is converted with
            // toSpeakableText; any other text is spoken as it is.
            val content = if (Regex("尾号\\d{4}.*").matches(this)) {
                this.toSpeakableText()
            } else {
                this
            }
            SpeechManager.speak(content, Scene.Push, 5)
        }
        // Driving restarts only when MainActivity is on top of the activity stack.
        if (ActivityLifecycleManager.getActivityStack().peek() is MainActivity) {
            startDriving(activity)
        }
    }

    private fun startDriving(activity: MainActivity) {
        // Passes false, true, false to handleStartWork, while startWorkWithTts passes true, true,
        // useTts. Both run only after the permission helper invokes the callback.
        LocationPermissionHelper.requestLocationPermissions(activity, true) {
            viewModel?.handleStartWork(activity, false, true, false)
        }
    }

    private fun resetActivity() {
        activity.reset()
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    fun tcpBindSuccess(event: TcpBindSuccessEvent) {
        // Once TCP is bound, the order status check service starts.
        CheckOrderStatusIntentService.startService()
    }

    /**
     * Undoes initialize and registerEvents, and resets the static protocolChecked flag so the next
     * session checks the protocol again. After this, the shared GlobalExecutor is destroyed.
     */
    fun release(context: Context) {
        TcpUtil.getInstance().unbind(context)
        KeepAliveManager.stop()
        SpeechManager.stop()
        SpeechManager.release()
        LocationHelper.getInstance().stopLocation()
        TopTipManager.getInstance().stop()
        ForegroundService.stopService(context)
        UserSession.getInstance().clearLocation()
        EventBus.getDefault().unregister(this)
        // Unregisters ServiceEventReceiver only when it is registered, matching the guarded
        // registration.
        if (EventBus.getDefault().isRegistered(ServiceEventReceiver)) {
            EventBus.getDefault().unregister(ServiceEventReceiver)
        }
        SuspendWindowManager.stopService(context)
        HandleWorkViewModel.protocolChecked = false
        GlobalExecutor.destroy()
        AudioRecorderMonitor.release()
    }

    /**
     * Forwards to handleStopWork, with loading defaulting to true.
     */
    fun startWork(activity: MainActivity, loading: Boolean = true) {
        viewModel?.handleStopWork(activity, loading)
    }

    fun startWorkWithTts(activity: MainActivity, useTts: Boolean = false) {
        LocationPermissionHelper.requestLocationPermissions(activity, true) {
            viewModel?.handleStartWork(activity, true, true, useTts)
        }
    }


    fun loadMessageList(activity: MainActivity) {
        // The response goes straight to showMessageList, even when it is null.
        LxHttpUtil.exec(api.getMessageList(1, 1), activity, onNext = {
            activity.showMessageList(it)
        }, onHttpError = {

        }, onApiError = {

        })
    }

    /**
     * Every observer is tied to the activity's lifecycle, so updates stop when the activity is
     * destroyed.
     */
    private fun observeViewModel(viewModel: HandleWorkViewModel) {
        this.viewModel = viewModel
        this.viewModel?.orderLiveData?.observe(activity, Observer { t ->
            t?.let {
                showRestoreDialog(activity, it)
            }
        })
        this.viewModel?.ttsLiveData?.observe(activity, Observer {
            activity.refreshWorkStatus()
        })
        // Every result resets the state to UNKNOWN_PASSIVE and refreshes the view. Codes 102006,
        // 102007 and 102008 show no toast; other codes toast their msg if it is present. For
        // example, code 102007 resets the state silently.
        this.viewModel?.resultLiveData?.observe(activity, Observer { t ->
            UserSession.getInstance().setUnknownPassive()
            activity.refreshWorkStatus()
            if (t?.code == 102006 || t?.code == 102007 || t?.code == 102008) {
                return@Observer
            }
            t?.let {
                it.msg?.let {
                    ToastUtils.showWithType(it, 3)
                }
            }
        })
        this.viewModel?.stopWorkLiveData?.observe(activity, Observer {
            activity.refreshWorkStatus()
        })
        this.viewModel?.messageLiveData?.observe(activity, Observer {
            ToastUtils.showWithType(it, 3)
        })
        this.viewModel?.protocolLiveData?.observe(activity, Observer {
            // Opens the secure protocol page, passing the emitted value as its extra.
            JumpUtil.gotoPath("/app/secure_protocol", bundleData = mapOf("EXTRA_SECURE_PROTOCOL" to it))
        })
    }

    /**
     * The flag is set before the upload starts, so any later call only refreshes the STS config.
     */
    private fun uploadAllAudio(list: List<String>) {
        audioUploaded = true
        AudioRecorderManager.getInstance().uploadAllAudio(list)
    }

    /**
     * The list holds order numbers to leave out of the upload. When the bucket name is not yet
     * known, the upload waits for the STS callback; if that callback never runs, audioUploaded
     * stays false and the next query tries again.
     */
    private fun uploadAudioRecords(listExcept: List<String>) {
        if (!audioUploaded) {
            if (EnvConfigManager.getOssBucketName().isEmpty()) {
                ConfigHelper.updateSts {
                    uploadAllAudio(listExcept)
                }
            } else {
                uploadAllAudio(listExcept)
            }
        } else {
            ConfigHelper.updateSts()
        }
    }

    /**
     * Waits on the lock until the work status or current order query has answered, then checks for updates.
     */
    fun checkAppUpdate() {
        // Starts a new thread on every call, so that waiting never blocks the UI thread. Each
        // thread uses up one notify.
        Thread {
            synchronized(lock) {
                ErrorCheckUtil.check("$TAG-checkAppUpdate", "before mLock.wait")
                // A notify that arrives before this thread reaches wait() is kept in lockNotified;
                // the status queries started in refreshState are what release it.
                while (!lockNotified) lock.wait()
                // Reset here, so the next checkAppUpdate call waits for a new query result.
                lockNotified = false
                ErrorCheckUtil.check("$TAG-checkAppUpdate", "after mLock.wait")
                // The update calls run later on the UI thread, after this thread has already
                // released the lock.
                activity.runOnUiThread {
                    val instance = AppUpdate.instance()
                    // The full check runs only once, and only when no update info is cached; every
                    // other call checks for a forced update only.
                    if (updateCheckPending && instance.appUpdateInfo == null) {
                        instance.checkUpdate(activity, false)
                        updateCheckPending = false
                    } else {
                        instance.checkForceUpdate(activity, false, false)
                    }
                }
            }
        }.start()
    }

    /**
     * Called once from each success, empty and error branch of both status queries. Each call
     * passes a reason that is logged for tracing.
     */
    @GuardedBy("lock")
    private fun notifyLock(reason: String) {
        synchronized(lock) {
            ErrorCheckUtil.check("$TAG-notifyAppUpdate", reason)
            // notify() wakes at most one waiter, so each notifyLock answers one pending
            // checkAppUpdate thread; a call with nobody waiting answers the next one.
            lockNotified = true
            lock.notify()
        }
    }
}
