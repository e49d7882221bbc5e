package com.nativex.monetization.util;

import android.os.Handler;
import android.os.Message;

import com.nativex.common.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for background jobs that run task() on a new thread; every constructed instance is kept in
 * a shared static list until it finishes or cancel() is called.
 */
public abstract class AsyncRunnable
{
	private static List<AsyncRunnable> runnables;
	/**
	 * Created when the class loads, so it binds to the looper of the first thread touching this
	 * class; end messages are handled there.
	 */
	private static final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			try
			{
				if (runnables != null)
				{
					runnables.remove(msg.obj);
					// The list is dropped when empty so the next constructor starts a fresh one.
					if (runnables.size() == 0)
						runnables = null;
				}
			}
			catch (final Exception ex)
			{
			}
		}
	};
	private Thread thread;
	private boolean cancelled = false;

	public AsyncRunnable()
	{
		if (runnables == null)
			runnables = new ArrayList<AsyncRunnable>();
		runnables.add(this);
	}

	public void start()
	{
		// The message is obtained before the thread starts so the runnable can post it however
		// task() ends.
		final Message endMessage = handler.obtainMessage(0, this);
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task();
				}
				catch (final Exception ex)
				{
					Log.e("AsyncRunnable: task failed", ex);
				}
				// Sent even when task() throws, since the exception is caught above, so the
				// finished instance always leaves the list.
				endMessage.sendToTarget();
			}
		});
		thread.start();
	}

	protected boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Flags and interrupts every registered runnable, then forgets them all; task() has to poll
	 * isCancelled() to actually stop.
	 */
	public static void cancel()
	{
		if (runnables != null)
		{
			for (final AsyncRunnable runnable : runnables)
			{
				runnable.cancelled = true;
				// thread is null for instances that were built but never started.
				if (runnable.thread != null)
					runnable.thread.interrupt();
			}
			runnables.clear();
			runnables = null;
		}
	}

	/**
	 * Override this method to make all the calculations. Don't forget to check often if the call is cancelled:
	 * 
	 * - use isCancelled() -> if it's true, then just return
	 */
	public abstract void task();
}
