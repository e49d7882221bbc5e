package com.nativex.monetization;

import android.graphics.drawable.Drawable;

/**
 * What the rate and upgrade dialogs offer: an amount of a currency, with an icon.
 */
public class DialogInputs {
	/**
	 * No checks: a zero or negative amount and a null icon are kept as given.
	 */
	private int currencyAmount;
	private String currencyName;
	private Drawable icon;

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
