/*
 * Dialog that returns a bill date range through setOnDateRangeSelectedListener. init takes the
 * current range from the host activity, falling back to today, and seeds the year and month
 * pickers and both day pickers from it. A radio group shows either the month panel or the period
 * panel. Confirm builds the first and last day from whichever panel is visible and passes them to
 * the listener; cancel closes without calling it.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.RadioGroup
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.view.layout.ActivityLayoutHost
import com.torsavio.module.basecommon.extens.endOfDay
import java.util.Calendar
import java.util.Date

/**
 * Picks the bill range, starting from the host's: a whole month (monthly mode) or a start and an
 * end day (period mode); the user may switch modes. The range runs from the first day's start to
 * the last day's end.
 */
class CustomTimePickerDialog(activity: Activity, showMonthly: Boolean) : Dialog(activity) {
    private var listener: ((Date?, Date?) -> Unit)? = null

    init {
        setContentView(R.layout.bill_time_picker_dialog)
        // The activity must implement ActivityLayoutHost, or this cast throws.
        val host = activity as ActivityLayoutHost
        val now = Calendar.getInstance()
        val start = Calendar.getInstance().apply { time = host.selectedStartDate ?: now.time }
        val end = Calendar.getInstance().apply { time = host.selectedEndDate ?: now.time }
        val year = findViewById<NumberPicker>(R.id.np_year).apply {
            // Only the current year and the five before it can be picked.
            minValue = now.get(Calendar.YEAR) - 5
            maxValue = now.get(Calendar.YEAR)
            value = start.get(Calendar.YEAR)
        }
        val month = findViewById<NumberPicker>(R.id.np_month).apply {
            minValue = 1
            maxValue = 12
            // Calendar months run from 0, the picker shows 1 to 12.
            value = start.get(Calendar.MONTH) + 1
        }
        val pickers = listOf(start to R.id.dp_start, end to R.id.dp_end).map { (day, id) ->
            findViewById<DatePicker>(id).apply {
                // DatePicker months also run from 0, so values pass straight through.
                updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            }
        }
        val monthPanel = findViewById<View>(R.id.ll_pick_month)
        val periodPanel = findViewById<View>(R.id.ll_pick_period)
        findViewById<RadioGroup>(R.id.rg_picker_mode).apply {
            setOnCheckedChangeListener { _, id ->
                monthPanel.visibility = if (id == R.id.rb_pick_month) View.VISIBLE else View.GONE
                // Any id other than the month button shows the period panel.
                periodPanel.visibility = if (id == R.id.rb_pick_month) View.GONE else View.VISIBLE
            }
            // The change listener is set first, so this check also sets the panels' initial
            // visibility.
            check(if (showMonthly) R.id.rb_pick_month else R.id.rb_pick_period)
        }
        findViewById<View>(R.id.btn_picker_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_picker_confirm).setOnClickListener {
            // The mode is read from the panel's visibility, which the radio listener keeps in
            // step.
            val days = if (monthPanel.visibility == View.VISIBLE) {
                val first = day(year.value, month.value - 1, 1)
                // getActualMaximum gives the month's real length: February in a leap year yields
                // the 1st and the 29th.
                listOf(first, day(year.value, month.value - 1, first.getActualMaximum(Calendar.DAY_OF_MONTH)))
            } else {
                // Sorting swaps a reversed choice, so a start on the 10th and an end on the 3rd
                // become the 3rd to the 10th.
                pickers.map { day(it.year, it.month, it.dayOfMonth) }.sortedBy { it.timeInMillis }
            }
            listener?.invoke(days[0].time, days[1].time.endOfDay())
            dismiss()
        }
    }

    fun setOnDateRangeSelectedListener(listener: (startDate: Date?, endDate: Date?) -> Unit) {
        this.listener = listener
    }

    private fun day(year: Int, month: Int, day: Int) = Calendar.getInstance().apply {
        // clear() zeroes the time fields, so the result is midnight of that day rather than
        // carrying the current time.
        clear()
        set(year, month, day)
    }
}
