/*
 * Groups integer push message codes under `PushCodes`, reached without any instance.
 */
package com.torsavio.module.basecommon.constant

interface PushMessageCodes {

    interface PushCodes {
        companion object {
            const val code102006=102006
            const val code102007=102007
            const val code102008=102008
            const val code1000024=1000024
        }
    }
}
