/*
 * Hosts SystemMsgFragment in a Robolectric FragmentActivity and drives its message list against
 * the backend's live message data. setUp starts the backend and signs in before commitNow adds the
 * fragment, so the view exists when the helpers read it. Each test calls refresh or clicks a view,
 * then polls with AppTesting.waitUntil until the adapter data or the load-state text shows the
 * answer. Between refreshes the test edits BackendServer.state.messages or stops the server to
 * shape the next answer. It also passes LxApi proxies to SystemMessagePresenter directly to get an
 * error answer and an answer with no list.
 */
package com.torsavio.module.business.presenters

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.message.PageResponse
import com.torsavio.module.basecommon.response.message.SystemMessage
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.fragments.SystemMsgFragment
import com.torsavio.module.business.webview.WebViewActivity
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.http.HttpResult
import com.venus.library.http.entity.VenusApiException
import io.reactivex.Single
import java.lang.reflect.Proxy
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import testing.AppTesting

/** Job 7: the system message list, hosted as on the main screen. */
@RunWith(RobolectricTestRunner::class)
class SystemMessagePresenterTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity controller and
     * fragment.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    private val fragment = SystemMsgFragment()
    /**
     * This is a getter because startBackend reseeds the backend by replacing its state object, and
     * a stored reference would then point at the old list.
     */
    private val messages get() = BackendServer.state.messages
    /**
     * These are getters because requireView only works after setUp has committed the fragment.
     */
    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rv_system_messages)
    private val loadState get() = fragment.requireView().findViewById<TextView>(R.id.tv_load_state)

    @Before fun setUp() {
        AppTesting.startBackend()
        AppTesting.signIn()
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @After fun tearDown() = controller.pause().stop().destroy().let {}

    @Suppress("UNCHECKED_CAST")
    private fun shown() = (list.adapter as BaseQuickAdapter<SystemMessage, *>).data.map { it.messageNo }
    private fun state() = loadState.text.toString()
    /**
     * The answer arrives on another thread, so each call passes the condition that marks its
     * result as done.
     */
    private fun refresh(until: () -> Boolean) {
        fragment.refresh()
        AppTesting.waitUntil("the refresh", condition = until)
    }

    @Test fun pagesUntilTheLastShowingErrorsAndRefreshRestartsAtPageOne() {
        val more = fragment.getString(R.string.str_load_more)
        val noMore = fragment.getString(R.string.str_no_more_data)
        // The backend sorts messages by messageTime, newest first, so the first page of ten is
        // expected as M01 through M10.
        refresh { shown().size == 10 }
        assertEquals((1..10).map { "M%02d".format(it) }, shown())
        assertEquals(more, state())
        // Clicking the load-state text loads the next page. The second page holds only three
        // messages, so the list grows to 13 and the state turns to no more data.
        loadState.performClick()
        AppTesting.waitUntil("the short page") { shown().size == 13 }
        assertEquals(noMore, state())
        refresh { shown().size == 10 } // from page 1 again
        assertEquals(more, state())
        // One full page that is the last of the pages
        messages.removeAll { it.messageNo!! > "M10" }
        // With only M01 to M10 left, the backend answers pages = (10 + 10 - 1) / 10 = 1, so page
        // one is also the last, even though it is full.
        refresh { state() == noMore }
        // An empty first page is shown as the list
        messages.clear()
        // With no messages the backend answers pages = (0 + 9) / 10 = 0 and an empty list; the
        // state is expected to stay at load more.
        refresh { shown().isEmpty() }
        assertEquals(more, state())

        messages.add(SystemMessage("M99"))
        refresh { shown().size == 1 }
        BackendServer.stop()
        // With the server stopped the request fails; the list is expected to clear and the state
        // to show an error text that names the backend host.
        refresh { shown().isEmpty() } // a failed refresh empties the list
        assertTrue(state(), "127.0.0.1" in state())
        // Every method of this proxy returns Single.error with a VenusApiException of code 1 and a
        // null message; the expected state text is "暂无数据".
        val failing = Proxy.newProxyInstance(LxApi::class.java.classLoader, arrayOf(LxApi::class.java)) { _, _, _ ->
            Single.error<Any>(VenusApiException(1, null))
        } as LxApi
        SystemMessagePresenter(failing).loadMessages(fragment, false)
        AppTesting.waitUntil("the fallback") { state() == "暂无数据" }
        // Every method of this proxy succeeds with a PageResponse whose list is null, on page 1 of
        // 1. A refresh with that answer is expected to show no more data.
        val noList = Proxy.newProxyInstance(LxApi::class.java.classLoader, arrayOf(LxApi::class.java)) { _, _, _ ->
            Single.just(HttpResult(0, null, PageResponse<SystemMessage>(null, 1, 1)))
        } as LxApi
        SystemMessagePresenter(noList).loadMessages(fragment, true)
        AppTesting.waitUntil("a refresh without a list") { state() == noMore }
    }

    @Test fun markAllReadAndAuditResultsOpenTheirPages() {
        refresh { shown().size == 10 }
        fragment.requireView().findViewById<TextView>(R.id.tv_read_all).performClick()
        // The backend's read/all path sets read on each message, so the wait checks the backend's
        // data rather than the screen.
        AppTesting.waitUntil("all read") { messages.all { it.read == true } }

        val audit = shown().indexOf("M06") // an audit result
        // The row must be scrolled into view and laid out on the main looper; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(audit)
        ShadowLooper.idleMainLooper()
        // With audit status 2, a click on the audit row is expected to raise a toast naming the
        // /person/user path.
        BackendServer.state.audit.status = 2
        list.findViewHolderForAdapterPosition(audit)!!.itemView.performClick()
        AppTesting.waitUntil("the user page") { ShadowToast.getTextOfLatestToast()?.contains("Path = [/person/user]") == true }
        // The common config is cached first because the status-1 click is expected to open
        // WebViewActivity with the config's completeInfo as its url.
        CommonCacheModel.getInstance().saveCommonConfig(BackendServer.state.config)
        BackendServer.state.audit.status = 1
        list.findViewHolderForAdapterPosition(audit)!!.itemView.performClick()
        var web: Intent? = null
        // nextStartedActivity takes each started intent off the queue, so the first non-null one
        // is kept in web.
        AppTesting.waitUntil("the webview") { web = AppTesting.nextStartedActivity(); web != null }
        assertEquals(WebViewActivity::class.java.name to BackendServer.state.config.completeInfo, web!!.component!!.className to web!!.getStringExtra("url"))
    }
}
