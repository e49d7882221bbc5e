/*
 * A plain holder of the publisher app's id, name, package and user id. The five-argument
 * MonetizationManager.initialize fills it and passes it to the shared data manager.
 */
package com.nativex.monetization;

/**
 * The publisher's app, as MonetizationManager.initialize takes it.
 */
public class ApplicationInputs {
	/**
	 * Stays 0 until setAppId is called.
	 */
	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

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
}
