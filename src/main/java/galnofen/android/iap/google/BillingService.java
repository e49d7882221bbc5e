/*
 * Keeps one binding to the market's billing service. send runs a request at once when mService is
 * set; otherwise it queues the request and starts binding, and onServiceConnected runs the queue.
 * run records each request under the id the market returns, so the RESPONSE_CODE broadcast can
 * find it and call its responseCodeReceived. A notify broadcast leads to a
 * GET_PURCHASE_INFORMATION request, and its PURCHASE_STATE_CHANGED answer is verified and then
 * routed to the restore or to the purchases by its nonce. This object's lock guards the binding
 * state and both request collections, and the restore nonces are locked on their own set.
 */
package galnofen.android.iap.google;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import galnofen.android.iap.google.impl.Consts;
import galnofen.android.iap.google.impl.ResponseHandler;
import galnofen.android.iap.google.impl.Security;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Speaks to Google Play's billing service: binds it, sends the requests (queued until it is
 * bound), and turns the market's broadcasts into ResponseHandler calls.
 */
public class BillingService implements ServiceConnection {

	private static final Logger log = new Logger(BillingService.class);

	/**
	 * Uses the application context when there is one, so the receiver registration and the binding
	 * are held by the application rather than by the context passed in.
	 */
	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; send reads it to choose
	 * between running a request and queueing it.
	 */
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until onServiceConnected, so sends in that time only
	 * queue and do not bind again.
	 */
	private boolean mBinding;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * An entry is removed only by a RESPONSE_CODE broadcast with the same id.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	/**
	 * Locked on itself rather than on this: request() adds to it under the service lock, while
	 * purchaseStateChanged reads it from the receiver without that lock.
	 */
	private final HashSet<Long> mRestoreNonces = new HashSet<Long>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
				// A missing request id reads as -1, which run never records, so that broadcast
				// reaches no request; a missing code reads as RESULT_ERROR's ordinal.
				checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
						Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
			} else if (Consts.ACTION_NOTIFY.equals(action)) {
				// The notify broadcast carries only an id; the order itself is asked for here and
				// arrives later as PURCHASE_STATE_CHANGED.
				getPurchaseInformation(new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) });
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
			}
		}
	};

	/** A request to the market; run() sends it once the service is bound. */
	public abstract class BillingRequest {
		/**
		 * The id from the market's immediate answer; it stays 0 when the request failed before run
		 * set it.
		 */
		protected long mRequestId;

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		/** Sends the request; false when the service fails it. */
		protected boolean run() {
			try {
				Bundle response = mService.sendBillingRequest(request());
				Consts.ResponseCode code = Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
				// An answer without an id reads as invalid, and that request is not recorded.
				mRequestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
				if (mRequestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
					mSentRequests.put(mRequestId, this);
				}
				return sent(code, response);
			} catch (Exception e) {
				log.e(e);
				// Any thrown failure, a null response included, goes to the request's own handler
				// as SERVICE_UNAVAILABLE.
				responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
				return false;
			}
		}

		protected abstract Bundle request();

		/** The service's immediate answer. */
		protected boolean sent(Consts.ResponseCode code, Bundle response) {
			// A non-OK immediate code is final, so it is reported now; an OK code waits for the
			// RESPONSE_CODE broadcast.
			if (code != Consts.ResponseCode.RESULT_OK) {
				responseCodeReceived(code);
			}
			return code == Consts.ResponseCode.RESULT_OK;
		}

		/** The market's final answer to this request. */
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	public class CheckBillingSupported extends BillingRequest {
		@Override
		protected Bundle request() {
			return makeRequestBundle("CHECK_BILLING_SUPPORTED");
		}

		@Override
		protected boolean sent(Consts.ResponseCode code, Bundle response) {
			ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK);
			return code == Consts.ResponseCode.RESULT_OK;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected Bundle request() {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			return request;
		}

		@Override
		protected boolean sent(Consts.ResponseCode code, Bundle response) {
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// Example: code OK with no purchase intent becomes RESULT_ERROR, so super.sent reports
			// RESULT_ERROR and returns false; a non-OK code passes through unchanged.
			if (code == Consts.ResponseCode.RESULT_OK && pendingIntent != null) {
				ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
				return true;
			}
			return super.sent(code == Consts.ResponseCode.RESULT_OK ? Consts.ResponseCode.RESULT_ERROR : code, response);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode, mRequestId);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected Bundle request() {
			// generateNonce also puts the nonce in Security's known set, which verifyPurchase
			// requires; mRestoreNonces also marks the answer as a restore.
			long nonce = Security.generateNonce();
			synchronized (mRestoreNonces) {
				mRestoreNonces.add(nonce);
			}
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
			return request;
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode, mRequestId);
		}
	}

	class GetPurchaseInformation extends BillingRequest {
		private final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		protected Bundle request() {
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			// Security knows this nonce, so the answer verifies, but it is not a restore nonce, so
			// the orders take the purchase path.
			request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return request;
		}
	}

	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		protected Bundle request() {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			// Neither this request nor GetPurchaseInformation overrides responseCodeReceived, so
			// their failures reach no handler.
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return request;
		}
	}

	/**
	 * @param publicKey the app's market key (base64), or null to leave the signature to the server
	 */
	public BillingService(Context context, String publicKey) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		mPublicKey = publicKey;
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// The exported flag, an argument that exists from API 33, lets broadcasts sent by the
		// market app reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Each public request returns send's result: when bound, whether the immediate answer was OK;
	 * otherwise, whether a bind is in progress with the request queued.
	 */
	public boolean checkBillingSupported() {
		return send(new CheckBillingSupported());
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return send(new RequestPurchase(productId, developerPayload));
	}

	public boolean restoreTransactions() {
		return send(new RestoreTransactions());
	}

	public boolean confirmNotifications(String[] notifyIds) {
		return send(new ConfirmNotifications(notifyIds));
	}

	public boolean getPurchaseInformation(String[] notifyIds) {
		return send(new GetPurchaseInformation(notifyIds));
	}

	/** Sends now if bound, else queues and binds; false when the market cannot be bound. */
	private synchronized boolean send(BillingRequest request) {
		if (mService != null) {
			return request.run();
		}
		// Queued first, so a connection or the failure path below finds it. When no bind is in
		// progress the queue holds only this request, because both connecting and failing empty
		// it.
		mPendingRequests.add(request);
		if (!mBinding) {
			try {
				mBinding = mContext.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				log.e(e);
			}
			if (!mBinding) {
				log.w("could not bind to the market billing service");
				mPendingRequests.clear();
				request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
				// The support check has no responseCodeReceived of its own, so its false answer is
				// sent separately.
				if (request instanceof CheckBillingSupported) {
					ResponseHandler.checkBillingSupportedResponse(false);
				}
			}
		}
		return mBinding;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		mBinding = false;
		// The queue is copied and cleared before any request runs. asInterface gives null for a
		// null binder, and then each request is failed instead of run.
		List<BillingRequest> pending = new ArrayList<BillingRequest>(mPendingRequests);
		mPendingRequests.clear();
		for (BillingRequest request : pending) {
			if (mService == null) {
				request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			} else {
				request.run();
			}
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	private void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		BillingRequest request;
		// waits for a send in progress, which records the request under the id the market gave
		synchronized (this) {
			request = mSentRequests.remove(requestId);
		}
		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	/** A restore's answer goes to the restore; other orders one by one to the purchases. */
	private void purchaseStateChanged(String signedData, String signature) {
		boolean restore;
		try {
			// A missing nonce reads as 0; unreadable or null data is logged and dropped without
			// telling any request.
			long nonce = new JSONObject(signedData).optLong("nonce");
			synchronized (mRestoreNonces) {
				restore = mRestoreNonces.remove(nonce);
			}
		} catch (Exception e) {
			log.e(e);
			return;
		}
		// verifyPurchase also uses up the nonce in Security's set, so a replayed answer returns
		// null.
		ArrayList<Security.GooglePurchase> purchases = Security.verifyPurchase(signedData, signature, mPublicKey);
		if (restore) {
			// the server does not check restored orders: without the market key none is verified
			ResponseHandler.restoreResponse(mContext, purchases == null || TextUtils.isEmpty(mPublicKey) ? new ArrayList<Security.GooglePurchase>() : purchases);
			return;
		}
		if (purchases == null) {
			return;
		}
		// Each order is passed with the full signed data and signature, which cover all orders of
		// the answer.
		for (Security.GooglePurchase p : purchases) {
			ResponseHandler.purchaseResponse(mContext, p.purchaseState, p.productId, p.orderId, p.purchaseTime,
					p.developerPayload, signedData, signature, p.notificationId);
		}
	}

	public void unbind() {
		try {
			// Unbinding when not bound throws IllegalArgumentException, and that is only logged.
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			log.d(e);
		}
	}
}
