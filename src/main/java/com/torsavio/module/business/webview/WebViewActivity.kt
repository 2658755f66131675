/*
 * Loads the URL from the "url" extra into the layout's WebView, with an empty bar title and a back
 * icon that finishes the activity.
 */
package com.torsavio.module.business.webview

import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.module.business.R
import com.venus.library.baselibrary.base.SkioActivity

/**
 * Shows the page at the "url" extra.
 */
@Route(path = "/app/webview")
class WebViewActivity : SkioActivity() {
    override fun getLayoutId() = R.layout.activity_webview

    override fun getBarTitle(): String = ""

    override fun getNavigationIcon() = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit?) = { finish() }

    override fun initView() {
        // A missing extra is passed on as an empty string.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
