/*
 * Drives the game's native bridge the way the native game calls it. Each test boots the
 * monsterGemIsland activity against a local GameServicesServer and calls bridge methods by name
 * through Launch.bridge. It then checks the returned values, the calls the server recorded, or the
 * callbacks collected in NativeGame.received. The before hook clears the static Galnofen instance
 * and the received list, starts a server and points the API URL property at it; the after hook
 * stops the server and clears the property. Every wait goes through waitFor, which idles the main
 * looper between checks so that work posted there can run. Tests that change server data do so
 * before start(), so the data is in place when init is answered.
 */
package galnofen;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.FacebookActivity;
import com.quavobex.google.monstergemisland.monsterGemIsland;

import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.plugins.EventaPlugin;
import galnofen.server.GameServicesServer;
import googlepush.GooglePushService;
import launch.Launch;
import nativegame.NativeGame;
import nativegame.NativeGameLibrary;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The game's jobs through the bridge methods, called as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

	/**
	 * Records each call it gets; serverCalled reads those records and tabletBacksUp calls its
	 * methods directly.
	 */
	private GameServicesServer server;
	/**
	 * Returned by Launch.deviceStandIns; received() calls its answerRequests on every poll so that
	 * push work, such as the token register, can complete.
	 */
	private GooglePushService push;
	/**
	 * Set by start(); the Facebook and banner tests need the real activity for results and views.
	 */
	private Activity game;

	@Before
	public void standIns() throws Exception {
		// Without this, a Galnofen booted by an earlier test would be reused instead of booting
		// against this test's server.
		GalnofenRun.forget();
		// Drops callbacks left by an earlier test so that last() cannot match them.
		NativeGame.received.clear();
		server = new GameServicesServer().start();
		// Set before start() so the app sends its API calls to this server's URL.
		System.setProperty(Galnofen.API_URL_PROPERTY, server.getUrl());
		push = Launch.deviceStandIns();
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty(Galnofen.API_URL_PROPERTY);
	}

	/**
	 * setup() takes the activity through create and resume. Waiting on isReady alone is not
	 * enough, since ready is set before init is sent; a non-null app status shows that init was
	 * answered.
	 */
	private void start() throws Exception {
		game = Robolectric.buildActivity(monsterGemIsland.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// ready, and init answered (ready comes before init is sent)
				return (Boolean) Launch.bridge("galnofen_isReady") && Galnofen.getAppStatus() != null;
			}
		});
	}

	/** Waits until the game has received the native call, and gives its JSON (the latest one). */
	private String received(final String name) throws Exception {
		// Each poll answers pending push requests first, so callbacks that wait on push can be
		// delivered.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				push.answerRequests();
				return last(name) != null;
			}
		});
		String json = last(name);
		// Clearing everything, not just this name, makes the next received() for the same name
		// wait for a fresh call. The conflict test relies on this because nativeOnAppStateConflict
		// and nativeOnAppStateRestoreComplete each arrive twice.
		NativeGame.received.clear();
		return json;
	}

	/**
	 * Keeps the last match, and matches only the exact name or the name followed by a space, so a
	 * longer name sharing the prefix is skipped. The text after the name is trimmed:
	 * "nativeOnFacebookSessionFail {}" gives "{}", and a bare name gives "", which still counts as
	 * received.
	 */
	private static String last(String name) {
		String found = null;
		for (String call : NativeGame.received) {
			if (call.equals(name) || call.startsWith(name + " ")) {
				found = call.substring(name.length()).trim();
			}
		}
		return found;
	}

	/**
	 * Waits until any recorded call used this method; the recorded calls are not cleared.
	 */
	private void serverCalled(final String method) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (GameServicesServer.Call call : server.getCalls()) {
					if (call.method.equals(method)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void theGameStartsAndAnswersFromWhatTheServerAndPushGave() throws Exception {
		start();
		assertTrue(NativeGameLibrary.loaded);
		// The app status comes back through the bridge as the integer 1.
		assertEquals(1, Launch.bridge("galnofen_getAppStatus"));
		assertEquals(Galnofen.getDeviceId().getInstallId(),
				new JSONObject((String) Launch.bridge("galnofen_getDeviceID")).getString("installID"));
		assertEquals(server.getData().getJSONObject("envars").getJSONObject("cargo").toString(),
				Launch.bridge("galnofen_getGalnofenEnvarsCargo"));
		// The token handed to the native game on register must match what the getter returns
		// afterwards.
		String token = received("nativeOnGooglePushRegister");
		assertEquals(token, Launch.bridge("galnofen_getPushDeviceToken"));
	}

	@Test
	public void executeApiAndAppEventsReachTheServerAndTheEventPlugins() throws Exception {
		// Adds an eventa entry to the server's plugin envars before start, so the plugin is
		// configured when init is answered.
		server.getData().getJSONObject("envars").getJSONObject("plugins").put("eventa", new JSONObject());
		// The events list is static, so entries from other tests are cleared first.
		EventaPlugin.events.clear();
		start();
		Launch.bridge("galnofen_executeAPI", "getAppState", new JSONObject().put("owner", "bridge"));
		serverCalled("getAppState");
		Launch.bridge("galnofen_reportGalnofenAppEvent", "levelUp", new JSONObject().put("level", "3"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The params object reaches the plugin as a map string, so {"level":"3"} is
				// recorded as {level=3}.
				return EventaPlugin.events.contains("eventa levelUp {level=3}");
			}
		});
	}

	/** Another device of the player backs up a change over what the server holds. */
	private void tabletBacksUp(String name, String value) throws Exception {
		// Uses the same apiKey but installId "tablet", so the server sees a second device for
		// owner p1. The method reads the checksum the server holds and sends it with setAppState,
		// so the write builds on the server's latest state and leaves the phone's local copy
		// behind.
		JSONObject header = new JSONObject().put("apiKey", server.getData().getString("apiKey")).put("installId", "tablet");
		GameServicesServer.Method getAppState = server.getMethod("getAppState");
		String held = getAppState.call(new GameServicesServer.Call("getAppState", header, new JSONObject().put("owner", "p1")))
				.getString("appChecksum");
		server.getMethod("setAppState").call(new GameServicesServer.Call("setAppState", header, new JSONObject().put("owner", "p1")
				.put("appChecksum", held).put("appState", new JSONObject().put("data", new JSONObject().put(name, value)))));
	}

	@Test
	public void appStateThroughTheBridgeWithAConflictResolvedEachWay() throws Exception {
		start();
		assertEquals("", Launch.bridge("galnofen_anonymousOwner"));
		assertEquals(true, Launch.bridge("galnofen_setWithName", "coins", "10", "p1"));
		assertEquals(true, Launch.bridge("galnofen_setWithName", "gone", "1", "p1"));
		// Called without a value, setWithName drops the name: containsName then reports false, and
		// getNamesWithOwner lists only coins.
		assertEquals(true, Launch.bridge("galnofen_setWithName", "gone", "p1"));
		assertEquals("10", Launch.bridge("galnofen_getWithName", "coins", "p1"));
		assertEquals(true, Launch.bridge("galnofen_containsName", "coins", "p1"));
		assertEquals(false, Launch.bridge("galnofen_containsName", "gone", "p1"));
		assertEquals("[\"coins\"]", Launch.bridge("galnofen_getNamesWithOwner", "p1"));
		assertEquals(true, Launch.bridge("galnofen_saveWithOwner", "p1"));
		assertEquals(true, Launch.bridge("galnofen_backupWithOwner", "p1"));
		// The backup completion callback names the owner it was for.
		assertEquals("p1", new JSONObject(received("nativeOnAppStateBackupComplete")).getString("owner"));

		// The server now holds 20 while the phone saves 11, so the restore reports a conflict
		// carrying the server's 20. Taking the server data leaves coins at 20.
		tabletBacksUp("coins", "20");
		Launch.bridge("galnofen_setWithName", "coins", "11", "p1");
		Launch.bridge("galnofen_saveWithOwner", "p1");
		Launch.bridge("galnofen_restoreWithOwner", "p1");
		assertTrue(received("nativeOnAppStateConflict").contains("20"));
		Launch.bridge("galnofen_replaceConflictFromServerData");
		received("nativeOnAppStateRestoreComplete");
		assertEquals("20", Launch.bridge("galnofen_getWithName", "coins", "p1"));

		// The same kind of conflict, with 30 on the server and 12 locally, is resolved from local
		// data this time, so 12 stays.
		tabletBacksUp("coins", "30");
		Launch.bridge("galnofen_setWithName", "coins", "12", "p1");
		Launch.bridge("galnofen_saveWithOwner", "p1");
		Launch.bridge("galnofen_restoreWithOwner", "p1");
		received("nativeOnAppStateConflict");
		Launch.bridge("galnofen_restoreConflictFromLocalData");
		received("nativeOnAppStateRestoreComplete");
		assertEquals("12", Launch.bridge("galnofen_getWithName", "coins", "p1"));
	}

	@Test
	public void downloadsProductsAndUnpaidPurchasesThroughTheBridge() throws Exception {
		start();
		// Passes a name, the server's file URL, an empty string and a params object; the bridge
		// answers true, and completion arrives later as a callback.
		assertEquals(true, Launch.bridge("galnofen_downloadManagerDownloadFile", "levels.json", server.getFileUrl("levels.json"), "",
				new JSONObject().put("pack", 1)));
		received("nativeOnDownloadComplete");
		assertTrue(((String) Launch.bridge("galnofen_downloadManagerQueryAll")).contains("levels.json"));
		// Cancelling a name that was never queued answers false.
		assertEquals(false, Launch.bridge("galnofen_downloadManagerCancel", "nothing.json"));

		// Of the ids gem and unknown, only one product is found; an unknown package id yields an
		// empty JSON array.
		assertEquals(1, new JSONArray((String) Launch.bridge("galnofen_queryProductsByIdsArray", "[\"gem\", \"unknown\"]")).length());
		assertEquals("[]", Launch.bridge("galnofen_queryProductPackagesByIdsArray", "[\"unknown\"]"));
		Launch.bridge("galnofen_purchaseWithPackageId", "gems100");
		// The purchase ends in a cancel callback that names the package.
		assertTrue(received("nativeOnProductPurchaseCancel").contains("gems100"));
		Launch.bridge("galnofen_restorePurchase");
		received("nativeOnProductRestoreComplete");
	}

	@Test
	public void takeoversBannersAndFacebookThroughTheBridge() throws Exception {
		JSONObject envars = server.getData().getJSONObject("envars");
		// Configures adcolony and lists it as the only plugin for the video takeover. The
		// mediation JSON uses unquoted keys, which org.json accepts.
		envars.getJSONObject("plugins").put("adcolony", new JSONObject().put("appId", "app1").put("zoneId", "zone1"));
		envars.put("mediation", new JSONObject("{takeover: {video: {plugins: [adcolony]}}}"));
		start();
		assertEquals(true, Launch.bridge("galnofen_hasTakeover", "video"));
		assertEquals(false, Launch.bridge("galnofen_hasTakeover", "none"));
		Launch.bridge("galnofen_loadTakeoverForName", "video", "", "{\"n\":1}");
		// The params string comes back inside the callback JSON as an escaped string, so {"n":1}
		// appears there as \"n\":1.
		assertTrue(received("nativeOnTakeoverRequestEnd").contains("\\\"n\\\":1"));

		Launch.bridge("galnofen_loadBannerAdWithName", "top", "{}");
		// No banner mediation is configured, so the load reports failure.
		received("nativeOnBannerAdFail");

		Launch.bridge("galnofen_facebookLoginWithReadPermissions");
		// Login starts an activity for result. The test builds that screen from the same intent,
		// clicks its button1, and hands the screen's result code and intent back to the game's
		// onActivityResult.
		ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(FacebookActivity.class, login.intent).setup().get();
		screen.findViewById(android.R.id.button1).performClick();
		shadowOf(game).callOnActivityResult(login.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		received("nativeOnFacebookLogin");
		assertEquals(true, Launch.bridge("galnofen_isFacebookLoggedIn"));
		Launch.bridge("galnofen_facebookLogout");
		received("nativeOnFacebookLogout");
		assertFalse((Boolean) Launch.bridge("galnofen_isFacebookLoggedIn"));
		// Even with a null argument, the callback sends an empty JSON object.
		new GalnofenCallBack().onFacebookSessionFail(null);
		assertEquals("{}", received("nativeOnFacebookSessionFail"));
	}

	@Test
	public void aBannerAlignmentSetWhileNoBannerIsShownIsTakenByTheNextBanner() throws Exception {
		start();
		// Both alignments are set while no banner is shown; only the later one, 1, must apply once
		// a banner view arrives.
		Launch.bridge("galnofen_setBannerAlign", 0);
		Launch.bridge("galnofen_setBannerAlign", 1);
		View banner = new FrameLayout(game);
		((GalnofenCocosActivity) game).setBannerView(banner);
		// Idles the main looper so anything setBannerView posted there runs before the layout
		// params are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Alignment 1 ends up as ALIGN_PARENT_BOTTOM on the banner's RelativeLayout params.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}
}
