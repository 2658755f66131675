/*
 * Groups numeric send-result codes as constants inside a nested interface's companion object; they
 * carry no behaviour and are used only by name.
 */
package com.torsavio.module.basecommon.tcp

class TcpCodes {
    /**
     * Members are reached through the nested name, for example TcpCodes.SendResultCodes.CODE_101,
     * without creating a TcpCodes instance.
     */
    interface SendResultCodes {
        companion object {
            const val CODE_102 = 102
            const val CODE_101 = 101
            const val CODE_NEG_999 = -999
            const val CODE_NEG_106 = -106
            const val CODE_105 = 105
            const val CODE_NEG_112 = -112
            const val CODE_NEG_104 = -104
            const val CODE_NEG_102 = -102
            const val CODE_NEG_113 = -113
            const val CODE_NEG_111 = -111
            const val CODE_NEG_103 = -103
            const val CODE_NEG_101 = -101
            const val CODE_103 = 103
            const val CODE_NEG_105 = -105
            const val CODE_104 = 104
        }
    }
}
