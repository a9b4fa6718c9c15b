package com.lanvivel.smartcollectcall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's one database: the ID contacts (t_contact), the favorites (t_favorites_list) and the
 * call log (t_calllog). Open it, use it, then close it.
 */
public class DBHandler {
  private static final String DB_NAME = "smartcollectcall.db";
  private static final int DB_VERSION = 1;

  private final DBHelper mHelper;
  private final SQLiteDatabase mDB;
  public DBContact contact;
  public DBFavoritesList favoritesList;

  private static class DBHelper extends SQLiteOpenHelper {
    DBHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE t_contact (user_id TEXT, display_name TEXT, update_time TEXT)");
      db.execSQL("CREATE TABLE t_favorites_list (phone_number TEXT, display_name TEXT, show_message TEXT, update_time TEXT)");
      db.execSQL("CREATE TABLE t_calllog (insert_time TEXT, phone_number TEXT, display_name TEXT,"
          + " show_message TEXT, call_direction TEXT, call_state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  private DBHandler(Context context) {
    mHelper = new DBHelper(context);
    mDB = mHelper.getWritableDatabase();
    contact = new DBContact(mDB);
    favoritesList = new DBFavoritesList(mDB);
  }

  public static DBHandler open(Context context) {
    return new DBHandler(context);
  }

  public void close() {
    mHelper.close();
  }

  /**
   * @param direction "O" outgoing request, "I" incoming, "G" normal call, "r"/"r!" reservation,
   *                  "R" reservation sent
   * @param state     Application.STR_OK or Application.STR_NOK
   */
  public long insertCalllog(Date date, String phoneNumber, String displayName, String showMessage,
                            String direction, String state) {
    ContentValues values = new ContentValues();
    values.put("insert_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date));
    values.put("phone_number", phoneNumber);
    values.put("display_name", displayName);
    values.put("show_message", showMessage);
    values.put("call_direction", direction);
    values.put("call_state", state);
    return mDB.insert("t_calllog", null, values);
  }

  /**
   * Every call log row, newest first.
   */
  public Cursor selectAllCalllog() {
    return mDB.rawQuery("SELECT insert_time, phone_number, display_name, show_message, call_direction, call_state"
        + " FROM t_calllog ORDER BY insert_time DESC", null);
  }

  public long deleteCalllog(String insertTime) {
    return mDB.delete("t_calllog", "insert_time = ?", new String[] { insertTime });
  }

  /**
   * The insert_time of the pending reservation ("r" or "r!"), or "" when there is none.
   */
  public String getReservationCalllog() {
    Cursor cursor = mDB.rawQuery("SELECT insert_time FROM t_calllog WHERE call_direction = ? OR call_direction = ?",
        new String[] { "r", "r!" });
    String insertTime = "";
    if (cursor.moveToFirst())
      insertTime = cursor.getString(0);
    cursor.close();
    return insertTime;
  }
}
