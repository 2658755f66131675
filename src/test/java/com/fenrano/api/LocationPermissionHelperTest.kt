/*
 * Tests LocationPermissionHelper.requestLocationPermission with a Robolectric location manager and
 * the shared PermissionManager. That manager's requested list records each permission request, and
 * answer() delivers the outcome. Each test runs one case: GPS off, a request followed by a grant,
 * permissions already held, a denial, and the login screen.
 */
package com.fenrano.api

import android.Manifest
import android.content.Context
import android.location.LocationManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.torsavio.module.basecommon.utils.location.LocationViewModelProvider
import com.torsavio.module.business.R
import com.venus.library.permission.PermissionManager
import login.MobileLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationPermissionHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the login test never creates this activity.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private val permissions = PermissionManager.getInstance()
    private var calledBack = false

    @Before
    fun gpsOn() {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The permission manager is a shared instance, so requests from earlier tests are cleared
        // here.
        permissions.requested.clear()
    }

    /**
     * Returns null when no AlertDialog has been shown.
     */
    private fun latestMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun gpsOffShowsTheSettingsDialog() {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        LocationPermissionHelper.requestLocationPermission(activity) { calledBack = true }
        assertEquals(app.getString(R.string.str_gps_per_hint), latestMessage())
        assertTrue(permissions.requested.isEmpty())
        assertFalse(calledBack)
    }

    @Test
    fun theFirstMissingPermissionIsRequestedAndAGrantCallsBack() {
        LocationPermissionHelper.requestLocationPermission(activity) { calledBack = true }
        // Both location permissions are missing, but only fine location is requested.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), permissions.requested)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.answer()
        // The callback is posted, so the main looper must run before it shows.
        ShadowLooper.idleMainLooper()
        assertTrue(calledBack)
        assertEquals(true, LocationViewModelProvider.instance.liveData.value)
    }

    @Test
    fun grantedAlreadyCallsBackWithFalse() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        LocationPermissionHelper.requestLocationPermission(activity) { calledBack = true }
        ShadowLooper.idleMainLooper()
        assertTrue(calledBack)
        assertTrue(permissions.requested.isEmpty())
        // The live data is false here but true after a granted request, which tells the two paths
        // apart.
        assertEquals(false, LocationViewModelProvider.instance.liveData.value)
    }

    @Test
    fun aPermanentDenialShowsTheSettingsDialog() {
        LocationPermissionHelper.requestLocationPermission(activity) { calledBack = true }
        // Answering without a grant leads to the settings dialog, and the callback never runs.
        permissions.answer()
        assertEquals(app.getString(R.string.str_location_per_hint), latestMessage())
        assertFalse(calledBack)
    }

    @Test
    fun loginAndPermissionScreensAreExempt() {
        val login = Robolectric.buildActivity(MobileLoginActivity::class.java).setup().get()
        LocationPermissionHelper.requestLocationPermission(login) { calledBack = true }
        assertTrue(permissions.requested.isEmpty())
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(LocationPermissionHelper.isLoginActivity(login))
        // The login screen is recognized as a login screen rather than a permission-exempt one,
        // yet no request or dialog follows.
        assertFalse(LocationPermissionHelper.isPermissionExemptActivity(login))
    }
}
