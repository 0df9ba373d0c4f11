/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * a fetched web page, kept as its address and its parsed document. Only the members the project
 * calls.
 */
package com.fetch.wrapperapi;

import org.dom4j.Document;

public class WebPage {

	String url;
	/** null for a page that could not be fetched */
	Document document;

	WebPage(String url, Document document) {
		this.url = url;
		this.document = document;
	}

	public String getUrl() {
		return url;
	}
}
