package galnofen.android.virtualstore;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.extensions.IapModule;
import galnofen.android.iap.google.impl.Consts;
import galnofen.android.iap.impl.IapBadReceiptException;
import galnofen.android.iap.impl.data.IapTransaction;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;
import galnofen.server.GameServicesServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VirtualStoreTest {

    private GalnofenRun run;
    /**
     * Each callback appends one string, such as "cancel:gems100:100". waitForEvent matches whole
     * strings, so the formats built in Game must stay in step with the strings the tests wait for.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Set only by onProductPurchaseFail, so it holds the exception of the latest failed purchase.
     */
    private Exception failure;

    /** The game's side, as the bridge registers it. */
    private class Game implements ProductPurchaseStatusCallback, ProductMessageCallback {
        public void onProductPurchaseComplete(ProductPackage p) { events.add("complete:" + p.getPackageId()); }
        public void onProductPurchaseFail(ProductPackage p, VirtualStoreException e) { failure = e; events.add("fail:" + p.getPackageId()); }
        /**
         * The quantity is part of the string so that a cancel test can check the whole package
         * came back, e.g. "cancel:gems100:100".
         */
        public void onProductPurchaseCancel(ProductPackage p) { events.add("cancel:" + p.getPackageId() + ":" + p.getQuantity()); }
        public void onProductRestoreComplete(List<ProductPackage> list) { events.add("restored:" + list.size()); }
        public void onProductRestoreFail(VirtualStoreException e) { events.add("restoreFail"); }
        public void onProductMessageReceive(ProductMessage m) {
            // Records the product's name rather than its id, so a routed "gem" message shows up as
            // "message:Gem:25:w3i".
            events.add("message:" + m.getProduct().getName() + ":" + m.getQuantity() + ":" + m.getSource());
        }
    }

    @Before
    public void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"),
                Robolectric.setupService(MarketBillingService.class).onBind(bind));
        run = new GalnofenRun(null);
        start();
    }

    /**
     * Also called a second time within one test to simulate a later boot. It returns only once
     * purchasing is ready and queryProducts("gem") finds exactly one product, so the tests never
     * begin before the catalog is loaded.
     */
    private void start() throws Exception {
        run.boot();
        Galnofen.getInstance().getGalnofenServices().getCallbackCenter().addCallback(new Game());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return IapModule.getModule().isPurchaseReady() && VirtualStore.queryProducts("gem").size() == 1;
            }
        });
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Polls with GalnofenRun.waitFor until the exact string has been recorded.
     */
    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * True only when the server has seen exactly n calls of the method and the module's IAP store
     * has no entries left. A count above n never satisfies it.
     */
    private void waitForCalls(final String method, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return run.count(method) == n && IapModule.getModule().getIapStore().getAll().isEmpty();
            }
        });
    }

    /**
     * Returns the stored record for the txId of the first iapEndTx call, read from the server's
     * store under "iapTx:" plus that id. It throws an AssertionError when no iapEndTx was made.
     */
    private JSONObject serverTransaction() throws Exception {
        for (GameServicesServer.Call call : run.server.getCalls()) {
            if (call.method.equals("iapEndTx")) {
                return (JSONObject) run.server.getStored().get("iapTx:" + call.params.getString("txId"));
            }
        }
        throw new AssertionError("no iapEndTx");
    }

    @Test
    public void queriesGiveTheCatalogsEntriesAndNothingForUnknownIds() {
        // Results follow the order of the ids asked for, and unknown ids are dropped. So here
        // noads lands at 0 and gem at 1, giving 2 products from 3 ids.
        List<Product> products = VirtualStore.queryProducts("noads", "nope", "gem");
        assertEquals(2, products.size());
        assertEquals(ProductType.NonConsumable, products.get(0).getType());
        assertEquals("Gem", products.get(1).getName());
        List<ProductPackage> packages = VirtualStore.queryProductPackages("gems100", "nope");
        assertEquals(1, packages.size());
        assertEquals(100, packages.get(0).getQuantity());
        assertEquals("0.99", packages.get(0).getPrice());
        assertEquals("gem", packages.get(0).getProduct().getId());
        assertTrue(VirtualStore.queryProductPackages("nope").isEmpty());
    }

    @Test
    public void anUnpaidPurchaseIsCanceledAndSettledWithTheServer() throws Exception {
        VirtualStore.purchase("gems100", run.activity);
        waitForEvent("cancel:gems100:100");
        // Waiting for the ack and an empty store means the server's record is final before it is
        // read below.
        waitForCalls("iapAckEndTx", 1);
        JSONObject tx = serverTransaction();
        assertEquals("google", tx.getString("appStore"));
        assertEquals("mgi.gems.100", tx.getString("appStoreSku"));
        assertEquals("CANCELED", tx.getString("purchaseStatus"));
        assertTrue(tx.getBoolean("acked"));
        // The request, which holds the activity, is let go once the server began the transaction.
        Field requests = IapModule.class.getDeclaredField("iapPuchaseRequests");
        requests.setAccessible(true);
        assertTrue(((Map<?, ?>) requests.get(IapModule.getModule())).isEmpty());
    }

    @Test
    public void aStoredTransactionWithoutNotificationIdsLoadsWithNone() throws Exception {
        // A transaction is built and serialised, then its notificationIds key is removed. This
        // checks that loading JSON without that key gives an empty array instead of failing.
        JSONObject stored = new IapTransaction("tx1", "gems100", "mgi.gems.100", IapTransaction.TransactionState.Init, "google", "",
                IapTransaction.SDK_ERROR.NO_ERROR, null).toJson();
        stored.remove("notificationIds");
        assertEquals(0, IapTransaction.getFromJson(stored).getNotificationIds().length());
    }

    @Test
    public void aPaidOrderWhoseReceiptCannotBeVerifiedIsNeitherGrantedNorRestored() throws Exception {
        MarketBillingService.setPurchaseResponse(MarketBillingService.RESULT_OK);
        VirtualStore.purchase("noads", run.activity);
        waitForEvent("fail:noads");
        assertTrue(failure.getCause() instanceof IapBadReceiptException);
        waitForCalls("iapAckEndTx", 1);
        assertEquals("FAILED", serverTransaction().getString("purchaseStatus"));
        assertTrue(!events.contains("complete:noads"));
        // nor does a restore grant the order: nothing can verify it
        VirtualStore.restore();
        waitForEvent("restored:0");
    }

    @Test
    public void aSkuTheServerDoesNotSellFailsAtBeginTx() throws Exception {
        // The catalog has no "unknown" product. The test expects the purchase to fail before any
        // transaction is ended, so iapEndTx is never called.
        VirtualStore.purchase("unknown", run.activity);
        waitForEvent("fail:unknown");
        assertEquals(0, run.count("iapEndTx"));
    }

    @Test
    public void offlinePurchaseAndRestoreFailAtOnce() throws Exception {
        // With no active network the device counts as offline. Both calls are expected to fail
        // without the server ever seeing iapBeginTx.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        VirtualStore.purchase("gems100", run.activity);
        VirtualStore.restore();
        waitForEvent("fail:gems100");
        waitForEvent("restoreFail");
        assertEquals(0, run.count("iapBeginTx"));
    }

    @Test
    public void aTransactionInterruptedAtTheServerIsSettledAtTheNextBoot() throws Exception {
        // The real handler is kept so it can be put back after the interruption.
        final GameServicesServer.Method endTx = run.server.getMethod("iapEndTx");
        final CountDownLatch killed = new CountDownLatch(1);
        // The replacement blocks for up to 10 seconds, then throws, so the first boot never gets
        // an answer to iapEndTx.
        run.server.addMethod("iapEndTx", new GameServicesServer.Method() {
            public JSONObject call(GameServicesServer.Call call) throws Exception {
                killed.await(10, TimeUnit.SECONDS);
                throw new IllegalStateException("the app is gone");
            }
        });
        VirtualStore.purchase("gems100", run.activity);
        waitForEvent("cancel:gems100:100");
        // Waiting until the server has received the call leaves the transaction cut off
        // mid-settlement at the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return run.count("iapEndTx") == 1;
            }
        });
        // The real handler is back in place, so the settlement retried on the next boot can
        // succeed.
        run.server.addMethod("iapEndTx", endTx);
        try {
            // A second boot on the same run. The test expects it to settle the pending transaction
            // with exactly one ack.
            start();
            waitForCalls("iapAckEndTx", 1);
        } finally {
            // Releases the blocked handler thread at once instead of letting it wait out the full
            // 10 seconds.
            killed.countDown();
        }
        assertEquals("CANCELED", serverTransaction().getString("purchaseStatus"));
    }

    @Test
    public void restoreCompletesWithNoPackagesWhenNothingWasPaid() throws Exception {
        // With nothing paid, the restore is expected to report zero packages and to be reported to
        // the server exactly once.
        VirtualStore.restore();
        waitForEvent("restored:0");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return run.count("iapReportRestore") == 1;
            }
        });
    }

    @Test
    public void aRoutedProductMessageReachesTheGameWithItsProductAndQuantity() throws Exception {
        // A JSON message for 25 of "gem" from source "w3i" is routed through the app's handler
        // registry. The game should receive the product resolved from the catalog.
        MessageRouter.routeMessage(ProductMessageFactory.createProductMessageJson("gem", 25, null, "w3i"),
                Galnofen.getInstance().getGalnofenServices().getMessageHandlerRegistry());
        waitForEvent("message:Gem:25:w3i");
    }
}
