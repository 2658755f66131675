package com.fenrano.api

interface u4127 {
    fun log(msg: String)
    fun error(msg: String)
}
