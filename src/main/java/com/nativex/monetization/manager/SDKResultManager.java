/*
 * Delivers SDK results (action complete, leaving the app, action failed) for an action type to
 * MonetizationSharedDataManager.fireOnSDKResult, either at once or after a delay. Delayed results
 * go through one static Handler as messages: the action type is msg.what, the result ordinal is
 * arg1, the noActivity flag is arg2 and the SDKResult is obj. Six static flags, set through the
 * setters, record which SDK screens are open. A delayed result flagged noActivity is dropped if
 * any of those screens is open when it comes due. Each sending method catches and logs exceptions
 * instead of throwing them.
 */
package com.nativex.monetization.manager;

import android.os.Handler;
import android.os.Message;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;

public class SDKResultManager {
	/**
	 * It is created in the static block without a Looper argument, so it runs on the Looper of the
	 * thread that first loads this class, and that thread must have a Looper.
	 */
	private static final Handler handler;
	public static final long STANDARD_DELAY = 1000;
	public static final long REQUESTS_DELAY = 5000;

	/**
	 * These flags are written only through the setters below and read only by isSDKActivityOpen.
	 */
	private static boolean nativeOfferWallOpen = false;
	private static boolean webOfferWallOpen = false;
	private static boolean offerDescriptionOpen = false;
	private static boolean historyOpen = false;
	private static boolean interstitialOpen = false;
	private static boolean complexVideoOpen = false;

	static {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Remove any other pending messages of this action type
					// before dispatching the callback
					removeMessages(msg.what);
					// arg2 is 1 when the caller asked for noActivity; such a result is dropped
					// while any SDK screen is open, and since removeMessages above cleared the queue for this
					// type, it is not retried.
					if (msg.arg2 <= 0 || !isSDKActivityOpen()) {
						// The switch calls the immediate overload with msg.what as the type, so a
						// delayed result ends in the same fireOnSDKResult call; other SDKResult
						// values are ignored.
						SDKResult callback = (SDKResult) msg.obj;
						switch (callback) {
						case ACTION_COMPLETE:
							actionComplete(msg.what);
							break;
						case LEAVING_APPLICATION:
							userLeavesApp(msg.what);
							break;
						case ACTION_FAILED:
							actionFailed(msg.what);
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// arg1 holds the result ordinal that was stored when the message was queued.
					Log.e("SDKResultManager handler: Failed to handle delayed event " 
							+ SDKResult.valueOf(msg.arg1) 
							+ " for " + SDKResult.getActionName(msg.what) + " action.");
				}
			}
		};
	}

	public static void actionComplete(Integer type) {
		if (type == null) {
			return;
		}

		try {
			MonetizationSharedDataManager.fireOnSDKResult(SDKResult.ACTION_COMPLETE, type);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + type, e);
		}
	}

	/**
	 * Queues the result instead of firing it. Because the type becomes msg.what,
	 * cancelCallback(type) removes it, and when the first queued message of a type is handled, any
	 * others of that type still pending are discarded. For example, actionComplete(5, 1000, true)
	 * fires after one second, but only if no SDK screen is open then.
	 */
	public static void actionComplete(Integer type, long delay, boolean noActivity) {
		if (type == null) {
			return;
		}

		try {
			// obtainMessage(what, arg1, arg2, obj) packs the type, result ordinal, noActivity flag
			// (1 or 0) and result.
			Message message = handler.obtainMessage(type, SDKResult.ACTION_COMPLETE.ordinal(), noActivity ? 1 : 0, SDKResult.ACTION_COMPLETE);
			handler.sendMessageDelayed(message, delay);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + type, e);
		}
	}

	/**
	 * Uses STANDARD_DELAY, 1000 ms.
	 */
	public static void actionCompleteStandardDelay(Integer type, boolean noActivity) {
		if (type == null) {
			return;
		}

		try {
			actionComplete(type, STANDARD_DELAY, noActivity);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of USER_DONE_WITH_SDK event failed. Action type " + type, e);
		}
	}

	public static void userLeavesApp(Integer type) {
		if (type == null) {
			return;
		}

		try {
			MonetizationSharedDataManager.fireOnSDKResult(SDKResult.LEAVING_APPLICATION, type);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of USER_LEAVES_APP event failed. Action type " + type, e);
		}
	}

	public static void userLeavesApp(Integer type, long delay, boolean noActivity) {
		if (type == null) {
			return;
		}

		try {
			Message message = handler.obtainMessage(type, SDKResult.LEAVING_APPLICATION.ordinal(), noActivity ? 1 : 0, SDKResult.LEAVING_APPLICATION);
			handler.sendMessageDelayed(message, delay);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of USER_LEAVES_APP event failed. Action type " + type, e);
		}
	}

	public static void actionFailed(Integer type) {
		if (type == null) {
			return;
		}

		try {
			MonetizationSharedDataManager.fireOnSDKResult(SDKResult.ACTION_FAILED, type);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of ACTION_FAILED event failed. Action type " + type, e);
		}
	}

	public static void actionFailed(Integer type, long delay, boolean noActivity) {
		if (type == null) {
			return;
		}

		try {
			Message message = handler.obtainMessage(type, SDKResult.ACTION_FAILED.ordinal(), noActivity ? 1 : 0, SDKResult.ACTION_FAILED);
			handler.sendMessageDelayed(message, delay);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of ACTION_FAILED event failed. Action type " + type, e);
		}
	}

	/**
	 * Passes any SDKResult straight through; there is no delayed form of this call.
	 */
	public static void sendResult(SDKResult result, Integer type) {
		if (type == null) {
			return;
		}

		try {
			MonetizationSharedDataManager.fireOnSDKResult(result, type);
		} catch (Exception e) {
			Log.e("SDKResultManager: Execution of " + result.toString() + " failed. Action type " + type, e);
		}
	}

	/**
	 * There is no null check here: removeMessages takes an int, so a null type throws
	 * NullPointerException on unboxing, which is caught and logged.
	 */
	public static void cancelCallback(Integer type) {
		try {
			handler.removeMessages(type);
		} catch (Exception e) {
			Log.e("SDKResultManager: Failed to cancel action type " + type, e);
		}
	}

	/**
	 * Returns true as soon as any one screen flag is set.
	 */
	private static boolean isSDKActivityOpen() {
		return nativeOfferWallOpen || historyOpen || offerDescriptionOpen ||
				interstitialOpen || complexVideoOpen || webOfferWallOpen;
	}

	/**
	 * Callers must set this back to false when the screen closes; otherwise noActivity results
	 * stay suppressed.
	 */
	public static void setNativeOfferwallOpen(boolean nativeOfferwallOpen) {
		nativeOfferWallOpen = nativeOfferwallOpen;
	}

	public static void setWebOfferwallOpen(boolean webOfferwallOpen) {
		webOfferWallOpen = webOfferwallOpen;
	}

	public static void setOfferDescriptionOpen(boolean offerDescriptionOpen) {
		SDKResultManager.offerDescriptionOpen = offerDescriptionOpen;
	}

	public static void setHistoryOpen(boolean historyOpen) {
		SDKResultManager.historyOpen = historyOpen;
	}

	public static void setInterstitialOpen(boolean interstitialOpen) {
		SDKResultManager.interstitialOpen = interstitialOpen;
	}

	public static void setComplexVideoOpen(boolean complexVideoOpen) {
		SDKResultManager.complexVideoOpen = complexVideoOpen;
	}
}
