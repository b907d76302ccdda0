/*
 * Requests the device-service GetServices action, always asking for capabilities. The constructor
 * fills the inherited propertyInfoList, and sendRequest then passes the device namespace and
 * action to the parent.
 */
package org.syrovan.onvif.deviceservice;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.syrovan.onvif.OnVif;
import org.xmlpull.v1.XmlPullParserException;

public class GetServices extends OnVif {

	private static final String TAG = "GetServices";
	private static String NAMESPACE = "http://www.onvif.org/ver10/device/wsdl";
	private static final String ACTION = "GetServices";

	public GetServices(String hostname, String port, String uri, String user,
			String password) {
		super(hostname, port, uri, user, password);
		
		// Builds one boolean IncludeCapability property fixed at true, with no namespace set on
		// it. It goes into a new list that replaces whatever the parent constructor left in
		// propertyInfoList.
		PropertyInfo pi = new PropertyInfo();
    	pi.setName("IncludeCapability");
    	pi.setType(Boolean.class);
    	pi.setValue(true);
    	propertyInfoList = new ArrayList<PropertyInfo>();
        propertyInfoList.add(pi);
	}

	@Override
	public AuthenticationType sendRequest() throws IOException,
			XmlPullParserException {
		return super.sendRequest(NAMESPACE, ACTION);
	}

}
