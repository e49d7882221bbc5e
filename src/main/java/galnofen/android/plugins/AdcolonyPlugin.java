/*
 * Takeover plugin that plays AdColony V4VC video ads for requests whose feature is "video". init
 * checks that the library loads, requires appId, and reads zoneId. initAdcolony configures
 * AdColony once, only while online; init, onCreate and every loadTakeover call it. loadTakeover
 * reports the load, then shows the ad or reports a failure through the request's callback. The
 * inner proxy turns a finished video into a dismiss.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "2.0")
public class AdcolonyPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback {

	private static Logger log = new Logger(AdcolonyPlugin.class);

	private String appid;
	private String zoneid;
	private boolean isAdcolonyReady = false;
	private AdColonyVideoAd adColonyVideoAd;

	@Override
	public void init() {
		try {
			// The class is looked up without being initialized, only to test that the library is
			// present; any Throwable aborts init with a RuntimeException.
			Class.forName("com.jirbo.adcolony.AdColony", false, getClass().getClassLoader());
		} catch (Throwable t) {
			// not found
			throw new RuntimeException("[AdcolonyPlugin] lib not found");
		}
		appid = getEnvars().optString("appId");
		// optString gives "" for a missing key, so a missing appId aborts init. zoneId is not
		// checked.
		if (appid.equals("")) {
			throw new RuntimeException("[AdcolonyPlugin]Parse Envars Error");
		}

		zoneid = getEnvars().optString("zoneId");
		adColonyVideoAd = new AdColonyVideoAd(zoneid);
		// Marks that init got this far; isAvailable relies on it before touching adColonyVideoAd.
		isAdcolonyReady = true;
		// Configuration is tried here only when a current activity is known; otherwise onCreate or
		// loadTakeover does it later.
		if (getGalnofenServices() != null && getGalnofenServices().getActivityLifecycleHandler() != null && getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() != null) {
			initAdcolony(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
		}
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature().equals("video")) {
			String event = takeoverRequest.getTakeoverEvent().getEvent();
			Activity activity = takeoverRequest.getTakeoverEvent().getActivity();
			initAdcolony(activity);
			// isShowBuiltInView is read after onTakeoverLoad returns, so whatever the callback
			// sets on the response decides the next branch.
			takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());												
			if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
				if (zoneid != null) {
					// A new ad object is made for each show, and the proxy carries this request so
					// the video's finish can dismiss it.
					adColonyVideoAd = new AdColonyVideoAd(zoneid);
					if (adColonyVideoAd.isReady()) {
						adColonyVideoAd.showV4VC(new AdColonyVideoProxy(takeoverRequest));
					} else {
						String msg = "AdColony is not ready";
						log.w(msg);
						GalnofenException e = new GalnofenException(msg);
						takeoverRequest.getTakeoverEvent().addException(e);
						takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
					}
				} else {
					String msg = "No event " + event;
					log.w(msg);
					GalnofenException e = new GalnofenException(msg);
					takeoverRequest.getTakeoverEvent().addException(e);
					takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
				}
			} else {
				// This branch reports the failure without adding the exception to the event,
				// unlike the other failure branches.
				takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
			}
		} else {
			GalnofenException e = new GalnofenException("feature is not video");
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// The checks short-circuit in order, so adColonyVideoAd.isReady is reached only when init
		// has completed.
		return takeoverRequest.getFeature().equals("video") && getGalnofenContext().isOnline() && isAdcolonyReady && adColonyVideoAd.isReady();
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		// A request without a feature defaults to "video", which lets it pass the feature check in
		// loadTakeover and isAvailable.
		if (takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature("video");
		}
		return takeoverRequest;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstance) {
		// AdColony is configured before the base class handles onCreate.
		initAdcolony(activity);
		super.onCreate(activity, savedInstance);
	}

	private void initAdcolony(Activity activity) {
		if (getGalnofenContext().isOnline()) {
			String[] appidwithzoneids = new String[2];
			// Guards against configuring twice, because initAdcolony runs from several entry
			// points.
			if (!AdColony.isConfigured()) {
				appidwithzoneids[0] = appid;
				appidwithzoneids[1] = zoneid;
				AdColony.setDeviceID(getGalnofenContext().getDeviceId().getInstallId());
				com.jirbo.adcolony.AdColony.configure(activity, "1.0", appidwithzoneids);
				if (!com.jirbo.adcolony.AdColony.isTablet()) {
					// On devices that AdColony does not report as tablets, the activity is locked
					// to portrait.
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// The global V4VC listener has no request, and its onV4VCResult only logs.
				AdColony.addV4VCListener(new AdColonyVideoProxy(null));
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Resume and pause are forwarded to AdColony after the base class has handled them.
		com.jirbo.adcolony.AdColony.resume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		com.jirbo.adcolony.AdColony.pause();
	}

	/**
	 * Adapts AdColony's V4VC and video callbacks to one takeover request; only a finished video
	 * reaches the request's callback.
	 */
	private class AdColonyVideoProxy implements AdColonyV4VCListener, AdColonyVideoListener {
		TakeoverRequest proxyTakeoverRequest;

		public AdColonyVideoProxy(TakeoverRequest proxyTakeoverRequest) {
			this.proxyTakeoverRequest = proxyTakeoverRequest;
		}

		@Override
		public void onV4VCResult(boolean success, String name, int amount) {
			log.d("success=" + success + " earned=" + amount);
		}

		@Override
		public void onAdColonyVideoStarted() {
			log.d("Video Started");
		}

		@Override
		public void onAdColonyVideoFinished() {
			log.d("Video Finished");
			proxyTakeoverRequest.getCallback().onTakeoverDismiss(proxyTakeoverRequest.getTakeoverEvent());
		}

	}
}
