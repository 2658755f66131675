// Stand-in for the maker's base SDK: one background executor per tag.
package com.venus.library.util.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object GlobalExecutor {
    private val executors = HashMap<String, ExecutorService>()

    @Synchronized
    fun getIOExecutor(tag: String): ExecutorService = executors.getOrPut(tag) { Executors.newSingleThreadExecutor() }

    @Synchronized
    fun destroy() {
        executors.values.forEach { it.shutdown() }
        executors.clear()
    }
}
