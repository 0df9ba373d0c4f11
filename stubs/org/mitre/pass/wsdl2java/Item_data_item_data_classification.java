/*
 * Stand-in for the PASS service's classification of item data
 * (org.mitre.pass.wsdl2java.Item_data_item_data_classification, made by WSDL2Java), which cannot be
 * had. Only the level the project uses.
 */
package org.mitre.pass.wsdl2java;

public enum Item_data_item_data_classification {
	UNCLASSIFIED
}
