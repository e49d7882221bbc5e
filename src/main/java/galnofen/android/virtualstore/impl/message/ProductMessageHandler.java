/*
 * Handles incoming messages of type "pr". Each JSON message is turned into a ProductMessage on the
 * calling thread. Its delivery to the registered ProductMessageCallback is then posted to the
 * callback handler and runs there.
 */
package galnofen.android.virtualstore.impl.message;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.messages.handler.BaseMessageHandler;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;

import org.json.JSONObject;

/**
 * Message handler "pr": hands product messages to the ProductMessageCallbacks, on the callback
 * handler.
 */
public class ProductMessageHandler extends BaseMessageHandler {

    public ProductMessageHandler(GalnofenServices galnofenServices) {
        super(galnofenServices);
    }

    @Override
    public String getMessageType() {
        return ProductMessageFactory.MESSAGE_TYPE;
    }

    @Override
    public void handleMessage(JSONObject msg) {
        // The message is parsed before posting and held in a final variable, so the Runnable
        // captures one fixed message. A missing productId becomes "" and a missing qty becomes 0.
        final ProductMessage message = new ProductMessage(msg);
        galnofenServices.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                galnofenServices.getCallbackCenter().getCallback(ProductMessageCallback.class).onProductMessageReceive(message);
            }
        });
    }
}
