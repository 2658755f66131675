package com.dorrenor.module.personmodule.presenter

import androidx.lifecycle.LifecycleOwner
import com.dorrenor.module.personmodule.WalletListActivity
import com.fenrano.api.UserSession
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.wallet.Bill
import com.torsavio.module.basecommon.response.wallet.BillListResponse
import com.venus.library.baselibrary.http.exec
import com.venus.library.util.base.ConvertHelper
import java.math.BigDecimal
import java.util.Date

/**
 * Bill requests for the wallet screen and its tab lists.
 */
class BillPresenter(private val repoIn: LxApi) {

    /**
     * Caches the bill config; with show (the filter menu) the popup opens with it, and errors get a tip.
     */
    fun requestBillConfig(activity: WalletListActivity, show: Boolean = false) {
        // A null config is neither cached nor shown.
        repoIn.billConfig().exec(activity, { config ->
            config?.let {
                UserSession.instance.saveBillConfig(it)
                if (show) activity.showFilterPopup(it)
            }
        }, {}, {}, !show)
    }

    /**
     * One page (from 1) of bills; inOut 0 all, 1 income, 2 expense; types and categories are
     * comma-separated codes, null for any. A missing date leaves that end of the range open.
     */
    fun requestBillList(
        owner: LifecycleOwner, startDate: Date?, endDate: Date?, inOut: Int, types: String?, categories: String?,
        pageNum: Int, onLoaded: (BillListResponse) -> Unit, onFail: () -> Unit
    ) {
        // Dates go as epoch milliseconds: a missing start becomes 0 and a missing end
        // Long.MAX_VALUE. A null body calls neither callback, while both kinds of error call
        // onFail.
        repoIn.billList(startDate?.time ?: 0, endDate?.time ?: Long.MAX_VALUE, inOut, types, categories, pageNum, PAGE_SIZE)
            .exec(owner, { it?.let(onLoaded) }, { onFail() }, { onFail() })
    }

    companion object {
        /**
         * Page numbers count from 1, and each page holds this many bills.
         */
        const val PAGE_SIZE = 20
    }
}

// The amount in yuan, signed by direction: "+35.60" for income, "-3.56" for expense
fun Bill.amountText(): String = (if (inOut == 1) "+" else "-") + ConvertHelper.fen2yuan(amount ?: BigDecimal.ZERO)
