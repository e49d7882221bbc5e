package galnofen.android.iap.google.impl;

/**
 * The names and codes of Google Play's in-app billing protocol: the market's billing service is
 * bound by action, asked with request bundles, and answers with broadcasts to the app.
 */
public class Consts {

	/** The answer the market gives to a request; codes are the ordinals. */
	public enum ResponseCode {
		/**
		 * The order is the wire code: 0 is RESULT_OK and 6 is RESULT_ERROR, so reordering changes
		 * their meanings.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code reads as RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			// For example 7 or -1 gives RESULT_ERROR.
			ResponseCode[] values = ResponseCode.values();
			return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
		}
	}

	/** The state of an order; codes are the ordinals. */
	public enum PurchaseState {
		/**
		 * The order is the wire code: 0 PURCHASED, 1 CANCELED, 2 REFUNDED.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** An unknown state reads as CANCELED. */
		public static PurchaseState valueOf(int index) {
			// For example 3 gives CANCELED, so an unknown state never counts as a purchase.
			PurchaseState[] values = PurchaseState.values();
			return index < 0 || index >= values.length ? CANCELED : values[index];
		}
	}

	/**
	 * The bind intent is limited to this package.
	 */
	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	// broadcasts from the market
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	/**
	 * These three actions are what the receiver registers for.
	 */
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// request bundles
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * Also the default when a RESPONSE_CODE broadcast lacks a request id.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
