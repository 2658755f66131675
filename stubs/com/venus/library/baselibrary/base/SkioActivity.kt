// Stand-in for the maker's base SDK: the screen template (title bar, layout, set-up hooks).
package com.venus.library.baselibrary.base

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

abstract class SkioActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    private var loading: Dialog? = null

    abstract fun getLayoutId(): Int

    open fun getBarTitle(): String? = null

    open fun getMenuText(): String? = null

    open fun getMenuListener(): (() -> Unit?)? = null

    open fun getNavigationIcon(): Int? = null

    open fun getNavigationListener(): (() -> Unit?)? = null

    open fun isBarDarkMode() = false

    open fun statusBarColor() = Color.BLACK

    open fun dealIntent(intent: Intent) {}

    open fun initView() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun registerListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = statusBarColor()
        if (!isBarDarkMode()) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        toolbar = Toolbar(this)
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutInflater.inflate(getLayoutId(), root, false).let {
            root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(root)
        setUpToolbar()
        dealIntent(intent)
        initView()
        initData(savedInstanceState)
        registerListener()
    }

    private fun setUpToolbar() {
        val title = getBarTitle()
        if (title == null) {
            toolbar.visibility = View.GONE
            return
        }
        toolbar.title = title
        getNavigationIcon()?.let { toolbar.setNavigationIcon(it) }
        getNavigationListener()?.let { listener -> toolbar.setNavigationOnClickListener { listener() } }
        getMenuText()?.let { text ->
            toolbar.menu.add(text).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            toolbar.setOnMenuItemClickListener {
                getMenuListener()?.invoke()
                true
            }
        }
    }

    fun closeActivity() = finish()

    fun showLoading() {
        if (loading == null) loading = ProgressDialog(this)
        loading?.show()
    }

    fun dismissLoading() {
        loading?.dismiss()
    }
}
