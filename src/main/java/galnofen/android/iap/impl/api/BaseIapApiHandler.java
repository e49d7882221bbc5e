/*
 * Shared base for the IAP API handlers. It keeps the services object handed in by subclasses and
 * looks up the IapApiCallback that each subclass uses to report a call's success or failure.
 */
package galnofen.android.iap.impl.api;

import galnofen.android.core.GalnofenServices;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.iap.impl.callback.IapApiCallback;

public abstract class BaseIapApiHandler extends BaseApiHandler implements
		ApiHandler {

	protected GalnofenServices galnofenServices;

	protected BaseIapApiHandler(GalnofenServices galnofenServices) {
		this.galnofenServices = galnofenServices;
	}

	/**
	 * Asks the callback center for an IapApiCallback, passing the system channel and then the
	 * default channel.
	 */
	protected IapApiCallback getIapApiCallback() 
	{
		return galnofenServices.getCallbackCenter().getCallback(
				IapApiCallback.class,
				galnofenServices.getCallbackCenter().getChannelManager().getSystemChannel(),
				galnofenServices.getCallbackCenter().getChannelManager().getDefaultChannel());
	}

}
