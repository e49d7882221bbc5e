/*
 * Stand-in for Amazon In-App Purchasing (com.amazon.inapp.purchasing), outside code the project
 * cannot carry. A position in the purchase history; BEGINNING is its start.
 */
package com.amazon.inapp.purchasing;

public final class Offset {

	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position) {
		this.position = position;
	}
}
