/*
 * Collects crash records and uploads them through the API manager under the reportCrash method
 * that ReportUploader answers. saveReport stores a crash in the CrashDataProvider; init schedules
 * an upload of the stored rows and installs CrashHandler as the default uncaught-exception
 * handler. All state is static, so init must run before any send or save. Log-capture settings
 * come from envars at init and are read again on each envars update.
 */
package galnofen.android.crashreport.impl;

import android.database.Cursor;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHeader;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReport {

  private static final Logger log = new Logger(CrashReport.class);

  private static Api api;
  private static GalnofenServices services;
  private static CrashDataProvider provider;
  private static GalnofenContext ctx;
  private static String logFilter = "";
  private static boolean logEnable = false;
  private static int logSize = 1000;
  private static CrashHandler handler;
  private static ReportUploader uploader;
  /**
   * Columns read per row from the store; CrashData(cursor) builds a record from them.
   */
  final static String[] COLUMNS = new String[] {"id", "ts", "apiheader", "stacktrace", "logcat" };

  public static void init(GalnofenContext ctx, GalnofenServices services) {
    provider = new CrashDataProvider(ctx.getContext());
    CrashReport.ctx = ctx;
    CrashReport.services = services;
    // Posted to the callback handler rather than run inside init.
    services.getCallbackHandler().post(new Runnable() {
      @Override
      public void run() {
        sendReports();
        registerHandler();
      }
    });

    uploader = new ReportUploader(provider);
    services.getApiHandlerRegistry().registerApiHandler(uploader);
    readLogSettings();
    services.getCallbackCenter().addCallbackToSystemChannel(new EnvarsLifecycleCallback() {
      @Override
      public void onEnvarsLoaded() {
      }

      @Override
      public void onEnvarsUpdate() {
        readLogSettings();
      }
    });
  }

  /**
   * Whether a crash report carries log lines, from the envars' "logcat" section: enabled, logSize
   * (lines), filter (logcat filter specs, "tag:level ...").
   */
  private static void readLogSettings() {
    JSONObject logcat = services.getEnvars().getJson("logcat");
    // Logging is off whenever the section is absent; logSize and filter then keep their last
    // values.
    setLogging(logcat != null && logcat.optBoolean("enabled", false));
    if (logcat != null) {
      // Defaults to the current size, so a missing logSize keeps e.g. 1000.
      setLogSize(logcat.optInt("logSize", logSize));
      setFilter(logcat.optString("filter", ""));
    }
  }

  private static void registerHandler() {
    Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // Skips installing when a CrashHandler is already the default, so repeated init does not wrap
    // one CrashHandler in another; otherwise the previous handler is passed in.
    if (!(defaultHandler instanceof CrashHandler)) {
      handler = new CrashHandler(defaultHandler, ctx.getContext());
      Thread.setDefaultUncaughtExceptionHandler(handler);
    }
  }

  /**
   * Sends one crash directly without storing it; any failure, offline included, surfaces as
   * GalnofenException.
   */
  public static void sendReports(Date occurTime, String stackString, String logcatString) throws GalnofenException {
    try {
      // The API header is taken at send time, as is the timestamp the caller passes.
      CrashData newCrashData = new CrashData(occurTime, new ApiHeader(ctx).toJson().toString(), stackString, logcatString);

      LinkedList<Map<String, Object>> crashEntries = new LinkedList<Map<String, Object>>();
      crashEntries.add(newCrashData.toMap());

      sendReports(crashEntries);
    } catch (Exception e) {
      throw new GalnofenException(e);
    }
  }

  public static void sendReports() {
    try {
      Cursor cursor = provider.find(COLUMNS);
      try {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          LinkedList<Map<String, Object>> crashEntries = new LinkedList<Map<String, Object>>();
          // A row that fails to parse stops the loop, and the rows read before it are still sent.
          try {
            while (!cursor.isAfterLast()) {
              CrashData crashData = new CrashData(cursor);
              crashEntries.add(crashData.toMap());
              cursor.moveToNext();
            }
          } catch (Exception e) {
            log.d(e);
          }
          // The callback fires before the upload, whether or not the send then succeeds.
          services.getCallbackCenter().getCallback(CrashReportCallback.class).onPreviousCrashDetect();
          sendReports(crashEntries);
        }
      } finally {
        // Closed in finally, so the cursor is released even when the callback or the upload
        // throws.
        cursor.close();
      }
    } catch (Exception e) {
      // Failures, offline included, are only logged; no row is deleted, so the rows stay stored
      // for a later call.
      log.d(new GalnofenException(e));
    }
  }

  /**
   * Empty lists send nothing. ReportUploader deletes the rows that each accepted request itself
   * carried.
   */
  private static void sendReports(LinkedList<Map<String, Object>> crashEntries) throws GalnofenException {
    if (crashEntries.size() > 0) {
      // Checked before the request is built, so an offline device throws without calling the API
      // manager.
      if (!ctx.isOnline()) {
        throw new GalnofenException("No Internet Connectivity");
      }
      try {
        log.d("Start to report crash");
        JSONObject jsonRequest = new JSONObject();
        // Each map becomes one element of the crashReports array, which ReportUploader reads back
        // by id.
        jsonRequest.put("crashReports", new JSONArray(crashEntries));
        services.getApiManager().execute(uploader.getApiMethod(), jsonRequest);
      } catch (Exception e) {
        throw new GalnofenException(e);
      }
    }
  }

  public static void saveReport(Date occurTime, String stackString, String logcatString) {
    try {
      // The header JSON is captured when the crash is saved and is stored as a string next to the
      // trace and the log.
      provider.save(new CrashData(occurTime, new ApiHeader(ctx).toJson().toString(), stackString, logcatString));
    } catch (JSONException e) {
      log.d(e);
    }
  }

  public static void setLogSize(int size) {
    CrashReport.logSize = size;
  }

  public static int getLogSize() {
    return CrashReport.logSize;
  }

  public static void setFilter(String filter) {
    CrashReport.logFilter = filter;
  }

  public static String getFilter() {
    return CrashReport.logFilter;
  }

  public static void setLogging(boolean enabled) {
    CrashReport.logEnable = enabled;
  }

  public static boolean getLogging() {
    return CrashReport.logEnable;
  }
}
