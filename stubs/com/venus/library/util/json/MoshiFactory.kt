// Stand-in for the maker's base SDK: the shared Moshi, with generated adapters and BigDecimal.
package com.venus.library.util.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import java.math.BigDecimal

object MoshiFactory {
    private val moshi: Moshi by lazy { Moshi.Builder().add(BigDecimalAdapter).build() }

    fun build(): Moshi = moshi

    private object BigDecimalAdapter {
        @FromJson
        fun fromJson(value: String) = BigDecimal(value)

        @ToJson
        fun toJson(value: BigDecimal) = value.toPlainString()
    }
}
