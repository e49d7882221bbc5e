/*
 * Drives the SDK's public entry points under Robolectric against a local AdServer. Each test opens
 * a screen as an activity or a dialog, clicks its views, then checks the intents started, the
 * requests the server recorded, and what reached the SDK result listener. setUp starts the server,
 * registers a listener that appends "RESULT actionType" strings to a shared list, initializes the
 * SDK and waits for a session. tearDown releases the SDK and waits for its Session/End call before
 * stopping the server. Every check that depends on background work goes through await, which polls
 * a condition while draining the main looper.
 */
package com.nativex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.nativex.common.ServerConfig;
import com.nativex.monetization.DialogInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.*;
import com.nativex.monetization.custom.views.ComplexVideoPlayerLayout;
import com.nativex.monetization.dialogs.custom.*;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.*;
import com.nativex.monetization.manager.*;
import com.nativex.monetization.nonreward.*;
import com.nativex.monetization.theme.*;
import com.nativex.monetization.ui.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

/**
 * The ad SDK's screens, opened through MonetizationManager against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private AdServer server;
	private Application app;
	private Activity activity;
	/**
	 * Collects each "RESULT actionType" string the SDK listener reports, plus the strings the
	 * tests' own callbacks add. Tests look entries up with awaitHeard or compare the whole list
	 * through toString. The list is wrapped as synchronized because the listener adds to it while
	 * the test reads it.
	 */
	private final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * A condition that await polls; the anonymous subclasses capture test locals, which must
	 * therefore be final.
	 */
	private abstract static class Until {
		abstract boolean met();
	}

	@Before
	public void setUp() throws Exception {
		// The server is started before initialize so that the session request made during
		// initialization has somewhere to go.
		server = new AdServer().start();
		app = RuntimeEnvironment.getApplication();
		MonetizationManager.setSDKResultListener(new OnSDKResult() {
			@Override
			public void onResult(SDKResult result, Integer actionType) {
				heard.add(result + " " + actionType);
			}
		});
		MonetizationManager.initialize(app, "Test App", 5010, "user", "com.example.torch");
		// Session creation finishes asynchronously, so each test begins only after a session
		// exists.
		await(new Until() {
			boolean met() {
				return SessionManager.hasSession();
			}
		});
		// A plain host activity for the dialogs and banners that take an Activity argument.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// Target count for Session/End: the calls already received plus one if a session is still
		// open. The wait below therefore ends once release has sent its end call, or at once when
		// no session was open (target equals current count, e.g. 0 + 0).
		final int ends = server.received("Session/End").size() + (SessionManager.hasSession() ? 1 : 0);
		MonetizationManager.release();
		await(new Until() {
			boolean met() {
				return server.received("Session/End").size() >= ends;
			}
		});
		// Clears any theme a test set, such as the DarkTheme in dialogsAndTheme, so it does not
		// reach the next test.
		MonetizationManager.setTheme(null);
		server.stop();
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and then idling the main looper so that posted
	 * callbacks run. The whole wait lasts at least about 5 seconds when the condition never holds.
	 * The final assertTrue fails the test if the condition is still false after the last round.
	 */
	private void await(Until until) throws InterruptedException {
		for (int i = 0; i < 500 && !until.met(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(until.met());
	}

	/**
	 * Uses contains, so an entry that was already heard satisfies the wait at once; nothing is
	 * removed from the list.
	 */
	private void awaitHeard(final Object entry) throws InterruptedException {
		await(new Until() {
			boolean met() {
				return heard.contains(entry);
			}
		});
	}

	/**
	 * The one-element array lets the condition store the intent it pops. Checking intent[0] first
	 * matters because await calls met once more after the loop; without that check, this extra
	 * call would pop the next started intent and could fail.
	 */
	private Intent started() throws InterruptedException {
		final Intent[] intent = new Intent[1];
		await(new Until() {
			boolean met() {
				return intent[0] != null || (intent[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		return intent[0];
	}

	/**
	 * Waits for the latest dialog to be non-null and different from previous. Passing null accepts
	 * any dialog; passing the dialog last seen waits for a newly shown one.
	 */
	private Dialog awaitDialog(final Dialog previous) throws InterruptedException {
		await(new Until() {
			boolean met() {
				return ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Recollects the matching direct children on every poll and succeeds only on an exact count.
	 * With count 10 and 12 children, the wait never succeeds and the test fails.
	 */
	private List<View> children(final ViewGroup group, final Class<?> type, final int count) throws InterruptedException {
		final List<View> found = new ArrayList<View>();
		await(new Until() {
			boolean met() {
				found.clear();
				for (int i = 0; i < group.getChildCount(); i++) {
					if (type.isInstance(group.getChildAt(i))) {
						found.add(group.getChildAt(i));
					}
				}
				return found.size() == count;
			}
		});
		return found;
	}

	@Test
	public void nativeOfferWall() throws Exception {
		MonetizationManager.showOfferWall();
		// The offer wall activity is built from the intent the SDK started, so it receives the
		// SDK's own extras.
		ActivityController<OfferwallActivity> wall = Robolectric.buildActivity(OfferwallActivity.class, started()).setup();
		PullToLoadMoreView list = (PullToLoadMoreView) wall.get().findViewById(OfferwallLayout.ID_OFFER_LIST);
		// The first page shows 10 rows; pulling at the bottom loads two more, for 12.
		children(list, OfferwallRow.class, 10);
		list.onPullToRefreshBottom();
		List<View> rows = children(list, OfferwallRow.class, 12);
		// Clicking row 1 opens its description and finishes the wall; the description intent is
		// kept and used below. Row 0 goes straight to the store.
		rows.get(1).performClick();
		Intent description = started();
		assertTrue(wall.get().isFinishing());
		rows.get(0).performClick();
		assertEquals("market://details?id=com.example.puzzlequest", started().getDataString());
		awaitHeard("LEAVING_APPLICATION 1");
		wall.destroy();

		ActivityController<OfferDescriptionActivity> about = Robolectric.buildActivity(OfferDescriptionActivity.class, description).setup();
		about.get().findViewById(OfferDescriptionActivity.ID_BUTTON).performClick();
		assertEquals("market://details?id=com.example.farmdays", started().getDataString());
		assertTrue(about.get().isFinishing());
		about.destroy();

		ActivityController<OfferHistoryActivity> history = Robolectric.buildActivity(OfferHistoryActivity.class).setup();
		rows = children((ViewGroup) history.get().findViewById(OfferHistoryActivity.ID_LIST), OfferLayout.class, 2);
		assertEquals("Puzzle Quest", ((TextView) rows.get(0).findViewById(OfferLayout.ID_NAME)).getText());
		history.destroy();
		// Clearing drops the entries heard so far. Advancing the clock 2 seconds after the screens
		// are destroyed must then yield exactly one ACTION_COMPLETE 1 and nothing else.
		heard.clear();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("[ACTION_COMPLETE 1]", heard.toString());
	}

	@Test
	public void webOfferWalls() throws Exception {
		assertTrue(MonetizationManager.showNonRewardWebOfferWall());
		Intent maap = started();
		// The non-reward wall is started with actionType 5 and a URL that carries the current
		// session id.
		assertEquals(5, maap.getIntExtra("actionType", 0));
		assertTrue(maap.getStringExtra("WebOfferwallUrl").endsWith("MaapApi/Offerwall.aspx?SessionId=" + SessionManager.getSessionId()));

		assertTrue(MonetizationManager.showWebOfferWall());
		ActivityController<WebOfferwallActivity> wall = Robolectric.buildActivity(WebOfferwallActivity.class, started()).setup();
		WebView web = (WebView) wall.get().findViewById(WebOfferwallActivity.LAYOUT_WEBVIEW_ID);
		assertEquals(ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Offerwall/Web?SessionId=") + SessionManager.getSessionId(),
				shadowOf(web).getLastLoadedUrl());
		// A second launch while the wall is open closes at once and leaves the open wall's state alone.
		ActivityController<WebOfferwallActivity> again = Robolectric.buildActivity(WebOfferwallActivity.class, wall.getIntent()).create();
		assertTrue(again.get().isFinishing());
		again.destroy();
		// Advancing 2 seconds after the duplicate is destroyed must report nothing, so the
		// duplicate produces no ACTION_COMPLETE.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(heard.isEmpty());
		// The client returns true for store links and starts a store intent itself, reporting
		// LEAVING_APPLICATION 2 at once.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.puzzlequest"));
		assertEquals("market://details?id=com.example.puzzlequest", started().getDataString());
		assertEquals("LEAVING_APPLICATION 2", heard.get(0));
		// The dismiss link only finishes the wall. ACTION_COMPLETE 2 is awaited only after the
		// full lifecycle teardown and a 2-second clock advance.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "webview:dismissView");
		assertTrue(wall.get().isFinishing());
		wall.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitHeard("ACTION_COMPLETE 2");
	}

	@Test
	public void interstitialAndBanner() throws Exception {
		MonetizationManager.setInterstitialThemeId(3);
		assertTrue(MonetizationManager.showInterstitial(activity));
		ActivityController<InterstitialActivity> ad = Robolectric.buildActivity(InterstitialActivity.class, started()).setup();
		// The theme id set above is appended to the first GetFeaturedOffer request's query, which
		// the server records under "_query".
		assertTrue(server.received("MaapApi/GetFeaturedOffer.aspx").get(0).get("_query").getAsString().endsWith("AdUnitId=Interstitial&ThemeId=3"));
		WebView view = (WebView) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Dolphin Play 2"));
		// The dismiss link is handled (true), reports ACTION_COMPLETE 6 before returning, and
		// finishes the activity.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "w3imaap:dismissView"));
		assertEquals("ACTION_COMPLETE 6", heard.get(0));
		assertTrue(ad.get().isFinishing());
		ad.destroy();

		// Passing false downloads the interstitial without showing it. showPendingInterstitial
		// then starts it once, and a second call returns false because nothing is pending.
		MonetizationManager.showInterstitial(activity, new OnInterstitialDownloadComplete() {
			@Override
			public void downloadComplete(boolean success) {
				heard.add("downloaded " + success);
			}
		}, false);
		awaitHeard("downloaded true");
		assertTrue(MonetizationManager.showPendingInterstitial(activity));
		assertTrue(started().getStringExtra(InterstitialActivity.EXTRA_HTML_DATA).contains("w3imaap:dismissView"));
		assertFalse(MonetizationManager.showPendingInterstitial(activity));

		FrameLayout container = new FrameLayout(activity);
		// The container gets id 4242 so that showNonRewardBanner can find it by id in the
		// activity's content.
		container.setId(4242);
		activity.setContentView(container);
		MonetizationManager.setNonRewardBannerThemeId(5);
		assertTrue(MonetizationManager.showNonRewardBanner(activity, 4242, null, Gravity.BOTTOM));
		NonRewardBanner banner = (NonRewardBanner) children(container, NonRewardBanner.class, 1).get(0);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// Index 2 is the third GetFeaturedOffer request: the shown interstitial, the stored one,
		// then this banner.
		assertTrue(server.received("MaapApi/GetFeaturedOffer.aspx").get(2).get("_query").getAsString().endsWith("AdUnitId=Banner&ThemeId=5"));
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "market://details?id=com.example.bikerace");
		assertEquals("market://details?id=com.example.bikerace", started().getDataString());
		awaitHeard("LEAVING_APPLICATION 7");
		MonetizationManager.destroyNonRewardBanner();
		assertEquals(0, container.getChildCount());

		// A banner and an interstitial asked for together each reach their own listener.
		MonetizationManager.showInterstitial(activity, new OnInterstitialDownloadComplete() {
			@Override
			public void downloadComplete(boolean success) {
				heard.add("stored " + success);
			}
		}, false);
		MonetizationManager.showNonRewardBanner(activity, new BannerCreated() {
			@Override
			public void bannerCreated(View created) {
				heard.add("banner " + (created != null));
			}
		}, false);
		awaitHeard("stored true");
		awaitHeard("banner true");
		// A banner asked for with no listener is kept for getBanner.
		MonetizationManager.destroyNonRewardBanner();
		// With no listener, createBanner still returns true, and the finished banner is reachable
		// only through getBanner.
		assertTrue(NonRewardManager.createBanner(activity, null, false));
		await(new Until() {
			boolean met() {
				return NonRewardManager.getBanner() != null;
			}
		});
	}

	@Test
	public void featuredOffer() throws Exception {
		MonetizationManager.showFeaturedOfferDialog(activity);
		// Passing null accepts whichever dialog appears first.
		Dialog dialog = awaitDialog(null);
		assertEquals("Dolphin Play 2", ((TextView) dialog.findViewById(OfferLayout.ID_NAME)).getText());
		dialog.findViewById(FeaturedDialogBody.ID_BUTTON).performClick();
		assertEquals("market://details?id=com.example.dolphinplay", started().getDataString());
		awaitHeard("LEAVING_APPLICATION 3");

		// The listener hears "cached true" once the offer is stored; showCachedFeaturedOffer then
		// opens it without a new wait on the network.
		MonetizationManager.getAndCacheFeaturedOffer(activity, new ResponseListener() {
			@Override
			public void onComplete(boolean success) {
				heard.add("cached " + success);
			}
		});
		awaitHeard("cached true");
		MonetizationManager.showCachedFeaturedOffer(activity);
		// The close button and, further down, the back key each hide the dialog and report
		// ACTION_COMPLETE 12.
		dialog = awaitDialog(dialog);
		dialog.findViewById(FeaturedDialogTitle.ID_CLOSE).performClick();
		assertFalse(dialog.isShowing());
		awaitHeard("ACTION_COMPLETE 12");
		MonetizationManager.showFeaturedOfferDialog(activity);
		dialog = awaitDialog(dialog);
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		awaitHeard("ACTION_COMPLETE 12");

		FrameLayout container = new FrameLayout(activity);
		// The banner goes into a container that is never attached to a window, at position 0.
		MonetizationManager.showFeaturedOfferBanner(container, null, 0);
		children(container, OfferLayout.class, 1).get(0).performClick();
		assertEquals("market://details?id=com.example.dolphinplay", started().getDataString());
		awaitHeard("LEAVING_APPLICATION 4");
		// Dismissing removes every child from the container and reports ACTION_COMPLETE 4.
		MonetizationManager.dismissFeaturedOfferBanner();
		assertEquals(0, container.getChildCount());
		awaitHeard("ACTION_COMPLETE 4");

		MonetizationManager.showFeaturedOfferInterstitial(activity);
		dialog = awaitDialog(dialog);
		assertNotNull(NonRewardManager.getFeaturedOffer());
		dialog.findViewById(FeaturedDialogBody.ID_BUTTON).performClick();
		assertEquals("market://details?id=com.example.dolphinplay", started().getDataString());
		awaitHeard("LEAVING_APPLICATION 6");
		// Index 2 is the third click request: the dialog click, the banner click, then this
		// interstitial click, which carries nonReward true.
		assertTrue(server.received("Device/Offer/Click/Put").get(2).get("nonReward").getAsBoolean());
	}

	@Test
	public void complexVideoThenCtaDialog() throws Exception {
		// The action URL goes through ServerConfig so that it points at the configured server.
		String actionUrl = ServerConfig.applyConfiguration("PublicServices/AfppApiRestV1.svc/Device/Offer/Action/Put");
		new ActivityManager().startComplexVideoOfferActivity(activity, "http://media.adservice.example/dolphinplay.mp4", actionUrl, "1656", 5359, 2);
		ActivityController<ComplexVideoActivity> video = Robolectric.buildActivity(ComplexVideoActivity.class, started()).setup();
		VideoView player = (VideoView) video.get().findViewById(ComplexVideoPlayerLayout.ID_VIDEO);
		assertEquals("http://media.adservice.example/dolphinplay.mp4", shadowOf(player).getVideoURIString());
		// Calling the completion listener directly stands for the end of playback; a null player
		// is passed.
		shadowOf(player).getOnCompletionListener().onCompletion(null);

		final Dialog dialog = awaitDialog(null);
		// The reward quantity reads "50" only once the dialog's data has loaded, so it is polled
		// rather than read once.
		await(new Until() {
			boolean met() {
				return "50".equals(((TextView) dialog.findViewById(CTADialogTitle.ID_REWARD_TITLE_QUANTITY)).getText().toString());
			}
		});
		// Finishing the video sends exactly one Device/Offer/Action/Put request.
		assertEquals(1, server.received("Device/Offer/Action/Put").size());
		children((ViewGroup) dialog.findViewById(CTADialogBody.ID_VIEW_FLIPPER), OfferLayout.class, 2).get(0).performClick();
		assertEquals("market://details?id=com.example.dolphinplay", started().getDataString());
		awaitHeard("LEAVING_APPLICATION 2");
		video.destroy();
	}

	@Test
	public void dialogsAndTheme() throws Exception {
		DialogInputs inputs = new DialogInputs();
		// Amount and name fill the rate message, as in "earn 20 Coins".
		inputs.setCurrencyAmount(20);
		inputs.setCurrencyName("Coins");
		ClickListenerV2 listener = new ClickListenerV2() {
			@Override
			public void onClick(int action, boolean isPositive) {
				heard.add(action + " " + isPositive);
			}
		};
		MonetizationManager.rateMyApp(activity, inputs, listener);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you enjoy this app, please rate it and earn 20 Coins.", shadowOf(rate).getMessage().toString());
		// The positive button opens the store page of the package given to initialize.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.example.torch", started().getDataString());
		MonetizationManager.upgradeMyApp(activity, inputs, listener);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The exact list shows that the listener was called only twice: rate positive, then
		// upgrade negative, in that order, with the actions 100 and 101 as reported.
		assertEquals("[100 true, 101 false]", heard.toString());

		assertTrue(DialogManager.getInstance().showNoNetrowkConnectivityDialog(activity).isShowing());
		// Passing the current latest dialog makes the wait skip the connectivity dialog and catch
		// the redeem dialog.
		MonetizationManager.redeemCurrency(activity, null, true);
		awaitDialog(ShadowDialog.getLatestDialog());
		assertEquals("You have earned 50 Coins, 5 Gems.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The title is black by default. After setTheme and ThemeManager.reset, a newly built
		// dialog shows a white title.
		assertEquals(Color.BLACK, new FeaturedOfferDialog(activity).<TextView>findViewById(FeaturedDialogTitle.ID_TITLE).getCurrentTextColor());
		MonetizationManager.setTheme(new DarkTheme());
		ThemeManager.reset();
		assertEquals(Color.WHITE, new FeaturedOfferDialog(activity).<TextView>findViewById(FeaturedDialogTitle.ID_TITLE).getCurrentTextColor());
	}
}
