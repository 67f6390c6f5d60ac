/*
 * Room implementation of KioskOrderDao that maps KioskOrderData objects to rows of the
 * KioskOrderData table and back. Writes go through adapters or shared statements built once in the
 * constructor. Each write runs in its own transaction, which commits only if the statement
 * finishes without throwing. Reads bind their arguments into a pooled query, walk the cursor
 * building one object per row, and then close the cursor and return the query to the pool.
 */
package com.jalnovex.pointm.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnovex.pointm.data.pay.KioskOrderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KioskOrderDao_Impl extends KioskOrderDao {
  // Every adapter and statement below is tied to this database, and each method opens its
  // transactions on it.
  private final RoomDatabase __db;

  // Adapter that inserts or replaces whole rows; it backs both insert and insertAll.
  private final EntityInsertionAdapter<KioskOrderData> __insertionAdapterOfKioskOrderData;

  // Adapter that deletes a row by id; only the id field of the object passed in is read.
  private final EntityDeletionOrUpdateAdapter<KioskOrderData> __deletionAdapterOfKioskOrderData;

  // Adapter that rewrites every column of the row whose id matches the object's id.
  private final EntityDeletionOrUpdateAdapter<KioskOrderData> __updateAdapterOfKioskOrderData;

  // Prepared once and reused across calls, with the status and sequence id bound afresh on each
  // call.
  private final SharedSQLiteStatement __preparedStmtOfChangeOrderStatusById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only the SQL and binding rules are set up here; statements compile the first time they are
  // used.
  public KioskOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKioskOrderData = new EntityInsertionAdapter<KioskOrderData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new key. Any other id is written
        // as given, and OR REPLACE then overwrites the row that already has it. For example, id 0
        // adds a row, while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `KioskOrderData` (`id`,`createdStamp`,`orderSeqId`,`orderType`,`orderStatus`,`jsonData`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KioskOrderData value) {
        // Parameter positions follow the column list above: 1 is id and 6 is jsonData.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.createdStamp);
        // Each nullable string is bound as SQL NULL rather than passed through as null, so a
        // missing field stores NULL.
        if (value.orderSeqId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.orderSeqId);
        }
        if (value.orderType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orderType);
        }
        if (value.orderStatus == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.orderStatus);
        }
        if (value.jsonData == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.jsonData);
        }
      }
    };
    this.__deletionAdapterOfKioskOrderData = new EntityDeletionOrUpdateAdapter<KioskOrderData>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key identifies the row, so the other field values of the object do not
        // matter here.
        return "DELETE FROM `KioskOrderData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KioskOrderData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfKioskOrderData = new EntityDeletionOrUpdateAdapter<KioskOrderData>(__db) {
      @Override
      public String createQuery() {
        // id appears twice: once as a value to set and once in the WHERE clause. OR ABORT makes a
        // conflict throw instead of replacing another row.
        return "UPDATE OR ABORT `KioskOrderData` SET `id` = ?,`createdStamp` = ?,`orderSeqId` = ?,`orderType` = ?,`orderStatus` = ?,`jsonData` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KioskOrderData value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.createdStamp);
        if (value.orderSeqId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.orderSeqId);
        }
        if (value.orderType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orderType);
        }
        if (value.orderStatus == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.orderStatus);
        }
        if (value.jsonData == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.jsonData);
        }
        // The seventh parameter is the WHERE id, so the row is found by the object's own id. An id
        // with no stored row updates nothing.
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfChangeOrderStatusById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // status is placeholder 1 and the sequence id is placeholder 2, so the binding order below
        // must follow this order and not the method's parameter order.
        final String _query = "UPDATE KioskOrderData SET orderStatus=? WHERE orderSeqId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM KioskOrderData";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<KioskOrderData> objLst) {
    // Blocking Room calls may not run inside a suspending transaction, so this check fails early
    // instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so if one row fails, none of the rows stay written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKioskOrderData.insert(objLst);
      // Without this flag, endTransaction rolls the work back even when no exception was thrown.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final KioskOrderData obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is read before the commit but is returned only after endTransaction in the finally
      // block has run.
      long _result = __insertionAdapterOfKioskOrderData.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final KioskOrderData obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were deleted, but that count is dropped here, so deleting a
      // missing row passes silently.
      __deletionAdapterOfKioskOrderData.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<KioskOrderData> objLst) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each object becomes its own UPDATE, matched by its id, all in the one transaction.
      __updateAdapterOfKioskOrderData.handleMultiple(objLst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final KioskOrderData obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfKioskOrderData.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int changeOrderStatusById(final String orderSeqId, final String status) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, and the release in the finally block puts
    // it back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeOrderStatusById.acquire();
    int _argIndex = 1;
    // status goes in position 1 because it comes first in the SQL, even though it is the method's
    // second argument.
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (orderSeqId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderSeqId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows whose orderStatus was set, whether or not the value was
      // different before.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeOrderStatusById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Removes every row in one statement and transaction; an empty table is left as it was.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<KioskOrderData> loadAll() {
    final String _sql = "SELECT * FROM KioskOrderData  ORDER BY createdStamp DESC";
    // The pooled query needs no arguments, and releasing it in the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is not copied into memory first, and the null means the
    // query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A column missing from the
      // result throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdStamp");
      final int _cursorIndexOfOrderSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSeqId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "orderStatus");
      final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonData");
      // Sizing the list to the row count means adding the rows never has to grow it.
      final List<KioskOrderData> _result = new ArrayList<KioskOrderData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KioskOrderData _item;
        _item = new KioskOrderData();
        // id and createdStamp are primitive longs, so they are read directly without a null check.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.createdStamp = _cursor.getLong(_cursorIndexOfCreatedStamp);
        // A NULL column becomes a null field instead of being converted to a value.
        if (_cursor.isNull(_cursorIndexOfOrderSeqId)) {
          _item.orderSeqId = null;
        } else {
          _item.orderSeqId = _cursor.getString(_cursorIndexOfOrderSeqId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderType)) {
          _item.orderType = null;
        } else {
          _item.orderType = _cursor.getString(_cursorIndexOfOrderType);
        }
        if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
          _item.orderStatus = null;
        } else {
          _item.orderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
        }
        if (_cursor.isNull(_cursorIndexOfJsonData)) {
          _item.jsonData = null;
        } else {
          _item.jsonData = _cursor.getString(_cursorIndexOfJsonData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<KioskOrderData> loadByPeriod(final long startDate, final long endDate) {
    // Same inclusive range and newest-first order as the declared query on the abstract class.
    final String _sql = "SELECT * FROM KioskOrderData WHERE createdStamp >= ? and createdStamp <= ? ORDER BY createdStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // startDate is placeholder 1 and endDate is placeholder 2. Passing them swapped, for example
    // start 2000 and end 1000, matches no rows.
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdStamp");
      final int _cursorIndexOfOrderSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSeqId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "orderStatus");
      final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonData");
      final List<KioskOrderData> _result = new ArrayList<KioskOrderData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KioskOrderData _item;
        _item = new KioskOrderData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.createdStamp = _cursor.getLong(_cursorIndexOfCreatedStamp);
        if (_cursor.isNull(_cursorIndexOfOrderSeqId)) {
          _item.orderSeqId = null;
        } else {
          _item.orderSeqId = _cursor.getString(_cursorIndexOfOrderSeqId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderType)) {
          _item.orderType = null;
        } else {
          _item.orderType = _cursor.getString(_cursorIndexOfOrderType);
        }
        if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
          _item.orderStatus = null;
        } else {
          _item.orderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
        }
        if (_cursor.isNull(_cursorIndexOfJsonData)) {
          _item.jsonData = null;
        } else {
          _item.jsonData = _cursor.getString(_cursorIndexOfJsonData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<KioskOrderData> loadOrderDataByOrderSeqId(final String orderSeqId) {
    final String _sql = "SELECT * FROM KioskOrderData WHERE orderSeqId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and in SQL "= NULL" is never true, so a null sequence id always
    // returns an empty list.
    if (orderSeqId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderSeqId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdStamp");
      final int _cursorIndexOfOrderSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSeqId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "orderStatus");
      final int _cursorIndexOfJsonData = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonData");
      // The rows are mapped the same way as in loadAll, one object per row.
      final List<KioskOrderData> _result = new ArrayList<KioskOrderData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KioskOrderData _item;
        _item = new KioskOrderData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.createdStamp = _cursor.getLong(_cursorIndexOfCreatedStamp);
        if (_cursor.isNull(_cursorIndexOfOrderSeqId)) {
          _item.orderSeqId = null;
        } else {
          _item.orderSeqId = _cursor.getString(_cursorIndexOfOrderSeqId);
        }
        if (_cursor.isNull(_cursorIndexOfOrderType)) {
          _item.orderType = null;
        } else {
          _item.orderType = _cursor.getString(_cursorIndexOfOrderType);
        }
        if (_cursor.isNull(_cursorIndexOfOrderStatus)) {
          _item.orderStatus = null;
        } else {
          _item.orderStatus = _cursor.getString(_cursorIndexOfOrderStatus);
        }
        if (_cursor.isNull(_cursorIndexOfJsonData)) {
          _item.jsonData = null;
        } else {
          _item.jsonData = _cursor.getString(_cursorIndexOfJsonData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every column is a long or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
