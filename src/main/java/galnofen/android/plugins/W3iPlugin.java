/*
 * Connects the NativeX advertiser and monetization SDKs to the plugin host. It serves takeovers,
 * currency redemption, install referrals and app-event reporting. init sets up both SDKs once,
 * guarded by isActive, which onDestroy clears after releasing them. Activity lifecycle callbacks
 * open and close SDK sessions, and each resume redeems currency. Shown takeovers wait in
 * TakeoverObserver until the SDK reports their outcome. Redeemed balances become product messages.
 * Event names are mapped to action codes through the "ppa" settings.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.ReferralReceiver;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.GalnofenException;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;

import org.json.JSONObject;

/**
 * w3i plugin for Android
 *
 */
@Plugin(preload = true, version = "1.2")
public class W3iPlugin extends BasePlugin implements TakeoverPlugin, MessagesPlugin, InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback, galnofen.android.appevent.impl.plugin.interfaces.AppeventPlugin {

	/**
	 * Set at the end of init and cleared in onDestroy; it stops repeated initialization and is
	 * required by isAvailable.
	 */
	private AtomicBoolean isActive = new AtomicBoolean(false);

    /**
     * When true, checkMessages skips both init and currency redemption.
     */
    private boolean ignoreMessage = false;

	private static final Logger log = new Logger(W3iPlugin.class);

	/**
	 * Construct a new w3i plugin instance.
	 */
	public W3iPlugin() {
	}

    /**
     * One observer serves every takeover; init registers it as the SDK's result listener.
     */
    private TakeoverObserver takeoverObserver = new TakeoverObserver();

	/**
	 * Holds shown requests in order. Each completed or failed offer result resolves the oldest
	 * request (index 0), so results are assumed to arrive in the order the takeovers were shown.
	 */
	public class TakeoverObserver implements OnSDKResult {

		List<TakeoverRequest> takeoverRequests = new ArrayList<TakeoverRequest>();

    @Override
    public void onResult(final SDKResult sdkResult, final Integer actionType) {


			// only react to the result codes 1, 2, 3 and 12
			if (!takeoverRequests.isEmpty() && (
					actionType == SDKResult.ACTION_TYPE_OFFERWALL
					|| actionType == SDKResult.ACTION_TYPE_WEB_OFFERWALL
					|| actionType == SDKResult.ACTION_TYPE_FEATURED_OFFER
					|| actionType == SDKResult.ACTION_TYPE_CACHED_FEATURED_OFFER)) {

	      // Any other result leaves the oldest request queued and unresolved.
	      switch(sdkResult) {
					case ACTION_COMPLETE:
						takeoverRequests.get(0).getCallback().onTakeoverDismiss(takeoverRequests.get(0).getTakeoverEvent());
						takeoverRequests.remove(0);
						break;

					case ACTION_FAILED:
						takeoverRequests.get(0).getCallback().onTakeoverFail(takeoverRequests.get(0).getTakeoverEvent(), new GalnofenException("Takeover Failed"));
						takeoverRequests.remove(0);
						break;
					default:
						break;
	      }
			}

		}

		public void add(TakeoverRequest takeoverRequest) {
		  takeoverRequests.add(takeoverRequest);
		}

	};

	@Override
	public void init() {
		// Once active, later calls from checkMessages, loadTakeover and onCreate return at once,
		// until onDestroy resets the flag.
		if (!isActive.get()) {

			Activity act = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();

			// The advertiser SDK needs a current activity, so it is set up only when one exists
			// and an "appId" is configured; otherwise it is skipped without retry.
			if (act != null) {
				boolean debug = getEnvars().optBoolean("debug", false);

				if ( getEnvars().has("appId") ) {
					AdvertiserManager.initialize(act, debug);

					// log run
					AdvertiserManager.appWasRun(getEnvars().optInt("appId"));
				}
			}

			final ApplicationInputs mApplicationInputs = new ApplicationInputs();

			// Without "appId" neither SDK is initialized, yet isActive is still set below.
			if( getEnvars().has("appId") ) {

				mApplicationInputs.setAppId(getEnvars().optInt("appId"));
				mApplicationInputs.setApplicationName(getEnvars().optString("applicationName"));
				mApplicationInputs.setPackageName(getGalnofenContext().getContext().getPackageName());
    	        mApplicationInputs.setPublisherUserId(getEnvars().optString("publisherId"));

        	    //Initialize NativeX context
            	MonetizationManager.initialize(getGalnofenContext().getContext(), mApplicationInputs);
            	MonetizationManager.enableLogging(getEnvars().optBoolean("debug", false));

						// Registering the observer here is what routes offer results into the
						// takeover queue.
						MonetizationManager.setSDKResultListener(takeoverObserver);

			}

			isActive.set(true);
		}
	}

	@Override
	public void checkMessages() {
    if(!ignoreMessage) {
  		// init runs first so redemption also works if this is called before onCreate.
  		init();
  		MonetizationManager.redeemCurrency(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), new CurrencyListenerV1() {
  			@Override
				public void onRedeem(final List<Balance> balances) {
  				if(balances != null) {
            for (int i=0; i<balances.size(); i++) {
              // The product id is read from settings path rewards.offerwall.defaultProductId; if
              // it is absent, every balance is only logged and no credit is routed.
              String defaultProductId = JsonHelper.traverse(getEnvars(), "rewards", "offerwall", "defaultProductId").asString(null);
              if (defaultProductId != null){
                // The balance amount string is parsed as an int, so a non-numeric amount throws
                // inside the callback.
                JSONObject messageJson = ProductMessageFactory.createProductMessageJson(
                    defaultProductId, Integer.parseInt(balances.get(i).getAmount()), null,
                    "w3i");
                MessageRouter.routeMessage( messageJson, getGalnofenServices().getMessageHandlerRegistry());
                log.d("w3i point ok ... adding %d", Integer.parseInt(balances.get(i).getAmount()));
              }else {
                log.d("productId not found");
              }
            }
  				}
  				log.d("w3i message received.");
  			}
  		}, false);
  		log.d("w3i message requested.");
    }
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		try {

			init();

			if (takeoverRequest.getFeature().equals("featured") || takeoverRequest.getFeature().equals("offerwall")) {

			    // Load is reported before the show check, so a request can receive onTakeoverLoad
			    // and then onTakeoverFail.
			    takeoverRequest.getCallback().onTakeoverLoad(
						takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
				if(shouldShowTakeover(takeoverRequest)) {
				    if (takeoverRequest.getFeature().equals("featured")) {
					    MonetizationManager.showFeaturedOfferDialog(takeoverRequest.getTakeoverEvent().getActivity());
				    } else {
					    MonetizationManager.showOfferWall();
				    }
					// The request is queued only after the SDK is asked to show it; its dismiss or
					// fail then comes from TakeoverObserver.
					takeoverObserver.add(takeoverRequest);
				} else {
					takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
				}


			} else {

				GalnofenException e = new GalnofenException("feature is not featured or offerwall");
				takeoverRequest.getTakeoverEvent().addException(e);
				takeoverRequest.getCallback().onTakeoverFail(
						takeoverRequest.getTakeoverEvent(), e);

			}
		}catch(Exception e){
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException(e));
		}
	}

	private boolean shouldShowTakeover(TakeoverRequest takeoverRequest) {
		return takeoverRequest.getTakeoverResponse().isShowBuiltInView();
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// Available only for "featured" or "offerwall", while online and after init has completed.
		return (takeoverRequest.getFeature().equals("featured") || takeoverRequest.getFeature().equals("offerwall")) && getGalnofenContext().isOnline() && isActive.get();
	}



	@Override
	public void onCreate(Activity activity, Bundle savedInstance) {
		init();
        // Sessions open on create and resume and close in onPause.
        MonetizationManager.createSession();
    }

	@Override
	public void onResume(Activity activity) {
        MonetizationManager.createSession();

        // Every resume triggers a currency redemption.
        checkMessages();
	}


	@Override
	public void onPause(Activity activity) {
		MonetizationManager.endSession();

	}

    @Override
    public void onDestroy(Activity activity){
        if (isActive.get()) {
			// Both SDKs are released only if init completed; clearing the flag lets the next init
			// set them up again.
			AdvertiserManager.release();
			MonetizationManager.release();
			isActive.set(false);
		}
    }

	@Override
	public void onInstall(Context context, Intent intent) {
	    // The install referral intent is handed unchanged to the SDK's own receiver.
	    new ReferralReceiver().onReceive(context, intent);
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature()==null) {
			// A request with no feature defaults to "featured" rather than the offer wall.
			takeoverRequest.setFeature("featured");
		}
		return takeoverRequest;
	}

	@Override
	public void reportEvent(Activity activity, String name, Map<String, String> userInfo) {
		try{
			// A mapped value that is not a decimal integer, including null, throws
			// NumberFormatException and is logged as a missing mapping; "7" would report action 7.
			int code = getPpaCodes(name);
			log.d("w3i reportEvent %s.", code);
            AdvertiserManager.actionTaken(code);
		}catch(NumberFormatException e) {
			log.w("w3i reportEvent key: %s mapping not found.", name);
		}
	}

	private int getPpaCodes(String key) {
		 return Integer.parseInt(new Mappings(getEnvars().optJSONObject("ppa")).map(key));
	}
}
