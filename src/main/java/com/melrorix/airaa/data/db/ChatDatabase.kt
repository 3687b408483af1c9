package com.melrorix.airaa.data.db

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

abstract class ChatDatabase : RoomDatabase() {
    abstract fun chatMessageDao(): ChatMessageDao
    abstract fun callLogDao(): CallLogDao

    companion object {
        @Volatile private var INSTANCE: ChatDatabase? = null

        fun getDatabase(context: Context): ChatDatabase {
            // Double-checked singleton: the volatile read skips locking once set, and INSTANCE is
            // checked again inside synchronized, so racing first callers share one database.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ChatDatabase::class.java,
                    "chat_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
