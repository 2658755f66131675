/*
 * Steps through characters from first toward last by step, stopping after it returns the character
 * equal to last. A range that runs against step's direction yields nothing.
 */
package com.fenrano.api

import java.util.NoSuchElementException

internal class CharRangeIterator(first: Char, last: Char, val step: Int) : CharIterator() {
    private val end: Int = last.toInt()
    /**
     * True only when the range is non-empty in step's direction; for example, 'a' to 'c' with step
     * -1 starts with nothing pending.
     */
    private var pending: Boolean = if (step > 0) first.compareTo(last) <= 0 else first.compareTo(last) >= 0
    private var next: Int = if (pending) first.toInt() else end

    override fun hasNext(): Boolean = pending

    override fun nextChar(): Char {
        val next = next
        if (next == end) {
            if (!pending) throw NoSuchElementException()
            this.pending = false
        } else {
            this.next = next + step
        }
        return next.toChar()
    }
}
