/*
 * Stand-in for the native game (libgame.so, the cocos2d-x C++ side, not part of this project): a
 * Robolectric shadow of galnofen.GalnofenCallBack that receives every native* call the Java side
 * makes and records the call's name and JSON, so that a run can print what the game received.
 * Registered in src/test/resources/robolectric.properties.
 */
package nativegame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed callback only appends a line to the static received list, in call order: the
 * method name, plus a space and the JSON argument when one is passed (the three no-argument
 * callbacks record the name alone). The real methods instead pass the call on to the game's native
 * library, so here the game never reacts to anything. Because the list is static and nothing in
 * this class empties it, entries keep piling up across calls.
 */
@Implements(className = "galnofen.GalnofenCallBack")
public class NativeGame {

	/** "name json" per call, in the order the game received them. */
	public static final List<String> received = new CopyOnWriteArrayList<String>();

	private static void record(String name, String json) {
		received.add(json == null ? name : name + " " + json);
	}

	@Implementation
	protected static void nativeOnNetworkStatusChange(String js) {
		record("nativeOnNetworkStatusChange", js);
	}

	@Implementation
	protected static void nativeOnTakeoverRequestStart(String js) {
		record("nativeOnTakeoverRequestStart", js);
	}

	@Implementation
	protected static void nativeOnTakeoverLoad(String js) {
		record("nativeOnTakeoverLoad", js);
	}

	@Implementation
	protected static void nativeOnTakeoverDismiss(String js) {
		record("nativeOnTakeoverDismiss", js);
	}

	@Implementation
	protected static void nativeOnTakeoverFail(String js) {
		record("nativeOnTakeoverFail", js);
	}

	@Implementation
	protected static void nativeOnTakeoverRequestEnd(String js) {
		record("nativeOnTakeoverRequestEnd", js);
	}

	@Implementation
	protected static void nativeOnPreviousCrashDetect() {
		record("nativeOnPreviousCrashDetect", null);
	}

	@Implementation
	protected static void nativeOnNewAppVersionAvailable(String js) {
		record("nativeOnNewAppVersionAvailable", js);
	}

	@Implementation
	protected static void nativeOnTextMessageReceive(String js) {
		record("nativeOnTextMessageReceive", js);
	}

	@Implementation
	protected static void nativeOnUntypedMessageReceive(String js) {
		record("nativeOnUntypedMessageReceive", js);
	}

	@Implementation
	protected static void nativeOnBannerAdInit(String js) {
		record("nativeOnBannerAdInit", js);
	}

	@Implementation
	protected static void nativeOnBannerAdLoad(String js) {
		record("nativeOnBannerAdLoad", js);
	}

	@Implementation
	protected static void nativeOnBannerAdDismiss(String js) {
		record("nativeOnBannerAdDismiss", js);
	}

	@Implementation
	protected static void nativeOnBannerAdFail(String js) {
		record("nativeOnBannerAdFail", js);
	}

	@Implementation
	protected static void nativeOnAppStateBackupComplete(String js) {
		record("nativeOnAppStateBackupComplete", js);
	}

	@Implementation
	protected static void nativeOnAppStateBackupFail(String js) {
		record("nativeOnAppStateBackupFail", js);
	}

	@Implementation
	protected static void nativeOnAppStateRestoreComplete(String js) {
		record("nativeOnAppStateRestoreComplete", js);
	}

	@Implementation
	protected static void nativeOnAppStateRestoreFail(String js) {
		record("nativeOnAppStateRestoreFail", js);
	}

	@Implementation
	protected static void nativeOnAppStateConflict(String js) {
		record("nativeOnAppStateConflict", js);
	}

	@Implementation
	protected static void nativeOnProductPurchaseCancel(String js) {
		record("nativeOnProductPurchaseCancel", js);
	}

	@Implementation
	protected static void nativeOnProductPurchaseComplete(String js) {
		record("nativeOnProductPurchaseComplete", js);
	}

	@Implementation
	protected static void nativeOnProductPurchaseFail(String js) {
		record("nativeOnProductPurchaseFail", js);
	}

	@Implementation
	protected static void nativeOnProductRestoreComplete(String js) {
		record("nativeOnProductRestoreComplete", js);
	}

	@Implementation
	protected static void nativeOnProductRestoreFail(String js) {
		record("nativeOnProductRestoreFail", js);
	}

	@Implementation
	protected static void nativeOnPushMessageReceive(String js) {
		record("nativeOnPushMessageReceive", js);
	}

	@Implementation
	protected static void nativeOnGooglePushRegister(String js) {
		record("nativeOnGooglePushRegister", js);
	}

	@Implementation
	protected static void nativeOnGooglePushRegistrationFail(String js) {
		record("nativeOnGooglePushRegistrationFail", js);
	}

	@Implementation
	protected static void nativeOnGooglePushUnregister(String js) {
		record("nativeOnGooglePushUnregister", js);
	}

	@Implementation
	protected static void nativeOnFacebookDialogCancel(String js) {
		record("nativeOnFacebookDialogCancel", js);
	}

	@Implementation
	protected static void nativeOnFacebookDialogFail(String js) {
		record("nativeOnFacebookDialogFail", js);
	}

	@Implementation
	protected static void nativeOnFacebookDialogResponse(String js) {
		record("nativeOnFacebookDialogResponse", js);
	}

	@Implementation
	protected static void nativeOnFacebookSessionFail(String js) {
		record("nativeOnFacebookSessionFail", js);
	}

	@Implementation
	protected static void nativeOnFacebookLogin() {
		record("nativeOnFacebookLogin", null);
	}

	@Implementation
	protected static void nativeOnFacebookCancelLogin() {
		record("nativeOnFacebookCancelLogin", null);
	}

	@Implementation
	protected static void nativeOnFacebookLogout() {
		record("nativeOnFacebookLogout", null);
	}

	@Implementation
	protected static void nativeOnFacebookApiResponse(String js) {
		record("nativeOnFacebookApiResponse", js);
	}

	@Implementation
	protected static void nativeOnFacebookApiFail(String js) {
		record("nativeOnFacebookApiFail", js);
	}

	@Implementation
	protected static void nativeOnProductMessageReceive(String js) {
		record("nativeOnProductMessageReceive", js);
	}

	@Implementation
	protected static void nativeOnDownloadStart(String js) {
		record("nativeOnDownloadStart", js);
	}

	@Implementation
	protected static void nativeOnDownloadComplete(String js) {
		record("nativeOnDownloadComplete", js);
	}

	@Implementation
	protected static void nativeOnDownloadCancel(String js) {
		record("nativeOnDownloadCancel", js);
	}

	@Implementation
	protected static void nativeOnDownloadPause(String js) {
		record("nativeOnDownloadPause", js);
	}

	@Implementation
	protected static void nativeOnDownloadFail(String js) {
		record("nativeOnDownloadFail", js);
	}

	@Implementation
	protected static void nativeOnDownloadProgressChange(String js) {
		record("nativeOnDownloadProgressChange", js);
	}
}
