package start

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.activity.SplashActivity
import login.MobileLoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppTesting
import android.widget.TextView

/**
 * Starts the app as a driver would: the launcher, the protocol consent, sign-in with the backend
 * stand-in's driver, and the main screen; prints the visible text of each screen. Run it by name
 * (see README); the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun print(title: String, activity: Activity) {
        println("==== $title")
        AppTesting.visibleText(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("  [dialog]")
            AppTesting.visibleText(dialog.window!!.decorView).forEach { println("  $it") }
        }
    }

    @Test
    fun start() {
        AppTesting.startBackend()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        print("Splash", splash)
        // Agreeing in the splash dialog starts the sign-in activity.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_protocol_agree).performClick()

        // The sign-in activity is launched with the intent that the splash started.
        val login = AppTesting.launch(MobileLoginActivity::class.java, AppTesting.nextStartedActivity())
        login.findViewById<EditText>(R.id.et_mobile).setText(BackendServer.state.driver.mobile)
        // The code is looked up by the driver's mobile, so the sign-in succeeds.
        login.findViewById<EditText>(R.id.et_code).setText(BackendServer.state.codes[BackendServer.state.driver.mobile])
        print("Sign-in", login)
        login.findViewById<TextView>(R.id.btn_login).performClick()

        var next: Intent? = null
        // Started intents are polled, because the login answer arrives on another thread.
        AppTesting.waitUntil("the main screen") { next = AppTesting.nextStartedActivity(); next != null }
        val main = AppTesting.launch(MainActivity::class.java, next)
        // The main screen is ready once the tools list has rows and the banner, latest message and
        // summary texts are all filled.
        AppTesting.waitUntil("the main screen's data") {
            main.findViewById<RecyclerView>(R.id.rv_tools).adapter!!.itemCount > 0 &&
                listOf(R.id.tv_banner, R.id.tv_latest_message, R.id.tv_today_summary)
                    .all { main.findViewById<TextView>(it).text.isNotEmpty() }
        }
        // Let the tools list lay out its rows
        main.findViewById<RecyclerView>(R.id.rv_tools).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        print("Main", main)
        // Stopping frees both ports, and the next start opens new ones.
        BackendServer.stop()
    }
}
