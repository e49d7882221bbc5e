/*
 * An Android test screen that exercises a monetization SDK and an advertiser SDK through buttons,
 * menus and dialogs. onCreate reads stored publisher inputs from a private preferences file,
 * points the SDK's server setting at the chosen server by reflection, and initializes. Most
 * buttons first check MonetizationManager.isInitialized and open the inputs dialog when it is
 * false. onResume creates a session, onPause ends it and onDestroy releases the SDK. Three helper
 * classes fake server behaviour: CTADialogTest drives a dialog on a timer, TestVideoOffer swaps in
 * a stub request manager, and TestOfferwall installs a mock HTTP client that answers from
 * generated data.
 */
package com.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.facebook.android.R;
import com.google.gson.Gson;
import com.nativex.advertiser.AdvertiserListener;
import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.AdvertiserSDK;
import com.nativex.advertiser.AdvertiserSessionManager;
import com.nativex.advertiser.Device;
import com.nativex.advertiser.DeviceManager;
import com.nativex.advertiser.SharedPreferenceManager;
import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.ServerConfig;
import com.nativex.common.billingtracking.BillingInputs;
import com.nativex.monetization.DialogInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.MonetizationSDK;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.DeviceHistoryResponseData;
import com.nativex.monetization.business.GetCTAOffersResponseData;
import com.nativex.monetization.business.GetHistoryRequestData;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.business.GetQualifiedOffersRequestData;
import com.nativex.monetization.business.GetQualifiedOffersResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.SaveOfferClickRequestData;
import com.nativex.monetization.business.SaveOfferClickResponseData;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.communication.ServerResponseHandler;
import com.nativex.monetization.communication.responses.GetCTAOffersResponse;
import com.nativex.monetization.dialogs.custom.CTADialog;
import com.nativex.monetization.enums.ConversionStatus;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.ClickListenerV2;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.ImageService;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.Interstitial;
import com.nativex.monetization.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The lint suppression covers the Handler subclasses declared inside this activity, such as
 * CTADialogTest and the anonymous delayed-reply handlers in TestVideoOffer, which all keep a
 * reference to the enclosing activity.
 */
@SuppressLint("HandlerLeak")
public class TestActivity extends Activity
{	
	/**
	 * Dialog keys passed to showDialog and matched in the switch of onCreateDialog. Their only
	 * requirement is that no two of them are equal, because onCreateDialog, dismissDialog and
	 * removeDialog all look a dialog up by this key.
	 */
	public static final int DIALOG_BANNER_THEME = 1123232;
	public static final int DIALOG_INTERSTITIAL_THEME = 231233;
	public static final int DIALOG_THEMES = 5533;
	public static final int DIALOG_INFO = 2143213;
	public static final int DIALOG_INPUTS = 1431233;
	public static final int DIALOG_IDS = 32343;
	/**
	 * With no stored app id this default of 0 is read back, and initializePublisher rejects any
	 * appId <= 0. On a first launch the SDK therefore stays uninitialized and the inputs dialog
	 * opens.
	 */
	private static final int defaultAppId = 0; 
	/**
	 * Fallback for the stored device id, read in onCreate and createDialogInputs when the
	 * preferences hold no PREFS_DEVICE_ID. It reaches the SDK through resetW3iDeviceId.
	 */
	private static final String defaultW3iDeviceId = "304005555779825665";
	/**
	 * Keys inside the TEST_PREFS file. The first four hold the publisher inputs written by the
	 * inputs dialog. The four android/serial/model keys hold the test device overrides written by
	 * storeTestDeviceIdentifiers.
	 */
	private static final String PREFS_PACKAGE_NAME = "packageName";
	private static final String PREFS_APP_ID = "appId";
	private static final String PREFS_DEVICE_ID = "deviceId";
	private static final String PREFS_SERVER = "server";
	private static final String PREFS_ANDROID_DEVICE_ID = "androidDeviceId";
	private static final String PREFS_ANDROID_ID = "androidId";
	private static final String PREFS_SERIAL_NUMBER = "serialNumber";
	private static final String PREFS_MODEL = "model";
	private static final String TEST_PREFS = "testPrefs";
	private static final String PREF_SHOW_MESSAGES = "ShowMessagesEnabled";
	/**
	 * Offer id shared by the video flow. TestVideoOffer starts the video activity with it and sets
	 * it as the parent id of every mock CTA offer. The mock history entries that carry a video use
	 * the same number as their id string.
	 */
	private static final long videoOfferId = 5359L;
	private static final String defaultPackageName = "com.example.torch";
	
	private Interstitial interstitial;
	private MonetizationSDK w3iInstance;
	private AdvertiserSDK advertiser;
	private CTADialog ctaDialog;
	
	private SharedPreferences preferences;
	
	/**
	 * Applied to the Device in setTestDeviceIdentifiers whenever it is non-blank, so it overrides
	 * the device's IP address on every initialization.
	 */
	private String ipAddress = "203.0.113.10";
	
	private boolean showFeaturedOfferCalled = false;
	/**
	 * Created lazily by addMAAPBanner and inserted as the first child of maap_ui_container. It
	 * holds every banner downloaded through onMAAPBannerDownload until onMAAPDestroyBanner empties
	 * it.
	 */
	private ViewGroup bannerContainer;
	/**
	 * The last banner view delivered by the download callback. The show-pending button only makes
	 * this view visible, and the destroy button sets it back to null.
	 */
	private View maapBanner = null;
	private String testServerUrl;
	/**
	 * Last session id reported by either createSession callback. A toast appears only when a new
	 * id differs from this one, so repeated resumes that reuse the same session stay quiet.
	 */
	private long currentSessionId = 0;
	/**
	 * Gates the toasts in makeToast; log output is written either way. It is loaded from
	 * PREF_SHOW_MESSAGES in onCreate and toggled and persisted from the options menu.
	 */
	private boolean showMessages = true;
	/**
	 * Test overrides for the device identity. A null or blank value means the real value from the
	 * Device is kept, because setTestDeviceIdentifiers skips blank overrides.
	 */
	private String testAndroidId = null;
	private String testAndroidDeviceId = null;
	private String testSerialNumber = null;
	private String testModel = null;
	
	/**
	 * When a session already exists, the click only reports its id. Otherwise it asks the SDK for
	 * a new session and reports the outcome from the callback.
	 */
	public View.OnClickListener onCreateSession = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				if (SessionManager.hasSession())
				{
					makeToast("SessionId -> " + SessionManager.getSessionId());
				}
				else
				{
					MonetizationManager.createSession(new SessionListener() 
					{
						@Override
						public void createSessionCompleted(boolean success,	boolean isAFPPOfferwallEnabled, long sessionId)
						{
							// The id is compared before it is stored. A callback that hands back
							// the same id as the last one reported stays silent. A failed creation
							// is announced only when its id also differs from the last one.
							if (currentSessionId != sessionId)
								makeToast("Session" + (success ? "Id -> "+ sessionId : " creation failed"));
							currentSessionId = sessionId;
						}
					});
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The preferences must be loaded before anything can call makeToast, because makeToast
		// reads showMessages.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_facebook_picker_image);
		preferences = getSharedPreferences(TEST_PREFS, Context.MODE_PRIVATE);
		showMessages = preferences.getBoolean(PREF_SHOW_MESSAGES, true);
		
		// Set on click listeners for the Advertiser UI.
		View advAppWasRun = findViewById(R.id.advertiser_app_was_run_button);
		View advActionTaken = findViewById(R.id.advertiser_action_taken_button);
		View advBillingTracking = findViewById(R.id.advertiser_billing_tracking_button);
		advAppWasRun.setOnClickListener(onAppWasRun);
		advActionTaken.setOnClickListener(onActionTaken);
		advBillingTracking.setOnClickListener(onTrackBilling);
		
		//Set on click listeners for Offerwall UI
		View owShowOfferwall = findViewById(R.id.offerwall_shof_button);
		View owShowWebOfferwall = findViewById(R.id.offerwall_showwebof_button);
		View testMockOfferwall = findViewById(R.id.offerwall_test_button);
		View testCreateSession = findViewById(R.id.offerwall_createsession_button);
		owShowOfferwall.setOnClickListener(onOfferwall);
		owShowWebOfferwall.setOnClickListener(onWebOfferwall);
		testMockOfferwall.setOnClickListener(onTestOfferwall);
		testCreateSession.setOnClickListener(onCreateSession);
		
		//Set on click listeners to the featured offers UI
		View foShowFeaturedOffer = findViewById(R.id.featuredoffers_show_button);
		View foCacheFeaturedOffer = findViewById(R.id.featuredoffers_cache_button);
		View foShowCachedFeaturedOffer = findViewById(R.id.featuredoffers_showcached_button);
		View foShowFeaturedOfferBanner = findViewById(R.id.featuredoffers_banner_button);
		View foDismissFeaturedOfferBanner = findViewById(R.id.featuredoffers_bannerdismiss_button);
		View foShowFeaturedOfferInterstitial = findViewById(R.id.featuredoffers_interstitial_button);
		foShowFeaturedOffer.setOnClickListener(onShowFeaturedOffer);
		foCacheFeaturedOffer.setOnClickListener(onCacheFeaturedOffer);
		foShowCachedFeaturedOffer.setOnClickListener(onShowCachedOffer);
		foShowFeaturedOfferBanner.setOnClickListener(onShowFeaturedOfferBanner);
		foDismissFeaturedOfferBanner.setOnClickListener(onDismissFeaturedOfferBanner);
		foShowFeaturedOfferInterstitial.setOnClickListener(onShowFeaturedOfferInterstitial);
		
		//Set on click listeners to the Balances UI
		View balanceRedeemCurrency = findViewById(R.id.balance_redeem_button);
		View balanceGetAvailableBalance = findViewById(R.id.balance_get_available_button);
		View balanceTransferBalances = findViewById(R.id.balance_transfer_button);
		balanceRedeemCurrency.setOnClickListener(onRedeemCurrency);
		balanceGetAvailableBalance.setOnClickListener(onGetAvailableBalance);
		balanceTransferBalances.setOnClickListener(onTransferBalances);
		
		//Set on click listeners to the MAAP UI
		View maapShowBanner = findViewById(R.id.maap_show_banner_button);
		View maapShowInterstitial = findViewById(R.id.maap_show_interstitial_button);
		View maapShowOfferwall = findViewById(R.id.maap_show_offerwall_button);
		View maapGetInterstitial = findViewById(R.id.maap_get_interstitial_button);
		View maapShowPendingInterstitial = findViewById(R.id.maap_show_pending_interstitial_button);
		View maapGetBanner = findViewById(R.id.maap_get_banner_button);
		View maapShowPendingBanner = findViewById(R.id.maap_show_pending_banner_button);
		View maapDestroyBanner = findViewById(R.id.maap_dismiss_banner_button);
		View maapChangeBannerTheme = findViewById(R.id.maap_change_banner_theme_button);
		View maapChangeInterstitialTheme = findViewById(R.id.maap_change_interstitial_theme_button);
		maapShowBanner.setOnClickListener(onMAAPShowBanner);
		maapShowInterstitial.setOnClickListener(onMAAPInterstitial);
		maapShowOfferwall.setOnClickListener(onMAAPOfferwall);
		maapGetInterstitial.setOnClickListener(onMAAPInterstitialDownload);
		maapShowPendingInterstitial.setOnClickListener(onMAAPInterstitialShowPending);
		maapGetBanner.setOnClickListener(onMAAPBannerDownload);
		maapShowPendingBanner.setOnClickListener(onMAAPPendingBannerShow);
		maapDestroyBanner.setOnClickListener(onMAAPDestroyBanner);
		maapChangeBannerTheme.setOnClickListener(onChangeBannerTheme);
		maapChangeInterstitialTheme.setOnClickListener(onChangeInterstitialTheme);
		
		//Set on click listeners to the rest of the UI
		View otherRateApp = findViewById(R.id.general_rate_app_button);
		View otherUpgradeApp = findViewById(R.id.general_upgrade_app_buton);
		View otherTestVideoOffer = findViewById(R.id.general_test_video_offer_button);
		View otherRelease = findViewById(R.id.general_release_button);
		View otherTestInfo = findViewById(R.id.general_testinfo_button);
		View otherChangeTheme = findViewById(R.id.general_change_theme_button);
		otherRateApp.setOnClickListener(onRateApp);
		otherUpgradeApp.setOnClickListener(onUpgradeApp);
		otherTestVideoOffer.setOnClickListener(onTestVideoOffer);
		otherRelease.setOnClickListener(onRelease);
		otherTestInfo.setOnClickListener(onTestInfo);
		otherChangeTheme.setOnClickListener(onTestChangeTheme);
		
		//Set on click listeners to the Dialogs UI		
		View dialogTestCTA = this.findViewById(R.id.dialogs_testcta_button);
		dialogTestCTA.setOnClickListener(onTestCTA);
		
		// Each advertiser action, such as appWasRun or actionTaken, ends in this listener, which
		// toasts the success or failure.
		AdvertiserManager.initialize(this, true, new com.nativex.advertiser.AdvertiserListener() 
		{	
			@Override
			public void onActionComplete(Boolean success) 
			{
				makeToast("Action " + ((success) ? "successful." : "failed." ));	
			}
		});
		
		
		String packageName = preferences.getString(PREFS_PACKAGE_NAME, defaultPackageName);
		int appId = preferences.getInt(PREFS_APP_ID, defaultAppId);
		String w3iDeviceId = preferences.getString(PREFS_DEVICE_ID, defaultW3iDeviceId);
		// The server index is 0, 1 or 2. setTestUrl maps any other value to the default URL, and
		// it runs before initializePublisher so the SDK's static server field already holds the
		// chosen URL when initialize is called.
		int server = preferences.getInt(PREFS_SERVER, 0);
		setTestUrl(server);
		// Passing true makes a failed validation open the inputs dialog. With the default app id
		// of 0 that is what happens on a first launch.
		initializePublisher(appId, packageName, w3iDeviceId, true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(com.mopub.mobileads.R.menu.placeholder_view_id, menu);
	    MenuItem item = menu.findItem(R.id.test_menu_messages_enabled);
	    // The icon mirrors the loaded showMessages flag, so the menu shows the persisted state
	    // from the start.
	    item.setIcon(showMessages ? android.R.drawable.button_onoff_indicator_on  : android.R.drawable.button_onoff_indicator_off);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    boolean ret = true;
		switch (item.getItemId()) 
	    {
	    case R.id.test_menu_messages_enabled:
	    	// Flipping the flag, writing it with commit and updating the icon keep the in-memory
	    	// value, the stored value and the menu item in step.
	    	showMessages = !showMessages;
	    	preferences.edit().putBoolean(PREF_SHOW_MESSAGES, showMessages).commit();
	    	item.setIcon(showMessages ? android.R.drawable.button_onoff_indicator_on  : android.R.drawable.button_onoff_indicator_off);
	        break;
	    case R.id.test_menu_set_publisher_inputs:
	    	showDialog(DIALOG_INPUTS);
	    	break;
	    case R.id.test_menu_set_test_device_ids:
	    	showDialog(DIALOG_IDS);
	    	break;
	    case R.id.test_menu_test_applydiscount:
	    	showDialog(DIALOG_THEMES);
			break;
	    default:
	        // Any item not handled here goes to the framework, and its result becomes the return
	        // value.
	        ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Nothing is retained across configuration changes; the framework's default result is
		// passed through.
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onResume() 
	{	
		// A session is created on every resume while the SDK is initialized. It pairs with the
		// endSession call in onPause.
		super.onResume();
		// Clears any mock HTTP client that TestOfferwall left in Request.defaultClient. Most
		// button handlers below repeat this before issuing SDK calls.
		Request.defaultClient = null;
		if (MonetizationManager.isInitialized())
		{
			MonetizationManager.createSession(new SessionListener() 
			{
				@Override
				public void createSessionCompleted(boolean success, boolean isAFPPOfferwallEnabled, long sessionId) 
				{
					if (currentSessionId != sessionId)
						makeToast("Session" + (success ? "Id -> " + sessionId : " creation failed"));
					currentSessionId = sessionId;
					
				}
			});
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (MonetizationManager.isInitialized())
		{
			// Ends the session on every pause while initialized, and the completion callback only
			// toasts. The boolean passed here is false, while setTestDeviceIdentifiers passes
			// true.
			ServerRequestManager.getInstance().endSession(new OnTaskCompletedListener() 
			{	
				@Override
				public void onTaskCompleted(String result) 
				{
					makeToast("Session ended");
				}
			}, false);
		}
	}
	
	@Override
	protected void onDestroy() 
	{	
		super.onDestroy();
		// Releases the SDK when the activity is destroyed. onRelease and the inputs dialog's apply
		// handler make the same call.
		MonetizationManager.release();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{	
		super.onConfigurationChanged(newConfig);
		// The orientation change is forwarded only when a CTA dialog is held in the ctaDialog
		// field.
		if (ctaDialog != null)
			ctaDialog.onOrientationChange();
	}
	
	private void addMAAPBanner(View banner)
	{
		// This check guards the banner callback path as well. If the SDK was released between the
		// download starting and the banner arriving, the inputs dialog opens instead of adding the
		// banner.
		if (!MonetizationManager.isInitialized())
			showDialog(DIALOG_INPUTS);
		else
		{
			Request.defaultClient = null;
			// The container is built once and then reused. Each call adds one more view, so
			// several downloads stack banners until onMAAPDestroyBanner clears them.
			if (bannerContainer == null)
			{
				bannerContainer = new LinearLayout(this);
				ViewGroup mainLayout = (ViewGroup) this.findViewById(R.id.maap_ui_container);
				mainLayout.addView(bannerContainer, 0);
			}
			bannerContainer.addView(banner);
		}
	}
	
	private void makeToast(String msg)
	{
		Log.d("Debug Message: " + msg);
		// Toasts must be shown on the UI thread, so posting through runOnUiThread lets any SDK or
		// handler callback call this method.
		if (showMessages)
		{
			final Activity activity = this;
			this.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	///// Codes that creates the listeners of the buttons /////
	
	private View.OnClickListener onTestInfo = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The info dialog reads session and device ids when it is created. It is removed on
			// dismiss, so each click shows current values.
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				TestActivity.this.showDialog(DIALOG_INFO);
			}
		}
	};

	private View.OnClickListener onTestCTA = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				// The constructor queues every step of the CTA dialog test by itself, so creating
				// the object is all this listener needs to do.
				new CTADialogTest();
			}
		}
	};
	
	private View.OnClickListener onTestOfferwall = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Any earlier mock is cleared first, but start installs a new mock client before it
			// opens the offer wall. That mock stays in place until another handler clears it.
			Request.defaultClient = null;
			new TestOfferwall().start();
		}
	};
	
	private View.OnClickListener onTestVideoOffer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Request.defaultClient = null;
			// No initialization check here. The constructor installs the stub request manager and
			// launches the video activity only if the stub was installed.
			new TestVideoOffer();
		}
	};
	
	private View.OnClickListener onAppWasRun = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				final EditText advertiserAppWasRunOptions = (EditText) findViewById(R.id.advertiser_app_was_run_options);
				final Button appWasRun = (Button) findViewById(R.id.advertiser_app_was_run_button);
				// The button works in two steps. The first click reveals the input field and
				// relabels the button. The second click sends the request and hides the field
				// again.
				if (advertiserAppWasRunOptions.getVisibility() == View.VISIBLE)
				{
					String appIdText = advertiserAppWasRunOptions.getText().toString();
					// The value -1 survives a failed parse, so bad input fails the > 0 check below
					// as well. For example, "abc" gives the "invalid" toast and then the "must be
					// > 0" toast, "0" gives only the second, and "42" sends appWasRun(42).
					int appId = -1;
					try
					{
						appId = Integer.parseInt(appIdText);
					}
					catch (Exception e)
					{
						Log.e("TestActivity: Exception caught while parsing AppId for AppWasRun request", e);
						makeToast("The entered AppId is invalid");
					}
					
					if (appId > 0)
						AdvertiserManager.appWasRun(appId);
					else
						makeToast("AppId parameter must be > 0");
					// The field is hidden and the label restored whether or not the request was
					// sent, so the next click starts the two-step cycle again.
					appWasRun.setText("AppWasRun");
					advertiserAppWasRunOptions.setVisibility(View.GONE);
				}
				else
				{
					advertiserAppWasRunOptions.setVisibility(View.VISIBLE);
					appWasRun.setText("Make Request");
				}
			}
		}
	};
	private View.OnClickListener onActionTaken = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				final EditText advertiserActionTakenOptions = (EditText) findViewById(R.id.advertiser_action_taken_options);
				final Button advActionTaken = (Button) findViewById(R.id.advertiser_action_taken_button);
				// This uses the same two-click pattern as onAppWasRun. An unparseable or
				// non-positive id falls through to the "must be > 0" toast instead of a request.
				if (advertiserActionTakenOptions.getVisibility() == View.VISIBLE)
				{
					String actionIdText = advertiserActionTakenOptions.getText().toString();
					int actionId = -1;
					try
					{
						actionId = Integer.parseInt(actionIdText);
					}
					catch (Exception e)
					{
						Log.e("TestActivity: Exception caught while parsing ActionId for ActionTaken request", e);
						makeToast("The entered ActionId is invalid");
					}
					
					if (actionId > 0)
						AdvertiserManager.actionTaken(actionId);
					else
						makeToast("ActionId parameter must be > 0");
					
					advActionTaken.setText("ActionTaken");
					advertiserActionTakenOptions.setVisibility(View.GONE);
				}
				else
				{
					advertiserActionTakenOptions.setVisibility(View.VISIBLE);
					advActionTaken.setText("Make Request");
				}
			}
		}
	};	
	private View.OnClickListener onShowFeaturedOfferInterstitial = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				// This listener does not clear Request.defaultClient before calling the SDK.
				MonetizationManager.showFeaturedOfferInterstitial(TestActivity.this);
			}
		}
	};
	private View.OnClickListener onOfferwall = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				MonetizationManager.showOfferWall();
			}
		}
	};
	
	private View.OnClickListener onWebOfferwall = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// No initialization check here. The failure toast depends only on the boolean returned
			// by the SDK.
			if (!MonetizationManager.showWebOfferWall())
			{
				makeToast("Web Offerwall cannot be shown. Most common reasong - No Session.");
			}
		}
	};
	private View.OnClickListener onShowFeaturedOffer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				MonetizationManager.showFeaturedOfferDialog(TestActivity.this);
			}
		}
	};
	
	private View.OnClickListener onCacheFeaturedOffer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				// Only caches the offer and reports through the listener. onShowCachedOffer is the
				// button that later displays it.
				MonetizationManager.getAndCacheFeaturedOffer(TestActivity.this, new ResponseListener() 
				{
					@Override
					public void onComplete(boolean success)
					{
						Log.d("TestActivity: Featured offer " + ((success) ? "" : "not ") + "available");
						makeToast("Featured offer is " + ((success) ? "" : "not ") + "available");
					}
				});
			}
		}
	};
	
	private View.OnClickListener onShowCachedOffer = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				MonetizationManager.showCachedFeaturedOffer(TestActivity.this);
			}
		}
	};
	
	private View.OnClickListener onShowFeaturedOfferBanner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				// Each click builds a new layout and adds it over the content as an extra content
				// view, so repeated clicks add more layouts on top of each other.
				ViewGroup mainLayout = new LinearLayout(TestActivity.this);
				MonetizationManager.showFeaturedOfferBanner(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), Gravity.NO_GRAVITY);
				TestActivity.this.addContentView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	};
	private View.OnClickListener onDismissFeaturedOfferBanner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				MonetizationManager.dismissFeaturedOfferBanner();
			}
		}
	};
	
	private View.OnClickListener onRedeemCurrency = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				MonetizationManager.redeemCurrency(TestActivity.this, new CurrencyListenerV2() 
				{
					@Override
					public void onRedeem(String receiptId, List<Balance> balances) 
					{
						// A null or empty list gets one toast. Otherwise each balance adds a
						// tab-indented "name: amount" line under the receipt id. For example, two
						// balances give a four-line message.
						if( balances == null || balances.size() == 0)
						{
							makeToast("No balances were redeemed");
						}
						else
						{
							Log.d("TestActivity: RedeemCurrency finished - ReceiptId = " + receiptId);
							String msg = "ReceiptId: " + receiptId + "\n";
							msg = msg + "Balances Redeemed: \n";
							for (Balance b : balances)
							{
								Log.d("TestActivity: Balance Avarded - " + b.getDisplayName() + " - " + b.getAmount());
								msg += "\t" + b.getDisplayName() + ": " + b.getAmount() + "\n";
							}
							makeToast(msg);
						}
					}
				});
			}
		}
	};
	
	private View.OnClickListener onGetAvailableBalance = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				MonetizationManager.getAvailableBalances(TestActivity.this, new ResponseListener()
				{
					@Override
					public void onComplete(boolean success)
					{
						Log.d("TestActivity: Balances are " + ((success) ? "" : "not ")	+ "available");
						// The message inside this branch still uses the ternary, but here success
						// is always true, so it always reads "Balances are available".
						if ( success)
						{
							makeToast("Balances are " + ((success) ? "" : "not ") + "available");
						}
						else
						{
							makeToast("No balances available");
						}
					}
				});
			}
		}
	};
	
	private View.OnClickListener onTransferBalances = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				// Unlike redeem, the transfer result comes back directly from the call, and the
				// toast is built from that returned list.
				List<Balance> balances = MonetizationManager.transferBalances(TestActivity.this, true);
				if ( balances == null || balances.size() == 0)
				{
					makeToast("No balances to transfer");					
				}
				else
				{
					String msg = "Balances Transferred:\n";
					for(Balance b : balances)
					{
						Log.d("TestActivity: Balance transfered - " + b.getDisplayName() + " - " + b.getAmount());
						msg += "\t" + b.getDisplayName() + ": " + b.getAmount() + "\n";	
					}
					makeToast(msg);
				}
			}
		}
	};

	private View.OnClickListener onMAAPShowBanner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				// The banner is placed in maap_ui_container by resource id. A false return is
				// reported as a missing session.
				if (!MonetizationManager.showNonRewardBanner(TestActivity.this, R.id.maap_ui_container, null, Gravity.NO_GRAVITY))
					makeToast("MAAP Banner failed. No session");
			}
		}
	};
	
	private View.OnClickListener onMAAPInterstitial = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				if(!MonetizationManager.showInterstitial(TestActivity.this))
					makeToast("Interstitial loading failed. Most common reason - No Session");
			}
		}
	};
	
	private View.OnClickListener onMAAPOfferwall = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				if (!MonetizationManager.showNonRewardWebOfferWall())
				{
					makeToast("MAAP Offerwall loading failed. Most common reason - No Session");
				}
			}			
		}
	};
	
	private ClickListenerV2 onRateUpdateListener = new ClickListenerV2()
	{
		@Override
		public void onClick(int action, boolean isPositive)
		{
			// This listener is shared by the rate and upgrade dialogs. A positive answer logs the
			// action that produced it. Any negative answer, for either action, ends in the same
			// "User canceled" toast. A positive answer for any other action id produces no output.
			switch( action )
			{
				// Rate app
				case DialogManager.ACTION_RATE:
				{
					if(isPositive)
					{
						Log.d("TestActivity: User decided to rate app");
						makeToast("User decided to rate app");
					}
				} break;
				// Upgrade app
				case DialogManager.ACTION_UPGRADE:
				{
					if(isPositive)
					{
						Log.d("TestActivity: User decided to upgrade app");
						makeToast("User decided to upgrade app");
					}
				} break;
			}
			if ( !isPositive )
			{
				makeToast("User canceled");
				Log.d("TestActivity: User cancelled");
			}
		}
	};
	
	private View.OnClickListener onRateApp = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				final View rateAppOptions = findViewById(R.id.rate_app_options);
				// This uses the same two-click pattern. The reveal step also empties both fields,
				// so every dialog starts from blank inputs.
				if (rateAppOptions.getVisibility() == View.VISIBLE)
				{
					EditText rateCurrencyName = (EditText) findViewById(R.id.rate_app_currency_name);
					EditText rateCurrencyAmount = (EditText) findViewById(R.id.rate_app_currency_amount);
					
					String currencyName = rateCurrencyName.getText().toString();
					// An empty or non-numeric amount leaves 0 in place and is only logged, so the
					// rate dialog still opens with an amount of 0.
					int currencyAmount = 0;
					try
					{
						currencyAmount = Integer.parseInt(rateCurrencyAmount.getText().toString());
					}
					catch (Exception e)
					{
						Log.e("TestActivity: Exception caught while reading rate app inputs", e);
					}
					
					DialogInputs inputs = new DialogInputs();
					inputs.setCurrencyAmount(currencyAmount);
					inputs.setCurrencyName(currencyName);
					// The dialog icon is loaded from the app's assets file logo.png on each
					// request.
					inputs.setIcon((new ImageService()).loadDrawableFromAssets(TestActivity.this, "logo.png"));
					MonetizationManager.rateMyApp(TestActivity.this, inputs, onRateUpdateListener);
					
					rateAppOptions.setVisibility(View.GONE);
					((Button)v).setText("Rate App");
				}
				else
				{
					rateAppOptions.setVisibility(View.VISIBLE);
					EditText rateCurrencyName = (EditText) findViewById(R.id.rate_app_currency_name);
					EditText rateCurrencyAmount = (EditText) findViewById(R.id.rate_app_currency_amount);
					rateCurrencyAmount.setText(null);
					rateCurrencyName.setText(null);
					((Button)v).setText("Show Rate Dialog");
				}
			}
		}
	};
	
	private View.OnClickListener onUpgradeApp = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(!MonetizationManager.isInitialized())
				showDialog(DIALOG_INPUTS);
			else
			{
				Request.defaultClient = null;
				final View upgradeAppOptions = findViewById(R.id.upgrade_app_options);
				EditText upgradeCurrencyName = (EditText) findViewById(R.id.upgrade_app_currency_name);
				EditText upgradeCurrencyAmount = (EditText) findViewById(R.id.upgrade_app_currency_amount);
				// The upgrade flow mirrors rate app. The same parse fallback to 0 and the same
				// shared onRateUpdateListener are used, and the fields are looked up before
				// branching.
				if (upgradeAppOptions.getVisibility() == View.VISIBLE)
				{
					String currencyName = upgradeCurrencyName.getText().toString();
					int currencyAmount = 0;
					
					try
					{
						currencyAmount = Integer.parseInt(upgradeCurrencyAmount.getText().toString());
					}
					catch (Exception e)
					{
						Log.e("TestActivity: Exception caught while reading upgrade app inputs", e);
					}
					DialogInputs inputs = new DialogInputs();
					inputs.setCurrencyAmount(currencyAmount);
					inputs.setCurrencyName(currencyName);
					inputs.setIcon((new ImageService()).loadDrawableFromAssets(TestActivity.this, "logo.png"));
					MonetizationManager.upgradeMyApp(TestActivity.this, inputs, onRateUpdateListener);
					upgradeAppOptions.setVisibility(View.GONE);
					((Button)v).setText("Upgrade App");
				}
				else
				{
					upgradeAppOptions.setVisibility(View.VISIBLE);
					upgradeCurrencyAmount.setText(null);
					upgradeCurrencyName.setText(null);
					((Button)v).setText("Show Upgrade Dialog");

				}
			}
		}
	};
	
	private View.OnClickListener onRelease = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// No initialization check. Release is called even when the SDK is not initialized, and
			// later buttons will then see isInitialized as false.
			MonetizationManager.release();
		}
	};
	
	private View.OnClickListener onTrackBilling = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!MonetizationManager.isInitialized())
			{
				showDialog(DIALOG_INPUTS);
			}
			else
			{
				Request.defaultClient = null;
				final View billingOptions = findViewById(R.id.billing_tracking_options);
				final Button billingTracking = (Button) findViewById(R.id.advertiser_billing_tracking_button);
				if (billingOptions.getVisibility() == View.VISIBLE)
				{
					EditText storeProductId = (EditText) findViewById(R.id.store_product_id);
					EditText storeTransactionId = (EditText) findViewById(R.id.store_transaction_id);
					EditText costPerItem = (EditText) findViewById(R.id.cost_per_item);
					EditText currencyLocale = (EditText) findViewById(R.id.currency_locale);
					EditText quantity = (EditText) findViewById(R.id.quantity);
					EditText productTitle = (EditText) findViewById(R.id.product_title);
					
					// The whole BillingInputs object is built inside one try block. Any parse
					// failure, such as an empty cost or a quantity of "2.5", skips
					// trackInAppPurchase entirely and shows "Invalid inputs".
					try
					{		
						BillingInputs inputs = new BillingInputs();
						inputs.setStoreProductId(storeProductId.getText().toString());
						inputs.setStoreTransactionId(storeTransactionId.getText().toString());
						// The transaction time is always the current UTC time from the SDK
						// utility, not a value typed by the user.
						inputs.setStoreTransactionTimeUTC(Utilities.getDateTimeUtcAsString());
						inputs.setCostPerItem(Float.parseFloat(costPerItem.getText().toString()));
						inputs.setCurrencyLocale(currencyLocale.getText().toString());
						inputs.setQuantity(Integer.parseInt(quantity.getText().toString()));
						inputs.setProductTitle(productTitle.getText().toString());
						
						MonetizationManager.trackInAppPurchase(inputs);
					}
					catch (Exception e)
					{
						Log.e("TestActivity: Exception caught while reading billing tracking information", e);
						makeToast("Invalid inputs");
					}
					// The options are hidden and the label restored after either outcome, so a
					// failed attempt needs two more clicks to retry.
					billingTracking.setText("Billing Tracking");
					billingOptions.setVisibility(View.GONE);
				}
				else
				{
					billingTracking.setText("Track");
					billingOptions.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private View.OnClickListener onMAAPInterstitialDownload = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!MonetizationManager.isInitialized())
			{
				showDialog(DIALOG_INPUTS);
			}
			else
			{
				Request.defaultClient = null;
				// The listener-and-false overload downloads without showing, which is what
				// onMAAPInterstitialShowPending relies on. A false return means the request was
				// not started and the callback will not report. Otherwise downloadComplete reports
				// the result.
				if (!MonetizationManager.showInterstitial(TestActivity.this, new OnInterstitialDownloadComplete() 
				{
					@Override
					public void downloadComplete(boolean success)
					{
						if (success)
							makeToast("MAAP Interstitial available");
						else
							makeToast("MAAP Interstitial download failed");
					}
				}, false))
				{
					makeToast("MAAP Interstitial failed. No Session");
				}
			}
		}
	};
	
	private View.OnClickListener onMAAPInterstitialShowPending = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!MonetizationManager.isInitialized())
			{
				showDialog(DIALOG_INPUTS);
			}
			else
			{
				Request.defaultClient = null;
				// Shows whatever interstitial the SDK stored from an earlier download. The SDK
				// returns false when nothing is stored.
				if (!MonetizationManager.showPendingInterstitial(TestActivity.this))
				{
					makeToast("No stored MAAP Interstitial offer to show.");
				}
			}
		}
	};
	
	private View.OnClickListener onMAAPBannerDownload = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!MonetizationManager.isInitialized())
			{
				showDialog(DIALOG_INPUTS);
			}
			else
			{
				Request.defaultClient = null;
				if (!MonetizationManager.showNonRewardBanner(TestActivity.this, new BannerCreated()
				{
					@Override
					public void bannerCreated(View v)
					{
						// A null view is how the callback signals failure. A non-null view is kept
						// in maapBanner and added to the container.
						if (v == null)
						{
							makeToast("MAAP Banner download failed");
						}
						else
						{
							maapBanner = v;
							addMAAPBanner(v);
							makeToast("MAAP Banned downloaded succesfully");
						}
					}
				}, false))
				{
					makeToast("MAAP Banner failed. No Session");
				}				
			}
		}
	};
	
	private View.OnClickListener onMAAPPendingBannerShow = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!MonetizationManager.isInitialized())
			{
				showDialog(DIALOG_INPUTS);
			}
			else
			{
				Request.defaultClient = null;
				// This only reveals the stored view. The view was already added to the container
				// when the download finished, so nothing is downloaded or added here.
				if (maapBanner != null)
					maapBanner.setVisibility(View.VISIBLE);
				else
				{
					makeToast("No stored MAAP Banner offer to show.");
				}
			}
		}
	};
	
	private View.OnClickListener onMAAPDestroyBanner = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!MonetizationManager.isInitialized())
			{
				showDialog(DIALOG_INPUTS);
			}
			else
			{
				Request.defaultClient = null;
				MonetizationManager.destroyNonRewardBanner();
				// This clears every view in the container, not just the last banner; the stored
				// banner is gone with it, so Show Pending Banner says there is none.
				if (bannerContainer != null)
					bannerContainer.removeAllViews();
				maapBanner = null;
			}
		}
	};
	
	View.OnClickListener onChangeBannerTheme = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The banner and interstitial theme buttons share createThemeInputDialog, and the
			// dialog id chooses which setter runs.
			showDialog(DIALOG_BANNER_THEME);
		}
	};
	
	View.OnClickListener onChangeInterstitialTheme = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showDialog(DIALOG_INTERSTITIAL_THEME);
		}
	};
	
	View.OnClickListener onTestChangeTheme = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showDialog(DIALOG_THEMES);
		}
	};
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// An id not listed here returns null, which the legacy dialog API treats as no dialog to
		// show.
		Dialog ret = null;
		switch (id)
		{
		case DIALOG_INFO:
		{
			// The text is built once, when the dialog is created. The dismiss listener removes the
			// dialog, so the next show creates a fresh copy with current ids.
			String msg = "PublisherSessionId: " + SessionManager.getSessionId() + "\n";
			msg += "AdvertiserSessionId : " + AdvertiserSessionManager.getAdvertiserSession() + "\n";
			msg += "AndroidDeviceId: " + DeviceManager.getDeviceInstance(this).getAndroidDeviceID() + "\n";
			msg += "AndroidId: " + DeviceManager.getDeviceInstance(this).getAndroidID() + "\n";
			msg += "Serial Number: " + DeviceManager.getDeviceInstance(this).getAndroidSerialNumber() + "\n";
			msg += "MAC address: " + DeviceManager.getDeviceInstance(this).getMacWlan() + "\n";
			msg += "w3iDeviceId: " + DeviceManager.getDeviceInstance(this).getDeviceId() + "\n";
			msg += "OS Version: " + DeviceManager.getDeviceInstance(this).getOsVersion() + "\n";
			msg += "Device Name: " + DeviceManager.getDeviceInstance(this).getDeviceName();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle("Test info");
			builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// dismissDialog triggers the dismiss listener below, and that listener calls
					// removeDialog. Without the removal the framework would keep showing the first
					// cached copy.
					TestActivity.this.dismissDialog(DIALOG_INFO);
				}
			});
			ret = builder.create();
			ret.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					TestActivity.this.removeDialog(DIALOG_INFO);
				}
			});
		} break;
		case DIALOG_INPUTS:
		{
			ret = createDialogInputs();
		} break;
		case DIALOG_IDS:
		{
			ret = createDialogIds();
		} break;
		// Both theme ids go to one builder, and the id it receives decides the title text and
		// which SDK setter the Set button calls.
		case DIALOG_BANNER_THEME:
		case DIALOG_INTERSTITIAL_THEME:
		{
			ret = createThemeInputDialog(id);
		} break;
		case DIALOG_THEMES:
		{
			// The themes dialog class is not defined in this file. Unlike the other dialogs, no
			// dismiss listener removes it here.
			ret = new ThemeDialog(this);
		} break;
		}
		return ret;
	}	
	
	private Dialog createThemeInputDialog(final int id)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Set Theme");
		// The message is built from the id when the dialog is created. Only DIALOG_BANNER_THEME
		// yields "banner"; any other id yields "interstitial".
		alert.setMessage("Set " + ( (id == DIALOG_BANNER_THEME) ? "banner" : "interstitial") + " theme id");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint("Enter theme id");
		alert.setView(input);

		alert.setPositiveButton("Set", new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			String value = input.getText().toString();
			// Blank input just returns, and the dialog closes through its own button handling. The
			// number input type keeps letters out; a number too long for an int is refused.
			if (value == null || value.trim().length() == 0)
				return;
			
			int themeId;
			try {
				// For example, "12" sets theme 12. A value of "99999999999" is past the int range,
				// so it gets the toast and is not applied.
				themeId = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				makeToast("Theme id is too large: " + value);
				return;
			}
			switch (id)
			{
			case DIALOG_BANNER_THEME:
			{
				MonetizationManager.setNonRewardBannerThemeId(themeId); 
			} break;
			case DIALOG_INTERSTITIAL_THEME:
			{
				MonetizationManager.setInterstitialThemeId(themeId);
			} break;
			}
			
			// A valid value is applied to the setter chosen by id, and then the dialog is
			// dismissed.
			TestActivity.this.dismissDialog(id);
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
		 	{
				TestActivity.this.dismissDialog(id);
		 	}
		});
		return alert.create();
	}
	
	private Dialog createDialogIds()
	{
		Dialog ret = null;
		ret = new Dialog(this);
		ret.setTitle("Device Ids");
		ret.setCancelable(true);
		ret.setContentView(R.layout.com_facebook_picker_title_bar_stub);
		
		final EditText androidDeviceIdEdit = (EditText) ret.findViewById(R.id.test_android_device_id_value);
		final EditText androidIdEdit = (EditText) ret.findViewById(R.id.test_android_id_value);
		final EditText serialNumberEdit = (EditText) ret.findViewById(R.id.test_serial_number_value);
		final EditText modelEdit = (EditText) ret.findViewById(R.id.test_model_value);
		final Button apply = (Button) ret.findViewById(R.id.test_ids_apply_button);
		final Button reset = (Button) ret.findViewById(R.id.test_ids_reset_button);
		final Button cancel = (Button) ret.findViewById(R.id.test_ids_cancel_button);
		
		// The fields are prefilled from the current Device. If overrides were already applied, the
		// dialog shows the overridden values, not the hardware ones.
		Device device = DeviceManager.getDeviceInstance(this);
		androidDeviceIdEdit.setText(device.getAndroidDeviceID());
		androidIdEdit.setText(device.getAndroidID());
		serialNumberEdit.setText(device.getAndroidSerialNumber());
		modelEdit.setText(device.getDeviceName());
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				TestActivity.this.dismissDialog(DIALOG_IDS);
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Reset stores nulls for all four overrides, then rebuilds the Device. With every
				// override null, the new Device keeps its own values.
				TestActivity.this.testAndroidDeviceId = null;
				TestActivity.this.testAndroidId = null;
				TestActivity.this.testSerialNumber = null;
				TestActivity.this.testModel = null;
				storeTestDeviceIdentifiers();
				setTestDeviceIdentifiers();
				TestActivity.this.dismissDialog(DIALOG_IDS);
			}
		});
		
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Apply stores the text exactly as typed, so a blank field is still saved.
				// setTestDeviceIdentifiers then ignores any blank override.
				TestActivity.this.testAndroidDeviceId = androidDeviceIdEdit.getText().toString();
				TestActivity.this.testAndroidId = androidIdEdit.getText().toString();
				TestActivity.this.testSerialNumber = serialNumberEdit.getText().toString();
				TestActivity.this.testModel = modelEdit.getText().toString();
				storeTestDeviceIdentifiers();
				setTestDeviceIdentifiers();
				TestActivity.this.dismissDialog(DIALOG_IDS);
			}
		});
		
		// Removing on dismiss makes the next open rebuild the dialog and read the Device values
		// again.
		ret.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				TestActivity.this.removeDialog(DIALOG_IDS);
			}
		});
		return ret;
	}
	
	private Dialog createDialogInputs()
	{
		Dialog ret = null;
		ret = new Dialog(this);
		ret.setContentView(com.quavobex.google.monstergemisland.R.layout.com_facebook_placepickerfragment);
		ret.setTitle("Set Publisher Inputs");

		String deviceId = preferences.getString(PREFS_DEVICE_ID, defaultW3iDeviceId);
		String packageName = preferences.getString(PREFS_PACKAGE_NAME, defaultPackageName);
		int appId = preferences.getInt(PREFS_APP_ID, defaultAppId);
		int server = 0;
		final EditText appIdView = (EditText) ret.findViewById(R.id.editor_app_id);
		final EditText packageNameView = (EditText) ret.findViewById(R.id.editor_package_name);
		final EditText deviceIdView = (EditText) ret.findViewById(R.id.editor_w3i_device_id);
		final RadioButton prodRadio = (RadioButton) ret.findViewById(R.id.radio_server_production);
		final RadioButton betaRadio = (RadioButton) ret.findViewById(R.id.radio_server_beta);
		final RadioButton devRadio = (RadioButton) ret.findViewById(R.id.radio_server_development);
		// The app id is shown only when it is positive, so the default of 0 leaves the field empty
		// instead of showing a value that would fail validation.
		if (appId > 0)
			appIdView.setText("" + appId);
		
		if (deviceId != null)
			deviceIdView.setText(deviceId);
		
		if (packageName != null)
			packageNameView.setText(packageName);
		
		server = preferences.getInt(PREFS_SERVER, server);
		
		// Maps the stored index to a radio button. 1 selects beta, 2 selects development, and 0 or
		// any unexpected value selects production, which matches the default branch in setTestUrl.
		switch (server)
		{
		case 1:
		{
			betaRadio.setChecked(true);
		} break;
		case 2:
		{
			devRadio.setChecked(true);
		} break;
		default:
		{
			prodRadio.setChecked(true);
		}
		}
		
		final Button apply = (Button) ret.findViewById(R.id.set_inputs_apply);
		final Button cancel = (Button) ret.findViewById(R.id.set_inputs_cancel);
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				TestActivity.this.dismissDialog(DIALOG_INPUTS);
			}
		});
		
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					String appId = appIdView.getText().toString();
					// A blank or non-numeric entry throws NumberFormatException here. It is caught
					// below and shown as "Invalid inputs:" followed by the exception's message.
					Integer appIdInt = Integer.parseInt(appId);
					if (appIdInt < 1)
						throw new Exception("AppId cannot be <= 0");
					
					String deviceId = deviceIdView.getText().toString();
					String packageName = packageNameView.getText().toString();
					
					// getText().toString() does not return null here, so in practice the
					// empty-string test is the one that rejects a missing package name.
					if (packageName == null || packageName.equals(""))
						throw new Exception("Package name must be valid");
					
					int server = 0;
					
					// Exactly one radio button should be checked. If none is, server stays 0 and
					// production is used.
					if (prodRadio.isChecked())
						server = 0;
					else if (betaRadio.isChecked())
						server = 1;
					else if (devRadio.isChecked())
						server = 2;
			
					// Store the information in the preferences.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(PREFS_SERVER, server);
					editor.putInt(PREFS_APP_ID, appIdInt);
					editor.putString(PREFS_DEVICE_ID, deviceId);
					editor.putString(PREFS_PACKAGE_NAME, packageName);
					// The preferences are committed before reinitializing, so onCreate's next
					// launch and this dialog's next prefill read the new values.
					editor.commit();
					setTestUrl(server);
					// A running SDK is released before initialize is called again, so the new app
					// id, package and server take effect.
					if (MonetizationManager.isInitialized())
					{
						MonetizationManager.release();
					}
					// Passing false keeps a second inputs dialog from opening while this one is
					// still on screen. The values were already validated above, so this call
					// passes its own checks.
					initializePublisher(appIdInt, packageName, deviceId, false);
				    TestActivity.this.dismissDialog(DIALOG_INPUTS);
				}
				catch (Exception e)
				{					
					Log.e("Set Publiher Inputs Dialog Exception", e);
					// This uses Toast directly instead of makeToast, so validation errors appear
					// even when messages are turned off.
					Toast.makeText(TestActivity.this, "Invalid inputs: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ret.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				TestActivity.this.removeDialog(DIALOG_INPUTS);
			}
		});
		return ret;
	}
	
	private void setTestUrl(int server)
	{
		try
		{
			switch (server)
			{
			case 1:
				testServerUrl = "http://beta.api.adservice.example/";
				break;
			case 2: 
				testServerUrl = "http://api.devbox.example/";
				break;
			default:
				testServerUrl = "http://api.adservice.example/";
				break;
				
			}
			// ServerConfig's private serverUrl field is written by reflection. set(null, ...)
			// works only because the field is static. If the field lookup or write fails, the
			// error is only logged and the server setting keeps its previous value.
			Field serverUrl = ServerConfig.class.getDeclaredField("serverUrl");
			serverUrl.setAccessible(true);
			serverUrl.set(null, testServerUrl);
			Log.w("TEST: Server is set to " + testServerUrl);
		}
		catch (Exception e)
		{
			Log.e("Could not set url for testing", e);
		}
	}
	
	private void readTestDeviceIdentifiers()
	{
		// A missing key reads as null, which setTestDeviceIdentifiers treats as no override. The
		// same happens after a reset has stored nulls.
		testAndroidDeviceId = preferences.getString(PREFS_ANDROID_DEVICE_ID, null);
		testAndroidId = preferences.getString(PREFS_ANDROID_ID, null);
		testSerialNumber = preferences.getString(PREFS_SERIAL_NUMBER, null);
		testModel = preferences.getString(PREFS_MODEL, null);
	}
	
	private void setTestDeviceIdentifiers()
	{
		// The order matters. The session is ended and DeviceManager released first, so the
		// getDeviceInstance call below returns a fresh Device. The overrides are then applied to
		// that fresh instance.
		ServerRequestManager.getInstance().endSession(null, true);
		DeviceManager.release();
		Device device = DeviceManager.getDeviceInstance(this);
		// The stored publisher device id, or null when none was saved, is written back and
		// reloaded by updateDeviceId before the overrides are applied.
		String deviceId = preferences.getString(PREFS_DEVICE_ID, null);
		if (deviceId != null)
		{
			(new SharedPreferenceManager()).storeW3iDeviceId(deviceId.toString());
		}
		else
		{
			(new SharedPreferenceManager()).storeW3iDeviceId(null);
		}
		DeviceManager.updateDeviceId();
		// Each override applies only when non-null and not blank after trimming. For example, a
		// model of "  " is skipped and the Device keeps its own name.
		if (testAndroidDeviceId != null && testAndroidDeviceId.trim().length() > 0)
			device.setAndroidDeviceID(testAndroidDeviceId);
		if (testAndroidId != null && testAndroidId.trim().length() > 0)
			device.setAndroidID(testAndroidId);
		if (testSerialNumber != null && testSerialNumber.trim().length() > 0)
			device.setAndroidSerialNumber(testSerialNumber);
		if (testModel != null && testModel.trim().length() > 0)
			device.setDeviceName(testModel);
		if (ipAddress != null && ipAddress.trim().length() > 0)
			device.setIpAddress(ipAddress);
	}
	
	private void storeTestDeviceIdentifiers()
	{
		// The four current override fields are written as they are, nulls included, so
		// readTestDeviceIdentifiers reads back exactly what was applied.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREFS_ANDROID_ID, testAndroidId);
		edit.putString(PREFS_ANDROID_DEVICE_ID, testAndroidDeviceId);
		edit.putString(PREFS_SERIAL_NUMBER, testSerialNumber);
		edit.putString(PREFS_MODEL, testModel);
		edit.commit();
	}
	
	private void initializePublisher(int appId, String packageName, String w3iDeviceId, boolean showDialogOnFail)
	{
		boolean failed = false;
		// Both checks run before deciding. For example, appId 0 with an empty package is one
		// failure and gives one toast, and the inputs dialog opens only when showDialogOnFail is
		// true.
		if (appId <= 0)
			failed = true;
		if (packageName == null || packageName.equals(""))
			failed = true;
		if (failed)
		{
			Toast.makeText(this, "Failed to initialize PublisherManager", Toast.LENGTH_SHORT).show();
			if (showDialogOnFail)
				this.showDialog(DIALOG_INPUTS);
		}
		else
		{
			// After initialize, the device id is reset, the stored overrides are read and applied,
			// and the result listener is registered. setTestDeviceIdentifiers ends the session and
			// rebuilds the Device after initialize has run.
			MonetizationManager.initialize(this, "Test App", appId, "", packageName);
			resetW3iDeviceId(w3iDeviceId);
			readTestDeviceIdentifiers();
			setTestDeviceIdentifiers();
			MonetizationManager.setSDKResultListener(new OnSDKResult()
			{
				@Override
				public void onResult(SDKResult result, Integer actionType)
				{
					// Every SDK result is toasted with its action name, subject to the
					// showMessages switch.
					makeToast("SDKListener: " + SDKResult.getActionName(actionType) + " " + result.toString());
				}
				
			});
		}
	}
	
	private void resetW3iDeviceId(String w3iDeviceId)
	{
		// A non-null id is stored and loaded with updateDeviceId. A null id is stored as null, and
		// DeviceManager's static deviceId field is cleared by reflection so no cached id survives.
		if (w3iDeviceId != null)
		{
			(new SharedPreferenceManager()).storeW3iDeviceId(w3iDeviceId.toString());
			DeviceManager.updateDeviceId();
		}
		else
		{
			(new SharedPreferenceManager()).storeW3iDeviceId(null);
			try
			{
				Field deviceId = DeviceManager.class.getDeclaredField("deviceId");
				deviceId.setAccessible(true);
				deviceId.set(null, null);
			}
			catch(Exception e)
			{
				Log.e("Could not erase w3iDeviceId");
			}
		}
	}
	
	/**
	 * This Handler is created from a click, so it is bound to the main thread's looper. The three
	 * messages run there in the order their delays give.
	 */
	private class CTADialogTest extends Handler
	{
		private CTADialog dialog;
		private final int MSG_SHOW_DIALOG = 321;
		private final int MSG_ADD_OFFERS = 323;
		private final int MSG_SHOW_BALANCE = 3424;
		
		public CTADialogTest()
		{
			// The dialog is shown at once, offers are added after 2000 ms, and a balance is set
			// after 5000 ms. The later steps use the dialog field set by the first one, so the
			// delays have to keep this order.
			this.sendEmptyMessage(MSG_SHOW_DIALOG);
			this.sendEmptyMessageDelayed(MSG_ADD_OFFERS, 2000);
			this.sendEmptyMessageDelayed(MSG_SHOW_BALANCE, 5000);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_SHOW_DIALOG:
				{
					dialog = new CTADialog(TestActivity.this);
					dialog.setOwnerActivity(TestActivity.this);
					dialog.startProgress();
					dialog.show();
				} break;
				case MSG_ADD_OFFERS:
				{
					List<CTAOffer> offers = new ArrayList<CTAOffer>();
					// Five placeholder offers with ids 0 to 4 and the same icon URL. The progress
					// indicator stops just before they are added.
					for(int i = 0; i < 5; i++)
					{
						CTAOffer offer = new CTAOffer();
						offers.add(offer);
						offer.setDisplayName("CTAOffer " + i);
						offer.setOfferId((long)i);
						offer.setShortMessage("Message");
						offer.setSmallIconUrl("http://images2.wikia.nocookie.net/__cb20120928113137/airmech/images/0/05/No_icon.png");
					}
					
					dialog.stopProgress();
					dialog.addOffers(offers);
				} break;
				case MSG_SHOW_BALANCE:
				{
					dialog.setRedeemedBalance("Points", "10000");
				} break;
			}
		}
	}
	
	public class TestVideoOffer
	{
		private boolean managerMocked = false;
		private String videoUrl = "http://media.example/DolphinPlay.ComplexVideo.New.mp4";
		private final long dolphinPlayOfferId = 5373L;
		private final long facebookOfferId = 5358L;
		private final long twitterOfferId = 5357L;
		private String urlTwitter = "http://twitter.com/samplestudio";
		private String urlFacebook = "http://www.facebook.com/pages/Sample-Studio/100000000000000";
		private String urlDoplhinPlay = "https://play.google.com/store/apps/details?id=com.example.dolphinplay";
		private String dummyActionUrl = "http://action.url";
		private String balanceId = "1656";
		/**
		 * Every stub reply is delayed by Random.nextInt(1500) milliseconds, which gives a delay
		 * from 0 to 1499 ms.
		 */
		private int maxActionDelay = 1500;
		
		public TestVideoOffer()
		{
			// The video activity starts only if the stub manager replaced the singleton. If
			// reflection failed, the constructor does nothing visible.
			mockServerRequestManager();
			if (managerMocked)
			{
				ActivityManager manager = new ActivityManager();
				manager.startComplexVideoOfferActivity(TestActivity.this, videoUrl, dummyActionUrl, balanceId, videoOfferId, SDKResult.ACTION_TYPE_DEFAULT);
			}
		}
		
		public void createVideoOffer()
		{
		}
		
		public void mockServerRequestManager()
		{
			// Each overridden call answers through a new Handler message sent with a random delay.
			// Nothing goes to the network, and the listener is called back on the thread that made
			// the call.
			ServerRequestManager manager = new DummyServerRequestManager()
			{	
				@Override
				public void ctaOfferClick(final CTAOffer offer,	final OnTaskCompletedListener listener)
				{
					new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							if (listener != null)
							{
								// The offer id is cast to int and matched against the three offer
								// id fields, each answered with its URL field. Any other id
								// matches no case, so the listener is never called.
								switch((int)offer.getOfferId().longValue())
								{
								case (int)twitterOfferId:
									listener.onTaskCompleted(urlTwitter);
									break;
								case (int)facebookOfferId:
									listener.onTaskCompleted(urlFacebook);
									break;
								case (int)dolphinPlayOfferId:
									listener.onTaskCompleted(urlDoplhinPlay);
									break;
								}
							}
						}
					}.sendEmptyMessageDelayed(0, new Random().nextInt(maxActionDelay));
				}
				
				@Override
				public void getCTAOffers(long videoOfferId, final OnGetCTAOffersCompletedListener listener)
				{
					new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							// The fake offers are serialized to JSON with Gson and fed through a
							// real ServerResponseHandler. The listener therefore receives them
							// through the same parsing path as a server response. The log, message
							// and violation lists are set to empty lists.
							GetCTAOffersResponse response = new GetCTAOffersResponse();
							GetCTAOffersResponseData data = new GetCTAOffersResponseData();
							List<CTAOffer> offers = new ArrayList<CTAOffer>();
							offers.add(createDoplhinPlayOffer());
							offers.add(createFacebookOffer());
							offers.add(createTwitterOffer());
							data.setLog(new ArrayList<>());
							data.setMessages(new ArrayList<>());
							data.setViolations(new ArrayList<>());
							data.setOffers(offers);
							String json = (new Gson()).toJson(data);		
							response.setResponse(new ByteArrayInputStream(json.getBytes()));
							ServerResponseHandler handler = new ServerResponseHandler();
							handler.handleGetCTAOffers(response, listener);
						}
					}.sendEmptyMessageDelayed(0, new Random().nextInt(maxActionDelay));
				}
				
				@Override
				public void actionTaken(String actionURL, Context context, final OnTaskCompletedListener listener)
				{
					new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							if (listener != null)
								listener.onTaskCompleted("SUCCESS");
						}
					}.sendEmptyMessageDelayed(0, new Random().nextInt(maxActionDelay));
				}
				
				@Override
				public void getDeviceBalance(Context context, final CurrencyListenerBase currencyListener, OnTaskCompletedListener listener, boolean showProgress)
				{
					new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							// The stub balance is always 50 "Coins" under balanceId. A
							// CurrencyListenerV1 gets onRedeem(balances), and a CurrencyListenerV2
							// gets a null receipt id with the balances.
							List<Balance> balances = new ArrayList<Balance>();
							Balance balance = new Balance();
							balance.setAmount("50");
							balance.setDisplayName("Coins");
							balance.setId(balanceId);
							balances.add(balance);
							if (currencyListener != null)
							{
								if (currencyListener instanceof CurrencyListenerV1)
									((CurrencyListenerV1)currencyListener).onRedeem(balances);
								else if (currencyListener instanceof CurrencyListenerV2)
									((CurrencyListenerV2)currencyListener).onRedeem(null, balances);
							}
						}
					}.sendEmptyMessageDelayed(0, new Random().nextInt(maxActionDelay));
				}
			};
			
			try
			{
				// The stub is written into ServerRequestManager's static instance field by
				// reflection. It stays installed after the video test, so later getInstance
				// callers, including onPause's endSession, get the stub.
				Field instance = ServerRequestManager.class.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, manager);	
				managerMocked = true;
			}
			catch (Exception e)
			{
				managerMocked = false;
			}
		}
		
		public CTAOffer createDoplhinPlayOffer()
		{
			CTAOffer dolphinPlay = new CTAOffer();
			dolphinPlay.setDisplayName("Dolphin Play 2");
			dolphinPlay.setOfferId(dolphinPlayOfferId);
			// All three CTA offers have videoOfferId as their parent offer id and a purchase price
			// of 0.
			dolphinPlay.setParentOfferId(videoOfferId);
			dolphinPlay.setPurchasePrice(0.0D);
			dolphinPlay.setSmallIconUrl("https://lh3.ggpht.com/-WwzWr4Ub2uAG5S6A-_5QktI-0TTltJ3uTXTh0Vj_wvSft9XWvS2TM-iT_9dA1TOwA=w124");
			dolphinPlay.setShortMessage("Download the app now!");
			return dolphinPlay;
		}
		
		public CTAOffer createFacebookOffer()
		{
			CTAOffer offer = new CTAOffer();
			offer.setDisplayName("Sample Studio on Facebook");
			offer.setOfferId(facebookOfferId);
			offer.setParentOfferId(videoOfferId);
			offer.setPurchasePrice(0.0D);
			offer.setShortMessage("Like Sample Studio on Facebook!");
			offer.setSmallIconUrl("http://www.samplestudio.example/assets/images/logo.png");
			return offer;
		}
		
		public CTAOffer createTwitterOffer()
		{
			CTAOffer offer = new CTAOffer();
			offer.setParentOfferId(videoOfferId);
			offer.setPurchasePrice(0.0D);
			offer.setShortMessage("Follow us on Twitter!");
			offer.setOfferId(twitterOfferId);
			offer.setSmallIconUrl("http://www.samplestudio.example/assets/images/logo.png");
			offer.setDisplayName("Sample Studio on Twitter");
			return offer;
		}
	}
	
	private class TestOfferwall
	{
		/**
		 * The offer and history lists each get 100 entries. start appends to the lists every time
		 * it is called, but each click builds a new TestOfferwall, so every run starts from empty
		 * lists.
		 */
		private int offersAvailable = 100;
		private List<OfferBasic> offers = new ArrayList<OfferBasic>();
		private List<String> imageUrls = new ArrayList<String>();
		private List<GetOfferHistoryResponseData> history = new ArrayList<GetOfferHistoryResponseData>();
		private List<String[]> apps = new ArrayList<String[]>();
		
		public TestOfferwall()
		{
			generateUrls();
		}
		
		public void start()
		{
			// generateApps must run before generateHistory, because history entries pick from
			// apps. imageUrls was already filled by the constructor.
			generateApps();
			generateOffers();
			generateHistory();
			mockTheClient();
			MonetizationManager.showOfferWall();
		}
		
		private void generateOffers()
		{
			// The generator is seeded from the clock, so offers differ between runs. Offer ids
			// equal their list indexes, 0 to 99, which the click handler in mockTheClient relies
			// on.
			Random random = new Random(System.currentTimeMillis());
			List<VirtualCurrency> currencies = new ArrayList<VirtualCurrency>();
			VirtualCurrency currency = new VirtualCurrency();
			currency.setAmount("10");
			currency.setCurrencyId("currency");
			currency.setDisplayName("Coins");
			currency.setId("1");
			currency.setIsDefault(true);
			currencies.add(currency);
			for (int i = 0; i < offersAvailable; i++)
			{
				OfferBasic offer = new OfferBasic();
				offer.setId((long) i);
				offer.setDisplayName("Offer " + offer.getId());
				offer.setPurchasePrice("0");
				offer.setSelectedCurrencyIndex(0);
				// About one offer in four gets a full conversion message on top of its two-line
				// short message.
				if (random.nextInt(100)< 25)
				{	
					offer.setShortConversionActionMessage("Offer message\nHas Full Conversion Action Message");
					offer.setFullConversionActionMessage("Full Conversion Action Message");
				}
				else
				{
					offer.setShortConversionActionMessage("Offer message\nLine 2");
				}
				offer.setSmallIconUrl(imageUrls.get(random.nextInt(imageUrls.size())));
				offer.setPublisherCurrencies(currencies);
				// The payout is a random whole number from 0 to 999, stored as text.
				offer.setPayoutAmount(""+random.nextInt(1000));
				offers.add(offer);
			}
		}
		
		private void generateHistory()
		{
			Random random = new Random(System.currentTimeMillis());
			for(int i = 0 ; i < offersAvailable; i++)
			{
				VirtualCurrency currency = new VirtualCurrency();
				currency.setAmount("" + random.nextInt(10000));
				currency.setCurrencyId("currency");
				currency.setDisplayName("Coins");
				currency.setId("16561656");
				currency.setIsDefault(true);
				GetOfferHistoryResponseData data = new GetOfferHistoryResponseData();
				data.setClickDate("/Date(1360683480840)/");
				data.setDevicePayoutCurrency(currency);
				data.setDisplayName("History Entry " + i);
				// Each entry picks a status at random from 0 up to one less than
				// ConversionStatus.getStatusCount, and uses the same status for both the display
				// text and setStatus.
				ConversionStatus status = ConversionStatus.getStatus(random.nextInt(ConversionStatus.getStatusCount()));
				data.setDisplayStatus(status.toString());
				data.setId("" + i);
				data.setPurchasePrice("" + random.nextInt(10));
				data.setShortConversionActionMessage("History Entry " + i + " description.");
				if (random.nextInt(100) < 25)
				{
					data.setFullConversionActionMessage("History Entry " + i + " Full Conversion Action Message text.\nLine 2\nLine 3\nLine4");
				}
				data.setsmallIconURL(imageUrls.get(random.nextInt(imageUrls.size())));
				// The redirect URL starts as the icon URL. The unavailable branch below clears it,
				// and the app branch replaces the icon but keeps this redirect.
				data.setRedirectUrl(data.getsmallIconURL());
				// The branches draw again only when the earlier ones miss. About 20% of entries
				// become app entries, 16% video entries (0.8×0.2), 12.8% unavailable entries
				// (0.8×0.8×0.2), and the remaining 51.2% stay plain.
				if (random.nextInt(100) < 20)
				{
					String[] app = apps.get(random.nextInt(apps.size()));
					data.setDisplayName(app[0]);
					data.setPackageName(app[1]);
					data.setsmallIconURL(app[2]);
				}
				else if (random.nextInt(100)< 20)
				{
					data.setId("5359");
					data.setDisplayName("History Entry " + i + " video");
					data.setVideoUrl("http://media.example/DolphinPlay.ComplexVideo.New.mp4");
					data.setActionUrl(data.getsmallIconURL());
				}
				else if (random.nextInt(100)<20)
				{
					data.setDisplayName("History Entry " + i + " unavailable");
					data.setRedirectUrl(null);
					data.setVideoUrl(null);
					data.setActionUrl(null);
				}
				data.setStatus(status);
				history.add(data);
			}
		}
		
		private void generateApps()
		{
			apps.add(new String[]{"Temple Run","com.imangi.templerun", "https://lh6.ggpht.com/onlNBInQHIZtB2rY24BwrEsUUKwE753ao1BAvvhOw2ePEN1IHIUjaR3gvlGd3jyKTdg=w124"});
			apps.add(new String[]{"Gmail", "com.google.android.gm", "https://lh4.ggpht.com/-Lymw9XVvZ_yKoYTLKt2P-zBBsDK35tXEopVX0rL89r8daWwQZDZjrvSggLOXzDyqPQ=w124"});
			apps.add(new String[]{"Weed Farmer", "com.code4mobile.android.weedfarmer", "https://lh6.ggpht.com/StPl7LeSWk2GZlf57f5Yaf3bx2yd9lSvF2nsP6yhS6tU-Bszki8f-CEhkS7Bnpw3Sw=w124"});
		}
		
		private void generateUrls()
		{
			imageUrls.add("http://cache.gawker.com/assets/images/lifehacker/2011/08/twitter-icon.jpg");
			imageUrls.add("http://www.3androidapps.com/image/app_logo/1000041742.png");
			imageUrls.add("http://cdn1.aptoide.com/imgs/0/6/5/0656af35e7bf6901d2985bb9f7e843b8.png");
			imageUrls.add("http://cdn.appstorm.net/android.appstorm.net/files/2011/03/androidify.png");
			imageUrls.add("http://www.appmk.com/android-image-app-maker/images/11.jpg");
			imageUrls.add("http://best-apps.t3.com/wp-content/uploads/2011/02/jefitprologo.jpg");
			imageUrls.add("http://cache.gawker.com/assets/images/lifehacker/2011/08/google-plus-logo.jpg");
			imageUrls.add("http://www.blog.example/wp-content/uploads/2012/06/android-128x1286.png");
			imageUrls.add("http://ssl.gstatic.com/android/market/com.appmanager.phone.tools.android.com.appmanager/hi-256-1-cc7d73da85b703244325686e50243ea8719fa273");
			imageUrls.add("http://best-apps.t3.com/wp-content/uploads/2011/08/calculate_by_qxmd_icon.jpg");
			imageUrls.add("http://files.softicons.com/download/android-icons/android-application-icons-2/png/128x128/Amazon%20MP3.png");
			imageUrls.add("http://cache.gawker.com/assets/images/lifehacker/2011/08/netflix-logo.jpg");
			imageUrls.add("http://eyemags.com/em/web/images/10_commandments_of_love_0.jpg");
			imageUrls.add("http://best-apps.t3.com/wp-content/uploads/2011/05/the_british_monarchy_icon.jpg");
			imageUrls.add("http://lh6.ggpht.com/-mAGGP-uHaQ4/T7ZbyZ7er-I/AAAAAAAACD4/eLVks9I5-oI/NBA%252520JAM%252520by%252520EA%252520SPORTS%252522_thumb.png?imgmax=800");
			imageUrls.add("http://androidmix.com/wp-content/uploads/2012/03/favicon.png");
			imageUrls.add("http://m.eyemags.com/em/web/images/funny_office_cartoons0.jpg");
			imageUrls.add("http://www.getandroidapps.net/wp-content/uploads/2011/08/Sprinkle.jpg");
			imageUrls.add("http://iwantmyname.com/blog/images/icon-gift-apps-christmas-present.png");
			imageUrls.add("http://uncutandroid.com/wp-content/uploads/2012/08/Twitter.png");
			imageUrls.add("http://3spin.co/wp-content/uploads/2012/02/1-mobile-games-phone-gaming-gamer-develop-development-design-designing-designer-monetize-brand-recall-engagement-interactivity-in-game-advertising-in-product-placement-multi-platform-android-blackberry-iphone-iOS-windows-Smartphone-website.png");
		}
		
		private void mockTheClient()
		{
			// Every SDK request made through Request now comes to this mock until a handler sets
			// defaultClient back to null.
			Request.defaultClient = new MockHttpClient()
			{
				@Override
				public HttpResponse execute(HttpUriRequest request)throws IOException, ClientProtocolException
				{
					// Simulate network latency
					for(int i = 0 ; i < 10; i++)
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{ }
					}
					
					String url = request.getURI().toString();
					// Endpoint URLs are built with ServerConfig.applyConfiguration, so the match
					// follows whichever server setTestUrl selected.
					if (url.equals(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get")))
					{
						HttpPost post = (HttpPost) request;
						HttpEntity entity = post.getEntity();
						String json = convertInputStreamToString(entity.getContent());
						entity.consumeContent();
						GetQualifiedOffersRequestData requestData = (new Gson()).fromJson(json, GetQualifiedOffersRequestData.class); 	
						GetQualifiedOffersResponseData responseData = new GetQualifiedOffersResponseData();
						responseData.setMessages(new ArrayList<>());
						responseData.setViolations(new ArrayList<>());
						List<OfferBasic> offersRequested = new ArrayList<OfferBasic>();
						responseData.setOffers(offersRequested);
						
						responseData.setTotalOfferCount(""+offers.size());
						
						// The requested index range is clamped to the list. For example, a request
						// for 20 to 39 returns 20 offers, and -3 to 150 returns all 100. A start
						// past the stop returns an empty page, while the total count is always
						// 100.
						int start = Math.max(0, requestData.getOfferIndexStart());
						int stop = Math.min(requestData.getOfferIndexStop(), offers.size() - 1);
						for(int i = start; i <= stop; i++)
						{
							offersRequested.add(offers.get(i));
						}
						String offerDataJson = (new Gson()).toJson(responseData);
						return new MockHttpResponse(offerDataJson);
					}
					else if (url.equals(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put")))
					{
						HttpPost post = (HttpPost) request;
						HttpResponse response;
						String json = convertInputStreamToString(post.getEntity().getContent());
						post.getEntity().consumeContent();
						SaveOfferClickRequestData requestData = (new Gson()).fromJson(json, SaveOfferClickRequestData.class);
						// The clicked offer id is used directly as a list index, which works only
						// because generated ids equal indexes 0 to 99.
						final OfferBasic clickedOffer = offers.get((int)requestData.getOfferId().longValue());
						if (clickedOffer != null)
						{
							SaveOfferClickResponseData responseData = new SaveOfferClickResponseData();
							responseData.setMessages(new ArrayList<>());
							responseData.setViolations(new ArrayList<>());
							responseData.setShortConversionMessage(clickedOffer.getShortConversionActionMessage());
							responseData.setFullConversionMessage(clickedOffer.getFullConversionActionMessage());
							// The offer's icon URL serves as the redirect target, and the short
							// and full conversion messages are copied from the offer.
							responseData.setRedirectURL(clickedOffer.getSmallIconUrl());
							// The click toast is posted to the UI thread and does not go through
							// makeToast, so it appears even when messages are off.
							runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									Toast.makeText(TestActivity.this, clickedOffer.getDisplayName() + " clicked.", Toast.LENGTH_SHORT).show();
									
								}
							});
							String responseJson = (new Gson()).toJson(responseData);
							response = new MockHttpResponse(responseJson);
						}
						else
						{
							response = new MockHttpResponse("");
						}
						return response;
					}
					else if (url.equals(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Offer/History/Get")))
					{
						HttpPost post = (HttpPost) request;
						String json = convertInputStreamToString(post.getEntity().getContent());
						post.getEntity().consumeContent();
						GetHistoryRequestData requestData = (new Gson()).fromJson(json, GetHistoryRequestData.class);
						// History pages use the same clamping as offers. The total count is always
						// the full history size, 100.
						int start = Math.max(requestData.getOfferIndexStart(), 0);
						int stop = Math.min(history.size()-1, requestData.getOfferIndexStop());
						List<GetOfferHistoryResponseData> offers = new ArrayList<GetOfferHistoryResponseData>();
						for(int i = start; i <= stop; i++)
						{
							offers.add(history.get(i));
						}
						DeviceHistoryResponseData responseData = new DeviceHistoryResponseData();
						responseData.setEarnings(null);
						responseData.setMessages(new ArrayList<>());
						responseData.setViolations(new ArrayList<>());
						responseData.setOfferHistories(offers);
						responseData.setTotalOfferCount(history.size());
						String responseJson = (new Gson()).toJson(responseData);
						return new MockHttpResponse(responseJson);
					}
					else
					{
						// Any other URL goes to a new real DefaultHttpClient, so only the three
						// endpoints above are faked.
						return (new DefaultHttpClient()).execute(request);
					}
				}
				
			};
		}
		
		public String convertInputStreamToString(InputStream inputStream)
		{
			String returnString = null;
			// A null stream yields null. Otherwise the lines are joined with no separator, so a
			// body sent over several lines becomes one string before Gson parses it.
			if(inputStream != null)
			{
				Scanner sc = new Scanner(inputStream);
				returnString = "";
				while(sc.hasNext()){
					returnString += sc.nextLine();
				}
				sc.close();
			}
			return returnString;
		}
	}
}
