/*
 * Tests the API handshake against the GameServicesServer that GalnofenRun starts. The first init
 * carries newInstall until the server acknowledges it, and a wrong key leaves the app
 * unauthorized. Calls made before init is answered are held, then sent in order, and each method's
 * result or failure comes back through its registered handler. Each test builds a GalnofenRun,
 * boots it, and waits on the server's recorded calls or on handler state; the after hook stops the
 * server.
 */
package galnofen.android;

import static galnofen.android.GalnofenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.server.GameServicesServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiHandshakeTest {

    private GalnofenRun run;

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Matching the exact number of init calls lets a later boot wait for its own init rather than
     * one already seen.
     */
    private Callable<Boolean> acked(final int inits) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return run.count("init") == inits && Galnofen.getInstance().getGalnofenServices().getCheckList().isTaskFinish("galnofenNewInstallAcked");
            }
        };
    }

    @Test
    public void firstRunSendsNewInstallUntilTheServerEchoesIt() throws Exception {
        // A null key authorizes here, unlike "not-the-key" in the next test.
        run = new GalnofenRun(null).boot();
        waitFor(acked(1));
        GameServicesServer.Call init = run.server.getCalls().get(0);
        assertEquals(Galnofen.getInstance().getGalnofenContext().getNewInstallTs(), init.params.getLong("newInstall"));
        // The install id in the request header must equal the one nested under
        // params.header.device.
        assertEquals(init.header.getString("installId"), init.params.getJSONObject("header").getJSONObject("device").getString("installId"));
        assertTrue(Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized());
        assertEquals(Constants.AppStatus.DEVELOPMENT, Galnofen.getAppStatus());

        // Boots again with saved data kept; the second init, at index 1, must no longer carry
        // newInstall once the first has been acknowledged.
        run.boot();
        waitFor(acked(2));
        assertFalse(run.server.getCalls().get(1).params.has("newInstall"));
    }

    @Test
    public void aWrongApiKeyLeavesTheAppUnauthorized() throws Exception {
        run = new GalnofenRun("not-the-key").boot();
        waitFor(acked(1));
        assertFalse(Galnofen.getInstance().getGalnofenContext().isApplicationAuthoirized());
        // Without authorization, no app status is set.
        assertNull(Galnofen.getAppStatus());
    }

    @Test
    public void callsBeforeInitAnswersAreHeldThenSentOnceInOrder() throws Exception {
        run = new GalnofenRun(null);
        final CountDownLatch answerInit = new CountDownLatch(1);
        final GameServicesServer.Method init = run.server.getMethod("init");
        // Wraps the original init so that its answer waits on the latch, for at most 10 seconds,
        // and then answers as before.
        run.server.addMethod("init", new GameServicesServer.Method() {
            @Override
            public JSONObject call(GameServicesServer.Call call) throws Exception {
                answerInit.await(10, TimeUnit.SECONDS);
                return init.call(call);
            }
        });
        run.boot();
        // Both calls are made while init is still unanswered.
        Galnofen.executeApi("first", new JSONObject());
        Galnofen.executeApi("second", new JSONObject());
        // Gives held calls time to leak out; none may reach the server yet.
        Thread.sleep(200);
        assertEquals(0, run.count("first"));
        answerInit.countDown();
        waitFor(acked(1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return run.count("second") == 1;
            }
        });
        // An explicit init with null params is sent like any other call and counts as the second
        // init.
        Galnofen.executeApi("init", null);
        waitFor(acked(2));
        // Lets any extra calls land before the exact list is compared; checkAppVersion follows the
        // first init, ahead of the held calls.
        Thread.sleep(300);
        List<String> methods = new ArrayList<String>();
        for (GameServicesServer.Call call : run.server.getCalls()) {
            methods.add(call.method);
        }
        assertEquals(Arrays.asList("init", "checkAppVersion", "first", "second", "init"), methods);
    }

    /** Records what its method's calls end in; retries at once. */
    static class Probe extends BaseApiHandler {
        final String method;
        /**
         * Volatile so that a value written wherever the handler runs is seen by the test thread's
         * polling.
         */
        volatile ApiPayload response;
        volatile ApiPayload failure;

        /**
         * Registers itself, so a booted Galnofen must exist; the tests create probes only after
         * boot().
         */
        Probe(String method) {
            this.method = method;
            Galnofen.getInstance().getGalnofenServices().getApiHandlerRegistry().registerApiHandler(this);
        }

        @Override
        public String getApiMethod() {
            return method;
        }

        @Override
        public void handleResponse(Api api, ApiPayload apiPayload) {
            response = apiPayload;
        }

        @Override
        public ApiRequest handleRetry(ApiPayload retryApiPayload) {
            // A zero delay before the next attempt lets every retry finish within waitFor's limit.
            retryApiPayload.setNextAttempt(0);
            return super.handleRetry(retryApiPayload);
        }

        @Override
        public void handleFailure(Api api, ApiPayload apiPayload) {
            failure = apiPayload;
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return response != null || failure != null;
                }
            };
        }
    }

    @Test
    public void aCallComesBackThroughItsHandlerAndAFailureIsRetriedThenReported() throws Exception {
        run = new GalnofenRun(null);
        run.server.addMethod("sum", new GameServicesServer.Method() {
            @Override
            public JSONObject call(GameServicesServer.Call call) throws Exception {
                // Answers with sum only; the test later also finds a in the response params, so
                // the request params end up in what the handler receives.
                return new JSONObject().put("sum", call.params.getInt("a") + call.params.getInt("b"));
            }
        });
        run.server.addMethod("flaky", new GameServicesServer.Method() {
            @Override
            public JSONObject call(GameServicesServer.Call call) {
                // Throws on every call, so each attempt fails.
                throw new IllegalStateException("down");
            }
        });
        run.boot();
        Probe sum = new Probe("sum");
        Probe flaky = new Probe("flaky");
        Probe unknown = new Probe("unknown");
        Galnofen.executeApi("sum", new JSONObject().put("a", 2).put("b", 3));
        Galnofen.executeApi("flaky", new JSONObject());
        Galnofen.executeApi("unknown", new JSONObject());
        waitFor(sum.done());
        waitFor(flaky.done());
        waitFor(unknown.done());

        JSONObject answer = sum.response.getApiParams().getParams();
        assertEquals(5, answer.getInt("sum"));
        assertEquals(2, answer.getInt("a"));
        // The failing method is tried exactly DEFAULT_ATTEMPTS times and still reports as
        // retryable. A method the server does not know is tried once, is not retryable, and
        // carries the UNKNOWN_METHOD subtype.
        assertEquals(ApiPayload.DEFAULT_ATTEMPTS, run.count("flaky"));
        assertTrue(flaky.failure.shouldRetry());
        assertEquals(1, run.count("unknown"));
        assertFalse(unknown.failure.shouldRetry());
        assertEquals("UNKNOWN_METHOD", unknown.failure.getApiError().getSubtype());
    }
}
