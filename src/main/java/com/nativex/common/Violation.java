package com.nativex.common;

/**
 * A rule of the server that a request broke; sent with the response.
 */
public class Violation {
	/**
	 * AdvertiserSDK counts the violations in an answer without reading these fields.
	 */
	private String entity;
	private String message;
	private String type;

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
