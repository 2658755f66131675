/*
 * Hosts the driver's main screen. initView builds the tool list and attaches the system message
 * fragment. initData wires the presenter and two view models, observes added and removed push
 * messages, and the presenter calls back into the public show and refresh methods. Work state is
 * read from UserSession, and the two tabs swap the home layout with the fragment container.
 */
package com.torsavio.module.business.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrano.api.MessageRepository
import com.fenrano.api.UserSession
import com.fenrano.api.onClick
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.response.driver.AdResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.TodaySummaryResponse
import com.torsavio.module.basecommon.response.message.PageResponse
import com.torsavio.module.basecommon.response.message.SystemMessage
import com.torsavio.module.basecommon.utils.location.LocationHelper
import com.torsavio.module.basecommon.utils.location.LocationViewModelProvider
import com.torsavio.module.business.R
import com.torsavio.module.business.presenters.MainPresenter
import com.torsavio.module.business.ui.activity.main.MainPageListener
import com.torsavio.module.business.ui.activity.main.MainPageState
import com.torsavio.module.business.ui.fragments.SystemMsgFragment
import com.torsavio.module.business.viewmodel.HandleWorkViewModel
import com.torsavio.module.business.viewmodel.MessageViewModel
import com.dorrenor.widget.toast.ToastUtils
import com.venus.library.baselibrary.entity.UserEntity
import com.venus.library.baselibrary.utils.JumpUtil
import com.venus.library.util.base.ConvertHelper
import java.math.BigDecimal

/**
 * The main screen: work status and its control, today's summary, banner, latest message, tools,
 * and the system messages page.
 */
@Route(path = "/app/main")
class MainActivity : BaseKoinActivity(), MainPageListener {
    private lateinit var presenter: MainPresenter
    private lateinit var viewModel: HandleWorkViewModel
    lateinit var messageViewModel: MessageViewModel
    /**
     * Push message titles on screen, with no repeated messageNo; each new batch goes in front.
     */
    private val pushMessages = mutableListOf<MessageEntity>()
    private val toolsAdapter = object : BaseQuickAdapter<QueryToolsResponse, BaseViewHolder>(R.layout.item_tool) {
        override fun convert(holder: BaseViewHolder, item: QueryToolsResponse) {
            holder.setText(R.id.tv_tool_title, item.title)
        }
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun getBarTitle(): String = getString(R.string.app_name)

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_tools).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = toolsAdapter
        }
        // A tap on a tool opens its link
        toolsAdapter.setOnItemClickListener(`MainActivity$1` { adapter, _, position ->
            (adapter.getItem(position) as QueryToolsResponse).skipId?.let { JumpUtil.gotoWebview(it) }
        })
        // commitNow attaches the fragment synchronously, so the findFragmentById call in
        // onPageSelected can already find it.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, SystemMsgFragment()).commitNow()
        // Starts on the home tab, which also hides the fragment container and sets the message
        // dot.
        onPageSelected(MainPageState.TAB_HOME)
    }

    override fun initData(savedInstanceState: Bundle?) {
        presenter = MainPresenter(this, api)
        // The factory lambda runs only when this activity has no HandleWorkViewModel yet; after a
        // rotation, the retained one is returned.
        viewModel = ViewModelProvider(this, factory { HandleWorkViewModel(api) }).get(HandleWorkViewModel::class.java)
        messageViewModel = ViewModelProvider(this, factory {
            MessageViewModel(MessageRepository(api, AppDatabase.getInstance(this).messageDao()))
        }).get(MessageViewModel::class.java)
        // The first list is the stored messages, later ones the newly saved; a deleted one leaves
        messageViewModel.messages.observe(this, Observer { list ->
            pushMessages.addAll(0, list.filter { m -> pushMessages.none { it.messageNo == m.messageNo } })
            showPushMessages()
        })
        messageViewModel.latestMessage.observe(this, Observer { deleted ->
            pushMessages.removeAll { it.messageNo == deleted.messageNo }
            showPushMessages()
        })
        messageViewModel.loadAll()
        // Location starts again once the permission is granted
        LocationViewModelProvider.instance.liveData.observe(this, Observer { if (it && !isFinishing) LocationHelper.getInstance().startLocation() })
        presenter.initialize(this, viewModel)
        presenter.checkAppUpdate()
        // Fills the driver line and work status from the cached session before any network reply.
        refreshWorkStatus()
    }

    override fun registerListener() {
        findViewById<View>(R.id.btn_work).onClick {
            // When online, the button reads stop work (see refreshWorkStatus), and a tap goes to
            // startWork. Offline, in service or unknown goes to startWorkWithTts.
            if (UserSession.getInstance().workStatus == UserEntity.WorkStatus.ONLINE) presenter.startWork(this)
            else presenter.startWorkWithTts(this, true)
        }
        findViewById<View>(R.id.tv_tab_home).onClick { onPageSelected(MainPageState.TAB_HOME) }
        findViewById<View>(R.id.tv_tab_message).onClick { onPageSelected(MainPageState.TAB_OTHER) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen reloads state and today's
        // numbers.
        presenter.refreshState()
        presenter.queryTodaySummary()
    }

    override fun onDestroy() {
        // The presenter lets go of this activity before the base class's own onDestroy runs.
        presenter.release(this)
        super.onDestroy()
    }

    override fun onPageSelected(position: Int) {
        // Any position other than TAB_HOME shows the message fragment and hides the home layout.
        MainPageState.INSTANCE.setCurrentPage(position)
        val home = position == MainPageState.TAB_HOME
        findViewById<View>(R.id.layout_home).visibility = if (home) View.VISIBLE else View.GONE
        findViewById<View>(R.id.fragment_container).visibility = if (home) View.GONE else View.VISIBLE
        if (!home) {
            // Looking at the messages clears the new message mark
            UserSession.getInstance().newMessage.setNewMessageType(false)
            (supportFragmentManager.findFragmentById(R.id.fragment_container) as? SystemMsgFragment)?.refresh()
        }
        // Runs after the clear above, so opening the message tab hides the dot at once.
        refreshMessageEntry()
    }

    fun reset() = onPageSelected(MainPageState.TAB_HOME)

    fun refreshWorkStatus() {
        val user = UserSession.getInstance().cachedUser
        text(R.id.tv_driver_info, getString(R.string.str_driver_info, user.name.orEmpty(), user.carNo.orEmpty()))
        val status = UserSession.getInstance().workStatus
        // Any status outside the three known values shows the unknown text.
        text(R.id.tv_work_status, getString(when (status) {
            UserEntity.WorkStatus.ONLINE -> R.string.str_work_status_online
            UserEntity.WorkStatus.OFFLINE -> R.string.str_work_status_offline
            UserEntity.WorkStatus.ON_SERVICE -> R.string.str_work_status_on_service
            else -> R.string.str_work_status_unknown
        }))
        // Only ONLINE shows the stop label; offline, in service and unknown all offer start.
        text(R.id.btn_work, getString(if (status == UserEntity.WorkStatus.ONLINE) R.string.str_stop_work else R.string.str_start_work))
    }

    fun refreshMessageEntry() {
        findViewById<View>(R.id.view_message_dot).visibility =
            if (UserSession.getInstance().newMessage.isNewMessageType) View.VISIBLE else View.GONE
    }

    fun refreshUnreadCount() = presenter.loadMessageList(this)

    fun showNewMessageTip() {
        ToastUtils.show(getString(R.string.str_new_message_tip))
    }

    fun showTools(tools: List<QueryToolsResponse>) {
        toolsAdapter.setList(tools)
    }

    /**
     * Ad titles are joined one per line; a null title shows as an empty line.
     */
    fun showBanner(ads: List<AdResponse>) = text(R.id.tv_banner, ads.joinToString("\n") { it.title.orEmpty() })

    fun showSecondaryAds(ads: List<AdResponse>) = text(R.id.tv_secondary_ads, ads.joinToString("\n") { it.title.orEmpty() })

    fun showMessageList(page: PageResponse<SystemMessage>?) {
        // Only the first entry of the page is shown. A null page, a null list or an empty list
        // leaves the previous text in place.
        page?.list?.firstOrNull()?.let { text(R.id.tv_latest_message, getString(R.string.str_latest_message, it.title)) }
    }

    /**
     * A null count, income or minutes shows as zero. Income is in fen and passes through
     * ConvertHelper.fen2yuan before formatting.
     */
    fun showTodaySummary(summary: TodaySummaryResponse) = text(
        R.id.tv_today_summary, getString(
            R.string.str_today_summary, summary.orderCount ?: 0,
            ConvertHelper.fen2yuan(summary.income ?: BigDecimal.ZERO), summary.onlineMinutes ?: 0
        )
    )

    private fun showPushMessages() {
        // Redraws the whole list, one title per line, after every addition or removal.
        text(R.id.tv_push_messages, pushMessages.joinToString("\n") { it.title.orEmpty() })
    }

    private fun text(id: Int, value: CharSequence) {
        findViewById<TextView>(id).text = value
    }

    /**
     * Wraps a lambda as a ViewModelProvider.Factory that ignores the requested class and casts
     * whatever the lambda returns. It works only when get() asks for the type the lambda builds,
     * as both calls in initData do.
     */
    private fun <T : ViewModel> factory(create: () -> T) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = create() as VM
    }
}
