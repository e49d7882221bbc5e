package galnofen.android.core.api;

import org.json.JSONObject;

/**
 * The HTTP status and the JSON body of one server answer.
 */
public class ApiResponse {

    private final int statusCode;
    /**
     * Null when the answer had no body or the body was not JSON.
     */
    private final JSONObject body;

    public ApiResponse(int statusCode, JSONObject body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Used as the error message when an answer is not a success.
        return "HTTP " + statusCode + " " + body;
    }
}
