/*
 * Holds an HTTP status and the body, read fully as UTF-8 text.
 */
package com.nativex.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The answer of the server to a Request: status and body text.
 */
public class Response {
	/**
	 * Defaults to 200, so a Response whose status is never set counts as successful.
	 */
	private int statusCode = 200;
	private String response;

	public void setResponse(InputStream stream) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			stream.close();
			response = out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("Response: failed to read the response", e);
		}
	}

	public String getResponse() {
		return response;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Any status below 400 passes, so 3xx redirects count as success too.
	 */
	public boolean isSuccessful() {
		return statusCode < 400;
	}
}
