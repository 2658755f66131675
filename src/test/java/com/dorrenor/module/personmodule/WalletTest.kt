/*
 * Robolectric tests of the wallet screens, run against the test backend that setUp starts and
 * signs in to. The first test walks the bill list through its three tabs, a two-day range, the
 * type filter, the detail jump and the month picker, and checks the bill numbers and the income
 * and balance labels after each step. The second test checks the detail of a known bill, a missing
 * bill and an error result with no message.
 */
package com.dorrenor.module.personmodule

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorrenor.module.personmodule.presenter.BillDetailPresenter
import com.dorrenor.module.personmodule.presenter.BillPresenter
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.wallet.Bill
import com.venus.library.baselibrary.http.HttpResult
import io.reactivex.Single
import kotlinx.android.synthetic.main.bill_list_activity.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTesting
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Before
    fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
    }

    @Test
    fun billListTabsTotalsRangesAndFilter() {
        val a = AppTesting.launch(WalletListActivity::class.java)
        assertEquals(listOf("全部", "仅收入", "仅支出"), (0..2).map { a.tab.getTabAt(it)!!.text })
        val lists = a.supportFragmentManager.fragments.map { it.view as RecyclerView }
        @Suppress("UNCHECKED_CAST")
        fun bills() = lists.map { list -> (list.adapter as BaseQuickAdapter<Bill, *>).data.map { it.transNo } }
        // A hidden label reads as null, which is how the tests check which totals a tab shows.
        fun text(v: TextView) = if (v.visibility == View.VISIBLE) v.text.toString() else null
        // today: B001 +35.60 and B002 -3.56 (fen 3560 and 356)
        AppTesting.waitUntil { bills() == listOf(listOf("B002", "B001"), listOf("B001"), listOf("B002")) }
        // Balance is income minus spending: 35.60 - 3.56 = 32.04.
        assertEquals(listOf("收入 ¥35.60", "结余 ¥32.04"), listOf(text(a.tv_income_money), text(a.tv_remain_money)))
        a.view_pager.currentItem = 1
        // The income tab hides the balance, and the spending tab checked next shows only the
        // balance, -3.56.
        assertEquals(listOf("收入 ¥35.60", null), listOf(text(a.tv_income_money), text(a.tv_remain_money)))
        a.view_pager.currentItem = 2
        assertEquals(listOf(null, "结余 ¥-3.56"), listOf(text(a.tv_income_money), text(a.tv_remain_money)))
        a.view_pager.currentItem = 0

        fun pick(monthly: Boolean, set: (View) -> Unit) {
            // Opens the picker from whichever label is visible, since the period and month modes
            // show different labels.
            a.tv_select_period.takeIf { it.visibility == View.VISIBLE }?.performClick() ?: a.tv_select_month.performClick()
            val d = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)
            d.findViewById<View>(if (monthly) R.id.rb_pick_month else R.id.rb_pick_period).performClick()
            set(d)
            d.findViewById<View>(R.id.btn_picker_confirm).performClick()
        }
        // yesterday to today: B003 +42.80 and B004 -4.28 join
        val today = Calendar.getInstance()
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        pick(false) { // the two days in either order
            // Start is set to today and end to yesterday, yet the label checked below still shows
            // yesterday first.
            it.findViewById<DatePicker>(R.id.dp_start).updateDate(today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH])
            it.findViewById<DatePicker>(R.id.dp_end).updateDate(yesterday[Calendar.YEAR], yesterday[Calendar.MONTH], yesterday[Calendar.DAY_OF_MONTH])
        }
        val format = SimpleDateFormat("yyyy年MM月dd日")
        assertEquals(format.format(yesterday.time) + "-\n" + format.format(today.time), text(a.tv_select_period))
        AppTesting.waitUntil { bills() == listOf(listOf("B002", "B001", "B004", "B003"), listOf("B001", "B003"), listOf("B002", "B004")) }
        // Income 35.60 + 42.80 = 78.40, spending 3.56 + 4.28 = 7.84, balance 78.40 - 7.84 = 70.56.
        assertEquals(listOf("收入 ¥78.40", "结余 ¥70.56"), listOf(text(a.tv_income_money), text(a.tv_remain_money)))

        // the filter (cached config): type 服务费 reloads the current page only
        a.toolbar.menu.performIdentifierAction(a.toolbar.menu.getItem(0).itemId, 0)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("筛选：全部", popup.contentView.findViewById<TextView>(R.id.tv_filter_title).text)
        val types = popup.contentView.findViewById<ViewGroup>(R.id.gl_bill_types)
        assertEquals("服务费", (types.getChildAt(2) as TextView).text)
        types.getChildAt(2).performClick()
        popup.contentView.findViewById<View>(R.id.btn_filter_confirm).performClick()
        AppTesting.waitUntil { bills()[0] == listOf("B002", "B004") }
        assertEquals(listOf("B001", "B003"), bills()[1])
        // With only the two spending bills left, income is 0.00 and the balance is 0 - 7.84 =
        // -7.84.
        assertEquals(listOf("收入 ¥0.00", "结余 ¥-7.84"), listOf(text(a.tv_income_money), text(a.tv_remain_money)))
        // without a cached config the menu requests it, keeps it and then opens the popup
        BillPresenter(a.api).requestBillConfig(a, true)
        // The new popup appears only after the config response arrives, so the wait compares
        // against the earlier popup.
        AppTesting.waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow !== popup }
        assertEquals(listOf("订单收入", "奖励", "服务费", "提现"), UserSession.instance.billConfig!!.types!!.map { it.name })

        // a tapped bill opens its detail
        lists[0].findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 of the filtered first page, [B002, B004], is B004, which must arrive as the
        // transNo extra.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WalletDetailActivity::class.java.name to "B004", next.component!!.className to next.getStringExtra("transNo"))

        // a whole month shows as 本月 or N月
        pick(true) {}
        // Confirming the month mode without changes selects the current month.
        assertEquals("本月", text(a.tv_select_month))
        pick(true) {
            it.findViewById<NumberPicker>(R.id.np_year).value -= 1
            it.findViewById<NumberPicker>(R.id.np_month).value = 3
        }
        // The previous year with month 3 shows only the month number, with no year.
        assertEquals("3月", text(a.tv_select_month))
    }

    @Test
    fun billDetailShowsTheBillOrTheError() {
        val d = AppTesting.launch(WalletDetailActivity::class.java, Intent().putExtra("transNo", "B001"))
        // B001 is the 35.60 income bill from the list test, shown here with a plus sign.
        AppTesting.waitUntil { d.findViewById<TextView>(R.id.tv_bill_amount).text.toString() == "+35.60" }
        assertEquals("订单收入", d.findViewById<TextView>(R.id.tv_bill_title).text.toString())
        assertEquals("交易单号：B001\n订单编号：O1001", d.findViewById<TextView>(R.id.tv_bill_info).text.lines().take(2).joinToString("\n"))
        AppTesting.launch(WalletDetailActivity::class.java, Intent().putExtra("transNo", "B999"))
        AppTesting.waitUntil { ShadowToast.getTextOfLatestToast() == "账单不存在" }
        // an error without a message
        BillDetailPresenter(object : LxApi by d.api {
            override fun transNoDetail(transNo: String) = Single.just(HttpResult<Bill>(1, null))
        }).loadBillDetail("B001", d)
        AppTesting.waitUntil { ShadowToast.getTextOfLatestToast() == "连接失败，请检查网络连接" }
    }
}
