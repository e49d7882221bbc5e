package com.nativex.monetization.util;

import android.app.Activity;
import android.content.Intent;

import com.nativex.advertiser.DeviceManager;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SessionManager;

/**
 * A feedback mail about the offer wall, carrying what support needs to find the user's offers.
 */
public class SupportMailData {
	public static final String SUBJECT = "Offer wall feedback";

	/**
	 * Lets the user pick a mail app with the mail filled in.
	 */
	public void sendEmail(Activity activity) {
		ApplicationInputs inputs = MonetizationSharedDataManager.getApplicationInputs();
		// The blank lines leave room for the user's own text above the separator.
		StringBuilder body = new StringBuilder("\n\n----\n");
		// Without application inputs, only the device and session lines are sent.
		if (inputs != null) {
			body.append("Application: ").append(inputs.getApplicationName()).append(" (").append(inputs.getAppId()).append(")\n");
			body.append("Publisher user: ").append(inputs.getPublisherUserId()).append('\n');
		}
		body.append("Device: ").append(DeviceManager.getDeviceId()).append('\n');
		body.append("Session: ").append(SessionManager.getSessionId()).append('\n');
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type makes the chooser offer apps that send mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		activity.startActivity(Intent.createChooser(intent, SUBJECT));
	}
}
