/*
 * Exercises the harness app by clicking the buttons and menu items of TestActivity and its helper
 * activities. It then checks toasts, dialogs, started intents and the requests the local AdServer
 * recorded. The SDK is not initialized in setUp. startInitialised fills in the publisher-inputs
 * dialog that TestActivity shows on start and waits for a session, and the first test covers that
 * dialog itself. tearDown undoes global state: it destroys the activity, releases the managers,
 * clears Request.defaultClient, which the mock wall replaces, and resets ServerConfig's private
 * serverUrl through reflection. Waits go through await, which both sleeps and advances the main
 * looper clock.
 */
package com.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.android.R;
import com.google.gson.JsonObject;
import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.DeviceManager;
import com.nativex.common.Request;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.activities.*;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.custom.views.ComplexVideoPlayerLayout;
import com.nativex.monetization.dialogs.custom.CTADialog;
import com.nativex.monetization.dialogs.custom.CTADialogTitle;
import com.nativex.monetization.dialogs.custom.FeaturedDialogTitle;
import com.nativex.monetization.dialogs.custom.FeaturedOfferDialog;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.NonRewardBanner;
import com.nativex.monetization.theme.ThemeManager;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import adserver.AdServer;

/**
 * The harness app's screens: each button leads to its SDK call and its visible result, against the
 * ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HarnessTest {
	private AdServer server;
	/**
	 * Set by start and used by tearDown; it stays null in tests that build only other activities.
	 */
	private ActivityController<TestActivity> controller;
	/**
	 * Target of click and type. advertiserScreensAndViews replaces it with another activity before
	 * using those helpers there.
	 */
	private Activity activity;

	private abstract static class Until {
		abstract boolean met();
	}

	@Before
	public void setUp() throws Exception {
		server = new AdServer().start();
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		MonetizationManager.release();
		// The mock test wall installs a MockHttpClient here, as sessionAndOfferWalls asserts;
		// clearing it keeps later tests on the real client.
		Request.defaultClient = null;
		AdvertiserManager.release();
		DeviceManager.release();
		// serverUrl is private, so it is reset by reflection. A test that chose the beta server,
		// as firstRunAsksForPublisherInputs does, would otherwise leave later tests sending
		// requests to that host.
		Field serverUrl = ServerConfig.class.getDeclaredField("serverUrl");
		serverUrl.setAccessible(true);
		serverUrl.set(null, "http://api.adservice.example/");
		server.stop();
	}

	private void await(Until until) throws InterruptedException {
		// Each of up to 600 rounds sleeps 10 ms and advances the looper clock by 50 ms, so delayed
		// posts fire. At most the looper moves 30 seconds ahead.
		for (int i = 0; i < 600 && !until.met(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(until.met());
	}

	/**
	 * showedToast matches any toast shown during the test, not only the latest one.
	 */
	private void awaitToast(final String text) throws InterruptedException {
		await(new Until() {
			boolean met() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/**
	 * At least count requests, so extra calls do not stall the wait.
	 */
	private void awaitReceived(final String call, final int count) throws InterruptedException {
		await(new Until() {
			boolean met() {
				return server.received(call).size() >= count;
			}
		});
	}

	private Intent started() throws InterruptedException {
		final Intent[] intent = new Intent[1];
		await(new Until() {
			boolean met() {
				return intent[0] != null || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		return intent[0];
	}

	/**
	 * Succeeds only when the latest dialog is of the given type, is showing, and has a TextView
	 * with exactly that text anywhere in its view tree. This also covers dialogs whose text
	 * arrives after they open.
	 */
	private Dialog awaitDialog(final Class<?> type, final String text) throws InterruptedException {
		await(new Until() {
			boolean met() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return type.isInstance(dialog) && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search over the view tree. contentEquals compares the whole text as a
	 * CharSequence, so "Offer 9" does not match "Offer 99". The loop condition checks for
	 * ViewGroup on every step, so leaf views and null skip the loop and return false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds TestActivity through create, start and resume, keeping the controller so that
	 * tearDown can run the rest of its lifecycle.
	 */
	private void start() {
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Relies on the inputs dialog being the latest dialog right after start. Only the app id is
	 * typed; the other fields keep their defaults, which the first test shows must include a valid
	 * package name.
	 */
	private void startInitialised() throws InterruptedException {
		start();
		Dialog inputs = ShadowDialog.getLatestDialog();
		((EditText) inputs.findViewById(R.id.editor_app_id)).setText("5010");
		inputs.findViewById(R.id.set_inputs_apply).performClick();
		awaitSession();
	}

	private void awaitSession() throws InterruptedException {
		await(new Until() {
			boolean met() {
				return SessionManager.hasSession();
			}
		});
	}

	/**
	 * Idling after the click lets posted work run before the caller asserts.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The theme prompt is an alert whose custom view is the EditText. The id is typed there and
	 * confirmed with the positive button.
	 */
	private void enterTheme(int button, String id) {
		click(button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(id);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void firstRunAsksForPublisherInputs() throws Exception {
		start();
		// With no stored inputs, start shows this failure toast and opens the inputs dialog.
		assertEquals("Failed to initialize PublisherManager", ShadowToast.getTextOfLatestToast());
		Dialog inputs = ShadowDialog.getLatestDialog();
		assertTrue(inputs.isShowing());
		EditText appId = (EditText) inputs.findViewById(R.id.editor_app_id);
		// App id 0 and an empty package name are each rejected with a toast. The dialog stays open
		// and the SDK remains uninitialized.
		appId.setText("0");
		inputs.findViewById(R.id.set_inputs_apply).performClick();
		assertEquals("Invalid inputs: AppId cannot be <= 0", ShadowToast.getTextOfLatestToast());
		appId.setText("5010");
		((EditText) inputs.findViewById(R.id.editor_package_name)).setText("");
		inputs.findViewById(R.id.set_inputs_apply).performClick();
		assertEquals("Invalid inputs: Package name must be valid", ShadowToast.getTextOfLatestToast());
		assertTrue(inputs.isShowing());
		assertFalse(MonetizationManager.isInitialized());

		((EditText) inputs.findViewById(R.id.editor_package_name)).setText("com.example.torch");
		((RadioButton) inputs.findViewById(R.id.radio_server_beta)).setChecked(true);
		inputs.findViewById(R.id.set_inputs_apply).performClick();
		assertFalse(inputs.isShowing());
		awaitSession();
		JsonObject create = server.received("Session/Create").get(0);
		assertEquals(5010, create.get("appId").getAsInt());
		assertEquals("beta.api.adservice.example", create.get("_host").getAsString());

		// the next run starts from the stored inputs and opens its session on resume
		controller.pause().stop().destroy();
		start();
		// The server hands out 1000 for the first session and 1001 for the next. Only one dialog
		// was shown in the whole test, so the second run did not open the inputs dialog.
		awaitToast("SessionId -> 1001");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		click(R.id.offerwall_createsession_button);
		assertEquals("SessionId -> 1001", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advertiserFormsTakeTwoClicks() throws Exception {
		startInitialised();
		// Each advertiser form needs two clicks. The first reveals its input and relabels the
		// button "Make Request"; the second submits, hides the input and restores the label.
		click(R.id.advertiser_app_was_run_button);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.advertiser_app_was_run_options).getVisibility());
		assertEquals("Make Request", ((TextView) activity.findViewById(R.id.advertiser_app_was_run_button)).getText().toString());
		type(R.id.advertiser_app_was_run_options, "abc");
		click(R.id.advertiser_app_was_run_button);
		// "abc" produces two toasts, the invalid-id one first and the parameter error last, and
		// the form closes.
		assertTrue(ShadowToast.showedToast("The entered AppId is invalid"));
		assertEquals("AppId parameter must be > 0", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.advertiser_app_was_run_options).getVisibility());
		assertEquals("AppWasRun", ((TextView) activity.findViewById(R.id.advertiser_app_was_run_button)).getText().toString());
		click(R.id.advertiser_app_was_run_button);
		type(R.id.advertiser_app_was_run_options, "5010");
		click(R.id.advertiser_app_was_run_button);
		awaitToast("Action successful.");
		assertEquals(5010, server.received("AppWasRun").get(0).get("appId").getAsInt());

		click(R.id.advertiser_action_taken_button);
		type(R.id.advertiser_action_taken_options, "0");
		click(R.id.advertiser_action_taken_button);
		assertEquals("ActionId parameter must be > 0", ShadowToast.getTextOfLatestToast());
		click(R.id.advertiser_action_taken_button);
		type(R.id.advertiser_action_taken_options, "7");
		click(R.id.advertiser_action_taken_button);
		awaitReceived("ActionTaken", 1);
		assertEquals(7, server.received("ActionTaken").get(0).get("actionId").getAsInt());

		// The billing form reopens with its fields as typed before, so "ls" is still the product
		// id when the request is sent.
		click(R.id.advertiser_billing_tracking_button);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.billing_tracking_options).getVisibility());
		type(R.id.store_product_id, "ls");
		type(R.id.cost_per_item, "cheap");
		click(R.id.advertiser_billing_tracking_button);
		assertEquals("Invalid inputs", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.billing_tracking_options).getVisibility());
		click(R.id.advertiser_billing_tracking_button);
		type(R.id.cost_per_item, "1.2");
		type(R.id.quantity, "5");
		type(R.id.product_title, "Long Sword");
		click(R.id.advertiser_billing_tracking_button);
		awaitReceived("InAppPurchase/Track", 1);
		JsonObject sent = server.received("InAppPurchase/Track").get(0);
		assertEquals("ls", sent.get("storeProductId").getAsString());
		assertEquals(5, sent.get("quantity").getAsInt());
		// The transaction time is sent in the "/Date(...)" form.
		assertTrue(sent.get("storeTransactionTimeUTC").getAsString().startsWith("/Date("));
	}

	@Test
	public void sessionAndOfferWalls() throws Exception {
		startInitialised();
		click(R.id.offerwall_createsession_button);
		assertEquals("SessionId -> 1000", ShadowToast.getTextOfLatestToast());
		click(R.id.offerwall_shof_button);
		assertEquals(OfferwallActivity.class.getName(), started().getComponent().getClassName());
		click(R.id.offerwall_showwebof_button);
		assertEquals(WebOfferwallActivity.class.getName(), started().getComponent().getClassName());

		// the mock test wall answers the offer wall's requests itself
		click(R.id.offerwall_test_button);
		assertTrue(Request.defaultClient instanceof MockHttpClient);
		ActivityController<OfferwallActivity> wall = Robolectric.buildActivity(OfferwallActivity.class, started()).setup();
		final View window = wall.get().getWindow().getDecorView();
		await(new Until() {
			boolean met() {
				return shows(window, "Offer 9");
			}
		});
		assertFalse(shows(window, "Puzzle Quest"));
		ViewGroup list = (ViewGroup) wall.get().findViewById(com.nativex.monetization.ui.OfferwallLayout.ID_OFFER_LIST);
		// an offer without a full message is clicked at once (the others open their description)
		int row = 0;
		// Finds the row whose text matches. The toast names that row's index, for example "Offer 3
		// clicked." for the fourth row.
		while (!shows(list.getChildAt(row), "Offer message\nLine 2")) {
			row++;
		}
		list.getChildAt(row).performClick();
		awaitToast("Offer " + row + " clicked.");
		// The click is answered by the mock, so the server receives no qualification request.
		assertTrue(server.received("Offer/Qualified/Get").isEmpty());
		wall.pause().stop().destroy();
	}

	@Test
	public void featuredOffers() throws Exception {
		startInitialised();
		click(R.id.featuredoffers_show_button);
		awaitDialog(FeaturedOfferDialog.class, "Dolphin Play 2").dismiss();
		click(R.id.featuredoffers_cache_button);
		awaitToast("Featured offer is available");
		click(R.id.featuredoffers_showcached_button);
		awaitDialog(FeaturedOfferDialog.class, "Dolphin Play 2").dismiss();

		click(R.id.featuredoffers_banner_button);
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The banner is added as a second child of the content frame. Dismissing empties that
		// child rather than removing it.
		assertEquals(2, content.getChildCount());
		await(new Until() {
			boolean met() {
				return shows(content.getChildAt(1), "Dolphin Play 2");
			}
		});
		click(R.id.featuredoffers_bannerdismiss_button);
		assertEquals(0, ((ViewGroup) content.getChildAt(1)).getChildCount());

		click(R.id.featuredoffers_interstitial_button);
		// The interstitial form is a FeaturedOfferDialog with the title "Featured App".
		awaitDialog(FeaturedOfferDialog.class, "Featured App");
	}

	@Test
	public void balances() throws Exception {
		startInitialised();
		click(R.id.balance_transfer_button);
		// Transfer before any fetch has nothing to send. After the fetch, it lists 50 Coins and 5
		// Gems and sends Device/Balance/Redeem. Once redeemed, both redeeming again and fetching
		// report nothing.
		assertEquals("No balances to transfer", ShadowToast.getTextOfLatestToast());
		click(R.id.balance_get_available_button);
		awaitToast("Balances are available");
		click(R.id.balance_transfer_button);
		assertEquals("Balances Transferred:\n\tCoins: 50\n\tGems: 5\n", ShadowToast.getTextOfLatestToast());
		awaitReceived("Device/Balance/Redeem", 1);
		click(R.id.balance_redeem_button);
		awaitToast("No balances were redeemed");
		click(R.id.balance_get_available_button);
		awaitToast("No balances available");
	}

	@Test
	public void maapAdsAndThemes() throws Exception {
		startInitialised();
		// The banner theme 3 and interstitial theme 4 end up in the GetFeaturedOffer queries
		// checked below.
		enterTheme(R.id.maap_change_banner_theme_button, "3");
		enterTheme(R.id.maap_change_interstitial_theme_button, "4");
		final ViewGroup container = (ViewGroup) activity.findViewById(R.id.maap_ui_container);
		click(R.id.maap_show_banner_button);
		await(new Until() {
			boolean met() {
				// A shown banner is appended as the last child of the container. Dismissing leaves
				// the container's 10 own children.
				return container.getChildAt(container.getChildCount() - 1) instanceof NonRewardBanner;
			}
		});
		assertTrue(server.received("MaapApi/GetFeaturedOffer.aspx").get(0).get("_query").getAsString().endsWith("AdUnitId=Banner&ThemeId=3"));
		click(R.id.maap_dismiss_banner_button);
		assertEquals(10, container.getChildCount());

		click(R.id.maap_get_banner_button);
		awaitToast("MAAP Banned downloaded succesfully");
		// A downloaded banner is placed inside the container's first child; the show-pending
		// button makes it visible.
		assertTrue(((ViewGroup) container.getChildAt(0)).getChildAt(0) instanceof NonRewardBanner);
		click(R.id.maap_show_pending_banner_button);
		assertEquals(View.VISIBLE, ((ViewGroup) container.getChildAt(0)).getChildAt(0).getVisibility());
		click(R.id.maap_dismiss_banner_button);
		assertEquals(0, ((ViewGroup) container.getChildAt(0)).getChildCount());

		click(R.id.maap_show_interstitial_button);
		assertEquals(InterstitialActivity.class.getName(), started().getComponent().getClassName());
		// Index 2 is the third GetFeaturedOffer request, after the shown banner and the downloaded
		// one.
		assertTrue(server.received("MaapApi/GetFeaturedOffer.aspx").get(2).get("_query").getAsString().endsWith("AdUnitId=Interstitial&ThemeId=4"));
		click(R.id.maap_get_interstitial_button);
		awaitToast("MAAP Interstitial available");
		click(R.id.maap_show_pending_interstitial_button);
		assertEquals(InterstitialActivity.class.getName(), started().getComponent().getClassName());
		// The stored interstitial is shown once; a second try only shows a toast.
		click(R.id.maap_show_pending_interstitial_button);
		assertEquals("No stored MAAP Interstitial offer to show.", ShadowToast.getTextOfLatestToast());
		click(R.id.maap_show_offerwall_button);
		assertEquals(5, started().getIntExtra("actionType", 0));
		// Restores -1 for both theme ids so that the ids set here do not carry into later tests'
		// requests.
		MonetizationManager.setNonRewardBannerThemeId(-1);
		MonetizationManager.setInterstitialThemeId(-1);
	}

	@Test
	public void rateAndUpgradeDialogs() throws Exception {
		startInitialised();
		// The first click reveals the currency fields; the second opens the dialog with the typed
		// values.
		click(R.id.general_rate_app_button);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rate_app_options).getVisibility());
		type(R.id.rate_app_currency_name, "Coins");
		type(R.id.rate_app_currency_amount, "20");
		click(R.id.general_rate_app_button);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you enjoy this app, please rate it and earn 20 Coins.", shadowOf(rate).getMessage().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("User decided to rate app", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.example.torch", started().getDataString());
		// After the dialog, the button label is back to "Rate App".
		assertEquals("Rate App", ((TextView) activity.findViewById(R.id.general_rate_app_button)).getText().toString());

		click(R.id.general_upgrade_app_buton);
		click(R.id.general_upgrade_app_buton);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade this app", shadowOf(upgrade).getTitle().toString());
		upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("User canceled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testVideoOfferAndCtaDialog() throws Exception {
		startInitialised();
		click(R.id.dialogs_testcta_button);
		// The test CTA dialog first shows without offers. "CTAOffer 4" and the 10000 reward appear
		// later in the same dialog.
		final Dialog cta = awaitDialog(CTADialog.class, "Thanks for Watching");
		assertFalse(shows(cta.getWindow().getDecorView(), "CTAOffer 4"));
		awaitDialog(CTADialog.class, "CTAOffer 4");
		await(new Until() {
			boolean met() {
				return "10000".equals(((TextView) cta.findViewById(CTADialogTitle.ID_REWARD_TITLE_QUANTITY)).getText().toString());
			}
		});
		cta.dismiss();

		// the video offer runs against the harness's own answers, not the server
		click(R.id.general_test_video_offer_button);
		Intent intent = started();
		// The test video button installs DummyServerRequestManager, so the CTA offers after the
		// video never reach the server, as the empty Offer/CTA/Get list confirms.
		assertTrue(ServerRequestManager.getInstance() instanceof DummyServerRequestManager);
		ActivityController<ComplexVideoActivity> video = Robolectric.buildActivity(ComplexVideoActivity.class, intent).setup();
		VideoView player = (VideoView) video.get().findViewById(ComplexVideoPlayerLayout.ID_VIDEO);
		assertEquals("http://media.example/DolphinPlay.ComplexVideo.New.mp4", shadowOf(player).getVideoURIString());
		// Invoking the completion listener with a null player stands for the end of playback.
		shadowOf(player).getOnCompletionListener().onCompletion(null);
		final Dialog offers = awaitDialog(CTADialog.class, "Sample Studio on Twitter");
		await(new Until() {
			boolean met() {
				return "50".equals(((TextView) offers.findViewById(CTADialogTitle.ID_REWARD_TITLE_QUANTITY)).getText().toString());
			}
		});
		assertTrue(server.received("Offer/CTA/Get").isEmpty());
		video.pause().stop().destroy();
	}

	@Test
	public void generalButtonsAndMenu() throws Exception {
		startInitialised();
		click(R.id.general_testinfo_button);
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The info dialog begins with the session id of the first session.
		assertTrue(info, info.startsWith("PublisherSessionId: 1000\n"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		shadowOf(activity).clickMenuItem(R.id.test_menu_set_test_device_ids);
		Dialog ids = ShadowDialog.getLatestDialog();
		((EditText) ids.findViewById(R.id.test_model_value)).setText("Pixel");
		ids.findViewById(R.id.test_ids_apply_button).performClick();
		assertFalse(ids.isShowing());
		// The model typed into the test ids dialog becomes the device name.
		assertEquals("Pixel", DeviceManager.getDeviceInstance(activity).getDeviceName());

		click(R.id.general_change_theme_button);
		Dialog themes = ShadowDialog.getLatestDialog();
		assertTrue(themes instanceof ThemeDialog);
		GridView grid = (GridView) themes.findViewById(R.id.prefs_list_view);
		shadowOf(grid).populateItems();
		// Clicking the second theme closes the dialog. After ThemeManager.reset, a new featured
		// dialog shows a white title.
		shadowOf(grid).performItemClick(1);
		assertFalse(themes.isShowing());
		ThemeManager.reset();
		assertEquals(Color.WHITE, new FeaturedOfferDialog(activity).<TextView>findViewById(FeaturedDialogTitle.ID_TITLE).getCurrentTextColor());
		MonetizationManager.setTheme(null);
		// The apply-discount menu item also opens a ThemeDialog.
		shadowOf(activity).clickMenuItem(R.id.test_menu_test_applydiscount);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThemeDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// While the messages item is toggled, clicking create-session adds no toast; toggling
		// again restores toasts.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(activity).clickMenuItem(R.id.test_menu_messages_enabled);
		click(R.id.offerwall_createsession_button);
		assertEquals(toasts, ShadowToast.shownToastCount());
		shadowOf(activity).clickMenuItem(R.id.test_menu_messages_enabled);

		click(R.id.general_release_button);
		// Release uninitializes the SDK. Reopening the inputs dialog shows the app id typed
		// earlier.
		assertFalse(MonetizationManager.isInitialized());
		shadowOf(activity).clickMenuItem(R.id.test_menu_set_publisher_inputs);
		assertEquals("5010", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editor_app_id)).getText().toString());
	}

	@Test
	public void chooserDialogs() throws Exception {
		Activity chooser = Robolectric.buildActivity(ChooserActivity.class).setup().get();
		String[] entries = {"Message Dialog", "Featured Dialog", "CTA Dialog", "Connectivity Dialog", "Video Dialog"};
		String[] shown = {"Messages", "Featured Offer Title", "Offer name 1", "No network connection", "Earn 500 FREE Coins"};
		// The entries are the children of the first child of the first view in the content frame,
		// in the same order as entries.
		ViewGroup list = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < entries.length; i++) {
			TextView entry = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(i);
			assertEquals(entries[i], entry.getText().toString());
			entry.performClick();
			// Each entry opens a dialog showing the paired text; it is dismissed before the next
			// click so that the wait sees the new dialog.
			awaitDialog(Dialog.class, shown[i]).dismiss();
		}
	}

	@Test
	public void advertiserScreensAndViews() throws Exception {
		// This activity uses ids from the imported R class for its own views. The three clicked
		// here send AppWasRun with app id 5010, send ActionTaken, and open the CTA dialog.
		Activity test = Robolectric.buildActivity(AdvertiserTestActivity.class).setup().get();
		test.findViewById(R.id.com_facebook_requesterror_password_changed).performClick();
		awaitReceived("AppWasRun", 1);
		assertEquals(5010, server.received("AppWasRun").get(0).get("appId").getAsInt());
		test.findViewById(R.id.com_facebook_requesterror_reconnect).performClick();
		awaitReceived("ActionTaken", 1);
		test.findViewById(R.id.com_facebook_requesterror_permissions).performClick();
		awaitDialog(CTADialog.class, "Thanks for Watching");

		activity = Robolectric.buildActivity(AdvertiserActionsActivity.class).setup().get();
		type(R.id.com_facebook_loginview_log_in_button, "5011");
		click(R.id.com_facebook_loginview_log_out_button);
		awaitReceived("AppWasRun", 2);
		assertEquals(5011, server.received("AppWasRun").get(1).get("appId").getAsInt());
		type(R.id.com_facebook_loginview_cancel_action, "8");
		click(R.id.com_facebook_loginview_log_out_action);
		awaitReceived("ActionTaken", 2);
		assertEquals(8, server.received("ActionTaken").get(1).get("actionId").getAsInt());
		// The six inputs are typed in the order of names below. Each reaches the
		// InAppPurchase/Track request as the same string.
		int[] fields = {R.id.com_facebook_usersettingsfragment_logged_in, R.id.com_facebook_placepicker_subtitle_format,
				R.id.com_facebook_placepicker_subtitle_were_here_only_format, R.id.com_facebook_choose_friends,
				R.id.com_facebook_loading, R.id.com_facebook_internet_permission_error_message};
		String[] typed = {"sword_01", "TX-777", "3.75", "USD", "2", "Magic Sword"};
		for (int i = 0; i < fields.length; i++) {
			type(fields[i], typed[i]);
		}
		click(R.id.com_facebook_requesterror_relogin);
		awaitReceived("InAppPurchase/Track", 1);
		JsonObject sent = server.received("InAppPurchase/Track").get(0);
		String[] names = {"storeProductId", "storeTransactionId", "costPerItem", "currencyLocale", "quantity", "productTitle"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(typed[i], sent.get(names[i]).getAsString());
		}

		Activity videos = Robolectric.buildActivity(VideoURLsTest.class).setup().get();
		ListView urls = (ListView) ((ViewGroup) ((ViewGroup) videos.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		shadowOf(urls).populateItems();
		// Item 5 starts no activity; item 1 starts one carrying its URL in the videoUrl extra.
		shadowOf(urls).performItemClick(5);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(urls).performItemClick(1);
		assertEquals("http://videos.example/prometheus-tlr1_320p_768k_aac.mp4", started().getStringExtra("videoUrl"));

		// Each remaining test activity builds and exposes the view the assertion names.
		assertNotNull(Robolectric.buildActivity(VideoViewActivity.class).setup().get().videoView.findViewById(ComplexVideoPlayerLayout.ID_VIDEO));
		LinearProgressBarActivity progress = Robolectric.buildActivity(LinearProgressBarActivity.class).setup().get();
		assertSame(progress.progress, ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(Robolectric.buildActivity(BlankTestActivity.class).setup().get().findViewById(BlankTestActivity.ID_LAYOUT) instanceof LinearLayout);
	}
}
