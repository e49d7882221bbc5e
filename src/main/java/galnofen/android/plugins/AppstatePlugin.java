/*
 * Keeps per-owner name/value app state in a SQLite helper, with a ConcurrentHashMap cache in front
 * of it. setState and removeState only write dirty entries into the cache, a removal being a null
 * value. getState reads the cache and falls back to the database, caching what it finds.
 * saveChanges writes the owner's dirty entries to the database in one save call and then marks
 * them clean. A read/write lock guards the cache and a separate lock serialises database saves;
 * backupChanges and restore send journals and checksums through the setAppState and getAppState
 * API calls, whose handlers init registers.
 */
package galnofen.android.plugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.GetAppStateApiHandler;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.SetAppStateApiHandler;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.services.AESEncryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload=true, version="1.0")
public class AppstatePlugin extends BaseSystemPlugin implements galnofen.android.core.plugin.interfaces.Plugin , EnvarsLifecycleCallback,SystemPlugin{

  private static final String KEY_NAME_SIZE  = "nameSize";
  private static final String KEY_VALUE_SIZE = "valueSize";
  private static final String KEY_LIMITS     = "limits";
  private static final String KEY_ROW_COUNT  = "rowCount";
  
  private final static Logger log = new Logger(AppstatePlugin.class);
  private static final int defaultRowCount = 1000;
  private static final int defaultNameSize = 50;
  private static final int defaultValueSize = 250;
  
  /**
   * Every tryLock waits at most this many seconds; a timeout surfaces as TimeoutException,
   * AppStateTimeoutException, AppStateException or a null result, depending on the method.
   */
  private static final long lockTimeoutSeconds = 3L;
  /**
   * The limits are static, so all instances share them; updateSettings reloads them on init, on
   * envars load and on envars update.
   */
  private static int rowCountLimit  ;
  private static int nameSizeLimit  ;
  private static int valueSizeLimit ;
  
  private AppStateSQLiteOpenHelper openHelper;
  private GetAppStateApiHandler getAppStateApiHandler;
  private SetAppStateApiHandler setAppStateApiHandler;
  
  private ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();
  private ReadLock rlock = rwlock.readLock();
  private WriteLock wlock = rwlock.writeLock();
  /**
   * Serialises openHelper.save calls on a lock separate from rwlock, so cache readers are not
   * blocked while the database write runs.
   */
  private ReentrantLock slock = new ReentrantLock();
  /**
   * Cache of pending and loaded values: a null value marks a pending removal and dirty marks an
   * unsaved change. The same map is handed to GetAppStateApiHandler.
   */
  private ConcurrentHashMap<Key,ValueHolder> cache = new ConcurrentHashMap<Key,ValueHolder>();

  private AESEncryptor encryptor;

  @Override
  public void init() {
    try{
      // One encryptor, keyed from the API key, is shared by the open helper, both API handlers and
      // every ValueHolder this class creates.
      this.encryptor = new AESEncryptor(getGalnofenContext().getApiKey());
      this.openHelper = new AppStateSQLiteOpenHelper(getGalnofenContext().getContext(), this.encryptor);
      this.setAppStateApiHandler = new SetAppStateApiHandler(
          this.getCallbackCenter(), 
          this.openHelper,
          this.encryptor
          );
      this.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(this.setAppStateApiHandler);
      this.getAppStateApiHandler = new GetAppStateApiHandler(
          this.getCallbackCenter(), 
          this.getGalnofenServices().getCallbackHandler(),
          this.openHelper,
          this.getGalnofenServices().getApiManager(),
          this.cache,
          this.encryptor
          ); 
      this.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(this.getAppStateApiHandler);
      updateSettings();
    }catch(Exception e){
      // Exceptions are only logged, so a failure part way through leaves later handlers
      // unregistered and updateSettings not run.
      log.d(e);
    }
  }
  
  @Override
  public JSONObject getDefaultEnvars() throws JSONException {
    // Produces {"limits":{"rowCount":1000,"nameSize":50,"valueSize":250}}, the same defaults
    // updateSettings falls back to.
    JSONObject defaultEnvars = new JSONObject();
    
    JSONObject limits = new JSONObject();
    limits.put(KEY_ROW_COUNT, defaultRowCount);
    limits.put(KEY_NAME_SIZE, defaultNameSize);
    limits.put(KEY_VALUE_SIZE, defaultValueSize);
    
    defaultEnvars.put(KEY_LIMITS, limits);
    
    return defaultEnvars;
  }
  
  public void removeState(String owner,String name ) throws TimeoutException, AppStateException {
    this.removeState(new Key(owner, name));
  }
  
  private void removeState(Key key) throws TimeoutException, AppStateException {
    // A removal is stored as a dirty null value, so getNames hides the name and saveChanges passes
    // the removal on to the database.
    this.setState(key, null);
  }
  
  public void setState(String owner, String name, String value) throws TimeoutException, AppStateException {
    this.setState(new Key(owner,name),value);
  }
  

  private void setState(Key key, String value) throws TimeoutException, AppStateException {
    try{
      
      if(key.name == null){
        throw new AppStateException("name cannot be null");
      }
      
      // check value Length here
      if (value!=null)
      {
        // With the default limit of 250, a 251-character value is rejected; a null value skips the
        // check.
        if (value.length() > valueSizeLimit)
          throw new AppStateException("size of value cannot be longer than " + valueSizeLimit);
      }
      
      // Counts the names visible for the owner, meaning database names adjusted by pending cache
      // entries, as done in getNames.
      int rowCount = 0;
      Iterator<String> keysIter = getNames(key.owner);
      while (keysIter.hasNext()) {
        keysIter.next();
        rowCount++;
      }

      // Existing names skip the name-length and row checks, so only new names count toward the
      // limit. For example, with 1000 names and a limit of 1000, an update succeeds but a new name
      // is rejected; removing a name that does not exist returns without touching the cache.
      if(containsName(key.owner, key.name)){
      }else{
        if(value == null){
          return;
        }else{
          // check name length here
          if (key.name.length() > nameSizeLimit)
            throw new AppStateException("size of name cannot be longer than " + nameSizeLimit);
          // check row-count here
          if (value!= null && rowCount >= rowCountLimit)
            throw new AppStateException("appstate record has reach the limit " + rowCountLimit);
        }
      }
      
      // The cache put runs under the write lock so it cannot interleave with the double-checked
      // load in getStateVH or the dirty scan in saveChanges.
      if(!wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        throw new TimeoutException("Unable to lock for writing");
      }
      log.d("set wlock locked");
      try{
        ValueHolder cachedValue = new ValueHolder(value,encryptor,false) ;
        cachedValue.dirty = true;
        cache.put(key,cachedValue);
      }
      finally{
        wlock.unlock();
        log.d("set wlock unlocked");
      }
    }catch(InterruptedException e){
      // An interrupt while waiting is reported as a timeout.
      log.d("set wlock unable to lock for writing");
      throw new TimeoutException("Unable to lock for writing");
    }
  }
  
  public String getState(String owner,String name) throws TimeoutException, AppStateException{
    return this.getState(new Key(owner,name));
  }
  
  public String getState(Key key) throws TimeoutException {
    final ValueHolder vh =  this.getStateVH(key);
    return vh !=null ? vh.getValue() : null;
  }
  
  private ValueHolder getStateVH(Key key) throws TimeoutException {
    try{
      ValueHolder result = null;
      // If the read lock is not obtained in time, result stays null and null is returned without
      // an exception, unlike a write-lock timeout below.
      if(this.rlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        log.d("getStateVH rlock locked");
        try{
          result = this.cache.get(key);
          if(result==null){
            // The read lock must be released before the write lock is requested, because
            // ReentrantReadWriteLock cannot upgrade a read lock; holding it here would block
            // forever.
            this.rlock.unlock();
            log.d("getStateVH rlock unlocked");
            if(this.wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
              log.d("getStateVH wlock locked");
              try{
                // Checked again because another thread may have loaded the key between releasing
                // the read lock and getting the write lock.
                result = this.cache.get(key);
                if(result==null){
                  String tempValue = this.openHelper.getAppStateByKey(key);
                  // A key missing from the database is not cached, so the next lookup queries the
                  // database again.
                  if (tempValue != null) {
                    result = new ValueHolder(tempValue,encryptor,true);
                    this.cache.put(key, result);
                  }
                }
              }finally{
                // Takes the read lock before releasing the write lock (a downgrade), so the outer
                // finally always has a read lock to release on this path.
                this.rlock.lock();
                log.d("getStateVH rlock locked");
                this.wlock.unlock();
                log.d("getStateVH wlock unlocked");
              }
            }else{
              throw new TimeoutException("Unable to lock for writing");
            }
          }
        }finally{
          // Not held here when the write lock timed out after the read lock was released.
          if(this.rwlock.getReadHoldCount() > 0){
            this.rlock.unlock();
            log.d("getStateVH rlock unlocked");
          }
        }
      }
      return result;
    }catch(InterruptedException e){
      log.d("getStateVH rlock unable to lock for reading");
      throw new TimeoutException("Unable to lock for reading");
    }
  }
  
  public Iterator<String> getNames(String owner) throws AppStateException{
    
    owner = this.getOwner(owner);
    // Database names are overlaid with the owner's cache entries: a non-null value adds the name
    // and a null value removes it. For example, database {a,b} with cache b=null and c="x" gives
    // {a,c}.
    final HashSet<String> dbresult = this.openHelper.getAppStateNames(owner);
    Set<Entry<Key, ValueHolder>> cacheSet = this.cache.entrySet();
    for(Entry<Key, ValueHolder> entry : cacheSet){
      if(entry.getKey().owner.equals(owner)){
        if(entry.getValue().getValue()!= null){
          dbresult.add(entry.getKey().name);
        }else{
          dbresult.remove(entry.getKey().name);
        }
      }
    }
    return dbresult.iterator();
  }
  
  public boolean containsName(String owner, String name) throws TimeoutException, AppStateException{
    ValueHolder vh = this.getStateVH(new Key(owner, name));
    // A cached null, meaning a pending removal, counts as absent.
    return vh!= null  && vh.getValue() != null;
  }
  
  public void saveChanges(String owner) throws AppStateException {
    owner = this.getOwner(owner);
    final HashMap<Key, ValueHolder> editBuffer = new HashMap<Key, ValueHolder>();
    
    try{
      // Snapshots the owner's dirty entries under the write lock. If the lock is not obtained, the
      // buffer stays empty and the method returns later without saving.
      if(this.wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        log.d("save wlock locked");
        try{
          Set<Entry<Key, ValueHolder>> cacheSet = this.cache.entrySet();
          
          for(Entry<Key,ValueHolder> entry: cacheSet){
            final Key key = entry.getKey();
            final ValueHolder value = entry.getValue();
            if(owner.equals(key.owner) && value.dirty){
              editBuffer.put(key, entry.getValue());
            }
          }
        }finally{
          this.wlock.unlock();
          log.d("save wlock unlocked");
        }
      }
    }catch(InterruptedException e){
      log.d("save wlock unable to lock for writing");
      throw new AppStateTimeoutException("Unable to lock for writing");
    }
    

      try{
        boolean txSuccessful = false;
        // If slock is not obtained in time, txSuccessful stays false and the method throws the
        // save failure below.
        if(this.slock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
          log.d("save slock locked");
          try{
            // With nothing dirty, this returns after the finally releases slock.
            if(editBuffer.size()>0){
              txSuccessful = this.openHelper.save(owner,editBuffer);         
            }else
              return;
          }finally{
            this.slock.unlock();
            log.d("save slock unlocked");
          }
        }
        if(txSuccessful){
          // The buffer holds the same ValueHolder objects as the cache, so clearing dirty here
          // marks the cached entries saved. This waits without a timeout.
          this.wlock.lock();
          log.d("save wlock locked");
          try{
            for(Entry<Key, ValueHolder> entry : editBuffer.entrySet()){
              entry.getValue().dirty = false;
            }
            editBuffer.clear();
            
          }finally{
            this.wlock.unlock();
            log.d("save wlock unlocked");
          }
        }else{
          throw new AppStateException("Fail to save appstate in database");
        }
      }catch(InterruptedException e){
        log.d("save slock unable to lock for writing");
        throw new AppStateTimeoutException("Unable to lock for writing");
      }
  }
  
  public void backupChanges(final String owner) throws AppStateException
  {
    // Journals are read from the open helper, so entries still only in the cache are not part of
    // them.
    final JSONObject journals =this.openHelper.getJournals(owner);
    
    try
    {
      final JSONObject appstate = new JSONObject();
      
      if (owner != null && owner.length() > 0)
      {
        appstate.put("owner", owner);        
      }      
      
      // The request body is {"owner":..., "appState":{"data":journals}, "appChecksum":...}; owner
      // is left out when it is null or empty.
      appstate.put("appState", new JSONObject(){
        {
          put("data", journals);
        }
      });
      
      appstate.put("appChecksum", openHelper.getLastBackupChecksum(owner));    
      getGalnofenServices().getApiManager().execute("setAppState", appstate);
    }
    catch (JSONException e)
    {
      log.d(e);
      // Failures are reported to the owner's channel plus the default and system channels; the API
      // result itself goes to the registered handlers.
      this.getCallback(owner).onAppStateBackupFail(owner,new AppStateException(e));
    }
    catch (ApiException e)
    {
      log.d(e);
      this.getCallback(owner).onAppStateBackupFail(owner,new AppStateException(e));
    }
  }
  
  public void restore(String owner) throws AppStateException
  {
    try
    {
      // An AppStateException from a null owner is not caught here and propagates to the caller.
      owner = this.getOwner(owner);
      final JSONObject json = new JSONObject();
      
      if (owner != null && owner.trim().length() > 0)
        json.put("owner", owner);
      
        json.put("appChecksum", openHelper.getCurrentAppstateChecksum(owner));
        getGalnofenServices().getApiManager().execute("getAppState", json);
    }
    catch (ApiException e)
    {
      log.d(e);
      this.getCallback(owner).onAppStateRestoreFail(owner,new AppStateException(e));
    }
    catch (JSONException e)
    {
      log.d(e);
      this.getCallback(owner).onAppStateRestoreFail(owner,new AppStateException(e));
    }
  }
  
  private void undo(String owner) throws TimeoutException, AppStateException {
    try{
      if(this.wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        owner = this.getOwner(owner);
        Set<Entry<Key,ValueHolder>> cacheSet = this.cache.entrySet();
        for(Entry<Key, ValueHolder> entry: cacheSet){
          if(entry.getKey().name.equals(owner) && entry.getValue().dirty){
            this.cache.remove(entry.getKey());
          }
        }
      }
    }catch(InterruptedException e){
      log.d("clearChanges unable to lock for writing");
      throw new TimeoutException("Unable to lock for writing");    }finally{
        this.wlock.unlock();
        log.d("clearChanges wlock unlocked");
    }
  }
  
  /**
   * Drops every dirty cache entry, discarding unsaved sets and removals for all owners.
   */
  private void undoAll() throws TimeoutException{
    try{
      if(this.wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)){
        Set<Entry<Key,ValueHolder>> cacheSet = this.cache.entrySet();
        for(Entry<Key, ValueHolder> entry: cacheSet){
          if(entry.getValue().dirty){
            this.cache.remove(entry.getKey());
          }
        }
      }
    }catch(InterruptedException e){
      log.d("clearChanges unable to lock for writing");
      throw new TimeoutException("Unable to lock for writing");
    }
    finally{
      this.wlock.unlock();
      log.d("clearChanges wlock unlocked");
    }
  }
  
  private AppStateCallback getCallback(String... channel ) {
    // The given channels come first, then the default and system channels; for example, one owner
    // gives an array of three.
    Channel[] channels = new Channel[channel.length + 2 ];
    int i;
    for(i=0;i<channel.length;i++)
      channels[i]= this.getCallbackCenter().getChannel(channel[i]);

    channels[i++] = this.getCallbackCenter().getChannelManager().getDefaultChannel();
    channels[i++] = this.getCallbackCenter().getChannelManager().getSystemChannel();
    
    return this.getCallbackCenter().getCallback(AppStateCallback.class, channels);
  }
  
  private String getOwner(String owner) throws AppStateException{
    if(owner==null){
      throw new AppStateException("missing owner");
    }else{
      // Trims surrounding spaces, so " game " becomes "game"; an empty string passes through.
      owner = owner.trim();
    }
    return owner;
  }
  
  private void updateSettings()
  {
    // Each limit is read from envars limits and falls back to its default when the path is
    // missing.
    rowCountLimit  = JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_ROW_COUNT).asInt(defaultRowCount);
    nameSizeLimit  = JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_NAME_SIZE).asInt(defaultNameSize);
    valueSizeLimit = JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_VALUE_SIZE).asInt(defaultValueSize);
  }
  
  @Override
  public void onEnvarsUpdate()
  {
    updateSettings();
  }

  @Override
  public void onEnvarsLoaded()
  {
    updateSettings();
  }

}
