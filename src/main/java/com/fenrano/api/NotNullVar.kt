package com.fenrano.api

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property with no initial value: reading it before the first write throws.
 */
internal class NotNullVar<T> : ReadWriteProperty<Any?, T> {
    private var value: Any? = null
    /**
     * A separate flag, so a written null counts as set and reads back as null.
     */
    private var set = false

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        check(set) { "Property ${property.name} should be initialized before get." }
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        set = true
    }
}
