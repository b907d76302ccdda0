/*
 * Asks the media service for a snapshot URI of one profile. The constructor logs the profile token
 * and puts it, as the only property, into a new inherited propertyInfoList. sendRequest then hands
 * the media namespace and the GetSnapshotUri action to the parent.
 */
package org.syrovan.onvif.media;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.syrovan.onvif.OnVif;
import org.syrovan.utils.Logger;
import org.xmlpull.v1.XmlPullParserException;

public class GetSnapshotUri extends OnVif {
	private static final String TAG = GetSnapshotUri.class.getSimpleName();
	private static String NAMESPACE = "http://www.onvif.org/ver10/media/wsdl";
	private static final String ACTION = "GetSnapshotUri";

	public GetSnapshotUri(String hostname, String port, String uri,	String user, String password, String profileToken) {
        super(hostname, port, uri, user, password);

        Logger.debug(TAG, "Property ProfileToken : '" + profileToken + "'");
        // The token is set as a String in the media namespace without validation. A fresh list
        // replaces any list the parent constructor created.
        PropertyInfo profileTokenProp = new PropertyInfo();
        profileTokenProp.setName("ProfileToken");
        profileTokenProp.setNamespace(NAMESPACE);
        profileTokenProp.setType(String.class);
        profileTokenProp.setValue(profileToken);
        propertyInfoList = new ArrayList<PropertyInfo>();
        propertyInfoList.add(profileTokenProp);
	}

	@Override
	public AuthenticationType sendRequest() throws IOException, XmlPullParserException {
		return super.sendRequest(NAMESPACE, ACTION);
	}

}
