package com.torsavio.module.basecommon.base

import com.torsavio.module.basecommon.LxApi
import com.venus.library.baselibrary.base.SkioActivity

/**
 * A screen with the backend at hand (the app's dependency container hands these out).
 */
abstract class BaseKoinActivity : SkioActivity() {
    /**
     * Reads LxApi.instance each time, so a changed base URL applies.
     */
    val api: LxApi
        get() = LxApi.instance

    /**
     * Returns the same object as api.
     */
    fun getBillRepository(): LxApi = api
}
