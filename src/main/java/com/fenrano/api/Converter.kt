/*
 * Turns one value into another; ListConverter applies it to each list item.
 */
package com.fenrano.api

interface Converter<F, T> {
    fun convert(from: F): T
}
