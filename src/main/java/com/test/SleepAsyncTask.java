package com.test;

import android.os.AsyncTask;

import com.nativex.common.OnTaskCompletedListener;

/**
 * Helper task which sleeps in a background thread for the given time and then notifies the
 * listener on the main thread.
 * 
 */
public class SleepAsyncTask extends AsyncTask<Integer, Integer, Integer>
{
	private OnTaskCompletedListener listener = null;

	/**
	 * Starts the task at once; constructing it must happen on the main thread and each instance
	 * runs only once.
	 */
	public SleepAsyncTask(final int delay, final OnTaskCompletedListener listener)
	{
		this.listener = listener;
		this.execute(delay);
	}

	@Override
	protected Integer doInBackground(final Integer... params)
	{
		if (params != null && params.length != 0)
		{
			try
			{
				Thread.sleep(params[0]);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// Returns 1 even when the sleep was interrupted; only missing parameters give 0.
			return 1;
		}

		return 0;
	}

	@Override
	protected void onPostExecute(final Integer result)
	{
		if (listener != null)
		{
			// The listener gets an empty string after a sleep and null when no delay was passed.
			listener.onTaskCompleted(result == 1 ? "" : null);
		}
	}
}
