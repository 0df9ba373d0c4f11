/*
 * Stand-in for the PASS service's item (org.mitre.pass.wsdl2java.Item, made by WSDL2Java), which
 * cannot be had: id, time, time to live and data of one published item.
 */
package org.mitre.pass.wsdl2java;

import java.util.Calendar;

public class Item {

	private String item_id;
	private Calendar item_dtg;
	private Item_TTL item_TTL_secs;
	private Item_data item_data;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public Calendar getItem_dtg() {
		return item_dtg;
	}

	public void setItem_dtg(Calendar item_dtg) {
		this.item_dtg = item_dtg;
	}

	public Item_TTL getItem_TTL_secs() {
		return item_TTL_secs;
	}

	public void setItem_TTL_secs(Item_TTL item_TTL_secs) {
		this.item_TTL_secs = item_TTL_secs;
	}

	public Item_data getItem_data() {
		return item_data;
	}

	public void setItem_data(Item_data item_data) {
		this.item_data = item_data;
	}
}
