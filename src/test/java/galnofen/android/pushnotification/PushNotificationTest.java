package galnofen.android.pushnotification;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.plugins.GooglepushPlugin;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import googlepush.GooglePushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private GalnofenRun run;
    private GooglePushService push;
    /**
     * Copy-on-write because callbacks run on SDK threads while the test polls.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    class App implements GooglePushNotificationCallback, PushMessageCallback {
        public void onGooglePushRegister(String id) { events.add("register " + id); }
        public void onGooglePushRegistrationFail(GooglePushRegistrationException e) { events.add("fail " + e.getMessage()); }
        public void onGooglePushUnregister(String id) { events.add("unregister " + id); }
        public void onPushMessageReceive(PushMessage message) { events.add("message " + message.getCargo().optString("text")); }
    }

    @Before
    public void start() throws Exception {
        // Created before the run so it is in place when the SDK first asks to register.
        push = new GooglePushService(RuntimeEnvironment.getApplication());
        run = new GalnofenRun(null);
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Every boot gets its own callback, so a second boot in one test can still log events.
     */
    private void boot() throws Exception {
        run.boot();
        Galnofen.addCallback(new App());
    }

    /**
     * Each poll answers the pending requests, then checks whether the last event begins with the
     * prefix, for example "register".
     */
    private void answer(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                push.answerRequests();
                return !events.isEmpty() && events.get(events.size() - 1).startsWith(event);
            }
        });
    }

    /**
     * Key under which the stub server stores values per install, for example
     * "pushToken:<installId>".
     */
    private String installKey(String what) {
        return what + ":" + Galnofen.getDeviceId().getInstallId();
    }

    @Test
    public void registrationReachesTheAppAndTheServerOnceAndUnregisterUndoesIt() throws Exception {
        boot();
        answer("register");
        final String token = PushNotification.getRegistrationId();
        assertEquals("register " + token, events.get(0));
        // Done once the server holds the token and the SDK's pending setPushToken entry has been
        // cleared from its store.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(run.server.getStored().get(installKey("pushToken")))
                        && Galnofen.getInstance().getGalnofenServices().getStore().get("setPushToken", GooglepushPlugin.class) == null;
            }
        });

        boot();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return run.count("init") == 2;
            }
        });
        // The token survives the second boot without registering again.
        assertEquals(token, PushNotification.getRegistrationId());
        push.unregister(token);
        answer("unregister");
        assertEquals("unregister " + token, events.get(events.size() - 1));
        assertNull(PushNotification.getRegistrationId());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return run.count("unsetPushToken") == 1 && !run.server.getStored().containsKey(installKey("pushToken"));
            }
        });
        // Still one call after two boots: the stored token was not sent a second time.
        assertEquals(1, run.count("setPushToken"));
    }

    @Test
    public void aPassingRegistrationErrorIsRetriedAnUnrecoverableOneFails() throws Exception {
        // Queued failures: the first one is expected to be retried, and the second one to end
        // registration.
        push.failNext("SERVICE_NOT_AVAILABLE");
        push.failNext("AUTHENTICATION_FAILED");
        boot();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return push.answerRequests() > 0;
            }
        });
        // Moves the main looper past the retry delay so that the second request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        answer("fail");
        // The retried error produces no event, and only the final failure is reported.
        assertEquals(Collections.singletonList("fail AUTHENTICATION_FAILED"), events);
        assertNull(PushNotification.getRegistrationId());
    }

    @Test
    public void aMessageInFrontReachesTheAppAndItsLinkItsMethodHandler() throws Exception {
        boot();
        answer("register");
        final List<String> invoked = new CopyOnWriteArrayList<String>();
        Galnofen.getInstance().getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler("reward", new MethodHandler() {
            public void handlePushInvoke(JSONObject params) { invoked.add(params.optString("coins")); }
            public void handleWebInvoke(JSONObject params, String webviewId) { }
            public void handleServerInvoke(JSONObject params) { }
            public void handleEventInvoke(String event, JSONObject params) { }
        });
        assertTrue(push.send(PushNotification.getRegistrationId(), Collections.singletonMap("text", "hello")));
        // The link's query becomes the handler's params, so "coins=5" arrives as "5" in
        // handlePushInvoke.
        push.send(PushNotification.getRegistrationId(), Collections.singletonMap("galnofen", "{\"notification\":{\"link\":\"galnofen+pmi://reward?coins=5\"}}"));
        answer("message");
        assertEquals("message hello", events.get(1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three events are expected: register, "message hello", and one for this second
                // push.
                return invoked.size() == 1 && events.size() == 3;
            }
        });
        assertEquals("5", invoked.get(0));
    }

    @Test
    public void aMessageInTheBackgroundIsANotificationWhoseTapReopensTheGameAndDeliversIt() throws Exception {
        boot();
        answer("register");
        // Moves the app to the background, so the next message becomes a notification rather than
        // a callback.
        Galnofen.onStop(run.activity);
        push.send(PushNotification.getRegistrationId(), Collections.singletonMap("text", "later"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Only the register event: the background message has not reached the app.
        assertEquals(1, events.size());

        run.boot();
        // Opens an activity with the intent saved in the notification, as a tap would.
        Activity reopened = Robolectric.buildActivity(Activity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Galnofen.onCreate(reopened, null);
        // onCreate consumes the push extra and clears the notification.
        assertFalse(reopened.getIntent().hasExtra("galnofen+push"));
        assertEquals(0, shadowOf(manager).size());
        Galnofen.addCallback(new App());
        // The message stored from the tap reaches the callback added afterwards.
        assertEquals("message later", events.get(1));
    }
}
