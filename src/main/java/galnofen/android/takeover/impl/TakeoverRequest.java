package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * What a takeover plugin is asked: the feature (its default filled in by the plugin), the event,
 * the response and the callback to answer through.
 */
public class TakeoverRequest {

    /**
     * Not final: mediation sets it before each plugin, and the plugin's defaults may replace it.
     */
    private String feature;
    private final TakeoverEvent takeoverEvent;
    /**
     * Each request has its own response, so showBuiltInView always starts false.
     */
    private final TakeoverResponse takeoverResponse = new TakeoverResponse();
    private final TakeoverCallback callback;

    public TakeoverRequest(TakeoverEvent takeoverEvent, String feature, TakeoverCallback callback) {
        this.takeoverEvent = takeoverEvent;
        this.feature = feature;
        this.callback = callback;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }

    public TakeoverResponse getTakeoverResponse() {
        return takeoverResponse;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }
}
