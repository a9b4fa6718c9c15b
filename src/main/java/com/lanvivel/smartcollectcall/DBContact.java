/*
 * Wraps an open SQLiteDatabase for the t_contact table, keyed by user_id with display_name and
 * update_time. insert and update stamp update_time with the current local time as "yyyy-MM-dd
 * HH:mm:ss", a form that sorts chronologically as text, which is what lets deleteOldOne find the
 * oldest row with MIN. The class only holds the database reference, so opening and closing it is
 * the caller's job.
 */
package com.lanvivel.smartcollectcall;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBContact {
  final String TAG = "DBContact";
  private SQLiteDatabase db;


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // 基本処理                                                                                    //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // ┌─────────────────────────────────┐
  // │ コンストラクタ                  │
  // └─────────────────────────────────┘
  public DBContact(SQLiteDatabase db) {
      this.db = db;
  }

  /**
   * A null userID counts every row, otherwise only rows with that ID. It returns -1 when rawQuery
   * gives no cursor.
   */
  public int count(String userID) throws SQLException {
    Cursor cursor;
    String query = null;
    String[] queryArgs = null;
    int count = -1;

    if (userID != null) {
      query = "SELECT user_id FROM t_contact" +
              " WHERE user_id = ?";
      queryArgs = new String[] { userID };
    } else {
      query = "SELECT user_id FROM t_contact";
    }

    cursor = db.rawQuery(query, queryArgs);
    if (cursor != null) {
      count = cursor.getCount();
      cursor.close();
    }
    return count;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // INSERT / UPDATE / DELETE                                                                     //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // ┌─────────────────────────────────┐
  // │ updateTime 取得                                                      │
  // └─────────────────────────────────┘
  private String getUpdateTime() {
    SimpleDateFormat sdf;

    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return(sdf.format(new Date()));
  }

  // ┌─────────────────────────────────┐
  // │ INSERT                                                                │
  // └─────────────────────────────────┘
  public long insert(String userID, String displayName) {
    // An empty display name falls back to the user ID; displayName must not be null, or equals
    // throws.
    if(displayName.equals("") == true) displayName = userID;
    ContentValues values = new ContentValues();
    String updateTime = getUpdateTime();

    values.put("user_id",         userID);
    values.put("display_name",    displayName);
    values.put("update_time",     updateTime);
    return db.insert("t_contact", null, values);
  }

  // ┌─────────────────────────────────┐
  // │ UPDATE.                                                                │
  // └─────────────────────────────────┘
  public long update(String userID, String displayName) {
    // The same fallback as insert, so a cleared name stores the ID instead.
    if(displayName.equals("") == true) displayName = userID;
    ContentValues values = new ContentValues();
    String updateTime = getUpdateTime();

    values.put("display_name",    displayName);
    values.put("update_time",     updateTime);

    String where = "user_id = ?";
    // Returns the number of rows changed, 0 when no row has this user ID.
    return db.update("t_contact", values, where, new String[] { userID });
  }

  // ┌─────────────────────────────────┐
  // │ DELETE.                                                                │
  // └─────────────────────────────────┘
  public long delete(String userID) {
    String where = null;
    String[] whereArgs = null;
    // With a null userID the where clause stays null, so every row in t_contact is deleted.
    if (userID != null) {
      where = "user_id = ?";
      whereArgs = new String[] { userID };
    }
    return db.delete("t_contact", where, whereArgs);
  }

  // ┌─────────────────────────────────┐
  // │ DELETE. (oldest)                                                 │
  // └─────────────────────────────────┘
  public long deleteOldOne() {
    long nResult;
    // Every row whose update_time equals the minimum is deleted, so rows sharing that timestamp
    // all go. An empty table deletes nothing.
    String where = "update_time = (SELECT MIN(update_time) FROM t_contact)";
    nResult = db.delete("t_contact", where, null);
    return nResult;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // SELECT                                                                                       //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // ┌─────────────────────────────────┐
  // │ SELECT.                                                                │
  // └─────────────────────────────────┘
  public Cursor select() throws SQLException {
    Cursor cursor;

    // Rows come sorted by display name with the cursor already on the first row; the caller must
    // close it.
    cursor = db.rawQuery("SELECT " +
                               "display_name, user_id, " +
                               "update_time " +
                         "FROM t_contact " +
                         "ORDER BY display_name ASC", null);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }
}
