package galnofen.android.virtualstore;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Receives the products granted by a message (a reward, a gift).
 */
public interface ProductMessageCallback extends GalnofenCallback {

    /**
     * Called on the callback handler with the message built from the incoming JSON.
     */
    void onProductMessageReceive(ProductMessage productMessage);
}
