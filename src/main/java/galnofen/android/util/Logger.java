/*
 * Sends messages to android.util.Log under a tag taken from the simple name of the class each
 * logger was built for. The level methods v, d, i, w and e format their text first. The Throwable
 * overloads log the throwable's toString together with its stack trace.
 */
package galnofen.android.util;

import android.util.Log;

/**
 * Logs to android.util.Log with the class's simple name as tag. Messages with arguments are
 * formatted with String.format.
 */
public class Logger {

    private final String tag;

    public Logger(Class<?> clazz) {
        this.tag = clazz.getSimpleName();
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    /**
     * With no arguments the text only goes through String.valueOf and is never parsed as a format.
     * A literal percent sign therefore survives, and a null format logs as "null".
     */
    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args);
    }

    public void v(String fmt, Object... args) { Log.v(tag, format(fmt, args)); }
    public void d(String fmt, Object... args) { Log.d(tag, format(fmt, args)); }
    public void i(String fmt, Object... args) { Log.i(tag, format(fmt, args)); }
    public void w(String fmt, Object... args) { Log.w(tag, format(fmt, args)); }
    public void e(String fmt, Object... args) { Log.e(tag, format(fmt, args)); }

    public void v(Throwable t) { Log.v(tag, String.valueOf(t), t); }
    public void d(Throwable t) { Log.d(tag, String.valueOf(t), t); }
    public void i(Throwable t) { Log.i(tag, String.valueOf(t), t); }
    public void w(Throwable t) { Log.w(tag, String.valueOf(t), t); }
    public void e(Throwable t) { Log.e(tag, String.valueOf(t), t); }

    public void e(String msg, Throwable t) { Log.e(tag, msg, t); }
}
