/*
 * Declares Room access to call_logs: inserts replace rows on an id conflict, both reads emit Flows
 * sorted newest first, and deletes take a list of ids.
 */
package com.melrorix.airaa.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.melrorix.airaa.data.model.CallLog

import kotlinx.coroutines.flow.Flow

@Dao
interface CallLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCall(callLog: CallLog)

    @Query("SELECT * FROM call_logs ORDER BY timestamp DESC")
    fun getAllCalls(): Flow<List<CallLog>>

    /**
     * Only rows whose callType is exactly 'MISSED' match.
     */
    @Query("SELECT * FROM call_logs WHERE callType = 'MISSED' ORDER BY timestamp DESC")
    fun getMissedCalls(): Flow<List<CallLog>>

    @Query("DELETE FROM call_logs WHERE id IN (:callIds)")
    suspend fun deleteCallsByIds(callIds: List<Long>)
}
