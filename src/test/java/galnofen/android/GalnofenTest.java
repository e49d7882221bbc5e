/*
 * Boots the SDK through GalnofenRun against a server whose data a test may change before boot,
 * then checks readiness, what the server sent, how callbacks are routed by channel and which
 * listed plugins start. Each test keeps its run in the field so the shared @After can stop it.
 */
package galnofen.android;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.core.callback.BufferedProxy;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.plugins.ProbePlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalnofenTest {

    private GalnofenRun run;

    @After
    public void stop() {
        // Stops the run this test started, so the next test boots a fresh one.
        run.stop();
    }

    @Test
    public void onCreateBootsToReadyAndReportsWhatTheServerSent() throws Exception {
        run = new GalnofenRun(null);
        // Constructing the run does not by itself make the SDK ready; only boot() does.
        assertFalse(Galnofen.isReady());
        run.boot();
        assertTrue(Galnofen.isReady());
        // The cargo arrives after boot returns, so the test waits for the key instead of reading
        // it at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Galnofen.getCargo().has("coins");
            }
        });
        assertEquals(Constants.AppStatus.DEVELOPMENT, Galnofen.getAppStatus());
        assertEquals(100, Galnofen.getCargo().getInt("coins"));
        // The installId sent in the header of the first call the server received must be the one
        // the SDK reports as its device id.
        assertEquals(run.server.getCalls().get(0).header.getString("installId"), Galnofen.getDeviceId().getInstallId());
    }

    /**
     * Test-only callback type, so routing can be checked without any real SDK callback.
     */
    public interface Probe extends GalnofenCallback {
        void onProbe(String event);
    }

    static class AppCallback implements Probe {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onProbe(String event) {
            events.add(event);
        }
    }

    @Test
    public void aCallbackGetsEventsOnItsChannelAndOnesBufferedBeforeIt() throws Exception {
        run = new GalnofenRun(null).boot();
        CallbackCenter callbackCenter = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        // Records an onProbe("early") call before any Probe implementation is registered.
        final BufferedProxy buffered = new BufferedProxy(Probe.class);
        buffered.cacheInvocation(Probe.class.getMethod("onProbe", String.class), new Serializable[] { "early" });
        // The system-channel listener flushes the recorded call into each callback as it is added,
        // which is how "early" reaches the app later.
        callbackCenter.addCallbackToSystemChannel(new CallbackChangeCallback() {
            @Override
            public void onCallbackAdd(GalnofenCallback callback) {
                buffered.flushToInstance(callback);
            }

            @Override
            public void onCallbackRemove(GalnofenCallback callback) {
            }
        });
        // With no Probe registered, getCallback still returns an object whose call goes nowhere,
        // so "nobody" never appears in any event list.
        assertFalse(callbackCenter.hasCallback(Probe.class));
        callbackCenter.getCallback(Probe.class).onProbe("nobody");

        AppCallback app = new AppCallback();
        Galnofen.setCallback(app);
        // Trace: "late" goes to the default channel, where setCallback put app; "elsewhere" goes
        // to channel "someOwner", where app is not registered; the second AppCallback gets its own
        // list. So app sees only "early" and "late".
        callbackCenter.getCallback(Probe.class, callbackCenter.getChannelManager().getDefaultChannel()).onProbe("late");
        callbackCenter.getCallback(Probe.class, callbackCenter.getChannel("someOwner")).onProbe("elsewhere");
        Galnofen.addCallback(new AppCallback());
        assertEquals(Arrays.asList("early", "late"), app.events);
        assertTrue(callbackCenter.hasCallback(Probe.class));
    }

    @Test
    public void pluginsListedInTheEnvarsStartAndHearTheLifecycleUnlessTheirSdkIsMissing() throws Exception {
        // ProbePlugin.events is static and outlives a test, so it is emptied before boot.
        ProbePlugin.events.clear();
        run = new GalnofenRun(null);
        // Lists two plugins: "probe" with a greeting setting, and "nosdk" with an empty
        // configuration.
        run.server.getData().getJSONObject("envars").getJSONObject("plugins")
                .put("probe", new JSONObject().put("greeting", "hi")).put("nosdk", new JSONObject());
        run.boot();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProbePlugin.events.size() > 0;
            }
        });
        Galnofen.onResume(run.activity);
        // The plugin's init saw the greeting "hi", and onResume on the activity was passed on to
        // it after that.
        assertEquals(Arrays.asList("init hi", "resume"), ProbePlugin.events);

        PluginManager pluginManager = Galnofen.getInstance().getPluginManager();
        // Exactly one ProbePlugin instance is running.
        assertEquals(1, pluginManager.getPlugins(ProbePlugin.class).size());
        try {
            // "nosdk" was listed but not started, so asking for it by name must throw
            // GalnofenException.
            pluginManager.getPlugin("nosdk");
            fail();
        } catch (GalnofenException expected) {
        }
    }
}
