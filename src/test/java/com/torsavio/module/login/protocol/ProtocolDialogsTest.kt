/*
 * Checks ProtocolDialogs, whose show methods return a ProtocolContent with a text and a spannable
 * text of clickable links. Each dialog's text stops being built once SPUtil holds true under a key
 * equal to that text. Each link either starts an activity with a "url" extra or shows a toast when
 * the common config has no url. The helpers read the started intent from the application's queue
 * and the latest toast.
 */
package com.torsavio.module.login.protocol

import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.module.business.R
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.util.storage.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.AppTesting

@RunWith(RobolectricTestRunner::class)
class ProtocolDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun links(content: ProtocolContent?): List<ClickableSpan> =
        content!!.spannableText!!.let { it.getSpans(0, it.length, ClickableSpan::class.java).toList() }

    private fun openedUrl() = AppTesting.nextStartedActivity()?.getStringExtra("url")

    @Test
    fun eachTextIsBuiltUntilItsKeyIsSaved() {
        // These are lambdas so that each dialog's content can be built twice: once to read its key
        // and once after saving it.
        val texts = listOf(
            { ProtocolDialogs.showAppDialog(activity, "司机", R.color.colorPrimary, "u", "l", "p") },
            { ProtocolDialogs.showBrandDialog(activity, "司机", R.color.colorPrimary) },
            { ProtocolDialogs.showLxDialog(activity, "司机", R.color.colorPrimary, "p") }
        )
        for (text in texts) {
            // The content's text itself serves as the SPUtil key; after it is saved as true, the
            // same call returns null.
            val key = text()!!.text!!
            SPUtil.putBoolean(key, true)
            assertNull(text())
        }
    }

    @Test
    fun linksOpenTheWebviewOrTellTheConfigIsMissing() {
        val view = View(activity)
        // No common config has been saved yet, so the first link only shows the network toast and
        // starts nothing. The third link opens the url passed in.
        val lx = links(ProtocolDialogs.showLxDialog(activity, "司机", R.color.colorPrimary, "https://share"))
        lx[0].onClick(view)
        assertNull(openedUrl())
        assertEquals("网络开小差了，请稍后重试。", ShadowToast.getTextOfLatestToast())
        lx[2].onClick(view)
        assertEquals("https://share", openedUrl())

        // Once the config holds the user and privacy urls, the brand dialog's two links open them,
        // and the app dialog's three links open its three arguments in order.
        CommonCacheModel.getInstance().saveCommonConfig(CommonCacheModel.CommonConfig().apply {
            userPactUrl = "https://user"
            privacyPactUrl = "https://privacy"
        })
        // Clicks the link and returns the url of the activity it started, or null if it started
        // none.
        fun open(link: ClickableSpan): String? {
            link.onClick(view)
            return openedUrl()
        }
        assertEquals(listOf("https://user", "https://privacy"), links(ProtocolDialogs.showBrandDialog(activity, "司机", R.color.colorPrimary)).map(::open))
        assertEquals(listOf("https://u", "https://l", "https://p"),
            links(ProtocolDialogs.showAppDialog(activity, "司机", R.color.colorPrimary, "https://u", "https://l", "https://p")).map(::open))
    }
}
