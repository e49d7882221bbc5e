/*
 * Bridges a Cocos2d-x game to the Galnofen SDK: it forwards each activity lifecycle event to
 * Galnofen, shows one banner ad in the main layout, and exposes static galnofen_ methods that wrap
 * SDK calls such as app state, store, Facebook, takeovers and downloads. Each static method reads
 * the single live activity from currentInstance and hands off to an internal_ counterpart.
 * Fire-and-forget calls post a Runnable with runOnUiThread and return at once. Calls that return a
 * value post a ResultRunnable and block on its monitor until the UI thread stores the result and
 * notifies. Banner size and alignment live in static fields and are read by layoutAdView.
 */
package galnofen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import galnofen.android.Constants;
import galnofen.android.Galnofen;
import galnofen.android.appevent.AppEvents;
import galnofen.android.appstate.AppState;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.core.services.DeviceId;
import galnofen.android.downloadManager.DownloadEntry;
import galnofen.android.downloadManager.DownloadManager;
import galnofen.android.downloadManager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadManager.exception.DownloadEntryNotFoundException;
import galnofen.android.facebook.Facebook;
import galnofen.android.pushnotification.PushNotification;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.ccobject.CCGalnofenDeviceID;
import galnofen.ccobject.CCGalnofenDownloadEntry;
import galnofen.ccobject.CCGalnofenProduct;
import galnofen.ccobject.CCGalnofenProductPackage;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenCocosActivity extends Cocos2dxActivity{
	
	/**
	 * Set in onCreate; every static galnofen_ bridge dereferences it, so any bridge called before
	 * the first onCreate throws a NullPointerException.
	 */
	private static GalnofenCocosActivity currentInstance = null;
	
	public static GalnofenCocosActivity getInstance(){
		return currentInstance;
	}

	/*
	 * Life Cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		currentInstance = this;

		// currentInstance is already assigned here, so anything the SDK triggers during its own
		// onCreate can reach the bridges; the callback is registered right after.
		Galnofen.onCreate(this, savedInstanceState);
		Galnofen.setCallback(callbacks);
		
		initUI();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Galnofen.onStart(this);
	}
	
	@Override
	protected void onDestroy() {
		// On teardown paths (pause, stop, destroy) Galnofen is told before the activity's own
		// handler runs; on setup paths (create, start, restart, resume) it is told after.
		Galnofen.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		Galnofen.onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		Galnofen.onRestart(this); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();  
		
		Galnofen.onResume(this);
	}
	
	@Override
	protected void onPause() {		
		Galnofen.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Galnofen.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * Cocos2d Related
	 */
	
	private Cocos2dxGLSurfaceView m_GLView;
	/**
	 * The only banner this class shows; it is null when none is attached, and every read and write
	 * of it happens inside runOnUiThread or layoutAdView.
	 */
	private View m_adView;
		
	public void initUI(){
		m_GLView = this.getGLView();
		m_adView = null;
	}
	
	public String getGalnofenAPIKey(){
		// The id is looked up by resource name at runtime, so the key comes from a string resource
		// named galnofen_apikey in the app's own package.
		return getString(getResources().getIdentifier("galnofen_apikey", "string", getPackageName()));
	}
	
	/**
	 * Caches the raw config text; the empty string means "not loaded yet", so a raw file that is
	 * itself empty is read again on every call.
	 */
	private String bundleConfig = "";
	public String getGalnofenBundleConfig(){
		if (bundleConfig.length()==0){
			InputStream is = this.getResources().openRawResource(
					this.getResources().getIdentifier("bundledconfiguration","raw",getPackageName()));

			int n;
			// 0x10000 is 65536 chars per read; a 100,000-char file takes two reads (65536, then
			// 34464) before read returns -1 and ends the loop.
			char[] buffer = new char[0x10000];
			StringBuilder out = new StringBuilder();
			try {
				Reader in = new InputStreamReader(is, "UTF-8");
				// read may return 0 or a short count before the end, so the loop appends only
				// positive counts and stops only on -1.
				do {
					n = in.read(buffer, 0, buffer.length);
					if (n > 0)
						out.append(buffer, 0, n);
				} while (n >= 0);
				bundleConfig = out.toString();
			}catch (Exception ex){
				// Any read or decode failure caches "{}", an empty JSON object, so later calls
				// return it without trying the file again.
				bundleConfig = "{}";
			}finally{
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bundleConfig;
	}
	
	private boolean isBlockAd = false;
	public void setBannerView(final View bannerview){
		// A view that already has a parent is rejected here, because addView on a view that
		// already belongs to a parent throws IllegalStateException.
		if (bannerview == null || bannerview.getParent() != null){
			return;
		}
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The previous banner is removed even when ads are blocked, so setting a banner
				// while blocked leaves no banner on screen.
				if (m_adView !=null){
					m_mainLayout.removeView(m_adView);
					m_adView=null;
				}
				if (isBlockAd==false){
					m_adView = bannerview;
					m_mainLayout.addView(m_adView);
					layoutAdView();
				}
			}});		
	}
	
	@SuppressLint("NewApi")
	public void layoutAdView(){
		// Banner size is given in dp and scaled by screen density; for example 720x120 on a
		// density of 2.0 gives 1440x240 pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The defaults cover any size code other than 0 or 1, so GALNOFEN_BannerSize768x90 (2) is
		// laid out as 320x50.
		int viewWidth = 320;
		int viewHeight = 50;
		if (s_bannerSize == GALNOFEN_BannerSize320x50){
			viewWidth = 320;
			viewHeight = 50;
		}else if (s_bannerSize == GALNOFEN_BannerSize720x120){
			viewWidth = 720;
			viewHeight = 120;
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int)(viewWidth*metrics.density), (int)(viewHeight*metrics.density));
		// Only alignment 0 pins the banner to the top; any other value, including
		// GALNOFEN_BANNER_ALIGN_BOTTOM, pins it to the bottom. Both are centered horizontally.
		if (s_bannerLayout ==GALNOFEN_BANNER_ALIGN_TOP){
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else {
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		this.m_adView.setLayoutParams(lp);
		// When this class check passes, each direct child of the banner gets the same size and
		// alignment params as the banner itself.
		if (this.m_adView.getClass().isAssignableFrom(ViewGroup.class)){
			int childcount = ((ViewGroup)this.m_adView).getChildCount();
			for (int i = 0; i<childcount;i++){
				View v = ((ViewGroup)this.m_adView).getChildAt(i);
				v.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Integer codes passed in through galnofen_setBannerSize; they index the sizes used by
	 * layoutAdView and getAndroidBannerSize.
	 */
	private final static int GALNOFEN_BannerSize320x50 = 0;
	private final static int GALNOFEN_BannerSize720x120 = 1;	
	private final static int GALNOFEN_BannerSize768x90 = 2;

	private final static int GALNOFEN_BANNER_ALIGN_TOP = 0;
	private final static int GALNOFEN_BANNER_ALIGN_BOTTOM = 1;

	/**
	 * Codes passed to galnofen_facebookExecuteApi; they are mapped to Facebook.HttpMethod there.
	 */
	private final static int GALNOFEN_FACEBOOK_HTTPMETHOD_GET = 0;
	private final static int GALNOFEN_FACEBOOK_HTTPMETHOD_POST = 1;
	private final static int GALNOFEN_FACEBOOK_HTTPMETHOD_DELETE = 2;
	
	public static BannerSize getAndroidBannerSize(){
		// Maps code 0 to 320x50 and 1 to 720x120; any other code, including 2, falls back to
		// 320x50.
		return s_bannerSize==GALNOFEN_BannerSize320x50?BannerSize.Size320x50:
			s_bannerSize==GALNOFEN_BannerSize720x120?BannerSize.Size720x120:
				BannerSize.Size320x50;
	}
	
	public boolean getBlockTakeover(){
		return isBlockTakeover;
	}
	/**
	 * Static, so the size and alignment outlive a single activity instance; galnofen_setBannerSize
	 * writes s_bannerSize directly without a UI post, and the new size takes effect on the next
	 * layoutAdView.
	 */
	private static int s_bannerSize = 0;
	private static int s_bannerLayout = 0;
	/**
	 * Written on the UI thread by internal_setBlockTakeOver and exposed through getBlockTakeover;
	 * nothing in this class acts on it.
	 */
	private boolean isBlockTakeover = false;
	/**
	 * Registered with Galnofen in onCreate; created with the instance, so each activity instance
	 * registers its own object.
	 */
	private GalnofenCallBack callbacks = new GalnofenCallBack();
	
	/*
	 * Galnofen Related
	 */
	
	private static String galnofen_getPushDeviceToken(){
		// Each static galnofen_ method is a thin bridge: it resolves the live activity and calls
		// the matching internal_ method with the same arguments.
		return currentInstance.internal_getPushDeviceToken();
	}

	private String internal_getPushDeviceToken(){
		// Blocking pattern used by every value-returning bridge: the caller locks run, posts it,
		// and waits, which releases the lock; the UI thread's synchronized(this) can only enter
		// after that release, so its notify always reaches a waiting caller.
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					String result = PushNotification.getRegistrationId();
					// A missing registration id is reported as an empty string, so the caller
					// never receives null.
					if (result == null)
						result = "";
					this.setStringResult(result);
					this.notify();
				}
			}
		};
		try{
			// Block until the UI thread has stored the result
			synchronized(run){
				// runOnUiThread runs the Runnable at once if already on the UI thread, so this
				// blocking handoff relies on being called from another thread.
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static String galnofen_getGalnofenEnvarsCargo(){
		return currentInstance.internal_getGalnofenEnvarsCargo();
	}

	private String internal_getGalnofenEnvarsCargo(){		
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					// The cargo is serialized with toString, so the caller receives JSON text
					// rather than the object.
					setStringResult(Galnofen.getCargo().toString());
					notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){

		}
		return run.getStringResult();
	}

	private static void galnofen_executeAPI(String api, String paramJson){
		currentInstance.internal_executeAPI(api, paramJson);
	}

	private void internal_executeAPI(final String api, final String paramsJson){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// If paramsJson is not valid JSON, the stack trace is printed and executeApi
				// receives null params.
				JSONObject params = null;
				try {
					params = new JSONObject(paramsJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Galnofen.executeApi(api, params);
			}
		});
	}

	private static void galnofen_reportGalnofenAppEvent(String eventName, String paramJson){
		// The JSON-to-map conversion runs on the calling thread; only the report itself is posted
		// to the UI thread.
		currentInstance.internal_reportGalnofenAppEvent(eventName, GalnofenCocosUtil.translateParamToHashMap(paramJson));
	}

	private void internal_reportGalnofenAppEvent(final String eventName,final HashMap<String, String> params){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AppEvents.report(eventName, params, currentInstance); 
			}}
		);
	}
	
	/**
	 * Return codes of galnofen_getAppStatus, matched to Constants.AppStatus in
	 * internal_getAppStatus.
	 */
	private final static int GALNOFEN_AppStatusDevelopment=1;
	private final static int GALNOFEN_AppStatusTesting = 2;
	private final static int GALNOFEN_AppStatusRelease = 3;

	private static int galnofen_getAppStatus(){
		return currentInstance.internal_getAppStatus();
	}

	private int internal_getAppStatus(){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					Constants.AppStatus status = Galnofen.getAppStatus();
					// DEVELOPMENT maps to 1, TESTING to 2 and RELEASED to 3; a status matching
					// none of these leaves the int result unset.
					if (status == Constants.AppStatus.DEVELOPMENT)
							this.setIntResult(GALNOFEN_AppStatusDevelopment);
					else if (status == Constants.AppStatus.RELEASED)
							this.setIntResult(GALNOFEN_AppStatusRelease);
					else if (status == Constants.AppStatus.TESTING)
							this.setIntResult(GALNOFEN_AppStatusTesting);
					notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getIntResult();
	}

	private static String galnofen_getDeviceID(){
		return currentInstance.internal_getDeviceID();
	}

	/**
	 * Returns the device id as a JSON string built by CCGalnofenDeviceID, read on the UI thread.
	 */
	private String internal_getDeviceID(){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					DeviceId id = Galnofen.getDeviceId();
					CCGalnofenDeviceID ccID = new CCGalnofenDeviceID(id);
					this.setStringResult(ccID.toJsonString());
					notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static boolean galnofen_isReady(){
		return currentInstance.internal_isReady();
	}

	private boolean internal_isReady(){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					// Returns Galnofen.isReady() as read on the UI thread.
					this.setBoolResult(Galnofen.isReady());
					notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static void galnofen_loadBannerAdWithName(String bannerName, String cargoJson){
		currentInstance.internal_loadBannerAdWithName(bannerName, cargoJson);
	}

	private void internal_loadBannerAdWithName(final String bannerName,final String cargoJson){
		// Unlike most bridges, this one parses the cargo and calls BannerAds on the calling thread
		// without posting to the UI thread; invalid JSON passes a null cargo.
		JSONObject cargo = null;
		try {
			cargo = new JSONObject(cargoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BannerAds.loadBannerAd(bannerName, cargo, currentInstance);
	}

	private static void galnofen_setBannerSize(int bannerSize){
		s_bannerSize = bannerSize;
	}

	private static void galnofen_setBannerAlign(int bannerAlign){
		currentInstance.internal_setBannerAlign(bannerAlign);
	}

	/**
	 * Stores the alignment and re-lays out the banner shown, if any, on the UI thread; a banner
	 * added later takes the stored alignment in setBannerView.
	 */
	private void internal_setBannerAlign(final int align){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				s_bannerLayout = align;
				if (currentInstance.m_adView != null)
					currentInstance.layoutAdView();
			}
		});
	}

	private static void galnofen_setBlockAd(boolean block){
		currentInstance.internal_setBlockAd(block);
	}

	private void internal_setBlockAd(final boolean block){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Only affects later setBannerView calls; a banner already on screen stays until
				// internal_removeAd or the next setBannerView.
				isBlockAd = block;
			}
		});
	}

	private static void galnofen_removeAd(){
		currentInstance.internal_removeAd();
	}

	private void internal_removeAd(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No-op when no banner is attached.
				if (m_adView != null){
					m_mainLayout.removeView(m_adView);
					m_adView = null;
				}
			}	
		});
	}

	private static void galnofen_setBlockTakeOver(boolean block){
		currentInstance.internal_setBlockTakeOver(block);
	}

	private void internal_setBlockTakeOver(final boolean block){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				isBlockTakeover=block;
			}
		});
	}

	private static boolean galnofen_hasTakeover(String name){
		return currentInstance.internal_hasTakeover(name);
	}

	private boolean internal_hasTakeover(final String name){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					// The name is final so the anonymous Runnable can capture it; the answer comes
					// from Takeovers.hasTakeover on the UI thread.
					this.setBoolResult(Takeovers.hasTakeover(name));
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){

		}
		return run.getBoolResult();
	}

	private static void galnofen_loadTakeoverForName(String name, String feature, String cargoJson){
		currentInstance.internal_loadTakeoverForName(name, feature, cargoJson);
	}

	private void internal_loadTakeoverForName(final String name, final String feature,final String cargoJson){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Invalid cargo JSON is logged and a null cargo is passed to loadTakeover.
				JSONObject cargo = null;
				try {
					cargo = new JSONObject(cargoJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Takeovers.loadTakeover(name, feature, cargo, currentInstance);
			}	
		});
	}

	private static void galnofen_facebookLoginWithReadPermissions(){
		currentInstance.internal_facebookLoginWithReadPermissions();
	}

	/**
	 * The no-argument overload asks for read login without a permission list; the overload below
	 * takes a JSON array converted by GalnofenCocosUtil.
	 */
	private void internal_facebookLoginWithReadPermissions(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Facebook.loginForRead(currentInstance);
			}
		});
	}

	private static void galnofen_facebookLoginWithReadPermissions(String permissionsJson){
		currentInstance.internal_facebookLoginWithReadPermissions(GalnofenCocosUtil.translateFacebookPermissionToList(permissionsJson));
	}

	private void internal_facebookLoginWithReadPermissions(final List<String> permissions){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Facebook.loginForRead(currentInstance, permissions);
			}
		});
	}

	private static void galnofen_facebookLoginWithPublishPermissions(String permissionsJson){
		currentInstance.internal_facebookLoginWithPublishPermissions(GalnofenCocosUtil.translateFacebookPermissionToList(permissionsJson));
	}

	private void internal_facebookLoginWithPublishPermissions(final List<String> permissions){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Facebook.loginForPublish(currentInstance, permissions);
			}
		});
	}

	private static void galnofen_facebookLogout(){
		currentInstance.internal_facebookLogout();
	}

	private void internal_facebookLogout(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Facebook.logout();
			}
		});
	}

	private static void galnofen_facebookExecuteApi(String api, String permissionsJson, String paramsJson,
			String cargoJson, int method){
		// Code 1 selects POST and 2 selects DELETE; 0 and any unknown code stay GET.
		Facebook.HttpMethod fbmethod = Facebook.HttpMethod.GET;
		if (method == GALNOFEN_FACEBOOK_HTTPMETHOD_POST)
			fbmethod = Facebook.HttpMethod.POST;
		else if (method == GALNOFEN_FACEBOOK_HTTPMETHOD_DELETE)
			fbmethod = Facebook.HttpMethod.DELETE;
		// Permission, params and cargo conversion all happen on the calling thread; only the
		// Facebook call itself is posted. Invalid cargo JSON becomes null.
		List<String> permissions = GalnofenCocosUtil.translateFacebookPermissionToList(permissionsJson);
		Bundle bundle = GalnofenCocosUtil.translateFacebookParamsToBundle(paramsJson);
		JSONObject cargo = null;
		try {
			cargo = new JSONObject(cargoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		currentInstance.internal_facebookExecuteApi(api, permissions, bundle, cargo, fbmethod);
	}

	private void internal_facebookExecuteApi(final String api, final List<String> permissions, 
			final Bundle params, final JSONObject cargo, final Facebook.HttpMethod method){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Facebook.executeApi(currentInstance, api, params, permissions, method, cargo);
			}
		});
	}

	private static void galnofen_facebookShowDialog(String action, String cargoJson, String paramsJson){
		// As in the execute bridge, the bundle and cargo are built on the calling thread, and
		// invalid cargo JSON becomes null.
		Bundle bundle = GalnofenCocosUtil.translateFacebookParamsToBundle(paramsJson);
		JSONObject cargo = null;
		try {
			cargo = new JSONObject(cargoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		currentInstance.internal_facebookShowDialog(action, cargo, bundle);
	}

	private void internal_facebookShowDialog(final String action, final JSONObject cargo, final Bundle params){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Facebook.showDialog(currentInstance, action, params, cargo);
			}
		});
	}

	private static boolean galnofen_isFacebookLoggedIn(){
		return currentInstance.internal_isFacebookLoggedIn();
	}

	private boolean internal_isFacebookLoggedIn(){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					// Login state is read on the UI thread and returned to the blocked caller.
					this.setBoolResult(Facebook.isLoggedIn());
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static void galnofen_purchaseWithPackageId(String packageId){
		currentInstance.internal_purchaseWithPackageId(packageId);
	}

	private void internal_purchaseWithPackageId(final String packageId){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Fire-and-forget: the purchase is posted and this returns before it starts.
				VirtualStore.purchase(packageId, currentInstance);
			}
		});
	}

	private static void galnofen_restorePurchase(){
		currentInstance.internal_restorePurchase();
	}

	private void internal_restorePurchase(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Restore is posted and runs without a package id or activity argument.
				VirtualStore.restore();
			}
		});
	}

	private static String galnofen_queryProductsByIdsArray(String productIDJsonArray){
		ArrayList<String> productIDArray = new ArrayList<String>();
		try {
			// Each element is turned into a string with toString, so ["a", 5] becomes the IDs "a"
			// and "5"; invalid JSON is logged and the query runs with whatever IDs were read
			// before the failure, possibly none.
			JSONArray array = new JSONArray(productIDJsonArray);
			for (int i=0; i<array.length(); i++){
				productIDArray.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] productIDs = productIDArray.toArray(new String[0]);
		return currentInstance.internal_queryProductsByIdsArray(productIDs);
	}

	private String internal_queryProductsByIdsArray(final String... productIDs){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					ArrayList<Product> list = VirtualStore.queryProducts(productIDs);
					// "[]" is stored first so that a null or empty product list still yields an
					// empty JSON array.
					this.setStringResult("[]");
					if (list != null && list.size()>0){
						JSONArray array = new JSONArray();
						for (int i=0; i<list.size(); i++){
							CCGalnofenProduct p = new CCGalnofenProduct(list.get(i));
							// Each product is added as its JSON text, a string element, so the
							// result is an array of JSON strings, e.g. one product gives ["{...}"]
							// with escaped quotes inside.
							array.put(p.toJsonString());
						}
						this.setStringResult(array.toString());
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static String galnofen_queryProductPackagesByIdsArray(String packageIDJsonArray){
		ArrayList<String> packageIDArray = new ArrayList<String>();
		try {
			// Same parsing as the product query: elements become strings via toString, and invalid
			// JSON is logged.
			JSONArray array = new JSONArray(packageIDJsonArray);
			for (int i=0; i<array.length(); i++){
				packageIDArray.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] packageIDs = packageIDArray.toArray(new String[0]);
		return currentInstance.internal_queryProductPackagesByIdsArray(packageIDs);
	}

	private String internal_queryProductPackagesByIdsArray(final String... packageIDs){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					ArrayList<ProductPackage> list = VirtualStore.queryProductPackages(packageIDs);
					// Empty or null package lists yield "[]"; otherwise each package is added as a
					// JSON string element, as in the product query.
					this.setStringResult("[]");
					if (list !=null && list.size() > 0){
						JSONArray array = new JSONArray();
						for (int i=0; i<list.size(); i++){
							CCGalnofenProductPackage p = new CCGalnofenProductPackage(list.get(i));
							array.put(p.toJsonString());
						}
						this.setStringResult(array.toString());
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static String galnofen_anonymousOwner(){
		return currentInstance.internal_anonymousOwner();
	}

	private String internal_anonymousOwner(){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					// Stores the empty string without calling the SDK; the UI round trip only
					// keeps this bridge shaped like the others.
					this.setStringResult("");
					notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static String galnofen_getWithName(String name, String owner){
		return currentInstance.internal_getWithName(name, owner);
	}

	private String internal_getWithName(final String name,final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					
					try {
						// If AppState.get throws, the stack trace is printed and no string result
						// is set, so the caller gets whatever ResultRunnable held before.
						this.setStringResult(AppState.get(owner, name));
					} catch (AppStateException e) {
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static boolean galnofen_setWithName(String name, String value, String owner){
		return currentInstance.internal_setWithName(name, value, owner);
	}

	private boolean internal_setWithName(final String name,final String value,final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
				
					try {
						// true means AppState.set returned without an AppStateException; false
						// means it threw.
						AppState.set(owner, name, value);
						this.setBoolResult(true);
					} catch (AppStateException e) {
						this.setBoolResult(false);
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	/**
	 * This two-argument overload of galnofen_setWithName removes the name rather than setting it,
	 * by calling internal_unsetWithName.
	 */
	private static boolean galnofen_setWithName(String name, String owner){
		return currentInstance.internal_unsetWithName(name, owner);
	}

	private boolean internal_unsetWithName(final String name,final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
				
					try {
						AppState.unset(owner, name);
						this.setBoolResult(true);
					} catch (AppStateException e) {
						this.setBoolResult(false);
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static String galnofen_getNamesWithOwner(String owner){
		return currentInstance.internal_getNamesWithOwner(owner);
	}

	private String internal_getNamesWithOwner(final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					try {
						JSONArray arr = new JSONArray();
						// The names are copied into a JSON array of strings, e.g. names a and b
						// give ["a","b"]; an AppStateException yields "[]".
						Iterator<String> names = AppState.getNames(owner);
						while (names.hasNext()){
							arr.put(names.next());
						}
						this.setStringResult(arr.toString());
					} catch (AppStateException e) {
						this.setStringResult("[]");
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	}

	private static boolean galnofen_containsName(String name, String owner){
		return currentInstance.internal_containsName(name, owner);
	}

	private boolean internal_containsName(final String name,final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					
					try {
						// If containsName throws, no bool result is set, so the caller gets
						// ResultRunnable's current boolean.
						this.setBoolResult(AppState.containsName(owner, name));
					} catch (AppStateException e) {
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static boolean galnofen_saveWithOwner(String owner){
		return currentInstance.internal_saveWithOwner(owner);
	}

	private boolean internal_saveWithOwner(final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					
					try {
						// Save, backup and restore share one shape: true when the AppState call
						// returns normally, false when it throws AppStateException.
						AppState.save(owner);
						this.setBoolResult(true);
					} catch (AppStateException e) {
						this.setBoolResult(false);
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static boolean galnofen_backupWithOwner(String owner){
		return currentInstance.internal_backupWithOwner(owner);
	}

	private boolean internal_backupWithOwner(final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					
					try {
						AppState.backup(owner);
						this.setBoolResult(true);
					} catch (AppStateException e) {
						this.setBoolResult(false);
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static boolean galnofen_restoreWithOwner(String owner){
		return currentInstance.internal_restoreWithOwner(owner);
	}

	private boolean internal_restoreWithOwner(final String owner){
		ResultRunnable run = new ResultRunnable(){

			@Override
			public void run() {
				synchronized(this){
					try {
						AppState.restore(owner);
						this.setBoolResult(true);
					} catch (AppStateException e) {
						this.setBoolResult(false);
						e.printStackTrace();
					}
					this.notify();
				}
			}
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}
	
	/**
	 * The conflict both conflict bridges act on; it is public so code outside this class can
	 * assign it, and here it is only read.
	 */
	public static AppStateConflict s_lastConflict = null;

	private static void galnofen_restoreConflictFromLocalData(){
		currentInstance.internal_restoreConflictFromLocalData();
	}

	private void internal_restoreConflictFromLocalData(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The local-data bridge calls replace() on the conflict; nothing happens while no
				// conflict is stored.
				if (s_lastConflict != null){
					s_lastConflict.replace();		
				}
			}});
	}

	private static void galnofen_replaceConflictFromServerData(){
		currentInstance.internal_replaceConflictFromServerData();
	}

	private void internal_replaceConflictFromServerData(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The server-data bridge calls restore() on the conflict; nothing happens while no
				// conflict is stored.
				if (s_lastConflict != null){
					s_lastConflict.restore();
				}
			}});
	}

	private static boolean galnofen_downloadManagerDownloadFile(String fileName, String url, String checksum,
			String cargoJson){
		return currentInstance.internal_downloadManagerDownloadFile(fileName, url, checksum, cargoJson);
	}

	private boolean internal_downloadManagerDownloadFile(final String fileName,final  String url,final String checksum,final String cargoJson){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					try {
						// Here the cargo is parsed on the UI thread, inside the try, so invalid
						// JSON makes the download bridge return false instead of passing null.
						JSONObject cargo = new JSONObject(cargoJson);
						Log.d("cocos java","b4 internal_downloadManagerDownloadFile");
						DownloadManager dm = Galnofen.getDownloadManager();
						dm.download(fileName, url, checksum, cargo);
						Log.d("cocos java","after internal_downloadManagerDownloadFile");
						this.setBoolResult(true);
					} catch (JSONException e) {
						e.printStackTrace();
						this.setBoolResult(false);
					} catch (DownloadEntryAlreadyExistsException e) {
						e.printStackTrace();
						this.setBoolResult(false);
					}
					this.notify();
				}
			}
			
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	}

	private static boolean galnofen_downloadManagerCancel(String fileName){
		return currentInstance.internal_downloadManagerCancel(fileName);
	}

	private boolean internal_downloadManagerCancel(final String fileName){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					try {
						DownloadManager dm = Galnofen.getDownloadManager();
						// false means the download manager had no entry for fileName.
						dm.cancel(fileName);
						this.setBoolResult(true);
					} catch (DownloadEntryNotFoundException e) {
						e.printStackTrace();
						this.setBoolResult(false);
					}
					this.notify();
				}
			}
			
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
		
	}

	private static boolean galnofen_downloadManagerPause(String fileName){
		return currentInstance.internal_downloadManagerPause(fileName);
	}

	private boolean internal_downloadManagerPause(final String fileName){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					try {
						DownloadManager dm = Galnofen.getDownloadManager();
						// false means the download manager had no entry for fileName.
						dm.pause(fileName);
						this.setBoolResult(true);
					} catch (DownloadEntryNotFoundException e) {
						e.printStackTrace();
						this.setBoolResult(false);
					}
					this.notify();
				}
			}
			
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	
	}

	private static void galnofen_downloadManagerPauseAll(){
		currentInstance.internal_downloadManagerPauseAll();
	}

	private void internal_downloadManagerPauseAll(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Posted without waiting; the caller gets no result.
				DownloadManager dm = Galnofen.getDownloadManager();
				dm.pauseAll();
			}
		});	
	}

	private static void galnofen_downloadManagerResumeAll(){
		currentInstance.internal_downloadManagerResumeAll();
	}

	private void internal_downloadManagerResumeAll(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Posted without waiting; the caller gets no result.
				DownloadManager dm = Galnofen.getDownloadManager();
				dm.resumeAll();
			}
		});	
	
	}

	private static boolean galnofen_downloadManagerResume(String fileName){
		return currentInstance.internal_downloadManagerResume(fileName);
	}

	private boolean internal_downloadManagerResume(final String fileName){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					try {
						DownloadManager dm = Galnofen.getDownloadManager();
						// false means the download manager had no entry for fileName.
						dm.resume(fileName);
						this.setBoolResult(true);
					} catch (DownloadEntryNotFoundException e) {
						e.printStackTrace();
						this.setBoolResult(false);
					}
					this.notify();
				}
			}
			
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getBoolResult();
	
	}

	private static String galnofen_downloadManagerQuery(String fileNameJsonArray){
		ArrayList<String> fileNameArray = new ArrayList<String>();
		try {
			// File names are read with the same element-to-string parsing as the store queries;
			// invalid JSON is logged and the list may be empty.
			JSONArray array = new JSONArray(fileNameJsonArray);
			for (int i=0; i<array.length(); i++){
				fileNameArray.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] fileNames = fileNameArray.toArray(new String[0]);
		return currentInstance.internal_downloadManagerQuery(fileNames);
	}

	private String internal_downloadManagerQuery(final String... fileNames){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					DownloadManager dm = Galnofen.getDownloadManager();
					this.setStringResult("[]");
					// Each entry is added as a JSON string element; a null or empty list leaves
					// the preset "[]".
					List<DownloadEntry> list = dm.query(fileNames);
					if (list != null && list.size()>0){
						JSONArray array = new JSONArray();
						for (int i=0; i<list.size(); i++){
							CCGalnofenDownloadEntry p = new CCGalnofenDownloadEntry(list.get(i));
							array.put(p.toJsonString());
						}
						this.setStringResult(array.toString());
					}
					this.notify();
				}
			}
			
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
	
	
	}

	private static String galnofen_downloadManagerQueryAll(){
		return currentInstance.internal_downloadManagerQueryAll();
	}

	private String internal_downloadManagerQueryAll(){
		ResultRunnable run = new ResultRunnable(){
			@Override
			public void run() {
				synchronized(this){
					DownloadManager dm = Galnofen.getDownloadManager();
					this.setStringResult("[]");
					// The no-argument query returns every entry, encoded the same way as
					// internal_downloadManagerQuery.
					List<DownloadEntry> list = dm.query();
					if (list != null && list.size()>0){
						JSONArray array = new JSONArray();
						for (int i=0; i<list.size(); i++){
							CCGalnofenDownloadEntry p = new CCGalnofenDownloadEntry(list.get(i));
							array.put(p.toJsonString());
						}
						this.setStringResult(array.toString());
					}
					this.notify();
				}
			}
			
		};
		try{
			synchronized(run){
				runOnUiThread(run);
				run.wait();
			}
		}catch (InterruptedException ex){
		
		}
		return run.getStringResult();
		
	}
	
	public static long getThreadId(){
		// Reports the id of whichever thread calls it, so it distinguishes the UI thread from a
		// caller's thread.
		return Thread.currentThread().getId();
	}
	public static String getThreadSignature(){
		Thread t = Thread.currentThread();
		long l = t.getId();
		String name = t.getName();
		long p = t.getPriority();
		String gname = t.getThreadGroup().getName();
 		// Produces e.g. "main:(id)1:(priority)5:(group)main" for a thread named main with id 1,
 		// priority 5, in group main.
 		return name + ":(id)"+l+":(priority)"+p+":(group)"+gname;
	}
	public static void logThreadSignature(){
		// Logs the signature of the calling thread under the cocos2dx tag.
		Log.d("cocos2dx",getThreadSignature());
	}
	
	
}
