/*
 * Handles the "init" API call and holds back every other API call until the first successful init
 * response. execute passes "init" straight to the ApiManager, while other methods are queued as
 * long as the gate flag is false. handleResponse marks the new install as acknowledged when the
 * server echoes its timestamp, and installs a server-supplied URL map. It then replays the queue
 * in order and opens the gate. createRequest adds the new-install timestamp and the device header
 * to each init, and handleRetry re-sends the same payload.
 */
package galnofen.android.core.api;

import android.util.Pair;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.services.CheckList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitApiHandler extends BaseApiHandler implements ApiHandler {

    /**
     * Gate flag, set only in handleResponse; nothing shown sets it back to false.
     */
    private final AtomicBoolean allowApiGoingThroughToApiManager = new AtomicBoolean(false);
    /**
     * FIFO of method and params pairs waiting for the gate; buffer also serves as the lock that
     * pairs execute with the replay.
     */
    private final ConcurrentLinkedQueue<Pair<String, JSONObject>> buffer = new ConcurrentLinkedQueue<Pair<String, JSONObject>>();
    private final ApiHandlerRegistry apiHandlerRegistry;
    private final ApiManager apiManager;
    private final CheckList checkList;
    private final GalnofenContext context;
    /**
     * Methods that may skip the queue; the instance initializer of this anonymous ArrayList adds
     * "init" as its only entry.
     */
    private final ArrayList<String> whiteList = new ArrayList<String>(){
        {
            add("init");
        }
    };

    public InitApiHandler(ApiHandlerRegistry apiHandlerRegistry, ApiManager manager, CheckList checkList,
            GalnofenContext context) {
        this.apiHandlerRegistry = apiHandlerRegistry;
        this.apiManager = manager;
        this.checkList = checkList;
        this.context = context;
    }

    @Override
    public String getApiMethod() {
        return "init";
    }

    @Override
    public ApiRequest createRequest(JSONObject params) {
        // A null params object is replaced with an empty one so the put calls below have something
        // to write into.
        if (params == null) {
            params = new JSONObject();
        }
        // The install timestamp is resent on every init until the server echoes it back, which
        // completes the galnofenNewInstallAcked task.
        if (!checkList.isTaskFinish("galnofenNewInstallAcked")) {
            try {
                params.put("newInstall", context.getNewInstallTs());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject header = null;
        try {
            // An existing header supplied by the caller is kept, and its "device" entry is set or
            // overwritten.
            if (params.has("header"))
                header = params.getJSONObject("header");
            if (header == null) {
                header = new JSONObject();
            }
            // device json is collected on every init request
            header.put("device", context.getDeviceJson());
            params.put("header", header);
        } catch (JSONException e) {
            logger.d(e);
        }
        return super.createRequest(params);
    }

    @Override
    public boolean isSameCall(JSONObject params, JSONObject runningParams) {
        // Reports every init call as matching any one already running, whatever the params of
        // either.
        return true;
    }

    private void submitApiToApiManager(String method, JSONObject params) throws ApiException {
        // The handler registered for the queued method builds the request, so that method's own
        // createRequest logic applies to it.
        ApiHandler apiHandler = this.apiHandlerRegistry.getApiHandler(method);
        this.apiManager.execute(apiHandler.createRequest(params));
    }

    public void execute(String method, JSONObject params) throws ApiException {
        // Until the gate opens only "init" passes; everything else waits in the queue. The check
        // and the add are one step against handleResponse's replay, so no call is left queued.
        synchronized (buffer) {
            if (!allowApiGoingThroughToApiManager.get() && !whiteList.contains(method)) {
                buffer.add(new Pair<String, JSONObject>(method, params));
            } else {
                submitApiToApiManager(method, params);
            }
        }
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {

        if (!checkList.isTaskFinish("galnofenNewInstallAcked")) {
            // For example, if the request carried newInstall 1700 and the response echoes 1700,
            // the task finishes. If the echo is missing, it reads as 0, the task stays open, and
            // the timestamp is sent again on the next init.
            long newInstallTs = apiPayload.getApiParams().getParamTraverse("newInstall").asLong(0L);
            if (newInstallTs != 0 && newInstallTs == context.getNewInstallTs()) {
                checkList.finishTask("galnofenNewInstallAcked");
            }
        }

        JSONObject apiurls = apiPayload.getApiParams().getParamTraverse("apiUrls").asJSONObject(null);
        // The URL map is replaced only when apiUrls is non-empty and contains a "_" key; otherwise
        // the current map is left untouched.
        if (apiurls != null && apiurls.length() > 0 && apiurls.has("_")) {
            HashMap<String, List<URI>> map = new HashMap<String, List<URI>>();
            Iterator<String> it = apiurls.keys();
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    JSONArray arr = apiurls.getJSONArray(key);
                    ArrayList<URI> list = new ArrayList<URI>();
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            // A string that URI.create rejects is logged and skipped, and a key
                            // whose URLs all fail is left out of the map.
                            list.add(URI.create(arr.getString(i)));
                        } catch (Exception e) {
                            logger.e("set url failed", e);
                        }
                    }
                    if (list.size() > 0) {
                        map.put(key, list);
                    }
                } catch (Exception e) {
                    logger.e("set url failed", e);
                }
                if (map.size() > 0) {

                    // setUrlMap is called after every key with the map built so far, so the last
                    // call carries every usable key.
                    Api.setUrlMap(map);
                }

            }

        }
        // Queued calls are resubmitted, in order and once, before the gate opens.
        synchronized (buffer) {
            Pair<String, JSONObject> p;
            while ((p = buffer.poll()) != null) {
                try {
                    // A queued call that throws is logged and dropped, and the rest of the queue
                    // is still replayed.
                    submitApiToApiManager(p.first, p.second);
                } catch (ApiException e) {
                    logger.e(e);
                }
            }
            // The gate opens even if the URL map could not be parsed, and from here on execute
            // submits every method directly.
            allowApiGoingThroughToApiManager.set(true);
        }

    }

    @Override
    public ApiRequest handleRetry(ApiPayload retryApiPayload) {
        ApiRequest apiRequest = new ApiRequest();
        // Each retry adds one to the payload's remaining attempts and wraps the same payload in a
        // new request.
        retryApiPayload.incrementAttemptsRemaining(1);
        apiRequest.setApiPayload(retryApiPayload);
        return apiRequest;
    }

    /**
     * A failed init leaves the gate closed, so queued calls keep waiting for a later successful
     * init.
     */
    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
    }
}
