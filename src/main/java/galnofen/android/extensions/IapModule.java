/*
 * Runs in-app purchases and purchase restores. It checks that the app is ready, asks the server to
 * open a transaction, and hands the purchase to the store plugin chosen for that transaction.
 * Results go back to the app's callbacks through the callback handler and are also logged as
 * analytics events. boot must run before anything else, because every other path uses the galnofen
 * and callbackCenter fields it sets. A purchase moves from requestPurchase through the
 * "iapBeginTx" API to onIapBeginTxSuccess or onIapBeginFailed, matched by purchase id in
 * iapPuchaseRequests, then to the plugin and finally to IapPurchaseListener, which saves the new
 * state and queues the transaction on postPurchaseProcessor. Plugin-manager updates and callback
 * registrations keep a three-state readiness flag and pass changes to IapModuleLifeCycleCallback
 * listeners.
 */
package galnofen.android.extensions;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHeader;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.module.Module;
import galnofen.android.core.plugin.PluginMangerLifeCycleCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.iap.impl.IapException;
import galnofen.android.iap.impl.IapPluginException;
import galnofen.android.iap.impl.IapRestoreException;
import galnofen.android.iap.impl.PostPurchaseProcessor;
import galnofen.android.iap.impl.PurchaseCallback;
import galnofen.android.iap.impl.RestorePurchasesCallback;
import galnofen.android.iap.impl.api.IapAckEndTxApiHandler;
import galnofen.android.iap.impl.api.IapApiHelper;
import galnofen.android.iap.impl.api.IapBeginTxApiHandler;
import galnofen.android.iap.impl.api.IapEndTxApiHandler;
import galnofen.android.iap.impl.api.IapReportRestoreApiHandler;
import galnofen.android.iap.impl.callback.IapApiCallback;
import galnofen.android.iap.impl.callback.IapModuleLifeCycleCallback;
import galnofen.android.iap.impl.data.IapPurchase;
import galnofen.android.iap.impl.data.IapRestore;
import galnofen.android.iap.impl.data.IapTransaction;
import galnofen.android.iap.impl.plugin.interfaces.IapPlugin;
import galnofen.android.iap.impl.store.IapStore;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The callback center delivers API results, plugin-manager updates and callback add/remove events
 * to this one object, because boot registers it as a callback.
 */
public class IapModule implements Module, PluginMangerLifeCycleCallback, CallbackChangeCallback, IapApiCallback {
    private Galnofen galnofen;
    private CallbackCenter callbackCenter;

    private IapStore iapStore;

    private CopyOnWriteArrayList<IapPurchase> iapPurchaseList = new CopyOnWriteArrayList<IapPurchase>();
    /**
     * Holds purchases that are waiting for the iapBeginTx response, keyed by purchase id.
     * requestPurchase adds the entry and the first response handler removes it, so a later
     * response with the same id only logs a warning. It is a concurrent map, so put and remove
     * need no extra locking.
     */
    private ConcurrentHashMap<String, IapPurchase> iapPuchaseRequests = new ConcurrentHashMap<String, IapPurchase>();
    private static Logger log = new Logger(IapModule.class);


    /**
     * UNDEFINED lasts until updatePurchaseState runs for the first time; after that the state only
     * moves between MODULE_READY and MODULE_NOT_READY.
     */
    public enum IapModuleStates {
        MODULE_READY,
        MODULE_NOT_READY,
        UNDEFINED
    }

    private IapModuleStates iapModuleStates = IapModuleStates.UNDEFINED;

    /**
     * Created in boot with this module and the shared services. The purchase listener feeds it
     * transactions after each plugin result.
     */
    private PostPurchaseProcessor postPurchaseProcessor;


    /**
     * Wires the module into the framework. Later steps rely on callbackCenter and
     * postPurchaseProcessor, so those fields are set before the callbacks are registered and
     * before resume is called.
     */
    @Override
    public void boot(Galnofen galnofen) {
        this.galnofen = galnofen;
        this.callbackCenter = galnofen.getGalnofenServices().getCallbackCenter();
        this.postPurchaseProcessor = new PostPurchaseProcessor(this, galnofen.getGalnofenServices());
        // Both this module and the post-purchase processor register on the system and default
        // channels, which lets the callback center reach them with API results and lifecycle
        // events.
        this.callbackCenter.addCallback(this, this.callbackCenter.getChannelManager().getSystemChannel(), this.callbackCenter.getChannelManager().getDefaultChannel());
        this.callbackCenter.addCallback(this.postPurchaseProcessor, this.callbackCenter.getChannelManager().getSystemChannel(), this.callbackCenter.getChannelManager().getDefaultChannel());
        //registerApiHandlers
        this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new IapBeginTxApiHandler(galnofen.getGalnofenServices()));
        this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new IapEndTxApiHandler(galnofen.getGalnofenServices()));
        this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new IapAckEndTxApiHandler(galnofen.getGalnofenServices()));
        this.galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new IapReportRestoreApiHandler(galnofen.getGalnofenServices()));
        //processIapTransactions
        this.postPurchaseProcessor.resume();
    }

    /**
     * Every failure, whether a failed precondition, a JSON error or an error from execute, is
     * caught and passed to purchaseFail with an empty transaction id, because no transaction
     * exists yet. If PurchaseCallback is missing, the report still goes out, and the Runnable's
     * own catch logs the resulting error.
     */
    public void requestPurchase(final String appSku, Activity activity){
        try{
            // The request event is logged before any check, so rejected requests are counted too.
            logEvent("galnofen:iap:purchaseRequested", new HashMap<String, String>(){{
                put("appSku", appSku);
            }});
            if(!Galnofen.isReady()){
                throw new IapException("Galnofen is not ready");
            }
            if(!this.galnofen.isOnline()) {
                throw new IapException("It is not online");
            }
            if(!this.callbackCenter.hasCallback(PurchaseCallback.class)){
                throw new IapException("PurchaseCallback is not set");
            }
            // The purchase starts without a transaction. onIapBeginTxSuccess attaches one once the
            // server has created it.
            IapPurchase iapPurchase = new IapPurchase(null, new IapPurchaseListener(), this, activity);
            // The entry is stored before the API call so that the response handlers can find it by
            // id.
            this.iapPuchaseRequests.put(iapPurchase.getIapPurchaseId(), iapPurchase);
            // The response handlers read iapPurchaseId back from the payload params to match the
            // response to this pending purchase.
            JSONObject iapBeginTxParams = new JSONObject().put("appSku", appSku).put("iapPurchaseId", iapPurchase.getIapPurchaseId());
            this.galnofen.getGalnofenServices().getApiManager().execute("iapBeginTx", iapBeginTxParams);
        }catch(Exception ex){
            purchaseFail(new IapException(ex), appSku, "");
        }
    }

    /**
     * Claims the pending purchase and builds an Init transaction from the server's response. The
     * transaction is saved before the plugin is asked to start checkout, so a stored record exists
     * whatever the plugin does. Any plugin lookup or checkout error marks the transaction
     * MISSING_PLUGIN, replacing a MISSING_APPSTORE mark set earlier by getIapPlugin, and goes
     * through the listener's failure path.
     */
    @Override
    public void onIapBeginTxSuccess(Api api, ApiPayload apiPayload){
        String iapPurchaseId = apiPayload.getApiParams().getParamTraverse("iapPurchaseId").asString();
        // remove returns null for ids that are unknown or were already handled by the other
        // response method.
        IapPurchase iapPurchase = this.iapPuchaseRequests.remove(iapPurchaseId);
        if(iapPurchase != null){
            try {
                JSONObject params = apiPayload.getApiParams().getParams();
                // optString with a null default gives null for absent keys instead of an empty
                // string.
                String transactionId = params.optString("txId", null);
                String appStore = params.optString("appStore", null);
                String appStoreSku =  params.optString("appStoreSku", null);
                String appSku =  params.optString("appSku", null);
                IapTransaction iapTransaction = new IapTransaction(transactionId, appSku, appStoreSku, IapTransaction.TransactionState.Init, appStore, "", IapTransaction.SDK_ERROR.NO_ERROR, null);
                iapPurchase.setIapTransaction(iapTransaction);
                saveIapTransaction(iapTransaction);
                checkoutIapPlugin(iapPurchase);
            } catch (IapException e) {
                log.d(e);
                iapPurchase.getIapTransaction().setSdkError(IapTransaction.SDK_ERROR.MISSING_PLUGIN);
                iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase, e);
            }
        }else{
            log.w("iapBeginTx response found no record corresponding to: %s", iapPurchaseId);
        }
    }

    /**
     * The pending entry is removed here too, so a late success response for the same id is
     * ignored. Only the server-error event and the app's failure callback are produced; no
     * transaction is saved.
     */
    @Override
    public void onIapBeginFailed(Api api, ApiPayload apiPayload){
        String iapPurchaseId = apiPayload.getApiParams().getParamTraverse("iapPurchaseId").asString();
        IapPurchase iapPurchase = this.iapPuchaseRequests.remove(iapPurchaseId);
        if(iapPurchase != null){
            for (GalnofenException galnofenException : api.getExceptions()) {
                log.d(galnofenException);
            }
            // no transaction exists yet: the sku is the one the request sent
            String appSku = apiPayload.getApiParams().getParamAsString("appSku");
            // The transaction id is empty because the server never created a transaction.
            logIapServerError(api, api.getExceptions(), appSku, "");
            purchaseFail(new IapException("failed to connect to galnofen server to init transaction"), appSku, "");
        }else{
            log.w("iapBeginTx response found no record corresponding to: %s", iapPurchaseId);
        }
    }

    /**
     * Nothing is done for end-transaction and acknowledge results in this class.
     */
    @Override public void onIapEndTxSuccess(Api api, ApiPayload apiPayload) {

    }
    @Override public void onIapEndTxFailed(Api api, ApiPayload apiPayload) {

    }
    @Override public void onIapAckTxSuccess(Api api, ApiPayload apiPayload) {

    }
    @Override public void onIapAckTxFailed(Api api, ApiPayload apiPayload) {

    }

    /**
     * Wraps every error into IapPluginException, including runtime ones such as a failed cast of
     * the plugin, so onIapBeginTxSuccess can handle them all in one catch.
     */
    private void checkoutIapPlugin(IapPurchase iapPurchase) throws IapPluginException{
        try{
            IapPlugin iapPlugin = getIapPlugin(iapPurchase.getIapTransaction());
            iapPlugin.requestPurchase(iapPurchase);
        }catch(Exception ex){
            throw new IapPluginException(ex);
        }
    }

    /**
     * Looks up the plugin the same way as checkout, then asks it to confirm the transaction; any
     * error comes back as a GalnofenException.
     */
    public void comfirmIapPurchase(IapTransaction iapTransaction) throws GalnofenException{
        try{
            IapPlugin iapPlugin = getIapPlugin(iapTransaction);
            iapPlugin.confirmPurchase(iapTransaction);
        }catch(Exception ex){
            throw new GalnofenException(ex);
        }
    }

    /**
     * Writes the transaction to the persistent store, then logs its text form at info level.
     */
    public void saveIapTransaction(IapTransaction iapTransaction){
        getIapStore().save(iapTransaction);
        log.i(iapTransaction.toString());
    }

    /**
     * The app callback runs as a Runnable posted to the callback handler. Errors thrown by the
     * app's code are caught there and logged, so the completion event below is logged whatever the
     * callback does.
     */
    public void purchaseSuccess(final String appSku, final String TransactionId){
        log.d("iapSuccess sku:%s", appSku);
        this.galnofen.getGalnofenServices().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    callbackCenter.getCallback(PurchaseCallback.class).onPurchaseComplete(appSku);
                }catch (Exception ex){
                    log.e(ex);
                }
            }
        });
        logEvent("galnofen:iap:purchaseCompleted", new HashMap<String, String>(){{put("sku", appSku);put("txId", TransactionId);}});
    }

    /**
     * Same posting pattern as purchaseSuccess. TransactionId is empty when the failure happened
     * before a transaction existed.
     */
    public void purchaseFail(final IapException e, final String appSku, final String TransactionId){
        log.d("iapFailed sku:%s exception:%s", appSku, e);
        this.galnofen.getGalnofenServices().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    callbackCenter.getCallback(PurchaseCallback.class).onPurchaseFail(appSku, e);
                }catch (Exception ex){
                    log.e(ex);
                }
            }
        });
        logEvent("galnofen:iap:purchaseFailed", new HashMap<String, String>(){{put("sku", appSku);put("txId", TransactionId);}});
    }

    /**
     * Same posting pattern as purchaseSuccess, for a purchase the user cancelled.
     */
    public void purchaseCancel(final String appSku, final String TransactionId){
        log.d("iapCanceled sku:%s", appSku);
        this.galnofen.getGalnofenServices().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    callbackCenter.getCallback(PurchaseCallback.class).onPurchaseCancel(appSku);
                }catch (Exception ex){
                    log.e(ex);
                }
            }
        });
        logEvent("galnofen:iap:purchaseCanceled", new HashMap<String, String>(){{put("sku", appSku);put("txId", TransactionId);}});
    }

    /**
     * Reports the restore result to the server and forwards it to the RestorePurchasesCallback.
     */
    public static class IapRestoreListener implements galnofen.android.iap.impl.plugin.interfaces.IapRestoreListener {

        private GalnofenServices galnofenServices;
        private CallbackCenter callbackCenter;
        private IapModule iapModule;

        public IapRestoreListener(CallbackCenter callbackCenter, GalnofenServices galnofenServices, IapModule iapModule) {
            this.galnofenServices = galnofenServices;
            this.callbackCenter = callbackCenter;
            this.iapModule = iapModule;
        }

        /**
         * Marks the restore completed, sends the full sku list to the server with
         * "iapReportRestore", and then notifies the app. Any exception is only logged at debug
         * level and ends the method, so restoreSuccess runs only after execute returns normally.
         */
        @Override
        public void onIapRestoreSuccess(IapRestore iapRestore) {
            try{
                iapRestore.setRestoreStatus(IapRestore.RestoreStatus.COMPLETED);
                List<String> successAppSkus = new ArrayList<String>();
                for (IapRestore.Sku sku : iapRestore.getSkus()) {
                    // Only skus with both ids reach the app. For example, an entry with a store
                    // sku but a null app sku is still in the server report but not in
                    // successAppSkus.
                    if(sku.getAppSku() != null && sku.getAppStoreSku() != null){
                        successAppSkus.add(sku.getAppSku());
                    }
                }
                JSONObject params = new JSONObject();
                params.put("restoreResponses", iapRestore.getSkuJSONArray());
                params.put("restoreStatus", IapRestore.RestoreStatus.COMPLETED.toString());
                this.galnofenServices.getApiManager().execute("iapReportRestore", params);
                iapModule.restoreSuccess(successAppSkus, this.callbackCenter);
            }catch (Exception ex){
                log.d(ex);
            }
        }

        @Override
        public void onIapRestoreFailed(IapRestore iapRestore) {
            try{
                iapRestore.setRestoreStatus(IapRestore.RestoreStatus.FAILED);
                if(iapRestore.getGalnofenException() != null){
                    iapModule.restoreFail(iapRestore.getGalnofenException(), this.callbackCenter);
                }else{
                    // A restore failure without an exception still reaches the app, as a
                    // GalnofenException with the message "unknown".
                    iapModule.restoreFail(new GalnofenException("unknown"), this.callbackCenter);
                }
            }catch (Exception ex){
                log.d(ex);
            }
        }
    }

    /**
     * Checks readiness, connectivity and the callback, then starts the restore on the plugin
     * chosen without a transaction. Every error is wrapped in a GalnofenException and sent to the
     * app through restoreFail.
     */
    public void restorePurchases(){
        try{
            logEvent("galnofen:iap:restoreRequested", new HashMap<String, String>());
            if(!Galnofen.isReady()) {
                throw new GalnofenException("Galnofen is not ready");
            }
            if(!this.galnofen.isOnline()) {
                throw new IapException("It is not online");
            }
            if(!this.callbackCenter.hasCallback(RestorePurchasesCallback.class)){
                throw new GalnofenException("RestorePurchasesCallback is not set");
            }
            // With no transaction, the store comes either from the single installed iap plugin or
            // from the API header.
            IapPlugin iapPlugin = getIapPlugin();
            if(iapPlugin != null){
                iapPlugin.restorePurchase(new IapRestore(new IapRestoreListener(this.callbackCenter, this.galnofen.getGalnofenServices(), this), this, null));
            }else{
                throw new GalnofenException("load iapPlugin failed");
            }
        }catch(Exception ex){
            restoreFail(new GalnofenException(ex), this.callbackCenter);
        }
    }

    /**
     * Posts the restored app skus to RestorePurchasesCallback. The event stores the list's text
     * form, for example "[gems, coins]".
     */
    private void restoreSuccess(final List<String> appSkus, final CallbackCenter callbackCenter){
        log.d("restoreSuccess : %s", appSkus.toString());
        this.galnofen.getGalnofenServices().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    callbackCenter.getCallback(RestorePurchasesCallback.class).onRestoreComplete(appSkus);
                }catch (Exception ex){
                    log.e(ex);
                }
            }
        });
        logEvent("galnofen:iap:restoreCompleted", new HashMap<String, String>(){{put("skus", appSkus.toString());}});
    }

    /**
     * The app receives the error wrapped in an IapRestoreException; the event records the original
     * exception's toString.
     */
    private void restoreFail(final GalnofenException e, final CallbackCenter callbackCenter){
        log.d("restoreFailed  exception:%s", e.toString());
        this.galnofen.getGalnofenServices().getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                try{
                    callbackCenter.getCallback(RestorePurchasesCallback.class).onRestoreFail(new IapRestoreException(e));
                }catch (Exception ex){
                    log.e(ex);
                }
            }
        });
        logEvent("galnofen:iap:restoreFailed", new HashMap<String, String>(){{put("error", e.toString());}});
    }

    /**
     * Logs at most one "galnofen:iap:srvError" event. An IOException, found directly or one level
     * down as the encapsulated cause, takes priority and records its class name, for example
     * java.net.SocketTimeoutException. Otherwise only a 5xx response is logged, as "HTTP 503" for
     * status 503. A 404 or a missing response logs nothing.
     */
    public void logIapServerError(Api api, List<GalnofenException> galnofenExceptions, String appSku, String transactionId){
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("sku", appSku);
        params.put("txId", transactionId);
        boolean logError = false;
        for (GalnofenException galnofenException : galnofenExceptions) {
            Throwable encapsulatedException = galnofenException;
            // Only one level of wrapping is removed before the IOException check.
            if(galnofenException.hasEncapsulatedException()){
                encapsulatedException = galnofenException.getEncapsulatedException();
            }
            if(encapsulatedException instanceof IOException){
                params.put("error", encapsulatedException.getClass().getName());
                logEvent("galnofen:iap:srvError", params);
                logError = true;
                // The first IOException found ends the scan, so only one event is logged.
                break;
            }
        }
        if(!logError){
            if(api != null && api.getApiResponse() != null){
                int statusCode = api.getApiResponse().getStatusCode();
                if(statusCode >= 500 && statusCode < 600){
                    params.put("error", "HTTP " + Integer.toString(statusCode));
                    logEvent("galnofen:iap:srvError", params);
                }
            }
        }
    }

    /**
     * Rebuilds a purchase object for each stored transaction of the named plugin, each with a
     * fresh listener and no Activity. If the store returns no transactions, the list is empty.
     */
    public List<IapPurchase> getIapPurchases(String iapPluginName){
        ArrayList<IapPurchase> iapPurchases = new ArrayList<IapPurchase>();
        List<IapTransaction> iapTransactions = getIapStore().getTransactions(iapPluginName);
        for (IapTransaction iapTransaction : iapTransactions) {
            iapPurchases.add(new IapPurchase(iapTransaction, new IapPurchaseListener(), this, null));
        }
        return iapPurchases;
    }

    /**
     * The store name comes from the transaction or, failing that, from the installed plugins or
     * the header. The resolved name is written back into the transaction object but not saved
     * here. The plugin name is the store name plus "iap", so store "abc" loads plugin "abciap".
     */
    public IapPlugin getIapPlugin(IapTransaction iapTransaction) throws IapPluginException {
        String appStoreName = getAppStoreName(iapTransaction); //format "[store-name]"
        if(appStoreName == null || appStoreName.equals("")){
            iapTransaction.setSdkError(IapTransaction.SDK_ERROR.MISSING_APPSTORE);
            throw new IapPluginException("no valid appStore");
        }else{
            iapTransaction.setAppStore(appStoreName);
        }
        // plugin name is "[store-name]iap"
        try{
            // A plugin that is not an IapPlugin causes a ClassCastException, which this catch does
            // not handle.
            return (IapPlugin)this.galnofen.getPluginManager().getPlugin(appStoreName + "iap");
        }catch(GalnofenException ex){
            throw new IapPluginException(ex);
        }
    }

    /**
     * Same lookup as the transaction version, but with no transaction to read from or to mark with
     * an sdk error.
     */
    public IapPlugin getIapPlugin() throws IapPluginException {
        String appStoreName = getAppStoreNameFromEnvarsAndHeader(); //format "[store-name]"
        if(appStoreName == null || appStoreName.equals("")){
            throw new IapPluginException("no valid appStore");
        }
        // plugin name is "[store-name]iap"
        try{
            return (IapPlugin)this.galnofen.getPluginManager().getPlugin(appStoreName + "iap");
        }catch(GalnofenException ex){
            throw new IapPluginException(ex);
        }
    }

    /**
     * A non-empty store on the transaction always takes priority over the global lookup.
     */
    private String getAppStoreName(IapTransaction iapTransaction){
        String retValue = iapTransaction.getAppStore();
        if(retValue == null || retValue.equals("")){
            retValue = getAppStoreNameFromEnvarsAndHeader();
        }
        return retValue;
    }

    /**
     * With exactly one iap plugin, the store name is the text before the first "iap" in its name,
     * so "abciap" gives "abc". With zero or several plugins, the name is read from "app.appStore"
     * in the API header. Any error, such as a missing "app" object, is logged and gives null,
     * which callers treat as no valid store.
     */
    private String getAppStoreNameFromEnvarsAndHeader(){
        String retValue = null;
        try{
            LinkedList<IapPlugin> iapPlugins = this.galnofen.getPluginManager().getPlugins(IapPlugin.class);
            if(iapPlugins.size() == 1){ //there is only 1 plugin implementing Iap then we use that
                retValue = iapPlugins.get(0).getName().split("iap")[0];
            }else{
                //get from ApiHeader
                JSONObject header = new JSONObject(new ApiHeader(this.galnofen.getPluginManager().getPluginContext().getGalnofenContext()).get());
                retValue = header.optJSONObject("app").optString("appStore", null);
            }
        }catch(Exception ex){
            log.d(ex);
        }
        return retValue;
    }

    public IapStore getIapStore() {
        // The store is created lazily on first use and reused afterwards. It needs boot to have
        // set galnofen first.
        if(iapStore == null){
            iapStore = new IapStore(this.galnofen.getGalnofenServices().getStore());
        }
        return iapStore;
    }

    /**
     * Maps each pending or final state to the API purchase status name: verify states map to
     * COMPLETED, fail states to FAILED and cancel states to CANCELED. Init and any state not
     * listed return null.
     */
    private String getPurchaseStatus(IapTransaction.TransactionState transactionState){
        String retValue = null;
        switch (transactionState) {
            case PendingVerify:
            case Verified:
            case PendingSuccessCallback:
                retValue = IapApiHelper.API_PURCHASE_STATUS.COMPLETED.name(); break;
            case PendingFail:
            case Failed:
                retValue = IapApiHelper.API_PURCHASE_STATUS.FAILED.name(); break;
            case PendingCancel:
            case Canceled:
                retValue = IapApiHelper.API_PURCHASE_STATUS.CANCELED.name(); break;
        }
        return retValue;
    }

    /**
     * Throws ModuleNotFoundException when the module is not registered, and ClassCastException if
     * the registered object has another type.
     */
    public static IapModule getModule() throws ModuleNotFoundException, ClassCastException {
        return ((IapModule) Galnofen.getInstance().getModule(IapModule.class));
    }

    /**
     * Returns false both before the first evaluation (UNDEFINED) and while not ready.
     */
    public boolean isPurchaseReady(){
        return iapModuleStates == IapModuleStates.MODULE_READY ;
    }

    /**
     * Purchasing counts as ready when at least one iap plugin reports isPurchaseReady. The first
     * evaluation always notifies the lifecycle callback. Later evaluations notify only on a real
     * change, so repeated updates with the same result stay silent. Without a plugin manager the
     * method does nothing, and a GalnofenException leaves the state unchanged.
     */
    private void updatePurchaseState(){
        if(galnofen.getPluginManager() != null){
            boolean purchaseReady = false;
            try {
                LinkedList<Plugin> plugins = galnofen.getPluginManager().getPlugins(IapPlugin.class);
                for (Plugin plugin : plugins) {
                    if(((IapPlugin)plugin).isPurchaseReady()){
                        purchaseReady = true;
                        break;
                    }
                }
                // The lifecycle callback is fetched from the same two channels that boot
                // registered on.
                IapModuleLifeCycleCallback iapModuleLifeCycleCallback = callbackCenter.getCallback(IapModuleLifeCycleCallback.class, callbackCenter.getChannelManager().getSystemChannel(), callbackCenter.getChannelManager().getDefaultChannel());
                if(iapModuleStates == IapModuleStates.UNDEFINED){
                    if(purchaseReady){
                        iapModuleStates = IapModuleStates.MODULE_READY;
                        iapModuleLifeCycleCallback.onIapReady();
                    }else{
                        iapModuleStates = IapModuleStates.MODULE_NOT_READY;
                        iapModuleLifeCycleCallback.onIapNotReady();
                    }
                }else if(iapModuleStates == IapModuleStates.MODULE_NOT_READY && purchaseReady){
                    iapModuleStates = IapModuleStates.MODULE_READY;
                    iapModuleLifeCycleCallback.onIapReady();
                }else if(iapModuleStates == IapModuleStates.MODULE_READY && !purchaseReady){
                    iapModuleStates = IapModuleStates.MODULE_NOT_READY;
                    iapModuleLifeCycleCallback.onIapNotReady();
                }
            } catch (GalnofenException e) {
                log.d(e);
            }
        }
    }

    @Override
    public void onPluginManagerUpdated() {
        updatePurchaseState();
    }

    /**
     * A newly added lifecycle callback receives the current state at once. Because UNDEFINED
     * counts as not ready, a callback added before the first evaluation gets onIapNotReady.
     */
    @Override
    public void onCallbackAdd(GalnofenCallback callback) {
        if(callback instanceof IapModuleLifeCycleCallback){
            if(isPurchaseReady()){
                ((IapModuleLifeCycleCallback) callback).onIapReady();
            }else{
                ((IapModuleLifeCycleCallback) callback).onIapNotReady();
            }
        }
    }

    @Override
    public void onCallbackRemove(GalnofenCallback callback) {

    }


    /**
     * Each plugin outcome saves a pending state, queues the transaction on postPurchaseProcessor
     * and runs it. Failure and cancel notify the app immediately; success does not call
     * purchaseSuccess in this class.
     */
    public class IapPurchaseListener implements galnofen.android.iap.impl.plugin.interfaces.IapPurchaseListener {
        @Override
        public void onIapSuccess(IapPurchase iapPurchase) {
            IapTransaction iapTransaction = iapPurchase.getIapTransaction();
            // PendingVerify is saved before processing, so the stored record shows that the
            // purchase still needs verification.
            iapTransaction.setTransactionState(IapTransaction.TransactionState.PendingVerify);
            getIapStore().save(iapTransaction);    // update store
            postPurchaseProcessor.add(iapTransaction);
            postPurchaseProcessor.run();
        }

        @Override
        public void onIapFailed(IapPurchase iapPurchase, IapException exception) {
            IapTransaction iapTransaction = iapPurchase.getIapTransaction();
            // The failure is saved and reported to the app before the processor takes the
            // transaction.
            iapTransaction.setTransactionState(IapTransaction.TransactionState.PendingFail);
            getIapStore().save(iapTransaction);    // update store
            purchaseFail(exception, iapPurchase.getIapTransaction().getAppSku(), iapTransaction.getTransactionId());
            postPurchaseProcessor.add(iapTransaction);
            postPurchaseProcessor.run();
        }

        @Override
        public void onIapCanceled(IapPurchase iapPurchase) {
            IapTransaction iapTransaction = iapPurchase.getIapTransaction();
            iapTransaction.setTransactionState(IapTransaction.TransactionState.PendingCancel);
            getIapStore().save(iapTransaction);    // update store
            purchaseCancel(iapPurchase.getIapTransaction().getAppSku(), iapTransaction.getTransactionId());
            postPurchaseProcessor.add(iapTransaction);
            postPurchaseProcessor.run();
        }
    }

    /**
     * If the analytics module is not registered, the event is dropped and only logged at debug
     * level, so purchase and restore flows do not depend on it.
     */
    private static void logEvent(String eventName, Map<String, String> params){
        try{
            AppEventModule.getModule().report(eventName, params, null);
        }catch (ModuleNotFoundException ex){
            log.d(ex);
        }
    }
}
