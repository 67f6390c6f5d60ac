/*
 * Stores, updates, deletes and reads PayCreditData rows in a Room database, as the concrete side
 * of PayCreditDao. Writes go through adapters that bind an entity's fields to numbered
 * placeholders in a fixed column order, while reads walk a cursor and copy each column back into a
 * new PayCreditData. Every write method wraps its statement in a transaction on the shared
 * database and ends it in a finally block, so a failure part-way leaves no partial change. The two
 * bulk-delete statements are reused objects that must be acquired and then released after each
 * call.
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

import com.jalnovex.pointm.data.pay.PayCreditData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supplies PayCreditDao's bodies from one database handle and five statement holders built once in
 * the constructor; the SQL strings and the binding positions must stay in step with the
 * PayCreditData table's columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PayCreditDao_Impl extends PayCreditDao {
  // Database that every adapter, statement and query in this class runs against, and that owns the
  // transactions opened by each write method.
  private final RoomDatabase __db;

  // Inserts an entity with INSERT OR REPLACE, so a row that clashes with an existing key
  // overwrites that row instead of failing.
  private final EntityInsertionAdapter<PayCreditData> __insertionAdapterOfPayCreditData;

  // Deletes by primary key alone; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<PayCreditData> __deletionAdapterOfPayCreditData;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<PayCreditData> __updateAdapterOfPayCreditData;

  // Reusable statement that empties the table; it must be handed back with release after each
  // acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement that removes rows created before a cutoff; same acquire and release pairing
  // as the one above.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldPays;

  // Only builds the adapters and statement holders here; no SQL runs until a DAO method is called.
  public PayCreditDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPayCreditData = new EntityInsertionAdapter<PayCreditData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the database pick the key; for
        // example id 0 becomes a new row, while id 17 is written as 17 and, through OR REPLACE,
        // replaces any row already holding 17.
        return "INSERT OR REPLACE INTO `PayCreditData` (`id`,`byActive`,`payTranSerial`,`rErrCode`,`Tran`,`LEDCode`,`LEDMessage`,`createdStamp`,`CardBinNum`,`Install`,`AmountNum`,`TaxNum`,`SevDateTime`,`Authno`,`CreditMbrCode`,`IssuerName`,`PurchaseName`,`ServerMsg1`,`PrintMsg1`,`PurchaseCode`,`IssuerCode`,`CardTypeGubun`,`VANUnqTranNum`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayCreditData value) {
        // Placeholder numbers follow the column list above, 23 in all: id is 1, createdStamp is 8,
        // SevDateTime is 13 and VANUnqTranNum is 23, so adding or moving a column means
        // renumbering every later bind.
        stmt.bindLong(1, value.id);
        // A null string is bound with bindNull rather than bindString, since the SQLite statement
        // rejects a null string argument; the same pattern repeats for each text column.
        if (value.byActive == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.byActive);
        }
        if (value.payTranSerial == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.payTranSerial);
        }
        if (value.rErrCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.rErrCode);
        }
        if (value.Tran == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Tran);
        }
        if (value.LEDCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.LEDCode);
        }
        if (value.LEDMessage == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.LEDMessage);
        }
        // createdStamp is bound as a number with no null branch, and deleteOldPays later compares
        // against this stored value.
        stmt.bindLong(8, value.createdStamp);
        if (value.CardBinNum == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.CardBinNum);
        }
        if (value.Install == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Install);
        }
        if (value.AmountNum == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.AmountNum);
        }
        if (value.TaxNum == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.TaxNum);
        }
        // SevDateTime is bound as a number the same way as createdStamp.
        stmt.bindLong(13, value.SevDateTime);
        if (value.Authno == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.Authno);
        }
        if (value.CreditMbrCode == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.CreditMbrCode);
        }
        if (value.IssuerName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.IssuerName);
        }
        if (value.PurchaseName == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.PurchaseName);
        }
        if (value.ServerMsg1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.ServerMsg1);
        }
        if (value.PrintMsg1 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.PrintMsg1);
        }
        if (value.PurchaseCode == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.PurchaseCode);
        }
        if (value.IssuerCode == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.IssuerCode);
        }
        if (value.CardTypeGubun == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.CardTypeGubun);
        }
        if (value.VANUnqTranNum == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.VANUnqTranNum);
        }
      }
    };
    this.__deletionAdapterOfPayCreditData = new EntityDeletionOrUpdateAdapter<PayCreditData>(__db) {
      @Override
      public String createQuery() {
        // If no row has this id, the statement removes nothing and no error is raised.
        return "DELETE FROM `PayCreditData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayCreditData value) {
        // Only placeholder 1 exists, filled with the entity's id.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfPayCreditData = new EntityDeletionOrUpdateAdapter<PayCreditData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw and undo this statement; the row is picked by
        // the WHERE id and the SET clause also writes id back.
        return "UPDATE OR ABORT `PayCreditData` SET `id` = ?,`byActive` = ?,`payTranSerial` = ?,`rErrCode` = ?,`Tran` = ?,`LEDCode` = ?,`LEDMessage` = ?,`createdStamp` = ?,`CardBinNum` = ?,`Install` = ?,`AmountNum` = ?,`TaxNum` = ?,`SevDateTime` = ?,`Authno` = ?,`CreditMbrCode` = ?,`IssuerName` = ?,`PurchaseName` = ?,`ServerMsg1` = ?,`PrintMsg1` = ?,`PurchaseCode` = ?,`IssuerCode` = ?,`CardTypeGubun` = ?,`VANUnqTranNum` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayCreditData value) {
        // Positions 1 to 23 match the insert binding exactly; only position 24 is extra.
        stmt.bindLong(1, value.id);
        if (value.byActive == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.byActive);
        }
        if (value.payTranSerial == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.payTranSerial);
        }
        if (value.rErrCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.rErrCode);
        }
        if (value.Tran == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Tran);
        }
        if (value.LEDCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.LEDCode);
        }
        if (value.LEDMessage == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.LEDMessage);
        }
        stmt.bindLong(8, value.createdStamp);
        if (value.CardBinNum == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.CardBinNum);
        }
        if (value.Install == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Install);
        }
        if (value.AmountNum == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.AmountNum);
        }
        if (value.TaxNum == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.TaxNum);
        }
        stmt.bindLong(13, value.SevDateTime);
        if (value.Authno == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.Authno);
        }
        if (value.CreditMbrCode == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.CreditMbrCode);
        }
        if (value.IssuerName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.IssuerName);
        }
        if (value.PurchaseName == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.PurchaseName);
        }
        if (value.ServerMsg1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.ServerMsg1);
        }
        if (value.PrintMsg1 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.PrintMsg1);
        }
        if (value.PurchaseCode == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.PurchaseCode);
        }
        if (value.IssuerCode == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.IssuerCode);
        }
        if (value.CardTypeGubun == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.CardTypeGubun);
        }
        if (value.VANUnqTranNum == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.VANUnqTranNum);
        }
        // The WHERE id takes the same value as the SET id at position 1, so this adapter can never
        // move a row to a different id.
        stmt.bindLong(24, value.id);
      }
    };
    // Statement with no parameters, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PayCreditData";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldPays = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict: with a cutoff of 1000, a row stamped 999 is deleted and a row
        // stamped 1000 is kept.
        final String _query = "DELETE FROM PayCreditData WHERE createdStamp < ?";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction; if any element throws, setTransactionSuccessful is
  // skipped and endTransaction rolls back every row of the list, so either all are stored or none.
  @Override
  public void insertAll(final List<PayCreditData> rawData) {
    // Room check that throws when this blocking call is made while a suspending transaction is
    // open on the database; each public method here starts with it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element goes through the OR REPLACE insert, so elements with id 0 get new keys and
      // elements with an existing id overwrite their rows.
      __insertionAdapterOfPayCreditData.insert(rawData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row id that SQLite reports for the inserted row; for an entity passed with id 0
  // this is the key the database just assigned.
  @Override
  public long insert(final PayCreditData rawData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPayCreditData.insertAndReturnId(rawData);
      __db.setTransactionSuccessful();
      // The value is returned inside try, but the finally block still ends the transaction before
      // the caller receives it.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals rawData.id inside its own transaction.
  @Override
  public void delete(final PayCreditData rawData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPayCreditData.handle(rawData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every element inside one transaction, so a throw on any element, such as an OR ABORT
  // conflict, undoes the updates already made for the earlier elements.
  @Override
  public void updateAll(final List<PayCreditData> rawDatas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns how many rows were changed, but this method drops that count; an
      // element whose id matches no row changes nothing and raises no error.
      __updateAdapterOfPayCreditData.handleMultiple(rawDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-entity form of updateAll; a missing id leaves the table unchanged.
  @Override
  public void update(final PayCreditData rawData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPayCreditData.handle(rawData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears every row of the table in one transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction starts and given back only after it
    // ends, so it is never released while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in the finally block, so the statement returns to its holder
      // even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns how many rows were deleted, read from executeUpdateDelete; a cutoff older than every
  // stored createdStamp returns 0.
  @Override
  public int deleteOldPays(final long oldDateTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldPays.acquire();
    int _argIndex = 1;
    // The cutoff fills the single placeholder in the WHERE createdStamp < ? clause before the
    // transaction begins.
    _stmt.bindLong(_argIndex, oldDateTimestamp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Same release order as in deleteAll: end the transaction first, then hand the statement
      // back.
      __preparedStmtOfDeleteOldPays.release(_stmt);
    }
  }

  // Reads every row with no ORDER BY, so the list order is whatever SQLite returns; an empty table
  // yields an empty list, never null, and no transaction is opened for this read.
  @Override
  public List<PayCreditData> loadAll() {
    final String _sql = "SELECT * FROM PayCreditData";
    // Room's pooled query object with zero bind arguments, since this SELECT has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and getColumnIndexOrThrow
      // throws if the table lacks any of the 23 names, so a renamed column fails here rather than
      // inside the loop.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfByActive = CursorUtil.getColumnIndexOrThrow(_cursor, "byActive");
      final int _cursorIndexOfPayTranSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "payTranSerial");
      final int _cursorIndexOfRErrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rErrCode");
      final int _cursorIndexOfTran = CursorUtil.getColumnIndexOrThrow(_cursor, "Tran");
      final int _cursorIndexOfLEDCode = CursorUtil.getColumnIndexOrThrow(_cursor, "LEDCode");
      final int _cursorIndexOfLEDMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "LEDMessage");
      final int _cursorIndexOfCreatedStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdStamp");
      final int _cursorIndexOfCardBinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "CardBinNum");
      final int _cursorIndexOfInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "Install");
      final int _cursorIndexOfAmountNum = CursorUtil.getColumnIndexOrThrow(_cursor, "AmountNum");
      final int _cursorIndexOfTaxNum = CursorUtil.getColumnIndexOrThrow(_cursor, "TaxNum");
      final int _cursorIndexOfSevDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SevDateTime");
      final int _cursorIndexOfAuthno = CursorUtil.getColumnIndexOrThrow(_cursor, "Authno");
      final int _cursorIndexOfCreditMbrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "CreditMbrCode");
      final int _cursorIndexOfIssuerName = CursorUtil.getColumnIndexOrThrow(_cursor, "IssuerName");
      final int _cursorIndexOfPurchaseName = CursorUtil.getColumnIndexOrThrow(_cursor, "PurchaseName");
      final int _cursorIndexOfServerMsg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMsg1");
      final int _cursorIndexOfPrintMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "PrintMsg1");
      final int _cursorIndexOfPurchaseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PurchaseCode");
      final int _cursorIndexOfIssuerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "IssuerCode");
      final int _cursorIndexOfCardTypeGubun = CursorUtil.getColumnIndexOrThrow(_cursor, "CardTypeGubun");
      final int _cursorIndexOfVANUnqTranNum = CursorUtil.getColumnIndexOrThrow(_cursor, "VANUnqTranNum");
      // The list is sized from the cursor's row count so it does not need to grow while rows are
      // added.
      final List<PayCreditData> _result = new ArrayList<PayCreditData>(_cursor.getCount());
      // Each pass builds one fresh PayCreditData from the current row; no object is reused between
      // rows.
      while(_cursor.moveToNext()) {
        final PayCreditData _item;
        _item = new PayCreditData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // Each text column is checked with isNull first so that a NULL in the table comes back as
        // a null field rather than through getString; the same check repeats for every string
        // field below.
        if (_cursor.isNull(_cursorIndexOfByActive)) {
          _item.byActive = null;
        } else {
          _item.byActive = _cursor.getString(_cursorIndexOfByActive);
        }
        if (_cursor.isNull(_cursorIndexOfPayTranSerial)) {
          _item.payTranSerial = null;
        } else {
          _item.payTranSerial = _cursor.getString(_cursorIndexOfPayTranSerial);
        }
        if (_cursor.isNull(_cursorIndexOfRErrCode)) {
          _item.rErrCode = null;
        } else {
          _item.rErrCode = _cursor.getString(_cursorIndexOfRErrCode);
        }
        if (_cursor.isNull(_cursorIndexOfTran)) {
          _item.Tran = null;
        } else {
          _item.Tran = _cursor.getString(_cursorIndexOfTran);
        }
        if (_cursor.isNull(_cursorIndexOfLEDCode)) {
          _item.LEDCode = null;
        } else {
          _item.LEDCode = _cursor.getString(_cursorIndexOfLEDCode);
        }
        if (_cursor.isNull(_cursorIndexOfLEDMessage)) {
          _item.LEDMessage = null;
        } else {
          _item.LEDMessage = _cursor.getString(_cursorIndexOfLEDMessage);
        }
        // createdStamp and SevDateTime are read with getLong and no null check, matching how they
        // are bound on write.
        _item.createdStamp = _cursor.getLong(_cursorIndexOfCreatedStamp);
        if (_cursor.isNull(_cursorIndexOfCardBinNum)) {
          _item.CardBinNum = null;
        } else {
          _item.CardBinNum = _cursor.getString(_cursorIndexOfCardBinNum);
        }
        if (_cursor.isNull(_cursorIndexOfInstall)) {
          _item.Install = null;
        } else {
          _item.Install = _cursor.getString(_cursorIndexOfInstall);
        }
        if (_cursor.isNull(_cursorIndexOfAmountNum)) {
          _item.AmountNum = null;
        } else {
          _item.AmountNum = _cursor.getString(_cursorIndexOfAmountNum);
        }
        if (_cursor.isNull(_cursorIndexOfTaxNum)) {
          _item.TaxNum = null;
        } else {
          _item.TaxNum = _cursor.getString(_cursorIndexOfTaxNum);
        }
        _item.SevDateTime = _cursor.getLong(_cursorIndexOfSevDateTime);
        if (_cursor.isNull(_cursorIndexOfAuthno)) {
          _item.Authno = null;
        } else {
          _item.Authno = _cursor.getString(_cursorIndexOfAuthno);
        }
        if (_cursor.isNull(_cursorIndexOfCreditMbrCode)) {
          _item.CreditMbrCode = null;
        } else {
          _item.CreditMbrCode = _cursor.getString(_cursorIndexOfCreditMbrCode);
        }
        if (_cursor.isNull(_cursorIndexOfIssuerName)) {
          _item.IssuerName = null;
        } else {
          _item.IssuerName = _cursor.getString(_cursorIndexOfIssuerName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseName)) {
          _item.PurchaseName = null;
        } else {
          _item.PurchaseName = _cursor.getString(_cursorIndexOfPurchaseName);
        }
        if (_cursor.isNull(_cursorIndexOfServerMsg1)) {
          _item.ServerMsg1 = null;
        } else {
          _item.ServerMsg1 = _cursor.getString(_cursorIndexOfServerMsg1);
        }
        if (_cursor.isNull(_cursorIndexOfPrintMsg)) {
          _item.PrintMsg1 = null;
        } else {
          _item.PrintMsg1 = _cursor.getString(_cursorIndexOfPrintMsg);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseCode)) {
          _item.PurchaseCode = null;
        } else {
          _item.PurchaseCode = _cursor.getString(_cursorIndexOfPurchaseCode);
        }
        if (_cursor.isNull(_cursorIndexOfIssuerCode)) {
          _item.IssuerCode = null;
        } else {
          _item.IssuerCode = _cursor.getString(_cursorIndexOfIssuerCode);
        }
        if (_cursor.isNull(_cursorIndexOfCardTypeGubun)) {
          _item.CardTypeGubun = null;
        } else {
          _item.CardTypeGubun = _cursor.getString(_cursorIndexOfCardTypeGubun);
        }
        if (_cursor.isNull(_cursorIndexOfVANUnqTranNum)) {
          _item.VANUnqTranNum = null;
        } else {
          _item.VANUnqTranNum = _cursor.getString(_cursorIndexOfVANUnqTranNum);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is returned to Room's pool in finally, so both happen
      // even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose Authno equals authNo exactly, with the same column mapping as loadAll;
  // several rows can match, and no match gives an empty list.
  @Override
  public List<PayCreditData> loadPayByAuthNumber(final String authNo) {
    final String _sql = "SELECT * FROM PayCreditData WHERE Authno = ?";
    // One bind argument is reserved for the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null authNo is bound as NULL, and in SQL the test Authno = NULL is never true, so a null
    // argument returns an empty list, not the rows with a NULL Authno.
    if (authNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, authNo);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfByActive = CursorUtil.getColumnIndexOrThrow(_cursor, "byActive");
      final int _cursorIndexOfPayTranSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "payTranSerial");
      final int _cursorIndexOfRErrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rErrCode");
      final int _cursorIndexOfTran = CursorUtil.getColumnIndexOrThrow(_cursor, "Tran");
      final int _cursorIndexOfLEDCode = CursorUtil.getColumnIndexOrThrow(_cursor, "LEDCode");
      final int _cursorIndexOfLEDMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "LEDMessage");
      final int _cursorIndexOfCreatedStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdStamp");
      final int _cursorIndexOfCardBinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "CardBinNum");
      final int _cursorIndexOfInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "Install");
      final int _cursorIndexOfAmountNum = CursorUtil.getColumnIndexOrThrow(_cursor, "AmountNum");
      final int _cursorIndexOfTaxNum = CursorUtil.getColumnIndexOrThrow(_cursor, "TaxNum");
      final int _cursorIndexOfSevDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SevDateTime");
      final int _cursorIndexOfAuthno = CursorUtil.getColumnIndexOrThrow(_cursor, "Authno");
      final int _cursorIndexOfCreditMbrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "CreditMbrCode");
      final int _cursorIndexOfIssuerName = CursorUtil.getColumnIndexOrThrow(_cursor, "IssuerName");
      final int _cursorIndexOfPurchaseName = CursorUtil.getColumnIndexOrThrow(_cursor, "PurchaseName");
      final int _cursorIndexOfServerMsg1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerMsg1");
      final int _cursorIndexOfPrintMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "PrintMsg1");
      final int _cursorIndexOfPurchaseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "PurchaseCode");
      final int _cursorIndexOfIssuerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "IssuerCode");
      final int _cursorIndexOfCardTypeGubun = CursorUtil.getColumnIndexOrThrow(_cursor, "CardTypeGubun");
      final int _cursorIndexOfVANUnqTranNum = CursorUtil.getColumnIndexOrThrow(_cursor, "VANUnqTranNum");
      // From here on the mapping is identical to loadAll, so a change to the columns has to be
      // made in both readers.
      final List<PayCreditData> _result = new ArrayList<PayCreditData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PayCreditData _item;
        _item = new PayCreditData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfByActive)) {
          _item.byActive = null;
        } else {
          _item.byActive = _cursor.getString(_cursorIndexOfByActive);
        }
        if (_cursor.isNull(_cursorIndexOfPayTranSerial)) {
          _item.payTranSerial = null;
        } else {
          _item.payTranSerial = _cursor.getString(_cursorIndexOfPayTranSerial);
        }
        if (_cursor.isNull(_cursorIndexOfRErrCode)) {
          _item.rErrCode = null;
        } else {
          _item.rErrCode = _cursor.getString(_cursorIndexOfRErrCode);
        }
        if (_cursor.isNull(_cursorIndexOfTran)) {
          _item.Tran = null;
        } else {
          _item.Tran = _cursor.getString(_cursorIndexOfTran);
        }
        if (_cursor.isNull(_cursorIndexOfLEDCode)) {
          _item.LEDCode = null;
        } else {
          _item.LEDCode = _cursor.getString(_cursorIndexOfLEDCode);
        }
        if (_cursor.isNull(_cursorIndexOfLEDMessage)) {
          _item.LEDMessage = null;
        } else {
          _item.LEDMessage = _cursor.getString(_cursorIndexOfLEDMessage);
        }
        _item.createdStamp = _cursor.getLong(_cursorIndexOfCreatedStamp);
        if (_cursor.isNull(_cursorIndexOfCardBinNum)) {
          _item.CardBinNum = null;
        } else {
          _item.CardBinNum = _cursor.getString(_cursorIndexOfCardBinNum);
        }
        if (_cursor.isNull(_cursorIndexOfInstall)) {
          _item.Install = null;
        } else {
          _item.Install = _cursor.getString(_cursorIndexOfInstall);
        }
        if (_cursor.isNull(_cursorIndexOfAmountNum)) {
          _item.AmountNum = null;
        } else {
          _item.AmountNum = _cursor.getString(_cursorIndexOfAmountNum);
        }
        if (_cursor.isNull(_cursorIndexOfTaxNum)) {
          _item.TaxNum = null;
        } else {
          _item.TaxNum = _cursor.getString(_cursorIndexOfTaxNum);
        }
        _item.SevDateTime = _cursor.getLong(_cursorIndexOfSevDateTime);
        if (_cursor.isNull(_cursorIndexOfAuthno)) {
          _item.Authno = null;
        } else {
          _item.Authno = _cursor.getString(_cursorIndexOfAuthno);
        }
        if (_cursor.isNull(_cursorIndexOfCreditMbrCode)) {
          _item.CreditMbrCode = null;
        } else {
          _item.CreditMbrCode = _cursor.getString(_cursorIndexOfCreditMbrCode);
        }
        if (_cursor.isNull(_cursorIndexOfIssuerName)) {
          _item.IssuerName = null;
        } else {
          _item.IssuerName = _cursor.getString(_cursorIndexOfIssuerName);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseName)) {
          _item.PurchaseName = null;
        } else {
          _item.PurchaseName = _cursor.getString(_cursorIndexOfPurchaseName);
        }
        if (_cursor.isNull(_cursorIndexOfServerMsg1)) {
          _item.ServerMsg1 = null;
        } else {
          _item.ServerMsg1 = _cursor.getString(_cursorIndexOfServerMsg1);
        }
        if (_cursor.isNull(_cursorIndexOfPrintMsg)) {
          _item.PrintMsg1 = null;
        } else {
          _item.PrintMsg1 = _cursor.getString(_cursorIndexOfPrintMsg);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseCode)) {
          _item.PurchaseCode = null;
        } else {
          _item.PurchaseCode = _cursor.getString(_cursorIndexOfPurchaseCode);
        }
        if (_cursor.isNull(_cursorIndexOfIssuerCode)) {
          _item.IssuerCode = null;
        } else {
          _item.IssuerCode = _cursor.getString(_cursorIndexOfIssuerCode);
        }
        if (_cursor.isNull(_cursorIndexOfCardTypeGubun)) {
          _item.CardTypeGubun = null;
        } else {
          _item.CardTypeGubun = _cursor.getString(_cursorIndexOfCardTypeGubun);
        }
        if (_cursor.isNull(_cursorIndexOfVANUnqTranNum)) {
          _item.VANUnqTranNum = null;
        } else {
          _item.VANUnqTranNum = _cursor.getString(_cursorIndexOfVANUnqTranNum);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query object once the cursor is closed, as in loadAll.
      _statement.release();
    }
  }

  // Returns an empty list because every field is a string or a number stored directly, so this DAO
  // needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
