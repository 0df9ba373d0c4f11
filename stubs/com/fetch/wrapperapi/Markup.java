/*
 * Stand-in for the Fetch agent platform's wrapper API (com.fetch.wrapperapi), which cannot be had:
 * examples marked up on pages (or, in a result, the values extracted from them). Only the members
 * the project calls.
 */
package com.fetch.wrapperapi;

import java.util.ArrayList;

public class Markup {

	ArrayList<MarkupPage> pages = new ArrayList<MarkupPage>();
	ArrayList<WebPage> given = new ArrayList<WebPage>();

	/**
	 * The markup of that page, made when there is none yet. A page that could not be fetched
	 * (null) gets a markup too, whose source has no address and no document.
	 */
	public MarkupPage getMarkupPage(WebPage page) {
		int index = given.indexOf(page);
		if (index != -1)
			return pages.get(index);
		MarkupPage markupPage = new MarkupPage(page != null ? page : new WebPage(null, null));
		given.add(page);
		pages.add(markupPage);
		return markupPage;
	}

	public MarkupPage[] getMarkupPages() {
		return pages.toArray(new MarkupPage[0]);
	}
}
