package galnofen.android.plugins;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.UUID;

import galnofen.android.util.Logger;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManagerListener;

/**
 * The project's crash manager for HockeyApp: each uncaught exception is written, with the app id
 * and the time, to a .stacktrace file under Constants.FILES_PATH, then handed to the handler
 * that was the default before.
 */
public class CustomCrashManager implements Thread.UncaughtExceptionHandler {

	private static final Logger logger = new Logger(CustomCrashManager.class);

	private final String appId;
	/**
	 * The default handler from before; may be null.
	 */
	private final Thread.UncaughtExceptionHandler previous;

	private CustomCrashManager(String appId, Thread.UncaughtExceptionHandler previous) {
		this.appId = appId;
		this.previous = previous;
	}

	public static void register(Context context, String appId, CrashManagerListener listener) {
		// Installs only once per process. A later call keeps the existing manager and its previous
		// handler.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CustomCrashManager)) {
			Thread.setDefaultUncaughtExceptionHandler(new CustomCrashManager(appId, current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Constants.FILES_PATH);
			dir.mkdirs();
			// A random name, so that crash files never overwrite one another.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, UUID.randomUUID() + ".stacktrace")));
			writer.println("App: " + appId);
			writer.println("Date: " + new Date());
			writer.println();
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			// A failed write is only logged, so the previous handler still runs.
			logger.e(e);
		}
		// Without a previous handler the exception ends here.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
