/*
 * Builds JSON requests for the monetization server and routes each parsed answer to shared state,
 * dialogs and callers. Each call fills a RequestData subtype, stamps it with the current session
 * id through sessionData, and sends it through send, which resolves the path with ServerConfig.
 * The shared ServerResponseHandler parses every answer, returning null on any failure. Balances
 * take two steps: a get whose answer, if it holds balances, is passed back to a redeem.
 * End-session requests can wait in a static queue until executePendingRequests sends them.
 */
package com.nativex.monetization.communication;

import android.content.Context;

import com.nativex.advertiser.DeviceManager;
import com.nativex.advertiser.NetworkConnectionManager;
import com.nativex.common.JsonRequest;
import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.CreateSessionRequestData;
import com.nativex.monetization.business.CreateSessionResponseData;
import com.nativex.monetization.business.DeviceHistoryResponseData;
import com.nativex.monetization.business.GetCTAOffersRequestData;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.business.GetFeaturedOfferRequestData;
import com.nativex.monetization.business.GetFeaturedOfferResponseData;
import com.nativex.monetization.business.GetHistoryRequestData;
import com.nativex.monetization.business.GetQualifiedOffersRequestData;
import com.nativex.monetization.business.GetQualifiedOffersResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.business.RedeemBalancesRequestData;
import com.nativex.monetization.business.RequestData;
import com.nativex.monetization.business.SaveOfferClickRequestData;
import com.nativex.monetization.business.SaveOfferClickResponseData;
import com.nativex.monetization.communication.requests.EndSessionRequest;
import com.nativex.monetization.communication.responses.GetCTAOffersResponse;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.nonreward.NonRewardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the requests of the monetization SDK. Each is sent off the UI thread; its answer reaches
 * the listener on the UI thread.
 */
public class ServerRequestManager {
	/**
	 * Endpoint paths relative to the server base. Each one is passed through
	 * ServerConfig.applyConfiguration before it is sent, here in send and getCTAOffers and in
	 * EndSessionRequest for END_SESSION.
	 */
	public static final String AFPP = "PublicServices/AfppApiRestV1.svc/";
	public static final String CREATE_SESSION = AFPP + "Session/Create";
	public static final String END_SESSION = AFPP + "Session/End";
	public static final String GET_QUALIFIED_OFFERS = AFPP + "Offer/Qualified/Get";
	public static final String SAVE_OFFER_CLICK = AFPP + "Device/Offer/Click/Put";
	public static final String GET_HISTORY = AFPP + "Device/Offer/History/Get";
	public static final String GET_FEATURED_OFFER = AFPP + "Offer/Featured/Get";
	public static final String GET_DEVICE_BALANCE = AFPP + "Device/Balance/Get";
	public static final String REDEEM_BALANCES = AFPP + "Device/Balance/Redeem";
	public static final String GET_CTA_OFFERS = AFPP + "Offer/CTA/Get";
	public static final String CTA_OFFER_CLICK = AFPP + "Device/Offer/CTA/Click/Put";
	/**
	 * getHistory asks for indices 0 through HISTORY_SIZE - 1, that is 0..99, so 100 entries.
	 */
	private static final int HISTORY_SIZE = 100;

	/**
	 * Created lazily by getInstance. release sets it back to null, so the next getInstance builds
	 * a new manager; pendingRequests is static and keeps its entries across that.
	 */
	private static ServerRequestManager instance = null;
	/**
	 * End-session requests kept until executePendingRequests sends them.
	 */
	private static final List<EndSessionRequest> pendingRequests = new ArrayList<EndSessionRequest>();
	/**
	 * One parser per manager, shared by every response callback of that instance.
	 */
	private final ServerResponseHandler responseHandler = new ServerResponseHandler();

	/**
	 * Locks the class, the same lock release takes, so a getInstance racing a release cannot see
	 * half-set state.
	 */
	public static synchronized ServerRequestManager getInstance() {
		if (instance == null) {
			instance = new ServerRequestManager();
		}
		return instance;
	}

	public void createSession() {
		createSession(null, null, null);
	}

	public void createSession(SDKResult sdkResult, Integer referrerUniqueId) {
		createSession(null, sdkResult, referrerUniqueId);
	}

	/**
	 * @param listener gets the session id, or null when no session was made
	 * @param sdkResult reported with the default action type once the request is done
	 */
	public void createSession(final OnTaskCompletedListener listener, final SDKResult sdkResult, Integer referrerUniqueId) {
		// Without the application inputs or the context, nothing is sent and neither the listener
		// nor sdkResult is reported, so a caller waiting on the listener never hears back.
		ApplicationInputs inputs = MonetizationSharedDataManager.getApplicationInputs();
		Context context = MonetizationSharedDataManager.getContext();
		if (inputs == null || context == null) {
			Log.w("ServerRequestManager: createSession called before MonetizationManager.initialize.");
			return;
		}
		CreateSessionRequestData data = new CreateSessionRequestData();
		data.setAppId(inputs.getAppId());
		data.setApplicationName(inputs.getApplicationName());
		data.setPackageName(inputs.getPackageName());
		data.setPublisherUserId(inputs.getPublisherUserId());
		data.setDevice(DeviceManager.getDeviceInstance(context));
		data.setReferrerUniqueId(referrerUniqueId);
		send(CREATE_SESSION, "CreateSession", data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				CreateSessionResponseData answer = responseHandler.parse(response, CreateSessionResponseData.class);
				// A session id of 0 counts as failure, like an unreadable answer. For example, an
				// answer with sessionId 0 leads to sessionCreated(false, false, 0), and the
				// listener gets null instead of "0".
				boolean success = answer != null && answer.getSessionId() != 0;
				// The stored device id is replaced only on success, and only when the server sends
				// a non-null id that differs from the current one.
				if (success && answer.getDeviceId() != null && !answer.getDeviceId().equals(DeviceManager.getDeviceId())) {
					DeviceManager.setDeviceId(answer.getDeviceId());
				}
				// SessionManager is told on every answer, failed ones included, so it always
				// learns the outcome of the create.
				SessionManager.sessionCreated(success, success && answer.getIsAFPPOfferwallEnabled(), success ? answer.getSessionId() : 0);
				// sdkResult is reported whether or not the session was made.
				if (sdkResult != null) {
					SDKResultManager.sendResult(sdkResult, SDKResult.ACTION_TYPE_DEFAULT);
				}
				if (listener != null) {
					listener.onTaskCompleted(success ? String.valueOf(answer.getSessionId()) : null);
				}
			}
		});
	}

	public void endSession() {
		endSession(null, false);
	}

	/**
	 * Ends the current session. The request is kept for executePendingRequests when saveRequest
	 * is set or the device is offline.
	 */
	public void endSession(OnTaskCompletedListener onTaskCompletedListener, boolean saveRequest) {
		// With no session, nothing is sent or queued and the listener is not called.
		if (!SessionManager.hasSession()) {
			return;
		}
		// The session id is read before clearSession runs, so the request names the session being
		// ended.
		RequestData data = sessionData(new RequestData());
		// The session is cleared at once, even when the request is only queued for later.
		SessionManager.clearSession();
		EndSessionRequest request = new EndSessionRequest(data, onTaskCompletedListener);
		Context context = MonetizationSharedDataManager.getContext();
		// A null context also queues the request, because connectivity cannot be checked without
		// it.
		if (saveRequest || context == null || !NetworkConnectionManager.getInstance(context).isConnected()) {
			synchronized (pendingRequests) {
				pendingRequests.add(request);
			}
			Log.i("ServerRequestManager: end of session " + data.getSessionId() + " is kept to be sent later.");
		} else {
			handleEndSession(request);
		}
	}

	/**
	 * The listener gets "SUCCESS" for a successful response and null for a missing or failed one;
	 * nothing is parsed.
	 */
	protected void handleEndSession(final EndSessionRequest request) {
		request.executeAsync(new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				if (request.getListener() != null) {
					request.getListener().onTaskCompleted(response != null && response.isSuccessful() ? "SUCCESS" : null);
				}
			}
		});
	}

	/**
	 * The queue is copied and cleared under its lock, and the copy is sent outside it. Requests
	 * added during sending wait for the next call, and no request is sent twice.
	 */
	public void executePendingRequests() {
		List<EndSessionRequest> requests;
		synchronized (pendingRequests) {
			requests = new ArrayList<EndSessionRequest>(pendingRequests);
			pendingRequests.clear();
		}
		for (EndSessionRequest request : requests) {
			handleEndSession(request);
		}
	}

	/**
	 * Downloads a page of offers into OfferManager.
	 */
	public void getQualifiedOffers(Context context, final OfferDownloadParams offerDownloadParams, final ProcessCompleteListener completeListener) {
		// The page bounds come from offerDownloadParams, and the same start index later places the
		// returned offers in OfferManager.
		GetQualifiedOffersRequestData data = sessionData(new GetQualifiedOffersRequestData());
		data.setOfferIndexStart(offerDownloadParams.getOfferIndexStart());
		data.setOfferIndexStop(offerDownloadParams.getOfferIndexStop());
		send(GET_QUALIFIED_OFFERS, "GetQualifiedOffers", data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				GetQualifiedOffersResponseData answer = responseHandler.parse(response, GetQualifiedOffersResponseData.class);
				if (answer != null) {
					// The total falls back to OfferManager's current size when the count cannot be
					// parsed. For example, "12" gives 12, while "abc" or a null count throws and
					// keeps the current size.
					int total = OfferManager.getInstance().size();
					try {
						total = Integer.parseInt(answer.getTotalOfferCount());
					} catch (Exception e) {
						Log.e("ServerRequestManager: bad total offer count " + answer.getTotalOfferCount());
					}
					OfferManager.getInstance().addOffers(offerDownloadParams.getOfferIndexStart(), answer.getOffers(), total);
				}
				if (completeListener != null) {
					// The listener gets true whenever the answer was parsed, even if its total
					// count was unreadable.
					completeListener.processComplete(answer != null);
				}
			}
		});
	}

	public void saveOfferClick(Context context, OfferBasic offer, Integer actionType) {
		saveOfferClick(context, offer, actionType, null);
	}

	/**
	 * Tells the server of a click on the offer; the listener gets the offer's redirect URL.
	 * 
	 * @param actionType the action type of the screen the offer was clicked in
	 */
	public void saveOfferClick(Context context, OfferBasic offer, Integer actionType, OnTaskCompletedListener onTaskCompletedListener) {
		// A rewarded click; nonRewardSaveOfferClick sends the same request with nonReward set.
		saveClick(context, offer, actionType, onTaskCompletedListener, false);
	}

	public void nonRewardSaveOfferClick(Context context, OfferBasic offer, Integer actionType) {
		nonRewardSaveOfferClick(context, offer, actionType, null);
	}

	public void nonRewardSaveOfferClick(Context context, OfferBasic offer, Integer actionType, OnTaskCompletedListener onTaskCompletedListener) {
		saveClick(context, offer, actionType, onTaskCompletedListener, true);
	}

	/**
	 * The redirect URL the server answers with is opened, which leaves the app.
	 */
	private void saveClick(final Context context, OfferBasic offer, final Integer actionType, final OnTaskCompletedListener listener, boolean nonReward) {
		SaveOfferClickRequestData data = sessionData(new SaveOfferClickRequestData());
		data.setOfferId(offer.getId());
		data.setActionType(actionType);
		data.setNonReward(nonReward);
		// The currency id is sent only when the offer has a currency list and the selected index
		// is below its size; otherwise the field stays null.
		if (offer.getPublisherCurrencies() != null && offer.getSelectedCurrencyIndex() < offer.getPublisherCurrencies().size()) {
			data.setSelectedCurrencyId(offer.getPublisherCurrencies().get(offer.getSelectedCurrencyIndex()).getId());
		}
		sendForRedirect(SAVE_OFFER_CLICK, "SaveOfferClick", data, actionType, new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String url) {
				// A null URL opens nothing; sendForRedirect has already reported the failure with
				// this action type.
				if (url != null) {
					// The caller's context is preferred; when it is null, the shared context is
					// used.
					new ActivityManager().moveToMarket(context != null ? context : MonetizationSharedDataManager.getContext(), url, actionType);
				}
				if (listener != null) {
					listener.onTaskCompleted(url);
				}
			}
		});
	}

	/**
	 * Unlike saveClick, the redirect URL is not opened here; it is only handed to the listener.
	 * The action type is null, and that null reaches SDKResultManager.actionFailed when no URL
	 * comes back.
	 */
	public void ctaOfferClick(CTAOffer offer, OnTaskCompletedListener onTaskCompletedListener) {
		SaveOfferClickRequestData data = sessionData(new SaveOfferClickRequestData());
		data.setOfferId(offer.getOfferId());
		data.setParentOfferId(offer.getParentOfferId());
		sendForRedirect(CTA_OFFER_CLICK, "CTAOfferClick", data, null, onTaskCompletedListener);
	}

	/**
	 * Shared by both click kinds: it parses the answer as SaveOfferClickResponseData and gives the
	 * caller the redirect URL, or null after reporting the action as failed.
	 */
	private void sendForRedirect(String path, String type, Object data, final Integer actionType, final OnTaskCompletedListener listener) {
		send(path, type, data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				SaveOfferClickResponseData answer = responseHandler.parse(response, SaveOfferClickResponseData.class);
				String url = answer == null ? null : answer.getRedirectURL();
				if (url == null) {
					SDKResultManager.actionFailed(actionType);
				}
				if (listener != null) {
					listener.onTaskCompleted(url);
				}
			}
		});
	}

	public void actionTaken(String actionUrl, Context context) {
		actionTaken(actionUrl, context, null);
	}

	/**
	 * Reports that the action of a video offer was done, at the action URL the offer gave.
	 */
	public void actionTaken(String actionUrl, Context context, final OnTaskCompletedListener onActionCompletedListener) {
		// The action URL is used as given, not passed through ServerConfig, and the body carries
		// only the session id. The listener gets "SUCCESS" or null.
		new JsonRequest(actionUrl, "ActionTaken", sessionData(new RequestData())).executeAsync(new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				if (onActionCompletedListener != null) {
					onActionCompletedListener.onTaskCompleted(response != null && response.isSuccessful() ? "SUCCESS" : null);
				}
			}
		});
	}

	public void getDeviceBalance(Context context, CurrencyListenerBase currencyListener, boolean userVisibleAction) {
		getDeviceBalance(context, currencyListener, null, userVisibleAction);
	}

	/**
	 * Redeems every balance the device has; the currency listener gets those redeemed (none when
	 * there was nothing to redeem), the task listener the receipt id.
	 */
	public void getDeviceBalance(final Context context, final CurrencyListenerBase currencyListener, final OnTaskCompletedListener onTaskCompletedListener,
			final boolean userVisibleAction) {
		send(GET_DEVICE_BALANCE, "GetDeviceBalance", sessionData(new RequestData()), new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				GetDeviceBalanceResponseData answer = responseHandler.parse(response, GetDeviceBalanceResponseData.class);
				// Only a get answer with a non-empty balance list is sent on to redeemCurrency.
				if (hasBalances(answer)) {
					redeemCurrency(answer, currencyListener, context, onTaskCompletedListener, userVisibleAction);
				} else {
					// A failed get and an empty balance list end the same way: the currency
					// listener gets an empty list with a null receipt, and the task listener gets
					// null.
					deliverBalances(currencyListener, null, new ArrayList<Balance>());
					if (onTaskCompletedListener != null) {
						onTaskCompletedListener.onTaskCompleted(null);
					}
				}
			}
		});
	}

	public void redeemCurrency(GetDeviceBalanceResponseData getDeviceBalanceResponseData, CurrencyListenerBase currencyListener, Context context,
			boolean userVisibleAction) {
		redeemCurrency(getDeviceBalanceResponseData, currencyListener, context, null, userVisibleAction);
	}

	/**
	 * When the user asked for it, the balances redeemed are shown in a dialog too.
	 */
	public void redeemCurrency(GetDeviceBalanceResponseData getDeviceBalanceResponseData, final CurrencyListenerBase currencyListener, final Context context,
			final OnTaskCompletedListener onTaskCompletedListener, final boolean userVisibleAction) {
		// The balances from the get answer are sent back as they are, in a request stamped with
		// the current session id.
		RedeemBalancesRequestData data = sessionData(new RedeemBalancesRequestData());
		data.setBalances(getDeviceBalanceResponseData.getBalances());
		send(REDEEM_BALANCES, "RedeemBalances", data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				GetDeviceBalanceResponseData answer = responseHandler.parse(response, GetDeviceBalanceResponseData.class);
				String receiptId = answer == null ? null : answer.getReceiptId();
				// When the redeem fails, the receipt is null and the currency listener gets an
				// empty list instead of the balances it asked for.
				deliverBalances(currencyListener, receiptId, hasBalances(answer) ? answer.getBalances() : new ArrayList<Balance>());
				// The dialog appears only when the user triggered the action and the redeem answer
				// holds balances.
				if (userVisibleAction && hasBalances(answer)) {
					DialogManager.getInstance().showBalanceDialog(context, answer.getBalances());
				}
				if (onTaskCompletedListener != null) {
					onTaskCompletedListener.onTaskCompleted(receiptId);
				}
			}
		});
	}

	/**
	 * Downloads the balances and keeps them for a later transfer; the listener hears whether
	 * there is any.
	 */
	public void getDeviceBalanceAndCache(Context context, final ResponseListener responseListener) {
		send(GET_DEVICE_BALANCE, "GetDeviceBalance", sessionData(new RequestData()), new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				GetDeviceBalanceResponseData answer = responseHandler.parse(response, GetDeviceBalanceResponseData.class);
				// The cache is set to null on failure or when there are no balances, so balances
				// from an earlier call are not kept.
				MonetizationSharedDataManager.setCachedBalances(hasBalances(answer) ? answer : null);
				if (responseListener != null) {
					responseListener.onComplete(hasBalances(answer));
				}
			}
		});
	}

	/**
	 * Redeems balances kept by getDeviceBalanceAndCache. The listener hears only whether the
	 * redeem answer could be parsed, not whether it held balances, and the cache is left as it is.
	 */
	public void redeemCurrencyAndCache(Context context, GetDeviceBalanceResponseData getDeviceBalanceResponseData, final ResponseListener responseListener) {
		RedeemBalancesRequestData data = sessionData(new RedeemBalancesRequestData());
		data.setBalances(getDeviceBalanceResponseData.getBalances());
		send(REDEEM_BALANCES, "RedeemBalances", data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				GetDeviceBalanceResponseData answer = responseHandler.parse(response, GetDeviceBalanceResponseData.class);
				if (responseListener != null) {
					responseListener.onComplete(answer != null);
				}
			}
		});
	}

	/**
	 * Downloads the device's offer history into MonetizationSharedDataManager.
	 */
	public void getHistory(Context context, final OnTaskCompletedListener onTaskCompletedListener) {
		GetHistoryRequestData data = sessionData(new GetHistoryRequestData());
		data.setOfferIndexStart(0);
		data.setOfferIndexStop(HISTORY_SIZE - 1);
		send(GET_HISTORY, "GetHistory", data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				DeviceHistoryResponseData answer = responseHandler.parse(response, DeviceHistoryResponseData.class);
				// On failure the previously stored history is kept, and the listener gets null.
				if (answer != null) {
					MonetizationSharedDataManager.setHistory(answer);
				}
				if (onTaskCompletedListener != null) {
					onTaskCompletedListener.onTaskCompleted(answer != null ? "SUCCESS" : null);
				}
			}
		});
	}

	public void getCTAOffers(long entityId, final OnGetCTAOffersCompletedListener onGetCTAListener) {
		GetCTAOffersRequestData data = sessionData(new GetCTAOffersRequestData());
		data.setParentOfferId(entityId);
		// The anonymous subclass makes generateResponse return a GetCTAOffersResponse; the cast in
		// onResponse relies on this.
		new JsonRequest(ServerConfig.applyConfiguration(GET_CTA_OFFERS), "GetCTAOffers", data) {
			@Override
			public Response generateResponse() {
				return new GetCTAOffersResponse();
			}
		}.executeAsync(new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				responseHandler.handleGetCTAOffers((GetCTAOffersResponse) response, onGetCTAListener);
			}
		});
	}

	public void getFeaturedOffer(Context context) {
		getFeaturedOffer(context, null);
	}

	public void getFeaturedOffer(Context context, OnTaskCompletedListener onTaskCompletedListener) {
		// Each featured-offer entry point differs only in the ad unit id and the action type it
		// passes; this one shows a dialog.
		getFeatured(context, "Dialog", SDKResult.ACTION_TYPE_FEATURED_OFFER, onTaskCompletedListener);
	}

	public void getFeaturedOfferBanner() {
		getFeaturedOfferBanner(null);
	}

	public void getFeaturedOfferBanner(OnTaskCompletedListener listener) {
		// A null context makes getFeatured show the offer as a banner rather than a dialog.
		getFeatured(null, "Banner", SDKResult.ACTION_TYPE_FEATURED_OFFER_BANNER, listener);
	}

	/**
	 * Delegates to getNonRewardFeatuedOffer, whose name is spelled that way.
	 */
	public void getNonRewardFeaturedOffer(Context context) {
		getNonRewardFeatuedOffer(context, null);
	}

	public void getNonRewardFeatuedOffer(Context context, OnTaskCompletedListener onTaskCompletedListener) {
		getFeatured(context, "NonReward", SDKResult.ACTION_TYPE_INTERSTITIAL, onTaskCompletedListener);
	}

	/**
	 * Downloads the featured offer into MonetizationSharedDataManager. Without a listener the
	 * offer was asked for to be shown: it is shown, and a missing one fails the action.
	 */
	private void getFeatured(final Context context, final String adUnitId, final int actionType, final OnTaskCompletedListener listener) {
		GetFeaturedOfferRequestData data = sessionData(new GetFeaturedOfferRequestData());
		data.setAdUnitId(adUnitId);
		send(GET_FEATURED_OFFER, "GetFeaturedOffer", data, new Request.OnResponseListener() {
			@Override
			public void onResponse(Response response) {
				GetFeaturedOfferResponseData answer = responseHandler.parse(response, GetFeaturedOfferResponseData.class);
				OfferFull offer = answer == null ? null : answer.getOffer();
				// The offer is stored even when null, which replaces any earlier featured offer.
				MonetizationSharedDataManager.setFeaturedOffer(offer);
				// A listener takes precedence: the offer is then only stored, never shown, and
				// actionFailed is not called.
				if (listener != null) {
					listener.onTaskCompleted(offer != null ? "SUCCESS" : null);
				} else if (offer == null) {
					SDKResultManager.actionFailed(actionType);
				} else if (context == null) {
					DialogManager.getInstance().showFeaturedOfferBanner(offer);
				} else {
					// An interstitial offer is also handed to NonRewardManager, and the dialog
					// gets a flag marking it as interstitial.
					if (actionType == SDKResult.ACTION_TYPE_INTERSTITIAL) {
						NonRewardManager.setFeaturedOffer(offer);
					}
					DialogManager.getInstance().showFeaturedOfferDialog(context, offer, actionType, actionType == SDKResult.ACTION_TYPE_INTERSTITIAL);
				}
			}
		});
	}

	public void release() {
		synchronized (ServerRequestManager.class) {
			instance = null;
		}
	}

	/**
	 * True only for a non-null answer with a non-null, non-empty balance list.
	 */
	private static boolean hasBalances(GetDeviceBalanceResponseData data) {
		return data != null && data.getBalances() != null && !data.getBalances().isEmpty();
	}

	/**
	 * A CurrencyListenerV1 gets only the balances and a CurrencyListenerV2 also gets the receipt
	 * id; a null listener or any other type gets nothing.
	 */
	private static void deliverBalances(CurrencyListenerBase listener, String receiptId, List<Balance> balances) {
		if (listener instanceof CurrencyListenerV1) {
			((CurrencyListenerV1) listener).onRedeem(balances);
		} else if (listener instanceof CurrencyListenerV2) {
			((CurrencyListenerV2) listener).onRedeem(receiptId, balances);
		}
	}

	/**
	 * Returns the same object typed as its subtype, so callers can fill the subtype's fields after
	 * stamping the session id.
	 */
	private static <T extends RequestData> T sessionData(T data) {
		data.setSessionId(SessionManager.getSessionId());
		return data;
	}

	/**
	 * Builds a JsonRequest for the resolved path and runs it with executeAsync.
	 */
	private static void send(String path, String type, Object data, Request.OnResponseListener listener) {
		new JsonRequest(ServerConfig.applyConfiguration(path), type, data).executeAsync(listener);
	}
}
