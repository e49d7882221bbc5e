/*
 * Gets the text messages that TextMessageHandler parses from server answers.
 */
package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

public interface TextMessageCallback extends GalnofenCallback {

    void onTextMessageReceive(TextMessage message);
}
