/*
 * Lets the app receive each incoming push message as a PushMessage.
 */
package galnofen.android.pushnotification;

import galnofen.android.core.callback.GalnofenCallback;

public interface PushMessageCallback extends GalnofenCallback {

    void onPushMessageReceive(PushMessage message);
}
