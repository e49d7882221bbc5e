/*
 * The server's answer to an offer click or a CTA click, read by sendForRedirect. Only redirectURL
 * decides the outcome: a null URL, like an unreadable answer, makes sendForRedirect report the
 * action as failed and hand null to the caller.
 */
package com.nativex.monetization.business;

public class SaveOfferClickResponseData extends ResponseData {
	private String shortConversionMessage;
	private String fullConversionMessage;
	/**
	 * When this is non-null for a saveClick, it is opened through ActivityManager.moveToMarket and
	 * also handed to the caller's listener.
	 */
	private String redirectURL;

	public String getShortConversionMessage() {
		return shortConversionMessage;
	}

	public void setShortConversionMessage(String shortConversionMessage) {
		this.shortConversionMessage = shortConversionMessage;
	}

	public String getFullConversionMessage() {
		return fullConversionMessage;
	}

	public void setFullConversionMessage(String fullConversionMessage) {
		this.fullConversionMessage = fullConversionMessage;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}
}
