/*
 * Pages system messages into a BaseQuickAdapter list. The presenter does the loading and is handed
 * this fragment; the public methods here take the pages and states for the list. noMoreData gates
 * the load-more label: refresh clears it and asks for the first page, showNoMoreData sets it, and
 * while it is set taps on the label do nothing. Item taps dispatch on the message type.
 */
package com.torsavio.module.business.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrano.api.onClick
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.message.PageResponse
import com.torsavio.module.basecommon.response.message.SystemMessage
import com.torsavio.module.business.R
import com.torsavio.module.business.presenters.SystemMessagePresenter

/**
 * The system messages, a page at a time; an activity message opens its page, an audit message
 * the audit result.
 */
class SystemMsgFragment : Fragment(R.layout.fragment_system_msg) {
    /**
     * Built on first use, not when the fragment is constructed.
     */
    private val presenter by lazy { SystemMessagePresenter(LxApi.instance) }
    private var noMoreData = false
    private val adapter = object : BaseQuickAdapter<SystemMessage, BaseViewHolder>(R.layout.item_system_message) {
        override fun convert(holder: BaseViewHolder, item: SystemMessage) {
            holder.setText(R.id.tv_message_title, item.title).setText(R.id.tv_message_content, item.content)
        }
    }
    /**
     * Looked up on every access through requireView, so it can only be used while the fragment has
     * a view.
     */
    private val loadState: TextView
        get() = requireView().findViewById(R.id.tv_load_state)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_system_messages).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SystemMsgFragment.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            val message = adapter.getItem(position)
            // Only types 2 and 3 act, and any other type ignores the tap; null ids reach the
            // presenter as empty strings.
            when (message.type) {
                TYPE_ACTIVITY -> presenter.openActivityDetail(message.activityId.orEmpty(), message.activityDate.orEmpty(), requireActivity())
                TYPE_AUDIT -> presenter.checkAuditResult(this)
            }
        }
        view.findViewById<View>(R.id.tv_read_all).onClick { presenter.markAllMessagesRead(this) }
        loadState.onClick { if (!noMoreData) presenter.loadMessages(this, false) }
    }

    fun refresh() {
        noMoreData = false
        loadState.setText(R.string.str_load_more)
        presenter.loadMessages(this, true)
    }

    fun refreshMessages(data: PageResponse<SystemMessage>) = adapter.setList(data.list)

    /**
     * A page with a null list adds nothing and leaves the current rows in place.
     */
    fun appendMessages(data: PageResponse<SystemMessage>) {
        data.list?.let { adapter.addData(it) }
    }

    fun showNoMoreData() {
        noMoreData = true
        loadState.setText(R.string.str_no_more_data)
    }

    /**
     * A failed refresh empties the list, while a failed next page keeps the rows already shown; in
     * both cases the label shows the message.
     */
    fun showError(msg: String, isRefresh: Boolean) {
        if (isRefresh) adapter.setList(null)
        loadState.text = msg
    }

    companion object {
        const val TYPE_ACTIVITY = 2
        const val TYPE_AUDIT = 3
    }
}
