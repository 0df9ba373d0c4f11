/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * the marked-up values of one page, under a root row. Only the members the project calls.
 */
package com.fetch.wrapperapi;

public class MarkupPage {

	WebPage source;
	Row root = new Row();

	MarkupPage(WebPage source) {
		this.source = source;
	}

	public Row getRoot() {
		return root;
	}

	public WebPage getSource() {
		return source;
	}
}
