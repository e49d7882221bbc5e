/*
 * Stand-in for Facebook's SDK (sign-in, Graph API, dialogs), outside code the project cannot
 * carry. The error a Graph call or the sign-in answers with.
 */
package com.facebook;

/**
 * This exception is checked here, while the Facebook SDK's FacebookException extends
 * RuntimeException.
 */
public class FacebookException extends Exception {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
