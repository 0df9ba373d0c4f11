/*
 * Stand-in for the PASS service locator (org.mitre.pass.wsdl2java.PASServiceLocator, made by
 * WSDL2Java), which cannot be had: an Axis service that gives the port for an address.
 */
package org.mitre.pass.wsdl2java;

import java.net.URL;

import org.apache.axis.client.Service;

public class PASServiceLocator extends Service {

	public PASSPortType getPASService(URL portAddress) {
		return new PASSPortType(portAddress, this);
	}
}
