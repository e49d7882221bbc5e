/*
 * Handles server messages whose type is "t". Each message is parsed into a TextMessage on the
 * calling thread, then posted to the callback handler, where the TextMessageCallback from the
 * callback center receives it.
 */
package galnofen.android.message.impl;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.messages.handler.BaseMessageHandler;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;

import org.json.JSONObject;

/**
 * Message handler "t": hands text messages to the TextMessageCallbacks, on the callback handler.
 */
public class TextMessageHandler extends BaseMessageHandler {

    public TextMessageHandler(GalnofenServices galnofenServices) {
        super(galnofenServices);
    }

    @Override
    public String getMessageType() {
        // The type value this handler is registered under, matched against a message's "ty" field.
        return "t";
    }

    @Override
    public void handleMessage(JSONObject msg) {
        // Parsed before posting, so the runnable captures a finished message and the raw JSON is
        // not read later.
        final TextMessage message = new TextMessage(msg);
        galnofenServices.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                galnofenServices.getCallbackCenter().getCallback(TextMessageCallback.class).onTextMessageReceive(message);
            }
        });
    }
}
