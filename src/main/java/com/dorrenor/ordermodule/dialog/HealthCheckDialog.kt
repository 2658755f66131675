/*
 * Shows a non-cancelable dialog that collects a passenger's temperature and a photo, uploads the
 * photo to object storage, and reports the result through HealthCheckCallback. Typed temperature
 * passes through TemperatureInputFilter, and each text change stores the text and re-checks
 * whether confirm is enabled. The photo path is: take_pic click, TakePhotoHelper,
 * processTakenPhoto with the token, then uploadPictureFile, whose success sets picKey on the UI
 * thread and shows a preview. Confirm reaches onConfirmed only when isDialogInputValid holds,
 * meaning a picKey is set and the temperature lies within the inclusive range.
 */
package com.dorrenor.ordermodule.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.fenrano.api.onClick
import com.fenrano.api.visible
import com.torsavio.module.basecommon.constant.EpidemicPicConstants
import com.torsavio.module.basecommon.extens.processTakenPhoto
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.dorrenor.widget.text.SimpleTextWatcher
import com.dorrenor.widget.toast.ToastUtil
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.oss.OssServiceManager
import com.venus.library.baselibrary.oss.UploadFileCallback
import com.venus.library.log.LogUtil
import com.venus.library.takephoto.TakePhotoHelper
import com.venus.library.takephoto.TakePhotoUtil
import com.venus.library.util.file.FileHelper
import kotlinx.android.synthetic.main.dialog_check_passenger_health.*
import java.io.File

class HealthCheckDialog(context : Context, private val callback : HealthCheckCallback) : BaseDialog(context) {
    companion object {

        /**
         * Assigns the token before showing, so the photo flow can pass it on, and returns the
         * dialog so the caller can dismiss it.
         */
        fun show(context: Activity, token : String,  callback: HealthCheckCallback) : Dialog {
            val dialog = HealthCheckDialog(context, callback)
            dialog.token = token
            dialog.show()
            return dialog
        }

        /**
         * Inclusive bounds shared by the input filter and the validity check.
         */
        private val temperatureRange  = Pair<Double, Double>(30.0, 50.0)
    }

    private var token : String? = null
    private var temperatureText : String? = null
    /**
     * Object key of the uploaded photo; it stays null until an upload succeeds.
     */
    private var picKey : String? = null

    init {
        // Without an Activity context, ownerActivity stays unset and the take-photo click does
        // nothing.
        if(context is Activity){
            this.ownerActivity = context
        }
    }
    override fun getContentViewResId(): Int {
        return R.layout.dialog_check_passenger_health
    }

    override fun initView() {

        et_passenger_temperature.filters = arrayOf(TemperatureInputFilter(temperatureRange.first, temperatureRange.second))
        et_passenger_temperature.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                this@HealthCheckDialog.temperatureText = s.toString()
                updateConfirmButton()
            }
        })

        take_pic?.let { it.onClick {
            val helper = TakePhotoHelper.getInstance()
            this@HealthCheckDialog.ownerActivity?.let { activity ->
                helper.takePhoto(activity){
                    this.onTakePhoto {
                        it.processTakenPhoto(this@HealthCheckDialog.token){uri, orderNo ->
                            uploadPictureFile(uri, orderNo)
                        }
                    }
                }
            }
        } }

        btn_denied?.let { it.onClick { this.callback.onDenied() } }

        btn_confirm?.let { it.onClick {
            // The text is parsed before validation; onConfirmed runs only when both the
            // temperature and picKey are non-null.
            val temperature = this@HealthCheckDialog.temperatureText?.toDouble()
            if (isDialogInputValid()) {
                temperature?.let {
                    picKey?.let {
                        this.callback.onConfirmed(temperature, it)
                    }
                }
            }else {
                // The same message is shown whether the temperature or the picture is what is
                // missing.
                ToastUtil.show(context.getString(R.string.str_invalid_temperature))
            }

        } }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = this.window!!
        val display = window.windowManager.defaultDisplay
        val params = window.attributes
        // For example, a 1080-pixel-wide display gives a dialog 810 pixels wide.
        params.width = (display.width * 0.75).toInt()
        window.attributes = params
        // Back presses and outside touches do not dismiss the dialog, so closing is left to the
        // button callbacks.
        setCancelable(false)
    }


    /**
     * Valid once a picture has been uploaded and the temperature is within range
     */

    private fun isDialogInputValid() : Boolean {
        // Null or unparseable text counts as 0.0, which falls outside the range; for example,
        // "37.5" passes and "29" fails.
        val temperature = try {
            this@HealthCheckDialog.temperatureText?.toDouble()
        }catch (ex : NumberFormatException){
            0.0
        } ?: 0.0
        return !picKey.isNullOrEmpty() && temperature >= temperatureRange.first && temperature <= temperatureRange.second
    }

    private fun updateConfirmButton() {
        findViewById<TextView>(R.id.btn_confirm).also { it.isEnabled =
                isDialogInputValid()
        }
    }

    private fun uploadPictureFile(takePhotoUri: Uri, token : String){
        // Appending the current time gives each upload for the same token a distinct key.
        val key = "${EpidemicPicConstants.epidemicPicPath}${token}_${System.currentTimeMillis()}"
        val service= OssServiceManager.getInstance().createOssService()
        val filePath = TakePhotoUtil.uri2FilePath(context, takePhotoUri)
        // If createOssService returns null, nothing is uploaded and picKey stays null, so confirm
        // stays disabled.
        service?.uploadSingleFile(EnvConfigManager.getOssBucketName(),
            key,filePath, object : UploadFileCallback {
                override fun failure(code: Int, msg: String?) {

                    // On failure the local file is removed and picKey stays unset, so confirm
                    // remains disabled; the reason is shown.
                    filePath?.let {
                        FileHelper.deleteFile(File(it))}
                    findViewById<ImageView>(R.id.taken_picture).post {
                        ToastUtil.show(msg ?: context.getString(R.string.str_exception_default))
                    }
                }

                override fun progress(current: Long, total: Long) {
                }
                override fun success() {
                    // View.post runs the block on the UI thread, so picKey and the button state
                    // change together there.
                    findViewById<ImageView>(R.id.taken_picture).post {
                        this@HealthCheckDialog.picKey = key

                        updateConfirmButton()
                            findViewById<ImageView>(R.id.taken_picture).apply {
                                setImageBitmap(TakePhotoUtil.uri2Bitmap(context, takePhotoUri))
                            }
                            findViewById<CardView>(R.id.taken_picture_parent).visible()

                        // The local file is deleted only after the preview bitmap has been decoded
                        // from it.
                        filePath?.let {
                            FileHelper.deleteFile(File(it))
                        }
                    }
                }

            })
    }

    /**
     * Limits typing to a temperature shape. The first digit must be 3 to 5, at most one digit may
     * follow the dot, and the resulting value may not exceed the maximum. Returning "" rejects the
     * input and null accepts it.
     */
    class TemperatureInputFilter(minValue: Double, maxValue: Double) : InputFilter {

        private val minValue = minValue
        private val maxValue = maxValue

        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            LogUtil.e("source = ${source}, dest=${dest}")
            // On empty text the whole source must parse to 3..5: typing "2" is rejected, "3" is
            // accepted, and a pasted "37" is rejected because 37 > 5.
            if (dest == null || dest.toString().isNullOrEmpty()) {
                try {
                    if (source.toString().toInt() < 3 || source.toString().toInt() > 5) return ""
                } catch (ex: NumberFormatException) {
                    return ""
                }
            }
            val subString = dest.toString()
            if (subString.contains(".")) {
                // For "37.", the dot is not second-last, so a digit is allowed; for "37.5", the
                // dot sits at length-2, so further input is rejected.
                if (subString.indexOf(".") == subString.length - 2)
                    return ""
            }

            // The check treats source as appended at the end: dest "5" plus "1" gives 51 > 50, so
            // it is rejected.
            val locatedDest = dest.toString() + source.toString()
            try {
                if (locatedDest.toDouble() > maxValue)
                    return ""
            } catch (ex: NumberFormatException) {
            }
            return null
        }
    }


    /**
     * Receives the user's choice; onConfirmed gets the parsed temperature and the uploaded object
     * key.
     */
    interface HealthCheckCallback {

        fun onDenied()

        fun onConfirmed(temperature : Double, picKey : String)
    }
}
