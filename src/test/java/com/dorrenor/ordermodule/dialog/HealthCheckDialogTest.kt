/*
 * Tests the passenger health-check dialog's temperature input filter and the rule for enabling
 * confirm: an uploaded photo plus a temperature from 30 to 50. The dialog is created lazily on
 * first access, on a plain activity with token "tok". Its callback appends to results, so
 * assertions read results in call order. A photo goes in by clicking take_pic and handing a URI to
 * TakePhotoHelper, and the upload finishes off the main thread, so settle() waits before each
 * check.
 */
package com.dorrenor.ordermodule.dialog

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorrenor.ordermodule.R
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.oss.OssServiceManager
import com.venus.library.takephoto.TakePhotoHelper
import kotlinx.android.synthetic.main.dialog_check_passenger_health.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTesting
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HealthCheckDialogTest {
    // A camera app that hands back no photo
    class NoPhotoProvider : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val results = mutableListOf<Any>()
    private val dialog by lazy {
        HealthCheckDialog.show(activity, "tok", object : HealthCheckDialog.HealthCheckCallback {
            override fun onDenied() { results += "denied" }
            override fun onConfirmed(temperature: Double, picKey: String) { results.add(temperature to picKey) }
        })
    }
    /**
     * A getter that reads the field on each use; the first use creates the dialog.
     */
    private val temperature get() = dialog.et_passenger_temperature

    @Before
    fun env() {
        AppTesting.startBackend()
        EnvConfigManager.setOssBucketName("bucket")
    }

    /**
     * Appends one character at a time so the filter judges each keystroke as it would for typing.
     */
    private fun type(keys: String) = keys.forEach { temperature.append(it.toString()) }

    private fun photo(uri: Uri) {
        dialog.take_pic.performClick()
        TakePhotoHelper.getInstance().deliver(uri)
    }

    private fun settle() {
        Thread.sleep(200) // the upload runs on its own thread and answers on the main one
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun inputTakesTemperaturesFromThirtyToFiftyWithOneDecimal() {
        // Worked through: 2 and 6 are rejected as first digits, and 3 is kept.
        type("263")
        assertEquals("3", temperature.text.toString()) // a first digit of 3 to 5 only
        // Continuing from 3: 6 gives 36, 9 is rejected, then the point and 5 give 36.5, and the
        // second 5 is rejected.
        type("69.55")
        assertEquals("36.5", temperature.text.toString()) // 369 is above 50; one decimal
        temperature.setText("")
        // 5 is kept, 1 is rejected because 51 is above 50, and 0 gives 50.
        type("510")
        assertEquals("50", temperature.text.toString())
    }

    @Test
    fun confirmNeedsUploadedPictureAndTemperatureInRange() {
        type("36.5")
        assertFalse(dialog.btn_confirm.isEnabled)
        Robolectric.setupContentProvider(NoPhotoProvider::class.java, "no.photo")
        photo(Uri.parse("content://no.photo/1")) // nothing to upload: the upload fails
        settle()
        assertFalse(dialog.btn_confirm.isEnabled)

        // A real file with three bytes; the same bytes must reach the upload store under the
        // returned key.
        val taken = File(activity.cacheDir, "taken.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        photo(Uri.fromFile(taken))
        settle()
        assertTrue(dialog.btn_confirm.isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.taken_picture_parent).visibility)
        temperature.setText("")
        type("4")
        assertFalse(dialog.btn_confirm.isEnabled) // 4 is below 30
        // Typing 2 after 4 gives 42, which is in range, so confirm reports 42.0.
        type("2")
        dialog.btn_confirm.performClick()
        val (value, key) = results[0] as Pair<*, *>
        assertEquals(42.0, value)
        assertTrue((key as String).startsWith("epidemic_pic/tok_"))
        // The upload store is keyed by bucket name and object key, using the bucket set in env().
        assertArrayEquals(byteArrayOf(1, 2, 3), OssServiceManager.getInstance().uploaded["bucket/$key"])

        dialog.btn_denied.performClick()
        assertEquals("denied", results[1])
    }
}
