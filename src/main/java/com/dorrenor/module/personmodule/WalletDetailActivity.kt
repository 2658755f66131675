/*
 * Shows one wallet bill. start puts the transaction number into the intent, dealIntent reads it
 * back, and initData hands it with this activity to BillDetailPresenter. showBillDetail fills the
 * amount, title and an info block built only from the bill fields that are present.
 */
package com.dorrenor.module.personmodule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.TimeUtils
import com.dorrenor.module.personmodule.presenter.BillDetailPresenter
import com.dorrenor.module.personmodule.presenter.amountText
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.response.wallet.Bill

/**
 * One bill, by the transNo extra.
 */
@Route(path = "/person/walletdetail")
class WalletDetailActivity : BaseKoinActivity() {
    /**
     * Null when the extra is missing; initData then asks for an empty transaction number.
     */
    private var transNo: String? = null

    override fun getLayoutId() = R.layout.wallet_detail_activity

    override fun getBarTitle(): String? = "账单详情"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit?)? = { finish() }

    override fun dealIntent(intent: Intent) {
        transNo = intent.getStringExtra(EXTRA_TRANS_NO)
    }

    override fun initData(savedInstanceState: Bundle?) {
        BillDetailPresenter(api).loadBillDetail(transNo.orEmpty(), this)
    }

    fun showBillDetail(bill: Bill) {
        // amountText picks the sign from inOut (1 gives "+", anything else "-") and converts fen
        // to yuan.
        findViewById<TextView>(R.id.tv_bill_amount).text = bill.amountText()
        findViewById<TextView>(R.id.tv_bill_title).text = bill.title
        // Absent fields drop out rather than leaving blank lines: a bill with only transNo and
        // remark yields two lines joined by a newline. The time is formatted from epoch millis.
        findViewById<TextView>(R.id.tv_bill_info).text = listOfNotNull(
            bill.transNo?.let { "交易单号：$it" },
            bill.orderNo?.let { "订单编号：$it" },
            bill.createTime?.let { "交易时间：" + TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm") },
            bill.remark?.let { "备注：$it" }
        ).joinToString("\n")
    }

    companion object {
        /**
         * The same key is written by start and read by dealIntent; both must match.
         */
        private const val EXTRA_TRANS_NO = "transNo"

        @JvmStatic
        fun start(context: Context, transNo: String?) =
            context.startActivity(Intent(context, WalletDetailActivity::class.java).putExtra(EXTRA_TRANS_NO, transNo))
    }
}
