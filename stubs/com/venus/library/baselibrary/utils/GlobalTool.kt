// Stand-in for the maker's base SDK: named background executors.
package com.venus.library.baselibrary.utils

import com.venus.library.util.concurrent.GlobalExecutor
import java.util.concurrent.ExecutorService

object GlobalTool {
    fun getExecutor(tag: String): ExecutorService = GlobalExecutor.getIOExecutor(tag)
}
