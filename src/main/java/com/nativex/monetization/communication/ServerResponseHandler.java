/*
 * Turns a raw Response into a typed ResponseData using Gson. parse returns null for a missing or
 * unsuccessful response and for JSON that throws while being read, so callers only need a null
 * check. Every parsed answer first has its messages and violations logged and, if any exist, shown
 * in a dialog on the shared context. handleGetCTAOffers applies the same parsing to the CTA
 * response and passes the offer list, or null, to its listener.
 */
package com.nativex.monetization.communication;

import com.google.gson.Gson;
import com.nativex.common.Log;
import com.nativex.common.Message;
import com.nativex.common.Response;
import com.nativex.common.Violation;
import com.nativex.monetization.business.GetCTAOffersResponseData;
import com.nativex.monetization.business.ResponseData;
import com.nativex.monetization.communication.responses.GetCTAOffersResponse;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;
import com.nativex.monetization.manager.DialogManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;

/**
 * Reads the server's answers.
 */
public class ServerResponseHandler {
	/**
	 * One Gson instance is reused for every parse made by this handler.
	 */
	private final Gson gson = new Gson();

	/**
	 * @return the answer read as the given type, null when the request failed or the answer
	 *         could not be read
	 */
	public <T extends ResponseData> T parse(Response response, Class<T> type) {
		if (response == null || !response.isSuccessful()) {
			return null;
		}
		try {
			T data = gson.fromJson(response.getResponse(), type);
			// Gson can return null for an empty body; then no messages are shown and null is
			// returned, which callers treat as a failure.
			if (data != null) {
				showMessages(data);
			}
			return data;
		} catch (Exception e) {
			// Any exception, not only malformed JSON, is logged with the target type's simple name
			// and turned into null.
			Log.e("ServerResponseHandler: could not read " + type.getSimpleName(), e);
			return null;
		}
	}

	public void handleGetCTAOffers(GetCTAOffersResponse response, OnGetCTAOffersCompletedListener listener) {
		GetCTAOffersResponseData data = parse(response, GetCTAOffersResponseData.class);
		if (listener != null) {
			// The listener gets null both when parsing fails and when the answer has no offer
			// list.
			listener.onGetCTAOffersCompleted(data == null ? null : data.getOffers());
		}
	}

	private void showMessages(ResponseData data) {
		if (data.getMessages() != null) {
			for (Message message : data.getMessages()) {
				Log.i("Server message " + message.getDisplayName() + ": " + message.getDisplayText());
			}
		}
		if (data.getViolations() != null) {
			for (Violation violation : data.getViolations()) {
				Log.w("Server violation " + violation.getType() + " on " + violation.getEntity() + ": " + violation.getMessage());
			}
		}
		// Each answer opens at most one dialog, and only when at least one list has an entry; the
		// other list passed along may be null.
		if ((data.getMessages() != null && !data.getMessages().isEmpty()) || (data.getViolations() != null && !data.getViolations().isEmpty())) {
			DialogManager.getInstance().showMessagesDialog(MonetizationSharedDataManager.getContext(), data.getMessages(), data.getViolations());
		}
	}
}
