/*
 * Handles push messages of type "p". Each message is wrapped in a PushMessage and handed to the
 * registered PushMessageCallback on the callback handler. When no such callback is registered, the
 * call is recorded in a BufferedProxy and replayed when one is added. Both paths are synchronized
 * on the handler, so a buffered call cannot be missed by a concurrent add.
 */
package galnofen.android.pushnotification.impl.handler;

import java.io.Serializable;
import java.lang.reflect.Method;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.BufferedProxy;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.core.messages.handler.BaseMessageHandler;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;

import org.json.JSONObject;

/**
 * Message handler "p" - push notification message handler.
 */
public class PushMessageHandler extends BaseMessageHandler implements MessageHandler, CallbackChangeCallback {
	
	/**
	 * Stores onPushMessageReceive calls made while no callback exists, in arrival order for
	 * replay.
	 */
	private BufferedProxy bufferedProxy;
	
	public PushMessageHandler(GalnofenServices galnofenServices) {
		super(galnofenServices);
		
		bufferedProxy = new BufferedProxy(PushMessageCallback.class);
	}
	
	@Override
	public String getMessageType() {
		return "p";
	}

	@Override
	public synchronized void handleMessage(final JSONObject msg) {
		final PushMessage pushMessage = new PushMessage(msg);
		
		// deliver right away if a callback is registered, otherwise buffer the call until one is added;
		// synchronized with onCallbackAdd, so a call buffered while one is added is still flushed
		if (galnofenServices.getCallbackCenter().hasCallback(PushMessageCallback.class)) {
			final PushMessageCallback pushMessageCallback = 
					galnofenServices.getCallbackCenter()
					.getCallback(PushMessageCallback.class);
			
			// The callback runs on the callback handler's thread, not the thread that delivered
			// the message.
			galnofenServices.getCallbackHandler().post(new Runnable() {
				@Override
				public void run() {
					pushMessageCallback.onPushMessageReceive(pushMessage);
				}
			});
			
		} else {
			try {
				// The method is looked up reflectively so the proxy can replay it; if the lookup
				// or caching fails, the message is only logged and is lost.
				Method method = PushMessageCallback.class.getMethod(
						"onPushMessageReceive",
						new Class<?>[] { PushMessage.class });
				Serializable[] args = { pushMessage };
				
				bufferedProxy.cacheInvocation(method, args);
				
			} catch (Exception e) {
				logger.w(e);
			}
		}
	}

	@Override
	public synchronized void onCallbackAdd(GalnofenCallback callback) {
		if (callback instanceof PushMessageCallback) {
			// Only push callbacks receive the buffered messages; other callback types are ignored
			// here.
			bufferedProxy.flushToInstance(callback);
		}
	}

	@Override
	public void onCallbackRemove(GalnofenCallback callback) { }

}
