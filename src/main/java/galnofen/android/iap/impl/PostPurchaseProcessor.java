package galnofen.android.iap.impl;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.extensions.IapModule;
import galnofen.android.iap.impl.api.IapApiHelper;
import galnofen.android.iap.impl.callback.IapApiCallback;
import galnofen.android.iap.impl.data.IapTransaction;
import galnofen.android.iap.impl.data.IapTransaction.TransactionState;
import galnofen.android.util.Logger;

/**
 * Purchase Processor Implementation
 *
 */
public class PostPurchaseProcessor implements CallbackChangeCallback, IapApiCallback { 
    /**
     * Default successor of each state. For example, PendingVerify goes to Verified, then
     * PendingSuccessCallback, then Complete, and PendingFail goes to Failed, then Complete. Init,
     * Checkout and Complete have no entry, so goToNextState gets null for them.
     */
    private static final HashMap<TransactionState, TransactionState> stateRoutes = new HashMap<TransactionState, TransactionState>() {
        {
            put(TransactionState.PendingCancel, TransactionState.Canceled);
            put(TransactionState.PendingFail, TransactionState.Failed);
            put(TransactionState.PendingVerify, TransactionState.Verified);
            put(TransactionState.Verified, TransactionState.PendingSuccessCallback);
            put(TransactionState.Canceled, TransactionState.Complete);
            put(TransactionState.Failed, TransactionState.Complete);
            put(TransactionState.PendingSuccessCallback, TransactionState.Complete);
        }
    }; 
    
    /**
     * Lookup by transaction id for API responses; only transactions with a non-empty id are put
     * here.
     */
    private ConcurrentHashMap<String, IapTransaction> iapTransactions = new ConcurrentHashMap();
    /**
     * Every transaction the processor knows of. Copy-on-write iteration gives run() a snapshot, so
     * the nested run() calls made from goToNextState can change these lists mid-loop without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IapTransaction> todoList = new CopyOnWriteArrayList();
    /**
     * Transactions that have been started and not yet released; run() skips these so no
     * transaction is processed twice at once.
     */
    private CopyOnWriteArrayList<IapTransaction> runningList = new CopyOnWriteArrayList();
    private Logger logger = new Logger(PostPurchaseProcessor.class);
    private IapModule iapModule;
    private GalnofenServices galnofenServices;
    
    public PostPurchaseProcessor(IapModule iapModule, GalnofenServices galnofenServices) {
        this.iapModule = iapModule;
        this.galnofenServices = galnofenServices;
    }
    
    /**
     * Resume the processor which load iap records from iapStore and then invoke run. 
     */
    public void resume() {
        loadTransactions();
        run();
    }
    
    /**
     * Start processing transactions that have not done yet.
     */
    public synchronized void run() {
        // synchronized is reentrant, so the nested run() reached through processIapTransaction and
        // goToNextState on the same thread does not block.
        for (IapTransaction iapTransaction : todoList) {

            if (!runningList.contains(iapTransaction)) {
                runningList.add(iapTransaction);
                processIapTransaction(iapTransaction);
            }
        }
    }
    
    public void processIapTransaction(IapTransaction iapTransaction) {
        logger.i(iapTransaction.toString());
        try {
            switch( iapTransaction.getTransactionState()) {                
                case PendingVerify:
                case PendingFail:
                case PendingCancel:                            
                    // Pending states are first reported to the server. The onIapEndTx handlers
                    // then move the transaction on, for example PendingCancel to Canceled.
                    galnofenServices.getApiManager().execute("iapEndTx", IapApiHelper.toApiParams(iapTransaction));
                    break;
                case Verified:
                case Failed:
                case Canceled:
                    // Settled states are acknowledged; on success the onIapAckTx handlers move
                    // them to PendingSuccessCallback or Complete.
                    galnofenServices.getApiManager().execute("iapAckEndTx", IapApiHelper.toApiParams(iapTransaction));
                    break;                   
                case PendingSuccessCallback:
                    if (galnofenServices.getCallbackCenter().hasCallback(PurchaseCallback.class)) {
                                                                           
                        // Success is delivered before the state change, so the transaction reaches
                        // Complete only after the app was told.
                        iapModule.purchaseSuccess(iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                        iapModule.comfirmIapPurchase(iapTransaction);
                        goToNextState(iapTransaction, null);

                    } else {
                        runningList.remove(iapTransaction);
                    }
                    break;
                case Complete:
                    // Drops the transaction from both lists and deletes its stored record.
                    remove(iapTransaction, true);
                    break;
                default:
            }
        } catch (Exception ex) {
            // The transaction stays in runningList here, so later run() calls skip it.
            logger.w(ex);
        } 
    }
    
    private void handleShouldRetry(Api api, ApiPayload apiPayload) {
        
        IapTransaction iapTransaction = this.getTransactionWithApiPayload(apiPayload);
        if(iapTransaction != null){
            for(GalnofenException mex: api.getExceptions()){
                logger.d(mex);
            }

            this.iapModule.logIapServerError(api, api.getExceptions(), iapTransaction.getAppSku(), iapTransaction.getTransactionId());
            // A retryable error only drops the transaction from memory and keeps its stored
            // record, so the next loadTransactions brings it back in its current state.
            if(apiPayload.shouldRetry()){
                remove(iapTransaction, false);
            }else if(iapTransaction.getTransactionState() == TransactionState.PendingVerify){
                
                // A "BAD_RECEIPT" error subtype becomes IapBadReceiptException; any other
                // non-retryable verify error becomes a plain IapException.
                if(apiPayload.getApiError() != null && apiPayload.getApiError().getSubtype() != null && apiPayload.getApiError().getSubtype().equals("BAD_RECEIPT")){
                    iapModule.purchaseFail(new IapBadReceiptException("verification failed"), iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                }else{
                    iapModule.purchaseFail(new IapException("verification failed"), iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                }
                // Forcing Failed saves that state and reruns, so the next pass sends "iapAckEndTx"
                // for it.
                goToNextState(iapTransaction, TransactionState.Failed);
            }else{
                // A non-retryable error in any state other than PendingVerify ends the transaction
                // and deletes its record.
                remove(iapTransaction, true);
            }
        }else{
            logger.w("[error] handle iap api response, iap record not found");
        }
    }
    
    @Override
    public void onIapEndTxSuccess(Api api, ApiPayload apiPayload) {
        IapTransaction iapTransaction = this.getTransactionWithApiPayload(apiPayload);
        if(iapTransaction != null){
            goToNextState(iapTransaction);
        }else{
            logger.w("onIapEndTxSuccess, iap record not found");
        }
    }

    @Override
    public void onIapEndTxFailed(Api api, ApiPayload apiPayload) {
        handleShouldRetry(api, apiPayload);
    }

    @Override
    public void onIapAckTxSuccess(Api api, ApiPayload apiPayload) {
        IapTransaction iapTransaction = this.getTransactionWithApiPayload(apiPayload);
        if(iapTransaction != null){
            goToNextState(iapTransaction);
        }else{
            logger.w("onIapEndTxSuccess, iap record not found");
        }
    }

    @Override
    public void onIapAckTxFailed(Api api, ApiPayload apiPayload) {
        handleShouldRetry(api, apiPayload);
    }

    /**
     * Unused Api. Ignore these.
     * @param api
     * @param apiPayload 
     */
    @Override
    public void onIapBeginTxSuccess(Api api, ApiPayload apiPayload) {
        
    }

    /**
     * Unused Api. Ignore these.
     * @param api
     * @param apiPayload 
     */
    @Override
    public void onIapBeginFailed(Api api, ApiPayload apiPayload) {
        
    }


    /**
     * Remove Iap record from the store and kill iap transaction in memory.
     * @param iapTransaction
     * @param deleteRecord delete record from the iap store if and only if deleteRecord == true
     */
    private synchronized void remove(IapTransaction iapTransaction, boolean deleteRecord) {
        // The contains checks make remove() harmless for a transaction that is in neither list.
        if (todoList.contains(iapTransaction)){
            todoList.remove(iapTransaction);
        }

        if (runningList.contains(iapTransaction)) {
            runningList.remove(iapTransaction);
        }
        
        if (deleteRecord) {
            this.iapModule.getIapStore().remove(iapTransaction);
        }
    }    
        

    /**
     * Method used by api callbacks.On success enters next state.
     * @param iapTransaction 
     */
    private void goToNextState(IapTransaction iapTransaction) {
        this.goToNextState(iapTransaction, null);
    }
    
    
    private void goToNextState(IapTransaction iapTransaction, TransactionState nextState) {
        if (nextState == null){
            // With no explicit state, the successor comes from stateRoutes; a forced state such as
            // Failed from handleShouldRetry skips this lookup.
            nextState = stateRoutes.get(iapTransaction.getTransactionState());
        }
        
        if (nextState == null) {
             // An unmapped state, for example Complete reached through an API response, is dropped
             // from memory only and stays in the store.
             remove(iapTransaction, false);
        }else{
            iapTransaction.setTransactionState(nextState);
            // The state is saved before rerunning, so a restart resumes from the state just
            // reached.
            this.iapModule.getIapStore().save(iapTransaction);                
            // Leaving runningList lets the run() below process the transaction again under its new
            // state.
            this.runningList.remove(iapTransaction);
            this.run();
        }
    }

    /**
     * Run next only. Do not change state.
     * @param iapTransaction
     */
    private void retry(IapTransaction iapTransaction) {
        this.runningList.remove(iapTransaction);
        this.run();
    }

    /**
     * Load all Iap Transactions from storage.
     */
    public void loadTransactions() {
        List<IapTransaction> iapTransactions = this.iapModule.getIapStore().getAll();

        for (IapTransaction p : iapTransactions) {
            // Init transactions found at load time are turned into cancellations; the new state is
            // saved only when goToNextState next stores the transaction.
            if (p.getTransactionState() == TransactionState.Init) {
                p.setTransactionState(TransactionState.PendingCancel);
            }
            
            // Checkout is kept only for the "google" store. Kept Checkout transactions hit the
            // switch's default, so processIapTransaction does nothing for them.
            if (p.getTransactionState() == TransactionState.Checkout && !p.getAppStore().equals("google")) {
                p.setTransactionState(TransactionState.PendingCancel);
            }
        }

        addAll(iapTransactions);
    }
    
    private void addAll(List<IapTransaction> iapTransactions) {
        for (IapTransaction iap : iapTransactions) {
            add(iap);
        }
    }
    
    /**
     * Add transaction to processor
     * @param iapTransaction
     */
    public void add(IapTransaction iapTransaction) {
        logger.i("add transaction: " + iapTransaction.toString());
        todoList.add(iapTransaction);
        // Transactions without a transaction id still run, but API responses cannot be matched
        // back to them.
        if(iapTransaction.getTransactionId() != null && !iapTransaction.getTransactionId().equals("")){
            iapTransactions.put(iapTransaction.getTransactionId(), iapTransaction);
        }
    }

    @Override
    public void onCallbackAdd(GalnofenCallback callback) {
        // Any callback added triggers a rerun, but only while a PurchaseCallback is present, which
        // is what PendingSuccessCallback transactions wait for.
        if (Galnofen.isReady() && galnofenServices.getCallbackCenter().hasCallback(PurchaseCallback.class)) {
            this.run();
        }
    }
    
    @Override
    public void onCallbackRemove(GalnofenCallback callback) {}

    private IapTransaction getTransactionWithApiPayload(ApiPayload apiPayload){
        // Reads the "txId" request parameter; returns null when it is missing or when no loaded
        // transaction has that id.
        String transcationId = apiPayload.getApiParams().getParamAsString("txId");
        
        return transcationId != null ? iapTransactions.get(transcationId) : null;
    }
}
