package com.nativex.common;

/**
 * A message the server sends with a response, to be shown to the user.
 */
public class Message {
	/**
	 * No checks: each field keeps whatever was set and is null by default.
	 */
	private String displayName;
	private String displayText;
	private String referenceName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getReferenceName() {
		return referenceName;
	}

	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}
}
