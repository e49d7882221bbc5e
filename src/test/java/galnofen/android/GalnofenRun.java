package galnofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import galnofen.server.GameServicesServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in, points the app at it and at TestConfiguration, and boots Galnofen
 * from a plain activity's onCreate, as the game activity does.
 */
public class GalnofenRun {

    public final GameServicesServer server;
    public Activity activity;

    public GalnofenRun(String apiKey) throws Exception {
        // Clears any Galnofen a previous run left booted.
        forget();
        server = new GameServicesServer().start();
        System.setProperty(Galnofen.API_URL_PROPERTY, server.getUrl());
        TestConfiguration.apiKey = apiKey;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Galnofen reads its configuration class name from application meta-data, so every boot of
        // this run uses TestConfiguration with the key set above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putString(Galnofen.CONFIGURATION_META_DATA, TestConfiguration.class.getName());
    }

    /** A new start of the app: a fresh Galnofen booted from a new activity (saved data stays). */
    public GalnofenRun boot() throws Exception {
        forget();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Galnofen.onCreate(activity, null);
        return this;
    }

    /** Drops the booted Galnofen, so that the next onCreate boots anew. */
    public static void forget() throws Exception {
        // Read by reflection and set to null, so the next onCreate finds no instance and boots
        // from scratch.
        Field instance = Galnofen.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Drives the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of 10 ms sleeps bound the wait to about 10 s. Each round idles the main
        // looper first, so posted work runs before the condition is checked.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public int count(String method) {
        int n = 0;
        for (GameServicesServer.Call call : server.getCalls()) {
            // Counts every call of the method since the server started; calls are never cleared.
            n += call.method.equals(method) ? 1 : 0;
        }
        return n;
    }

    public void stop() {
        server.stop();
        System.clearProperty(Galnofen.API_URL_PROPERTY);
    }
}
