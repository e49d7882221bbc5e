/*
 * Adds the device and a referrer ID to the inherited application inputs.
 */
package com.nativex.monetization.business;

import com.nativex.advertiser.Device;
import com.nativex.monetization.ApplicationInputs;

/**
 * The application inputs, with the device and its referrer.
 */
public class CreateSessionRequestData extends ApplicationInputs {
	private Device device;
	/**
	 * An Integer rather than an int, so it stays null until a referrer is set.
	 */
	private Integer referrerUniqueId;

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Integer getReferrerUniqueId() {
		return referrerUniqueId;
	}

	public void setReferrerUniqueId(Integer referrerUniqueId) {
		this.referrerUniqueId = referrerUniqueId;
	}
}
