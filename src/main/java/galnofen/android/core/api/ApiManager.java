/*
 * Queues API calls on one daemon worker thread, so they are sent one at a time in the order
 * queued. Each call is first checked by its handler against the calls already queued or running.
 * It is then sent with a freshly built header, and its answer's messages are routed before the
 * handler sees the result. A transient failure goes back through the handler's retry rule and is
 * queued again after the payload's delay; any other failure reaches handleFailure.
 */
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends API calls one at a time, in order, off the UI thread, and hands each answer to the
 * method's handler.
 */
public class ApiManager {

    private static final Logger logger = new Logger(ApiManager.class);
    private final ApiHandlerRegistry apiHandlerRegistry;
    private final MessageHandlerRegistry messageHandlerRegistry;
    private final GalnofenContext context;
    /**
     * Holds the payloads queued or in flight. It is guarded by its own lock because callers add
     * from any thread while the worker removes.
     */
    private final List<ApiPayload> running = new ArrayList<ApiPayload>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "galnofen-api");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ApiManager(ApiHandlerRegistry apiHandlerRegistry, MessageHandlerRegistry messageHandlerRegistry, GalnofenContext context) {
        this.apiHandlerRegistry = apiHandlerRegistry;
        this.messageHandlerRegistry = messageHandlerRegistry;
        this.context = context;
    }

    /**
     * Calls the method through the init gate: until the server has answered init, calls other
     * than init wait there.
     */
    public void execute(String method, JSONObject params) throws ApiException {
        ApiHandler initApiHandler = apiHandlerRegistry.getApiHandler("init");
        // The lookup never returns null, so a missing init registration shows up as the logging
        // fallback handler and fails this check.
        if (!(initApiHandler instanceof InitApiHandler)) {
            throw new ApiException("init api handler is not registered");
        }
        ((InitApiHandler) initApiHandler).execute(method, params);
    }

    /**
     * Queues the request; a request that its handler calls the same as one queued or running
     * is dropped.
     */
    public void execute(ApiRequest apiRequest) throws ApiException {
        final ApiPayload payload = apiRequest.getApiPayload();
        final ApiHandler handler = apiHandlerRegistry.getApiHandler(payload.getApiMethod());
        synchronized (running) {
            // Only the method's handler decides what counts as the same call. The base handler
            // never matches, so its calls are always queued.
            for (ApiPayload other : running) {
                if (other.getApiMethod().equals(payload.getApiMethod())
                        && handler.isSameCall(payload.getApiParams().getParams(), other.getApiParams().getParams())) {
                    logger.d("%s is already running", payload.getApiMethod());
                    return;
                }
            }
            running.add(payload);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(handler, payload);
            }
        });
    }

    private void send(ApiHandler handler, ApiPayload payload) {
        Api api = new Api(payload.getApiMethod());
        try {
            // Each send spends one attempt. With the default of 3, the counts after each send are
            // 2, 1 and 0, so under the base retry rule a call is sent at most three times.
            payload.incrementAttemptsRemaining(-1);
            api.send(new ApiHeader(context).toJson(), payload);
        } catch (Exception e) {
            logger.e(e);
            // A header that cannot be built becomes a non-transient error, so it is never retried.
            payload.setApiError(new ApiError(null, e.toString(), false));
        }
        synchronized (running) {
            // The payload is removed before the handler runs, so a retry or a same-params call
            // queued from here is not dropped as a duplicate of this one.
            running.remove(payload);
        }
        // Messages are routed whether the call succeeded or failed, and before the handler runs,
        // as long as the last answer had a JSON body.
        JSONArray messages = api.getApiResponse() == null || api.getApiResponse().getBody() == null ? null
                : api.getApiResponse().getBody().optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            if (messages.optJSONObject(i) != null) {
                MessageRouter.routeMessage(messages.optJSONObject(i), messageHandlerRegistry);
            }
        }
        try {
            if (payload.getApiError() == null) {
                handler.handleResponse(api, payload);
                return;
            }
            final ApiRequest retry = payload.shouldRetry() ? handler.handleRetry(payload) : null;
            if (retry != null) {
                // The retry waits nextAttempt seconds (5 by default), then goes through execute,
                // so the duplicate check applies to it again.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            execute(retry);
                        } catch (ApiException e) {
                            logger.e(e);
                        }
                    }
                }, retry.getApiPayload().getNextAttempt(), TimeUnit.SECONDS);
            } else {
                handler.handleFailure(api, payload);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
