package com.fenrano.api

interface u3523<F, T> {
    fun convert(from: F): T
}
