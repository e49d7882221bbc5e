/*
 * Downloads banner and interstitial ad HTML from the featured-offer endpoint and turns it into a
 * banner view, a launched interstitial activity, a Unity interstitial object, or stored
 * interstitial data for later display. The public static methods check for a session and a network
 * connection, record the caller's listener in static fields, and start an HttpThread with a
 * message code that says what to do with the result. The worker thread fetches the page and posts
 * that code, or a failure code, to a Handler bound to the creating thread, where the matching
 * success or failure path runs. The static listener, banner and Unity-interstitial fields are
 * shared by all requests, and each finished request clears only those of its own ad type.
 */
package com.nativex.monetization.nonreward;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.Log;
import com.nativex.common.Request;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnInterstitialDownloadCompleteUnity;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.manager.SharedPreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * NonRewardManager is used to retrieve Banner and Interstitial Ads.
 * To get an interstitial, call createInterstitial with the needed parameters; it is either shown
 * when ready or stored for a later showPendingInterstitial() call.
 * <br><br>
 * To get a banner ad, call createBanner. There is a boolean flag for if you want the banner to load when ready,
 * or instead be stored for an explicit show() call later.
 */
public class NonRewardManager {

    /**
     * Public extra key; the intents built here use the literal keys "InterstitialUrl" and
     * "InterstitialHtmlData" instead.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Message codes double as the request mode: HttpThread keeps the one it was given, posts it on
     * success, and later reads it in clean() and failListeners() to tell banner requests from
     * interstitial ones. They only need to be distinct from each other.
     */
    private static final int MSG_INTERSTITIAL_SUCCESS_STORE = 3424332;
    private static final int MSG_INTERSTITIAL_SUCCESS_SHOW = 32133;
    private static final int MSG_BANNER_SUCCESS_SHOW = 3424222;
    private static final int MSG_BANNER_SUCCESS = 342332;
    private static final int MSG_FAIL = 663242;

    /**
     * Hold the listener of the request in flight for each ad type; a newer request of the same
     * type overwrites it, so only the latest caller is notified.
     */
    static OnInterstitialDownloadComplete interstitialListener;
    static BannerCreated bannerListener;
	/**
	 * Sent as the ThemeId query value; -1 is passed unchanged until a setter is called.
	 */
	private static int interstitialTheme = -1;
	private static int bannerTheme = -1;

    private static OfferFull featuredOffer = null;
    private static NonRewardBanner bannerInstance = null;
    /**
     * Interstitial to reuse for a Unity request; interstitialSuccess() creates one if this is
     * null.
     */
    private static Interstitial unityInterstitial = null;

    public static boolean createBanner(Context context, BannerCreated bannerCreatedListener){
        return createBanner(context, bannerCreatedListener, true);
    }

    /**
     * Create a banner.<br>
     *
     * @param loadWhenReady If true it will load automatically for you, false means you have to call
     *                      show when you are ready
     * @return true if a banner is available or being downloaded
     */
    public static boolean createBanner(Context context, BannerCreated bannerCreatedListener, boolean loadWhenReady) {
        // Returns true both when a cached banner is handed back and when a download is started;
        // false only on the no-session or offline path.
        boolean waitingForAd = false;
        // A cached banner short-circuits the request: no network call is made and bannerListener
        // is not replaced.
        if (bannerInstance != null) {
            //Have an instance already created so return it back to the caller and quit.
            if (bannerCreatedListener != null) {
                bannerCreatedListener.bannerCreated(bannerInstance);
            }
            waitingForAd = true;
        } else if (SessionManager.hasSession() && NetworkConnectionManager.getInstance(context).isConnected()) {
            bannerListener = bannerCreatedListener;
            // loadWhenReady only selects the message code; bannerSuccess() later passes it to
            // setLoaded().
            new HttpThread(generateUrl(SessionManager.getSessionId(), "Banner", bannerTheme), loadWhenReady ? MSG_BANNER_SUCCESS_SHOW : MSG_BANNER_SUCCESS, context, false);
            waitingForAd = true;
        } else {
            // Without a session or a connection, a new session is requested so a later call can
            // succeed, and this call is reported as failed right away with a null banner.
            SessionManager.createSession();
            if (bannerCreatedListener != null) {
                bannerCreatedListener.bannerCreated(null);
            }
            SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_BANNER);
        }
        return waitingForAd;
    }

    /**
     * get the currently loaded banner.
     *
     * @return the currently loaded banner
     */
    public static NonRewardBanner getBanner() {
        return bannerInstance;
    }

    /**
     * destroy and release the currently loaded banner instance
     */
    public static void destroyBanner() {
        if (bannerInstance != null) {
            bannerInstance.destroy();
            bannerInstance = null;
        }
    }

    public static boolean createInterstitialUnity(Context context, final OnInterstitialDownloadCompleteUnity onOfferDownloadedListener, Interstitial interstitial) {
        unityInterstitial = interstitial;
        return createInterstitial(context, onOfferDownloadedListener, true, true);
    }

    /**
     * Creates an interstitial.
     *
     * @param showWhenReady <br><code>true</code> means it is shown automatically when downloaded.<br>
     *                      <code>false</code> means it is stored when ready and the listener is fired.
     * @return true if the download was started
     */
    public static boolean createInterstitial(Context context,
                                             final OnInterstitialDownloadComplete onOfferDownloadedListener,
                                             final boolean showWhenReady, final boolean unity) {
        // The listener is stored before the connectivity check so the failure path below can
        // notify it and then clear it.
        interstitialListener = onOfferDownloadedListener;
        if (NetworkConnectionManager.getInstance(context).isConnected() && SessionManager.hasSession()) {
            // The unity flag travels with the thread; with unity set, even the store code ends in
            // interstitialSuccess(), so the ad is never written to preferences.
            new HttpThread(generateUrl(SessionManager.getSessionId(), "Interstitial", interstitialTheme),
                    showWhenReady ? MSG_INTERSTITIAL_SUCCESS_SHOW : MSG_INTERSTITIAL_SUCCESS_STORE, context, unity);
            return true;
        } else {
            SessionManager.createSession();
            if (interstitialListener != null) {
                interstitialListener.downloadComplete(false);
                interstitialListener = null;
            }
            // Drops any interstitial supplied by createInterstitialUnity() so it is not reused by
            // a later request.
            unityInterstitial = null;
            SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_INTERSTITIAL);
        }
        return false;
    }

    public static boolean createInterstitial(Context context, final OnInterstitialDownloadComplete onOfferDownloadedListener, final boolean showWhenReady) {
        return createInterstitial(context, onOfferDownloadedListener, showWhenReady, false);
    }

    public static boolean showPendingInterstitial(Context context) {
        try {
            // Both the URL and the HTML must have been stored, as storeInterstitial() does; if
            // either is missing, nothing is launched.
            SharedPreferenceManager spm = new SharedPreferenceManager();
            String url = spm.loadInterstitialUrl();
            String html = spm.loadInterstitialBody();

            if (url != null && html != null) {
                Intent i = new Intent(context, InterstitialActivity.class);
                i.putExtra("InterstitialUrl", url);
                i.putExtra("InterstitialHtmlData", html);
                context.startActivity(i);
                // Stored data is cleared only after startActivity returns, so a failed launch
                // leaves it in place for another try.
                spm.clearInterstitialData();

                return true;
            } else {
                Log.w("NonRewardManager: No interstitial data stored.");
            }
        } catch (Exception e) {
            Log.e("NonRewardManager: Exception caught in showPendingInterstitial", e);
        }
        // The show failed - report that to the developer.
        SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_INTERSTITIAL);
        return false;

    }

    private static final String GET_FEATURED_OFFER_URL = "MaapApi/GetFeaturedOffer.aspx";

    /**
     * Example: sessionId 42, "Banner" and theme -1 give
     * "MaapApi/GetFeaturedOffer.aspx?SessionId=42&AdUnitId=Banner&ThemeId=-1", which
     * ServerConfig.applyConfiguration then turns into the request URL.
     */
    private static String generateUrl(long sessionId, String adType, int theme) {
        String result = ServerConfig.applyConfiguration(GET_FEATURED_OFFER_URL +
                "?SessionId=" +
                sessionId +
                "&AdUnitId=" +
                adType +
                "&ThemeId=" +
                theme);
        Log.i("NonRewardManager: generated url = " + result);

        return result;
    }

    public static void showFeaturedOffer(Context context) {
        ServerRequestManager.getInstance().getNonRewardFeaturedOffer(context);
    }

    public static void setFeaturedOffer(OfferFull offerFull) {
        featuredOffer = offerFull;
    }

    public static OfferFull getFeaturedOffer() {
        return featuredOffer;
    }

	public static void setInterstitialTheme(int themeId)
	{
		interstitialTheme = themeId;
        // Changing the theme discards any stored interstitial so showPendingInterstitial() does
        // not show one fetched under the old theme; this only happens once a shared context is
        // available.
        if(MonetizationSharedDataManager.getContext() != null) {
            new SharedPreferenceManager(MonetizationSharedDataManager.getContext()).clearInterstitialData();
        }
	}

	public static void setBannerTheme(int themeId)
	{
		bannerTheme = themeId;
	}

    /**
     * Used to start a new thread when we need to send a http get to retrieve the next html Element to
     * the UI
     * Typically when showing banner ads that are html data
     */
    static class HttpThread implements Runnable {
        /**
         * The message code chosen by the caller; it decides both the success path and which static
         * listener clean() and failListeners() touch.
         */
        int handlerMessage;
        private String url;
        private Context context;
        /**
         * Filled by run() on the worker thread before the success message is posted, then read by
         * the handler callbacks.
         */
        private String htmlData;
        boolean unity;

        /**
         * Always starts the download at once.
         */
        HttpThread(String url, int handlerMessage, Context context, boolean unity) {
            this(url, handlerMessage, context, true, unity);
        }

        /**
         * Field initializers, including the Handler below, run before this body, so the handler
         * already exists and is bound to the calling thread when the worker thread starts. With
         * startThread false the object is built but run() is not scheduled.
         */
        HttpThread(String url, int handlerMessage, Context context, boolean startThread, boolean unity) {
            this.url = url;
            this.context = context;
            this.handlerMessage = handlerMessage;
            this.unity = unity;
            if (startThread) {
                new Thread(this).start();
            }
        }

        final void bannerSuccess(boolean loadWhenReady) {
            try {
                // The base URL given to the view is the request URL, so relative links in the
                // fetched HTML resolve against the ad server.
                NonRewardBanner banner = new NonRewardBanner(context);
                banner.loadDataWithBaseURL(url, htmlData, "text/html", "UTF-8", null);
                banner.setLoaded(loadWhenReady);

                // Stored even without a listener, so getBanner() hands it out later.
                bannerInstance = banner;
                if (bannerListener != null) {
                    bannerListener.bannerCreated(banner);
                }

                // Clear the held references only after all work that uses them is done.
                clean();
            } catch (Exception e) {
                Log.e("NonRewardManager: Exception caught in bannerSuccess", e);
                // On an exception clean() is not reached, so the listener and context stay
                // referenced.
                SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_BANNER);
            }
        }

        final void interstitialSuccess() {
            try {
                if (unity) {

                    // For a Unity request, only a listener of the Unity subtype receives the
                    // interstitial; with any other listener nothing is loaded or reported, though
                    // clean() still runs.
                    if (interstitialListener != null && interstitialListener instanceof OnInterstitialDownloadCompleteUnity) {

                        if (unityInterstitial == null) {
                            unityInterstitial = new Interstitial(context);
                        }
                        // Event processing is switched on before the HTML is loaded into the
                        // interstitial.
                        unityInterstitial.setProcessSDKEvents(true);


                        unityInterstitial.loadDataWithBaseURL(url, htmlData, "text/html", "UTF-8", null);
                        ((OnInterstitialDownloadCompleteUnity) (interstitialListener)).downloadCompleteUnity(unityInterstitial);
                    }
                } else {
                    // The same intent keys are read back by InterstitialActivity here and in
                    // showPendingInterstitial(), so both paths deliver data in one form.
                    Intent i = new Intent(context, InterstitialActivity.class);
                    i.putExtra("InterstitialUrl", url);
                    i.putExtra("InterstitialHtmlData", htmlData);

                    context.startActivity(i);
                    if (interstitialListener != null) {
                        interstitialListener.downloadComplete(true);
                    }
                }

                // Clear the held references only after all work that uses them is done.
                clean();
            } catch (Exception e) {
                Log.e("NonRewardManager: Exception caught in interstitialSuccess", e);
                SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_INTERSTITIAL);
            }
        }

        final void storeInterstitial() {
            try {
                // Persists the page for a later showPendingInterstitial() call; a later theme
                // change wipes it.
                new SharedPreferenceManager().storeInterstitial(url, htmlData);
                if (interstitialListener != null) {
                    interstitialListener.downloadComplete(true);
                }

                // Clear the held references only after all work that uses them is done.
                clean();
            } catch (Exception e) {
                Log.e("NonRewardManager: Exception caught in storeInterstitial", e);
                SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_INTERSTITIAL);
            }
        }

        /**
		 * Clears the held references so that the context and listeners, which may hold
		 * activity instances, are not leaked.
		 */
        final void clean() {
            // The listener fields are static, so a request clears only those of its own ad type
            // and a request of the other type still in flight keeps its listener.
            this.context = null;
            // The handler is nulled as well; run() checks it for null before posting a failure
            // from its catch block.
            this.handler = null;
            // Any code that is not a banner code counts as an interstitial, so the interstitial
            // fields are cleared for both interstitial codes and for any other value.
            if (handlerMessage == MSG_BANNER_SUCCESS_SHOW || handlerMessage == MSG_BANNER_SUCCESS) {
                bannerListener = null;
            } else {
                interstitialListener = null;
                unityInterstitial = null;
            }
        }

        // Delivers the download result back on the thread that created this HttpThread.
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Success codes arrive only when run() found HTML content; MSG_FAIL covers error
                // statuses, unusable content types and exceptions.
                switch (msg.what) {
                    case MSG_BANNER_SUCCESS_SHOW:
                        bannerSuccess(true);
                        break;
                    case MSG_BANNER_SUCCESS:
                        bannerSuccess(false);
                        break;
                    case MSG_INTERSTITIAL_SUCCESS_STORE:
                        // A Unity request built with the store code is still delivered through
                        // interstitialSuccess(), matching the routing in createInterstitial().
                        if (unity) {
                            interstitialSuccess();
                        } else {
                            storeInterstitial();
                        }
                        break;
                    case MSG_INTERSTITIAL_SUCCESS_SHOW:
                        interstitialSuccess();
                        break;
                    case MSG_FAIL:
                        failListeners();
                        // clean() runs after the listeners are told so they are still set when
                        // failListeners() reads them.
                        clean();
                        break;
                }
            }

            private void failListeners() {
                Integer code_to_send = 0;
                // Switches on the request's own code, not msg.what, so the failure goes to the
                // listener of the ad type that was requested.
                switch (handlerMessage) {
                    case MSG_INTERSTITIAL_SUCCESS_SHOW: //fall through
                    case MSG_INTERSTITIAL_SUCCESS_STORE:
                        if (interstitialListener != null) {
                            interstitialListener.downloadComplete(false);
                        }
                        break;

                    case MSG_BANNER_SUCCESS://fall through
                    case MSG_BANNER_SUCCESS_SHOW:
                        if (bannerListener != null) {
                            bannerListener.bannerCreated(null);
                        }
                        break;

                    default:
                        // Reached only for a code that is neither banner nor interstitial; 0 is
                        // passed as the action type.
                        SDKResultManager.actionFailed(code_to_send);
                        break;
                }
            }
        };

        public void run() {
            // The class-level client is read once here and reset to null in the finally block, so
            // any client placed there serves a single request.
            HttpClient client = NonRewardManager.client;
            try {
                // Falls back to a default client when none has been set.
                if(client == null)
                    client = Request.getClient();

                HttpGet httpget = new HttpGet(url);

                // Sets a fixed user-agent string on whichever client is used, before the request
                // is executed.
                client.getParams().setParameter("http.useragent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");

                HttpResponse response = client.execute(httpget);
                // Any status of 400 or above is a failure; the error body is read only for
                // logging.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    Log.e("HttpThread: Error while downloading the Banner content. Status code " + response.getStatusLine().getStatusCode());
                    Log.e("HttpThread: Content - " + convertStreamToString(response.getEntity().getContent()));

                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }

                String contentType = null;
                // Takes the first header named Content-Type, compared without regard to case.
                for (Header header : response.getAllHeaders()) {
                        if(header.getName().equalsIgnoreCase("Content-Type")) {
                        contentType = header.getValue();
                        break;
                    }
                }

                // Matching uses contains(), so "text/html; charset=utf-8" counts as HTML; plain
                // text is treated as an error reply and fails the request.
                if (contentType.contains("text/plain")) {
                    Log.e("HttpThread: The content is plain text.");
                    Log.i("HttpThread: content - " + convertStreamToString(response.getEntity().getContent()));

                    handler.sendEmptyMessage(MSG_FAIL);
                } else if (contentType.contains("text/html")) {
                    HttpEntity entity = response.getEntity();
                    // htmlData is filled before the message is posted so the handler sees the
                    // page; the entity is consumed only afterward, since the body has already been
                    // copied into the string.
                    htmlData = convertStreamToString(entity.getContent());
                    handler.sendEmptyMessage(handlerMessage);
                    entity.consumeContent();

                    Log.i("HttpThread: The content is html.");
                    Log.i("HttpThread: content - " + htmlData);
                } else {
                    Log.e("HttpThread: The content is in invalid format. " + contentType);
                    handler.sendEmptyMessage(MSG_FAIL);
                }
            } catch (Exception e) {
                Log.e("HttpThread: URL: " + url);
                Log.e("HttpThread: Unexpected exception caught while trying to download Banner content", e);
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FAIL);
                }
            } finally {
                // Make sure any client that was set is used only once.
                NonRewardManager.client = null;
            }
        }

        /**
         * Reads the stream as UTF-8 in 1024-char chunks into a StringWriter and closes the stream
         * even if reading fails. A null stream or any exception yields "", so callers get an empty
         * page instead of an error.
         */
        public String convertStreamToString(InputStream is) {

            if (is != null) {
                try {
                    Writer writer = new StringWriter();

                    char[] buffer = new char[1024];
                    try {
                        Reader reader = new BufferedReader(
                                new InputStreamReader(is, "UTF-8"));
                        int n;
                        while ((n = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, n);
                        }
                    } finally {
                        is.close();
                    }
                    return writer.toString();
                } catch (Exception ex) {
                    Log.e("NonRewardManager.convertStreamToString(): exception caught.", ex);
                }
            }

            return "";
        }
    }

    private static HttpClient client = null;
}
