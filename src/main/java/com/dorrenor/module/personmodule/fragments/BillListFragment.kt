/*
 * Lists the bills of one wallet tab in a RecyclerView that loads more pages as it scrolls. Each
 * reload reads the host WalletListActivity's repository, date range and filters at that moment, so
 * after a change, reload(true) fetches with the new values. The page counter advances only when a
 * page arrives. A refresh replaces the list and passes this tab's monthly totals to the host.
 * Tapping a row opens WalletDetailActivity for that bill.
 */
package com.dorrenor.module.personmodule.fragments

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.WalletDetailActivity
import com.dorrenor.module.personmodule.WalletListActivity
import com.dorrenor.module.personmodule.presenter.BillPresenter
import com.dorrenor.module.personmodule.presenter.amountText
import com.torsavio.module.basecommon.response.wallet.Bill

/**
 * The bills of one wallet tab (0 all, 1 income, 2 expense) for the host's range and filters.
 */
class BillListFragment : Fragment() {
    /**
     * Lazy, because the arguments from newInstance are read only once the fragment is in use. A
     * fragment made without newInstance throws here. The value is sent as the inOut code.
     */
    private val position by lazy { requireArguments().getInt(KEY_POSITION) }
    private val adapter = BillAdapter()
    /**
     * Last page that loaded successfully; a failed request leaves it unchanged.
     */
    private var pageNum = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            // Qualified because inside apply, a bare adapter would be the RecyclerView's own
            // property.
            adapter = this@BillListFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.loadMoreModule.setOnLoadMoreListener { reload(false) }
        // Here position is the tapped row, shadowing the tab position property.
        adapter.setOnItemClickListener { _, v, position -> WalletDetailActivity.start(v.context, adapter.getItem(position).transNo) }
        reload(true)
    }

    /**
     * Loads the first page again (refresh: the list and the totals are replaced) or the next page.
     */
    fun reload(refresh: Boolean) {
        // The host must be a WalletListActivity, or the cast throws.
        val host = requireActivity() as WalletListActivity
        // With pageNum 3, a refresh asks for page 1 and a load-more for page 4.
        val page = if (refresh) 1 else pageNum + 1
        BillPresenter(host.getBillRepository()).requestBillList(
            this, host.selectedStartDate, host.selectedEndDate, position,
            host.typeFilter.codes(), host.categoryFilter.codes(), page, { response ->
                pageNum = page
                // A null list counts as an empty page.
                val bills = response.list.orEmpty()
                if (refresh) adapter.setList(bills) else adapter.addData(bills)
                // More pages remain only while page < pages: page 2 of 5 completes the load, while
                // page 5 of 5, or a null pages, ends loading.
                if (page < (response.pages ?: 0)) adapter.loadMoreModule.loadMoreComplete()
                else adapter.loadMoreModule.loadMoreEnd(true)
                // Totals are passed on only for a first-page refresh, keyed by this tab.
                if (refresh) response.monthly?.let { host.onMonthlyLoaded(position, it) }
            }, { adapter.loadMoreModule.loadMoreFail() })
    }

    // A filter keeps the checked options as list index -> code; none checked means any
    private fun SparseArray<Int>?.codes(): String? =
        if (this == null || size() == 0) null else (0 until size()).joinToString(",") { valueAt(it).toString() }

    /**
     * Implementing LoadMoreModule is what gives this adapter the loadMoreModule used above.
     */
    private class BillAdapter : BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.bill_list_item), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: Bill) {
            // A null createTime leaves the time text null.
            holder.setText(R.id.tv_bill_title, item.title)
                .setText(R.id.tv_bill_time, item.createTime?.let { TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm") })
                .setText(R.id.tv_bill_amount, item.amountText())
        }
    }

    companion object {
        private const val KEY_POSITION = "position"

        @JvmStatic
        fun newInstance(position: Int) = BillListFragment().apply {
            // The only place the tab argument is set.
            arguments = Bundle().apply { putInt(KEY_POSITION, position) }
        }
    }
}
