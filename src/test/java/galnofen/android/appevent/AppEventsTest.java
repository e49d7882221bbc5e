/*
 * Checks that one AppEvents.report call reaches every event plugin listed in the server's envars,
 * together with its parameters. The test waits for both plugins to start, reports, then waits for
 * both to record the event.
 */
package galnofen.android.appevent;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.appevent.impl.plugin.interfaces.AppeventPlugin;
import galnofen.android.plugins.EventaPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {

    private GalnofenRun run;

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void anEventWithItsParametersReachesEveryEventPlugin() throws Exception {
        // The plugin's event list is static, so it is emptied before the run.
        EventaPlugin.events.clear();
        run = new GalnofenRun(null);
        // Replaces the whole plugins object, so only "eventa" and "eventb" are listed.
        run.server.getData().getJSONObject("envars").put("plugins", new JSONObject()
                .put("eventa", new JSONObject()).put("eventb", new JSONObject()));
        run.boot();
        // Reporting before both plugins are registered could reach only one of them.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Galnofen.getInstance().getPluginManager().getPlugins(AppeventPlugin.class).size() == 2;
            }
        });
        AppEvents.report("levelUp", Collections.singletonMap("level", "3"), run.activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EventaPlugin.events.size() == 2;
            }
        });
        // Compared as sets because the test does not fix the order in which the two plugins are
        // called; each entry is the plugin name, the event name and the map's toString.
        assertEquals(new HashSet<String>(Arrays.asList("eventa levelUp {level=3}", "eventb levelUp {level=3}")),
                new HashSet<String>(EventaPlugin.events));
    }
}
