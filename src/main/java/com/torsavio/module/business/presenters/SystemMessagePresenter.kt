/*
 * Connects LxApi calls to the system-message screen and routes the user based on the results.
 * Paging state is kept here: pageNum starts at 1 with a page size of 10, a refresh resets it, and
 * it moves forward only after a page arrives with items. Marking all messages read ignores the
 * outcome. Opening an activity detail navigates only when data comes back. Checking the audit
 * result opens a web view or the person page.
 */
package com.torsavio.module.business.presenters

import androidx.fragment.app.FragmentActivity
import com.fenrano.api.Router
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.business.ui.fragments.SystemMsgFragment
import com.venus.library.activity.utils.Utils
import com.venus.library.baselibrary.cache.CommonCacheModel
import com.venus.library.baselibrary.http.exec
import com.venus.library.baselibrary.utils.JumpUtil

class SystemMessagePresenter(val api: LxApi) {
    /**
     * Holds the next page to request; an empty or failed response leaves it unchanged, so the next
     * load asks for the same page again.
     */
    private var pageNum = 1
    private var pageSize = 10

    fun markAllMessagesRead(fragment: SystemMsgFragment){
        // All three callbacks are empty, so neither success nor failure changes the screen.
        api.updateAllReadMsg()
            .exec(
                fragment,
                onSuccess = {

                },
                onError = {

                },
                onApiError = {

                },
            )
    }

    fun loadMessages(fragment: SystemMsgFragment, isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
        }

        api.getMessageList(pageNum, pageSize)
            .exec(
                fragment,
                onSuccess = { data ->
                    if (data != null) {
                        if (!data.list.isNullOrEmpty()) {
                            // For example, a refresh that returns 10 items sets pageNum to 2, and
                            // the next load-more asks for page 2.
                            pageNum++
                        }
                        if (isRefresh) {
                            fragment.refreshMessages(data)
                        } else {
                            fragment.appendMessages(data)
                        }
                        
                        // 判断接口返回的数据是否为空或者数量小于pageSize才showNoMoreData
                        when {
                            // An empty load-more page, or a page with 1 to 9 items, ends paging;
                            // an empty refresh matches neither branch.
                            !isRefresh && data.list.isNullOrEmpty() -> fragment.showNoMoreData()
                            (data.list?.size ?: 0) in 1 until pageSize -> fragment.showNoMoreData()
                        }
                        
                        // This server-side check runs separately from the when above, so one
                        // response can call showNoMoreData twice, for example 4 items on the last
                        // page.
                        if (data.pageNum == data.pages){
                            fragment.showNoMoreData()
                        }
                    } else {
                        fragment.showNoMoreData()
                    }
                },
                onError = {
                    fragment.showError(it.msg ?: "暂无数据", isRefresh)
                },
                onApiError = {
                    fragment.showError(it.msg ?: "暂无数据", isRefresh)
                }
            )
    }

    fun openActivityDetail(activityId: String, activityDate: String, activity: FragmentActivity) {
        api.getActivityDetail(activityId, activityDate)
            .exec(activity, noTipIfException = true,
                onSuccess = { data ->
                    if (data != null) {
                        Utils.jumpActivityDetail(data)
                    }
                },
                onError = {},
                onApiError = {}
            )
    }

    fun checkAuditResult(fragment: SystemMsgFragment) {
        api.getAuditResult()
            .exec(
                fragment.activity,
                noTipIfException = true,
                onSuccess = {
                    when (it?.status) {
                        // Status 1 opens the configured completeInfo URL in a web view and does
                        // nothing if that URL is null; any other status, including a null result,
                        // opens the person page.
                        1 -> {
                            CommonCacheModel.getInstance().commonConfig.completeInfo?.let { url ->
                                Router.getInstance().build("/app/webview").withString("url", url).navigation()
                            }
                        }

                        else -> {
                            JumpUtil.gotoPath("/person/user")
                        }
                    }
                },
                onError = {
                },
                onApiError = {}
            )
    }
}
