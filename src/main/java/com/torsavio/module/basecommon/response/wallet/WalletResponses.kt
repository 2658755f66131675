package com.torsavio.module.basecommon.response.wallet

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * One entry of the wallet. Amounts are in fen; inOut 1 is income, 2 expense.
 */
@JsonClass(generateAdapter = true)
class Bill(
    var transNo: String? = null,
    var title: String? = null,
    var amount: BigDecimal? = null,
    var inOut: Int? = null,
    var type: Int? = null,
    var category: Int? = null,
    var orderNo: String? = null,
    var createTime: Long? = null,
    var remark: String? = null
)

/**
 * The filter choices of the bill list: the codes of bill types and categories with their names.
 */
@JsonClass(generateAdapter = true)
class BillConfig(var types: List<Option>? = null, var categories: List<Option>? = null) {
    /**
     * code defaults to 0 when absent, so an option without a code still parses and reads as code
     * 0.
     */
    @JsonClass(generateAdapter = true)
    class Option(var code: Int = 0, var name: String? = null)
}

@JsonClass(generateAdapter = true)
class BillMonthly(var incomeMoneyTotal: BigDecimal? = null, var remainMoneyTotal: BigDecimal? = null)

/**
 * monthly and pages may be missing; a null list is a page with no bills.
 */
@JsonClass(generateAdapter = true)
class BillListResponse(var list: List<Bill>? = null, var monthly: BillMonthly? = null, var pages: Int? = null)
