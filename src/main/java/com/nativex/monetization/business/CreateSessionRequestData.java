package com.nativex.monetization.business;

import com.nativex.advertiser.Device;

public class CreateSessionRequestData {
	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;
	private Device device;
	private Integer referrerUniqueId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}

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
