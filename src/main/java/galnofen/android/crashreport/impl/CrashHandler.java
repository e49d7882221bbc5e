package galnofen.android.crashreport.impl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galnofen.android.util.Logger;

/**
 * Stores an uncaught exception (its stack trace and, when CrashReport's logging is on, the last
 * log lines) for the next start, then hands it to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static final Logger log = new Logger(CrashHandler.class);

  private final Thread.UncaughtExceptionHandler previous;

  public CrashHandler(Thread.UncaughtExceptionHandler previous, Context context) {
    this.previous = previous;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Any failure while storing is caught here, so the previous handler still gets the exception.
    try {
      StringWriter stack = new StringWriter();
      ex.printStackTrace(new PrintWriter(stack));
      // When logging is off no log is read, and the report gets null.
      CrashReport.saveReport(new Date(), stack.toString(), CrashReport.getLogging() ? readLog() : null);
    } catch (Throwable t) {
      log.e("crash not stored", t);
    }
    // Null when no default handler was set before; the exception then goes no further.
    if (previous != null) {
      previous.uncaughtException(thread, ex);
    }
  }

  /** The last getLogSize() lines of the log, through the filter (tag:level ...). */
  private String readLog() {
    List<String> command = new ArrayList<String>();
    command.add("logcat");
    // -d dumps the log and exits instead of following it, which lets the read loop end. -t N keeps
    // only the last N lines.
    command.add("-d");
    command.add("-t");
    command.add(String.valueOf(CrashReport.getLogSize()));
    // A blank filter splits into one empty spec, which is skipped.
    for (String spec : CrashReport.getFilter().trim().split("\\s+")) {
      if (spec.length() > 0) {
        command.add(spec);
      }
    }
    StringBuilder lines = new StringBuilder();
    try {
      // Error output is merged in, so a failing logcat leaves its message in the report.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null) {
        lines.append(line).append('\n');
      }
      reader.close();
    } catch (Exception e) {
      // A failed read still returns the lines read before it.
      log.d(e);
    }
    return lines.toString();
  }
}
