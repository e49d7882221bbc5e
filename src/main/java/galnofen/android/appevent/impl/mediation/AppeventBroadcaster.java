/*
 * Sends one app event to each AppeventPlugin that a BroadcastSelector picks from the
 * PluginManager. Set the activity, event name and parameters first. callPlugin then queues that
 * plugin's reportEvent on the thread pool, and only then calls the inherited execute().
 */
package galnofen.android.appevent.impl.mediation;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.appevent.impl.plugin.interfaces.AppeventPlugin;
import galnofen.android.core.mediation.BroadcastSelector;
import galnofen.android.core.mediation.Mediation;
import galnofen.android.core.mediation.Selector;
import galnofen.android.core.plugin.PluginManager;

/**
 * Broadcast the a request to all registered AppeventPlugin.
 */
public class AppeventBroadcaster extends Mediation<AppeventPlugin> 
{	
	private ThreadPoolExecutor executor;
	private Activity activity;
	private String eventName;
	private Map<String, String> param;
	
	public AppeventBroadcaster(PluginManager pluginManager, ThreadPoolExecutor executor)
	{
		this(pluginManager, new BroadcastSelector<AppeventPlugin>(pluginManager, AppeventPlugin.class));
		this.executor = executor;
	}
	
	protected AppeventBroadcaster(PluginManager pluginManager, Selector<AppeventPlugin> pluginSelector) 
	{
		super(pluginManager, pluginSelector);
	}	
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	public void setEvent(String eventName)
	{
		this.eventName = eventName;
	}
	
	public void setParam(Map<String, String> param)
	{
		this.param = param;
	}
	
	@Override
	protected void callPlugin(final AppeventPlugin plugin, String featureName) 
	{
		// The task reads activity, eventName and param when it runs on the pool thread, not when
		// it is queued. A setter called before then changes what is reported.
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				plugin.reportEvent(activity, eventName, param);
			}
		});
		execute();
	}

	@Override
	protected void failedParentListener() 
	{
	}
}
