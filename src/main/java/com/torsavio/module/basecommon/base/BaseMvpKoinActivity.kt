package com.torsavio.module.basecommon.base

import android.os.Bundle
import com.torsavio.module.basecommon.LxApi
import com.venus.arch.mvp.RequiresPresenter

/**
 * A screen whose presenter, named by @RequiresPresenter, is made with the backend before the
 * screen is set up.
 */
abstract class BaseMvpKoinActivity<V, P> : BaseKoinActivity() {
    var presenter: P? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without @RequiresPresenter the presenter stays null.
        val presenterClass = javaClass.getAnnotation(RequiresPresenter::class.java)?.value?.java
        @Suppress("UNCHECKED_CAST")
        presenter = presenterClass?.getConstructor(LxApi::class.java)?.newInstance(api) as P?
        super.onCreate(savedInstanceState)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindTarget(): V = this as V
}
