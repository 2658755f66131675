/*
 * Shows the cancel reasons from resources as radio buttons with the first one preselected. Submit
 * sends the order number from the intent with the chosen reason's text. Only a successful reply
 * goes to the main screen and finishes; a failure leaves the screen open.
 */
package com.dorrenor.ordermodule.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dorrenor.ordermodule.R
import com.fenrano.api.onClick
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.request.CancelReasonRequest
import com.venus.library.baselibrary.http.exec
import com.venus.library.baselibrary.utils.JumpUtil

/** The driver tells why the order was cancelled, then goes back to the main screen. */
class UpdateCancelReasonActivity : BaseKoinActivity() {
    override fun getLayoutId() = R.layout.order_cancel_reason_activity

    override fun getBarTitle(): String = getString(R.string.order_cancel_reason_title)

    override fun initView() {
        val group = findViewById<RadioGroup>(R.id.rg_cancel_reason)
        // The buttons get no explicit ids; RadioGroup assigns generated ones when they are added,
        // which the check below relies on. The array must not be empty, or getChildAt(0) is null.
        resources.getStringArray(R.array.order_cancel_reasons).forEach { group.addView(RadioButton(this).apply { text = it }) }
        group.check(group.getChildAt(0).id)
        findViewById<View>(R.id.btn_submit_reason).onClick {
            // The reason's display text is sent, not its index.
            val reason = group.findViewById<RadioButton>(group.checkedRadioButtonId).text.toString()
            api.updateCancelReason(CancelReasonRequest(intent.getStringExtra(ORDER_NO), reason)).exec(this, {
                JumpUtil.gotoMainActivity()
                finish()
            }, {}, {})
        }
    }

    companion object {
        /**
         * Same key is written by start and read on submit.
         */
        private const val ORDER_NO = "ORDER_NO_EXTRA"

        fun start(context: Context, orderNo: String?) =
            context.startActivity(Intent(context, UpdateCancelReasonActivity::class.java).putExtra(ORDER_NO, orderNo))
    }
}
