/*
 * Tracks the selected main page in one static field shared by all callers, and both setters write
 * it while both getters read it.
 */
package com.torsavio.module.business.ui.activity.main;

// 标记主页面状态
public final class MainPageState {

    private MainPageState() {
    }

    public final static MainPageState INSTANCE = new MainPageState();

    // 首页标识
    public final static int TAB_HOME = 0;
    // 其他标识
    public final static int TAB_OTHER = 1;
    // 当前页面
    private static int currentPage = 0;

    // 设置当前页面
    public final void setCurrentPage(int page) {
        // No range check is made, so values other than TAB_HOME or TAB_OTHER are stored as given.
        currentPage = page;
    }

    // 获取当前页面
    public final int getPage() {
        return currentPage;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final void setPage(int page) {
        currentPage = page;
    }
}
