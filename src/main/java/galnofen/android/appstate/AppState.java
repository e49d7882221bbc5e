package galnofen.android.appstate;

import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ApplicationNotAuthorizedException;
import galnofen.android.extensions.AppStateModule;
import galnofen.android.util.KeyValidation;
import galnofen.android.util.Logger;

/**
 * <p>
 * Manage saving data in a secure online environment where data can be shared
 * across all devices / platforms that the user uses. Enabling the user to move
 * between all their devices / platforms and continue where they left off.<br />
 * </p>
 * 
 * <p>
 * AppState provides an API for managing saved data. You can get and set data,
 * and this data will be available in all games on all platfrorms for a
 * particular user (based on the user's Galnofen account).<br />
 * </p>
 * 
 * <p><b>Using Namespace</b></p>
 * <p>
 * Each method takes an "owner", reserving a subspace of key/value pairs for
 * that specific owner. This supports multiple players playing on a single
 * device, each player (or owner) having their own subspace of key/value pairs.<br />
 * </p>
 * 
 * <p/>
 * <b>Example code</b>
 * <p>
 * 
 * <pre>
 * String player1 = "Player1";
 * String player2 = "Player2";
 * String player1Score = "1200";
 * String player2Score = "13000";
 * 
 * boolean isPlayer1 = ...
 * 
 * String userName = isPlayer1 ? player1 : player2;
 * String score = isPlayer1 ? player1Score : player2Score;
 * 
 * // User1 setting score
 * AppState.set(userName, "score", &quot;1000&quot;);
 * 
 * // User2 setting score
 * AppState.set(userName, "score", &quot;500&quot;);
 * 
 * // therefore
 * String theScore = AppState.get(userName, "score");
 * 
 * // theScore equals to 500 
 * 
 * // Note that for the following:
 * String theScoreAnonymous = AppState.get("", "score");
 * 
 * // theScoreAnonymous equals to null
 * 
 * String userName = &quot;Player1&quot;;
 * String userName2 = &quot;Player2&quot;;
 * 
 * String level1 = &quot;Level 1&quot;;
 * String level2 = &quot;Level 2&quot;;
 * 
 * String level1Score = &quot;50&quot;;
 * String level2Score = &quot;100&quot;;
 * 
 * // Note that for the following:
 * String theScore = AppState.get(userName, level1);
 * 
 * // theScore equals null
 * 
 * // User1 setting score
 * AppState.set(userName, level1, &quot;50&quot;);
 * AppState.set(userName, level2, &quot;100&quot;);
 * 
 * // User2 setting score
 * AppState.set(userName2, level1, &quot;500&quot;);
 * AppState.set(userName2, level2, &quot;1000&quot;);
 * 
 * theScore = AppState.get(userName, level1);
 * 
 * // theScore equals to "50"
 * </pre>
 * <p/>
 */
public class AppState
{
    /**
     * Used when creating anonymous statespace
     */
    public static final String AnonymousOwner = "";
	private static final Logger log = new Logger(AppState.class);
    
    /**
     * get the value fo a name, if the value is not found, null is returned.
     */
    public static String get(String owner, String name) throws AppStateException
    {
    	// owner and name are passed as given here, without the reserved-namespace validation that
    	// set applies.
    	try{
    		// Short-circuits, so getInstance is only reached once Galnofen is ready.
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			return AppStateModule.getModule().get(owner, name);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		// Every failure, including the not-authorized one thrown just above, reaches the
    		// caller as an AppStateException wrapping the cause.
    		throw new AppStateException(e);
    	}
    }
    
    /**
     * set the value for the name 
     * @throws AppStateException if the value is null 
     */
    public static void set(String owner,String name, String value) throws AppStateException
    {
    	try{
    		// The validated forms replace the arguments, so the module stores whatever validation
    		// returns. A validation failure also surfaces as AppStateException.
    		owner = KeyValidation.validateReservedNamespace(owner);
    		name = KeyValidation.validateReservedNamespace(name);
    		
    		// Checked before readiness, so a null value is reported even when Galnofen is not
    		// ready. The catch below wraps this exception again, so the caller sees it as the
    		// cause.
    		if(value == null)
    		{
    			throw new AppStateException("value cannot be null");
    		}
    		
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			AppStateModule.getModule().set(owner, name, value);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }
    
    /**
     * remove the value from the given name 
     */
    public static void unset(String owner,String name) throws AppStateException
    {
    	try{
    		// Same validation as set, so unset addresses the same keys that set stored.
    		owner = KeyValidation.validateReservedNamespace(owner);
    		name = KeyValidation.validateReservedNamespace(name);
    		
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			AppStateModule.getModule().unset(owner, name);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }
    
    /**
     * get an iterator containing all the names for the key 
     */
    public static Iterator<String> getNames(String owner) throws AppStateException
    {
    	// owner is not passed through validateReservedNamespace here.
    	try{
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			return AppStateModule.getModule().getNames(owner);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }
    
    /**
     * check if this key & name has a value associated to it
     */
    public static boolean containsName(String owner, String name) throws AppStateException
    {
    	try{
    		// Validated like set, so the lookup uses the same key form that set stored.
    		owner = KeyValidation.validateReservedNamespace(owner);
    		name = KeyValidation.validateReservedNamespace(name);
    		
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			return AppStateModule.getModule().containsName(owner, name);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }
    
    /**
     * Store the owner's current sets so that they can be retrieved
     * later when app restarts.
     * 
     * @throws AppStateException if any error occured.
     */
    public static void save(String owner) throws AppStateException
    {
    	try{
    		// Validated like set. This persists locally; backup sends the state to the server.
    		owner = KeyValidation.validateReservedNamespace(owner);
    		
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			AppStateModule.getModule().save(owner);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }

    /**
     * This method cause the app state to be backed up to the galnofen server.
     * 
     * @throws AppStateException if any error occur.
     */
    public static void backup(String owner) throws AppStateException
    {
    	try{
    		// The owner is validated the same way as for save before the server backup.
    		owner = KeyValidation.validateReservedNamespace(owner);
    		
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			AppStateModule.getModule().backup(owner);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }

    /**
     * This method causes the local app state to be restored from galnofen server. 
     * 
     * @throws AppStateException if any error occur.
     */
    public static void restore(String owner) throws AppStateException
    {
    	try{
    		// The owner is validated the same way before the local state is restored from the
    		// server.
    		owner = KeyValidation.validateReservedNamespace(owner);
    		
    		if(Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized())
    		{
    			AppStateModule.getModule().restore(owner);
    		}
    		else
    		{
    			log.e("Application is not Authorized or Galnofen is not ready.");
    			throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
    		}
    	}
    	catch(Exception e){
    		throw new AppStateException(e);
    	}
    }
}
