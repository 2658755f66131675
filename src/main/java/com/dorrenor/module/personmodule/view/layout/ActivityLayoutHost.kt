package com.dorrenor.module.personmodule.view.layout

import java.util.Date

/**
 * A screen that holds the chosen date range; its pickers and lists read it.
 */
interface ActivityLayoutHost {
    /**
     * Null leaves that end of the range open.
     */
    var selectedStartDate: Date?
    var selectedEndDate: Date?
}
