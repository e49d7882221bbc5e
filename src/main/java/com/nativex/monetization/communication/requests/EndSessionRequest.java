package com.nativex.monetization.communication.requests;

import com.nativex.common.JsonRequest;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.ServerConfig;
import com.nativex.monetization.business.RequestData;
import com.nativex.monetization.communication.ServerRequestManager;

/**
 * Ends one session; it may wait to be sent until the device is online.
 */
public class EndSessionRequest extends JsonRequest {
	private final OnTaskCompletedListener listener;

	public EndSessionRequest(RequestData data, OnTaskCompletedListener listener) {
		// The URL is fixed here, so a kept request goes to the address configured when it was
		// built, not when it is sent.
		super(ServerConfig.applyConfiguration(ServerRequestManager.END_SESSION), "EndSession", data);
		this.listener = listener;
	}

	public OnTaskCompletedListener getListener() {
		return listener;
	}
}
