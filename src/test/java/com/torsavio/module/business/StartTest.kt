/*
 * Walks the app's first start from end to end. The splash shows a consent dialog whose agree
 * button stores the consent flag and finishes the splash. The next started intent opens the mobile
 * login, where the backend's code for the driver's number signs in, and the intent after that
 * builds MainActivity. The main screen is compared with BackendServer.state for driver info,
 * banner titles, newest message, daily summary and tools, and the test also requires a connected
 * TCP link and an update check. A second splash launch then goes straight to MainActivity, since
 * the flag is already stored.
 */
package com.torsavio.module.business

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.SplashActivity
import com.venus.library.appupdate.AppUpdate
import com.venus.library.util.storage.SPUtil
import login.MobileLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppTesting

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun consentAndSignInLeadToTheMainScreenWithTheDriversData() {
        AppTesting.startBackend()
        val state = BackendServer.state
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The latest dialog right after the splash starts is the consent dialog.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_protocol_agree).performClick()
        assertTrue(SPUtil.getBoolean("PROTOCOL_LX_DIALOG_SHOWED", false))
        assertTrue(splash.isFinishing)

        // Builds the login screen from the intent that the splash started.
        val login = AppTesting.launch(MobileLoginActivity::class.java, AppTesting.nextStartedActivity())
        login.findViewById<EditText>(R.id.et_mobile).setText(state.driver.mobile)
        // The backend keeps the issued code under the mobile number.
        login.findViewById<EditText>(R.id.et_code).setText(state.codes[state.driver.mobile])
        login.findViewById<TextView>(R.id.btn_login).performClick()
        AppTesting.waitUntil("sign-in") { UserSession.getInstance().isLoggedIn }

        // Using the intent that login started gives MainActivity the same extras as a real start.
        val controller = Robolectric.buildActivity(MainActivity::class.java, AppTesting.nextStartedActivity()).setup()
        val main = controller.get()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // One combined wait, because these pieces of data arrive independently.
        AppTesting.waitUntil("the main screen's data") {
            text(R.id.tv_work_status) == "已收车" && text(R.id.tv_today_summary).isNotEmpty() &&
                text(R.id.tv_banner).isNotEmpty() && text(R.id.tv_latest_message).isNotEmpty() &&
                main.findViewById<RecyclerView>(R.id.rv_tools).adapter!!.itemCount == state.tools.size &&
                TcpUtil.getInstance().isConnected() && AppUpdate.instance().checks.isNotEmpty()
        }
        assertEquals(main.getString(R.string.str_driver_info, state.driver.name, state.driver.carNo), text(R.id.tv_driver_info))
        // The banner shows the titles of the ads stored under key 3, one per line.
        assertEquals(state.ads[3]!!.joinToString("\n") { it.title!! }, text(R.id.tv_banner))
        // The latest message is the one with the greatest messageTime.
        assertEquals("最新消息：" + state.messages.maxByOrNull { it.messageTime!! }!!.title, text(R.id.tv_latest_message))
        // Only the start is compared because the summary text goes on after the count and income.
        assertTrue(text(R.id.tv_today_summary).startsWith("今日接单1单，收入¥35.60"))
        assertEquals("checkUpdate:MainActivity", AppUpdate.instance().checks.last())
        // A tap on a tool opens its link
        main.findViewById<RecyclerView>(R.id.rv_tools).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tool's skipId is passed as the url extra of the started page.
        assertEquals(state.tools[0].skipId, AppTesting.nextStartedActivity()!!.getStringExtra("url"))
        // A second start shows no consent and goes straight to the main screen
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Null unless a showing dialog has the agree button, so any other dialog does not count.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.btn_protocol_agree) != null })
        assertEquals(MainActivity::class.java.name, AppTesting.nextStartedActivity()!!.component!!.className)
        controller.pause().stop().destroy()
    }
}
