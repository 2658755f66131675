package testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.fenrano.api.UserSession
import com.venus.library.baselibrary.config.EnvConfigManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * What the tests and the start command share: the backend stand-in, a signed-in driver, waiting
 * for answers that arrive on other threads, and the visible text of a screen.
 */
object AppTesting {
    fun startBackend() {
        EnvConfigManager.saveEnv(BackendServer.start())
        // start() seeds the state only when the servers first open, so reset gives each caller
        // fresh data.
        BackendServer.reset()
    }

    fun signIn() {
        UserSession.getInstance().saveUser(BackendServer.state.driver)
    }

    // Runs the main looper until the condition holds
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling first runs the callbacks that other threads posted to the main looper.
            ShadowLooper.idleMainLooper()
            if (condition()) return
            // Gives up after timeoutMs with an IllegalStateException that names what.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * Each call takes the next intent off the queue, so an intent is returned only once.
     */
    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

    // The text of every shown TextView under the view, in layout order
    fun visibleText(view: View): List<String> = when {
        // A hidden view hides its whole subtree.
        !view.isShown -> emptyList()
        // Blank texts are left out.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        else -> emptyList()
    }
}
