/*
 * Checks that three generated click listeners pass the clicked view, or an item click's adapter,
 * view and position, through to the lambda they wrap. The expected list is every recorded value in
 * call order.
 */
package com.fenrano.api

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.business.presenters.OrderRestoreClickListener
import com.torsavio.module.business.ui.fragments.`EventMsgFragment$1`
import com.torsavio.module.login.protocol.`ProtocolDialog$1`
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClickClosuresTest {
    /**
     * One view is shared by all three clicks, so each entry compares equal to the same view.
     */
    private val view = View(RuntimeEnvironment.getApplication())
    private val clicks = mutableListOf<Any>()

    @Test
    fun aClickGoesThroughItsClosureToTheAction() {
        // three slots: listener, view, join point
        `ProtocolDialog$1` { clicks.add(it) }.onClick(view)
        // three slots too, through AspectInvoker
        OrderRestoreClickListener { clicks.add(it) }.onClick(view)
        // five slots: listener, adapter, view, position, join point
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(0) {
            override fun convert(holder: BaseViewHolder, item: String) {}
        }
        // Item position 3 has to come back unchanged as the last recorded value.
        `EventMsgFragment$1` { a, v, position -> clicks.addAll(listOf(a, v, position)) }.onItemClick(adapter, view, 3)

        assertEquals(listOf(view, view, adapter, view, 3), clicks)
    }
}
