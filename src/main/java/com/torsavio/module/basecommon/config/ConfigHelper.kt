package com.torsavio.module.basecommon.config

import com.torsavio.module.basecommon.LxApi
import com.venus.library.baselibrary.config.EnvConfigManager
import com.venus.library.baselibrary.http.LxHttpUtil

object ConfigHelper {
    /**
     * Refreshes the upload credentials; the bucket they name is where uploads go. The callback
     * runs once they are stored.
     */
    fun updateSts(onUpdated: (() -> Unit)? = null) {
        LxHttpUtil.exec(LxApi.instance.getSts(), null, {
            // A missing bucket name keeps the stored one, and the callback still runs.
            it?.bucketName?.let { name -> EnvConfigManager.setOssBucketName(name) }
            onUpdated?.invoke()
        }, {}, {})
    }
}
