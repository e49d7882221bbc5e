/*
 * Maps numeric conversion status codes to named states, each with a separate priority; getStatus
 * returns the matching constant, or UNKNOWN for null or unmatched codes.
 */
package com.nativex.monetization.enums;

public enum ConversionStatus {
	/**
	 * Code and priority differ per state: for example, PENDING has code 2 but priority 0.
	 */
	EXPIRED(3, 2), VERIFIED(1, 1), PENDING(2, 0), UNKNOWN(0, 3);

	private int statusCode = 0;
	private int priority = 0;

	ConversionStatus(int status, int priority) {
		statusCode = status;
		this.priority = priority;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * For example, getStatus(2) returns PENDING, and getStatus(7) or getStatus(null) returns
	 * UNKNOWN.
	 */
	public static ConversionStatus getStatus(Integer statusCode) {
		if (statusCode != null) {
			for (ConversionStatus status : ConversionStatus.values()) {
				if (status.getStatusCode() == statusCode) {
					return status;
				}
			}
		}
		return UNKNOWN;
	}

	public int getPriority(){
		return priority;
	}

	public static int getStatusCount() {
		return 4;
	}
}
