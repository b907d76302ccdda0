/*
 * Sends the device-service GetHostname action with an empty request body. The constructor only
 * forwards connection details, and sendRequest supplies the namespace and action.
 */
package org.syrovan.onvif.deviceservice;

import java.io.IOException;

import org.syrovan.onvif.OnVif;
import org.xmlpull.v1.XmlPullParserException;

public class GetHostname extends OnVif {

	private static final String TAG = "GetHostname";
	private static String NAMESPACE = "http://www.onvif.org/ver10/device/wsdl";
	private static final String ACTION = "GetHostname";
	private static final String SOAP_ACTION = NAMESPACE + "/" + ACTION;

	public GetHostname(String hostname, String port, String uri, String user,
			String password) {
		super(hostname, port, uri, user, password);
	}

	@Override
	public AuthenticationType sendRequest() throws IOException,
			XmlPullParserException {
		// Delegates to the parent with the device namespace and the GetHostname action name.
		return super.sendRequest(NAMESPACE, ACTION);
	}

}
