/*
 * Requests the device-service GetNetworkDefaultGateway action without any body properties. The
 * constructor forwards the connection details unchanged, and sendRequest passes the namespace and
 * action to the parent.
 */
package org.syrovan.onvif.deviceservice;

import java.io.IOException;

import org.syrovan.onvif.OnVif;
import org.xmlpull.v1.XmlPullParserException;

public class GetNetworkDefaultGateway extends OnVif {

	private static final String TAG = "GetNetworkDefaultGateway";
	private static String NAMESPACE = "http://www.onvif.org/ver10/device/wsdl";
	private static final String ACTION = "GetNetworkDefaultGateway";
	private static final String SOAP_ACTION = NAMESPACE + "/" + ACTION;

	public GetNetworkDefaultGateway(String hostname, String port, String uri, String user,
			String password) {
		super(hostname, port, uri, user, password);
	}

	@Override
	public AuthenticationType sendRequest() throws IOException,
			XmlPullParserException {
		// Delegates to the parent with the device namespace and the GetNetworkDefaultGateway
		// action name.
		return super.sendRequest(NAMESPACE, ACTION);
	}

}
