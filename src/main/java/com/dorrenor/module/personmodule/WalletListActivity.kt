/*
 * Runs the wallet bill screen: three BillListFragment pages (all, income only, expense only) sit
 * in a ViewPager with tabs, under a toolbar filter menu and a date-range label. A picked range is
 * stored in selectedStartDate/selectedEndDate and shown as a month label or as a period label.
 * After a 400 ms delay, each BillListFragment held by the fragment manager reloads. Monthly totals
 * arrive per page through onMonthlyLoaded and are cached, so updateSummaryText can show the income
 * and remain amounts for whichever page is current. Filters are edited on copies in a popup and
 * replace categoryFilter/typeFilter only on confirm, which reloads just the visible page.
 */
package com.dorrenor.module.personmodule

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.TimeUtils
import com.fenrano.api.UserSession
import com.fenrano.api.bind
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.extens.startOfDay
import com.torsavio.module.basecommon.extens.endOfDay
import com.torsavio.module.basecommon.response.wallet.BillConfig
import com.torsavio.module.basecommon.response.wallet.BillMonthly
import com.dorrenor.module.personmodule.adapter.WalletFragmentPagerAdapter
import com.dorrenor.module.personmodule.fragments.BillListFragment
import com.dorrenor.module.personmodule.presenter.BillPresenter
import com.dorrenor.module.personmodule.view.BillFilterPopupWindow
import com.dorrenor.module.personmodule.view.CustomTimePickerDialog
import com.dorrenor.module.personmodule.view.layout.ActivityLayoutHost
import com.venus.library.baselibrary.utils.UmengUtil
import com.venus.library.http.extens.bindLifecycle
import com.venus.library.util.base.ConvertHelper
import com.venus.library.util.concurrent.GlobalExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.bill_list_activity.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Registered under this route path, so the screen can be opened by path as well as through launch.
 */
@Route(path = "/person/walletlist")
class WalletListActivity : BaseKoinActivity(), ActivityLayoutHost {
    override fun getLayoutId(): Int {
        return R.layout.bill_list_activity
    }

    private val logTag = "WalletListActivity"

    private var presenter: BillPresenter? = null
    /**
     * Null until a filter is first confirmed; any change in the pager's scroll state, such as
     * starting a swipe, empties this and typeFilter.
     */
    var categoryFilter: SparseArray<Int>? = null
    var typeFilter: SparseArray<Int>? = null
    /**
     * The default range covers only today, from its start of day to its end of day, until
     * applyDateRange replaces both ends.
     */
    override var selectedStartDate: Date? = Date().startOfDay()
    override var selectedEndDate: Date? = Date().endOfDay()
    /**
     * Totals cached per page (income = 1, expense = 2, all = 0); each stays null until
     * onMonthlyLoaded supplies it, and while it is null the summary text for that page is left as
     * it was.
     */
    private var incomeMonthly: BillMonthly? = null
    private var expenseMonthly: BillMonthly? = null
    private var allMonthly: BillMonthly? = null

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, WalletListActivity::class.java))
        }
    }

    override fun getMenuText(): String? {
        return "筛选"
    }

    /**
     * When the session already holds a bill config the popup opens at once; otherwise the
     * presenter is asked to fetch it, and nothing is shown from here.
     */
    override fun getMenuListener(): (() -> Unit?)? {
        return {
            //用户行为统计
            UmengUtil.stat(R.string.umeng_click_bill_select)

            val config = UserSession.instance.billConfig
            if (config != null) {
                showFilterPopup(config)
            } else {
                presenter?.requestBillConfig(this, true)
            }
        }
    }

    override fun getNavigationIcon(): Int? {
        return R.drawable.ic_white_back
    }

    override fun getNavigationListener(): (() -> Unit?)? {
        return {
            finish()
        }
    }

    override fun getBarTitle(): String? {
        return getString(R.string.str_bill)
    }

    /**
     * The presenter is created here, so the menu listener's presenter?. call does nothing before
     * this runs.
     */
    override fun initData(savedInstanceState: Bundle?) {
        presenter = BillPresenter(repoIn = getBillRepository())
        presenter?.requestBillConfig(this)
    }

    override fun initView() {
        // With three pages, a limit of 2 keeps every page's fragment alive, so reloadBillLists can
        // find all of them in the fragment manager.
        view_pager?.offscreenPageLimit = 2
        val adapter = WalletFragmentPagerAdapter(supportFragmentManager)

        val list = mutableListOf<BillListFragment>()
        //全部，收入，支出
        list.add(BillListFragment.newInstance(0))
        list.add(BillListFragment.newInstance(1))
        list.add(BillListFragment.newInstance(2))
        adapter.setData(list, arrayOf("全部", "仅收入", "仅支出"))
        view_pager?.adapter = adapter
        // Passing false stops the tabs from being rebuilt when the adapter's data changes.
        tab?.setupWithViewPager(view_pager, false)

        //监听左右滑动，替换收入，剩余的显示
        view_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                categoryFilter?.clear()
                typeFilter?.clear()
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Page 0 shows both amounts, page 1 hides the remain amount and page 2 hides the
            // income amount; the text is then refilled from the new page's cached totals.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tv_income_money.visibility = View.VISIBLE
                    tv_remain_money.visibility = View.VISIBLE
                } else if (position == 1) {
                    UmengUtil.stat(R.string.umeng_click_bill_in)
                    tv_income_money.visibility = View.VISIBLE
                    tv_remain_money.visibility = View.GONE
                } else if (position == 2) {
                    UmengUtil.stat(R.string.umeng_click_bill_out)
                    tv_income_money.visibility = View.GONE
                    tv_remain_money.visibility = View.VISIBLE
                }
                updateSummaryText()
            }

        })
    }

    override fun registerListener() {
        tv_select_month?.bind {
            showDatePicker()
            animateDropArrow()
        }
        tv_select_period?.bind {
            showDatePicker()
            animateDropArrow()
        }
    }

    override fun dealIntent(intent: Intent) {
    }

    /**
     * 更新 月层级、周期 设置 下拉与收起箭头动画
     */
    private fun animateDropArrow() {
        // Only the arrow of the visible label is animated; compoundDrawables has an entry for each
        // side, with null for sides without a drawable, hence the null check below.
        var drawables: Array<Drawable> = if (tv_select_month.visibility == View.VISIBLE) {
            tv_select_month.compoundDrawables
        } else {
            tv_select_period.compoundDrawables
        }
        for (item in drawables) {
            item?.let {
                // Level 10000 counts as flipped and animates back to 0; any other level animates
                // to 10000. Because this runs once when the picker opens and once on dismiss, the
                // arrow flips and then returns.
                val animator: ObjectAnimator = if (it.level == 10000) {
                    ObjectAnimator.ofInt(it, "level", 10000, 0)
                } else {
                    ObjectAnimator.ofInt(it, "level", 0, 10000)
                }
                animator.start()
            }
        }
    }

    private fun updateSummaryText() {
        // Falls back to page 0 when the pager is missing.
        val position = view_pager?.currentItem ?: 0
        val model = when (position) {
            0 -> allMonthly
            1 -> incomeMonthly
            2 -> expenseMonthly
            else -> null
        }
        // Amounts go through ConvertHelper.fen2yuan, and a null total is shown as zero.
        model?.let { monthly ->
            tv_income_money?.let {
                it.text = getString(
                    R.string.placeholder_income_money,
                    ConvertHelper.fen2yuan(monthly.incomeMoneyTotal ?: BigDecimal.ZERO)
                )
            }
            tv_remain_money?.let {
                it.text = getString(
                    R.string.placeholder_remain_money,
                    ConvertHelper.fen2yuan(monthly.remainMoneyTotal ?: BigDecimal.ZERO)
                )
            }
        }
    }

    private fun showDatePicker() {
        // The picker's mode follows the visible label: the monthly picker when the month label is
        // shown.
        val showMonthly = tv_select_month.visibility == View.VISIBLE
        val dialog = CustomTimePickerDialog(this, showMonthly)
        dialog.setOnDateRangeSelectedListener { startDate, endDate ->
            applyDateRange(startDate, endDate)
        }
        // Dismissing the dialog, with or without a pick, flips the arrow back.
        dialog.setOnDismissListener {
            animateDropArrow()
        }
        dialog.show()
    }

    /**
     * Positions outside 0 to 2 store nothing but still refresh the summary text for the current
     * page.
     */
    fun onMonthlyLoaded(position: Int, model: BillMonthly) {
        when (position) {
            0 -> {
                allMonthly = model
            }
            1 -> {
                incomeMonthly = model
            }
            2 -> {
                expenseMonthly = model
            }
        }
        updateSummaryText()
    }

    //显示账单筛选弹窗
    fun showFilterPopup(billConfig: BillConfig) {
        // Clones let the popup change its selections without touching the active filters; a null
        // filter stays null.
        val tmpCategoryFilter = categoryFilter?.clone()
        val tmpTypeFilter = typeFilter?.clone()
        val position = view_pager?.currentItem ?: 0
        val popup =
            BillFilterPopupWindow(this, billConfig, tmpCategoryFilter, tmpTypeFilter, position)
        popup.setFilterConfirmListener(object : BillFilterPopupWindow.FilterConfirmListener {
            override fun onConfirm(
                newCategoryFilter: SparseArray<Int>?,
                newTypeFilter: SparseArray<Int>?
            ) {
                this@WalletListActivity.categoryFilter = newCategoryFilter
                this@WalletListActivity.typeFilter = newTypeFilter
                // Passing true reloads only the page being viewed.
                reloadBillLists(true)
            }
        })
        popup.showAt(toolbar)
    }

    /**
     * 刷新账单列表
     * @param billFilterUpdated 是否是重置了筛选条件
     */
    fun reloadBillLists(billFilterUpdated: Boolean = false) {
        // With billFilterUpdated true, only the fragment whose index in the fragment manager's
        // list equals the pager's current item reloads; otherwise every BillListFragment reloads.
        val fragments = supportFragmentManager.fragments
        for (i in fragments.indices) {
            val fragment = fragments[i]
            if (fragment is BillListFragment) {
                if (billFilterUpdated) {
                    if (i == view_pager?.currentItem) {
                        fragment.reload(true)
                    }
                } else {
                    fragment.reload(true)
                }
            }
        }
    }

    /**
     * True only when both ends share a year and month, the start is on day 1 and the end is on
     * that month's last day; time of day is ignored. For example, the 1st to the 30th of a 30-day
     * month gives true, and the 1st to the 29th gives false.
     */
    private fun isFullMonthRange(
        startDate: Date? = null,
        endDate: Date? = null
    ): Boolean {
        if (startDate == null || endDate == null) return false
        val startCal = Calendar.getInstance().apply { time = startDate }
        val endCal = Calendar.getInstance().apply { time = endDate }

        return startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
                startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
                endCal.get(Calendar.DAY_OF_MONTH) == endCal.getActualMaximum(Calendar.DAY_OF_MONTH) &&
                startCal.get(Calendar.DAY_OF_MONTH) == startCal.getActualMinimum(Calendar.DAY_OF_MONTH)
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun applyDateRange(startDate: Date? = null, endDate: Date? = null) {
        // The range is stored before the labels are updated, so later readers of the overridden
        // properties already see it.
        selectedStartDate = startDate
        selectedEndDate = endDate
        if (isFullMonthRange(selectedStartDate, selectedEndDate)) {
            tv_select_month.visibility = View.VISIBLE
            tv_select_period.visibility = View.GONE
            // Calendar.MONTH is zero-based, so the +1 turns March's value 2 into the label "3月".
            if (isCurrentMonth(selectedStartDate)) {
                tv_select_month?.text = "本月"
            } else {
                tv_select_month?.text =
                    "${TimeUtils.getValueByCalendarField(selectedStartDate, Calendar.MONTH) + 1}月"
            }
        } else {
            tv_select_period.visibility = View.VISIBLE
            tv_select_month.visibility = View.GONE
            // A range that is not a full month is shown as two formatted dates on separate lines.
            tv_select_period.text =
                TimeUtils.date2String(selectedStartDate, SimpleDateFormat("yyyy年MM月dd日")) +
                        "-\n" + TimeUtils.date2String(
                    selectedEndDate,
                    SimpleDateFormat("yyyy年MM月dd日")
                )
        }
        // Waits 400 ms off the main thread and then reloads every list on the main thread with the
        // default false argument. The subscription is bound to ON_STOP, so the reload is dropped
        // if the activity stops first.
        Observable.timer(400, TimeUnit.MILLISECONDS)
            .subscribeOn(
                Schedulers.from(GlobalExecutor.getIOExecutor(logTag))
            )
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this, Lifecycle.Event.ON_STOP)
            .subscribe {
                reloadBillLists()
            }
    }

    /**
     * Compares only year and month with the current time; null gives false.
     */
    private fun isCurrentMonth(date: Date? = null): Boolean {
        if (date == null) return false
        val dateCalendar = Calendar.getInstance()
        dateCalendar.time = date

        val nowCalendar = Calendar.getInstance()
        nowCalendar.time = Date()

        return dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                dateCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
    }
}
