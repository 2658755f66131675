/*
 * Maps a push message both to the `t_push_message` table and to JSON through a generated Moshi
 * adapter. The unique index on `messageNo` rejects a second row with the same non-null number.
 * SQLite lets several rows share a null `messageNo`.
 */
package com.torsavio.module.basecommon.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Entity(tableName = "t_push_message", indices = [Index(value = ["messageNo"], unique = true)])
data class MessageEntity(
        var messageNo: String? = null,
        var title: String? = null,
        var showRegion: Int? = null,
        var topFlag: Int? = null,
        var broadcastFlag: Int? = null,
        var broadcastText: String? = null,
        var summary: String? = null,
        var coverPicture: String? = null,
        var contextType: Int? = null,
        var context: String? = null,
        var messageTime: Long? = null,
        var topInvalidTime: Long? = null
) {
    /**
     * `_id` is declared in the class body, so the generated `copy`, `toString` and component
     * functions leave it out. For example, `copy()` always starts again at 0.
     */
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0

    /**
     * Only `_id` counts, so two unsaved instances (both 0) are equal even when their content
     * differs.
     */
    override fun equals(other: Any?): Boolean {
        return other is MessageEntity && other._id == _id
    }

    override fun hashCode(): Int {
        return _id
    }
}
