package galnofen.android.core.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.exception.ApiException;

import org.json.JSONObject;

/**
 * One HTTP exchange with the game-services server. The wire format, in full:
 * <pre>
 *   POST &lt;url&gt;   Content-Type: application/json
 *   {"header": {ApiHeader}, "method": "&lt;api method&gt;", "params": {...}}
 *
 *   2xx  {"result": {...}}                                  the call succeeded
 *   4xx  {"error": {"subtype": "...", "message": "..."}}   the server refused the call
 *   5xx or no answer                                        transient: the call may be sent again
 *   any answer may also carry "messages": [{"ty": "&lt;type&gt;", ...}], each routed by its type
 * </pre>
 * The URL is the method's entry in the URL map, else the "_" (default) entry; the URIs of an
 * entry are tried in turn until one answers.
 */
public class Api {

    /**
     * Replaced whole by setUrlMap, which stores the given map itself. Volatile so the sender
     * thread sees the latest map.
     */
    private static volatile Map<String, List<URI>> urlMap = new HashMap<String, List<URI>>();
    /**
     * Milliseconds, as HttpURLConnection takes them: 10 s to connect, 30 s to read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final String method;
    /**
     * One entry per URI that failed. The last one's message becomes the error once every URI has
     * failed.
     */
    private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
    /**
     * The last answer received. It stays null when no URI answered.
     */
    private ApiResponse apiResponse;

    public Api(String method) {
        this.method = method;
    }

    public static void setUrlMap(Map<String, List<URI>> map) {
        urlMap = map;
    }

    static List<URI> getUrls(String method) {
        // Read the field once, so both lookups use the same map even if setUrlMap runs meanwhile.
        Map<String, List<URI>> map = urlMap;
        List<URI> urls = map.get(method);
        if (urls == null) {
            urls = map.get("_");
        }
        // Never null. An empty list means nothing is sent and the call ends in a transient "no
        // url" error.
        return urls == null ? Collections.<URI>emptyList() : urls;
    }

    /**
     * Sends the payload; sets its result, or its error when every URL failed or the server
     * refused the call.
     */
    void send(JSONObject header, ApiPayload payload) {
        String body;
        try {
            body = new JSONObject().put("header", header).put("method", method)
                    .put("params", payload.getApiParams().getParams()).toString();
        } catch (Exception e) {
            // The body could not be built. Sending again would fail the same way, so the error is
            // not transient.
            exceptions.add(new ApiException(e));
            payload.setApiError(new ApiError("BAD_REQUEST", e.toString(), false));
            return;
        }
        List<URI> urls = getUrls(method);
        // The loop below then does nothing, and this message becomes the error set after it.
        if (urls.isEmpty()) {
            exceptions.add(new ApiException("no url for " + method));
        }
        for (URI uri : urls) {
            try {
                apiResponse = post(uri, body);
                int status = apiResponse.getStatusCode();
                JSONObject answer = apiResponse.getBody();
                // A 2xx whose body is not JSON is not a success: it falls through and the next URI
                // is tried.
                if (status >= 200 && status < 300 && answer != null) {
                    payload.setResult(answer.optJSONObject("result"));
                    return;
                }
                // The server refused the call. That is final, so other URIs are not tried and the
                // error is not transient.
                if (status >= 400 && status < 500) {
                    JSONObject error = answer == null ? null : answer.optJSONObject("error");
                    payload.setApiError(new ApiError(error == null ? null : error.optString("subtype", null),
                            error == null ? apiResponse.toString() : error.optString("message"), false));
                    return;
                }
                // 1xx, 3xx, 5xx, or a 2xx without a JSON body: this URI failed, so try the next
                // one.
                exceptions.add(new ApiException(apiResponse.toString()));
            } catch (IOException e) {
                exceptions.add(new ApiException(e));
            }
        }
        // Reached only when no URI gave a final answer. The call may succeed later, so the error
        // is transient.
        payload.setApiError(new ApiError(null, exceptions.isEmpty() ? null : exceptions.get(exceptions.size() - 1).getMessage(), true));
    }

    private static ApiResponse post(URI uri, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The whole body is written before the status is read.
            out.close();
            int status = connection.getResponseCode();
            // getInputStream throws for a status of 400 or more. The error stream may be null,
            // giving no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                try {
                    answer = new JSONObject(bytes.toString("UTF-8"));
                } catch (Exception e) {
                    // not JSON: the status alone tells what happened
                }
            }
            return new ApiResponse(status, answer);
        } finally {
            // Runs on IOException too, so a failed URI does not leave its connection open.
            connection.disconnect();
        }
    }

    public String getMethod() {
        return method;
    }

    public List<GalnofenException> getExceptions() {
        return exceptions;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
