// Stand-in for the maker's TCP SDK: the result of a send, set with onResult { isSuccess, msg -> }.
package com.venus.library.netty.callback

class NettyMsgSendCallback {
    private var result: ((Boolean, String?) -> Unit)? = null

    fun onResult(block: (isSuccess: Boolean, msg: String?) -> Unit) {
        result = block
    }

    internal fun done(isSuccess: Boolean, msg: String?) {
        result?.invoke(isSuccess, msg)
    }
}
