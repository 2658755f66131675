// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_order_detail.
package kotlinx.android.synthetic.main.activity_order_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.viewgroup.ReBoundFrameLayout

/**
 * Each property here calls findViewById again on every access, whereas the synthetic properties of
 * kotlin-android-extensions cache each found view per Activity.
 */
val Activity.mReboundLayout: ReBoundFrameLayout get() = findViewById(R.id.mReboundLayout)
val Activity.divider: View get() = findViewById(R.id.divider)
val Activity.tv_itinerary_estimation_info: TextView get() = findViewById(R.id.tv_itinerary_estimation_info)
val Activity.tv_order_status: TextView get() = findViewById(R.id.tv_order_status)
val Activity.tv_phone_num: TextView get() = findViewById(R.id.tv_phone_num)
val Activity.tv_marker_one_time_price: TextView get() = findViewById(R.id.tv_marker_one_time_price)
val Activity.tag_no_load: TextView get() = findViewById(R.id.tag_no_load)
val Activity.iv_phone: ImageView get() = findViewById(R.id.iv_phone)
val Activity.tv_order_date_time: TextView get() = findViewById(R.id.tv_order_date_time)
val Activity.tv_start_address: TextView get() = findViewById(R.id.tv_start_address)
val Activity.tv_end_address: TextView get() = findViewById(R.id.tv_end_address)
val Activity.tv_order_amount: TextView get() = findViewById(R.id.tv_order_amount)
val Activity.group_amount_detail: Group get() = findViewById(R.id.group_amount_detail)
