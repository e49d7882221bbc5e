/*
 * Checks that messages, network changes and new-version notices reach callbacks in the running
 * SDK. Each test starts a GalnofenRun, which wraps a stub game server, and adds a Recorder. The
 * Recorder copies events of one kind into the shared received list. Some tests seed the server
 * before boot() and add the callback only afterwards, so they also expect events raised earlier to
 * be delivered once a callback exists. The waits poll either the list size or the server's count
 * of calls to a method.
 */
package galnofen.android.message;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.ccobject.CCGalnofenNewAppVersion;
import galnofen.ccobject.CCGalnofenTextMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MessagesNetworkVersionTest {

    private GalnofenRun run;
    /**
     * One list per test, since JUnit builds a new instance for each test; Recorders append to it,
     * and the tests read it by index in arrival order.
     */
    private final List<Object> received = new ArrayList<Object>();

    @After
    public void stop() {
        run.stop();
    }

    /** Records what it receives of one kind. */
    private class Recorder implements TextMessageCallback, UntypedMessageCallback, NetworkStatusChangeCallback, AppVersionCallback {
        /**
         * Filter for add(): only events that are instances of this class are kept, so a Recorder
         * for Message.class also keeps TextMessage, a subclass.
         */
        private final Class<?> kind;

        Recorder(Class<?> kind) {
            this.kind = kind;
        }

        private void add(Object event) {
            if (kind.isInstance(event)) {
                received.add(event);
            }
        }

        public void onTextMessageReceive(TextMessage message) { add(message); }
        public void onUntypedMessageReceive(Message message) { add(message); }
        public void onNetworkStatusChange(NetworkStatus networkStatus) { add(networkStatus); }
        public void onNewAppVersionAvailable(NewAppVersion newAppVersion) { add(newAppVersion); }
    }

    /**
     * Blocks until at least count events are recorded; more may arrive later, so exact counts are
     * asserted separately.
     */
    private void waitForReceived(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() >= count;
            }
        });
    }

    /**
     * Polls the stub server's call count for the named API method, for example waiting until
     * checkAppVersion has been called twice.
     */
    private void waitForCalls(final String method, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return run.count(method) >= count;
            }
        });
    }

    @Test
    public void textAndUntypedMessagesInAnAnswerReachTheirCallbacks() throws Exception {
        run = new GalnofenRun(null);
        // Both messages are queued on the server before boot, so they come back with the first
        // answer. The 'ty' of 't' yields a TextMessage; 'quest' yields a plain Message.
        run.server.sendMessage(new JSONObject("{'ty':'t','source':'server','text':'Welcome back','cargo':{'gift':5},"
                + "'attachment':{'fileName':'levels.json','url':'" + run.server.getFileUrl("levels.json") + "'}}"));
        run.server.sendMessage(new JSONObject("{'ty':'quest','source':'server','cargo':{'quest':7}}"));
        run.boot();
        // Added after boot, yet both earlier messages are expected to reach it, in the order the
        // server sent them.
        Galnofen.addCallback(new Recorder(Message.class));
        waitForReceived(2);
        TextMessage text = (TextMessage) received.get(0);
        // The text is read back through the CCGalnofenTextMessage JSON form, which also checks
        // that conversion.
        assertEquals("Welcome back", new JSONObject(new CCGalnofenTextMessage(text).toJsonString()).getString("text"));
        assertEquals(5, text.getCargo().getInt("gift"));
        assertEquals("levels.json", text.getAttachment().getFileName());
        Message untyped = (Message) received.get(1);
        // An unknown type must stay a plain Message, not a TextMessage.
        assertFalse(untyped instanceof TextMessage);
        assertEquals(7, untyped.getCargo().getInt("quest"));
    }

    @Test
    public void goingOfflineAndBackOnlineIsReported() throws Exception {
        run = new GalnofenRun(null).boot();
        Galnofen.addCallback(new Recorder(NetworkStatus.class));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next connectivity broadcast read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast on the main looper, so its callback fires before the next
        // state is set.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two reports are expected: offline, then online over Wi-Fi, matching the
        // TYPE_WIFI info set above.
        assertEquals(2, received.size());
        assertFalse(((NetworkStatus) received.get(0)).isOnline());
        assertTrue(((NetworkStatus) received.get(1)).isOnline());
        assertTrue(((NetworkStatus) received.get(1)).isWifiAvailable());
    }

    @Test
    public void anAppOlderThanTheOldestSupportedGetsACriticalUpdate() throws Exception {
        run = new GalnofenRun(null);
        // Changed before boot, so the version check made during boot already sees oldestSupported
        // 1.1 and is expected to mark the notice critical.
        run.server.getData().getJSONObject("appVersion").put("oldestSupported", "1.1");
        run.boot();
        Galnofen.addCallback(new Recorder(NewAppVersion.class));
        waitForReceived(1);
        assertTrue(((NewAppVersion) received.get(0)).isCriticalUpdate());
    }

    @Test
    public void aNewVersionReportedBeforeAnyCallbackReachesTheFirstOneAndTheLatestGetsNothing() throws Exception {
        run = new GalnofenRun(null).boot();
        // Waits for the check made during boot; only then is latest set to "1.0" and a second
        // check forced, so only that second answer carries the new version.
        waitForCalls("checkAppVersion", 1);
        run.server.getData().getJSONObject("appVersion").put("latest", "1.0");
        Galnofen.executeApi("checkAppVersion", null);
        waitForCalls("checkAppVersion", 2);
        Galnofen.addCallback(new Recorder(NewAppVersion.class));
        waitForReceived(1);
        // Gives any duplicate delivery time to arrive and run, so that the size check below would
        // catch it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        NewAppVersion notice = (NewAppVersion) received.get(0);
        assertFalse(notice.isCriticalUpdate());
        // The notice's storeUrl in JSON form must equal the server's appStoreUrl.
        assertEquals(run.server.getData().getJSONObject("appVersion").getString("appStoreUrl"),
                new JSONObject(new CCGalnofenNewAppVersion(notice).toJsonString()).getString("storeUrl"));

        // The caller now reports version 1.0, the same as latest, so this check must add no notice
        // and the count stays 1.
        Galnofen.executeApi("checkAppVersion", new JSONObject().put("appVersion", "1.0"));
        waitForCalls("checkAppVersion", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
