/*
 * Bean for one history entry, with a getter and setter per field: when the offer was clicked, what
 * it pays and in which currency, its texts and icon, where it leads, and its conversion status.
 * OfferHistoryActivity uses the name, the click date and the statuses.
 */
package com.nativex.monetization.business;

import com.nativex.monetization.enums.ConversionStatus;

/**
 * An offer this device has taken, with the state of its reward.
 */
public class GetOfferHistoryResponseData {
	/**
	 * Text such as "/Date(1500)/"; the history screen keeps only its digits, reads them as
	 * milliseconds, and shows an empty date when none remain.
	 */
	private String clickDate;
	private VirtualCurrency devicePayoutCurrency;
	private String displayName;
	/**
	 * Shown on the history screen in preference to status, which is used only when this is null.
	 */
	private String displayStatus;
	private String id;
	/**
	 * Kept as text here, as in OfferBasic, while CTAOffer holds a double.
	 */
	private String purchasePrice;
	private String shortConversionActionMessage;
	private String fullConversionActionMessage;
	/**
	 * Spelled with URL in capitals, unlike the smallIconUrl of OfferBasic and CTAOffer, and its
	 * accessors start with a lower-case s.
	 */
	private String smallIconURL;
	private String redirectUrl;
	private String packageName;
	private String videoUrl;
	private String actionUrl;
	/**
	 * Typed with the ConversionStatus enum; the history screen prints its string form as a
	 * fallback.
	 */
	private ConversionStatus status;

	public String getClickDate() {
		return clickDate;
	}

	public void setClickDate(String clickDate) {
		this.clickDate = clickDate;
	}

	public VirtualCurrency getDevicePayoutCurrency() {
		return devicePayoutCurrency;
	}

	public void setDevicePayoutCurrency(VirtualCurrency devicePayoutCurrency) {
		this.devicePayoutCurrency = devicePayoutCurrency;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayStatus() {
		return displayStatus;
	}

	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getShortConversionActionMessage() {
		return shortConversionActionMessage;
	}

	public void setShortConversionActionMessage(String shortConversionActionMessage) {
		this.shortConversionActionMessage = shortConversionActionMessage;
	}

	public String getFullConversionActionMessage() {
		return fullConversionActionMessage;
	}

	public void setFullConversionActionMessage(String fullConversionActionMessage) {
		this.fullConversionActionMessage = fullConversionActionMessage;
	}

	public String getsmallIconURL() {
		return smallIconURL;
	}

	public void setsmallIconURL(String smallIconURL) {
		this.smallIconURL = smallIconURL;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public ConversionStatus getStatus() {
		return status;
	}

	public void setStatus(ConversionStatus status) {
		this.status = status;
	}
}
