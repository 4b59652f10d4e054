/*
 * Implements the DAO for directory entries stored in autoprintdirs. The constructor builds three
 * statement adapters once; they bind an EntityDir's fields into insert, delete-by-id and update
 * statements. Each write runs in its own transaction on the shared database, and getAll reads
 * every row back into new EntityDir objects. The Java field name is stored in the comment column,
 * and booleans are stored as 0 or 1.
 */
package ru.a402d.autoprint.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ModelDir_Impl implements ModelDir {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEntityDir;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEntityDir;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEntityDir;

  public ModelDir_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityDir = new EntityInsertionAdapter<EntityDir>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity with id 0 gets the next autoincrement
        // key, while a nonzero id is inserted as given. OR ABORT makes a duplicate path or id fail
        // the statement with a constraint error.
        return "INSERT OR ABORT INTO `autoprintdirs`(`id`,`path`,`comment`,`on_off`,`close_write`,`move_to`,`start_with`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityDir value) {
        stmt.bindLong(1, value.id);
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        // The name field goes into the comment column as parameter 3, and getAll reads it back
        // from there.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        final int _tmp;
        // Booleans are bound as 1 for true and 0 for false, matching the NOT NULL INTEGER columns.
        _tmp = value.on_off ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.eventCloseWrite ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.eventMoveTo ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.maskStartWith == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.maskStartWith);
        }
      }
    };
    this.__deletionAdapterOfEntityDir = new EntityDeletionOrUpdateAdapter<EntityDir>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `autoprintdirs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityDir value) {
        // Only the id is used, so the other fields may be stale. An id with no matching row
        // deletes nothing and raises no error.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfEntityDir = new EntityDeletionOrUpdateAdapter<EntityDir>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `autoprintdirs` SET `id` = ?,`path` = ?,`comment` = ?,`on_off` = ?,`close_write` = ?,`move_to` = ?,`start_with` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityDir value) {
        stmt.bindLong(1, value.id);
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        final int _tmp;
        _tmp = value.on_off ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.eventCloseWrite ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.eventMoveTo ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.maskStartWith == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.maskStartWith);
        }
        // The id is bound twice, as the new value and in the WHERE clause. An update therefore
        // rewrites every column of the row with that id and never changes its key; if no row
        // matches, nothing changes.
        stmt.bindLong(8, value.id);
      }
    };
  }

  @Override
  public void insert(EntityDir entity) {
    // The transaction makes the statement commit or roll back as a unit. endTransaction in finally
    // rolls back when the adapter threw before setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEntityDir.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(EntityDir entity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfEntityDir.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(EntityDir entity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfEntityDir.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EntityDir> getAll() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns them. An empty table
    // gives an empty list.
    final String _sql = "SELECT * FROM autoprintdirs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException instead of reading the wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("comment");
      final int _cursorIndexOfOnOff = _cursor.getColumnIndexOrThrow("on_off");
      final int _cursorIndexOfEventCloseWrite = _cursor.getColumnIndexOrThrow("close_write");
      final int _cursorIndexOfEventMoveTo = _cursor.getColumnIndexOrThrow("move_to");
      final int _cursorIndexOfMaskStartWith = _cursor.getColumnIndexOrThrow("start_with");
      final List<EntityDir> _result = new ArrayList<EntityDir>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EntityDir _item;
        _item = new EntityDir();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.name = _cursor.getString(_cursorIndexOfName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnOff);
        // Any nonzero stored value reads as true.
        _item.on_off = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEventCloseWrite);
        _item.eventCloseWrite = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEventMoveTo);
        _item.eventMoveTo = _tmp_2 != 0;
        _item.maskStartWith = _cursor.getString(_cursorIndexOfMaskStartWith);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
