/*
 * Exercises the per-owner name/value app state: size limits, a lock timeout, encrypted local
 * storage across restarts, backup and restore against the server with a checksum, and conflict
 * resolution. The Events callback records each outcome as "event owner" text, and await waits for
 * one such entry and consumes it. The tablet helpers call server methods directly with installId
 * "tablet", so the server sees a second device of the same player change the data between this
 * device's calls.
 */
package galnofen.android.appstate;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.plugins.AppstatePlugin;
import galnofen.server.GameServicesServer.Call;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    private static final String P1 = "player1";
    private GalnofenRun run;
    /**
     * One Events instance per test, registered again at each boot by setCallback.
     */
    private final Events events = new Events();

    static class Events implements AppStateCallback {
        /**
         * Callbacks arrive on other threads while the test thread polls, hence a concurrent list
         * and volatile fields; the fields keep only the latest exception and conflict.
         */
        final List<String> got = new CopyOnWriteArrayList<String>();
        volatile AppStateException exception;
        volatile AppStateConflict conflict;

        public void onAppStateBackupComplete(String owner) { got.add("backupComplete " + owner); }
        public void onAppStateBackupFail(String owner, AppStateException e) { exception = e; got.add("backupFail " + owner); }
        public void onAppStateRestoreComplete(String owner) { got.add("restoreComplete " + owner); }
        public void onAppStateRestoreFail(String owner, AppStateException e) { exception = e; got.add("restoreFail " + owner); }
        public void onAppStateConflict(String owner, AppStateConflict c) { conflict = c; got.add("conflict " + owner); }
    }

    @Before
    public void start() throws Exception {
        // Only the run is created here; each test edits server data as needed and then calls
        // boot().
        run = new GalnofenRun(null);
    }

    @After
    public void stop() {
        run.stop();
    }

    private void boot() throws Exception {
        run.boot();
        Galnofen.setCallback(events);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Later calls need the server, so boot waits until the context reports the
                // application as authorized.
                return Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized();
            }
        });
    }

    private void await(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // remove is true only when the entry was present and also consumes it, so awaiting
                // the same text again needs a new occurrence.
                return events.got.remove(event);
            }
        });
    }

    private void saveAndBackup(String name, String value) throws Exception {
        AppState.set(P1, name, value);
        AppState.save(P1);
        AppState.backup(P1);
    }

    /**
     * True when set throws AppStateException; any other exception propagates out of the test.
     */
    private static boolean refused(String owner, String name, String value) {
        try {
            AppState.set(owner, name, value);
            return false;
        } catch (AppStateException e) {
            return true;
        }
    }

    private static HashSet<String> names(String owner) throws AppStateException {
        HashSet<String> names = new HashSet<String>();
        // Collected into a set so assertions do not depend on iteration order.
        for (Iterator<String> it = AppState.getNames(owner); it.hasNext();) {
            names.add(it.next());
        }
        return names;
    }

    /** The server stand-in as another device of the player sees it. */
    private JSONObject tablet(String method, JSONObject params) throws Exception {
        // Uses the server's own apiKey with installId "tablet"; the put adds owner P1 to the
        // caller's params object.
        JSONObject header = new JSONObject().put("apiKey", run.server.getData().getString("apiKey")).put("installId", "tablet");
        return run.server.getMethod(method).call(new Call(method, header, params.put("owner", P1)));
    }

    /** Another device starts and backs up a change over what the server holds. */
    private void tabletBacksUp(String name, String value) throws Exception {
        // Device model "Tablet" is what a later conflict reports as its device name.
        tablet("init", new JSONObject().put("header", new JSONObject().put("device", new JSONObject().put("model", "Tablet"))));
        // Sends the checksum the server currently holds, so the server accepts the write; the
        // later assertions show it keeps names it is not sent, since coins still reads 20
        // afterwards.
        String held = tablet("getAppState", new JSONObject()).getString("appChecksum");
        tablet("setAppState", new JSONObject().put("appChecksum", held)
                .put("appState", new JSONObject().put("data", new JSONObject().put(name, value))));
    }

    private JSONObject serverData() throws Exception {
        return tablet("getAppState", new JSONObject()).getJSONObject("appState").getJSONObject("data");
    }

    @Test
    public void setGetUnsetNamesAndContainsPerOwnerWithinTheLimits() throws Exception {
        // Limits for this test: at most 2 names per owner, names up to 5 characters, values up to
        // 4.
        run.server.getData().getJSONObject("envars").getJSONObject("plugins").put("appstate",
                new JSONObject().put("limits", new JSONObject().put("rowCount", 2).put("nameSize", 5).put("valueSize", 4)));
        boot();
        AppState.restore(P1);
        await("restoreComplete " + P1);

        AppState.set(P1, "a", "1");
        AppState.set("player2", "a", "2");
        AppState.set(P1, "bb", "x");
        assertEquals("1", AppState.get(P1, "a"));
        assertEquals("2", AppState.get("player2", "a"));
        assertNull(AppState.get(P1, "c"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "bb")), names(P1));
        assertTrue(AppState.containsName(P1, "bb"));

        // Trace: P1 already holds "a" and "bb", so a third name "c" is refused; overwriting "a"
        // with the 4-character "1234" fits, while "12345" has 5 characters and is refused;
        // "abcdef" has 6 characters and is refused even for player2, which holds a single name.
        assertTrue(refused(P1, "c", "y"));
        assertFalse(refused(P1, "a", "1234"));
        assertTrue(refused(P1, "a", "12345"));
        assertTrue(refused("player2", "abcdef", "1"));
        assertTrue(refused(P1, "", "1"));
        assertTrue(refused(P1, "galnofenCoins", "1"));
        assertTrue(refused(P1, "a", null));

        AppState.unset(P1, "bb");
        assertFalse(AppState.containsName(P1, "bb"));
        assertEquals(new HashSet<String>(Arrays.asList("a")), names(P1));
        // After the unset P1 holds one name, so "c" now fits under the limit of 2.
        assertFalse(refused(P1, "c", "y"));
    }

    @Test
    public void aMissThatCannotTakeTheWriteLockInTimeFailsAsATimeout() throws Exception {
        boot();
        // Reflection reaches the plugin's private read/write lock so another thread can hold it.
        Field field = AppstatePlugin.class.getDeclaredField("rwlock");
        field.setAccessible(true);
        final ReentrantReadWriteLock lock = (ReentrantReadWriteLock) field.get(Galnofen.getInstance().getPluginManager().getPlugin("appstate"));
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // The helper thread holds the read lock until done is counted down; held makes sure the
        // lock is taken before get is tried.
        new Thread() {
            public void run() {
                lock.readLock().lock();
                held.countDown();
                try {
                    done.await();
                } catch (InterruptedException e) {
                }
                lock.readLock().unlock();
            }
        }.start();
        held.await();
        try {
            // A get of a missing name must take the write lock, which the held read lock blocks
            // until the timeout.
            AppState.get(P1, "never");
            fail();
        } catch (AppStateException e) {
            // the timeout, not an unlock of the read lock already let go
            assertTrue(e.getCause() instanceof AppStateTimeoutException);
        } finally {
            // Runs even if the assertion fails, so the helper thread always lets go of the lock.
            done.countDown();
        }
    }

    @Test
    public void savedChangesSurviveARestartEncrypted() throws Exception {
        boot();
        // Only saved values persist: after the second boot "coins" is back and "unsaved", set but
        // never saved, is gone.
        AppState.set(P1, "coins", "secret");
        AppState.save(P1);
        AppState.set(P1, "unsaved", "1");
        boot();
        assertEquals("secret", AppState.get(P1, "coins"));
        assertNull(AppState.get(P1, "unsaved"));

        // Reads the table directly: one row was stored and its value does not contain the plain
        // text "secret".
        Cursor cursor = new AppStateSQLiteOpenHelper(RuntimeEnvironment.getApplication(), null).getReadableDatabase()
                .rawQuery("SELECT value FROM appstate", null);
        List<String> stored = new ArrayList<String>();
        while (cursor.moveToNext()) {
            stored.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).contains("secret"));
    }

    @Test
    public void backupSendsSavedChangesAndFailsOnAStaleChecksum() throws Exception {
        boot();
        // Trace: backup sends coins 10; "unsaved" is set without a save, but the next
        // saveAndBackup saves it too, so the server ends with coins 20 and unsaved 1.
        saveAndBackup("coins", "10");
        AppState.set(P1, "unsaved", "1");
        await("backupComplete " + P1);
        saveAndBackup("coins", "20");
        await("backupComplete " + P1);
        assertEquals("{\"coins\":\"20\",\"unsaved\":\"1\"}", serverData().toString());

        // The tablet's write changes the server checksum, so this device's backup is based on
        // stale data and fails with AppStateConflictException, leaving the server's coins at 20.
        tabletBacksUp("level", "9");
        saveAndBackup("coins", "30");
        await("backupFail " + P1);
        assertTrue(events.exception instanceof AppStateConflictException);
        assertEquals("20", serverData().getString("coins"));
    }

    @Test
    public void restoreAppliesNewerServerData() throws Exception {
        boot();
        saveAndBackup("coins", "10");
        await("backupComplete " + P1);
        AppState.restore(P1);
        await("restoreComplete " + P1);

        // With no local change since the last backup, restore takes the newer server data: level 9
        // is added and coins stays 10; the backup that follows succeeds because the local checksum
        // is current again.
        tabletBacksUp("level", "9");
        AppState.restore(P1);
        await("restoreComplete " + P1);
        assertEquals("9", AppState.get(P1, "level"));
        assertEquals("10", AppState.get(P1, "coins"));
        saveAndBackup("coins", "11");
        await("backupComplete " + P1);
    }

    @Test
    public void changesOnBothSidesAreAConflictResolvedEitherWay() throws Exception {
        boot();
        saveAndBackup("coins", "10");
        await("backupComplete " + P1);
        tabletBacksUp("level", "9");
        // a server that keeps a cleared name as null
        ((JSONObject) run.server.getStored().get("appState:" + P1)).getJSONObject("data").put("gone", JSONObject.NULL);
        // A saved local change plus the tablet's change on the server make the restore report a
        // conflict instead of completing.
        AppState.set(P1, "coins", "11");
        AppState.save(P1);
        AppState.restore(P1);
        await("conflict " + P1);
        // The conflict carries the server's data, the name of the device that wrote it and a
        // modification time.
        assertEquals("9", events.conflict.getData().getString("level"));
        assertEquals("Tablet", events.conflict.getDeviceName());
        assertNotNull(events.conflict.getLastModified());

        // restore() takes the server version: coins returns to 10, level is 9, and the null "gone"
        // entry does not become a local name.
        events.conflict.restore();
        await("restoreComplete " + P1);
        assertEquals("10", AppState.get(P1, "coins"));
        assertEquals("9", AppState.get(P1, "level"));
        assertNull(AppState.get(P1, "gone"));

        tabletBacksUp("level", "10");
        AppState.set(P1, "coins", "12");
        AppState.save(P1);
        AppState.restore(P1);
        await("conflict " + P1);
        // replace() keeps the local version: the server ends with coins 12 and level 9,
        // overwriting the tablet's level 10, and a later backup succeeds.
        events.conflict.replace();
        await("restoreComplete " + P1);
        assertEquals("{\"coins\":\"12\",\"level\":\"9\"}", serverData().toString());
        saveAndBackup("coins", "13");
        await("backupComplete " + P1);
    }
}
