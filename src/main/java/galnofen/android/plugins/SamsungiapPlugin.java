/*
 * Sells in-app items through Samsung's Plasma library under the framework's IAP plugin contract.
 * requestPurchase keeps one Plasma per Activity, each reporting to the single SamsungIapProxy, and
 * records each request under a random transaction id. When Plasma calls back, the proxy finds the
 * purchase by that id and tells its listener of success, cancel or failure. Each response is
 * turned into a JSON string by getPurchaseResponse and stored on the transaction. restorePurchase
 * fails every restore request at once.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.impl.IapException;
import galnofen.android.iap.impl.data.IapPurchase;
import galnofen.android.iap.impl.data.IapRestore;
import galnofen.android.iap.impl.plugin.BaseIapPlugin;
import galnofen.android.iap.impl.plugin.interfaces.IapPlugin;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.2", preload = true)
public class SamsungiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    private SamsungIapProxy samsungIapProxy;
    private Logger logger = new Logger(SamsungiapPlugin.class);
    private static final String KEY_ITEMGROUPID = "itemGroupId";
    private static final String KEY_DEVELOPERFLAG = "developerFlag";
    private static final String KEY_RESTORELIMIT = "maxRestoreItems";
    /**
     * Holds one Plasma per Activity, created on the first purchase from that activity and reused
     * afterwards.
     */
    private AtomicReference<HashMap<Activity, Plasma>> plasmas = new AtomicReference<HashMap<Activity, Plasma>>(
            new HashMap<Activity, Plasma>());
    private ConcurrentHashMap<String, IapRestore> iapRestores = new ConcurrentHashMap<String, IapRestore>();

    @Override
    public void init() {
        super.init();
        // init sub system
        samsungIapProxy = new SamsungIapProxy();
    }

    @Override
    public void requestPurchase(IapPurchase iapPurchase) {
        // prepareIap gates the request; when it returns false nothing is sent and no listener is
        // called here.
        if (prepareIap(iapPurchase)) {

            Activity activity = iapPurchase.getActivity();
            if (!this.plasmas.get().containsKey(activity)) {
                // optString without a fallback passes an empty group id when "itemGroupId" is
                // missing; isPurchaseReady reports that case as not ready.
                Plasma plasma = new Plasma(this.getEnvars().optString(
                        KEY_ITEMGROUPID), activity);
                plasma.setPlasmaListener(samsungIapProxy);
                this.plasmas.get().put(activity, plasma);
            }
            Plasma currentPlasma = this.plasmas.get().get(activity);
            // The developer flag is read from envars on every request, so an envars change also
            // reaches cached Plasma objects; it defaults to 0.
            currentPlasma.setDeveloperFlag(this.getEnvars().optInt(
                    KEY_DEVELOPERFLAG, 0));
            // The id's decimal string, e.g. "-12345", is the key under which the request is
            // recorded and later looked up by the proxy.
            int transactionId = new Random(System.currentTimeMillis()).nextInt();
            boolean success = currentPlasma.requestPurchaseItem(transactionId,
                    iapPurchase.getIapTransaction().getAppStoreSku());
            // The request is recorded only when Plasma accepted it; otherwise the listener fails
            // at once and no callback is expected.
            if (success) {
                addIapRequest(Integer.toString(transactionId), iapPurchase);
            } else {
                iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
                        new IapException("failed to send iap request"));
            }
        }
    }

    /**
     * Builds the response stored on the transaction, with every value as a string, e.g.
     * {"transactionId":"42","statusCode":"0",...}. Payment details are added only when purchase
     * information is given, and ticket fields only when a ticket is given.
     */
    private JSONObject getPurchaseResponse(int transactionId, int statusCode,
                                           PurchasedItemInformation purchasedItemInformation,
                                           PurchaseTicket purchaseTicket) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionId", Integer.toString(transactionId));
            jsonObject.put("statusCode", Integer.toString(statusCode));
            if (purchasedItemInformation != null) {
                jsonObject.put("paymentId",
                        purchasedItemInformation.getPaymentId());
                jsonObject.put("purchaseDate",
                        purchasedItemInformation.getPurchaseDate().toString());
            }
            if (purchaseTicket != null) {
                jsonObject.put("itemId", purchaseTicket.getItemId());
                jsonObject.put("purchaseId", purchaseTicket.getPurchaseId());
                jsonObject.put("param1", purchaseTicket.getParam1());
                jsonObject.put("param2", purchaseTicket.getParam2());
                jsonObject.put("param3", purchaseTicket.getParam3());
                jsonObject.put("verifyUrl", purchaseTicket.getVerifyUrl());
            }
        } catch (JSONException e) {
            // Empty catch: only plain string fields are put, so no
            // exception is expected here
        }
        return jsonObject;
    }

    /**
     * Receives every Plasma callback for this plugin and maps each one back to a pending purchase
     * by transaction id.
     */
    class SamsungIapProxy implements PlasmaListener {
        /**
         * Holds the ticket from the latest onPurchaseItemInitialized call, which
         * onPurchaseItemFinished adds to a successful response.
         */
        private PurchaseTicket purchaseTicket;

        @Override
        public void onItemInformationListReceived(int transactionId,
                                                  int statusCode, ArrayList<ItemInformation> itemInformations) {
            logger.d("onItemInformationListReceived");
        }

        @Override
        public void onPurchasedItemInformationListReceived(int transactionId,
                                                           int statusCode,
                                                           ArrayList<PurchasedItemInformation> purchasedItemInformationList) {
            logger.d("onPurchasedItemInformationListReceived");
        }

        @Override
        public void onPurchaseItemInitialized(int transactionId,
                                              int statusCode, PurchaseTicket purchaseTicket) {
            // The ticket is kept even when initialization fails.
            this.purchaseTicket = purchaseTicket;
            switch (statusCode) {
                // Status 0 means the purchase has started, and its result arrives in
                // onPurchaseItemFinished.
                case 0:

                    break;
                default:
                    IapPurchase iapPurchase = getIapPurchase(Integer
                            .toString(transactionId));
                    // A transaction id with no recorded request is ignored.
                    if (iapPurchase != null) {
                        iapPurchase
                                .getIapTransaction()
                                .setPurchaseResponse(
                                        getPurchaseResponse(transactionId,
                                                statusCode, null, purchaseTicket)
                                                .toString());
                        iapPurchase.getIapPurchaseListener().onIapFailed(
                                iapPurchase,
                                new IapException("failed to init iap request"));
                    }
                    break;
            }
        }

        @Override
        public void onPurchaseItemFinished(int transactionId, int statusCode,
                                           PurchasedItemInformation purchasedItemInformation) {
            String requestId = Integer.toString(transactionId);
            IapPurchase iapPurchase = getIapPurchase(requestId);
            // The record is removed before the result is dispatched, so a second callback with the
            // same id finds nothing and is only logged.
            removeIapRequest(requestId);
            if (iapPurchase != null) {
                switch (statusCode) {
                    case 0:
                        iapPurchase
                                .getIapTransaction()
                                .setPurchaseResponse(
                                        getPurchaseResponse(transactionId,
                                                statusCode,
                                                purchasedItemInformation,
                                                purchaseTicket).toString());
                        // On success the transaction, with its response, is saved to the IAP store
                        // before the listener hears of it.
                        iapPurchase.getManager().getIapStore()
                                .save(iapPurchase.getIapTransaction());
                        iapPurchase.getIapPurchaseListener().onIapSuccess(
                                iapPurchase);
                        break;
                    // Status 100 is reported as a cancel; every other non-zero status is a failure
                    // with text such as "errorCode=5".
                    case 100:
                        iapPurchase.getIapPurchaseListener().onIapCanceled(
                                iapPurchase);
                        break;
                    default:
                        iapPurchase.getIapPurchaseListener().onIapFailed(
                                iapPurchase,
                                new IapException("errorCode=" + statusCode));
                        break;
                }
            } else {
                logger.w("no previous record for samsung purchase response, requestId: "
                        + requestId);
            }
        }
    }

    @Override
    public void restorePurchase(IapRestore iapRestore) {
        // Every restore fails at once, with this exception set on the request.
        iapRestore.setGalnofenException(new GalnofenException(
                "failed to sent restore transaction request"));
        iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
    }

    @Override
    public boolean isPurchaseReady() {
        // Ready only when "itemGroupId" is present in envars, since the null fallback makes a
        // missing key return null.
        return this.getEnvars().optString("itemGroupId", null) != null;
    }
}
