/*
 * Room database implementation for the KioskOrderData and PayCreditData tables. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops, opens and validates the schema at version
 * 3; Room calls it when the database is first opened. On open, the delegate stores the connection
 * and starts invalidation tracking for both tables. clearAllTables empties both tables in one
 * transaction. payDao and kioskOrderDao each build one DAO lazily, and that DAO shares this
 * database.
 */
package com.jalnovex.pointm.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalnovex.pointm.data.dao.KioskOrderDao;
import com.jalnovex.pointm.data.dao.KioskOrderDao_Impl;
import com.jalnovex.pointm.data.dao.PayCreditDao;
import com.jalnovex.pointm.data.dao.PayCreditDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written in the shape room-compiler 2.6.1 gives, for the tables the committed DAO _Impl classes
 * read and write. The identity hash is the MD5 of the two CREATE statements.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the double-checked creation in payDao publishes a fully built DAO to other
  // threads without taking the lock on every call.
  private volatile PayCreditDao _payCreditDao;

  // Same publication rule, serving kioskOrderDao.
  private volatile KioskOrderDao _kioskOrderDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 3 is the schema version. RoomOpenHelper compares it with the version stored in the file
    // to choose between creating, migrating, or dropping and recreating the tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Names, types and nullability here must match onValidateSchema exactly. AUTOINCREMENT
        // keeps id values from being reused after deletes; createdStamp is NOT NULL and the TEXT
        // columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `KioskOrderData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdStamp` INTEGER NOT NULL, `orderSeqId` TEXT, `orderType` TEXT, `orderStatus` TEXT, `jsonData` TEXT)");
        // Besides id, only createdStamp and SevDateTime are NOT NULL; every other column is
        // nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PayCreditData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `byActive` TEXT, `payTranSerial` TEXT, `rErrCode` TEXT, `Tran` TEXT, `LEDCode` TEXT, `LEDMessage` TEXT, `createdStamp` INTEGER NOT NULL, `CardBinNum` TEXT, `Install` TEXT, `AmountNum` TEXT, `TaxNum` TEXT, `SevDateTime` INTEGER NOT NULL, `Authno` TEXT, `CreditMbrCode` TEXT, `IssuerName` TEXT, `PurchaseName` TEXT, `ServerMsg1` TEXT, `PrintMsg1` TEXT, `PurchaseCode` TEXT, `IssuerCode` TEXT, `CardTypeGubun` TEXT, `VANUnqTranNum` TEXT)");
        // room_master_table keeps one row, id 42, holding the identity hash. On later opens,
        // RoomOpenHelper compares that hash with the one passed at the end of the constructor and
        // throws on a mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8bb11b0d0051838c6552350f3ef2445')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped; Room calls this on a destructive migration and
        // then rebuilds them through createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `KioskOrderData`");
        db.execSQL("DROP TABLE IF EXISTS `PayCreditData`");
        // mCallbacks may be null, so each loop over it is guarded.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Storing the connection lets RoomDatabase use it from now on. The tracker then installs
        // its bookkeeping so that writes to the two tables notify observers.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears Room's FTS sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsKioskOrderData = new HashMap<String, TableInfo.Column>(6);
        // Column arguments: name, SQL type, notNull, position in the primary key (1 for id, 0 for
        // the rest), default value, and origin.
        _columnsKioskOrderData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskOrderData.put("createdStamp", new TableInfo.Column("createdStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskOrderData.put("orderSeqId", new TableInfo.Column("orderSeqId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskOrderData.put("orderType", new TableInfo.Column("orderType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskOrderData.put("orderStatus", new TableInfo.Column("orderStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskOrderData.put("jsonData", new TableInfo.Column("jsonData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices, so both sets stay empty. An index added to the table would
        // also have to appear here, or validation fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysKioskOrderData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKioskOrderData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKioskOrderData = new TableInfo("KioskOrderData", _columnsKioskOrderData, _foreignKeysKioskOrderData, _indicesKioskOrderData);
        final TableInfo _existingKioskOrderData = TableInfo.read(db, "KioskOrderData");
        // Equality covers columns, foreign keys and indices, so an extra, missing or retyped
        // column in the file fails here.
        if (!_infoKioskOrderData.equals(_existingKioskOrderData)) {
          return new RoomOpenHelper.ValidationResult(false, "KioskOrderData(com.jalnovex.pointm.data.pay.KioskOrderData).\n"
                  + " Expected:\n" + _infoKioskOrderData + "\n"
                  + " Found:\n" + _existingKioskOrderData);
        }
        // Sized for the table's 23 columns, which follow the same argument order as above.
        final HashMap<String, TableInfo.Column> _columnsPayCreditData = new HashMap<String, TableInfo.Column>(23);
        _columnsPayCreditData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("byActive", new TableInfo.Column("byActive", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("payTranSerial", new TableInfo.Column("payTranSerial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("rErrCode", new TableInfo.Column("rErrCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("Tran", new TableInfo.Column("Tran", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("LEDCode", new TableInfo.Column("LEDCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("LEDMessage", new TableInfo.Column("LEDMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("createdStamp", new TableInfo.Column("createdStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("CardBinNum", new TableInfo.Column("CardBinNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("Install", new TableInfo.Column("Install", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("AmountNum", new TableInfo.Column("AmountNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("TaxNum", new TableInfo.Column("TaxNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("SevDateTime", new TableInfo.Column("SevDateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("Authno", new TableInfo.Column("Authno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("CreditMbrCode", new TableInfo.Column("CreditMbrCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("IssuerName", new TableInfo.Column("IssuerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("PurchaseName", new TableInfo.Column("PurchaseName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("ServerMsg1", new TableInfo.Column("ServerMsg1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("PrintMsg1", new TableInfo.Column("PrintMsg1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("PurchaseCode", new TableInfo.Column("PurchaseCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("IssuerCode", new TableInfo.Column("IssuerCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("CardTypeGubun", new TableInfo.Column("CardTypeGubun", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayCreditData.put("VANUnqTranNum", new TableInfo.Column("VANUnqTranNum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPayCreditData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPayCreditData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPayCreditData = new TableInfo("PayCreditData", _columnsPayCreditData, _foreignKeysPayCreditData, _indicesPayCreditData);
        final TableInfo _existingPayCreditData = TableInfo.read(db, "PayCreditData");
        if (!_infoPayCreditData.equals(_existingPayCreditData)) {
          return new RoomOpenHelper.ValidationResult(false, "PayCreditData(com.jalnovex.pointm.data.pay.PayCreditData).\n"
                  + " Expected:\n" + _infoPayCreditData + "\n"
                  + " Found:\n" + _existingPayCreditData);
        }
        // Both tables matched, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a8bb11b0d0051838c6552350f3ef2445", "a8bb11b0d0051838c6552350f3ef2445");
    // config.name becomes the database file name (null gives an in-memory database), and lifecycle
    // events reach the delegate through the callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The configured factory, framework SQLite unless the builder set another, builds the actual
    // helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty and the tracker observes just the
    // two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "KioskOrderData","PayCreditData");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, since this writes and may run VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction: neither table is emptied unless both deletes succeed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `KioskOrderData`");
      _db.execSQL("DELETE FROM `PayCreditData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies the deletions into the main file
      // so VACUUM can reclaim their space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation needs, so Room can
    // check that the builder supplied them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PayCreditDao.class, PayCreditDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(KioskOrderDao.class, KioskOrderDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so the spec set here and the migration list below are both
    // empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public PayCreditDao payDao() {
    // Once the DAO exists, this path skips the lock. Otherwise the synchronized block checks
    // again, so two racing threads still build only one instance.
    if (_payCreditDao != null) {
      return _payCreditDao;
    } else {
      synchronized(this) {
        if(_payCreditDao == null) {
          _payCreditDao = new PayCreditDao_Impl(this);
        }
        return _payCreditDao;
      }
    }
  }

  @Override
  public KioskOrderDao kioskOrderDao() {
    // Same double-checked creation as payDao, with its own field.
    if (_kioskOrderDao != null) {
      return _kioskOrderDao;
    } else {
      synchronized(this) {
        if(_kioskOrderDao == null) {
          _kioskOrderDao = new KioskOrderDao_Impl(this);
        }
        return _kioskOrderDao;
      }
    }
  }
}
