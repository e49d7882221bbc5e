package com.nativex.common;

import com.google.gson.Gson;

/**
 * A POST of one object, sent as JSON, to an absolute URL.
 */
public class JsonRequest extends Request {
	private final Object data;

	public JsonRequest(String url, String requestType, Object data) {
		this.data = data;
		setUrl(url);
		setRequestType(requestType);
		setHttpAction(HTTP_ACTION.POST);
	}

	@Override
	public void generateRequest() {
		// Serialized when the request is sent, not when it is built, so later changes to data are
		// included.
		setContent(new Gson().toJson(data));
	}

	@Override
	public Response generateResponse() {
		return new Response();
	}
}
