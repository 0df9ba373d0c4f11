/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * the outcome of an extraction. Only the members the project calls.
 */
package com.fetch.wrapperapi;

public class ExtractionResult {

	String[] messages;
	boolean successful;
	Markup extractedData;

	ExtractionResult(String[] messages, boolean successful, Markup extractedData) {
		this.messages = messages;
		this.successful = successful;
		this.extractedData = extractedData;
	}

	public String[] getMessages() {
		return messages;
	}

	public boolean isSuccessful() {
		return successful;
	}

	/** one markup page whose root holds the list "Data": a row per record */
	public Markup getExtractedData() {
		return extractedData;
	}
}
