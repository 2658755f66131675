/*
 * Posts app-wide events on the default EventBus and checks how AppEventsPresenter reacts. Token
 * expiry logs out, turns push off and clears notifications, then either shows a dialog on a live
 * activity or opens the login page directly. A force update runs an update check only when a
 * suitable activity is resumed. A URL report reaches the backend's recordings. Activities launched
 * in a test are kept in controllers and torn down after it.
 */
package com.torsavio.module.business.presenters

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.event.ForceUpdateEvent
import com.venus.library.appupdate.AppUpdate
import com.venus.library.baselibrary.event.TokenExpiredEvent
import com.venus.library.permission.PermissionActivity
import com.venus.library.pushservice.AppPushManager
import com.venus.library.recoder.event.URLReportEvent
import login.MobileLoginActivity
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import testing.AppTesting

/** Job 8: the app's events, heard by AppEventsPresenter as the application registers it. */
@RunWith(RobolectricTestRunner::class)
class AppEventsPresenterTest {
    private val bus = EventBus.getDefault()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
        AppUpdate.instance().checks.clear()
        // setBoolean with a null receiver sets the static field, so the test can then watch logout
        // turn it off.
        AppPushManager::class.java.getDeclaredField("pushOn").apply { isAccessible = true }.setBoolean(null, true)
    }

    /**
     * Pauses, stops and destroys every activity the test launched.
     */
    @After fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> launch(type: Class<T>) = Robolectric.buildActivity(type).setup().also { controllers += it }
    private fun assertLoginStarted() {
        val intent = AppTesting.nextStartedActivity()!!
        // Masking with these two flags checks that login clears the task, whatever other flags are
        // set.
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(MobileLoginActivity::class.java.name to flags, intent.component!!.className to (intent.flags and flags))
    }

    @Test fun tokenExpiredLogsOutOnceAndLeadsToTheLoginPage() {
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // A posted notification lets the test see that logout cancels it.
        notifications.notify(1, Notification())
        val host = launch(MobileLoginActivity::class.java).get()
        launch(PermissionActivity::class.java) // never a dialog host
        bus.post(TokenExpiredEvent(true, "signed in elsewhere"))
        // The second expiry must not add a dialog, which single() below enforces.
        bus.post(TokenExpiredEvent(true, "again"))
        assertFalse(UserSession.getInstance().isLoggedIn)
        assertFalse(AppPushManager.pushOn)
        assertEquals(0, shadowOf(notifications).size())
        val dialog = ShadowDialog.getShownDialogs().single() as AlertDialog
        // A dialog's context may be wrapped, so the ContextWrapper chain is walked to find the
        // host activity.
        assertTrue(generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === host })
        assertEquals(listOf("signed in elsewhere", "知道了"), AppTesting.visibleText(dialog.window!!.decorView))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The login start happens on the main looper after the button click.
        ShadowLooper.idleMainLooper()
        assertLoginStarted()

        // With no activity alive, straight to login
        tearDown()
        // Cleared after the manual teardown so that @After does not destroy the same activities
        // again.
        controllers.clear()
        AppTesting.signIn()
        bus.post(TokenExpiredEvent(true))
        assertFalse(UserSession.getInstance().isLoggedIn)
        assertLoginStarted()
        // The only shown dialog is still the earlier one, because with no live activity no dialog
        // is created.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test fun forceUpdateOnlyInTheForegroundOnAScreenOfTheApp() {
        val screen = launch(MobileLoginActivity::class.java)
        // Pausing and stopping the login screen puts the app in the background.
        screen.pause().stop()
        bus.post(ForceUpdateEvent()) // in the background
        launch(PermissionActivity::class.java)
        bus.post(ForceUpdateEvent()) // not on a SkioActivity
        assertTrue(AppUpdate.instance().checks.isEmpty())
        screen.start().resume()
        bus.post(ForceUpdateEvent())
        // The check is named after the resumed activity that hosts it.
        assertEquals(listOf("checkUpdate:MobileLoginActivity"), AppUpdate.instance().checks)
    }

    @Test fun aUrlReportPostsTheUrl() {
        bus.post(URLReportEvent("https://oss.example.com/rec1.mp3", "O1003"))
        // Recordings are kept under the order number.
        AppTesting.waitUntil("the report") { BackendServer.state.recordings["O1003"] == listOf("https://oss.example.com/rec1.mp3") }
    }
}
