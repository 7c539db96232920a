/*
 * Implements AppDatabase for Room. createOpenHelper wires a RoomOpenHelper whose delegate creates,
 * drops and checks the Model and Data tables, then passes it to the configured SQLite helper
 * factory. On open, the delegate stores the connection and starts the invalidation tracker before
 * user callbacks run. clearAllTables empties both tables off the main thread, and blockModelDao
 * lazily builds one shared DAO.
 */
package com.daldenix.screencallerid.themecaller.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  private volatile BlockModelDao _blockModelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 must equal the @Database version. RoomOpenHelper uses the hash strings to reject a
    // database file whose schema differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Model is keyed by the number text and Data by the image text; IF NOT EXISTS makes this
        // harmless on a file that already has them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Model` (`number` TEXT NOT NULL, `name` TEXT, `theme` INTEGER NOT NULL, `themePosition` INTEGER NOT NULL, `gifName` TEXT, PRIMARY KEY(`number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Data` (`image` TEXT NOT NULL, `label` TEXT, `adId` TEXT, PRIMARY KEY(`image`))");
        // room_master_table holds one row, id 42, whose stored hash is compared with the one given
        // to RoomOpenHelper when the file opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2bffbea623afcfd2d2e0d55dff0e15c8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room drops and recreates the schema, as in a destructive migration; the master
        // table is left alone.
        _db.execSQL("DROP TABLE IF EXISTS `Model`");
        _db.execSQL("DROP TABLE IF EXISTS `Data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection and sets up table-change tracking on it before any user
        // onOpen callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsModel = new HashMap<String, TableInfo.Column>(5);
        // Each Column gives the name, SQL type, not-null flag and primary-key position, where 0
        // means not in the key; number is the only key column.
        _columnsModel.put("number", new TableInfo.Column("number", "TEXT", true, 1));
        _columnsModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsModel.put("theme", new TableInfo.Column("theme", "INTEGER", true, 0));
        _columnsModel.put("themePosition", new TableInfo.Column("themePosition", "INTEGER", true, 0));
        _columnsModel.put("gifName", new TableInfo.Column("gifName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModel = new TableInfo("Model", _columnsModel, _foreignKeysModel, _indicesModel);
        final TableInfo _existingModel = TableInfo.read(_db, "Model");
        // Any difference in columns, keys or indices from the live table aborts the open, with
        // both descriptions in the message.
        if (! _infoModel.equals(_existingModel)) {
          throw new IllegalStateException("Migration didn't properly handle Model(com.daldenix.screencallerid.themecaller.contact.Model).\n"
                  + " Expected:\n" + _infoModel + "\n"
                  + " Found:\n" + _existingModel);
        }
        final HashMap<String, TableInfo.Column> _columnsData = new HashMap<String, TableInfo.Column>(3);
        _columnsData.put("image", new TableInfo.Column("image", "TEXT", true, 1));
        _columnsData.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsData.put("adId", new TableInfo.Column("adId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoData = new TableInfo("Data", _columnsData, _foreignKeysData, _indicesData);
        final TableInfo _existingData = TableInfo.read(_db, "Data");
        if (! _infoData.equals(_existingData)) {
          throw new IllegalStateException("Migration didn't properly handle Data(com.daldenix.screencallerid.themecaller.server.Data).\n"
                  + " Expected:\n" + _infoData + "\n"
                  + " Found:\n" + _existingData);
        }
      }
    }, "2bffbea623afcfd2d2e0d55dff0e15c8", "424b087370df8cc5e3ba41cfb6130513");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered on these table names are notified when writes through this database
    // change them.
    return new InvalidationTracker(this, "Model","Data");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Model`");
      _db.execSQL("DELETE FROM `Data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM then shrinks it, but only when no outer transaction is open, since SQLite forbids
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BlockModelDao blockModelDao() {
    // Double-checked lazy initialisation: the volatile field gives a lock-free fast path, and the
    // synchronized recheck stops two threads from creating two DAOs.
    if (_blockModelDao != null) {
      return _blockModelDao;
    } else {
      synchronized(this) {
        if(_blockModelDao == null) {
          _blockModelDao = new BlockModelDao_Impl(this);
        }
        return _blockModelDao;
      }
    }
  }
}
