package com.dorrenor.ordermodule.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dorrenor.ordermodule.R
import com.fenrano.api.onClick
import com.venus.library.baselibrary.base.SkioActivity
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.util.storage.SPUtil

/** The reason of a cancelled order: the backend takes none, so the choice is kept on the device. */
class UpdateCancelReasonActivity : SkioActivity() {
    override fun getLayoutId() = R.layout.order_cancel_reason_activity

    override fun getBarTitle(): String = getString(R.string.order_cancel_reason_title)

    override fun initView() {
        val group = findViewById<RadioGroup>(R.id.rg_cancel_reason)
        resources.getStringArray(R.array.order_cancel_reasons).forEach { group.addView(RadioButton(this).apply { text = it }) }
        group.check(group.getChildAt(0).id)
        findViewById<View>(R.id.btn_submit_reason).onClick {
            val reason = group.findViewById<RadioButton>(group.checkedRadioButtonId).text.toString()
            SPUtil.saveObject("cancel_reason_" + intent.getStringExtra(ORDER_NO), reason)
            JumpUtil.gotoMainActivity()
            finish()
        }
    }

    companion object {
        private const val ORDER_NO = "ORDER_NO_EXTRA"

        fun start(context: Context, orderNo: String?) =
            context.startActivity(Intent(context, UpdateCancelReasonActivity::class.java).putExtra(ORDER_NO, orderNo))
    }
}
