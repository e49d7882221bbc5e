package galnofen.android.appstate;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a conflicting appstate, resolved with one of:
 * <li>{@link #restore()}
 * <li>{@link #replace()}
 */
public class AppStateConflict
{
	private static final Logger log = new Logger(AppStateConflict.class);	

	/**
	 * cache is the caller's shared map; restore empties the owner's entries and refills them in place.
	 */
	private final JSONObject appstate;
	private final ConcurrentHashMap<Key, ValueHolder> cache;
	private final AppStateSQLiteOpenHelper openHelper;
	private final ApiManager apiManager;
	private final CallbackCenter callbackCenter;

	private final String owner;
	
    /**
     * handler for decrypting the stored data
     */
	private Encryptor encryptor; 

	public AppStateConflict(JSONObject appstate, CallbackCenter callbackCenter, AppStateSQLiteOpenHelper openHelper, ApiManager apiManager, ConcurrentHashMap<Key, ValueHolder> cache, Encryptor encryptor)
	{
		this.appstate = appstate;
		this.openHelper = openHelper;
		this.cache = cache;
		this.apiManager = apiManager;
		this.callbackCenter= callbackCenter;
		this.encryptor = encryptor;
		
		// A missing "owner" means the anonymous owner "".
		if ( appstate != null )
		{
			owner = appstate.optString("owner", AppState.AnonymousOwner);
		}
		else
		{
			owner = AppState.AnonymousOwner;
		}
	}

	public String getDeviceName()
	{
		return JsonHelper.traverse(appstate, "appState","header","deviceName").asString("");
	}
	
	public Date getLastModified()
	{
    	// A missing or non-positive timestamp gives null. Otherwise it is epoch milliseconds.
    	long ts = JsonHelper.traverse(appstate, "appState","header","lastModified").asLong(0L);
		return ts <= 0 ? null : new Date(ts);
	}
	
	public boolean hasData()
	{
		return JsonHelper.traverse(appstate, "appState","data").asJSONObject() != null;
	}
	
	public JSONObject getData()
	{
		return JsonHelper.traverse(appstate, "appState","data").asJSONObject();
	}
	
	/**
	 * Replace the data in the local database with the data on the server. 
	 * Upon completion of the restoring, the 
	 * {@link AppStateCallback.onAppStateRestoreComplete()} method will be
     * called. If it fails, the 
     * {@link AppStateCallback.onAppStateRestoreFail()} method will 
     * be called.
	 */
	public void restore()
	{
		boolean opSuccess = false;
		try
		{
			// The owner's cache is emptied before the database is touched. On failure it is not
			// restored, so it may differ from the database.
			for (Key key : cache.keySet())
				if (owner.equals(key.owner))
					cache.remove(key);
			if (hasData())
			{
				JSONObject data = getData();
				Iterator<String> keys = data.keys();
				final HashMap<Key, ValueHolder> map = new HashMap<Key, ValueHolder>();
				while(keys.hasNext())
				{
					 String key = keys.next();
					 // A JSON null (a cleared key) is kept as a null value, not optString's "null" text.
					 String value = data.isNull(key) ? null : data.optString(key);
					 map.put(new Key(owner, key), new ValueHolder(value, encryptor, false));
				}
				cache.putAll(map);
				// The cache is filled before the database write. opSuccess depends only on the
				// database result.
				opSuccess = openHelper.replaceAppState(owner, map);
			} 
			else
			{
				// With no server data, only this owner's journal is cleared; stored state is left
				// as is.
				opSuccess = openHelper.clearJournal(owner);
			}
		}
		catch(AppStateException e)
		{
			log.d(e);
		}
		
     	// Exactly one callback fires, on the owner's channel first, then the default and system
     	// channels.
     	if ( opSuccess )
    	{
    		getCallback(owner).onAppStateRestoreComplete(owner);
    	}
    	else
    	{
    		getCallback(owner).onAppStateRestoreFail(owner,new AppStateException("Restore Fail"));
    	}		
		
	}
	
	/**
	 * Merge the local data and journals, and then replace 
	 * the data on the server with the resulting data.
     * If there is no server data, the 
     * {@link AppStateCallback.onAppStateRestoreComplete()} method is
     * called. If sending fails, the 
     * {@link AppStateCallback.onAppStateRestoreFail()} method is
     * called.
	 */
	public void replace()
	{
		// With no server data nothing is sent, and completion is reported immediately.
		if (hasData())
		{
			JSONObject json;
			//Merge appstate and journals file for a complete replacement of data to the server
			final JSONObject appstate = openHelper.getAppState(owner);
			final JSONObject journals = openHelper.getJournals(owner);

			// If both are missing, an empty data object is sent, which replaces the server copy
			// with nothing.
			if ( appstate != null && journals != null )
			{
				json = JsonHelper.mergeJSONObject(appstate, journals);
			}
			else
			{
				if ( appstate != null )
					json = appstate;
				else if ( journals != null )
					json = journals;
				else
					json = new JSONObject();
			}	
	    	
			try
			{
				final JSONObject appstates = new JSONObject();
				// A blank owner omits "owner", so the request targets the anonymous statespace.
				if ( owner != null && owner.trim().length() > 0)
				{
					appstates.put("owner", owner);
				}
				final JSONObject object = json;
				appstates.put("appState", new JSONObject()
				{{
					put("data",object);
				}});
				// Sends the last backup checksum with the replace flag set.
				appstates.put("appChecksum", openHelper.getLastBackupChecksum(owner));
				appstates.put("replace", true);
				apiManager.execute("setAppState", appstates);
				// On success no callback is fired here; only JSON and API failures report.
				return;
			}
			catch (JSONException e)
			{
				log.d(e);
	    		getCallback(owner).onAppStateRestoreFail(owner,new AppStateException(e));
			} 
			catch (ApiException e)
			{
				log.d(e);
	    		getCallback(owner).onAppStateRestoreFail(owner,new AppStateException(e));
			}			
		} 
		else
		{
    		getCallback(owner).onAppStateRestoreComplete(owner);
		}	
	}
	
    /**
     * Builds the channel list: the given channels, then the default channel, then the system
     * channel. For one owner that gives [owner, default, system].
     */
    private AppStateCallback getCallback(String...channel)
    {
    	Channel[] channels = new Channel[channel.length+2];
    	int i = 0;
    	for ( ;i<channel.length; i++)
    		channels[i] = callbackCenter.getChannel(channel[i]);
    	channels[i] = callbackCenter.getChannelManager().getDefaultChannel();
    	channels[i+1] = callbackCenter.getChannelManager().getSystemChannel();
    	
    	return callbackCenter.getCallback(AppStateCallback.class,channels);
    }	
}
