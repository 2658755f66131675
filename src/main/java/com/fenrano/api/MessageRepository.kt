package com.fenrano.api

import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.db.MessageDao
import com.torsavio.module.basecommon.entity.MessageEntity

/**
 * The local push messages (Room) and the backend that presigns their covers.
 */
class MessageRepository(val api: LxApi, private val dao: MessageDao) {
    /**
     * Copied into a mutable list so callers may add or remove items.
     */
    fun queryMessages(limit: Int): MutableList<MessageEntity> = dao.query(limit).toMutableList()

    fun countByMessageNo(messageNo: String): Int = dao.countByMessageNo(messageNo)

    /**
     * Unpins every top message, so none is sorted first by query.
     */
    fun clearTopMessage() = dao.clearTopMessage()

    // The entity takes its row id: MessageEntity equality is by _id
    fun insert(entity: MessageEntity): Long = dao.insert(entity).also { entity._id = it.toInt() }

    fun deleteByMessageNo(messageNo: String): Int = dao.deleteByMessageNo(messageNo)

    fun deleteAll() = dao.deleteAll()
}
