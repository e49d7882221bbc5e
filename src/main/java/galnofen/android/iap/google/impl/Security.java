package galnofen.android.iap.google.impl;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the market's PURCHASE_STATE_CHANGED answers: the nonce must be one this app sent, and
 * where the app's market key is known the signature must match it. The server checks the receipt
 * again at iapEndTx before anything is granted.
 */
public class Security {

	private static final Logger log = new Logger(Security.class);
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Every nonce generated and not yet used by an answer. Guarded by the class lock, so each
	 * nonce is accepted once.
	 */
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	/** One order of the market's answer. */
	public static class GooglePurchase {
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;

		public GooglePurchase(Consts.PurchaseState purchaseState, String notificationId, String productId,
				String orderId, long purchaseTime, String developerPayload) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	/**
	 * True only the first time for a given nonce.
	 */
	public static synchronized boolean removeNonce(long nonce) {
		return sKnownNonces.remove(nonce);
	}

	/**
	 * The orders of signedData, or null when its nonce is not one sent (and now used up), or when
	 * publicKey (base64, may be null) is given and the signature does not match it.
	 */
	public static ArrayList<GooglePurchase> verifyPurchase(String signedData, String signature, String publicKey) {
		// Null data gives null.
		if (signedData == null) {
			return null;
		}
		// A null or empty key skips the signature check, leaving only the nonce check.
		if (!TextUtils.isEmpty(publicKey) && !verify(publicKey, signedData, signature)) {
			log.w("signature does not match the market key");
			return null;
		}
		ArrayList<GooglePurchase> purchases = new ArrayList<GooglePurchase>();
		try {
			JSONObject data = new JSONObject(signedData);
			// Used up only after the signature passes, so an answer that fails the check leaves
			// the nonce in place.
			if (!removeNonce(data.optLong("nonce"))) {
				log.w("nonce not found: %s", data.optLong("nonce"));
				return null;
			}
			JSONArray orders = data.optJSONArray("orders");
			// Without "orders" the result is an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// purchaseState, productId and purchaseTime are required: one missing fails the
				// whole answer. orderId defaults to "", and notificationId and developerPayload to
				// null.
				purchases.add(new GooglePurchase(Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.optString("notificationId", null), order.getString("productId"), order.optString("orderId", ""),
						order.getLong("purchaseTime"), order.optString("developerPayload", null)));
			}
		} catch (Exception e) {
			log.e(e);
			return null;
		}
		return purchases;
	}

	private static boolean verify(String publicKey, String signedData, String signature) {
		try {
			// The key is base64 X.509 RSA, checked with SHA1withRSA over the UTF-8 bytes. An empty
			// signature or any parse error gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return !TextUtils.isEmpty(signature) && sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log.e(e);
			return false;
		}
	}
}
