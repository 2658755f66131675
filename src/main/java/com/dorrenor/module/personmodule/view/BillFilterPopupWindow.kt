/*
 * Popup that edits the bill filters. Building it inflates the layout and fills two grids with one
 * check box per config option. Each box carries its option code as tag and starts checked when the
 * incoming filter has an entry at that option's index. Confirm turns the checked boxes back into
 * new index-to-code arrays for the listener, then dismisses. Without a listener, confirm only
 * closes the popup.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView
import com.dorrenor.module.personmodule.R
import com.torsavio.module.basecommon.response.wallet.BillConfig

/**
 * The bill filter: the config's types and categories as check boxes, checked as the given filters
 * say (list index -> code). Confirm hands on the checked ones in new filters; reset unchecks all.
 */
class BillFilterPopupWindow(
    activity: Activity,
    billConfig: BillConfig,
    categoryFilter: SparseArray<Int>?,
    typeFilter: SparseArray<Int>?,
    position: Int
) : PopupWindow(activity.layoutInflater.inflate(R.layout.bill_filter_popup, null),
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    interface FilterConfirmListener {
        fun onConfirm(newCategoryFilter: SparseArray<Int>?, newTypeFilter: SparseArray<Int>?)
    }

    /**
     * Null until setFilterConfirmListener; confirm then reports nothing.
     */
    private var listener: FilterConfirmListener? = null
    /**
     * These initializers run before the init block below, and the inflated contentView already
     * exists from the superclass constructor.
     */
    private val typeBoxes = addBoxes(R.id.gl_bill_types, billConfig.types, typeFilter)
    private val categoryBoxes = addBoxes(R.id.gl_bill_categories, billConfig.categories, categoryFilter)

    init {
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // position must be 0, 1 or 2, or the array lookup throws.
        contentView.findViewById<TextView>(R.id.tv_filter_title).text = "筛选：" + arrayOf("全部", "仅收入", "仅支出")[position]
        // Reset only unchecks the boxes; nothing reaches the listener until confirm.
        contentView.findViewById<View>(R.id.btn_filter_reset).setOnClickListener {
            (typeBoxes + categoryBoxes).forEach { it.isChecked = false }
        }
        contentView.findViewById<View>(R.id.btn_filter_confirm).setOnClickListener {
            // Categories come first and types second, matching the interface order.
            listener?.onConfirm(categoryBoxes.toFilter(), typeBoxes.toFilter())
            dismiss()
        }
    }

    fun setFilterConfirmListener(listener: FilterConfirmListener) {
        this.listener = listener
    }

    fun showAt(anchor: View) = showAsDropDown(anchor)

    private fun addBoxes(gridId: Int, options: List<BillConfig.Option>?, filter: SparseArray<Int>?): List<CheckBox> {
        val grid = contentView.findViewById<ViewGroup>(gridId)
        return options.orEmpty().mapIndexed { i, option ->
            CheckBox(grid.context).apply {
                text = option.name
                tag = option.code
                // Matching is by index, not code: a filter {1→5} checks the second option whatever
                // that option's code is now.
                isChecked = filter?.get(i) != null
                grid.addView(this)
            }
        }
    }

    /**
     * With boxes 0 and 2 checked, carrying codes 3 and 7, this gives {0→3, 2→7}. The result is
     * empty, never null, when nothing is checked. The cast assumes each option code is an Int.
     */
    private fun List<CheckBox>.toFilter() = SparseArray<Int>().also { filter ->
        forEachIndexed { i, box -> if (box.isChecked) filter.put(i, box.tag as Int) }
    }
}
