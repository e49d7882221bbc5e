/*
 * Checks takeover and banner ad mediation with adcolony, appdriver and trialpay plugins set up
 * through the server's envars. Boot waits until the video takeover is available, which shows that
 * the settings were applied. Each step then calls Takeovers or BannerAds, and took() runs the main
 * looper and checks the exact events that Game recorded. The tests cover the path for each plugin,
 * the failures when no plugin is available or a takeover is blocked, and the banner failures.
 */
package galnofen.android.takeover;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.GalnofenRun;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.core.method.MethodHandler;

import net.adways.appdriver.sdk.AppDriverPromotionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TakeoverTest {

    private GalnofenRun run;
    /**
     * A plain list: events are read only after took() has run the main looper.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * When set, Game never asks for the built-in view, so the load must fail with "Takeover is not
     * shown".
     */
    private boolean block;

    /** Answers as the game's bridge does: asks for the plugin's view unless takeovers are blocked. */
    class Game implements TakeoverCallback, BannerAdCallback {
        public void onTakeoverRequestStart(TakeoverEvent e) { events.add("start " + e.getCargo()); }
        public void onTakeoverLoad(TakeoverEvent e, TakeoverResponse r) {
            events.add("load " + e.getCargo());
            if (!block) {
                r.showBuiltInView();
            }
        }
        public void onTakeoverDismiss(TakeoverEvent e) { events.add("dismiss " + e.getCargo()); }
        public void onTakeoverFail(TakeoverEvent e, GalnofenException x) { events.add("fail " + x.getMessage()); }
        public void onTakeoverRequestEnd(TakeoverEvent e) { events.add("end " + e.getCargo()); }
        /**
         * Sets a size before the banner request goes on; the event is logged with its cargo.
         */
        public void onBannerAdInit(BannerAdEvent e) { e.setBannerSize(BannerSize.Size720x120); events.add("init " + e.getCargo()); }
        public void onBannerAdLoad(BannerAdEvent e, BannerAdResponse r) { events.add("bannerLoad"); }
        public void onBannerAdDismiss(BannerAdEvent e) { events.add("bannerDismiss"); }
        public void onBannerAdFail(BannerAdEvent e, GalnofenException x) { events.add("fail " + x.getMessage()); }
    }

    @Before
    public void boot() throws Exception {
        run = new GalnofenRun(null);
        JSONObject envars = run.server.getData().getJSONObject("envars");
        envars.getJSONObject("plugins")
                .put("adcolony", new JSONObject().put("appId", "app1").put("zoneId", "zone1"))
                .put("appdriver", new JSONObject().put("siteId", 7).put("siteKey", "key").put("mediaId", 3))
                .put("trialpay", new JSONObject().put("integrationCode", "tp1"));
        // video uses adcolony, offers lists an unknown plugin and then appdriver, and gone lists
        // only the unknown one; banners are configured only for bottom.
        envars.put("mediation", new JSONObject("{takeover: {video: {plugins: [adcolony]}, offers: {plugins: [nosuch, appdriver]},"
                + " trial: {plugins: [trialpay]}, gone: {plugins: [nosuch]}}, bannerad: {bottom: {plugins: [adcolony]}}}"));
        run.boot();
        Galnofen.addCallback(new Game());
        // Waits for the init answer to be applied; until then no takeover is available.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Takeovers.hasTakeover("video");
            }
        });
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Runs the queued main-looper work, asserts the exact order, then clears the list and returns
     * it.
     */
    private List<String> took(String... expected) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), events);
        events.clear();
        return events;
    }

    @Test
    public void eachPluginLoadsShowsItsViewAndIsDismissedWithTheCargo() throws Exception {
        final List<String> rewards = new ArrayList<String>();
        AdColony.addV4VCListener(new AdColonyV4VCListener() {
            @Override
            public void onV4VCResult(boolean success, String name, int amount) {
                rewards.add(success + " " + name + " " + amount);
            }
        });
        Takeovers.loadTakeover("video", null, new JSONObject("{n: 1}"), run.activity);
        took("start {\"n\":1}", "load {\"n\":1}", "dismiss {\"n\":1}", "end {\"n\":1}");
        // AdColony reports the reward for zone1, the zoneId set in boot.
        assertEquals(Arrays.asList("true zone1 1"), rewards);

        Takeovers.loadTakeover("offers", null, new JSONObject("{n: 2}"), run.activity);
        Intent promotion = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AppDriverPromotionActivity.class.getName(), promotion.getComponent().getClassName());
        // MEDIA_ID carries the appdriver mediaId of 3 from the envars.
        assertEquals(3, promotion.getIntExtra("MEDIA_ID", 0));
        // The promotion activity is still open, so there is no dismiss yet.
        took("start {\"n\":2}", "load {\"n\":2}");
        // The game's activity resuming counts as the return from the promotion, which brings
        // dismiss and end.
        Galnofen.onResume(run.activity);
        took("dismiss {\"n\":2}", "end {\"n\":2}");

        final List<String> invoked = new ArrayList<String>();
        Galnofen.getInstance().getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler("reward", new MethodHandler() {
            public void handleWebInvoke(JSONObject params, String webviewId) { invoked.add(webviewId + " " + params); }
            public void handlePushInvoke(JSONObject params) { }
            public void handleServerInvoke(JSONObject params) { }
            public void handleEventInvoke(String event, JSONObject params) { }
        });
        Takeovers.loadTakeover("trial", null, new JSONObject("{n: 3}"), run.activity);
        took("start {\"n\":3}", "load {\"n\":3}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The URL is built from the integrationCode tp1, with the install id as sid.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.trialpay.com/dispatch/tp1?sid=" + Galnofen.getDeviceId().getInstallId() + "&androidid="));
        // galnofen+hmi links are taken over and sent to the "reward" handler, with "trial" as the
        // webview id.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "galnofen+hmi://reward?gems=5"));
        // Ordinary pages load in the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.trialpay.com/offer"));
        // The query is split before decoding, so "a%26b==" yields the single value "a&b==" and the
        // trailing "=" signs are kept.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "galnofen+hmi://reward?code=a%26b=="));
        assertEquals(Arrays.asList("trial {\"gems\":\"5\"}", "trial {\"code\":\"a&b==\"}"), invoked);
        dialog.dismiss();
        took("dismiss {\"n\":3}", "end {\"n\":3}");
    }

    @Test
    public void withoutAnAvailablePluginOrWithTakeoversBlockedALoadFailsThenEnds() throws Exception {
        // offers still counts as available: the unknown plugin is skipped in favour of appdriver.
        assertTrue(Takeovers.hasTakeover("offers"));
        assertFalse(Takeovers.hasTakeover("gone"));
        assertFalse(Takeovers.hasTakeover("unknown"));
        Takeovers.loadTakeover("gone", null, null, run.activity);
        took("fail No takeover available for gone", "end null");
        // With "video" as the second argument, offers finds no plugin and fails with no start
        // event.
        Takeovers.loadTakeover("offers", "video", null, run.activity);
        took("fail No takeover available for offers", "end null");
        block = true;
        Takeovers.loadTakeover("trial", null, null, run.activity);
        took("start null", "load null", "fail Takeover is not shown", "end null");
    }

    @Test
    public void aBannerInitsThenFailsForWantOfABannerNetwork() throws Exception {
        // top has no configuration; bottom lists adcolony, but no banner network serves it. Each
        // init is followed by its failure.
        BannerAds.loadBannerAd("top", new JSONObject("{b: 1}"), run.activity);
        BannerAds.loadBannerAd("bottom", null, run.activity);
        took("init {\"b\":1}", "fail No banner ad is configured for top",
                "init null", "fail No banner ad network in this SDK serves bottom (configured: [\"adcolony\"])");
    }
}
