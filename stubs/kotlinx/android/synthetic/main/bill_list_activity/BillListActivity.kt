// Stands in for the kotlin-android-extensions synthetic accessors of layout bill_list_activity.
package kotlinx.android.synthetic.main.bill_list_activity

import android.app.Activity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorrenor.module.personmodule.R
import com.google.android.material.tabs.TabLayout

/**
 * Getters call findViewById on each read, uncached, unlike the plugin's caching Activity
 * accessors.
 */
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
val Activity.tab: TabLayout get() = findViewById(R.id.tab)
val Activity.tv_income_money: TextView get() = findViewById(R.id.tv_income_money)
val Activity.tv_remain_money: TextView get() = findViewById(R.id.tv_remain_money)
val Activity.tv_select_month: TextView get() = findViewById(R.id.tv_select_month)
val Activity.tv_select_period: TextView get() = findViewById(R.id.tv_select_period)
