package com.fenrano.api

import kotlin.ranges.ClosedRange

@SinceKotlin("1.1")
interface ComparableClosedRange<T : Comparable<T>> : ClosedRange<T> {
    /**
     * Both bounds are inclusive, so a value equal to start or end counts as contained.
     */
    override fun contains(value: T): Boolean {
        return isOrdered(this.start, value) && isOrdered(value, this.endInclusive)
    }

    /**
     * The range is empty when start comes after end, as judged by isOrdered.
     */
    override fun isEmpty(): Boolean = !isOrdered(this.start, this.endInclusive)

    // Whether a comes no later than b in this range's ordering
    fun isOrdered(a: T, b: T): Boolean
}
