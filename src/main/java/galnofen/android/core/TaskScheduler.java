package galnofen.android.core;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks once, after a delay.
 */
public class TaskScheduler {

    private final Handler mainHandler;
    /**
     * One thread, so background tasks run one at a time, in order of when they are due.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "galnofen-tasks");
            // Daemon, so a pending task does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public TaskScheduler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * @param delaySeconds seconds to wait
     * @param onMainThread true runs the task on the main thread, false on a background thread
     */
    public void schedule(Runnable task, int delaySeconds, boolean onMainThread) {
        if (onMainThread) {
            // The long multiplier keeps large delays from overflowing int. For example, 3,000,000
            // s is 3,000,000,000 ms, past the int limit.
            mainHandler.postDelayed(task, delaySeconds * 1000L);
        } else {
            // A zero or negative delay runs the task as soon as possible, as it also does on the
            // main-thread path.
            executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
        }
    }
}
