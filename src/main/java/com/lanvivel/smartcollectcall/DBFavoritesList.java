/*
 * Stores favourite numbers in t_favorites_list, keyed by phone_number with display_name,
 * show_message and update_time. insertUpdate uses count to decide between insert and update, so it
 * behaves as an upsert on the phone number. Timestamps are written in the DATE_FROMAT pattern, the
 * same pattern diffTime parses. Like the contact table, the text timestamps sort chronologically,
 * which deleteOldOne relies on.
 */
package com.lanvivel.smartcollectcall;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBFavoritesList {
  private final String TAG = "DBFavoritesList";
  private SQLiteDatabase db;

  private static final String DATE_FROMAT = "yyyy-MM-dd HH:mm:ss";


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // 基本処理                                                                                    //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // ┌─────────────────────────────────┐
  // │ コンストラクタ                  │
  // └─────────────────────────────────┘
  public DBFavoritesList(SQLiteDatabase db) {
      this.db = db;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // INSERT / UPDATE / DELETE                                                                     //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // ┌─────────────────────────────────┐
  // │ updateTime 取得                                                      │
  // └─────────────────────────────────┘
  private String getUpdateTime() {
    SimpleDateFormat sdf;

    sdf = new SimpleDateFormat(DATE_FROMAT);
    return(sdf.format(new Date()));
  }

  // ┌─────────────────────────────────┐
  // │ 時間差を取得（単位：ミリ秒）          │
  // └─────────────────────────────────┘
  public static long diffTime(String targetTime) {
    long nResult;

    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FROMAT);

    // 形式の解析
    // DateFormat#parseメソッドは、String型の形式どおりの日時データをDate型に変換する。
    Date date1 = null;
    try {
      date1 = sdf.parse(targetTime);
      nResult = (new Date().getTime()-date1.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
      nResult =-1;
    }
    return(nResult);
  }


  // ┌─────────────────────────────────┐
  // │ INSERT/UPDATE                                                          │
  // └─────────────────────────────────┘
  public long insertUpdate(String phoneNumber, String displayName, String strMessage) {
      long nCount;
      long nResult;
      String updateTime;

      // An empty display name falls back to the phone number; displayName must not be null.
      if(displayName.equals("") == true) displayName = phoneNumber;

      // More than zero rows means update and zero means insert. A -1 count, from a null cursor,
      // writes nothing and returns -1.
      nCount = count(phoneNumber);
      // This timestamp is only logged; insert and update each take their own.
      updateTime = getUpdateTime();

      nResult = -1;
      if(nCount>0)       nResult = update(phoneNumber, displayName, strMessage);
      else if(nCount==0) nResult = insert(phoneNumber, displayName, strMessage);

      Log.d(TAG, "insertUpdateDeleteOldOne(): nCount=" + nCount + ", nResult=" + nResult + ", updateTime=" + updateTime);

      return nResult;
  }

  // ┌─────────────────────────────────┐
  // │ INSERT                                                                 │
  // └─────────────────────────────────┘
  public long insert(String phoneNumber, String displayName, String strMessage) {
    long nResult;
    if(displayName.equals("") == true) displayName = phoneNumber;
    ContentValues values = new ContentValues();
    String updateTime = getUpdateTime();

    // All four columns are written, including show_message.
    values.put("phone_number",    phoneNumber);
    values.put("display_name",    displayName);
    values.put("update_time",     updateTime);
      values.put("show_message",    strMessage);
    nResult = db.insert("t_favorites_list", null, values);

    Log.d(TAG, "insert(): nResult=" + nResult + ", updateTime=" + updateTime);

    return nResult;
  }

  // ┌─────────────────────────────────┐
  // │ UPDATE                                                                 │
  // └─────────────────────────────────┘
  public long update(String phoneNumber, String displayName, String strMessage) {
    // Only display_name and update_time are written, so strMessage does not reach the table and
    // the stored show_message stays as it was.
    long nResult;
    if(displayName.equals("") == true) displayName = phoneNumber;
    ContentValues values = new ContentValues();
    String updateTime = getUpdateTime();

    values.put("display_name",    displayName);
    values.put("update_time",     updateTime);

    String where = "phone_number = ?";
    // Returns the number of rows changed, 0 when no row has this number.
    nResult = db.update("t_favorites_list", values, where, new String[] { phoneNumber });

    Log.d(TAG, "update(): nResult=" + nResult + ", updateTime=" + updateTime);

    return nResult;
  }

  // ┌─────────────────────────────────┐
  // │ DELETE.                                                                │
  // └─────────────────────────────────┘
  public long delete(String phoneNumber) {
    long nResult;
    String where = "phone_number = ?";

    // Returns the number of rows removed, 0 when the number is absent.
    nResult = db.delete("t_favorites_list", where, new String[] { phoneNumber });

    Log.e(TAG, "delete(): nResult=" + nResult);

    return nResult;
  }

  // ┌─────────────────────────────────┐
  // │ delete oldest                                                      │
  // └─────────────────────────────────┘
  public long deleteOldOne() {
    long nResult;
    // Deletes every row tied at the earliest update_time, or nothing on an empty table.
    String where = "update_time = (SELECT MIN(update_time) FROM t_favorites_list)";

    nResult = db.delete("t_favorites_list", where, null);

    Log.e(TAG, "deleteOne(): nResult=" + nResult);

    return nResult;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // SELECT                                                                                       //
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // ┌─────────────────────────────────┐
  // │ COUNT                                                                  │
  // └─────────────────────────────────┘
  public int count(String phoneNumber) throws SQLException {
      Cursor cursor;
      int    nCount;

      // A null phoneNumber counts every row, otherwise only rows with that number.
      if (phoneNumber != null) {
          String  query = "SELECT display_name FROM t_favorites_list WHERE phone_number = ?";
          cursor = db.rawQuery(query, new String[] { phoneNumber });
      } else {
          String  query = "SELECT phone_number FROM t_favorites_list";
          cursor = db.rawQuery(query, null);
      }

      // -1 signals that no cursor came back, which insertUpdate treats as a reason to write
      // nothing.
      nCount = (cursor!=null) ? cursor.getCount() : -1;
      if(cursor != null)  cursor.close();

      return(nCount);
  }


  // ┌─────────────────────────────────┐
  // │ SELECT.                                                                │
  // └─────────────────────────────────┘
  public Cursor select() throws SQLException {
    Cursor dbCursor = null;

    // Rows come sorted by display name with the cursor already on the first row; the caller must
    // close it.
    dbCursor = db.rawQuery("SELECT " +
                                  "display_name, phone_number, show_message, " +
                                  "update_time " +
                            "FROM t_favorites_list " +
                            "ORDER BY display_name ASC", null);
    if (dbCursor != null) {
      dbCursor.moveToFirst();
    }
    return(dbCursor);
  }

}
