// Stands in for the kotlin-android-extensions synthetic accessors of layout dialog_check_passenger_health.
package kotlinx.android.synthetic.main.dialog_check_passenger_health

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.dorrenor.ordermodule.R

/**
 * Maps four dialog views by id, looked up on each read.
 */
val Dialog.et_passenger_temperature: EditText get() = findViewById(R.id.et_passenger_temperature)
val Dialog.take_pic: View get() = findViewById(R.id.take_pic)
val Dialog.btn_denied: View get() = findViewById(R.id.btn_denied)
val Dialog.btn_confirm: View get() = findViewById(R.id.btn_confirm)
