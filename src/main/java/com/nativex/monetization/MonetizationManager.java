package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.advertiser.DeviceManager;
import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.ServerConfig;
import com.nativex.common.billingtracking.BillingCallback;
import com.nativex.common.billingtracking.BillingInputs;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.ClickListenerV2;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.ImageDownloadManager;
import com.nativex.monetization.manager.ManagementService;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.NonRewardManager;
import com.nativex.monetization.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry of the monetization SDK. Every call but initialize does nothing until the SDK is
 * initialized.
 */
public class MonetizationManager {
	/**
	 * The session id is appended right after "SessionId=": with session S1 the URL is serverUrl
	 * plus this path plus "S1".
	 */
	public static final String WEB_OFFERWALL = "PublicServices/AfppApiRestV1.svc/Offerwall/Web?SessionId=";
	public static final String NON_REWARD_WEB_OFFERWALL = "MaapApi/Offerwall.aspx?SessionId=";
	/**
	 * Given by name through setClassName, so renaming that activity breaks this only at run time.
	 */
	private static final String WEB_OFFERWALL_ACTIVITY = "com.nativex.monetization.activities.WebOfferwallActivity";

	/**
	 * Set by initialize and cleared by release; check reads it before every gated call.
	 */
	private static boolean initialized = false;

	public static void initialize(Context context, String applicationName, int appId, String publisherUserId, String packageName) {
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setApplicationName(applicationName);
		inputs.setAppId(appId);
		inputs.setPublisherUserId(publisherUserId);
		inputs.setPackageName(packageName);
		initialize(context, inputs);
	}

	/**
	 * Keeps the app's inputs and opens a session.
	 */
	public static void initialize(Context context, ApplicationInputs inputs) {
		// The shared data gets the context and the device record is built before the session is
		// requested; initialized is true before createSession runs.
		MonetizationSharedDataManager.initialize(context, inputs);
		DeviceManager.getDeviceInstance(context);
		initialized = true;
		SessionManager.createSession();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * The same process-wide switch AdvertiserSDK sets, so false turns logging off for both SDKs.
	 */
	public static void enableLogging(boolean enable) {
		Log.enableLogging(enable);
	}

	/**
	 * Not gated by check, so it also works before initialize.
	 */
	public static void setSDKResultListener(OnSDKResult listener) {
		MonetizationSharedDataManager.setOnSDKResultListener(listener);
	}

	/**
	 * Ends the session and forgets everything the SDK kept for this run.
	 */
	public static void release() {
		// Calling release before initialize, or twice, does nothing.
		if (!initialized) {
			return;
		}
		// Ends the session first, before the request manager and the session state are released.
		SessionManager.endSession();
		ServerRequestManager.getInstance().release();
		SessionManager.release();
		OfferManager.release();
		ManagementService.release();
		ImageDownloadManager.release();
		MonetizationSharedDataManager.release();
		// Cleared last; initialize must run again before any gated call works.
		initialized = false;
	}

	public static void createSession() {
		SessionManager.createSession();
	}

	public static void createSession(SessionListener listener) {
		SessionManager.createSession(listener);
	}

	public static void endSession() {
		SessionManager.endSession();
	}

	/**
	 * Opens the native offer wall.
	 */
	public static void showOfferWall() {
		if (check("showOfferWall")) {
			// Starts from the stored context, not from an activity.
			new ActivityManager().startOfferwallActivity(MonetizationSharedDataManager.getContext());
		}
	}

	public static boolean showWebOfferWall() {
		return startWebOfferwall(WEB_OFFERWALL, SDKResult.ACTION_TYPE_WEB_OFFERWALL);
	}

	public static boolean showNonRewardWebOfferWall() {
		return startWebOfferwall(NON_REWARD_WEB_OFFERWALL, SDKResult.ACTION_TYPE_NON_REWARD_OFFERWALL);
	}

	/**
	 * @return false when there is no session to show the offer wall for
	 */
	private static boolean startWebOfferwall(String path, int actionType) {
		// Tests the flag directly instead of calling check; one warning covers both no initialize
		// and no session.
		if (!initialized || !SessionManager.hasSession()) {
			Log.w("MonetizationManager: no session, the web offer wall is not shown.");
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(MonetizationSharedDataManager.getContext(), WEB_OFFERWALL_ACTIVITY);
		// The session id goes into the path before applyConfiguration prefixes the server address.
		intent.putExtra("WebOfferwallUrl", ServerConfig.applyConfiguration(path + SessionManager.getSessionId()));
		intent.putExtra("actionType", actionType);
		// The stored context need not be an activity, and starting an activity from another
		// context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MonetizationSharedDataManager.getContext().startActivity(intent);
		return true;
	}

	/**
	 * Downloads the featured offer and keeps it for showCachedFeaturedOffer; the listener hears
	 * whether there is one.
	 */
	public static void getAndCacheFeaturedOffer(Activity activity, final ResponseListener listener) {
		if (!check("getAndCacheFeaturedOffer")) {
			return;
		}
		ServerRequestManager.getInstance().getFeaturedOffer(activity, new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				if (listener != null) {
					// Only whether a result came back reaches the listener, not the offer itself.
					listener.onComplete(result != null);
				}
			}
		});
	}

	/**
	 * Downloads the featured offer and shows it in a dialog.
	 */
	public static void showFeaturedOfferDialog(Activity activity) {
		if (check("showFeaturedOfferDialog")) {
			ServerRequestManager.getInstance().getFeaturedOffer(activity);
		}
	}

	/**
	 * Shows the offer getAndCacheFeaturedOffer kept; without one the action fails.
	 */
	public static void showCachedFeaturedOffer(Activity activity) {
		if (!check("showCachedFeaturedOffer")) {
			return;
		}
		// Nothing is downloaded here, so without a kept offer the action fails at once.
		if (MonetizationSharedDataManager.getFeaturedOffer() == null) {
			SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_CACHED_FEATURED_OFFER);
		} else {
			DialogManager.getInstance().showFeaturedOfferDialog(activity, MonetizationSharedDataManager.getFeaturedOffer(), SDKResult.ACTION_TYPE_CACHED_FEATURED_OFFER,
					false);
		}
	}

	/**
	 * Downloads the featured offer and shows it as a banner in the container.
	 */
	public static void showFeaturedOfferBanner(ViewGroup container, ViewGroup.LayoutParams params, int gravity) {
		if (check("showFeaturedOfferBanner")) {
			// The container is set before the banner request starts.
			DialogManager.getInstance().setFeaturedOfferBannerContainer(container, params, gravity);
			ServerRequestManager.getInstance().getFeaturedOfferBanner();
		}
	}

	public static void dismissFeaturedOfferBanner() {
		if (check("dismissFeaturedOfferBanner")) {
			DialogManager.getInstance().dismissFeaturedOfferBanner();
		}
	}

	/**
	 * Downloads the non-reward featured offer and shows it.
	 */
	public static void showFeaturedOfferInterstitial(Activity activity) {
		if (check("showFeaturedOfferInterstitial")) {
			NonRewardManager.showFeaturedOffer(activity);
		}
	}

	/**
	 * @return false when there is no session to download a banner for
	 */
	public static boolean showNonRewardBanner(Activity activity, BannerCreated listener, boolean loadWhenReady) {
		// If check fails, createBanner is not called and false is returned.
		return check("showNonRewardBanner") && NonRewardManager.createBanner(activity, listener, loadWhenReady);
	}

	/**
	 * Downloads a banner and shows it in the activity's view with that id.
	 */
	public static boolean showNonRewardBanner(final Activity activity, final int containerId, final ViewGroup.LayoutParams params, final int gravity) {
		return showNonRewardBanner(activity, new BannerCreated() {
			@Override
			public void bannerCreated(View banner) {
				// Looked up when the banner arrives, so the container may be added to the layout
				// after this call.
				View container = activity.findViewById(containerId);
				// Skips a null banner, a banner that already has a parent (adding it would throw),
				// and an id that is missing or is not a ViewGroup.
				if (banner != null && banner.getParent() == null && container instanceof ViewGroup) {
					DialogManager.addToContainer((ViewGroup) container, banner, params, gravity);
				}
			}
		}, true);
	}

	public static void destroyNonRewardBanner() {
		if (!check("destroyNonRewardBanner")) {
			return;
		}
		View banner = NonRewardManager.getBanner();
		// The banner is removed from its parent view before destroyBanner runs.
		if (banner != null && banner.getParent() instanceof ViewGroup) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
		NonRewardManager.destroyBanner();
	}

	public static boolean showInterstitial(Activity activity) {
		// Shows as soon as the download completes, with no listener.
		return showInterstitial(activity, null, true);
	}

	/**
	 * Downloads an interstitial and shows it, or keeps it for showPendingInterstitial.
	 * 
	 * @return false when there is no session to download one for
	 */
	public static boolean showInterstitial(Activity activity, OnInterstitialDownloadComplete listener, boolean showWhenReady) {
		return check("showInterstitial") && NonRewardManager.createInterstitial(activity, listener, showWhenReady);
	}

	public static boolean showPendingInterstitial(Activity activity) {
		return check("showPendingInterstitial") && NonRewardManager.showPendingInterstitial(activity);
	}

	/**
	 * Not gated by check, so a theme can be set before initialize.
	 */
	public static void setNonRewardBannerThemeId(int themeId) {
		NonRewardManager.setBannerTheme(themeId);
	}

	public static void setInterstitialThemeId(int themeId) {
		NonRewardManager.setInterstitialTheme(themeId);
	}

	/**
	 * Asks the user to rate the app; the listener hears action 100 and the user's choice.
	 */
	public static void rateMyApp(Activity activity, DialogInputs inputs, ClickListenerV2 listener) {
		if (check("rateMyApp")) {
			DialogManager.getInstance().showRateDialog(activity, inputs, listener);
		}
	}

	/**
	 * Asks the user to upgrade the app; the listener hears action 101 and the user's choice.
	 */
	public static void upgradeMyApp(Activity activity, DialogInputs inputs, ClickListenerV2 listener) {
		if (check("upgradeMyApp")) {
			DialogManager.getInstance().showUpgradeDialog(activity, inputs, listener);
		}
	}

	/**
	 * The colours and drawables of the screens opened from now on.
	 */
	public static void setTheme(Theme theme) {
		// Not gated by check, so it also takes effect before initialize.
		MonetizationSharedDataManager.setTheme(theme);
	}

	public static void redeemCurrency(Activity activity, CurrencyListenerBase listener) {
		redeemCurrency(activity, listener, true);
	}

	/**
	 * Redeems the device's balances; the listener gets those redeemed.
	 * 
	 * @param activity may be null
	 */
	public static void redeemCurrency(Activity activity, CurrencyListenerBase listener, boolean userVisibleAction) {
		if (!check("redeemCurrency")) {
			return;
		}
		// Falls back to the stored context when no activity is given.
		Context context = activity != null ? activity : MonetizationSharedDataManager.getContext();
		ServerRequestManager.getInstance().getDeviceBalance(context, listener, userVisibleAction);
	}

	/**
	 * Downloads the device's balances and keeps them for transferBalances.
	 */
	public static void getAvailableBalances(Activity activity, ResponseListener listener) {
		if (!check("getAvailableBalances")) {
			return;
		}
		ServerRequestManager.getInstance().getDeviceBalanceAndCache(activity, listener);
	}

	/**
	 * Redeems the balances that getAvailableBalances kept.
	 * 
	 * @return the balances transferred; empty when none were kept
	 */
	public static List<Balance> transferBalances(Activity activity, boolean userVisibleAction) {
		// Read before check, but used only after check passes.
		GetDeviceBalanceResponseData balances = MonetizationSharedDataManager.getCachedBalances();
		if (!check("transferBalances") || balances == null) {
			return new ArrayList<Balance>();
		}
		// Cleared before redeeming, so a second call returns an empty list instead of redeeming
		// the same balances again.
		MonetizationSharedDataManager.setCachedBalances(null);
		// No listener is passed; the caller learns what was transferred only from the returned
		// list.
		ServerRequestManager.getInstance().redeemCurrencyAndCache(activity, balances, null);
		return balances.getBalances();
	}

	/**
	 * Reports a purchase; its time is the milliseconds the store gave.
	 */
	public static void trackInAppPurchase(BillingInputs inputs) {
		if (!check("trackInAppPurchase")) {
			return;
		}
		// Wraps the bare milliseconds, so 1500 becomes "/Date(1500)/"; a time that is already
		// wrapped would be wrapped twice.
		BillingCallback.trackPurchase(inputs.getStoreProductId(), inputs.getStoreTransactionId(), "/Date(" + inputs.getStoreTransactionTimeUTC() + ")/",
				inputs.getCostPerItem(), inputs.getCurrencyLocale(), inputs.getQuantity(), inputs.getProductTitle());
	}

	/**
	 * Logs a warning on every gated call made before initialize, then returns the flag.
	 */
	private static boolean check(String call) {
		if (!initialized) {
			Log.w("MonetizationManager: " + call + " called before initialize.");
		}
		return initialized;
	}
}
