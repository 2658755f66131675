/*
 * Runs the self-test screen against the test backend, then calls its location, account and
 * driver-status checks one at a time to pin down each rule. The first part sets up shared state:
 * location permissions granted, both providers on, a fresh session fix, online, a frozen driver
 * and no TCP link. It then launches the activity and records each row's text changes until the
 * state label shows its final text. The second part builds a presenter on the same activity and
 * changes one input before each check.
 */
package com.dorrenor.module.personmodule.presenter

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import backend.BackendServer
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.SelfTestActivity
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.location.common.entity.VenusLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTesting
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SelfTestTest {
    // the session outlives the test
    @After
    fun tearDown() = UserSession.instance.clearLocation()

    @Test
    fun stepsRunInOrderAndFollowTheirRules() {
        AppTesting.startBackend()
        AppTesting.signIn()
        val app = RuntimeEnvironment.getApplication()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The timestamp is now, so the location step counts this fix as fresh. The five-minute-old
        // fix set later fails the same step.
        UserSession.instance.location = VenusLocation(39.9, 116.4, System.currentTimeMillis())
        UserSession.instance.setOnline()
        // A frozen driver makes the account row end abnormal in the screen run. The direct checks
        // switch the driver to normal first.
        BackendServer.state.driver.driverStatus = UserEntity.DriverStatus.FROZEN.state
        // no TCP link is bound, so the network step fails
        TcpUtil.getInstance().unbind(app)
        val a = AppTesting.launch(SelfTestActivity::class.java)
        val rows = a.findViewById<LinearLayout>(R.id.ll_self_test_steps)
        // Holds the last seen text for each row. It is sized for the four step rows, so the layout
        // must hold no more than four.
        val texts = arrayOfNulls<String>(4)
        val events = mutableListOf<String>()
        // Each poll logs a row's text only when it has changed and is not a pending text. A state
        // that starts and ends between two polls is therefore missed, which is why the leading
        // network text is dropped before comparing.
        AppTesting.waitUntil(timeoutMs = 20_000) {
            for (i in 0 until rows.childCount) {
                val text = (rows.getChildAt(i) as TextView).text.toString()
                if (text != texts[i] && !text.endsWith("待检测")) events += text
                texts[i] = text
            }
            a.findViewById<TextView>(R.id.tv_self_test_state).text == "检测完成"
        }
        // the first start may already show when the sampling begins
        assertEquals(listOf("网络：异常", "定位：检测中", "定位：正常", "账户：检测中", "账户：异常",
            "出车状态：检测中", "出车状态：正常"), events.dropWhile { it == "网络：检测中" })

        val p = SelfTestPresenter(a.api, Handler(Looper.getMainLooper()), a)
        fun location() = LocationCheckTask(p, 1, p.handler, a).check()
        // Disables one provider, runs a fresh check, then re-enables the provider in also, so
        // every later check sees both providers on again.
        fun without(provider: String) = locations.setProviderEnabled(provider, false).let { location() }
            .also { locations.setProviderEnabled(provider, true) }
        val ok = location()
        // The pair is built left to right, so the GPS-off check runs before the network-off one.
        val (gpsOff, networkOff) = without(LocationManager.GPS_PROVIDER) to without(LocationManager.NETWORK_PROVIDER)
        UserSession.instance.location = VenusLocation(39.9, 116.4, 0, System.currentTimeMillis() - 300_000) // 5 minutes old
        val stale = location()
        // The last check runs with fine location denied while the stale fix is still set.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        assertEquals(listOf(true, false, false, false, false), listOf(ok, gpsOff, networkOff, stale, location()))

        // the account check waits on the main thread's request; a normal driver and errors pass
        fun account(): Boolean {
            val task = AccountCheckTask(p, 2, p.handler, a)
            // The task runs on its own thread so the test thread can keep waiting until it is
            // done. After that, get() returns at once.
            val result = Executors.newSingleThreadExecutor().submit<Boolean> { task.check() }
            AppTesting.waitUntil { result.isDone }
            return result.get()
        }
        BackendServer.state.driver.driverStatus = UserEntity.DriverStatus.NORMAL.state
        val normal = account()
        BackendServer.state.driver.token = "replaced"
        assertEquals(listOf(true, true), listOf(normal, account()))
        // Going offline is what makes the driver-status check fail, although that step passed in
        // the screen run.
        UserSession.instance.setOffline()
        assertEquals(false, DriverStatusTask(p, 3, p.handler, a).check())
    }
}
