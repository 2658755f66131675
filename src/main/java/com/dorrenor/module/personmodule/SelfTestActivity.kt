/*
 * Runs a step-by-step self test on screen. initData hands the api, a main-looper Handler and this
 * activity to SelfTestPresenter, which reports progress back through the public on… callbacks. A
 * step's row exists only after onStepAdded, so that call must come before the step's other
 * callbacks. Later calls for a step with no row change nothing. canContinue tells the caller
 * whether the screen is still live.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorrenor.module.personmodule.presenter.SelfTestPresenter
import com.torsavio.module.basecommon.base.BaseKoinActivity

/**
 * The self test: network, location, account and work status checked one after another, each
 * step's state in its row.
 */
@Route(path = "/person/selftest")
class SelfTestActivity : BaseKoinActivity() {
    /**
     * Labels indexed by step number, so steps passed to onStepAdded must be 0 to 3; any other
     * value makes showStep throw once the row exists.
     */
    private val stepNames = arrayOf("网络", "定位", "账户", "出车状态")
    /**
     * Rows keyed by step; adding the same step twice adds a second view, and only the newer one
     * keeps updating.
     */
    private val rows = HashMap<Int, TextView>()

    override fun getLayoutId() = R.layout.self_test_activity

    override fun getBarTitle(): String? = "自检"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit?)? = { finish() }

    override fun initData(savedInstanceState: Bundle?) {
        // Work posted through this Handler runs on the UI thread, where the row views may be
        // changed.
        SelfTestPresenter(api, Handler(Looper.getMainLooper()), this).startChecks()
    }

    fun canContinue() = !isFinishing && !isDestroyed

    fun onCheckStarted() = showState("正在检测…")

    fun onStepAdded(step: Int) {
        // Padding is in pixels, 24 above and below each row.
        val row = TextView(this).apply { setPadding(0, 24, 0, 24) }
        findViewById<LinearLayout>(R.id.ll_self_test_steps).addView(row)
        rows[step] = row
        showStep(step, "待检测")
    }

    fun onStepStarted(step: Int) = showStep(step, "检测中")

    fun onStepPassed(step: Int) = showStep(step, "正常")

    fun onStepFailed(step: Int) = showStep(step, "异常")

    fun onCheckFinished() = showState("检测完成")

    private fun showState(text: String) {
        findViewById<TextView>(R.id.tv_self_test_state).text = text
    }

    private fun showStep(step: Int, state: String) {
        // Only the step's own row is changed; the right side is not evaluated when no row exists.
        rows[step]?.text = "${stepNames[step]}：$state"
    }
}
