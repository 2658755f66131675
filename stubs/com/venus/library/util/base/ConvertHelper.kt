// Stand-in for the maker's base SDK: number conversions.
package com.venus.library.util.base

import java.math.BigDecimal
import java.math.RoundingMode

object ConvertHelper {
    fun fen2yuan(fen: BigDecimal): String = fen.divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toPlainString()

    fun str2Long(text: String?, default: Long): Long = text?.toLongOrNull() ?: default
}
