/*
 * Single-method callback that receives an integer result code, with three named outcome values.
 */
package com.torsavio.module.basecommon.tcp

fun interface SendFailCallback {
    fun onResult(code: Int)
    companion object {
        const val CODE_SEND_FAILED = -1
        const val CODE_SUCCESS = 1
        const val CODE_DB_ERROR = -2
    }
}
