/*
 * Tests DialogManager.instance, which keeps one dialog for each activity class and dialog kind. A
 * new dialog of the same kind on another activity of the same class dismisses the older one.
 * Dialogs are read back through ShadowDialog.getLatestDialog, so each test reads a dialog right
 * after showing it.
 */
package com.fenrano.api

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.module.business.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun oneDialogPerActivityClassAndKind() {
        val activity = activity()
        DialogManager.instance.showConfirm(activity, "first", "ok", "no", {}, {})
        val first = ShadowDialog.getLatestDialog()
        DialogManager.instance.showCustomConfirm(activity, "custom", "ok", "no", {}, {})
        val custom = ShadowDialog.getLatestDialog()
        DialogManager.instance.showConfirm(activity(), "second", "ok", "no", {}, {})
        val second = ShadowDialog.getLatestDialog()

        assertFalse(first.isShowing)
        assertTrue(custom.isShowing)
        assertTrue(second.isShowing)
    }

    @Test
    fun noDialogForAFinishingActivity() {
        val activity = activity()
        activity.finish()
        DialogManager.instance.showInfo(activity, "msg", "ok") {}
        DialogManager.instance.showCustom(activity, "msg", "ok") {}
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun confirmVariantsCallTheirActions() {
        val calls = mutableListOf<String>()
        val activity = activity()
        DialogManager.instance.showConfirmNonCancelable(activity, "alert", "ok", "no", onConfirm = { calls.add("alert ok") }, onCancel = { calls.add("alert no") })
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The AlertDialog button posts its dismissal to the main looper, so the looper must be
        // idled before the dialog reports closed.
        ShadowLooper.idleMainLooper()
        assertFalse(alert.isShowing)

        DialogManager.instance.showCustomConfirm(activity, message = "custom", confirm = "ok", cancel = "no",
            confirmListener = { calls.add("custom ok") }, cancelListener = { calls.add("custom no") })
        val custom = ShadowDialog.getLatestDialog()
        assertEquals("custom", custom.findViewById<TextView>(R.id.widget_alert_message).text.toString())
        custom.findViewById<TextView>(R.id.widget_alert_positive).performClick()
        // The custom dialog closes on the click itself, without idling.
        assertFalse(custom.isShowing)

        // Only the clicked action of each dialog ran, in click order.
        assertEquals(listOf("alert no", "custom ok"), calls)
    }

    @Test
    fun finishedEntriesAreRemoved() {
        val finished = activity()
        DialogManager.instance.showInfo(finished, "left over", "ok") {}
        val leftOver = ShadowDialog.getLatestDialog()
        finished.finish()
        DialogManager.instance.removeFinishedDialogs(finished)

        DialogManager.instance.showInfo(activity(), "new", "ok") {}
        // The entry was dropped, so the new dialog no longer dismisses the earlier one
        assertTrue(leftOver.isShowing)
    }

    @Test
    fun cleanupPassDropsEveryFinishedEntry() {
        val finished = listOf(Robolectric.buildActivity(Activity::class.java).setup().get(), activity())
        val leftOver = finished.map { DialogManager.instance.showCustom(it, "left over", "ok") {}; ShadowDialog.getLatestDialog() }
        finished.forEach { it.finish() }
        DialogManager.instance.dismissAll { throw it }
        DialogManager.instance.showCustom(Robolectric.buildActivity(Activity::class.java).setup().get(), "new", "ok") {}
        DialogManager.instance.showCustom(activity(), "new", "ok") {}
        assertTrue(leftOver.all { it.isShowing })
    }
}
