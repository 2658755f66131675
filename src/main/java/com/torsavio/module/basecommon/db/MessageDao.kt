package com.torsavio.module.basecommon.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torsavio.module.basecommon.entity.MessageEntity

/**
 * The local push messages; the top message comes first, then the newest. A message already
 * stored under its messageNo is not inserted again (-1).
 */
@Dao
interface MessageDao {
    /**
     * IFNULL counts a null topFlag as not top, and ties are ordered by _id, highest first.
     */
    @Query("SELECT * FROM t_push_message ORDER BY IFNULL(topFlag, 0) = 1 DESC, messageTime DESC, _id DESC LIMIT :limit")
    fun query(limit: Int): List<MessageEntity>

    @Query("SELECT COUNT(*) FROM t_push_message WHERE messageNo = :messageNo")
    fun countByMessageNo(messageNo: String): Int

    /**
     * After this no row sorts first as top.
     */
    @Query("UPDATE t_push_message SET topFlag = 0 WHERE topFlag = 1")
    fun clearTopMessage()

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(entity: MessageEntity): Long

    /**
     * Returns the number of rows deleted, which is 0 when none matched.
     */
    @Query("DELETE FROM t_push_message WHERE messageNo = :messageNo")
    fun deleteByMessageNo(messageNo: String): Int

    @Query("DELETE FROM t_push_message")
    fun deleteAll()
}
