/*
 * Runs the w3i ad plugin against a local AdServer and the stub game server. The test injects w3i
 * settings into the init answer, then checks a chain of results. Rewards must arrive as product
 * messages. The featured dialog and the offer wall must each run start, load, dismiss and end. A
 * reported levelUp event must reach the ad server with its mapped action id and the install
 * referrer. The Game callback writes into events, and await() checks and clears that list step by
 * step.
 */
package galnofen.android.plugins;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.nativex.monetization.activities.OfferwallActivity;
import com.nativex.monetization.dialogs.custom.FeaturedDialogTitle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;
import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.GalnofenRun;
import galnofen.android.appevent.AppEvents;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.server.GameServicesServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class W3iPluginTest {

    private AdServer ads;
    private GalnofenRun run;
    /**
     * Synchronized because SDK callbacks may add entries from threads other than the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    class Game implements TakeoverCallback, ProductMessageCallback {
        public void onTakeoverRequestStart(TakeoverEvent e) { events.add("start " + e.getCargo()); }
        /**
         * Always asks for the plugin's own view, so every takeover goes on to be shown and
         * dismissed.
         */
        public void onTakeoverLoad(TakeoverEvent e, TakeoverResponse r) { events.add("load"); r.showBuiltInView(); }
        public void onTakeoverDismiss(TakeoverEvent e) { events.add("dismiss"); }
        public void onTakeoverFail(TakeoverEvent e, GalnofenException x) { events.add("fail " + x.getMessage()); }
        public void onTakeoverRequestEnd(TakeoverEvent e) { events.add("end"); }
        /**
         * Logged as "<product id> <quantity>", for example "gem 50".
         */
        public void onProductMessageReceive(ProductMessage m) { events.add(m.getProduct().getId() + " " + m.getQuantity()); }
    }

    @After
    public void stop() {
        // Tells the SDK the activity is destroyed before the servers stop, so shutdown does not
        // talk to stopped servers.
        Galnofen.onDestroy(run.activity);
        run.stop();
        ads.stop();
    }

    /**
     * Waits until as many events as expected have arrived, then asserts the exact list and clears
     * it for the next step.
     */
    private void await(final String... expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.size() >= expected.length;
                }
            });
        } catch (AssertionError timedOut) {
            // the comparison below shows what came
        }
        // Also reached after a timeout, so a failure shows which events did arrive.
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void takeoversSettleRewardsBecomeProductsAndEventsReachTheAdServer() throws Exception {
        ads = new AdServer().start();
        run = new GalnofenRun(null);
        final JSONObject w3i = new JSONObject("{appId: 5010, applicationName: 'Monster Gem Island', publisherId: 'p1',"
                + " ppa: {levelUp: '7'}, rewards: {offerwall: {defaultProductId: gem}}}");
        // Routes the offers takeover to w3i and removes w3i from the plugins the server hands out,
        // so only the wrapped init below can add it back.
        run.server.getData().getJSONObject("envars").put("mediation", new JSONObject("{takeover: {offers: {plugins: [w3i]}}}"))
                .getJSONObject("plugins").remove("w3i");
        final GameServicesServer.Method init = run.server.getMethod("init");
        // Wraps the server's init so the w3i settings are added only for this run's install.
        run.server.addMethod("init", new GameServicesServer.Method() {
            public JSONObject call(GameServicesServer.Call call) throws Exception {
                // Only this run's app gets the plugin (the ad SDK is static): an earlier test's Galnofen may still retry its init here.
                JSONObject result = init.call(call);
                if (result.has("envars") && Galnofen.isReady() && call.header.optString("installId").equals(Galnofen.getDeviceId().getInstallId())) {
                    // Re-parses envars into a fresh object, so adding w3i does not change the
                    // server's stored data that later answers reuse.
                    result.put("envars", new JSONObject(result.getJSONObject("envars").toString()));
                    result.getJSONObject("envars").getJSONObject("plugins").put("w3i", w3i);
                }
                return result;
            }
        });
        // Sent before boot; the same referrer string is expected later in the ActionTaken request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=w3i"));
        run.boot();
        Galnofen.addCallback(new Game());
        // Two rewards become gem product messages, with quantities 50 and then 5.
        await("gem 50", "gem 5");

        Takeovers.loadTakeover("offers", "featured", new JSONObject("{n: 1}"), run.activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the featured dialog is what produces the dismiss and end events below.
        dialog.findViewById(FeaturedDialogTitle.ID_CLOSE).performClick();
        await("start {\"n\":1}", "load", "dismiss", "end");

        Takeovers.loadTakeover("offers", "offerwall", null, run.activity);
        Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Running the offer wall activity through its whole lifecycle to destroy stands in for the
        // user leaving it.
        Robolectric.buildActivity(OfferwallActivity.class, wall).setup().pause().stop().destroy();
        // Advances the main looper two seconds so that delayed tasks run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("start null", "load", "dismiss", "end");

        // The ppa setting maps levelUp to '7', so the ad server must record actionId 7.
        AppEvents.report("levelUp", null, run.activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ads.received("ActionTaken").size() > 0;
            }
        });
        assertEquals(7, ads.received("ActionTaken").get(0).get("actionId").getAsInt());
        assertEquals("utm_source=w3i", ads.received("ActionTaken").get(0).get("referrer").getAsString());
    }
}
