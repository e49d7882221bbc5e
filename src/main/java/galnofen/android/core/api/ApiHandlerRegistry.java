/*
 * Maps API method names to the handlers that build and answer their calls. A name with no
 * registered handler gets a handler that logs, so a lookup either throws or returns a handler.
 */
package galnofen.android.core.api;

import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;

/**
 * The API handlers by method name. A method no handler registered for (e.g. one the game sends
 * through executeApi) gets a handler that logs its answer.
 */
public class ApiHandlerRegistry {

    private final ConcurrentHashMap<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

    /**
     * A second handler registered for the same method replaces the first.
     */
    public void registerApiHandler(ApiHandler apiHandler) {
        handlers.put(apiHandler.getApiMethod(), apiHandler);
    }

    public ApiHandler getApiHandler(final String method) throws ApiException {
        // A null or empty name fails here, before any lookup.
        if (method == null || method.length() == 0) {
            throw new ApiException("no api method");
        }
        ApiHandler handler = handlers.get(method);
        if (handler == null) {
            // The fallback is built anew on each lookup and never stored. It keeps the base rules,
            // so its calls are never treated as duplicates and are retried while attempts remain.
            handler = new BaseApiHandler() {
                @Override
                public String getApiMethod() {
                    return method;
                }

                @Override
                public void handleResponse(Api api, ApiPayload apiPayload) {
                    logger.d("%s answered %s", method, api.getApiResponse());
                }

                @Override
                public void handleFailure(Api api, ApiPayload apiPayload) {
                    logger.w("%s failed %s", method, apiPayload.getApiError());
                }
            };
        }
        return handler;
    }
}
