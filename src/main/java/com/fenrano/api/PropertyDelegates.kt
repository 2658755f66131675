/*
 * Builds property delegates: observable reports each assignment after it is stored, vetoable lets
 * a callback accept or reject it beforehand, and notNull returns a NotNullVar.
 */
package com.fenrano.api

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

public object PropertyDelegates {
    public inline fun <T> observable(initialValue: T, crossinline onChange: (KProperty<*>, old: T, new: T) -> Unit): ReadWriteProperty<Any?, T> {
        return object : ObservableProperty<T>(initialValue) {
            /**
             * ObservableProperty calls this after storing the new value, even when old and new are
             * equal.
             */
            override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) = onChange(property, oldValue, newValue)
        }
    }

    public fun <T> notNull(): ReadWriteProperty<Any?, T> = NotNullVar()

    public inline fun <T> vetoable(initialValue: T, crossinline onChange: (KProperty<*>, old: T, new: T) -> Boolean): ReadWriteProperty<Any?, T> {
        return object : ObservableProperty<T>(initialValue) {
            /**
             * Returning false keeps the old value, and the new one is discarded.
             */
            override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean = onChange(property, oldValue, newValue)
        }
    }
}
