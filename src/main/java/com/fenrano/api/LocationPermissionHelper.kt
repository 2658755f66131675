/*
 * Gates location access in two steps: device location services must be on, and then runtime
 * permissions are requested through PermissionManager. requestLocationPermission walks
 * LocationUtil's permission list and asks only for the first one that is missing, while
 * requestLocationPermissions asks for location, storage and audio together. Both paths post to
 * LocationViewModelProvider's live data before running the caller's callback. A denial that can no
 * longer be prompted leads to a dialog pointing to app settings, and switched-off location
 * services lead to a dialog opening the location settings. The activity-name lists let callers
 * skip login, splash, web and permission screens.
 */
package com.fenrano.api

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.torsavio.module.basecommon.utils.location.LocationViewModelProvider
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.SplashActivity
import com.torsavio.module.business.webview.WebViewActivity
import com.venus.library.baselibrary.utils.RouterUtil
import com.venus.library.location.common.util.LocationUtil
import com.venus.library.permission.PermissionActivity
import com.venus.library.permission.PermissionManager
import com.venus.library.permission.utils.ManuallyPermission
import com.venus.library.recoder.ui.dialog.RecorderPermissionDialog
import com.venus.library.takephoto.TakePhotoActivity
import com.venus.library.tts.SpeechManager
import com.venus.library.tts.config.Scene

/**
 * 申请定位相关权限
 */
object LocationPermissionHelper {

    /**
     * Does nothing for a null activity or any activity matched by isLoginActivity, so the callback
     * is not run in those cases either.
     */
    fun requestLocationPermission(activity: Activity?,function: (()->Unit)?=null) {
        if (activity == null) {
            return
        }
        if(isLoginActivity(activity)) {
            return
        }

        if(LocationUtil.gpsIsOpen(activity)) {
            //申请运行时权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Stops at the first permission not yet granted and hands only that one to
                // requestSinglePermission; any later ones are checked on a future call. For
                // example, with two permissions where the first is held and the second is not,
                // only the second is requested.
                for (p in LocationUtil.setupPermissions(false)) {
                    if (activity.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        requestSinglePermission(activity, p,function)
                        // After returning here, the callback can only run from the grant handler
                        // in requestSinglePermission, so a denial leaves it unrun.
                        return
                    }
                }
            }

            // Reached when every permission is already held or the device is below API 23; this
            // path posts false, whereas the grant handler in requestSinglePermission posts true.
            LocationViewModelProvider.instance.liveData.postValue(false)
            function?.invoke()
        }else{
            // With location services off, no permission is requested and the callback is not run;
            // confirming opens the system location settings screen.
            DialogManager.instance.showConfirmNonCancelable(
                activity,
                activity.getString(R.string.str_gps_per_hint),
                activity.getString(R.string.btn_go_setting),
                activity.getString(R.string.btn_cancel), onConfirm = {
                    ManuallyPermission.gotoLocationSetting(activity)
                },onCancel = {
                    //do nothing
                })
            return
        }
    }

    /**
     * Matching is by simple class name only, so a class with the same simple name in any package
     * also matches. The login names are resolved from router destinations on every call.
     */
    fun getLoginActivityNames(): Array<String> {
        return arrayOf<String>(
            RouterUtil.getPostcard("/login/mobile").destination.simpleName,
            RouterUtil.getPostcard("/login/code").destination.simpleName,
            RouterUtil.getPostcard("/login/register").destination.simpleName,
            SplashActivity::class.java.simpleName,
            WebViewActivity::class.java.simpleName,
        ) + getPermissionActivityNames()
    }

    fun getPermissionActivityNames():  Array<String> {
        return arrayOf(
            PermissionActivity::class.java.simpleName,
            TakePhotoActivity::class.java.simpleName
        )
    }

    /**
     * Checks only the permission and photo screens, which are a subset of the names
     * isLoginActivity uses.
     */
    fun isPermissionExemptActivity(activity: Activity):Boolean{
        return activity.javaClass.simpleName in getPermissionActivityNames()
    }

    fun isLoginActivity(activity: Activity):Boolean{
        return activity.javaClass.simpleName in (getLoginActivityNames())
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestSinglePermission(activity: Activity,permission:String,successFunction: (()->Unit)?=null){
        PermissionManager.getInstance().requestPermission(activity,permission) {
            // Checks fine location rather than the requested permission, so granting any other
            // permission runs the callback only if fine location is already held.
            onGranted {
                //定位权限已授予时更新定位状态并回调
                if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationViewModelProvider.instance.liveData.postValue(true)
                    successFunction?.invoke()
                }
            }
            onDenied {
                for (denied in it) {
                    if (denied.first == permission) {
                        // After a denial, a false rationale result means the system will not show
                        // the prompt again, so the user is sent to the app details page instead;
                        // denied entries for other permissions are ignored here.
                        if (!activity.shouldShowRequestPermissionRationale(permission)) {
                            DialogManager.instance.showConfirmNonCancelable(
                                activity,
                                activity.getString(R.string.str_location_per_hint),
                                activity.getString(R.string.btn_go_setting),
                                activity.getString(R.string.btn_cancel), onConfirm = {
                                    ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                },onCancel = {
                                    //do nothing
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike requestLocationPermission, this skips the null check and the login-screen check, and
     * requests all three permissions in one call.
     */
    fun requestLocationPermissions(activity: Activity,showRecorderDialog:Boolean,function: (()->Unit)?=null){

        if(LocationUtil.gpsIsOpen(activity)) {
            //申请运行时权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 permissions are granted at install time, so it posts false and runs
                // the callback directly.
                LocationViewModelProvider.instance.liveData.postValue(false)
                function?.invoke()
                return
            }

            requestPermissionGroup(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO),showRecorderDialog,function)
        }else{
            DialogManager.instance.showConfirmNonCancelable(
                activity,
                activity.getString(R.string.str_gps_per_hint),
                activity.getString(R.string.btn_go_setting),
                activity.getString(R.string.btn_cancel), onConfirm = {
                    ManuallyPermission.gotoLocationSetting(activity)
                },onCancel = {
                    //do nothing
                })
            return
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestPermissionGroup(activity: Activity,permissions:Array<String>,showRecorderDialog:Boolean,successFunction: (()->Unit)?=null){
        PermissionManager.getInstance().requestPermission(activity,permissions) {
            // Uses the same fine-location check as requestSinglePermission; the state of storage
            // or audio does not decide whether the callback runs.
            onGranted {
                //定位权限已授予时更新定位状态并回调
                if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationViewModelProvider.instance.liveData.postValue(true)
                    successFunction?.invoke()
                }
            }
            onDenied {
                // Each denied permission is handled on its own, so one request can open several
                // dialogs.
                for (denied in it) {
                    when (denied.first) {
                        // An audio denial always triggers the spoken hint, whatever the rationale
                        // state is.
                        Manifest.permission.RECORD_AUDIO -> {
                            //录音权限被拒绝
                            SpeechManager.speak(
                                activity.getString(R.string.str_desc_of_recorder_permission),
                                Scene.Application,
                                1
                            )

                            // When enabled, this dialog appears on every audio denial, not only
                            // when the system prompt can no longer be shown.
                            if (showRecorderDialog) {
                                RecorderPermissionDialog.Builder(activity)
                                    .setCanCancel(true)
                                    .setListener {
                                        ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                    }.build().show()
                            }
                        }
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            //存储权限被拒绝
                            if(!activity.shouldShowRequestPermissionRationale(denied.first)){
                                DialogManager.instance.showConfirmNonCancelable(
                                    activity,
                                    activity.getString(R.string.str_storage_per_hint),
                                    activity.getString(R.string.btn_go_setting),
                                    activity.getString(R.string.btn_cancel), onConfirm = {
                                        ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                    },onCancel = {
                                        //do nothing
                                    })
                            }
                        }
                        Manifest.permission.ACCESS_FINE_LOCATION -> {
                            // A location denial is reported only through this dialog; the success
                            // callback is not run.
                            if (!activity.shouldShowRequestPermissionRationale(denied.first)) {
                                //定位权限被拒绝
                                DialogManager.instance.showConfirmNonCancelable(
                                    activity,
                                    activity.getString(R.string.str_location_per_hint),
                                    activity.getString(R.string.btn_go_setting),
                                    activity.getString(R.string.btn_cancel), onConfirm = {
                                        ManuallyPermission.gotoAppDetailSettingIntent(activity)
                                    },onCancel = {
                                        //do nothing
                                    })
                            }
                        }
                    }
                }
            }
        }
    }

}
