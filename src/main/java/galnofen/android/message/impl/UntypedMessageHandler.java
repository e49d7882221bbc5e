/*
 * Registers under MessageRouter.UNTYPED for messages whose type no other handler takes. Each
 * message is wrapped as a plain Message, keeping its source, cargo and attachment, and posted to
 * the callback handler for the UntypedMessageCallback.
 */
package galnofen.android.message.impl;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.messages.handler.BaseMessageHandler;
import galnofen.android.message.Message;
import galnofen.android.message.UntypedMessageCallback;

import org.json.JSONObject;

/**
 * Takes the messages no other handler takes and hands them to the UntypedMessageCallbacks, on
 * the callback handler.
 */
public class UntypedMessageHandler extends BaseMessageHandler {

    public UntypedMessageHandler(GalnofenServices galnofenServices) {
        super(galnofenServices);
    }

    @Override
    public String getMessageType() {
        // The router's shared key for untyped messages, not a type the server sends.
        return MessageRouter.UNTYPED;
    }

    @Override
    public void handleMessage(JSONObject msg) {
        // Built on the calling thread; only the delivery runs later, on the callback handler.
        final Message message = new Message(msg);
        galnofenServices.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                galnofenServices.getCallbackCenter().getCallback(UntypedMessageCallback.class).onUntypedMessageReceive(message);
            }
        });
    }
}
