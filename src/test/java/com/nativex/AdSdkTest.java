/*
 * Runs the ad SDK end to end under Robolectric against a local AdServer that records each request
 * by call name. setUp starts the server and routes every SDK result into the shared heard list.
 * Tests then trigger SDK calls and poll with await, which sleeps and drains the main looper, until
 * heard or the server's records reach a count. tearDown releases both managers, waits for the
 * extra Session/End when a session was open, restores the reflected server URL and stops the
 * server.
 */
package com.nativex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.nativex.advertiser.AdvertiserListener;
import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.AdvertiserSessionManager;
import com.nativex.advertiser.ReferralReceiver;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.ServerConfig;
import com.nativex.common.billingtracking.BillingInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.util.AsyncRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private AdServer server;
	private Application app;
	/** Everything the listeners heard, in order. */
	private final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * Polled by await; implementations read heard, the server's records, or a flag written by
	 * another thread.
	 */
	private interface Condition {
		boolean met();
	}

	@Before
	public void setUp() throws Exception {
		server = new AdServer().start();
		app = RuntimeEnvironment.getApplication();
		// Each SDK result is recorded as its name and action type joined by a space, e.g.
		// "ACTION_COMPLETE 3", which is the form the tests compare against.
		MonetizationManager.setSDKResultListener(new OnSDKResult() {
			@Override
			public void onResult(SDKResult result, Integer actionType) {
				heard.add(result + " " + actionType);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Counted before release, because release is expected to end an open session with one more
		// Session/End. Awaiting ends + 1 waits for exactly that new request before the server
		// stops.
		int ends = server.received("Session/End").size();
		// True when a session is still open before release, which is the only case where another
		// Session/End is awaited.
		boolean ended = SessionManager.hasSession();
		MonetizationManager.release();
		if (ended) {
			awaitReceived("Session/End", ends + 1);
		}
		MonetizationManager.setSDKResultListener(null);
		AdvertiserManager.release();
		// Tests redirect the server URL, so it is put back here for the next test.
		setServerUrl("http://api.adservice.example/");
		server.stop();
	}

	/**
	 * Writes the private static ServerConfig.serverUrl through reflection; the null target works
	 * because the field is static.
	 */
	private static void setServerUrl(String url) throws Exception {
		Field serverUrl = ServerConfig.class.getDeclaredField("serverUrl");
		serverUrl.setAccessible(true);
		serverUrl.set(null, url);
	}

	/**
	 * Polls up to 500 times at 10 ms each, about 5 seconds, and idles the main looper each round
	 * so posted callbacks run. The final assert fails the test if the condition never held.
	 */
	private void await(Condition condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.met(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.met());
	}

	/**
	 * Waits until at least count entries were heard. Counts are cumulative over a test, since
	 * later checks index heard by position.
	 */
	private void awaitHeard(final int count) throws InterruptedException {
		await(new Condition() {
			@Override
			public boolean met() {
				return heard.size() >= count;
			}
		});
	}

	private void awaitReceived(final String call, final int count) throws InterruptedException {
		await(new Condition() {
			@Override
			public boolean met() {
				return server.received(call).size() >= count;
			}
		});
	}

	/**
	 * Initializes monetization with app id 5010 and waits until a session exists, which the tests
	 * treat as the end of initialization.
	 */
	private void initialize() throws InterruptedException {
		MonetizationManager.initialize(app, "Test App", 5010, "user", "com.example.torch");
		await(new Condition() {
			@Override
			public boolean met() {
				return SessionManager.hasSession();
			}
		});
	}

	/**
	 * Stores each task result in heard, with null turned into the string "null" so it can be
	 * checked by equality.
	 */
	private OnTaskCompletedListener task() {
		return new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				heard.add(result == null ? "null" : result);
			}
		};
	}

	/**
	 * Before initialization, createSession and redeemCurrency give no callback and send nothing.
	 * After initializing, createSession reports the existing session id at once, and the create
	 * request went to the chosen host with app id 5010.
	 */
	@Test
	public void sessionIsCreatedOnTheChosenServerAndEnded() throws Exception {
		SessionListener listener = new SessionListener() {
			@Override
			public void createSessionCompleted(boolean success, boolean isAFPPOfferwallEnabled, long sessionId) {
				heard.add(success + " " + isAFPPOfferwallEnabled + " " + sessionId);
			}
		};
		MonetizationManager.createSession(listener);
		MonetizationManager.redeemCurrency(null, new CurrencyListenerV1() {
			@Override
			public void onRedeem(List<Balance> balances) {
				heard.add(balances);
			}
		});
		// Gives queued work 300 ms of main looper time, so the empty checks below mean nothing was
		// scheduled either.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(heard.isEmpty());
		assertTrue(server.received("Session/Create").isEmpty());
		assertFalse(MonetizationManager.isInitialized());

		// Set before initialize so the session request goes to this host, which is checked through
		// the _host field the server records.
		setServerUrl("http://beta.api.adservice.example/");
		initialize();
		long id = SessionManager.getSessionId();
		MonetizationManager.createSession(listener);
		assertEquals("true true " + id, heard.get(0));
		assertEquals(1, server.received("Session/Create").size());
		JsonObject create = server.received("Session/Create").get(0);
		assertEquals("beta.api.adservice.example", create.get("_host").getAsString());
		assertEquals(5010, create.get("appId").getAsInt());

		// endSession clears the session at once, while its Session/End request arrives
		// asynchronously, hence the await.
		MonetizationManager.endSession();
		assertFalse(SessionManager.hasSession());
		awaitReceived("Session/End", 1);
		assertEquals(id, server.received("Session/End").get(0).get("sessionId").getAsLong());
	}

	/**
	 * With no active network, endSession sends nothing. Once the network returns and the SDK
	 * initializes again with a new session, the pending Session/End arrives carrying the first
	 * session's id.
	 */
	@Test
	public void sessionEndedOfflineIsSentByExecutePendingRequests() throws Exception {
		initialize();
		long first = SessionManager.getSessionId();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MonetizationManager.endSession();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(server.received("Session/End").isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		initialize();
		assertTrue(SessionManager.getSessionId() != first);
		awaitReceived("Session/End", 1);
		assertEquals(first, server.received("Session/End").get(0).get("sessionId").getAsLong());

		// A second endSession with the flag true sends nothing within 300 ms, so the count stays
		// 1. executePendingRequests then brings the listener's SUCCESS.
		ServerRequestManager.getInstance().endSession(task(), true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, server.received("Session/End").size());
		ServerRequestManager.getInstance().executePendingRequests();
		awaitHeard(1);
		assertEquals("SUCCESS", heard.get(0));
	}

	/**
	 * The first redeem yields receipt RCPT-1 and two balances, Coins first with amount "50" as a
	 * string. The second redeem, called with the trailing false, gives an empty list, and the
	 * server still holds only one redeem request.
	 */
	@Test
	public void redeemedCurrencyReachesBothListenersOnce() throws Exception {
		initialize();
		MonetizationManager.redeemCurrency(null, new CurrencyListenerV2() {
			@Override
			public void onRedeem(String receiptId, List<Balance> balances) {
				heard.add(receiptId);
				heard.add(balances);
			}
		});
		awaitHeard(2);
		assertEquals("RCPT-1", heard.get(0));
		List<?> balances = (List<?>) heard.get(1);
		assertEquals(2, balances.size());
		assertEquals("Coins", ((Balance) balances.get(0)).getDisplayName());
		assertEquals("50", ((Balance) balances.get(0)).getAmount());

		MonetizationManager.redeemCurrency(null, new CurrencyListenerV1() {
			@Override
			public void onRedeem(List<Balance> again) {
				heard.add(again);
			}
		}, false);
		awaitHeard(3);
		assertTrue(((List<?>) heard.get(2)).isEmpty());
		assertEquals(1, server.received("Device/Balance/Redeem").size());
	}

	/**
	 * transferBalances is empty before any fetch. After getAvailableBalances succeeds it returns
	 * two balances once and is empty on the next call, and a redeem request follows. A second
	 * fetch then reports false.
	 */
	@Test
	public void availableBalancesAreTransferredOnce() throws Exception {
		initialize();
		ResponseListener listener = new ResponseListener() {
			@Override
			public void onComplete(boolean success) {
				heard.add(success);
			}
		};
		assertTrue(MonetizationManager.transferBalances(null, true).isEmpty());
		MonetizationManager.getAvailableBalances(null, listener);
		awaitHeard(1);
		assertEquals(true, heard.get(0));
		List<Balance> transferred = MonetizationManager.transferBalances(null, true);
		assertEquals(2, transferred.size());
		assertTrue(MonetizationManager.transferBalances(null, true).isEmpty());
		awaitReceived("Device/Balance/Redeem", 1);
		MonetizationManager.getAvailableBalances(null, listener);
		awaitHeard(2);
		assertEquals(false, heard.get(1));
	}

	/**
	 * Two page requests fill OfferManager: first PAGE_SIZE offers with more to come, then 12 in
	 * all with none left, so the second page held 12 minus PAGE_SIZE offers.
	 */
	@Test
	public void offersComePageByPageAndAClickLeadsToItsRedirectAndHistory() throws Exception {
		initialize();
		ProcessCompleteListener loaded = new ProcessCompleteListener() {
			@Override
			public void processComplete(boolean success) {
				heard.add(success);
			}
		};
		OfferManager offers = OfferManager.getInstance();
		ServerRequestManager.getInstance().getQualifiedOffers(app, offers.getNextPage(), loaded);
		awaitHeard(1);
		assertEquals(OfferManager.PAGE_SIZE, offers.size());
		assertTrue(offers.hasMore());
		ServerRequestManager.getInstance().getQualifiedOffers(app, offers.getNextPage(), loaded);
		awaitHeard(2);
		assertEquals(12, offers.size());
		assertFalse(offers.hasMore());
		assertEquals("Bike Race", offers.get(11).getDisplayName());

		// A known offer's click gives two heard entries: the result LEAVING_APPLICATION for action
		// type 1, and the redirect URL from the task listener. The same URL is started as an
		// activity, and the click request carries currency id 1656.
		ServerRequestManager.getInstance().saveOfferClick(app, offers.get(0), SDKResult.ACTION_TYPE_OFFERWALL, task());
		awaitHeard(4);
		assertEquals("LEAVING_APPLICATION 1", heard.get(2));
		assertEquals("market://details?id=com.example.puzzlequest", heard.get(3));
		assertEquals("market://details?id=com.example.puzzlequest", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("1656", server.received("Device/Offer/Click/Put").get(0).get("selectedCurrencyId").getAsString());

		// Offer id 999 is unknown to the server, so the result is ACTION_FAILED, the task receives
		// null, and the server's error text appears in an alert dialog.
		OfferBasic unknown = new OfferBasic();
		unknown.setId(999);
		ServerRequestManager.getInstance().saveOfferClick(app, unknown, SDKResult.ACTION_TYPE_OFFERWALL, task());
		awaitHeard(6);
		assertEquals("ACTION_FAILED 1", heard.get(4));
		assertEquals("null", heard.get(5));
		assertEquals("NotFound (Offer): No offer 999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ServerRequestManager.getInstance().getHistory(app, task());
		awaitHeard(7);
		List<GetOfferHistoryResponseData> history = MonetizationSharedDataManager.getHistory().getOfferHistories();
		assertEquals(1, history.size());
		assertEquals("Puzzle Quest", history.get(0).getDisplayName());
	}

	/**
	 * Fetches the two CTA offers of offer 5359, then clicks the second and posts an action-taken
	 * request. Both results are checked with contains because the two requests may complete in
	 * either order.
	 */
	@Test
	public void ctaOffersOfAVideoOfferAndTheirClicks() throws Exception {
		initialize();
		ServerRequestManager.getInstance().getCTAOffers(5359, new OnGetCTAOffersCompletedListener() {
			@Override
			public void onGetCTAOffersCompleted(List<CTAOffer> offers) {
				heard.add(offers);
			}
		});
		awaitHeard(1);
		List<?> offers = (List<?>) heard.get(0);
		assertEquals(2, offers.size());
		ServerRequestManager.getInstance().ctaOfferClick((CTAOffer) offers.get(1), task());
		ServerRequestManager.getInstance().actionTaken(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Offer/Action/Put"), app,
				task());
		awaitHeard(3);
		assertTrue(heard.contains("http://social.example/samplestudio"));
		assertTrue(heard.contains("SUCCESS"));
	}

	/**
	 * showWebOfferWall returns false before initialization. Afterwards the featured offer fetch
	 * caches offer 12341. The web offerwall then opens an activity whose URL is the configured web
	 * offerwall path with the session id appended.
	 */
	@Test
	public void featuredOfferIsCachedAndWebOfferwallNeedsASession() throws Exception {
		assertFalse(MonetizationManager.showWebOfferWall());
		initialize();
		MonetizationManager.getAndCacheFeaturedOffer(null, new ResponseListener() {
			@Override
			public void onComplete(boolean success) {
				heard.add(success);
			}
		});
		awaitHeard(1);
		assertEquals(true, heard.get(0));
		assertEquals(12341, MonetizationSharedDataManager.getFeaturedOffer().getId());

		assertTrue(MonetizationManager.showWebOfferWall());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.nativex.monetization.activities.WebOfferwallActivity", intent.getComponent().getClassName());
		assertEquals(SDKResult.ACTION_TYPE_WEB_OFFERWALL, intent.getIntExtra("actionType", 0));
		assertEquals(ServerConfig.applyConfiguration(MonetizationManager.WEB_OFFERWALL + SessionManager.getSessionId()), intent.getStringExtra("WebOfferwallUrl"));
	}

	/**
	 * appWasRun is called once before and once after initialize, yet the server records only one
	 * AppWasRun. That request carries app id 5010, the referrer delivered between the two calls,
	 * and the device's OS version.
	 */
	@Test
	public void advertiserEventsReachTheServerAndTheListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdvertiserManager.appWasRun(5010);
		AdvertiserManager.initialize(activity, false, new AdvertiserListener() {
			@Override
			public void onActionComplete(Boolean success) {
				heard.add(success);
			}
		});
		new ReferralReceiver().onReceive(activity, new Intent().putExtra("referrer", "utm_source=test"));
		AdvertiserManager.appWasRun(5010);
		awaitHeard(1);
		assertEquals(true, heard.get(0));
		JsonObject run = server.received("AppWasRun").get(0);
		assertEquals(1, server.received("AppWasRun").size());
		assertEquals(5010, run.get("appId").getAsInt());
		assertEquals("utm_source=test", run.get("referrer").getAsString());
		assertTrue(run.getAsJsonObject("device").has("osVersion"));

		// actionTaken runs on a separate thread; its result still reaches heard, and the request
		// carries the current advertiser session id.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertiserManager.actionTaken(7);
			}
		});
		worker.start();
		worker.join();
		awaitHeard(2);
		assertEquals(true, heard.get(1));
		JsonObject action = server.received("ActionTaken").get(0);
		assertEquals(AdvertiserSessionManager.getAdvertiserSession(), action.get("advertiserSessionId").getAsString());

		// With app id 0 the listener reports false.
		AdvertiserManager.appWasRun(0);
		awaitHeard(3);
		assertEquals(false, heard.get(2));
	}

	/**
	 * Of the two trackInAppPurchase calls, the first made before initialize, one track request
	 * reaches the server. Its transaction time is sent wrapped as "/Date(" + millis + ")/".
	 */
	@Test
	public void purchaseTrackingSendsItsInputs() throws Exception {
		BillingInputs inputs = new BillingInputs();
		inputs.setStoreProductId("ls");
		inputs.setStoreTransactionId("123");
		inputs.setStoreTransactionTimeUTC("1700000000000");
		inputs.setCostPerItem(1.2f);
		inputs.setCurrencyLocale("BGN");
		inputs.setQuantity(5);
		inputs.setProductTitle("Long Sword");
		MonetizationManager.trackInAppPurchase(inputs);
		initialize();
		MonetizationManager.trackInAppPurchase(inputs);
		awaitReceived("InAppPurchase/Track", 1);
		JsonObject sent = server.received("InAppPurchase/Track").get(0);
		assertEquals(1, server.received("InAppPurchase/Track").size());
		assertEquals("/Date(1700000000000)/", sent.get("storeTransactionTimeUTC").getAsString());
		assertEquals("ls", sent.get("storeProductId").getAsString());
		assertEquals(5, sent.get("quantity").getAsInt());
	}

	/**
	 * actionComplete with STANDARD_DELAY is delivered only after the looper advances by that
	 * delay, as action type 3. While the web offerwall is marked open, actionFailed delivers
	 * nothing, so heard stays at one entry.
	 */
	@Test
	public void sdkResultReachesTheListenerWithItsActionType() {
		SDKResultManager.actionComplete(SDKResult.ACTION_TYPE_FEATURED_OFFER, SDKResultManager.STANDARD_DELAY, false);
		assertTrue(heard.isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SDKResultManager.STANDARD_DELAY));
		assertEquals("ACTION_COMPLETE 3", heard.get(0));

		SDKResultManager.setWebOfferwallOpen(true);
		SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_INTERSTITIAL, 0, true);
		shadowOf(getMainLooper()).idle();
		SDKResultManager.setWebOfferwallOpen(false);
		assertEquals(1, heard.size());
		assertEquals("Cached Featured Offer", SDKResult.getActionName(12));
	}

	/**
	 * One AsyncRunnable is created but never started, and cancel is expected to pass over it. The
	 * started one spins on isCancelled, so stopped becomes true only once cancel reaches it.
	 */
	@Test
	public void cancelStopsTheStartedRunnablesAndPassesThoseNotStarted() throws Exception {
		// A one-element array lets the anonymous task set a flag that the test thread reads.
		final boolean[] stopped = new boolean[1];
		new AsyncRunnable() {
			public void task() {
			}
		};
		new AsyncRunnable() {
			public void task() {
				while (!isCancelled()) {
					Thread.yield();
				}
				stopped[0] = true;
			}
		}.start();
		AsyncRunnable.cancel();
		await(new Condition() {
			@Override
			public boolean met() {
				return stopped[0];
			}
		});
	}
}
