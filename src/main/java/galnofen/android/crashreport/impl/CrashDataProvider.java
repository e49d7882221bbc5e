/*
 * Stores crash reports in one SQLite table until they are removed. save() inserts one row per
 * crash, find() reads all stored rows in id order, and delete() removes a single row by id. The
 * save and delete methods are synchronized on this helper, so two writes never run at once through
 * it.
 */
package galnofen.android.crashreport.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The crashes kept until the server accepts them: one SQLite table, one row a crash.
 */
public class CrashDataProvider extends SQLiteOpenHelper {

  private static final String DATABASE = "galnofen_crashreport.db";
  private static final String TABLE = "crash";

  public CrashDataProvider(Context context) {
    // Schema version 1, so onCreate builds the table the first time the database file is opened.
    super(context, DATABASE, null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT ids only grow, so ordering by id in find() gives insertion order; ts holds the
    // crash time in milliseconds taken from Date.getTime().
    db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER, apiheader TEXT, stacktrace TEXT, logcat TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /** Every stored crash, oldest first. */
  public Cursor find(String[] columns) {
    // A null columns array selects every column; the caller owns the returned Cursor and must
    // close it.
    return getReadableDatabase().query(TABLE, columns, null, null, null, null, "id");
  }

  public synchronized void save(CrashData crashData) {
    ContentValues values = new ContentValues();
    values.put("ts", crashData.getTs().getTime());
    values.put("apiheader", crashData.getApiHeader());
    values.put("stacktrace", crashData.getStackTrace());
    values.put("logcat", crashData.getLogcat());
    getWritableDatabase().insert(TABLE, null, values);
  }

  public synchronized void delete(String id) {
    // The id is bound as a string argument; an id with no row deletes nothing.
    getWritableDatabase().delete(TABLE, "id = ?", new String[] { id });
  }
}
