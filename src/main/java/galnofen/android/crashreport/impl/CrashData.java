package galnofen.android.crashreport.impl;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One crash: when it happened, the API header of the app then, its stack trace and log lines.
 * The id is the stored row's, -1 until stored.
 */
public class CrashData {

  private long id = -1;
  private final Date ts;
  private final String apiHeader;
  private final String stackTrace;
  private final String logcat;

  public CrashData(Date ts, String apiHeader, String stackTrace, String logcat) {
    this.ts = ts;
    this.apiHeader = apiHeader;
    this.stackTrace = stackTrace;
    this.logcat = logcat;
  }

  /** From a row read with CrashReport.COLUMNS. */
  public CrashData(Cursor cursor) {
    // Column order 0 id, 1 ts in milliseconds, 2 api header, 3 stack trace, 4 logcat. This must
    // match CrashReport.COLUMNS.
    this(new Date(cursor.getLong(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4));
    this.id = cursor.getLong(0);
  }

  public long getId() {
    return id;
  }

  public Date getTs() {
    return ts;
  }

  public String getApiHeader() {
    return apiHeader;
  }

  public String getStackTrace() {
    return stackTrace;
  }

  public String getLogcat() {
    return logcat;
  }

  /** The report as sent: the column names as keys, ts in milliseconds. */
  public Map<String, Object> toMap() {
    // A new map on each call, so changing it does not change this crash.
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("id", id);
    map.put("ts", ts.getTime());
    map.put("apiheader", apiHeader);
    map.put("stacktrace", stackTrace);
    map.put("logcat", logcat);
    return map;
  }
}
