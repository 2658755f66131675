/*
 * Shows the driver's income for one order. start puts the order number into the intent; initData
 * fetches the order detail and writes driverTotalAmount, formatted as money, into the amount view.
 * The error callbacks are empty, so a failed load leaves the view as laid out.
 */
package com.dorrenor.ordermodule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.extens.formatMoney
import com.venus.library.baselibrary.http.exec
import java.math.BigDecimal

/** The income of one order: its amount from the order detail. */
class BillDetailActivity : BaseKoinActivity() {
    override fun getLayoutId() = R.layout.order_bill_detail_activity

    override fun getBarTitle(): String = getString(R.string.order_income_detail)

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra requests an empty order number.
        api.orderDetail(intent.getStringExtra(ORDER_NO).orEmpty()).exec(this, {
            // A null detail or null amount shows zero.
            findViewById<TextView>(R.id.tv_bill_order_amount).text = BigDecimal(it?.driverTotalAmount ?: 0.0).formatMoney()
        }, {}, {})
    }

    companion object {
        private const val ORDER_NO = "ORDER_NO_EXTRA"

        fun start(context: Context, orderNo: String?) =
            context.startActivity(Intent(context, BillDetailActivity::class.java).putExtra(ORDER_NO, orderNo))
    }
}
