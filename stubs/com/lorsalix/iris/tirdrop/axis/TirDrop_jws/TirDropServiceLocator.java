/*
 * Stand-in for the TirDrop task service's Axis locator
 * (com.lorsalix.iris.tirdrop.axis.TirDrop_jws.TirDropServiceLocator), which cannot be had: hands out
 * a client that calls the service at the endpoint address through Axis 1.4 SOAP calls.
 */
package com.lorsalix.iris.tirdrop.axis.TirDrop_jws;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class TirDropServiceLocator {

	/** the namespace of the service's operations */
	public static final String NAMESPACE = "urn:TirDrop";

	private String endpointAddress;

	public TirDropServiceLocator() {
	}

	public void setTirDropEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public TirDrop getTirDrop() throws ServiceException {
		// An unset address throws here, unlike a locator generated by Axis from WSDL, which starts
		// with the service address given in that WSDL.
		if (endpointAddress == null)
			throw new ServiceException("no TirDrop endpoint address");
		final URL endpoint;
		try {
			endpoint = new URL(endpointAddress);
		}
		catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		final Service service = new Service();
		return new TirDrop() {
			private Object invoke(String operation, Object... args) throws RemoteException {
				Call call;
				try {
					call = (Call)service.createCall();
				}
				catch (ServiceException e) {
					throw new RemoteException("cannot create call", e);
				}
				call.setTargetEndpointAddress(endpoint);
				call.setOperationName(new QName(NAMESPACE, operation));
				return call.invoke(args);
			}

			public void registerTask(String uri, HashMap task) throws RemoteException {
				invoke("registerTask", uri, task);
			}

			public Object[] getTaskUris() throws RemoteException {
				Object uris = invoke("getTaskUris");
				return uris instanceof java.util.List ? ((java.util.List)uris).toArray() : (Object[])uris;
			}

			public HashMap getTask(String uri) throws RemoteException {
				return (HashMap)invoke("getTask", uri);
			}
		};
	}
}
