/*
 * Stand-in for the PASS service's item data (org.mitre.pass.wsdl2java.Item_data, made by
 * WSDL2Java), which cannot be had: the classification and the XML payload of an item.
 */
package org.mitre.pass.wsdl2java;

import org.apache.axis.message.MessageElement;

public class Item_data {

	private Item_data_item_data_classification item_data_classification;
	private MessageElement[] _any;

	public Item_data_item_data_classification getItem_data_classification() {
		return item_data_classification;
	}

	public void setItem_data_classification(Item_data_item_data_classification item_data_classification) {
		this.item_data_classification = item_data_classification;
	}

	public MessageElement[] get_any() {
		return _any;
	}

	public void set_any(MessageElement[] _any) {
		this._any = _any;
	}
}
