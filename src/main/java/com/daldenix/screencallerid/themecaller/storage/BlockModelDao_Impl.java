/*
 * Stores caller entries (Model rows with number, name, theme, themePosition and gifName, matched
 * by number on delete and update) and promo entries (Data rows with image, label and adId) in a
 * Room database, and reads them back. The constructor builds four statement adapters once against
 * the shared RoomDatabase. Each write method opens a transaction, hands its entity or list to one
 * adapter, marks success, and ends the transaction in finally, so an exception rolls the write
 * back. Each read method acquires a pooled RoomSQLiteQuery, runs it, maps cursor columns by name
 * into new objects, and closes the cursor and releases the query in finally.
 */
package com.daldenix.screencallerid.themecaller.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.server.Data;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BlockModelDao_Impl implements BlockModelDao {
  private final RoomDatabase db;

  /**
   * Used by insert and insertAll; because the statement is INSERT OR REPLACE, a row that collides
   * with an existing row on a unique key replaces it instead of failing, so inserting the same
   * entry twice acts as an upsert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfModel;

  private final EntityInsertionAdapter __insertionAdapterOfData;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfModel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfModel;

  public BlockModelDao_Impl(RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfModel = new EntityInsertionAdapter<Model>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Model`(`number`,`name`,`theme`,`themePosition`,`gifName`) VALUES (?,?,?,?,?)";
      }

      // Parameters are bound by 1-based position in the same order as the column list in
      // createQuery; each nullable string becomes SQL NULL when absent, while theme and
      // themePosition are always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, Model value) {
        if (value.getNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNumber());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getTheme());
        stmt.bindLong(4, value.getThemePosition());
        if (value.getGifName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGifName());
        }
      }
    };
    // Used by insertPromoAll; all three columns are strings, and each one that is null is stored
    // as SQL NULL rather than skipped.
    this.__insertionAdapterOfData = new EntityInsertionAdapter<Data>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Data`(`image`,`label`,`adId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Data value) {
        if (value.getImage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImage());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        if (value.getAdId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAdId());
        }
      }
    };
    // Deletes by number only. A Model whose number is null binds NULL, and `number = NULL` never
    // matches in SQL, so such a delete removes nothing.
    this.__deletionAdapterOfModel = new EntityDeletionOrUpdateAdapter<Model>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Model` WHERE `number` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Model value) {
        if (value.getNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNumber());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint violation abort the statement and throw. The row is
    // located by the WHERE parameter at position 6, which is bound from the same getNumber as
    // column 1, so update can change every field except which number it targets.
    this.__updateAdapterOfModel = new EntityDeletionOrUpdateAdapter<Model>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Model` SET `number` = ?,`name` = ?,`theme` = ?,`themePosition` = ?,`gifName` = ? WHERE `number` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Model value) {
        if (value.getNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNumber());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getTheme());
        stmt.bindLong(4, value.getThemePosition());
        if (value.getGifName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGifName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNumber());
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Model> people) {
    // The whole list is written in one transaction: if any row throws, endTransaction runs without
    // the success mark and none of the rows are kept; an empty list commits nothing.
    db.beginTransaction();
    try {
      __insertionAdapterOfModel.insert(people);
      // Must come after the insert and before endTransaction, because endTransaction commits only
      // when the transaction was marked successful and rolls back otherwise.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertPromoAll(final List<Data> promo) {
    db.beginTransaction();
    try {
      // Same all-or-nothing transaction as insertAll, applied to the promo list.
      __insertionAdapterOfData.insert(promo);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insert(final Model model) {
    db.beginTransaction();
    try {
      __insertionAdapterOfModel.insert(model);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final Model model) {
    db.beginTransaction();
    try {
      // handle returns the number of rows removed; that count is discarded, so the caller cannot
      // tell whether a row matched.
      __deletionAdapterOfModel.handle(model);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int update(final Model model) {
    // handle returns how many rows were changed: 1 when a row with that number exists, 0 when none
    // does.
    int _total = 0;
    db.beginTransaction();
    try {
      _total +=__updateAdapterOfModel.handle(model);
      db.setTransactionSuccessful();
      // Returning inside try still runs the finally block, so endTransaction commits before the
      // count reaches the caller.
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Model> findAll() {
    final String _sql = "SELECT * FROM Model";
    // The second argument is the number of bind parameters, 0 here; the query object comes from a
    // shared pool and must be released in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if the
      // table lacks a column, instead of reading a wrong index.
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTheme = _cursor.getColumnIndexOrThrow("theme");
      final int _cursorIndexOfThemePosition = _cursor.getColumnIndexOrThrow("themePosition");
      final int _cursorIndexOfGifName = _cursor.getColumnIndexOrThrow("gifName");
      // Capacity is sized from the row count; an empty table yields an empty list, never null.
      final List<Model> _result = new ArrayList<Model>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Model _item;
        _item = new Model();
        final String _tmpNumber;
        // getString returns null for a NULL column, so fields stored as NULL come back as null on
        // the Model.
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpTheme;
        _tmpTheme = _cursor.getInt(_cursorIndexOfTheme);
        _item.setTheme(_tmpTheme);
        final int _tmpThemePosition;
        _tmpThemePosition = _cursor.getInt(_cursorIndexOfThemePosition);
        _item.setThemePosition(_tmpThemePosition);
        final String _tmpGifName;
        _tmpGifName = _cursor.getString(_cursorIndexOfGifName);
        _item.setGifName(_tmpGifName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Data> findAllPromo() {
    final String _sql = "SELECT * FROM Data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfAdId = _cursor.getColumnIndexOrThrow("adId");
      // Same mapping as findAll, for the three string columns of Data; an empty table gives an
      // empty list.
      final List<Data> _result = new ArrayList<Data>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Data _item;
        _item = new Data();
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(_tmpLabel);
        final String _tmpAdId;
        _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        _item.setAdId(_tmpAdId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Model find(final String number) {
    // The argument, although named number, is compared against the name column. Only the row the
    // cursor yields first is mapped, and null is returned when nothing matches. A null argument
    // binds NULL, which matches no row, so the result is then null.
    final String _sql = "SELECT * FROM Model WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTheme = _cursor.getColumnIndexOrThrow("theme");
      final int _cursorIndexOfThemePosition = _cursor.getColumnIndexOrThrow("themePosition");
      final int _cursorIndexOfGifName = _cursor.getColumnIndexOrThrow("gifName");
      final Model _result;
      // moveToFirst is false on an empty result, which is how the no-match case reaches the null
      // branch.
      if(_cursor.moveToFirst()) {
        _result = new Model();
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpTheme;
        _tmpTheme = _cursor.getInt(_cursorIndexOfTheme);
        _result.setTheme(_tmpTheme);
        final int _tmpThemePosition;
        _tmpThemePosition = _cursor.getInt(_cursorIndexOfThemePosition);
        _result.setThemePosition(_tmpThemePosition);
        final String _tmpGifName;
        _tmpGifName = _cursor.getString(_cursorIndexOfGifName);
        _result.setGifName(_tmpGifName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Model> getHistory(final String number) {
    // Same query as find but returns every matching row instead of the first, and an empty list
    // instead of null when nothing matches.
    final String _sql = "SELECT * FROM Model WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTheme = _cursor.getColumnIndexOrThrow("theme");
      final int _cursorIndexOfThemePosition = _cursor.getColumnIndexOrThrow("themePosition");
      final int _cursorIndexOfGifName = _cursor.getColumnIndexOrThrow("gifName");
      final List<Model> _result = new ArrayList<Model>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Model _item;
        _item = new Model();
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpTheme;
        _tmpTheme = _cursor.getInt(_cursorIndexOfTheme);
        _item.setTheme(_tmpTheme);
        final int _tmpThemePosition;
        _tmpThemePosition = _cursor.getInt(_cursorIndexOfThemePosition);
        _item.setThemePosition(_tmpThemePosition);
        final String _tmpGifName;
        _tmpGifName = _cursor.getString(_cursorIndexOfGifName);
        _item.setGifName(_tmpGifName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // COUNT(*) always produces exactly one row, so the else branch returning 0 is only a guard for
    // an empty cursor.
    final String _sql = "SELECT COUNT(*) FROM Model";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
