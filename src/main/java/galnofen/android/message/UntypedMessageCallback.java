package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

/** Receives the messages of a type that no handler takes. */
public interface UntypedMessageCallback extends GalnofenCallback {

    /**
     * Gets the base Message: source, cargo and attachment, but no text.
     */
    void onUntypedMessageReceive(Message message);
}
