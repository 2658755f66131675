/*
 * Defines a Room database over the push message and TCP message tables and hands out one shared
 * instance. `getInstance` uses double-checked locking on the `@Volatile` `INSTANCE` field. It
 * first does a fast unlocked read, then checks again inside `synchronized`, so only one thread
 * ever builds the database.
 */
package com.torsavio.module.basecommon.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.entity.TcpMsgEntity

@Database(entities = [MessageEntity::class, TcpMsgEntity::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun tcpMsgDao(): TcpMsgDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private const val databaseName: String = "app.db"

        /**
         * The application context keeps the singleton from holding an Activity. If the version is
         * raised with no migration supplied, the tables are dropped and recreated, and their rows
         * are lost.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                databaseName
            )
                    // 升级数据库版本时允许丢失数据
                    .fallbackToDestructiveMigration()
                    .build()
        }

        fun getInstance(context: Context): AppDatabase {
            val instance = INSTANCE
            if (instance != null) {
                return instance
            }
            synchronized(this) {
                val lockedInstance = INSTANCE
                if (lockedInstance != null) {
                    return lockedInstance
                }
                val database = buildDatabase(context)
                INSTANCE = database
                return database
            }
        }
    }
}
