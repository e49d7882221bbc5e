/*
 * Holds the parts every server answer may carry. ServerResponseHandler.parse logs the messages and
 * violations of each parsed answer and shows them in a dialog when either list has an entry. A
 * list the JSON lacks stays null.
 */
package com.nativex.monetization.business;

import com.nativex.common.Message;
import com.nativex.common.Violation;
import java.util.List;

/**
 * What every answer of the server carries besides its own data.
 */
public class ResponseData {
	private List<Message> messages;
	private List<Violation> violations;
	private List<String> log;

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public List<Violation> getViolations() {
		return violations;
	}

	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}

	public List<String> getLog() {
		return log;
	}

	public void setLog(List<String> log) {
		this.log = log;
	}
}
