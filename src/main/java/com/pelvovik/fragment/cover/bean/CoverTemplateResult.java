/*
 * Holds a cover template's title and two untyped lists, items and extras. It keeps them in public
 * fields, and the getters return them as stored.
 */
package com.pelvovik.fragment.cover.bean;

import java.util.List;

public class CoverTemplateResult {
	
	public String title;
	public List items;
	public List extras;

	public CoverTemplateResult(String title, List items, List extras) {
		this.title = title;
		this.items = items;
		this.extras = extras;
	}

	public List getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public List getExtras() {
		return extras;
	}
}
