/*
 * Implements the Room database. createOpenHelper builds the SQLite helper, whose callback creates
 * the autoprintdirs table and its unique path index on first use, checks an existing schema
 * against the expected one, and hands the opened database to Room's invalidation tracker. The DAO
 * is built lazily and shared. clearAllTables empties the table and must not be called on the main
 * thread.
 */
package ru.a402d.autoprint.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked null check in dirDao sees a fully constructed DAO published by
  // another thread.
  private volatile ModelDir _modelDir;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `autoprintdirs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `comment` TEXT, `on_off` INTEGER NOT NULL, `close_write` INTEGER NOT NULL, `move_to` INTEGER NOT NULL, `start_with` TEXT)");
        // The unique index means two rows can never share a path, so inserting an existing path
        // fails.
        _db.execSQL("CREATE UNIQUE INDEX `index_autoprintdirs_path` ON `autoprintdirs` (`path`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash that Room compares on open to detect a schema change
        // made without a migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"15048749d1c9d3570c169e5768773c4c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `autoprintdirs`");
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
        // Set before the registered callbacks run, so they find the database already attached and
        // tracked.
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
        final HashMap<String, TableInfo.Column> _columnsAutoprintdirs = new HashMap<String, TableInfo.Column>(7);
        _columnsAutoprintdirs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAutoprintdirs.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsAutoprintdirs.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        _columnsAutoprintdirs.put("on_off", new TableInfo.Column("on_off", "INTEGER", true, 0));
        _columnsAutoprintdirs.put("close_write", new TableInfo.Column("close_write", "INTEGER", true, 0));
        _columnsAutoprintdirs.put("move_to", new TableInfo.Column("move_to", "INTEGER", true, 0));
        _columnsAutoprintdirs.put("start_with", new TableInfo.Column("start_with", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoprintdirs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoprintdirs = new HashSet<TableInfo.Index>(1);
        _indicesAutoprintdirs.add(new TableInfo.Index("index_autoprintdirs_path", true, Arrays.asList("path")));
        final TableInfo _infoAutoprintdirs = new TableInfo("autoprintdirs", _columnsAutoprintdirs, _foreignKeysAutoprintdirs, _indicesAutoprintdirs);
        final TableInfo _existingAutoprintdirs = TableInfo.read(_db, "autoprintdirs");
        if (! _infoAutoprintdirs.equals(_existingAutoprintdirs)) {
          throw new IllegalStateException("Migration didn't properly handle autoprintdirs(ru.a402d.autoprint.dao.EntityDir).\n"
                  + " Expected:\n" + _infoAutoprintdirs + "\n"
                  + " Found:\n" + _existingAutoprintdirs);
        }
      }
    }, "15048749d1c9d3570c169e5768773c4c", "d106be82285587a9f8e0bf0ed145161d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only autoprintdirs is watched, so observers are notified after writes to that table.
    return new InvalidationTracker(this, "autoprintdirs");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `autoprintdirs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure, so the write-ahead log is flushed into
      // the main file before the vacuum.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, and the freed space is then not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ModelDir dirDao() {
    // Fast path without locking. The synchronized block checks again, so two threads racing on
    // first access still share one ModelDir_Impl.
    if (_modelDir != null) {
      return _modelDir;
    } else {
      synchronized(this) {
        if(_modelDir == null) {
          _modelDir = new ModelDir_Impl(this);
        }
        return _modelDir;
      }
    }
  }
}
