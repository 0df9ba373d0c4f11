/*
 * Stand-in for Ashridge Tech's text utility (com.ashridgetech.prevdb.common.Util), which cannot be
 * had: naturalize splits a camelCase name into words, getPersonDetails -> get Person Details.
 */
package com.ashridgetech.prevdb.common;

public class Util {

	public static String naturalize(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2");
	}
}
