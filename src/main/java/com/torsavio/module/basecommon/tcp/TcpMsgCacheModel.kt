/*
 * Caches outgoing TCP messages that failed to send and resends them later, through a lazily
 * created singleton. saveSendFailMsg encodes a NettyMsgEntity as JSON and inserts it with its
 * location time and coordinates. resentFailMsg reads every stored row back, rebuilds each message,
 * hands it to TcpUtil and deletes the row once the send reports success. Both start on the main
 * dispatcher, do database and JSON work on the IO dispatcher, and share one DAO.
 */
package com.torsavio.module.basecommon.tcp

import android.database.sqlite.SQLiteException
import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.db.TcpMsgDao
import com.torsavio.module.basecommon.entity.TcpMsgEntity
import com.venus.library.baselibrary.base.BaseApplication
import com.venus.library.location.common.entity.VenusLocation
import com.venus.library.log.LogUtil
import com.venus.library.netty.data.NettyMsgEntity
import com.venus.library.util.json.MoshiFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Children run under one SupervisorJob, so one failing launch does not cancel the others; the
 * getter reads job only when it is called.
 */
class TcpMsgCacheModel private constructor() : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    private val job = SupervisorJob()
    private var msgDao: TcpMsgDao

    init {
        // Obtained once from the application context and reused by every later call.
        msgDao = AppDatabase.getInstance(BaseApplication.getAppContext()).tcpMsgDao()
    }

    // Reports 1 when all cached messages were resent, -1 when a send failed, -2 on a database error
    fun resentFailMsg(callback: SendFailCallback) {
        launch(coroutineContext) {
            val result = withContext(Dispatchers.IO) {
                // A SQLiteException, or a null list, ends the work with CODE_DB_ERROR before
                // anything is sent.
                val msgList = try {
                    msgDao.all
                } catch (e: SQLiteException) {
                    LogUtil.e(e)
                    null
                } ?: return@withContext SendFailCallback.CODE_DB_ERROR

                var code: Int = SendFailCallback.CODE_SUCCESS

                // With no rows there is nothing to resend, so the result is CODE_SUCCESS.
                if (msgList.isEmpty()) return@withContext code

                msgList.forEach { entity ->
                    val msgEntity = fromJson(entity.msg)

                    // Rows whose JSON cannot be parsed are skipped and leave code unchanged.
                    msgEntity?.let {
                        TcpUtil.getInstance().sendMsgWithCallback(it) {
                            onResult { result, _ ->
                                if (result) {
                                    try {
                                        // Removes the row by the location time that
                                        // saveSendFailMsg stored with it.
                                        msgDao.deleteByLocationTime(entity.locationTime)
                                    } catch (e: SQLiteException) {
                                        LogUtil.e(e)
                                        code = SendFailCallback.CODE_DB_ERROR
                                    }
                                } else {
                                    code = SendFailCallback.CODE_SEND_FAILED
                                }
                            }
                        }
                    }
                }

                return@withContext code
            }
            // Runs back on the main dispatcher after withContext returns.
            callback.onResult(result)
        }
    }

    fun saveSendFailMsg(msgEntity: NettyMsgEntity, location: VenusLocation) {
        launch(coroutineContext) {
            withContext(Dispatchers.IO) {
                val jsonMsg = toJson(msgEntity)
                // When toJson returns null, the message is dropped without writing a row.
                jsonMsg?.let {
                    try {
                        msgDao.insert(
                            TcpMsgEntity(
                                it,
                                location.locationTime,
                                "${location.latitude},${location.longitude}"
                            )
                        )
                    } catch (e: SQLiteException) {
                        LogUtil.e(e)
                    }
                }
            }
        }
    }

    /**
     * Copies five fields into TcpMsgJson and encodes it with a newly built Moshi adapter; any
     * exception yields null.
     */
    private fun toJson(entity: NettyMsgEntity): String? {
        return try {
            val json = TcpMsgJson(
                entity.id,
                entity.confirm,
                entity.type,
                entity.body,
                entity.time
            )
            val adapter = MoshiFactory.build().adapter(TcpMsgJson::class.java)
            adapter.toJson(json)
        } catch (e: Exception) {
            null
        }
    }

    private fun fromJson(json: String): NettyMsgEntity? {
        return try {
            val adapter = MoshiFactory.build().adapter(TcpMsgJson::class.java)
            val msg = adapter.fromJson(json)
            val entity = NettyMsgEntity()
            // A JSON null decodes to null here, which returns an entity with default fields
            // instead of null; id is copied only when present.
            msg?.let {
                it.id?.let { id -> entity.id = id }
                entity.confirm = it.confirm
                entity.type = it.type
                entity.body = it.body
                entity.time = it.time
            }
            entity
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /**
         * Renames the companion property's Java getter so it does not clash with getInstance
         * below; by lazy creates the instance once, synchronized.
         */
        @get:JvmName("sharedInstance")
        val instance: TcpMsgCacheModel by lazy { TcpMsgCacheModel() }

        @JvmStatic
        fun getInstance(): TcpMsgCacheModel = instance
    }
}
