// Stand-in for the maker's base SDK: key-value storage on SharedPreferences, objects as JSON.
package com.venus.library.util.storage

import android.content.Context
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.util.json.MoshiFactory

object SPUtil {
    private val sp
        get() = BaseApplication.getAppContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun <T> getObject(key: String, clazz: Class<T>): T? =
        sp.getString(key, null)?.let { MoshiFactory.build().adapter(clazz).fromJson(it) }

    fun <T> saveObject(key: String, value: T?) {
        val json = value?.let { MoshiFactory.build().adapter<T>(it.javaClass).toJson(it) }
        sp.edit().putString(key, json).apply()
    }
}
