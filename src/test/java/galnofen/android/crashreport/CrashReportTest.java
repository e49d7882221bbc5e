/*
 * Checks that a crash caught by the SDK's default handler is stored locally, passed on to the
 * handler that was installed before, and uploaded and deleted on the next start, and that a
 * refused upload keeps the crash stored. crash() and restart() give each test two boots of the
 * same run; server methods are swapped beforehand to delay or refuse reportCrash.
 */
package galnofen.android.crashreport;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;
import galnofen.android.crashreport.impl.CrashDataProvider;
import galnofen.android.crashreport.impl.CrashReport;
import galnofen.server.GameServicesServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private GalnofenRun run;
    /**
     * Throwables that reached the handler installed before boot.
     */
    private final List<Throwable> handedOn = new ArrayList<Throwable>();
    private int detected;

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Counts the crash rows currently stored on the device.
     */
    private int stored() {
        Cursor cursor = new CrashDataProvider(RuntimeEnvironment.getApplication()).find(new String[] { "id" });
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Boots, then crashes: the crash is stored and handed to the handler that was there before. */
    private void crash() throws Exception {
        // The anonymous handler is installed before boot, so it is the previous one the SDK must
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        run.boot();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Boot has taken over once the default handler is no longer the test's anonymous
                // one.
                return !(Thread.getDefaultUncaughtExceptionHandler().getClass().isAnonymousClass());
            }
        });
        RuntimeException boom = new IllegalStateException("boom");
        // Calls the handler directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(boom, handedOn.get(0));
        assertEquals(1, stored());
    }

    /** The next start, with the app's callback in place before the stored crashes are looked at. */
    private void restart() throws Exception {
        run.boot();
        // Registered after boot; the detected counter shows how many times the previous crash was
        // announced.
        Galnofen.addCallback(new CrashReportCallback() {
            public void onPreviousCrashDetect() {
                detected++;
            }
        });
    }

    @Test
    public void aCrashIsUploadedAtTheNextStartAndRemovedOnceAccepted() throws Exception {
        run = new GalnofenRun(null);
        crash();
        restart();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored() == 0;
            }
        });
        assertEquals(1, detected);
        // The server keeps reports under "crashes:" plus the installId; each carries the stack
        // trace and the API header as a JSON string.
        JSONArray kept = (JSONArray) run.server.getStored().get("crashes:" + Galnofen.getDeviceId().getInstallId());
        JSONObject report = kept.getJSONObject(0);
        assertTrue(report.getString("stacktrace").contains("IllegalStateException: boom"));
        assertEquals(Galnofen.getDeviceId().getInstallId(), new JSONObject(report.getString("apiheader")).getString("installId"));
    }

    @Test
    public void aDirectSendWhileTheStoredBatchIsPendingLeavesTheBatchItsOwnAnswer() throws Exception {
        run = new GalnofenRun(null);
        // Keeps the normal handler so the wrapper can delegate to it once released.
        final GameServicesServer.Method accept = run.server.getMethod("reportCrash");
        final CountDownLatch direct = new CountDownLatch(1);
        run.server.addMethod("reportCrash", new GameServicesServer.Method() {
            public JSONObject call(GameServicesServer.Call call) throws Exception {
                // Holds each reportCrash call for up to 5 seconds, keeping the stored batch's
                // upload pending.
                direct.await(5, TimeUnit.SECONDS);
                return accept.call(call);
            }
        });
        crash();
        restart();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once the batch's call has reached the server it is blocked on the latch.
                return run.count("reportCrash") == 1;
            }
        });
        // A direct send made while the batch is pending; releasing the latch afterwards must still
        // leave no stored crash, so the batch's answer removes its own rows.
        CrashReport.sendReports(new Date(), "direct", null);
        direct.countDown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored() == 0;
            }
        });
    }

    @Test
    public void aRefusedUploadKeepsTheCrash() throws Exception {
        run = new GalnofenRun(null);
        run.server.addMethod("reportCrash", new GameServicesServer.Method() {
            public JSONObject call(GameServicesServer.Call call) throws Exception {
                // Every upload is refused with BAD_REQUEST.
                throw new GameServicesServer.Refused("BAD_REQUEST", "not now");
            }
        });
        crash();
        restart();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return run.count("reportCrash") == 1;
            }
        });
        // Gives the client time to handle the refusal before checking that the crash is still
        // stored and was announced once.
        Thread.sleep(200);
        assertEquals(1, detected);
        assertEquals(1, stored());
    }
}
