// Stand-in for the maker's base SDK: where the backend is (SPUtil key "env", set by whoever
// starts the app) and the upload bucket that the STS refresh gives.
package com.venus.library.baselibrary.config

import com.squareup.moshi.JsonClass
import com.venus.library.util.storage.SPUtil

object EnvConfigManager {
    @JsonClass(generateAdapter = true)
    class Env(var baseUrl: String, var tcpHost: String, var tcpPort: Int, var ossBucketName: String = "")

    private fun env() = SPUtil.getObject("env", Env::class.java) ?: error("no env setting (SPUtil key env)")

    fun saveEnv(env: Env) = SPUtil.saveObject("env", env)

    fun getBaseUrl() = env().baseUrl

    fun getTcpHost() = env().tcpHost

    fun getTcpPort() = env().tcpPort

    fun getOssBucketName() = env().ossBucketName

    fun setOssBucketName(name: String) = saveEnv(env().apply { ossBucketName = name })
}
