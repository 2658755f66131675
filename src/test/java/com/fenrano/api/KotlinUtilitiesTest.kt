/*
 * Plain JUnit checks for PropertyDelegates, CharRangeIterator, ComparableClosedRange and
 * NullableNothingTypeProvider, with no Robolectric runner.
 */
package com.fenrano.api

import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class KotlinUtilitiesTest {
    /**
     * observed logs each old-to-new change; evenOnly accepts only even values; late throws until
     * it has been set.
     */
    private class Holder {
        val changes = mutableListOf<Pair<Int, Int>>()
        var observed: Int by PropertyDelegates.observable(1) { _, old, new -> changes.add(old to new) }
        var evenOnly: Int by PropertyDelegates.vetoable(0) { _, _, new -> new % 2 == 0 }
        var late: String by PropertyDelegates.notNull()
    }

    /**
     * Inside this test class the name hides kotlin.ranges.IntRange. isOrdered decides both
     * membership and emptiness.
     */
    private class IntRange(override val start: Int, override val endInclusive: Int) : ComparableClosedRange<Int> {
        override fun isOrdered(a: Int, b: Int) = a <= b
    }

    @Test
    fun propertyDelegates() {
        val holder = Holder()
        holder.observed = 5
        assertEquals(listOf(1 to 5), holder.changes)
        assertEquals(5, holder.observed)

        holder.evenOnly = 3
        assertEquals(0, holder.evenOnly)
        holder.evenOnly = 4
        assertEquals(4, holder.evenOnly)

        assertTrue(runCatching { holder.late }.exceptionOrNull() is IllegalStateException)
        holder.late = "set"
        assertEquals("set", holder.late)
    }

    @Test
    fun charRangeIterator() {
        // Starting at c with a step of 1 toward a yields nothing.
        assertFalse(CharRangeIterator('c', 'a', 1).hasNext())
        val iterator = CharRangeIterator('a', 'e', 2)
        // With a step of 2, a to e gives a, c and e; a fourth call throws.
        assertEquals(listOf('a', 'c', 'e'), List(3) { iterator.nextChar() })
        assertFalse(iterator.hasNext())
        assertTrue(runCatching { iterator.nextChar() }.exceptionOrNull() is NoSuchElementException)
        assertEquals(listOf('c', 'b', 'a'), CharRangeIterator('c', 'a', -1).asSequence().toList())
    }

    @Test
    fun comparableClosedRange() {
        val range = IntRange(2, 4)
        assertTrue(2 in range && 4 in range)
        assertFalse(1 in range || 5 in range)
        assertFalse(range.isEmpty())
        // 5 <= 4 is false, so this range is empty.
        assertTrue(IntRange(5, 4).isEmpty())
    }

    @Test
    fun nullableNothingTypeProvider() {
        val provider = NullableNothingTypeProvider()
        // The type comes from the default built-ins module and must be a nullable Nothing, while
        // value stays null.
        val type = provider.provideType(DefaultBuiltIns().builtInsModule)
        assertNull(provider.value)
        assertTrue(KotlinBuiltIns.isNothingOrNullableNothing(type))
        assertTrue(type.isMarkedNullable)
    }
}
