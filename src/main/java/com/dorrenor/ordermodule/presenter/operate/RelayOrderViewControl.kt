package com.dorrenor.ordermodule.presenter.operate

import android.app.Activity
import java.lang.ref.WeakReference

/** Where a relay (back-to-back) order is shown: the order screen in front binds itself on resume. */
class RelayOrderViewControl private constructor() {
    /**
     * Held weakly so a closed screen can still be collected; get() may return null.
     */
    var host: WeakReference<Activity>? = null
        private set

    /**
     * Binding again replaces the previous screen.
     */
    fun bind(activity: Activity) {
        host = WeakReference(activity)
    }

    companion object {
        private val instance = RelayOrderViewControl()

        fun getInstance() = instance
    }
}
