package com.melrorix.airaa.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.melrorix.airaa.data.model.CallLog

import javax.annotation.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CallLogDao_Impl(
  __db: RoomDatabase,
) : CallLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCallLog: EntityInsertAdapter<CallLog>
  init {
    this.__db = __db
    this.__insertAdapterOfCallLog = object : EntityInsertAdapter<CallLog>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `call_logs` (`id`,`durationSeconds`,`timestamp`,`callType`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CallLog) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.durationSeconds)
        statement.bindLong(3, entity.timestamp)
        statement.bindText(4, entity.callType)
      }
    }
  }

  public override suspend fun insertCall(callLog: CallLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallLog.insert(_connection, callLog)
  }

  public override fun getAllCalls(): Flow<List<CallLog>> {
    val _sql: String = "SELECT * FROM call_logs ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("call_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _result: MutableList<CallLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDurationSeconds: Long
          _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          _item = CallLog(_tmpId,_tmpDurationSeconds,_tmpTimestamp,_tmpCallType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getMissedCalls(): Flow<List<CallLog>> {
    val _sql: String = "SELECT * FROM call_logs WHERE callType = 'MISSED' ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("call_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _result: MutableList<CallLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallLog
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDurationSeconds: Long
          _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          _item = CallLog(_tmpId,_tmpDurationSeconds,_tmpTimestamp,_tmpCallType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteCallsByIds(callIds: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM call_logs WHERE id IN (")
    val _inputSize: Int = callIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      for (_item: Long in callIds) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
