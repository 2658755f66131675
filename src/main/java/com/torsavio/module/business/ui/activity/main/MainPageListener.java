/*
 * Callback contract that receives the index of a newly selected page.
 */
package com.torsavio.module.business.ui.activity.main;

// 主页面滑动监听
public interface MainPageListener {
    void onPageSelected(int position);
}
