package com.torsavio.library.map.entity

/** A parallel road (main or side road) the navigation offers to switch to, and whether it is shown. */
data class ParallelRoadState(val roadType: Int, val isShow: Boolean)
